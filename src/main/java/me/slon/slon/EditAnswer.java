/*
 * Lets the user edit an existing answer and send it to the server. onCreate applies the stored
 * theme, shows the editanswer layout inside a swipe-back container, and prefills the text field
 * from the "answerPRO" extra. Tapping the send icon posts the trimmed text with the question id
 * and the credentials from the launching Intent. While that request is open, the progress bar
 * shows and the icon is not clickable. A "success" reply hands the new text back to the caller and
 * closes the screen; anything else restores the controls and shows an error toast.
 */
package me.slon.slon;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hannesdorfmann.swipeback.Position;
import com.hannesdorfmann.swipeback.SwipeBack;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.HashMap;
import java.util.Map;

public class EditAnswer extends AppCompatActivity {
    private EditText answerField;
    /**
     * Trimmed field text, refreshed on each send tap and used for the blank check.
     */
    private String answerText;
    /**
     * Stored "colors" preference. An empty string or "off" selects the light styling and any other
     * value the purple one.
     */
    private String colorTheme;



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.swipeback_stack_right_in, R.anim.swipeback_stack_right_out);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences userdetails = getSharedPreferences("userdetails", MODE_PRIVATE);
        colorTheme = userdetails.getString("colors", "");
        // The theme style must be applied before super.onCreate and before any layout is inflated
        // to take effect.
        if (colorTheme.equals("") || colorTheme.equals("off") || colorTheme.equals(null)) {
            getTheme().applyStyle(R.style.NonPurple, true);
        } else {
            getTheme().applyStyle(R.style.Purple2, true);
        }
        super.onCreate(savedInstanceState);
        com.a.a.s.a(this, "YOUR_APP_KEY");
        // Entry animation, paired with the exit animation in onBackPressed.
        overridePendingTransition(R.anim.swipeback_stack_right_in, R.anim.swipeback_stack_right_out);

        SwipeBack
                .attach(this,Position.LEFT)
                .setContentView(R.layout.editanswer)

                .setSwipeBackView(R.layout.swipe);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.ask_bar);

        // The title, back and send views sit in the custom ask_bar layout and are looked up by
        // resource name.
        TextView text =  findViewById(getResources().getIdentifier("ask_bar_title", "id", getPackageName()));
        text.setText(R.string.title_activity_editanswer);
        ImageView icon = findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Intent intent = getIntent();

        String questionAnswer = intent.getStringExtra("answerPRO");

        answerField = findViewById(R.id.answerField);
        // Prefilled with the current answer; a missing extra leaves the field empty.
        answerField.setText(questionAnswer);


        answerText = answerField.getText().toString().trim();
        final SmoothProgressBar loadCover = findViewById(R.id.loadCover);
        final ImageView sendButton = findViewById(getResources().getIdentifier("backSend", "id", getPackageName()));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is re-read and trimmed on every tap, so the check sees the latest
                // edit.
                answerText = answerField.getText().toString().trim();
                // A blank answer is ignored silently: no request is sent and no message is shown.
                if (answerText.equals("") || answerText.equals(" ")) {

                } else {
                    // The progress bar stays on and the button stays off until a reply or an error
                    // arrives, so repeated taps cannot queue a second request meanwhile.
                    loadCover.setVisibility(View.VISIBLE);
                    sendButton.setClickable(false);

                    Intent intent = getIntent();
                    final String username = intent.getStringExtra("username");
                    final String password = intent.getStringExtra("password");
                    // Question id from the launching Intent, sent as "qid".
                    final String questionid = intent.getStringExtra("questionid");
                    // Form POST to the edit-answer endpoint; Volley delivers both callbacks on the
                    // main thread.
                    StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/android/editanswer",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Intent intent1;
                                    // On success the caller gets RESULT_OK with the trimmed field text
                                    // under "eanswer". Otherwise the screen stays open for another try.
                                    if (response.trim().equals("success")) {
                                        intent1 = new Intent();

                                    } else {
                                        // Any reply other than "success" (after trimming) restores
                                        // the controls so the user can try again.
                                        loadCover.setVisibility(View.GONE);
                                        sendButton.setClickable(true);
                                        Toast.makeText(EditAnswer.this, R.string.error, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    intent1.putExtra("eanswer",answerField.getText().toString().trim());
                                    setResult(RESULT_OK,intent1);
                                    loadCover.setVisibility(View.GONE);
                                    finish();

                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network or server failure gets the same recovery as a non-success
                            // reply.
                            loadCover.setVisibility(View.GONE);
                            sendButton.setClickable(true);
                            Toast.makeText(EditAnswer.this, R.string.error, Toast.LENGTH_LONG).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            // The body is built from the field as it stands when Volley encodes
                            // the request, not from answerText.
                            params.put("answer", answerField.getText().toString().trim());
                            params.put("qid",questionid);
                            params.put("username", username);
                            params.put("password", password);
                            return params;
                        }
                    };
                    // A new request queue is created for each send.
                    Volley.newRequestQueue(EditAnswer.this).add(request);

                }
            }
        });


        // The header line is hidden in both themes. The branches differ in the icon tints and in
        // the background and field colors, and only the purple branch sets a hint color.
        if (colorTheme.equals("") || colorTheme.equals("off") || colorTheme.equals(null)) {
            text.setTextColor(getResources().getColor(R.color.white));
            icon.setColorFilter(ContextCompat.getColor(this, R.color.newicon));
            sendButton.setColorFilter(ContextCompat.getColor(this, R.color.white));

            View line = findViewById(R.id.sLine);
            line.setVisibility(View.GONE);

            RelativeLayout rl = findViewById(R.id.rl1);
            rl.setBackgroundColor(getResources().getColor(R.color.white));

            EditText answerInput = findViewById(R.id.answerField);

            answerInput.setBackgroundColor(getResources().getColor(R.color.white));
            answerInput.setTextColor(getResources().getColor(R.color.darkgray));
        } else {
            text.setTextColor(getResources().getColor(R.color.white));
            icon.setColorFilter(ContextCompat.getColor(this, R.color.purple3));
            sendButton.setColorFilter(ContextCompat.getColor(this, R.color.purple3));

            View line = findViewById(R.id.sLine);
            line.setVisibility(View.GONE);

            RelativeLayout rl = findViewById(R.id.rl1);
            rl.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));

            EditText answerInput = findViewById(R.id.answerField);

            answerInput.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));
            answerInput.setTextColor(getResources().getColor(R.color.white));
            answerInput.setHintTextColor(getResources().getColor(R.color.online));

        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Clears all notifications this app has posted each time the screen resumes.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}

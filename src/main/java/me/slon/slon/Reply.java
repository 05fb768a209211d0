/*
 * Lets the user type an answer to one question and posts it to the server with the credentials and
 * question id from the starting intent. onCreate applies the color theme, attaches the swipe-back
 * layout and the custom action bar, then wires the back and send buttons. The send handler runs
 * one Volley request and then either returns a result and closes, or re-enables sending and shows
 * a toast. Each time the screen resumes, it clears the app's notifications.
 */
package me.slon.slon;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hannesdorfmann.swipeback.Position;
import com.hannesdorfmann.swipeback.SwipeBack;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Answers a received question. Started for a result by MyQuestionsFragment with the "username",
 * "password" and "questionid" extras; a "success" reply returns "theresult" = "success", which
 * makes Feed reload the questions tab.
 */
public class Reply extends AppCompatActivity {
    /**
     * Read on each send tap; only the trimmed text is sent.
     */
    private EditText answerField;

    /**
     * URL-encodes, then escapes Java special characters. Volley form-encodes the params again, so
     * "a b" becomes "a+b" here and "a%2Bb" in the request body.
     */
    private String encodeAnswer(String value) {
        return StringEscapeUtils.escapeJava(URLEncoder.encode(value));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same slide animation as onCreate when the screen closes.
        overridePendingTransition(R.anim.swipeback_stack_right_in, R.anim.swipeback_stack_right_out);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences sharedRef = getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        String colorTheme = sharedRef.getString("colors", "");
        // The theme is applied before super.onCreate and before any view is inflated, so the
        // layout picks up its colors; "" or "off" gives NonPurple, anything else Purple2.
        if (colorTheme.equals("") || colorTheme.equals("off")) {
            getTheme().applyStyle(R.style.NonPurple, true);
        } else {
            getTheme().applyStyle(R.style.Purple2, true);
        }

        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.swipeback_stack_right_in, R.anim.swipeback_stack_right_out);

        // SwipeBack sets the content view, so findViewById finds the layout's views only after
        // this call.
        SwipeBack.attach(this, Position.LEFT)
                .setContentView(R.layout.reply)
                .setSwipeBackView(R.layout.swipe);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.ask_bar);

        // Views of the custom action bar are found by resource name at run time.
        TextView title = (TextView) findViewById(getResources().getIdentifier("ask_bar_title", "id", getPackageName()));
        title.setText(R.string.title_activity_reply);

        ImageView backButton = (ImageView) findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        answerField = (EditText) findViewById(R.id.answerField);
        final SmoothProgressBar progressBar = (SmoothProgressBar) findViewById(R.id.loadCover);
        final ImageView sendButton = (ImageView) findViewById(getResources().getIdentifier("backSend", "id", getPackageName()));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String answerText = answerField.getText().toString().trim();
                // A blank or whitespace-only answer is ignored without a message.
                if (answerText.equals("")) {
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                // Send stays unclickable while the request is in flight, so one tap sends one
                // answer; every failure path makes it clickable again.
                sendButton.setClickable(false);

                Intent intent = getIntent();
                final String username = intent.getStringExtra("username");
                final String password = intent.getStringExtra("password");
                final String questionId = intent.getStringExtra("questionid");

                StringRequest request = new StringRequest(Request.Method.POST, "https://service.example/api/android/answer", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        // Only a reply that is exactly "success" after trimming closes the screen;
                        // any other text is treated as a failure.
                        if (response.trim().equals("success")) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("theresult", "success");
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        } else {
                            sendButton.setClickable(true);
                            Toast.makeText(Reply.this, getString(R.string.reply_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        sendButton.setClickable(true);
                        Toast.makeText(Reply.this, getString(R.string.reply_failed), Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("username", username);
                        params.put("password", password);
                        params.put("qid", questionId);
                        params.put("answer", encodeAnswer(answerText));
                        return params;
                    }
                };
                // A new queue is created for each send.
                Volley.newRequestQueue(Reply.this).add(request);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only the one for this
        // question.
        notificationManager.cancelAll();
    }
}

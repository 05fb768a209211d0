/*
 * Lets the user write one question and post it to the service's ask endpoint, then hands a result
 * message back to the caller. onCreate picks a light or dark style from the stored "colors"
 * preference before the layout is built, and wires the bar buttons. It also sets up the anonymity
 * checkbox from the "anonym" extra and adds a text watcher that keeps questionText and the
 * character counter current. The send handler posts questionText and anonymFlag with the
 * credentials from the launching intent, and every outcome finishes the activity with RESULT_OK
 * and a "theresult" string. onResume clears the app's notifications.
 */
package me.slon.slon;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class Ask extends AppCompatActivity {
    private TextView charCounter;
    private EditText questionField;
    private CheckBox anonCheckBox;
    /**
     * Latest question text. onCreate seeds it trimmed from the field, then afterTextChanged
     * replaces it untrimmed on each edit, and both the send check and getParams read it.
     */
    private String questionText;
    /**
     * Value sent as "anonym". It is "1" until the checkbox is clicked, then "1" when checked and
     * "0" when not; it is fixed at "0" when the checkbox is disabled.
     */
    private String anonymFlag;
    /**
     * Stored "colors" preference: "" or "off" selects the light look, and any other value selects
     * the purple dark look.
     */
    private String colorTheme;


    /**
     * URL-encodes the question with the platform default charset, then Java-escapes the result;
     * "Why so?" becomes "Why+so%3F". Volley form-encodes request params again when it builds the
     * body, so the server receives this value encoded a second time.
     */
    private String encodeQuestion(String value){
        String output = URLEncoder.encode(value);
        return StringEscapeUtils.escapeJava(output);
    }


    @Override
    public void onBackPressed() {
        //to override back action
        super.onBackPressed();
        // super.onBackPressed already finishes the activity; this replaces the default exit
        // animation with the same slide-right pair used when the screen opens.
        this.overridePendingTransition(R.anim.swipeback_stack_right_in, R.anim.swipeback_stack_right_out);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The style must be applied before super.onCreate and the layout inflation, or the views
        // built from the layout would not pick it up.
        SharedPreferences sharedRef = getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        colorTheme = sharedRef.getString("colors", "");

        if (colorTheme.equals("") || colorTheme.equals("off") || colorTheme.equals(null)) {
            getTheme().applyStyle(R.style.NonPurple, true);
        } else {
            getTheme().applyStyle(R.style.Purple2, true);
        }

        super.onCreate(savedInstanceState);

        //Third-party library setup with the app key
        com.a.a.s.a(this, "YOUR_API_KEY");

        //Back animation
        this.overridePendingTransition(R.anim.swipeback_stack_right_in, R.anim.swipeback_stack_right_out);

        // SwipeBack wraps the ask layout so a swipe from the left edge closes the screen, with the
        // swipe layout shown underneath.
        SwipeBack.attach(this, Position.LEFT)
                .setContentView(R.layout.ask)
                .setSwipeBackView(R.layout.swipe);

        // Replaces the action bar contents with the shared ask_bar layout; its title, back and
        // send views are then looked up by id name at runtime.
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.getSupportActionBar().setCustomView(R.layout.ask_bar);

        TextView askText = (TextView) findViewById(getResources().getIdentifier("ask_bar_title", "id", getPackageName()));
        askText.setText(R.string.title_activity_ask);

        ImageView backButton = (ImageView)findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        // The "anonym" extra, read here once, decides in the switch below whether the anonymity
        // checkbox can be used.
        final String anonym = intent.getStringExtra("anonym");

        questionField = (EditText) findViewById(R.id.questionField);
        charCounter = (TextView) findViewById(R.id.charCounter);
        anonCheckBox = (CheckBox) findViewById(R.id.cAnon);

        anonymFlag = "1";

        // For "1" the box is struck through, unchecked and made unclickable, and the flag stays
        // "0". Any other value leaves the box active, and each click copies its checked state into
        // the flag.
        switch (anonym) {
            case "1":
                anonymFlag = "0";
                anonCheckBox.setPaintFlags(anonCheckBox.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                anonCheckBox.setChecked(false);
                anonCheckBox.setClickable(false);
                break;

            default:
                anonCheckBox.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        anonymFlag = anonCheckBox.isChecked() ? "1" : "0";
                    }
                });
                break;
        }

        // This is only a seed value: the watcher below overwrites it on every edit, so the send
        // handler sees the current text.
        questionText = questionField.getText().toString().trim();
        final SmoothProgressBar progressBar = (SmoothProgressBar) findViewById(R.id.loadCover);
        final ImageView sendButton = (ImageView)findViewById(getResources().getIdentifier("backSend", "id", getPackageName()));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        // Empty text and a single space are ignored. Other text is sent untrimmed, so "hi " goes
        // out with its trailing space.
        if (!questionText.equals("") && !questionText.equals(" ")) {

                        progressBar.setVisibility(View.VISIBLE);
                        // Disabling the button blocks a second submission while the request is in
                        // flight. Every outcome below finishes the activity, so the button is
                        // never re-enabled.
                        sendButton.setClickable(false);

                        Intent intent = getIntent();
                        // Credentials and the target user are read from the launching intent at
                        // click time and sent as form fields.
                        final String username = intent.getStringExtra("username");
                        final String password = intent.getStringExtra("password");
                        final String user = intent.getStringExtra("user");


                        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://service.example/api/android/ask", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Only a trimmed body of exactly "success" counts as sent. The
                                // result code is RESULT_OK in every case, so the caller must read
                                // the "theresult" message to tell success (result_1) from failure
                                // (error).
                                if (response.trim().equals("success")) {
                                    progressBar.setVisibility(View.GONE);
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("theresult", getString(R.string.result_1));
                                    setResult(Activity.RESULT_OK, returnIntent);
                                    finish();

                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("theresult", getString(R.string.error));
                                    setResult(Activity.RESULT_OK, returnIntent);
                                    finish();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A network or HTTP failure yields the same error message and
                                // finish as a non-success reply.
                                progressBar.setVisibility(View.GONE);
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("theresult", getString(R.string.error));
                                setResult(Activity.RESULT_OK, returnIntent);
                                finish();
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() {
                                // Volley calls getParams when it builds the body, so the question
                                // and flag are read at send time, not when the request object was
                                // created.
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("username", username);
                                params.put("password", password);
                                params.put("user", user);
                                params.put("question", encodeQuestion(questionText));
                                params.put("anonym", anonymFlag);
                                return params;
                            }
                        };
                        // A new request queue is created for this single request.
                        Volley.newRequestQueue(Ask.this).add(stringRequest);
                    }
            }
        });

        // This is the same test as the theme choice at the top, and the two must stay in step or
        // the views get colors meant for the other style. The light branch shows ln2 and uses
        // white backgrounds with dark gray text.
        if (colorTheme.equals("") || colorTheme.equals("off") || colorTheme.equals(null)) {
            askText.setTextColor(getResources().getColor(R.color.white));
            backButton.setColorFilter(ContextCompat.getColor(this,R.color.newicon));
            sendButton.setColorFilter(ContextCompat.getColor(this,R.color.white));

            View sLine = findViewById(R.id.sLine);
            sLine.setVisibility(View.GONE);

            RelativeLayout rl = (RelativeLayout)findViewById(R.id.rl1);
            rl.setBackgroundColor(getResources().getColor(R.color.white));

            LinearLayout ln = (LinearLayout)findViewById(R.id.ln1);
            ln.setBackgroundColor(getResources().getColor(R.color.white));

            LinearLayout ln2 = (LinearLayout)findViewById(R.id.ln2);
            ln2.setVisibility(View.VISIBLE);

            EditText quest = (EditText)findViewById(R.id.questionField);
            quest.setBackgroundColor(getResources().getColor(R.color.white));
            quest.setTextColor(getResources().getColor(R.color.darkgray));
            anonCheckBox.setTextColor(getResources().getColor(R.color.darkgray));


        } else {
            // Dark look: purple icons, dark theme backgrounds, ln2 hidden, white text and a
            // separate hint color.
            askText.setTextColor(getResources().getColor(R.color.white));
            backButton.setColorFilter(ContextCompat.getColor(this,R.color.purple3));
            sendButton.setColorFilter(ContextCompat.getColor(this,R.color.purple3));

            View sLine = findViewById(R.id.sLine);
            sLine.setVisibility(View.GONE);

            RelativeLayout rl = (RelativeLayout)findViewById(R.id.rl1);
            rl.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));

            LinearLayout ln = (LinearLayout)findViewById(R.id.ln1);
            ln.setBackgroundColor(getResources().getColor(R.color.darktheme_tabbar));

            LinearLayout ln2 = (LinearLayout)findViewById(R.id.ln2);
            ln2.setVisibility(View.GONE);

            EditText quest = (EditText)findViewById(R.id.questionField);
            quest.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));
            quest.setTextColor(getResources().getColor(R.color.white));
            quest.setHintTextColor(getResources().getColor(R.color.online));
            anonCheckBox.setTextColor(getResources().getColor(R.color.white));
        }

        questionField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows 300 minus the current length, so 12 characters display 288.
                int charLeft = 300-s.length();
                charCounter.setText(""+ charLeft);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the raw, untrimmed text that the send check and getParams use.
                questionText = String.valueOf(s);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted, each time the screen comes to the
        // foreground.
        notificationManager.cancelAll();
    }

}

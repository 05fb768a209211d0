/*
 * Lets the user report another user, named by the "user" extra, by choosing one reason from a
 * radio group. The button handler turns the checked button's position into a 1-based reason
 * number, shows a progress bar and calls submitReport. submitReport posts the reason with the
 * username and password extras. A reply other than "success", or a network error, shows the
 * failure toast, and every outcome closes the activity. The theme and the back-icon tint follow
 * the same colour preference as the list adapters.
 */
package me.slon.slon;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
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

public class Report extends AppCompatActivity {

    private Button reportButton;
    private String colorSetting;
    /**
     * Reads the extras again from the launching intent and keeps them in final locals, so
     * getParams can use them when the request is sent.
     */
    private void submitReport(final int radioNo) {
        Intent intent = getIntent();
        final String username = intent.getStringExtra("username");
        final String password = intent.getStringExtra("password");
        final String user = intent.getStringExtra("user");
        final SmoothProgressBar bar=(SmoothProgressBar) findViewById(R.id.loadProgressBar);
        StringRequest sr = new StringRequest(Request.Method.POST, "https://questions-app.example/api/android/report",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only the exact body "success" counts as reported; every other body falls
                        // through to the failure toast.
                        if(response.equals("success")){
                            bar.setVisibility(View.GONE);
                            Toast.makeText(Report.this, getString(R.string.reported), Toast.LENGTH_LONG).show();
                            finish();
                        }else{
                            bar.setVisibility(View.GONE);
                            Toast.makeText(Report.this, getString(R.string.unreported), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                bar.setVisibility(View.GONE);
                Toast.makeText(Report.this, getString(R.string.unreported), Toast.LENGTH_LONG).show();
                finish();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                params.put("reason", String.valueOf(radioNo));
                params.put("user", user);
                return params;
            }

        };
        // A new queue is created for this one request.
        Volley.newRequestQueue(this).add(sr);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit transition with the swipe-back slide.
        overridePendingTransition(R.anim.swipeback_stack_right_in, R.anim.swipeback_stack_right_out);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style has to be applied before super.onCreate so the views created afterwards use
        // it.
        SharedPreferences sharedPreferences =  this.getSharedPreferences("userdetails", MODE_PRIVATE);
        colorSetting = sharedPreferences.getString("colors", "");
        if(colorSetting.equals("") || colorSetting.equals("off") || colorSetting.equals(null)){
            getTheme().applyStyle(R.style.NonPurple, true);
        }else{
            getTheme().applyStyle(R.style.Purple2, true);
        }
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.swipeback_stack_right_in, R.anim.swipeback_stack_right_out);
        // SwipeBack wraps the content view so that a swipe from the left edge leaves the screen.
        SwipeBack.attach(this, Position.LEFT)
                .setContentView(R.layout.report)
                .setSwipeBackView(R.layout.swipe);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar);
        // The title and back views belong to the custom action-bar layout and are looked up by
        // resource name at run time.
        TextView textView = (TextView) findViewById(getResources().getIdentifier("action_bar_title",
                "id", getPackageName()));
        textView.setText(R.string.title_activity_report);
        ImageView imageView = (ImageView) findViewById(getResources()
                .getIdentifier("back", "id", getPackageName()));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The title is white in both cases; only the back icon's tint depends on the colour
        // setting.
        if(!(colorSetting.equals("") || colorSetting.equals("off") || colorSetting.equals(null))){
            textView.setTextColor(getResources().getColor(R.color.white));
            imageView.setColorFilter(ContextCompat.getColor(this, R.color.purple3));
        }else{
            textView.setTextColor(getResources().getColor(R.color.white));
            imageView.setColorFilter(ContextCompat.getColor(this, R.color.newicon));
        }

        findViewById(R.id.sLine).setVisibility(View.GONE);
        Intent intent = getIntent();
        String username = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");
        String user = intent.getStringExtra("user");
        TextView reportToTextView = (TextView) findViewById(R.id.reportTo);
        // The header shows the report prefix, then "@" and the reported user's name.
        reportToTextView.setText(getString(R.string.report_1)+" @"+user);
        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        reportButton = (Button) findViewById(R.id.reportButton);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked the id is -1, findViewById returns null and indexOfChild
                // gives -1, so nothing is sent.
                int selectedId = radioGroup.getCheckedRadioButtonId();
                View radioButton = radioGroup.findViewById(selectedId);
                int radioId = radioGroup.indexOfChild(radioButton);
                    if(radioId!=-1){
                        // indexOfChild counts the group's children in layout order starting at
                        // zero, so the server gets 1 for the first, and the third button sends
                        // "3".
                        ++radioId;
                        submitReport(radioId);
                        final SmoothProgressBar bar=(SmoothProgressBar) findViewById(R.id.loadProgressBar);
                        bar.setVisibility(View.VISIBLE);
                        // Making the button unclickable stops a second report while the first is
                        // pending; every response then finishes the activity.
                        reportButton.setClickable(false);
                    }
            }
        });
    }
}

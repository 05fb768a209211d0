/*
 * Lets the user scan a QR code and opens the profile it points to. Tapping the floating button
 * starts a ZXing scan. The result comes back through onActivityResult, which keeps the text after
 * the profile link prefix as a user name and passes it to checkUserExists. That method asks the
 * server whether the user exists; on "success" it opens User with the caller's username and
 * password extras plus the scanned name, then closes this screen. The theme and row colours follow
 * the stored "colors" preference, read once in onCreate.
 */
package me.slon.slon;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.hannesdorfmann.swipeback.Position;
import com.hannesdorfmann.swipeback.SwipeBack;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * Registered as the click listener of the scan button only, since the back arrow gets its own
 * anonymous listener, so onClick does not check which view was tapped.
 */
public class Scan extends AppCompatActivity implements View.OnClickListener{

    private FloatingActionButton scanButton;
    private TextView scannedText;
    /**
     * Built in onCreate and used by onClick, so it exists before any tap can reach it.
     */
    private IntentIntegrator scanner;
    /**
     * Empty or "off" selects the default look; any other stored value selects the purple one.
     */
    private String colorSetting;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){

        // parseActivityResult returns null when the request code is not the scanner's, so results
        // for other requests fall through to super below.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if(result != null) {
            // The prefix may appear anywhere in the text; indexOf takes its first occurrence and
            // everything after it is kept, so "<prefix>alice" gives "alice" and "<prefix>alice/"
            // gives "alice/".
            if (result.getContents() != null && result.getContents().contains("https://slon.example/")) {
                // the user name follows the profile link prefix
                String user = result.getContents().substring(result.getContents().indexOf("https://slon.example/") + "https://slon.example/".length());
                // The extracted name is shown before the server has confirmed it exists.
                scannedText.setText(user);
                checkUserExists(user);
            } else {
                // Covers both a null result and text without the prefix; the same qr_2 message is
                // used when the server rejects the name.
                Toast toast = Toast.makeText(this,
                        getString(R.string.qr_2), Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }

    }

    @Override
    public void onBackPressed() {
        // The transition is overridden right after super.onBackPressed so the screen slides out to
        // the right, matching the swipe-back gesture.
        super.onBackPressed(); overridePendingTransition(R.anim.swipeback_stack_right_in, R.anim.swipeback_stack_right_out);
        finish();
    }

    @Override
    public void onClick(View view) {
        // Starts the scanner activity; its result arrives asynchronously in onActivityResult.
        scanner.initiateScan();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Color Settings - select purple or default theme
        SharedPreferences colorSettings = getSharedPreferences("userdetails", MODE_PRIVATE);
        // Falls back to an empty string when the key was never stored, which selects the default
        // theme.
        colorSetting = colorSettings.getString("colors", "");

        if(colorSetting.equals("") || colorSetting.equals("off") || colorSetting.equals(null)){
            // The style is applied before super.onCreate so views inflated afterwards pick up its
            // attributes.
            getTheme().applyStyle(R.style.NonPurple, true);
        } else {
            getTheme().applyStyle(R.style.Purple2, true);
        }

        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.swipeback_stack_right_in, R.anim.swipeback_stack_right_out);

        // SwipeBack sets the content view itself, so the scan layout is inflated through it and
        // the findViewById calls below find its views.
        SwipeBack.attach(this, Position.LEFT)
                .setContentView(R.layout.scan)
                .setSwipeBackView(R.layout.swipe);


        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar);

        // The action bar views are looked up by resource name because they belong to the custom
        // action_bar layout set just above.
        TextView titlu= (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));
        titlu.setText(R.string.gr_1);

        ImageView back= (ImageView) findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        back.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                onBackPressed();
            }});


        // Same test as the theme choice, so the recoloured rows always match the applied style.
        if(colorSetting.equals("") || colorSetting.equals("off") || colorSetting.equals(null)){
            titlu.setTextColor(getResources().getColor(R.color.white));
            back.setColorFilter(ContextCompat.getColor(this, R.color.newicon));

            findViewById(R.id.sLine).setVisibility(View.GONE);
            LinearLayout linear = (LinearLayout) findViewById(R.id.ln1);
            linear.setBackgroundColor(getResources().getColor(R.color.white));
            TextView tv = (TextView) findViewById(R.id.tv1);
            tv.setTextColor(getResources().getColor(R.color.black));
            TextView tv2 = (TextView) findViewById(R.id.tv2);
            tv2.setTextColor(getResources().getColor(R.color.darkgray));

        } else {
            titlu.setTextColor(getResources().getColor(R.color.white));
            back.setColorFilter(ContextCompat.getColor(this, R.color.purple3));

            findViewById(R.id.sLine).setVisibility(View.GONE);
            LinearLayout linear = (LinearLayout) findViewById(R.id.ln1);
            linear.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));
            TextView tv = (TextView) findViewById(R.id.tv1);
            tv.setTextColor(getResources().getColor(R.color.white));
            TextView tv2 = (TextView) findViewById(R.id.tv2);
            tv2.setTextColor(getResources().getColor(R.color.white));
        }

        scanButton = (FloatingActionButton)findViewById(R.id.scan);
        scannedText = (TextView)findViewById(R.id.scanned);

        // Bound to this activity so the scan result is delivered back to its onActivityResult.
        scanner = new IntentIntegrator(this);

        scanButton.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs on every return to the screen, so any of the app's pending notifications are
        // cleared while it is visible.
        notificationManager.cancelAll();
    }

    private void checkUserExists(final String user){

        // The credentials come from the intent that started this screen and are only forwarded;
        // they are not read from storage.
        final Intent mainIntent = getIntent();
        final String username = mainIntent.getStringExtra("username");
        final String password =  mainIntent.getStringExtra("password");

        // Uri.encode escapes the scanned name so characters such as spaces or ampersands stay
        // inside the login value; "a b" is sent as "a%20b".
        String url = "https://slon.example/api/android/ifexist?login=" + Uri.encode(user);
        final SmoothProgressBar progressBar = (SmoothProgressBar) findViewById(R.id.loadProgressBar);

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String result) {
                        // Only the exact body "success" opens the profile; any other reply shows
                        // the not-found message and keeps the scanner open for another try.
                        if (result.equals("success")) {
                            Intent userIntent = new Intent(Scan.this, User.class);
                            userIntent.putExtra("username", username);
                            userIntent.putExtra("password", password);
                            userIntent.putExtra("user", user);
                            userIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(userIntent);
                            // Finishing after starting User means Back from the profile skips this
                            // scanner screen.
                            finish();
                        } else {
                            Toast toast = Toast.makeText(Scan.this,
                                    getString(R.string.qr_2), Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP error hides the bar and closes the screen without a message.
                progressBar.setVisibility(View.GONE);
                finish();
            }
        });

        // Add the request to the RequestQueue.
        Volley.newRequestQueue(this).add(stringRequest);

    }
}

/*
 * Runs the login screen. It signs a user in either by posting typed credentials or by checking a
 * social-login uid with the server. On success it stores the session in the "userdetails"
 * preferences and opens Feed, finishing itself. `onCreate` applies any saved language before
 * inflating the layout, and it jumps straight to Feed when a stored status of "1" shows an earlier
 * login. Other handlers change the locale and toggle between the login panel and the social
 * panels. Notifications are cleared whenever the screen is created or resumed.
 */
package me.slon.slon;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    private EditText loginField;
    private EditText passwordField;
    private FloatingActionButton loginButton;

    private TextView lostPasswordLink;
    private ProgressDialog progressDialog;
    private String username;
    private String password;

    /**
     * Takes a server reply shaped as a JSON object whose "result" array holds the user record in
     * its first element. If the array is missing or empty, or the record lacks "login" or "pass",
     * a JSONException is thrown. The exception is caught and printed, so nothing is stored and the
     * screen stays open.
     */
    private void saveUserAndOpenFeed(String sJson, String social){
        try {
            JSONObject jsonObj = new JSONObject(sJson);
            JSONArray jarray = jsonObj.getJSONArray("result");
            JSONObject object = jarray.getJSONObject(0);
            String login = object.getString("login");
            String pass = object.getString("pass");
            SharedPreferences settings = getSharedPreferences("userdetails", MODE_PRIVATE);
            SharedPreferences.Editor edit = settings.edit();
            // clear() only takes effect at commit, so the language read here is still the stored
            // one. It is therefore the one setting that survives the wipe of the old session.
            edit.clear().putString("language", settings.getString("language", ""));
            edit.putString("status", "1");
            edit.putString("username", login);
            edit.putString("password", pass);
            edit.putString("social", social);
            // commit() writes synchronously, so the username and password are in place before
            // openFeed reads them back from the same file.
            edit.commit();
            openFeed();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts only the uid and a fixed type to the server. The other profile fields are used only
     * when the server answers "fail": they are forwarded to Start so it can continue with them.
     */
    private void socialLogin(final String uid, final String email, final String name, final String photo, final String bd, final String social){
        String url = "https://app.example/api/android/checklogin";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply is trimmed before matching, so trailing whitespace or a newline still
                // matches "ban" or "fail". Any other reply is treated as the JSON user record.
                if(response.trim().equals("ban")){
                    Toast.makeText(MainActivity.this,R.string.dsc_14,Toast.LENGTH_LONG).show();
                }else if(response.trim().equals("fail")){
                    Intent intent = new Intent(MainActivity.this, Start.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("name", name);
                    intent.putExtra("photo", photo);
                    intent.putExtra("email", email);
                    intent.putExtra("bd", bd);
                    intent.putExtra("social", social);
                    startActivity(intent);
                }else {
                    saveUserAndOpenFeed(response, social);
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                params.put("type", "andruxa");
                return params;
            }
        };
        // A new request queue is built for each call, with no shared queue in this class.
        Volley.newRequestQueue(MainActivity.this).add(request);
    }


    /**
     * Copies the trimmed field text into the username and password fields before the request is
     * built. This lets getParams and the success branch read exactly the values that were sent.
     * The caller must have shown progressDialog first, because every reply branch and the error
     * branch cancel it.
     */
    private void attemptLogin(){
        username = loginField.getText().toString().trim();
        password = passwordField.getText().toString().trim();
        String url = "https://app.example/api/login.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response.trim().equals("ban")){
                    Toast.makeText(MainActivity.this,R.string.dsc_14,Toast.LENGTH_LONG).show();
                    progressDialog.cancel();
                }else if(response.trim().equals("success")){
                    progressDialog.cancel();
                    SharedPreferences settings = getSharedPreferences("userdetails", MODE_PRIVATE);
                    SharedPreferences.Editor edit = settings.edit();
                    edit.clear().putString("language", settings.getString("language", ""));
                    edit.putString("status", "1");
                    edit.putString("username", username);
                    edit.putString("password", password);
                    // Marks the session as a password login. This separates it from the social
                    // value stored by saveUserAndOpenFeed.
                    edit.putString("social", "login");
                    edit.commit();
                    openProfile();
                }else {
                    Toast.makeText(MainActivity.this,getString(R.string.failure),Toast.LENGTH_LONG).show();
                    progressDialog.cancel();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.cancel();
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                return params;
            }
        };
        Volley.newRequestQueue(this).add(request);
    }

    /**
     * Reads the credentials back from preferences rather than from fields, so it works after
     * saveUserAndOpenFeed and on an automatic login at start-up. finish() removes the login screen
     * from the back stack.
     */
    private void openFeed(){
        SharedPreferences loginPreferences = getSharedPreferences("userdetails", MODE_PRIVATE);
        String login = loginPreferences.getString("username", "");
        String pass = loginPreferences.getString("password", "");
        Intent intent = new Intent(this, Feed.class);
        intent.putExtra("username", login);
        intent.putExtra("password", pass);
        startActivity(intent);
        finish();
    }

    /**
     * Same hand-off to Feed as openFeed, but it uses the credentials just typed, which
     * attemptLogin has already saved.
     */
    private void openProfile(){
        Intent intent = new Intent(MainActivity.this, Feed.class);
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        startActivity(intent);
        finish();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Changes the app-wide resource locale, persists the choice with apply(), and starts a fresh
     * MainActivity so the layout is inflated again in the new language. The current instance is
     * not finished, so it stays below the new one on the back stack.
     */
    public void setLanguage(String lang) {
        Locale locale = new Locale(lang);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, dm);

        SharedPreferences settings = getSharedPreferences("userdetails", MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("language", lang);
        edit.apply();
        Intent refresh = new Intent(MainActivity.this, MainActivity.class);
        startActivity(refresh);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request code 78 with RESULT_OK is handled. It joins first and last
        // name with a space, leaves the birthday empty, and passes everything to socialLogin. The
        // access token is read but not sent on.
        if (requestCode == 78) {
            if (resultCode == Activity.RESULT_OK) {
                String name, photo, email, bd, social;
                String token = data.getStringExtra("access_token");
                String user_id = data.getStringExtra("uid");
                name = data.getStringExtra("first_name") + " " + data.getStringExtra("last_name");
                photo = data.getStringExtra("pic");
                email = data.getStringExtra("email");
                bd = "";
                social = "vkontakte";
                socialLogin(user_id, email, name, photo, bd, social);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnLogin){
            // The login proceeds when at least one of the two fields has text. The dialog is
            // created before attemptLogin because its callbacks cancel it.
            if(!loginField.getText().toString().isEmpty() || !passwordField.getText().toString().isEmpty()){
                progressDialog = ProgressDialog.show(MainActivity.this, "", getString(R.string.loading), false, false);
                attemptLogin();
            }

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears every notification this app has posted as soon as the login screen opens.
        // onResume does the same.
        notificationManager.cancelAll();

        //set language if its selected
        SharedPreferences langPrefs = getSharedPreferences("userdetails", MODE_PRIVATE);
        String setLang = langPrefs.getString("language","");
        com.a.a.s.a(this, "YOUR_APP_KEY");
        // Only "ru", "en", "az" and "pt" change the locale. Any other stored value leaves the
        // device default.
        if(setLang != null && setLang != ""){
            if(setLang.equals("ru")){
                Locale locale = new Locale("ru");
                Resources resources = getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration configuration = resources.getConfiguration();
                configuration.locale = locale;
                resources.updateConfiguration(configuration, dm);
            }else if(setLang.equals("en")){
                Locale locale = new Locale("en");
                Resources resources = getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration configuration = resources.getConfiguration();
                configuration.locale = locale;
                resources.updateConfiguration(configuration, dm);
            }else if(setLang.equals("az")){
                Locale locale = new Locale("az");
                Resources resources = getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration configuration = resources.getConfiguration();
                configuration.locale = locale;
                resources.updateConfiguration(configuration, dm);
            }else if(setLang.equals("pt")){
                Locale locale = new Locale("pt");
                Resources resources = getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration configuration = resources.getConfiguration();
                configuration.locale = locale;
                resources.updateConfiguration(configuration, dm);
            }
        }

        // The locale is set before super.onCreate and setContentView, so strings in the inflated
        // layout already use the chosen language.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);


        loginField = (EditText) findViewById(R.id.etLogin);
        passwordField = (EditText) findViewById(R.id.etPass);
        loginButton = (FloatingActionButton) findViewById(R.id.btnLogin);

        loginButton.setOnClickListener(this);

        Button sign_upButton = (Button) findViewById(R.id.signup);
        sign_upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, Register.class);
                startActivity(intent);
            }
        });

        final ImageView languageButton = (ImageView) findViewById(R.id.language);

        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(MainActivity.this, languageButton);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.profile_popup, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        String selLang;
                        // Each case matches an item id added to the popup menu further down. For
                        // example, id 2 ("Русский") maps to "ru".
                        switch (item.getItemId()){
                            case 1:
                                selLang = "en";
                                setLanguage(selLang);
                                return true;
                            case 2:
                                selLang = "ru";
                                setLanguage(selLang);
                                return true;
                            case 3:
                                selLang = "az";
                                setLanguage(selLang);
                                return true;
                            case 4:
                                selLang = "pt";
                                setLanguage(selLang);
                                return true;
                        }
                        return true;
                    }
                });

                popup.getMenu().add(0,1,1,"English");
                popup.getMenu().add(0,2,2,"Русский");
                popup.getMenu().add(0,3,3,"Azərbaycanca");
                popup.getMenu().add(0,4,4,"Português");

                popup.setGravity(Gravity.END);
                popup.show();
            }
        });

        final LinearLayout loginView = (LinearLayout) findViewById(R.id.loginView);
        final RelativeLayout fbLoginLayout = (RelativeLayout) findViewById(R.id.fbLogin);
        final RelativeLayout googleLoginLayout = (RelativeLayout) findViewById(R.id.gLogin);

        FloatingActionButton fbBackButton = (FloatingActionButton) findViewById(R.id.fbBack);
        FloatingActionButton googleBackButton = (FloatingActionButton) findViewById(R.id.gBack);
        ImageView fbPickIcon = (ImageView) findViewById(R.id.fbPick);
        ImageView vkPickIcon  = (ImageView) findViewById(R.id.vkPick);
        ImageView googlePickIcon = (ImageView) findViewById(R.id.gPick);

        fbPickIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The social panels replace the form rather than overlaying it. Each pick button
                // hides loginView, and the matching back button restores it.
                loginView.setVisibility(View.GONE);
                fbLoginLayout.setVisibility(View.VISIBLE);
            }
        });

        vkPickIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        googlePickIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginView.setVisibility(View.GONE);
                googleLoginLayout.setVisibility(View.VISIBLE);
            }
        });

        fbBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginView.setVisibility(View.VISIBLE);
                fbLoginLayout.setVisibility(View.GONE);
            }
        });

        googleBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginView.setVisibility(View.VISIBLE);
                googleLoginLayout.setVisibility(View.GONE);

            }
        });

        View signInButton = findViewById(R.id.sign_in_button);
        // The sign-in button shares this activity's onClick, which acts only on the btnLogin id.
        signInButton.setOnClickListener(this);

        lostPasswordLink = (TextView) findViewById(R.id.lostpassword);

        lostPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Resources activityRes = getResources();
                Configuration activityConf = activityRes.getConfiguration();
                // String.valueOf gives the locale's text form, for example "pt_BR". An empty
                // locale falls back to "en"; otherwise the first two characters are kept, so
                // "pt_BR" becomes "pt".
                Locale newLocale = activityConf.locale;
                String localeName = String.valueOf(newLocale);
                if(localeName.equals("")){
                    localeName = "en";
                }else{
                    localeName = String.valueOf(getResources().getConfiguration().locale).substring(0, 2);
                }
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/lostpassword/?&lang=" + localeName));
                startActivity(i);
            }
        });

        int displayHeight = getResources().getDisplayMetrics().heightPixels;

        DisplayMetrics dm= getResources().getDisplayMetrics();
        // Converts fixed offsets of 290 and 200 into pixels using the horizontal dpi relative to
        // the 160 dpi baseline. For example, xdpi 320 gives 580 and 400 pixels.
        int mobileOffset = Math.round(dm.xdpi / DisplayMetrics.DENSITY_DEFAULT * 290);
        int kenburnsOffset = Math.round(dm.xdpi / DisplayMetrics.DENSITY_DEFAULT * 200);

        LinearLayout logoContainer = (LinearLayout) findViewById(R.id.logoContainer);
        ViewGroup.LayoutParams params1 = logoContainer.getLayoutParams();
        // The logo area fills the display height minus the offset. For example, 1920 − 580 = 1340
        // pixels, and with the same numbers the KenBurnsView below gets 1920 − 400 = 1520.
        params1.height = displayHeight - mobileOffset;
        logoContainer.setLayoutParams(params1);

        KenBurnsView kenBurnsView = (KenBurnsView) findViewById(R.id.kenburn);
        ViewGroup.LayoutParams params = kenBurnsView.getLayoutParams();
        params.height = displayHeight - kenburnsOffset;
        kenBurnsView.setLayoutParams(params);

        SharedPreferences prefs = getSharedPreferences("userdetails", MODE_PRIVATE);
        String restoredStatus = prefs.getString("status", "");

        // A status of "1" is written only by a successful login, so a returning user skips the
        // form. finish() inside openFeed does not end this method, so the channel setup below
        // still runs.
        if (restoredStatus.equals("1")) {
            openFeed();
        }

        //Notifications Channel configuration for Oreo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Notification channels exist only from Android O onwards. Creating a channel
                // whose id already exists does not create a second one, so running this on every
                // launch is harmless.
                String channelId = "slonchannel";
                NotificationChannel nchannel = new NotificationChannel(channelId, "Slon", NotificationManager.IMPORTANCE_DEFAULT);
                nchannel.setDescription("Slon");
                nchannel.setShowBadge(true);
                NotificationManager nmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                nmanager.createNotificationChannel(nchannel);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}

/*
 * Changes the account password. The send button checks the three fields against the password the
 * launching intent carries, and sendPasswordChange posts the current credentials together with the
 * new password. A "success" reply rewrites the stored "userdetails" preferences with the new
 * password and opens Feed with it. Any other reply shows a message, and a network failure only
 * hides the progress bar.
 */
package me.slon.slon;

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

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.HashMap;
import java.util.Map;

public class ChangePass extends AppCompatActivity {
    private EditText oldPassField;
    private EditText newPassField;
    private EditText repeatPassField;
    private SmoothProgressBar loadBar;

    /**
     * passValue is the trimmed new password; the current username and password from the intent are
     * sent with it.
     */
    private void sendPasswordChange(final String passValue){
        loadBar.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        final String username = intent.getStringExtra("username");
        final String password = intent.getStringExtra("password");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://service.example/api/android/changepass", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equals("success")) {
                    Toast.makeText(ChangePass.this, getString(R.string.pass_6), Toast.LENGTH_LONG).show();
                    loadBar.setVisibility(View.GONE);
                    // clear removes every stored key, including the "colors" theme setting, before
                    // the login state is written back. commit writes synchronously, so the new
                    // values are saved before Feed starts.
                    SharedPreferences.Editor editor = getSharedPreferences("userdetails", MODE_PRIVATE).edit();
                    editor.clear();
                    editor.putString("status", "1");
                    editor.putString("username", username);
                    editor.putString("password", passValue);
                    editor.putString("social", "login");
                    editor.commit();
                    // Feed gets the new password, and this screen finishes so Back does not return
                    // to it.
                    Intent login = new Intent(ChangePass.this, Feed.class);
                    login.putExtra("username", username);
                    login.putExtra("password", passValue);
                    startActivity(login);
                    finish();

                } else {
                    // Any body other than a trimmed "success" leaves the screen open with the
                    // fields unchanged.
                    Toast.makeText(ChangePass.this, getString(R.string.pass_7), Toast.LENGTH_LONG).show();
                    loadBar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures only hide the bar; no message is shown and the screen stays open.
                loadBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                params.put("newpass", passValue);
                return params;
            }
        };
        Volley.newRequestQueue(ChangePass.this).add(stringRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changepass);
        //Action Bar
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.getSupportActionBar().setCustomView(R.layout.ask_bar);
        TextView askText = (TextView) findViewById(getResources().getIdentifier("ask_bar_title", "id", getPackageName()));
        askText.setText(R.string.title_activity_changepass);

        loadBar = (SmoothProgressBar) findViewById(R.id.loadCover);

        oldPassField = (EditText) findViewById(R.id.pOld);
        newPassField = (EditText) findViewById(R.id.pNew);
        repeatPassField = (EditText) findViewById(R.id.pNewRepeat);

        ImageView backButton = (ImageView)findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Closes without the slide transition that the ask screens use.
                finish();
            }
        });
        Intent intent = getIntent();
        // The password currently in use; the old-password field must match it exactly, without
        // trimming.
        final String password = intent.getStringExtra("password");

        final ImageView sendButton = (ImageView)findViewById(getResources().getIdentifier("backSend", "id", getPackageName()));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any blank field ends the click silently. Otherwise the old password must match
                // (else pass_4) and the untrimmed new password must be 4 to 20 characters (else
                // register_11), so "abcd" passes and "abc" does not. Finally, the trimmed new and
                // repeat values must be equal (else register_8).
                if(oldPassField.getText().toString().trim().isEmpty() || newPassField.getText().toString().trim().isEmpty() || repeatPassField.getText().toString().trim().isEmpty() ) {
                } else if (oldPassField.getText().toString().equals(password)) {
                    if (newPassField.getText().toString().length() >= 4 && newPassField.getText().toString().length() <= 20) {
                        if (newPassField.getText().toString().trim().equals(repeatPassField.getText().toString().trim())) {
                            // The trimmed value is the one sent to the server and then stored.
                            sendPasswordChange(newPassField.getText().toString().trim());
                        } else {
                            Toast.makeText(ChangePass.this, getString(R.string.register_8), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ChangePass.this, getString(R.string.register_11), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ChangePass.this, getString(R.string.pass_4), Toast.LENGTH_LONG).show();
                }
            }
        });

    }
}

/*
 * Screen for creating a group. The user enters a title and description and picks one of 24
 * categories, and the send button posts them to the server. The category is kept as a 1-based
 * number in the sCat TextView, which the spinner listener updates and createGroup reads back.
 * createGroup sends the credentials from the launching Intent in the query string and the form
 * fields in the POST body. A "success" reply opens gDone with the same credentials, and other
 * replies or network errors appear as toasts.
 */
package me.slon.slon;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class gCreate extends AppCompatActivity {

    private TextView categoryView;
    private EditText titleInput;
    private EditText aboutInput;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gcreate);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.ask_bar);
        // These custom-bar views are looked up by resource name at runtime, so the ask_bar layout
        // must contain ids named ask_bar_title, back and backSend. A missing name yields id 0,
        // then a null view, and the call on it throws.
        TextView title = (TextView) findViewById(getResources().getIdentifier("ask_bar_title", "id", getPackageName()));
        title.setText(R.string.gr_2);
        ((ImageView) findViewById(getResources().getIdentifier("back", "id", getPackageName()))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
             }
        });
        categoryView = (TextView) findViewById(R.id.sCat);
        // This default matches the spinner's initial index 0, so a group submitted without
        // touching the spinner goes out as category 1.
        categoryView.setText("1");
        titleInput = (EditText) findViewById(R.id.gTitle);
        aboutInput = (EditText) findViewById(R.id.gAbout);
        Spinner spinner = (Spinner)findViewById(R.id.spinner);

        // There are 24 labels, and position i maps to category i + 1. For example, cat_5 sits at
        // index 4 and is sent as "5".
        String[] items = {getString(R.string.cat_1), getString(R.string.cat_2), getString(R.string.cat_3), getString(R.string.cat_4)
                , getString(R.string.cat_5), getString(R.string.cat_6), getString(R.string.cat_7), getString(R.string.cat_8)
                , getString(R.string.cat_9), getString(R.string.cat_10), getString(R.string.cat_11), getString(R.string.cat_12)
                , getString(R.string.cat_13), getString(R.string.cat_14), getString(R.string.cat_15), getString(R.string.cat_16)
                , getString(R.string.cat_17), getString(R.string.cat_18), getString(R.string.cat_19), getString(R.string.cat_20)
                , getString(R.string.cat_21), getString(R.string.cat_22), getString(R.string.cat_23), getString(R.string.cat_24)};
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, items));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The 0-based spinner position becomes the 1-based category string: position 0
                // gives "1" and position 23 gives "24".
                categoryView.setText(""+(i + 1));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        ((ImageView) findViewById(getResources().getIdentifier("backSend", "id", getPackageName()))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this check trims the title. The untrimmed text is what gets sent.
                if (titleInput.getText().toString().trim().isEmpty()){
                    Toast.makeText(gCreate.this, getString(R.string.gr_7), Toast.LENGTH_SHORT).show();
                }else{
                    createGroup(titleInput.getText().toString(), aboutInput.getText().toString(), categoryView.getText().toString());
                }
            }
        });
    }

    private void createGroup(final String title, final String about, final String category){
        final Intent intent = getIntent();
        // The credentials come from the Intent that started this activity and are forwarded
        // unchanged to gDone on success.
        final String username = intent.getStringExtra("username");
        final String password = intent.getStringExtra("password");
        // Username and password go into the URL query, encoded by Uri.encode, while title, about
        // and cat go into the form body built by getParams.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://social.example/api/action.php?do=creategroup&username="+Uri.encode(username)+"&password="+Uri.encode(password),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply counts as success only if its trimmed body is exactly "success".
                        // Any other text shows the gr_8 message.
                        if(response.trim().equals("success")) {
                            // This activity is not finished here, so going back from gDone returns
                            // to the filled-in form.
                            Intent doneIntent = new Intent(gCreate.this, gDone.class);
                            doneIntent.putExtra("username", username);
                            doneIntent.putExtra("password", password);
                            startActivity(doneIntent);
                        }
                        else{
                            Toast.makeText(gCreate.this, getString(R.string.gr_8), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The raw VolleyError text is shown, which covers timeouts, HTTP error
                        // statuses and missing connectivity alike.
                        Toast.makeText(gCreate.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("title", title);
                params.put("about", about);
                params.put("cat", category);
                return params;
            }
        };
        // The queue is created on the first send and reused afterwards. Each tap on send still
        // adds another request to it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }
}

/*
 * Lets a new user choose a username and registers the account with the server. onCreateView builds
 * the form, paints a gradient on the heading and wires the check button. Its click validates the
 * typed name and passes a lowercased valid one to checkAvailability. That method reads profile
 * extras from the hosting activity's intent, makes a random password and POSTs it all with Volley,
 * and its callbacks share rootView and progressDialog with the form. The host must be the Start
 * activity, because a non-success reply casts getActivity() to Start.
 */
package me.slon.slon;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class UsernameFragment extends Fragment {

    private View rootView;
    private ProgressDialog progressDialog;

    private void checkAvailability(final String username) {
        // The user cannot cancel it, so it closes only when the response or error callback calls
        // cancel.
        progressDialog = ProgressDialog.show(getContext(), "", getString(R.string.loading), false, false);
        // declaring intent
        Intent intent = getActivity().getIntent();
        final String photo = intent.getStringExtra("photo");
        final String name = intent.getStringExtra("name");
        final String uid = intent.getStringExtra("uid");
        final String email = intent.getStringExtra("email");
        final String bd = intent.getStringExtra("bd");
        final String social = intent.getStringExtra("social");
        // Made once and captured, so the same password goes to the server and to
        // saveLoginAndOpenFeed.
        final String pass = generateRandomString(35);
        // A locale such as en_US gives en; an empty locale string falls back to en.
        final String language = String.valueOf(getResources().getConfiguration().locale).equals("") ? "en" : String.valueOf(getResources().getConfiguration().locale).substring(0, 2);

        com.android.volley.toolbox.StringRequest postRequest = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, "https://social-app.example/api/android/checkava",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only a trimmed reply of exactly success shows start_5 and keeps the user
                        // on this form. Any other body shows start_6 and hands username, pass and
                        // social to Start.
                        if (response.trim().equals("success")) {
                            ((TextView) rootView.findViewById(R.id.errors)).setText(getString(R.string.start_5));
                            progressDialog.cancel();
                        }
                        else {
                            ((TextView) rootView.findViewById(R.id.errors)).setText(getString(R.string.start_6));
                            progressDialog.cancel();

                            ((Start) getActivity()).saveLoginAndOpenFeed(username, pass, social);
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        // On failure the dialog closes and the errors text keeps start_11 from the
                        // click.
                        progressDialog.cancel();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body.
                Map<String, String> params = new HashMap<>();
                params.put("photo", photo);
                params.put("name", name);
                params.put("uid", uid);
                params.put("email", email);
                params.put("bd", bd);
                params.put("social", social);
                params.put("pass", pass);
                params.put("username", username);
                params.put("language", language);
                return params;
            }
        };
        com.android.volley.toolbox.Volley.newRequestQueue(getContext()).add(postRequest);
    }

    private static String generateRandomString(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        // Each of the 35 password characters is drawn uniformly from these 36 by nextInt(36).
        String characters = "0123456789qwertyuiopasdfghjklzxcvbnm";

        for (int i = 0; i < length; i++)
            sb.append(characters.charAt(random.nextInt(characters.length())));

        return sb.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // inflate view;
        rootView = inflater.inflate(R.layout.fragment_start_2, container, false);

        // gradient
        TextView view = rootView.findViewById(R.id.welcomeClub);
        int gr1 = getResources().getColor(R.color.gr1);

        // Horizontal gradient from gr1 at x 0 to cyan at x 1200 px, mirrored beyond that, so wider
        // text fades back.
        LinearGradient textShader = new LinearGradient(0, 600, 1200, 600, new int[]{gr1,Color.CYAN}, new float[]{0,1}, Shader.TileMode.MIRROR);
        view.getPaint().setShader(textShader);

        // variables
        final EditText username = rootView.findViewById(R.id.username);
        final TextView errorsView = rootView.findViewById(R.id.errors);

        // Matches only ASCII letters and digits. It is applied to the untrimmed text, so leading
        // or trailing spaces fail here and show start_7.
        final Pattern pattern = Pattern.compile("[a-zA-Z0-9]*");

        FloatingActionButton signin = rootView.findViewById(R.id.check);
        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty or whitespace-only input does nothing, leaving errorsView unchanged.
                if(!username.getText().toString().trim().isEmpty()) {
                    // Checks run in order, and the first failure sets errorsView. Example: 7abc
                    // passes the pattern and is not all digits but starts with a digit, so it gets
                    // start_8. abc reaches the length check with 3 characters and gets start_10.
                    if (!pattern.matcher(username.getText().toString()).matches())
                        errorsView.setText(getString(R.string.start_7));
                    else if (username.getText().toString().trim().matches("[0-9]+"))
                        errorsView.setText(getString(R.string.start_9));
                    else if(username.getText().toString().trim().substring(0, 1).matches("[0-9]+"))
                        errorsView.setText(getString(R.string.start_8));
                    else if (username.getText().toString().trim().length() < 4 || username.getText().toString().length() > 20)
                        errorsView.setText(getString(R.string.start_10));
                    else {
                        // Lowercased, so Alice1 is sent as alice1; the trim changes nothing here,
                        // because the pattern already rejected spaces.
                        String user = username.getText().toString().toLowerCase().trim();
                        errorsView.setText(getString(R.string.start_11));
                        checkAvailability(user);
                    }
                }
            }
        });
        return rootView;
    }
}

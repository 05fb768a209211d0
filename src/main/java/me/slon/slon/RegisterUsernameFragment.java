/*
 * Username step of registration: validates the typed name locally, then posts it to the presignup
 * endpoint while a non-cancelable progress dialog is shown. A trimmed reply of "fail" shows an
 * error. Any other reply stores the lowercased name as signupusername in "regdetails" and tells
 * the Register activity to go to page 2. Touching the background hides the soft keyboard.
 */
package me.slon.slon;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class RegisterUsernameFragment
        extends Fragment {

    private View rootView;
    /**
     * Kept as a field so each request callback can close the dialog that requestPresignup opened.
     */
    private ProgressDialog progressDialog;

    private void requestPresignup(final String username) {
        // Not cancelable, so the user cannot dismiss it; every callback path must call cancel.
        progressDialog = ProgressDialog.show(getContext(),
                "",
                getString(R.string.loading),
                false,
                false);

        final SharedPreferences regPrefs = getContext().getSharedPreferences("regdetails", Context.MODE_PRIVATE);

        StringRequest presignupRequest = new StringRequest(Request.Method.POST, "https://app-backend.example/api/android/presignup", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only an exact "fail" after trimming counts as a rejection; any other body is
                // taken as acceptance.
                if (response.trim().equals("fail")) {
                    ((TextView) rootView.findViewById(R.id.errors)).setText(getString(R.string.start_5));
                    progressDialog.cancel();
                } else {
                    ((TextView) rootView.findViewById(R.id.errors)).setText(getString(R.string.start_6));
                    SharedPreferences.Editor editor = regPrefs.edit();
                    editor.putString("signupusername", username);
                    // commit writes synchronously, so the username is on disk before goToPage2
                    // runs.
                    editor.commit();
                    progressDialog.cancel();
                    ((Register) getActivity()).goToPage2();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error only the dialog closes; the errors view keeps the text set
                // before the request.
                progressDialog.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("username", username);
                return param;
            }
        };

        Volley.newRequestQueue(getContext()).add(presignupRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater
                .inflate(R.layout.register_2, container, false);

        ((LinearLayout) rootView.findViewById(R.id.regtab2)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                // Passes a null token when nothing has focus, so the call still runs without a
                // focused view.
                inputManager.hideSoftInputFromWindow((null == getActivity().getCurrentFocus()) ? null :
                        getActivity().getCurrentFocus().getWindowToken(), 0);
                // Returning true consumes the touch on the background layout.
                return true;
            }
        });

        final TextView welcomeClub = ((TextView) rootView.findViewById(R.id.welcomeClub));
        final EditText username = (EditText) rootView.findViewById(R.id.username);
        final TextView errors = (TextView) rootView.findViewById(R.id.errors);
        // Allows only ASCII letters and digits; the star also accepts empty input, which the click
        // handler rules out first.
        final Pattern allowedPattern = Pattern.compile("[a-zA-Z0-9]*");

        FloatingActionButton checkButton = ((FloatingActionButton) rootView.findViewById(R.id.check));
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input is ignored without any message.
                if (!username.getText().toString().isEmpty()) {
                    if (!allowedPattern.matcher(username.getText().toString()).matches())
                        errors.setText(getString(R.string.start_7));
                    else {
                        // Order matters: "1234" gets the all-digits message, "9abc" the
                        // leading-digit message, "abc" the length message, and "abcd" is sent.
                        if (username.getText().toString().matches("[0-9]+")) {
                            errors.setText(getString(R.string.start_9));
                        } else if (username.getText().toString().substring(0, 1).matches("[0-9]+")) {
                            errors.setText(getString(R.string.start_8));
                        } else if ((username.getText().toString().length() >= 4) && (username.getText().toString().length() <= 20)) {
                            // Lowercased before sending and storing, so "AbCd" is sent as "abcd".
                            String user = username.getText().toString().toLowerCase().trim();
                            errors.setText(getString(R.string.start_11));
                            requestPresignup(user);
                        } else {
                            errors.setText(getString(R.string.start_10));
                        }
                    }
                }
            }
        });
        return this.rootView;
    }
}

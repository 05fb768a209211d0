/*
 * First registration form: checks name, password, repeat and email locally, then asks the backend
 * whether the email can be used. Only when the trimmed reply is "success" does it rewrite the
 * "regdetails" preferences with the form values and move the Register activity to its next page. A
 * global layout listener compares view heights to infer whether the soft keyboard is open and
 * hides the heading while it is. keyboardVisible carries that state between layout passes.
 */
package me.slon.slon;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class RegisterDetailsFragment extends Fragment
{
    /**
     * Remembers the last inferred keyboard state, so the heading is shown again only on the
     * transition from open to closed.
     */
    Boolean keyboardVisible = false;
    RelativeLayout headingLayout;
    private View rootView;

    private void checkEmail(final String email)
    {
        // The email parameter is the raw field text, while the value saved on success is re-read
        // from the view, lowercased and trimmed.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app-backend.example/api/android/checkemail", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                response = response.trim();
                if (response.equals("success"))
                {
                    String name = ((EditText)rootView.findViewById(R.id.rName)).getText().toString();
                    String password = ((EditText)rootView.findViewById(R.id.rPassword)).getText().toString();
                    String email = ((EditText)rootView.findViewById(R.id.rEmail)).getText().toString();
                    RadioGroup gender = ((RadioGroup)rootView.findViewById(R.id.radioGroup));
                    // Gets the position of the checked button among the group's children. With
                    // none checked, the id is -1, findViewById returns null, and indexOfChild
                    // gives -1, which is stored as "-1".
                    int genderIndex = gender.indexOfChild(gender.findViewById(gender.getCheckedRadioButtonId()));
                    SharedPreferences.Editor editor = getContext().getSharedPreferences("regdetails", Context.MODE_PRIVATE).edit();
                    // Wipes every earlier key in "regdetails", including any signupusername,
                    // before this step's values are written.
                    editor.clear();
                    // The name is stored URL-encoded, so "a b" is saved as "a+b".
                    editor.putString("name", encodeName(name.trim()));
                    // Stored trimmed, while the length rule in the click handler measures the
                    // untrimmed text.
                    editor.putString("signuppass", password.trim());
                    editor.putString("email", email.toLowerCase().trim());
                    editor.putString("gender", "" + genderIndex);
                    editor.apply();
                    ((Register)getActivity()).goToPage1();
                }
                else
                {
                    // Any reply other than "success", after trimming, is treated as a rejected
                    // email.
                    Toast.makeText(getContext(), getString(R.string.register_12), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(), R.string.error, Toast.LENGTH_LONG).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> param = new HashMap<>();
                param.put("email", email);
                return param;
            }
        };
        Volley.newRequestQueue(getContext()).add(stringRequest);
    }

    private String encodeName(String name)
    {
        // URLEncoder.encode without a charset uses the platform default encoding.
        return StringEscapeUtils.escapeJava(URLEncoder.encode(name));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        this.rootView = inflater
                .inflate(R.layout.register_1, container, false);
        this.headingLayout = ((RelativeLayout)this.rootView.findViewById(R.id.heading));
        final EditText r_name = (EditText)this.rootView.findViewById(R.id.rName);
        final EditText r_password = (EditText)this.rootView.findViewById(R.id.rPassword);
        final EditText r_password_repeat = (EditText)this.rootView.findViewById(R.id.rPasswordRepeat);
        final EditText r_email = (EditText)this.rootView.findViewById(R.id.rEmail);
        ((FloatingActionButton)this.rootView.findViewById(R.id.start2)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // If any field is empty the click does nothing, with no message shown.
                if ((!r_name.getText().toString().isEmpty()) &&
                        (!r_password.getText().toString().isEmpty()) &&
                        (!r_password_repeat.getText().toString().isEmpty()) &&
                        (!r_email.getText().toString().isEmpty())) {
                    // Checks run in order and the first failure shows its message: password length
                    // 4 to 20, trimmed passwords equal, name length 4 to 30, then the email
                    // pattern.
                    if ((r_password.getText().toString().length() >= 4) && (r_password.getText().toString().length() <= 20))
                    {
                        if (r_password.getText().toString().trim().equals(r_password_repeat.getText().toString().trim()))
                        {
                            if ((r_name.getText().toString().length() >= 4) && (r_name.getText().toString().length() <= 30))
                            {
                                if (Patterns.EMAIL_ADDRESS.matcher(r_email.getText().toString().toLowerCase().trim()).matches())
                                {
                                    // Passes the untrimmed, original-case text; the loading toast
                                    // appears after the request is queued.
                                    checkEmail(r_email.getText().toString());
                                    Toast.makeText(getContext(), getString(R.string.loading), Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    Toast.makeText(getContext(), getString(R.string.register_9), Toast.LENGTH_LONG).show();
                                }
                            }
                            else {
                                Toast.makeText(getContext(), getString(R.string.register_10), Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(getContext(), getString(R.string.register_8), Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(getContext(), getString(R.string.register_11), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Subtracts the fragment view's height from the window's root height. For example,
                // 1920 minus 1500 gives 420, which is over 200, so the heading is hidden.
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff > 200)
                {
                    keyboardVisible = true;
                    headingLayout.setVisibility(View.GONE);
                    return;
                }
                // Restores the heading only if it was hidden, so ordinary layout passes don't
                // reset visibility each time.
                if (keyboardVisible)
                {
                    keyboardVisible = false;
                    headingLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        return this.rootView;
    }
}

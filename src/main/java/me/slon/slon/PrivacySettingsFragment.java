/*
 * Shows and edits an account's privacy settings stored on a remote service. When its view is
 * created it inflates one of two layouts based on the stored "colors" preference, wires two
 * switches and four picker dialogs, then posts the credentials to fetch the current values.
 * showSettings writes those values into both the controls and the int fields, which are the state
 * shared by the fetch, the pickers and the save path. Each user change updates its int field and
 * calls savePrivacy, which posts only that one setting along with the username and password taken
 * from the host activity's intent. A confirmation dialog leads to deactivateAccount, which on
 * success wipes the stored user details and returns to MainActivity.
 */
package me.slon.slon;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the privacy tab. Every control's state is kept twice: once in its widget and once
 * in an int field that savePrivacy sends.
 */
public class PrivacySettingsFragment extends Fragment {
    private View rootView;
    private Switch anonSwitch;
    private Switch rassilkaSwitch;
    /**
     * Holds the anonymity switch's checked state as the layout inflates it, captured before any
     * server value arrives.
     */
    private Boolean originalAnonymous;
    private TextView commentText, messageText, genderText, bdText;
    /**
     * Each field holds one setting's server code. Anonymity, comments, messages, gender and the
     * mailing switch use 0 or 1, and bdValue uses 0 to 3. savePrivacy sends the code as a decimal
     * string.
     */
    private int anonymousValue, messageValue, commentValue, genderValue, bdValue, rassilkaValue;
    private SmoothProgressBar loadingBar;
    private String colorScheme;
    /**
     * Set by savePrivacy to the form field name and value of the setting being saved.
     */
    private String prefKey, prefValue;
    /**
     * Kept as a field so the deactivation response callbacks can cancel the dialog that
     * deactivateAccount opened.
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        SharedPreferences pref = getContext().getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        colorScheme = pref.getString("colors", "");

        // Any stored value other than an empty string or "off" picks the alternate s_tab_3_c
        // layout. Both layouts must define the same view ids, because every lookup below assumes
        // they exist.
        if(!colorScheme.equals("") && !colorScheme.equals("off") && !colorScheme.equals(null)){
            rootView = inflater.inflate(R.layout.s_tab_3_c, container, false);
        } else {
            rootView = inflater.inflate(R.layout.s_tab_3, container, false);
        }

        commentText = (TextView)rootView.findViewById(R.id.cDialer);
        messageText = (TextView)rootView.findViewById(R.id.mDialer);
        genderText = (TextView)rootView.findViewById(R.id.gDialer);
        bdText = (TextView)rootView.findViewById(R.id.bdDialer);

        anonSwitch = (Switch)rootView.findViewById(R.id.anonSwitch);
        rassilkaSwitch = (Switch)rootView.findViewById(R.id.rassilkaSwitch);

        // Read straight after inflation, so this reflects the layout's default and not the
        // server's value.
        originalAnonymous = anonSwitch.isChecked();

        // Placeholder codes used until the fetch answers. rassilkaValue is not set here, so it
        // stays at Java's default of 0 until showSettings assigns it.
        anonymousValue = 0;
        messageValue = 1;
        commentValue = 0;
        genderValue = 0;
        bdValue = 3;

        // The progress bar lives in the host activity's layout, not in this fragment's view, so it
        // is looked up through getActivity().
        loadingBar = (SmoothProgressBar)getActivity().findViewById(R.id.loadSettings);

        anonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked calls made by showSettings also fire this listener. The isPressed
                // check limits saves to real touches, so loading the settings does not post them
                // straight back to the server.
                if (buttonView.isPressed()) {
                    // The mapping is inverted: checked is sent as 0 and unchecked as 1. This
                    // matches showSettings, where "0" turns the switch on.
                    anonymousValue = isChecked ? 0 : 1;
                    savePrivacy("anonym");
                }
            }
        });

        rassilkaSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(compoundButton.isPressed()){
                    // Uses the same inverted mapping as the anonymity switch: checked becomes 0.
                    rassilkaValue = isChecked ? 0 : 1;
                    savePrivacy("rassilka");
                }
            }
        });

        final LinearLayout commentPrivacy = (LinearLayout)rootView.findViewById(R.id.commentPrivacy);
        commentPrivacy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The picked item index becomes the stored code, so index 0 (privacy_5, icon
                // p_all) gives 0 and index 1 (privacy_6, icon p_sub) gives 1.
                CharSequence[] items = {getActivity().getResources().getString(R.string.privacy_5), getActivity().getResources().getString(R.string.privacy_6)};

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getActivity().getResources().getString(R.string.privacy_4));

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        switch (item) {
                            case 0:
                                commentText.setText(getActivity().getResources().getString(R.string.privacy_5));
                                commentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.p_all, 0, 0, 0);
                                commentValue = 0;
                            break;
                            case 1:
                                commentText.setText(getActivity().getResources().getString(R.string.privacy_6));
                                commentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.p_sub, 0, 0, 0);
                                commentValue = 1;
                            break;
                            // An index outside the list returns early, so no request is sent and
                            // the label stays unchanged.
                            default:
                            return;
                        }
                        // Runs only after one of the cases above has updated commentValue, so
                        // savePrivacy reads the new code.
                        savePrivacy("comment");
                    }
                });
                builder.show();
            }
        });

        final LinearLayout msgPrivacy = (LinearLayout)rootView.findViewById(R.id.msgPrivacy);
        msgPrivacy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Uses the same two labels and the same index-to-code mapping as the comment
                // picker, but writes messageValue.
                CharSequence[] items = {getActivity().getResources().getString(R.string.privacy_5), getActivity().getResources().getString(R.string.privacy_6)};

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getActivity().getResources().getString(R.string.privacy_8));

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        switch (item) {
                            case 0:
                                messageText.setText(getActivity().getResources().getString(R.string.privacy_5));
                                messageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.p_all, 0, 0, 0);
                                messageValue = 0;
                            break;
                            case 1:
                                messageText.setText(getActivity().getResources().getString(R.string.privacy_6));
                                messageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.p_sub, 0, 0, 0);
                                messageValue = 1;
                            break;
                            default:
                            return;
                        }
                        savePrivacy("message");
                    }
                });
                builder.show();
            }
        });

        final LinearLayout gendPrivacy = (LinearLayout)rootView.findViewById(R.id.gendPrivacy);
        gendPrivacy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The second option uses the privacy_14 label but the same p_sub icon and code 1
                // as the other two-way pickers.
                CharSequence[] items = {getActivity().getResources().getString(R.string.privacy_5), getActivity().getResources().getString(R.string.privacy_14)};

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getActivity().getResources().getString(R.string.privacy_13));

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        switch (item) {
                            case 0:
                                genderText.setText(getActivity().getResources().getString(R.string.privacy_5));
                                genderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.p_all, 0, 0, 0);
                                genderValue = 0;
                            break;
                            case 1:
                                genderText.setText(getActivity().getResources().getString(R.string.privacy_14));
                                genderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.p_sub, 0, 0, 0);
                                genderValue = 1;
                            break;
                            default:
                            return;
                        }
                        savePrivacy("gender");
                    }
                });
                builder.show();
            }
        });

        final LinearLayout bdPrivacy = (LinearLayout)rootView.findViewById(R.id.bdPrivacy);
        bdPrivacy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Four options in which the index equals bdValue. Only index 0 gets the p_all
                // icon, and indexes 1 to 3 all show p_sub, so only the label tells them apart.
                CharSequence[] items = {getActivity().getResources().getString(R.string.privacy_17), getActivity().getResources().getString(R.string.privacy_18), getActivity().getResources().getString(R.string.privacy_19), getActivity().getResources().getString(R.string.privacy_20)};

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getActivity().getResources().getString(R.string.privacy_16));

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        switch (item) {
                            case 0:
                                bdText.setText(getActivity().getResources().getString(R.string.privacy_17));
                                bdText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.p_all, 0, 0, 0);
                                bdValue = 0;
                                break;
                            case 1:
                                bdText.setText(getActivity().getResources().getString(R.string.privacy_18));
                                bdText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.p_sub, 0, 0, 0);
                                bdValue = 1;
                                break;
                            case 2:
                                bdText.setText(getActivity().getResources().getString(R.string.privacy_19));
                                bdText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.p_sub, 0, 0, 0);
                                bdValue = 2;
                                break;
                            case 3:
                                bdText.setText(getActivity().getResources().getString(R.string.privacy_20));
                                bdText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.p_sub, 0, 0, 0);
                                bdValue = 3;
                                break;
                            default:
                                return;
                        }
                        savePrivacy("bd");
                    }
                });
                builder.show();
            }
        });

        final LinearLayout changePass = (LinearLayout)rootView.findViewById(R.id.cPass);
        changePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The credentials come from the extras of the intent that launched the host
                // activity and are passed on unchanged to ChangePass.
                Intent intent = getActivity().getIntent();
                String username = intent.getStringExtra("username");
                String password = intent.getStringExtra("password");

                Intent passChange = new Intent(getActivity(), ChangePass.class);
                passChange.putExtra("username", username);
                passChange.putExtra("password", password);
                getActivity().startActivity(passChange);
            }
        });

        // The confirmation dialog is built once, when the view is created, and reused on every
        // tap. Both buttons route to deactivateListener, which acts only on the positive one.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.deactive_really);
        builder.setMessage(R.string.deactive_text);
        builder.setPositiveButton(R.string.userblock_3, deactivateListener);
        builder.setNegativeButton(R.string.userblock_4, deactivateListener);
        builder.create();
        final AlertDialog dialog = builder.create();

        LinearLayout deactiveAccount = (LinearLayout) rootView.findViewById(R.id.deactive);
        deactiveAccount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.show();
            }
        });

        // The request runs asynchronously. The view is returned at once and shows the layout
        // defaults and placeholder codes until showSettings runs.
        loadSettings();

        return rootView;
    }

    /**
     * Posts the username and password from the host activity's intent and hands the raw response
     * body to showSettings. The error listener does nothing, so after a failed request the screen
     * keeps its initial values.
     */
    private void loadSettings(){
        Intent intent = getActivity().getIntent();
        final String username = intent.getStringExtra("username");
        final String password = intent.getStringExtra("password");

        StringRequest postRequest = new StringRequest(StringRequest.Method.POST, "https://service.example/api/android/getsettings",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showSettings(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, and sends these pairs
                // form-encoded in the POST.
                Map<String, String>  params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                return params;
            }
        };

        // A new request queue is created on every call rather than shared across calls.
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        queue.add(postRequest);
    }

    /**
     * Expects a body shaped like {"result":[{...}]} and reads string fields from the first
     * element. For example, p_anon "0" and p_bd "2" turn the anonymity switch on with
     * anonymousValue 0, and show the privacy_19 label with bdValue 2.
     */
    private void showSettings(String response){
        // Each status starts as an empty string. If parsing stops early, every field not yet read
        // stays empty and falls into the else branches below.
        String ifPass = "";
        String anonStatus = "";
        String commentsStatus = "";
        String messageStatus = "";
        String genderStatus = "";
        String bdStatus = "";
        String rassilkaStatus = "";
        try {
            JSONObject obj = new JSONObject(response);
            JSONArray jArr = obj.getJSONArray("result");
            // Only index 0 is used. An empty array throws JSONException, which is caught below,
            // leaving every status empty.
            JSONObject card = jArr.getJSONObject(0);
            anonStatus = card.getString("p_anon");
            messageStatus = card.getString("p_messages");
            commentsStatus = card.getString("p_comments");
            genderStatus = card.getString("p_gender");
            bdStatus = card.getString("p_bd");
            ifPass = card.getString("ifpass");
            rassilkaStatus = card.getString("rassilka");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final LinearLayout changePass = (LinearLayout)rootView.findViewById(R.id.cPass);
        final View changePassLine = rootView.findViewById(R.id.cPassLine);

        // The change-password row and its divider are shown only when ifpass is exactly "1". Any
        // other value, including an empty one after a parse failure, hides both.
        if(ifPass.equals("1")){
            changePass.setVisibility(View.VISIBLE);
            changePassLine.setVisibility(View.VISIBLE);
        } else {
            changePass.setVisibility(View.GONE);
            changePassLine.setVisibility(View.GONE);
        }

        // This setChecked fires the switch listener, but because isPressed is false no save is
        // triggered.
        if (anonStatus.equals("0")) {
            anonSwitch.setChecked(true);
            anonymousValue = 0;
        } else {
            anonSwitch.setChecked(false);
            anonymousValue = 1;
        }

        if (rassilkaStatus.equals("0")) {
            rassilkaSwitch.setChecked(true);
            rassilkaValue = 0;
        } else {
            rassilkaSwitch.setChecked(false);
            rassilkaValue = 1;
        }

        // Any value other than "0", including an empty string, maps to code 1 and the privacy_6
        // label.
        if (messageStatus.equals("0")) {
            messageText.setText(getActivity().getResources().getString(R.string.privacy_5));
            messageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.p_all, 0, 0, 0);
            messageValue = 0;
        } else {
            messageText.setText(getActivity().getResources().getString(R.string.privacy_6));
            messageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.p_sub, 0, 0, 0);
            messageValue = 1;
        }

        if (commentsStatus.equals("0")) {
            commentText.setText(getActivity().getResources().getString(R.string.privacy_5));
            commentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.p_all, 0, 0, 0);
            commentValue = 0;
        } else {
            commentText.setText(getActivity().getResources().getString(R.string.privacy_6));
            commentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.p_sub, 0, 0, 0);
            commentValue = 1;
        }

        // A value other than "0" selects privacy_14, which mirrors the second option of the gender
        // picker.
        if (genderStatus.equals("0")) {
            genderText.setText(getActivity().getResources().getString(R.string.privacy_5));
            genderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.p_all, 0, 0, 0);
            genderValue = 0;
        } else {
            genderText.setText(getActivity().getResources().getString(R.string.privacy_14));
            genderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.p_sub, 0, 0, 0);
            genderValue = 1;
        }

        // Unlike the two-way settings there is no else branch here. A value outside "0" to "3",
        // such as an empty one, leaves both the label and bdValue as they were.
        if (bdStatus.equals("0")) {
            bdText.setText(getActivity().getResources().getString(R.string.privacy_17));
            bdText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.p_all, 0, 0, 0);
            bdValue = 0;
        } else if(bdStatus.equals("1")) {
            bdText.setText(getActivity().getResources().getString(R.string.privacy_18));
            bdText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.p_sub, 0, 0, 0);
            bdValue = 1;
        } else if(bdStatus.equals("2")) {
            bdText.setText(getActivity().getResources().getString(R.string.privacy_19));
            bdText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.p_sub, 0, 0, 0);
            bdValue = 2;
        } else if(bdStatus.equals("3")) {
            bdText.setText(getActivity().getResources().getString(R.string.privacy_20));
            bdText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.p_sub, 0, 0, 0);
            bdValue = 3;
        }
    }

    /**
     * The argument names which setting to send and is matched against six fixed strings. A name
     * outside that set leaves prefKey and prefValue as the previous call set them.
     */
    private void savePrivacy(String value) {
        // Shown when the request starts. Each outcome, success, failure text or network error,
        // hides it again.
        loadingBar.setVisibility(View.VISIBLE);
        Intent intent = getActivity().getIntent();
        final String username = intent.getStringExtra("username");
        final String password = intent.getStringExtra("password");

        switch(value){
            case "anonym":
                this.prefKey = "anonym";
                // Appending an empty string turns the int into its decimal text, so anonymousValue
                // 1 is sent as "1".
                this.prefValue = anonymousValue+"";
                break;
            case "comment":
                this.prefKey = "comment";
                this.prefValue = commentValue+"";
                break;
            case "message":
                this.prefKey = "message";
                this.prefValue = messageValue+"";
                break;
            case "gender":
                this.prefKey = "gender";
                this.prefValue = genderValue+"";
                break;
            case "bd":
                this.prefKey = "bd";
                this.prefValue = bdValue+"";
                break;
            case "rassilka":
                this.prefKey = "rassilka";
                this.prefValue = rassilkaValue+"";
                break;
        }
        // The parameter map is built when the request is sent, so it reads this call's copies.
        final String key = prefKey, keyValue = prefValue;

        StringRequest postRequest = new StringRequest(StringRequest.Method.POST, "https://service.example/api/android/saveprivacy",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body is trimmed before the comparison, so "success" followed by a
                        // newline still counts as saved. Any other text shows the failure toast.
                        if (response.trim().equals("success")){
                            Toast.makeText(getActivity(), getString(R.string.saved), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.failure_saved), Toast.LENGTH_LONG).show();
                        }
                        loadingBar.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP error only hides the bar; the user sees no toast and
                        // the control keeps its new value.
                        loadingBar.setVisibility(View.GONE);
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                // Only the changed setting is sent with the credentials, under its own field name,
                // for example bd=3.
                params.put(key, keyValue);
                params.put("username", username);
                params.put("password", password);
                return params;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        queue.add(postRequest);
    }

    /**
     * Runs only from the dialog's positive button. The progress dialog is shown as not
     * indeterminate and not cancelable, so the user cannot dismiss it; only the response callbacks
     * close it.
     */
    private void deactivateAccount(){
        progressDialog = ProgressDialog.show(getContext(), "", getString(R.string.loading), false,false);

        Intent intent = getActivity().getIntent();
        final String username = intent.getStringExtra("username");
        final String password = intent.getStringExtra("password");

        StringRequest postRequest = new StringRequest(StringRequest.Method.POST, "https://service.example/api/android/deactivate",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only a trimmed body of exactly "success" signs the user out. Any other
                        // reply cancels the dialog and shows a generic error toast.
                        if (response.trim().equals("success")){
                            Toast.makeText(getActivity(), getString(R.string.deactive_success), Toast.LENGTH_LONG).show();
                            loadingBar.setVisibility(View.GONE);
                            /** LOGOUT FULL **/
                            SharedPreferences pref =  getContext().getSharedPreferences("userdetails", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            // Editor.clear is applied before the puts in the same commit, so every
                            // userdetails key, including "colors", is removed and only status "0"
                            // remains.
                            editor.clear();
                            editor.putString("status", "0");
                            // commit writes synchronously, so the cleared state is already stored
                            // when MainActivity starts on the next line.
                            editor.commit();
                            Intent i = new Intent(getContext(), MainActivity.class);
                            startActivity(i);

                            progressDialog.cancel();

                            // Finishing the host activity closes the settings screen. The user is
                            // left on the MainActivity started above.
                            getActivity().finish();
                        } else {
                            progressDialog.cancel();
                            Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingBar.setVisibility(View.GONE);
                        progressDialog.cancel();
                        Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_LONG).show();
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                // A fixed extra field is sent alongside the credentials.
                params.put("foo", "bar");
                params.put("username", username);
                params.put("password", password);
                return params;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        queue.add(postRequest);
    }

    /**
     * Declared as a field initializer, so it already exists when onCreateView hands it to the
     * dialog builder.
     */
    DialogInterface.OnClickListener deactivateListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            // The id is the button constant Android passes for the pressed dialog button.
            switch (id){
                // Only the positive button deactivates; the negative one does nothing beyond the dialog
                // closing.
                case DialogInterface.BUTTON_POSITIVE:
                    deactivateAccount();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };
}

/*
 * Shows the signed-in user's contacts in a list, and lets a tap either return a contact's login to
 * the calling screen or open that user's profile. onCreate picks a light or purple theme from the
 * stored "colors" preference, builds the swipe-back layout and custom action bar, then queues one
 * POST carrying the username and password extras the screen was started with. On delivery, a
 * one-element array is read as an "over" status that may show an empty-state view. Any other array
 * is turned into PushPayload items that are appended to the list the adapter was built on.
 */
package me.slon.slon;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hannesdorfmann.swipeback.Position;
import com.hannesdorfmann.swipeback.SwipeBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contacts extends AppCompatActivity {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Backing list handed to UserListAdapter2 in onCreate. It is assigned only there;
     * populateContacts only appends to it and then notifies the adapter.
     */
    private List<PushPayload> contacts;
    private RequestQueue requestQueue;
    /**
     * Value of the "colors" preference, read in onCreate. An empty string or "off" selects the
     * light styling and any other value the purple one, both for the theme and for the empty-state
     * title color.
     */
    private String colorTheme;

    /**
     * Appends one PushPayload per array element and refreshes the adapter once at the end. If a key
     * is missing, the item is still added, holding only the fields set before that key.
     */
    private void populateContacts(JSONArray response) {
        for (int i = 0; i < response.length(); i++) {
            PushPayload item = new PushPayload();
            try {
                JSONObject jsonObject = response.getJSONObject(i);
                item.setImageUrl(jsonObject.getString("image"));
                item.setName(jsonObject.getString("name"));

                // The "@" prefix is what bg later strips with substring(1) before returning the
                // login.
                item.setPublisher("@" + jsonObject.getString("publisher"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            contacts.add(item);
        }
        // A single notify after the loop redraws all appended rows at once. A zero-length array
        // adds nothing, but the adapter is still notified.
        adapter.notifyDataSetChanged();
    }

    private StringRequest buildContactsRequest() {
        Intent intent = getIntent();
        // Credentials come from the launching Intent and are captured as finals so getParams can
        // read them when Volley builds the form body.
        final String username = intent.getStringExtra("username");
        final String password = intent.getStringExtra("password");

        // Posts a form to the contacts endpoint. Volley delivers both callbacks on the main
        // thread, so they can touch views directly.
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/android/getcontacts",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // A single-element array carries an "over" status instead of contacts
                            if (jsonArray.length() == 1) {
                                String over;
                                try {
                                    JSONObject status = jsonArray.getJSONObject(0);
                                    // getString throws if the element has no "over" key. The catch
                                    // below then logs it, and neither rows nor the empty view are
                                    // shown.
                                    over = status.getString("over");
                                    // A "yes" status means there are no contacts, so an
                                    // empty-state view is inflated and added on top of the
                                    // coordinator layout.
                                    if (over.equals("yes")) {
                                        CoordinatorLayout coordinatorLayout = findViewById(R.id.destacado);
                                        // No parent is passed, so the root's XML layout params are
                                        // dropped and addView gives it the coordinator layout's
                                        // defaults.
                                        View emptyView = LayoutInflater.from(Contacts.this).inflate(R.layout.feed_empty, null, false);
                                        coordinatorLayout.addView(emptyView);
                                        final SwipeRefreshLayout layout = emptyView.findViewById(R.id.swipeContainer);
                                        layout.setColorSchemeResources(R.color.colorPrimary);
                                        // Pulling to refresh only stops the spinner; the empty
                                        // view issues no reload.
                                        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                            @Override
                                            public void onRefresh() {
                                                layout.setRefreshing(false);
                                            }
                                        });

                                        TextView title_empty = emptyView.findViewById(R.id.infoTitle);
                                        // Black title on the light theme, white on the purple one.
                                        if (colorTheme.equals("") || colorTheme.equals("off") || colorTheme.equals(null)) {
                                            title_empty.setTextColor(getResources().getColor(R.color.black));
                                        } else {
                                            title_empty.setTextColor(getResources().getColor(R.color.white));
                                        }

                                        TextView text_empty = emptyView.findViewById(R.id.infoText);
                                        ImageView icon_empty = emptyView.findViewById(R.id.infoIcon);

                                        title_empty.setText(getString(R.string.empty_9));
                                        text_empty.setText(getString(R.string.empty_10));

                                        icon_empty.setImageDrawable(getResources().getDrawable(R.drawable.emp_quest));

                                    }
                                    // A "no" status still passes the one-element array to
                                    // populateContacts, so that element is parsed as a contact.
                                    if (over.equals("no")) {
                                        populateContacts(jsonArray);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            else {
                                // Arrays of any other length, including empty ones, are parsed as
                                // contacts directly.
                                populateContacts(jsonArray);
                            }




                        } catch (JSONException e) {
                            // A body that is not a JSON array is only logged; the list stays as it
                            // was and no message is shown.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors show a long toast and leave the list unchanged.
                Toast.makeText(Contacts.this, R.string.error, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Form fields for the POST body; Volley calls this when it encodes the request.
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);
                return params;
            }
        };
        return request;
    }

    private void loadContacts() {
        // Queues a single contacts request; there is no paging, so the whole list arrives in one
        // response.
        requestQueue.add(buildContactsRequest());

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the swipe-back exit animation instead of the default transition.
        overridePendingTransition(R.anim.swipeback_stack_right_in, R.anim.swipeback_stack_right_out);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme style is applied before super.onCreate and before any layout is inflated, so
        // the views pick up its attributes.
        SharedPreferences userdetails = getSharedPreferences("userdetails", MODE_PRIVATE);
        colorTheme = userdetails.getString("colors", "");
        if (colorTheme.equals("") || colorTheme.equals("off") || colorTheme.equals(null)) {
            getTheme().applyStyle(R.style.NonPurple, true);
        } else {
            getTheme().applyStyle(R.style.Purple2, true);
        }
        super.onCreate(savedInstanceState);
        com.a.a.s.a(this, "YOUR_APP_KEY");
        // Entry animation, paired with the exit animation in onBackPressed.
        overridePendingTransition(R.anim.swipeback_stack_right_in, R.anim.swipeback_stack_right_out);

        SwipeBack swipeBack;
        // Only the content layout differs between the themes; both attach the same swipe view on
        // the left edge.
        if (colorTheme.equals("") || colorTheme.equals("off") || colorTheme.equals(null)) {
            swipeBack = SwipeBack.attach(this, Position.LEFT);
            swipeBack.setContentView(R.layout.subscribing)

                    .setSwipeBackView(R.layout.swipe);
        } else {
            swipeBack = SwipeBack.attach(this, Position.LEFT);
            swipeBack.setContentView(R.layout.subscribing_colored)

                    .setSwipeBackView(R.layout.swipe);
        }
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar);

        // The title and back views sit in the custom action bar and are looked up by resource
        // name. getIdentifier returns 0 for an unknown name, and findViewById then yields null.
        TextView text = findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));
        text.setText(R.string.empty_9);
        ImageView icon = findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // The title is white either way; only the back icon's tint follows the theme.
        if (colorTheme.equals("") || colorTheme.equals("off") || colorTheme.equals(null)) {
            text.setTextColor(getResources().getColor(R.color.white));
            icon.setColorFilter(ContextCompat.getColor(this, R.color.newicon));
        } else {
            text.setTextColor(getResources().getColor(R.color.white));
            icon.setColorFilter(ContextCompat.getColor(this, R.color.purple3));
        }


        recyclerView = findViewById(R.id.recyclerView);
        // The RecyclerView's own size does not depend on its contents, so it can skip full
        // relayouts when items change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        contacts = new ArrayList<>();
        requestQueue = Volley.newRequestQueue(this);
        // The request is queued before the adapter exists. Volley posts the response to the main
        // thread after onCreate returns, so adapter is set by the time populateContacts uses it.
        loadContacts();
        adapter = new UserListAdapter2(contacts, this, "regular");

        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears every notification this app has posted whenever the screen comes to the
        // foreground.
        notificationManager.cancelAll();
    }

    /**
     * Row click handler: it returns the tapped row's login to the caller as "theresult" with
     * RESULT_OK and closes the screen. The publisher text is expected to carry the "@" added in
     * populateContacts.
     */
    public void bg(View view){
        TextView publisherView = view.findViewById(R.id.textViewPublisher);
        String login = publisherView.getText().toString();
        // Drop the leading "@"
        String resultLogin = login.substring(1);
        Intent intent = new Intent();
        intent.putExtra("theresult",resultLogin);
        setResult(RESULT_OK,intent);
        finish();


    }



    /**
     * Click handler for a view inside a row. It finds the sibling "userlog" text through the
     * parent and opens User for that login, forwarding this screen's credentials.
     */
    public void pici(View view){
        View parent = (View) view.getParent();
        TextView login = parent.findViewById(R.id.userlog);
        String user = login.getText().toString();



        Intent intent = getIntent();
        String username = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");

        Intent active_intent = new Intent(this,User.class);
        active_intent.putExtra("username",username);
        active_intent.putExtra("password",password);
        active_intent.putExtra("user",user);
        startActivity(active_intent);

    }

}

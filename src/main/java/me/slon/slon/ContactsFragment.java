/*
 * Loads the user's contacts from the server with the host activity's credentials and lists them in
 * a RecyclerView through UserListAdapter. onCreateView builds the views, the list and the adapter,
 * then calls loadContacts; the Volley reply is parsed and handed to addContacts, which appends
 * UserItems and notifies the adapter. The progress bar lives in the host activity and is found by
 * progressBarId, which a subclass can change before the view is created. Pull-to-refresh clears
 * the list and runs the same load again.
 */
package me.slon.slon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * First tab of Settings: the user's contacts from getcontacts, with the host's "username" and
 * "password" extras. The reply is a JSON array of {image, name, publisher}, or one element whose
 * "over" is "yes" (none), "no" (the element is a contact) or "yez" (nothing more).
 */
public class ContactsFragment extends Fragment {
    /**
     * UserListAdapter mode and the host's progress bar; ContactsFragment2 changes both for Feed.
     */
    protected String viewMode = "regular";
    /**
     * Field initializers run before a subclass constructor body, so ContactsFragment2 can
     * overwrite both values, and onCreateView, which runs later, reads the subclass values.
     */
    protected int progressBarId = R.id.loadSettings;

    private String colorSetting;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * The adapter gets this list by reference, so rows added or cleared here show after
     * notifyDataSetChanged.
     */
    private List<UserItem> contacts;
    private RequestQueue requestQueue;
    private SwipeRefreshLayout swipeRefresh;
    private SmoothProgressBar progressBar;
    private LinearLayout emptyView;
    private View rootView;

    private String decodeText(String s) {
        return StringEscapeUtils.unescapeJava(URLDecoder.decode(s));
    }

    /**
     * "image" is a full avatar URL; the adapter builds the URL from the file name, so only the
     * part after the last "/" is kept.
     */
    private void addContacts(JSONArray response) {
        for (int i = 0; i < response.length(); i++) {
            UserItem contact = new UserItem();
            try {
                JSONObject o = response.getJSONObject(i);
                String image = o.getString("image");
                // For "a/b/c.jpg" the last "/" is at index 3, so substring(4) gives "c.jpg"; with
                // no "/" lastIndexOf returns -1, so substring(0) keeps the whole string.
                contact.setAvatarId(image.substring(image.lastIndexOf('/') + 1));
                contact.setFullName(decodeText(o.getString("name")));
                contact.setUsername(o.getString("publisher"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            contacts.add(contact);
        }
        // A single notify after the loop redraws all appended rows at once.
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends to contacts rather than replacing them, so a caller that wants a fresh list clears
     * it first, as the refresh listener does.
     */
    private void loadContacts() {
        progressBar.setVisibility(View.VISIBLE);
        Intent intent = getActivity().getIntent();
        final String username = intent.getStringExtra("username");
        final String password = intent.getStringExtra("password");
        // Volley calls both listeners on the main thread, so they can change the views directly.
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/android/getcontacts",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONArray array = new JSONArray(response);
                            // A one-element reply may be a marker rather than a contact, so its
                            // "over" key decides; any other length, zero included, is treated as
                            // plain contacts and hides the empty view.
                            if (array.length() == 1) {
                                try {
                                    String over = array.getJSONObject(0).getString("over");
                                    if (over.equals("yes")) {
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                    // With "no" the single element is itself a contact, so the
                                    // whole array goes through addContacts; "yez" or any other
                                    // value changes nothing.
                                    if (over.equals("no")) {
                                        emptyView.setVisibility(View.GONE);
                                        addContacts(array);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                emptyView.setVisibility(View.GONE);
                                addContacts(array);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error only the bar is hidden; the list and the empty view
                // stay as they were.
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                return params;
            }
        };
        requestQueue.add(request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        colorSetting = getContext().getSharedPreferences("userdetails", Context.MODE_PRIVATE).getString("colors", "");
        // An unset preference reads as "" through the default, so both "" and "off" get the plain
        // layout and any other value gets the colored one.
        if (colorSetting.equals("") || colorSetting.equals("off")) {
            rootView = inflater.inflate(R.layout.myquestions, container, false);
        } else {
            rootView = inflater.inflate(R.layout.myquestions_colored, container, false);
        }

        // The layout's shared empty-state block is filled with the contacts icon and texts here.
        ImageView infoIcon = (ImageView) rootView.findViewById(R.id.infoIcon);
        infoIcon.setImageResource(R.drawable.emp_quest);
        TextView infoTitle = (TextView) rootView.findViewById(R.id.infoTitle);
        infoTitle.setText(R.string.contacts_empty_title);
        TextView infoText = (TextView) rootView.findViewById(R.id.infoText);
        infoText.setText(R.string.contacts_empty_text);
        emptyView = (LinearLayout) rootView.findViewById(R.id.mEmpty);
        // Looked up in the activity, not in rootView, because the bar belongs to the host layout;
        // progressBarId must name a view there.
        progressBar = (SmoothProgressBar) getActivity().findViewById(progressBarId);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        swipeRefresh.setColorSchemeResources(R.color.selected);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first keeps the appended reply from duplicating rows; the swipe spinner
                // stops at once because the host progress bar shows the load instead.
                contacts.clear();
                adapter.notifyDataSetChanged();
                loadContacts();
                swipeRefresh.setRefreshing(false);
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list and adapter must exist before loadContacts runs, because its reply writes to
        // both.
        contacts = new ArrayList<UserItem>();
        adapter = new UserListAdapter(contacts, getContext(), viewMode);
        recyclerView.setAdapter(adapter);

        requestQueue = Volley.newRequestQueue(getContext());
        loadContacts();

        return rootView;
    }
}

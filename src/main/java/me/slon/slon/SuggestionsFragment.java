/*
 * Fetches up to five suggested users from the server and lists them through UserListAdapter2 in
 * its "suggestions" mode. onCreateView builds the views and an empty list, then calls
 * loadSuggestions. The reply object goes to addSuggestions, which appends one PushPayload for each
 * complete name, login and photo triple and shows the empty view when none came. Pull-to-refresh
 * clears the list and loads again, and the host calls openProfile for a tapped row.
 */
package me.slon.slon;

import android.app.Activity;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First tab of Discover: people to follow. The suggestions reply is one object holding name1..5,
 * login1..5 and photo1..5 (full avatar URLs); each complete triple becomes a row. Tapping a row
 * goes through Feed.friendsBg to openProfile.
 */
public class SuggestionsFragment extends Fragment {
    private String colorSetting;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Backing list shared with the adapter; addSuggestions appends to it.
     */
    private List<PushPayload> users;
    private RequestQueue requestQueue;
    private SwipeRefreshLayout swipeRefresh;
    private SmoothProgressBar progressBar;
    private LinearLayout emptyView;
    private View rootView;

    private void addSuggestions(JSONObject response) {
        // Each index is handled on its own: all three gets run before add, so a missing key skips
        // only that user. If name1..3, login1..3 and photo1..3 are present, three rows are added
        // and indexes 4 and 5 are skipped.
        for (int i = 1; i <= 5; i++) {
            try {
                PushPayload user = new PushPayload();
                user.setName(response.getString("name" + i));
                user.setLogin(response.getString("login" + i));
                user.setPhoto(response.getString("photo" + i));
                users.add(user);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        adapter.notifyDataSetChanged();
        // Decided from the list after the loop, so the empty view shows only when no triple was
        // complete.
        emptyView.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void loadSuggestions() {
        progressBar.setVisibility(View.VISIBLE);
        // The request body carries no form parameters, since getParams returns an empty map.
        StringRequest request = new StringRequest(Request.Method.POST, "https://social.example/api/ios/suggestions",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            // A reply that is not a JSON object shows the empty view; an error
                            // response leaves the empty view as it was.
                            addSuggestions(new JSONObject(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<String, String>();
            }
        };
        requestQueue.add(request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        colorSetting = getContext().getSharedPreferences("userdetails", Context.MODE_PRIVATE).getString("colors", "");
        // An unset preference ("") and "off" give the plain layout; any other value gives the
        // colored one.
        if (colorSetting.equals("") || colorSetting.equals("off")) {
            rootView = inflater.inflate(R.layout.myquestions, container, false);
        } else {
            rootView = inflater.inflate(R.layout.myquestions_colored, container, false);
        }

        ImageView infoIcon = (ImageView) rootView.findViewById(R.id.infoIcon);
        infoIcon.setImageResource(R.drawable.emp_quest);
        TextView infoTitle = (TextView) rootView.findViewById(R.id.infoTitle);
        infoTitle.setText(R.string.suggestions_empty_title);
        TextView infoText = (TextView) rootView.findViewById(R.id.infoText);
        infoText.setText(R.string.suggestions_empty_text);
        emptyView = (LinearLayout) rootView.findViewById(R.id.mEmpty);
        // The progress bar belongs to the host activity and is found by R.id.loadFeed, so the
        // host's layout must contain that view.
        progressBar = (SmoothProgressBar) getActivity().findViewById(R.id.loadFeed);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        swipeRefresh.setColorSchemeResources(R.color.selected);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cleared first because addSuggestions appends; setRefreshing(false) stops the
                // swipe spinner at once, and the host bar shows the load.
                users.clear();
                adapter.notifyDataSetChanged();
                loadSuggestions();
                swipeRefresh.setRefreshing(false);
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list and adapter are created before loadSuggestions runs, because its reply writes
        // to both.
        users = new ArrayList<PushPayload>();
        adapter = new UserListAdapter2(users, getContext(), "suggestions");
        recyclerView.setAdapter(adapter);

        requestQueue = Volley.newRequestQueue(getContext());
        loadSuggestions();

        return rootView;
    }

    /**
     * Opens the User screen for the tapped row, whose rid holds the login.
     */
    public void openProfile(Activity activity, View view) {
        // The rid text is used as the login unchanged, with no prefix stripped.
        String login = ((TextView) view.findViewById(R.id.rid)).getText().toString();
        Intent intent = activity.getIntent();
        // Passes on the host's username and password extras, with the tapped login as "user".
        Intent profile = new Intent(activity, User.class);
        profile.putExtra("username", intent.getStringExtra("username"));
        profile.putExtra("password", intent.getStringExtra("password"));
        profile.putExtra("user", login);
        activity.startActivity(profile);
    }
}

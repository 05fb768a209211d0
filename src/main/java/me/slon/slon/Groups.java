/*
 * Shows the signed-in user's groups as a list and opens a group when a row is tapped. On creation
 * the activity queues one Volley GET whose URL carries the username and password taken from the
 * launching intent. The JSON array it returns is turned into PushPayload rows in the shared items
 * list, which the SubscriptionAdapter renders. A lone element whose over field is "yes" shows a
 * placeholder view instead. The row tap handlers and the create button pass the same credentials
 * on to the next activity.
 */
package me.slon.slon;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Groups extends androidx.appcompat.app.AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Backing list for the adapter; addGroups appends to it in place, so rows only appear after
     * the adapter is notified.
     */
    private List<PushPayload> items;
    private RecyclerView.Adapter adapter;

    private com.android.volley.RequestQueue requestQueue;

    /**
     * Maps each JSON object to a row: image becomes the title, name the subtitle, publisher the
     * body and id the icon field.
     */
    private void addGroups(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            PushPayload gPreviewItem = new PushPayload();
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                gPreviewItem.setTitle(jsonObject.getString("image"));
                gPreviewItem.setSubtitle(jsonObject.getString("name"));
                gPreviewItem.setBody(jsonObject.getString("publisher"));
                gPreviewItem.setIcon(jsonObject.getString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            items.add(gPreviewItem);
        }
        // A full-set notification is used because rows are only ever appended, never removed.
        adapter.notifyDataSetChanged();
    }

    /**
     * Credentials are read from the intent each time the request is built, so they must have been
     * supplied by whoever started this activity.
     */
    private com.android.volley.toolbox.JsonArrayRequest buildGroupsRequest() {
        Intent intent = getIntent();
        String username = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");

        // Uri.encode percent-escapes the values so reserved characters stay inside their
        // parameter, e.g. "a b&c" becomes "a%20b%26c".
        String url = "https://app.example/api/action.php?do=getgroups&username=" + Uri.encode(username)
                + "&password=" + Uri.encode(password);

        return new com.android.volley.toolbox.JsonArrayRequest(url, new com.android.volley.Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                // A one-element array must carry an over field: "yes" shows the empty placeholder,
                // "no" treats that element as a real group, and any other value or a missing field
                // leaves the list unchanged.
                if (jsonArray.length() == 1) {
                    try {
                        String over = jsonArray.getJSONObject(0).getString("over");
                        if (over.equals("yes")) {
                            CoordinatorLayout cl = findViewById(R.id.destacado);
                            // Inflated without a parent and then attached to the coordinator
                            // layout, so it overlays the empty list.
                            final View emptyView = LayoutInflater.from(Groups.this).inflate(R.layout.feed_empty, null, false);
                            cl.addView(emptyView);
                            final SwipeRefreshLayout swipeRefreshLayout = emptyView.findViewById(R.id.swipeContainer);
                            swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
                            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                @Override
                                public void onRefresh() {
                                    // Pulling to refresh only stops the spinner; no new request is
                                    // made.
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });

                            TextView title = emptyView.findViewById(R.id.infoTitle);
                            TextView text = emptyView.findViewById(R.id.infoText);
                            ImageView imageView = emptyView.findViewById(R.id.infoIcon);

                            title.setText(getString(R.string.gr_1));
                            text.setText(getString(R.string.empty_15));
                            imageView.setImageDrawable(getResources().getDrawable(R.drawable.emp_groups));
                        }
                        if (over.equals("no")) {
                            addGroups(jsonArray);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Zero or two-plus elements are all treated as groups; an empty array adds
                    // nothing and shows no placeholder.
                    addGroups(jsonArray);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                // Any network or parse failure ends in a short toast, and the list stays as it
                // was.
                Toast.makeText(Groups.this, getString(R.string.nomoreload), Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void loadGroups() {
        requestQueue.add(buildGroupsRequest());
    }

    /**
     * Row click handler wired from the layout; the group id is read from the row's rid text view
     * and sent as the "user" extra.
     */
    public void bg(View view) {
        TextView group = view.findViewById(R.id.rid);
        String idGroup = group.getText().toString();
        Intent intent = getIntent();
        String username = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");
        Intent intent2 = new Intent(Groups.this, Group.class);
        intent2.putExtra("username", username);
        intent2.putExtra("password", password);
        intent2.putExtra("user", idGroup);
        startActivity(intent2);
    }

    public void pici(View view) {
        // Used by a child view inside a row, so it forwards that row (its parent) to bg.
        bg((View) view.getParent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribing);
        getSupportActionBar().setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.groups_bar);

        // These views belong to the custom bar layout, so the lookups only succeed after
        // setCustomView has inflated it.
        TextView textViewTitulo = findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));
        textViewTitulo.setText(R.string.gr_1);

        ImageView back = findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView backSend = findViewById(getResources().getIdentifier("backSend", "id", getPackageName()));
        // Opens the group creation screen with the same credentials.
        backSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                String username = intent.getStringExtra("username");
                String password = intent.getStringExtra("password");
                Intent intent2 = new Intent(Groups.this, gCreate.class);
                intent2.putExtra("username", username);
                intent2.putExtra("password", password);
                startActivity(intent2);
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        items = new ArrayList<>();

        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);
        // The request is queued before the adapter exists; this works because Volley delivers the
        // response on the main thread, which cannot run it until onCreate has returned.
        loadGroups();

        adapter = new SubscriptionAdapter(items, this);
        recyclerView.setAdapter(adapter);
    }

}

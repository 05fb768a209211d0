/*
 * Shows a paged list of the accounts the user is subscribed to and opens a profile when a row is
 * tapped. A stored "colors" preference picks the theme, layouts and tints before any view is
 * built. loadPage posts the credentials and a page number, and the response handler appends the
 * parsed rows to the shared items list behind UserListAdapter2. A scroll listener asks for the
 * next page whenever the last row is fully visible. The loading flag and page counter keep
 * requests one at a time and in order.
 */
package me.slon.slon;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Logout extends androidx.appcompat.app.AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private List<PushPayload> items;
    private RecyclerView.Adapter adapter;
    private ProgressBar progressBar;

    /**
     * Number of the next page to request; it starts at 1, is advanced when a request is queued and
     * stepped back when one fails.
     */
    private int page = 1;
    /**
     * Set while a request is in flight so scroll events cannot queue a second one.
     */
    private boolean loading;
    /**
     * Theme preference read in onCreate; the response handler uses it again to colour the
     * placeholder title.
     */
    private String colors;

    /**
     * Same mapping as a group row, except the publisher is shown with an "@" prefix as the body
     * and stored bare as the image field.
     */
    private void addSubscriptions(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            PushPayload frsItem = new PushPayload();
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                frsItem.setTitle(jsonObject.getString("image"));
                frsItem.setSubtitle(jsonObject.getString("name"));
                frsItem.setBody("@" + jsonObject.getString("publisher"));
                frsItem.setImage(jsonObject.getString("publisher"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            items.add(frsItem);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * True only when the list has rows and the last one is fully on screen; with 20 rows, position
     * 19 fully visible gives true. A result of -1 means no row is fully visible.
     */
    private boolean isAtEnd(RecyclerView recyclerView) {
        if (recyclerView.getAdapter().getItemCount() != 0) {
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            if (lastVisibleItemPosition != -1 && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1)
                return true;
        }
        return false;
    }

    /**
     * The page argument shadows the field, so getParams sends the value from when the request was
     * built, not the later incremented field.
     */
    private com.android.volley.toolbox.StringRequest buildSubscriptionRequest(final int page) {
        Intent intent = getIntent();
        final String username = intent.getStringExtra("username");
        final String password = intent.getStringExtra("password");
        // The progress bar is shown as soon as a request is built, and each response branch below
        // hides it again.
        progressBar.setVisibility(View.VISIBLE);
        String url = "https://app.example/api/android/getsubscribing";
        return new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String jsonString) {
                // Cleared first so the next scroll can load more, whatever the response holds.
                loading = false;
                try {
                    JSONArray jsonArray = new JSONArray(jsonString);
                    // A one-element array is read as a status marker: "yes" shows the empty
                    // placeholder, "no" treats the element as a row, and "yez" only hides the
                    // progress bar, adding nothing.
                    if (jsonArray.length() == 1) {
                        try {
                            String over = jsonArray.getJSONObject(0).getString("over");
                            if (over.equals("yes")) {
                                CoordinatorLayout cl = findViewById(R.id.destacado);
                                final View emptyView = LayoutInflater.from(Logout.this).inflate(R.layout.feed_empty, null, false);
                                cl.addView(emptyView);
                                final SwipeRefreshLayout swipeRefreshLayout = emptyView.findViewById(R.id.swipeContainer);
                                swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
                                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                    @Override
                                    public void onRefresh() {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                });

                                TextView title = emptyView.findViewById(R.id.infoTitle);
                                // Colored mode is on when the stored value is neither empty nor
                                // "off"; it turns the placeholder title white, otherwise it is
                                // black.
                                if (!colors.equals("") && !colors.equals("off") && !colors.equals(null)) {
                                    title.setTextColor(getResources().getColor(R.color.white));
                                } else {
                                    title.setTextColor(getResources().getColor(R.color.black));
                                }
                                TextView text = emptyView.findViewById(R.id.infoText);
                                ImageView imageView = emptyView.findViewById(R.id.infoIcon);

                                title.setText(getString(R.string.title_activity_subscribing));
                                text.setText(getString(R.string.empty_6));
                                imageView.setImageDrawable(getResources().getDrawable(R.drawable.emp_quest));
                                progressBar.setVisibility(View.GONE);
                            }
                            if (over.equals("no")) {
                                addSubscriptions(jsonArray);
                                progressBar.setVisibility(View.GONE);
                            }
                            if (over.equals("yez")) {
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        // Any other length is treated as a page of rows; an empty array adds
                        // nothing.
                        addSubscriptions(jsonArray);
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                loading = false;
                // Steps the counter back so the failed page is asked for again: after page 1
                // fails, the field goes from 2 back to 1.
                Logout.this.page--;
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);
                params.put("page", String.valueOf(page));
                return params;
            }
        };
    }

    /**
     * Queues at most one request at a time and moves page on right away, so the next call asks for
     * the following page.
     */
    private void loadPage() {
        if (loading) {
            return;
        }
        loading = true;
        requestQueue.add(buildSubscriptionRequest(page));
        page++;
    }

    public void bg(View view) {
        final CardView subsItem = (CardView) view;
        final TextView refers = view.findViewById(R.id.textViewPublisher);
        final String username = refers.getText().toString();
        // Drops the "@" that addSubscriptions put in front of the name, so "@name" becomes "name".
        final String usernameF = username.substring(1);
        Intent intent = getIntent();
        final String usernameAP = intent.getStringExtra("username");
        final String passwordAP = intent.getStringExtra("password");
        Intent intent2 = new Intent(Logout.this, User.class);
        intent2.putExtra("username", usernameAP);
        intent2.putExtra("password", passwordAP);
        intent2.putExtra("user", usernameF);
        startActivity(intent2);
    }

    private com.android.volley.RequestQueue requestQueue;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.swipeback_stack_right_in, R.anim.swipeback_stack_right_out);
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences sharedPref = getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        // A missing preference falls back to the empty string, which selects the non-colored
        // theme.
        colors = sharedPref.getString("colors", "");
        // The theme must be applied before super.onCreate and before the content view is inflated
        // so that its attributes take effect.
        if (!colors.equals("") && !colors.equals("off") && !colors.equals(null)) {
            getTheme().applyStyle(R.style.Purple2, true);
        } else {
            getTheme().applyStyle(R.style.NonPurple, true);
        }
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.swipeback_stack_right_in, R.anim.swipeback_stack_right_out);
        // SwipeBack wraps the chosen layout so a swipe from the left edge can dismiss the screen.
        if (!colors.equals("") && !colors.equals("off") && !colors.equals(null)) {
            com.hannesdorfmann.swipeback.SwipeBack.attach(this, com.hannesdorfmann.swipeback.Position.LEFT)
                    .setContentView(R.layout.subscribing_colored).setSwipeBackView(R.layout.swipe);
        } else {
            com.hannesdorfmann.swipeback.SwipeBack.attach(this, com.hannesdorfmann.swipeback.Position.LEFT)
                    .setContentView(R.layout.subscribing).setSwipeBackView(R.layout.swipe);
        }
        getSupportActionBar().setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar);

        TextView textViewTitulo = findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));
        textViewTitulo.setText(R.string.title_activity_subscribing);

        // Looked up by name after the custom action bar has been set, since the progress bar lives
        // in that layout.
        progressBar = findViewById(getResources().getIdentifier("barProgress", "id", getPackageName()));

        ImageView back = findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Both modes keep a white title; only the back icon's tint differs.
        if (!colors.equals("") && !colors.equals("off") && !colors.equals(null)) {
            textViewTitulo.setTextColor(getResources().getColor(R.color.white));
            back.setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.purple3));
        } else {
            textViewTitulo.setTextColor(getResources().getColor(R.color.white));
            back.setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.newicon));
        }

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        items = new ArrayList<>();

        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);

        // The first page is requested before the scroll listener and adapter are set up; Volley
        // runs the response on the main thread after onCreate has returned.
        loadPage();

        // Loads the next page once the list has been scrolled to its last item
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (isAtEnd(recyclerView)) {
                    loadPage();
                }
            }

        });

        // The "regular" mode string is passed through to the adapter unchanged.
        adapter = new UserListAdapter2(items, this, "regular");
        recyclerView.setAdapter(adapter);
    }

    public void pici(View view) {
        // The profile name comes from the userlog view of the tapped view's parent row and is
        // passed without stripping, unlike bg.
        TextView userLogView = ((View) view.getParent()).findViewById(R.id.userlog);
        String user = userLogView.getText().toString();
        Intent intent = getIntent();
        final String usernameAP = intent.getStringExtra("username");
        final String passwordAP = intent.getStringExtra("password");
        Intent intent2 = new Intent(Logout.this, User.class);
        intent2.putExtra("username", usernameAP);
        intent2.putExtra("password", passwordAP);
        intent2.putExtra("user", user);
        startActivity(intent2);
    }

}

/*
 * Shows search results for the "keyword" extra as a paged list of users, fetched from the server
 * with the caller's credentials. onCreate applies the theme and the matching layout, sets up a
 * RecyclerView over the shared items list and asks for page 1. After that, a scroll listener asks
 * for the next page whenever the last row is visible. loadNextPage and the response callbacks
 * share the page counter and the loading flag, so only one request is in flight at a time and a
 * failed page is retried. Tapping a row (bg) or its avatar (pici) opens the User screen for the
 * handle shown in that row.
 */
package me.slon.slon;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Assigned after the first request is queued; the response callback still finds it set because
     * Volley delivers responses later on the main thread, after onCreate has returned.
     */
    private RecyclerView.Adapter adapter;
    /**
     * Grows page by page and is the same list the adapter renders, so appending to it and
     * notifying the adapter updates the screen.
     */
    private List<PushPayload> items;
    /**
     * Number of the next page to request; it starts at 1 and is advanced when a request is queued.
     */
    private int page = 1;
    /**
     * True while a page request is in flight; both the success and error callbacks clear it.
     */
    private boolean loading;
    private RequestQueue requestQueue;
    private String colorSetting;

    /**
     * Handler for a row view; it reads the handle from the row's publisher text and opens that
     * user's profile.
     */
    public void bg(View view){

        TextView textView = (TextView) view.findViewById(R.id.textViewPublisher);
        String user = textView.getText().toString();
        // Drops the leading "@" that appendResults puts before each publisher, so "@bob" becomes
        // "bob".
        String userText = user.substring(1);

        Intent mainIntent = getIntent();
        String username = mainIntent.getStringExtra("username");
        String password = mainIntent.getStringExtra("password");

        Intent profileIntent = new Intent(this, User.class);
        profileIntent.putExtra("username", username);
        profileIntent.putExtra("password", password);
        profileIntent.putExtra("user", userText);
        startActivity(profileIntent);

    }

    // the row layout's avatar (android:onClick="pici") opens the profile like the row itself
    public void pici(View view) {
        // Climbs two levels from the avatar to the view whose subtree holds textViewPublisher,
        // which is the view bg expects.
        bg((View) view.getParent().getParent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Color Settings - select purple or default theme
        SharedPreferences colorSettings = getSharedPreferences("userdetails", MODE_PRIVATE);
        colorSetting = colorSettings.getString("colors", "");

        // Empty or "off" selects the default theme; the same test picks the layout and the icon
        // colours below.
        if(colorSetting.equals("") || colorSetting.equals("off") || colorSetting.equals(null)){
            getTheme().applyStyle(R.style.NonPurple, true);
        } else {
            getTheme().applyStyle(R.style.Purple2, true);
        }

        super.onCreate(savedInstanceState);

        if(colorSetting.equals("") || colorSetting.equals("off") || colorSetting.equals(null)){
            setContentView(R.layout.subscribing);
        } else {
            setContentView(R.layout.subscribing_colored);
        }

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar);
        TextView titlu= (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));
        titlu.setText(R.string.title_activity_results);
        ImageView back= (ImageView) findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        back.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // The back arrow only finishes the screen, without the custom transition used
                // elsewhere.
                finish();
            }});

        if(colorSetting.equals("") || colorSetting.equals("off") || colorSetting.equals(null)){
            titlu.setTextColor(getResources().getColor(R.color.white));
            back.setColorFilter(ContextCompat.getColor(this, R.color.newicon));
        } else {
            titlu.setTextColor(getResources().getColor(R.color.white));
            back.setColorFilter(ContextCompat.getColor(this, R.color.purple3));
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        items = new ArrayList<>();

        requestQueue = Volley.newRequestQueue(this);

        // Requests page 1 before the scroll listener exists, since an empty list can never report
        // being at the bottom.
        loadNextPage();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Called only when the scroll state changes, such as when a fling settles, not for
                // every pixel scrolled.
                if (isAtBottom(recyclerView)) {
                    loadNextPage();
                }
            }
        });

        adapter = new UserListAdapter2(items, this, "regular");
        recyclerView.setAdapter(adapter);

    }

    /**
     * True only when the list has rows and the last visible position is the final index; with 20
     * rows, position 19 visible returns true. The cast requires the LinearLayoutManager set in
     * onCreate.
     */
    private boolean isAtBottom(RecyclerView recyclerView) {
        if (recyclerView.getAdapter().getItemCount() != 0) {
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1)
                return true;
        }
        return false;
    }

    private void loadNextPage() {
        // Drops a request while one is in flight, so repeated scroll events at the bottom cannot
        // fetch the same page twice.
        if (loading) {
            return;
        }
        loading = true;
        requestQueue.add(buildSearchRequest(page));
        // The counter advances when the request is queued, not when it succeeds; after page 1 is
        // sent it reads 2, and the error path steps it back to 1.
        page++;
    }

    /**
     * The page parameter shadows the field, so the request keeps the number it was built with
     * while the field moves on.
     */
    private StringRequest buildSearchRequest(final int page) {
        final Intent mainIntent = getIntent();
        final String username = mainIntent.getStringExtra("username");
        final String password =  mainIntent.getStringExtra("password");
        final String keyword =  mainIntent.getStringExtra("keyword");

        String url = "https://slon.example/api/android/search";

        final StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                loading = false;
                try {
                    // A body that is not a JSON array throws here; the error is only printed and
                    // no rows are added.
                    JSONArray payloads = new JSONArray(result);
                    // Any length other than one, including zero, is treated as a list of result
                    // rows; a zero-length array adds nothing.
                    if (payloads.length() != 1) {
                        appendResults(payloads);
                    } else {
                        try {
                            JSONObject jo = payloads.getJSONObject(0);
                            // A single-element array must carry "over"; if it does not, the
                            // JSONException is caught below and nothing is shown.
                            String over = jo.getString("over");
                            if (over.equals("yes")) {

                                // A "yes" reply overlays the feed_empty view on the destacado
                                // layout instead of adding rows.
                                CoordinatorLayout baseLayout = (CoordinatorLayout) findViewById(R.id.destacado);

                                View v = LayoutInflater.from(Search.this).inflate(R.layout.feed_empty, null, false);
                                baseLayout.addView(v);

                                final SwipeRefreshLayout swipeContainerEmpty = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
                                swipeContainerEmpty.setColorSchemeResources(R.color.colorPrimary);

                                // Pulling to refresh on the empty view only stops the spinner and
                                // loads nothing.
                                swipeContainerEmpty.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                    @Override
                                    public void onRefresh() {
                                        swipeContainerEmpty.setRefreshing(false);
                                    }
                                });

                                TextView info = (TextView) v.findViewById(R.id.infoTitle);
                                if(colorSetting.equals("") || colorSetting.equals("off") || colorSetting.equals(null)){
                                    info.setTextColor(getResources().getColor(R.color.black));
                                } else {
                                    info.setTextColor(getResources().getColor(R.color.white));
                                }

                                TextView res = (TextView) v.findViewById(R.id.infoText);

                                ImageView resIm = (ImageView) v.findViewById(R.id.infoIcon);

                                info.setText(getString(R.string.title_activity_results));
                                res.setText(getString(R.string.empty_11));
                                resIm.setImageDrawable(getResources().getDrawable(R.drawable.emp_quest));
                            }
                            // A "no" reply means the single element is an ordinary result, so it
                            // is appended like any other page.
                            if (over.equals("no")) {
                                appendResults(payloads);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading = false;
                // Steps the field back so the same page number is requested again on the next
                // scroll to the bottom.
                Search.this.page--;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                params.put("page", String.valueOf(page));
                params.put("keyword", keyword);
                return params;
            }
        };

        return request;
    }

    private void appendResults(JSONArray payloads) {
        // Each element becomes one row: the image value as title, the name as subtitle and "@"
        // plus the publisher as body.
        for (int i = 0; i < payloads.length(); i++) {
            PushPayload pushPayload = new PushPayload();
            try {
                JSONObject jsonObject = payloads.getJSONObject(i);
                pushPayload.setTitle(jsonObject.getString("image"));
                pushPayload.setSubtitle(jsonObject.getString("name"));
                pushPayload.setBody("@" + jsonObject.getString("publisher"));
            } catch (JSONException e) {
                // A missing field is only printed; the row is still added, carrying whatever
                // fields were set before the exception.
                e.printStackTrace();
            }
            items.add(pushPayload);
        }
        // Notified once after the whole page is added, not once per row.
        adapter.notifyDataSetChanged();
    }
}

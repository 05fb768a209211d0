/*
 * Lists the logged-in user's subscribers page by page. onCreate themes the screen from the
 * "colors" preference, wraps the layout in a left swipe-back container and queues the first POST.
 * Each later page is requested when a scroll state change finds the last row visible. Responses
 * are JSON arrays turned into PushPayload rows in a list that UserListAdapter2 displays. The page
 * counter and loading flag keep at most one request in flight and let a failed page be asked for
 * again. Tapping a row or its picture opens User for that account, passing on the stored
 * credentials.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subscribers extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Backing list given to the adapter; the shown code only appends to it and never removes.
     */
    private List<PushPayload> items;
    private com.android.volley.RequestQueue requestQueue;

    private ProgressBar progressBar;

    /**
     * Saved "colors" preference. An empty value or "off" selects the light theme and layouts;
     * anything else selects the colored ones.
     */
    private String colors;

    private void addSubscribers(JSONArray jsonArray) {

        PushPayload item;

        for (int i = 0; i < jsonArray.length(); i++) {

            item = new PushPayload();

            try {
                JSONObject ob = jsonArray.getJSONObject(i);

                item.setTitle(ob.getString("image"));
                item.setSubtitle(ob.getString("name"));
                item.setBody("@" + ob.getString("publisher"));
                item.setImage(ob.getString("publisher"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            items.add(item);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true only when the list has rows and the last one is at least partly on screen; with
     * 10 rows, that means the last visible position must be 9. An empty list returns false at
     * once. The layout manager must be a LinearLayoutManager for the cast to work.
     */
    private boolean isLastItemVisible(RecyclerView mRecyclerView) {

        int totalItemCount = mRecyclerView.getAdapter().getItemCount();

        if (totalItemCount == 0) return false;
        int lastVisibleItem = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();

        return (lastVisibleItem != RecyclerView.NO_POSITION && lastVisibleItem == totalItemCount - 1);
    }

    /**
     * Next page number to send. It starts at 1 and advances each time a request is queued.
     */
    private int page = 1;
    /**
     * Set while a request is in flight; loadNextPage ignores calls until the response or error
     * listener clears it.
     */
    private boolean loading;
    /**
     * Builds the POST for one page and shows the progress bar. The parameter shadows the field, so
     * the page captured here is the one sent, even if the field changes before Volley builds the
     * body.
     */
    private com.android.volley.toolbox.StringRequest createRequest(final int page){

        Intent mainIntent = getIntent();
        final String name = mainIntent.getStringExtra("username");
        final String pass = mainIntent.getStringExtra("password");

        progressBar.setVisibility(View.VISIBLE);

        com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST, "https://app-backend.example/api/android/getsubscribers",
                new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Cleared first, so any outcome below, including a parse failure, lets the
                        // next page load.
                        loading = false;

                        try {

                            JSONArray jsonArray = new JSONArray(response);

                            // A one-element array is read as a status object carrying "over". With
                            // "yes" it shows the empty-state view, with "no" it adds that element
                            // as a subscriber row, and with any other value it only hides the
                            // progress bar. An element without "over" lands in the inner catch and
                            // adds nothing.
                            if (jsonArray.length() == 1){

                                try {
                                    JSONObject object = jsonArray.getJSONObject(0);
                                    String check = object.getString("over");

                                    if (check.equals("yes")) {

                                        // Inflates the empty-state view and adds it to the root
                                        // coordinator layout on top of the list.
                                        CoordinatorLayout layout = (CoordinatorLayout) findViewById(R.id.destacado);
                                        LayoutInflater inflater = LayoutInflater.from(Subscribers.this);
                                        View view = inflater.inflate(R.layout.feed_empty, null, false);
                                        layout.addView(view);

                                        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
                                        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
                                        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                            @Override
                                            public void onRefresh() {
                                                // Pulling to refresh on the placeholder only stops
                                                // the spinner; it does not reload anything.
                                                swipeRefreshLayout.setRefreshing(false);
                                            }
                                        });

                                        TextView title = (TextView) view.findViewById(R.id.infoTitle);

                                        // The title color follows the theme: black on the light
                                        // theme, white on the colored one.
                                        if(colors.equals("") || colors.equals("off") || colors.equals(null)){

                                            title.setTextColor(getResources().getColor(R.color.black));

                                        }else{

                                            title.setTextColor(getResources().getColor(R.color.white));

                                        }

                                        TextView text = (TextView) view.findViewById(R.id.infoText);
                                        ImageView image = (ImageView) view.findViewById(R.id.infoIcon);

                                        title.setText(getString(R.string.title_activity_subscribers));
                                        text.setText(getString(R.string.empty_5));
                                        image.setImageDrawable(getResources().getDrawable(R.drawable.emp_quest));

                                        progressBar.setVisibility(View.GONE);
                                    }
                                    if (check.equals("no")) {

                                        addSubscribers(jsonArray);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    if (check.equals("yez")) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                            else
                            {
                                // Zero or several elements are all treated as subscriber rows; an
                                // empty array adds nothing and only hides the bar.
                                addSubscribers(jsonArray);
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        loading = false;
                        // Rolls the counter back, because loadNextPage already advanced it.
                        // Sending page 3 leaves the field at 4; an error resets it to 3 so the
                        // same page is requested next time.
                        Subscribers.this.page--;
                        progressBar.setVisibility(View.GONE);
                    }
                }) {

            // Volley calls this when it builds the request body, sending username, password and
            // page as form fields.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("username", name);
                params.put("password", pass);
                params.put("page", String.valueOf(page));

                return params;
            }
        };

        return stringRequest;
    }

    /**
     * The counter advances right after queuing, so the field always names the page to request
     * next.
     */
    private void loadNextPage(){
        if (loading) {
            return;
        }
        loading = true;
        requestQueue.add(createRequest(page));
        page++;
    }

    public void bg(View view) {

        TextView userName = (TextView) view.findViewById(R.id.textViewPublisher);
        String user = userName.getText().toString();
        user = user.substring(1);

        Intent mainIntent = getIntent();
        String name = mainIntent.getStringExtra("username");
        String pass = mainIntent.getStringExtra("password");

        Intent profile = new Intent(this, User.class);
        profile.putExtra("username", name);
        profile.putExtra("password", pass);
        profile.putExtra("user", user);
        startActivity(profile);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.swipeback_stack_right_in, R.anim.swipeback_stack_right_out);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate so it is in place before the window and any
        // views are created.
        SharedPreferences prefs = getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        colors = prefs.getString("colors", "");

        if(colors.equals("") || colors.equals("off") || colors.equals(null)){

            getTheme().applyStyle(R.style.NonPurple, true);

        }else{

            getTheme().applyStyle(R.style.Purple2, true);

        }

        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.swipeback_stack_right_in, R.anim.swipeback_stack_right_out);

        if(colors.equals("") || colors.equals("off") || colors.equals(null)) {

            // The swipe-back wrapper hosts the chosen content layout and shows the swipe layout
            // when the user drags from the left edge.
            com.hannesdorfmann.swipeback.SwipeBack
                    .attach(this, com.hannesdorfmann.swipeback.Position.LEFT)
                    .setContentView(R.layout.subscribing)
                    .setSwipeBackView(R.layout.swipe);

        }else{

            com.hannesdorfmann.swipeback.SwipeBack
                    .attach(this, com.hannesdorfmann.swipeback.Position.LEFT)
                    .setContentView(R.layout.subscribing_colored)
                    .setSwipeBackView(R.layout.swipe);
        }

        // Replaces the action bar contents with the custom action_bar view. The title, progress
        // bar and back button below are then found by id name.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar);

        final TextView title = (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));
        title.setText(R.string.title_activity_subscribers);

        progressBar = (ProgressBar) findViewById(getResources().getIdentifier("barProgress", "id", getPackageName()));

        ImageView back = (ImageView) findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                onBackPressed();

            }
        });

        // Both themes use a white title; only the tint of the back icon differs.
        if(colors.equals("") || colors.equals("off") || colors.equals(null)) {
            title.setTextColor(getResources().getColor(R.color.white));
            back.setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.newicon));
        }else{
            title.setTextColor(getResources().getColor(R.color.white));
            back.setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.purple3));
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        items = new ArrayList<>();

        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);
        // The first page is queued before the adapter exists. Volley delivers responses on the
        // main thread after onCreate returns, and by then the adapter has been set.
        loadNextPage();

        /*Автоматическая загрузка новых данных*/
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // This check runs only when the scroll state changes, such as when a drag starts
                // or a fling settles, not on every scrolled pixel.
                if (isLastItemVisible(recyclerView)) {
                    loadNextPage();
                }
            }
        });

        // Given the items list that addSubscribers fills and notifies.
        adapter = new UserListAdapter2(items, this, "regular");
        recyclerView.setAdapter(adapter);


    }

    /**
     * Picture click handler. It reads the account name from the userlog text view that shares a
     * parent with the clicked view, and opens that profile without stripping any prefix.
     */
    public void pici(View view){

        String user = ((TextView) ((View) view.getParent()).findViewById(R.id.userlog)).getText().toString();

        Intent mainIntent = getIntent();
        String name = mainIntent.getStringExtra("username");
        String pass = mainIntent.getStringExtra("password");

        Intent profile = new Intent(this, User.class);
        profile.putExtra("username", name);
        profile.putExtra("password", pass);
        profile.putExtra("user", user);
        startActivity(profile);

    }

}

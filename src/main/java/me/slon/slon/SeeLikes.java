/*
 * Lists the users who liked a question, named by the "questionid" extra, in pages fetched from the
 * server with the caller's credentials. onCreate picks the theme, attaches a swipe-back layout to
 * match it, sets up a RecyclerView over the shared payloads list and requests page 1. A scroll
 * listener then requests the next page when the last row is visible. loadNextPage and the response
 * callbacks share the page counter and the loading flag, so only one request runs at a time and a
 * failed page is requested again. The progress bar is shown for each request and hidden by the
 * handled reply and error paths. Tapping a row (bg) or a username field (pici) opens the User
 * screen for that person.
 */
package me.slon.slon;

import android.app.NotificationManager;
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
import androidx.cardview.widget.CardView;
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

public class SeeLikes extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;
    /**
     * Shared with the adapter: rows appended here appear after notifyDataSetChanged.
     */
    private List<PushPayload> payloads;
    /**
     * Found by resource name and shown each time a request is built; the callbacks hide it again.
     */
    private ProgressBar progressBar;
    /**
     * Number of the next page to request; it starts at 1 and advances when a request is queued.
     */
    private int page = 1;
    /**
     * True while a page request is in flight, so scroll events cannot queue a duplicate.
     */
    private boolean loading;
    private RequestQueue requestQueue;
    private String colorSetting;

    /**
     * Handler for a row; the handle is read from the row's publisher text, the only data bg uses.
     */
    public void bg(View view){

        CardView cardView = (CardView)view;
        TextView textView = (TextView) view.findViewById(R.id.textViewPublisher);
        String user = textView.getText().toString();
        // Strips the "@" that appendLikers puts before each publisher; "@ann" becomes "ann".
        String userText = user.substring(1);

        Intent mainIntent = getIntent();
        String username = mainIntent.getStringExtra("username");
        String password = mainIntent.getStringExtra("password");

        Intent userIntent = new Intent(SeeLikes.this, User.class);
        userIntent.putExtra("username", username);
        userIntent.putExtra("password", password);
        userIntent.putExtra("user", userText);
        startActivity(userIntent);

    }

    @Override
    public void onBackPressed() {
        // The transition is overridden right after super.onBackPressed so the screen slides out to
        // the right, matching the swipe-back gesture.
        super.onBackPressed(); overridePendingTransition(R.anim.swipeback_stack_right_in, R.anim.swipeback_stack_right_out);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Color Settings - select purple or default theme
        SharedPreferences colorSettings = getSharedPreferences("userdetails", MODE_PRIVATE);
        // Falls back to an empty string when no colour choice has been stored, which selects the
        // default look.
        colorSetting = colorSettings.getString("colors", "");

        if(colorSetting.equals("") || colorSetting.equals("off") || colorSetting.equals(null)){
            // The style is applied before super.onCreate so everything inflated afterwards uses
            // it.
            getTheme().applyStyle(R.style.NonPurple, true);
        } else {
            getTheme().applyStyle(R.style.Purple2, true);
        }

        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.swipeback_stack_right_in, R.anim.swipeback_stack_right_out);

        // The layout follows the same test as the theme, and SwipeBack sets the content view, so
        // all views looked up below come from the chosen layout.
        if(colorSetting.equals("") || colorSetting.equals("off") || colorSetting.equals(null)){
            SwipeBack.attach(this, Position.LEFT)
                    .setContentView(R.layout.subscribing)
                    .setSwipeBackView(R.layout.swipe);
        } else {
            SwipeBack.attach(this, Position.LEFT)
                    .setContentView(R.layout.subscribing_colored)
                    .setSwipeBackView(R.layout.swipe);
        }

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar);

        TextView titlu= (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));
        titlu.setText(R.string.title_activity_likers);

        // Looked up before loadNextPage runs, because building the request shows this bar.
        progressBar = (ProgressBar) findViewById(getResources().getIdentifier("barProgress", "id", getPackageName()));

        ImageView back= (ImageView) findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        back.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                onBackPressed();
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

        payloads = new ArrayList<>();

        requestQueue = Volley.newRequestQueue(this);

        // Page 1 is requested before the listener is added; the adapter assigned below is in place
        // before Volley delivers the response on the main thread.
        loadNextPage();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Called on scroll state changes only, such as when scrolling comes to rest, not
                // on every offset.
                if (isAtBottom(recyclerView)) {
                    loadNextPage();
                }
            }
        });

        adapter = new UserListAdapter2(payloads, this, "regular");
        recyclerView.setAdapter(adapter);

    }

    /**
     * True only for a non-empty list whose last visible position is the final index; with 12 rows,
     * position 11 visible returns true.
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
        // Ignores calls while a request is in flight, so only one page is ever being fetched.
        if (loading) {
            return;
        }
        loading = true;
        requestQueue.add(buildLikersRequest(page));
        // Advances when the request is queued; the error callback moves it back so the same page
        // is asked for again.
        page++;
    }

    /**
     * The page parameter shadows the field, so getParams sends the number captured here even after
     * the field has moved on.
     */
    private StringRequest buildLikersRequest(final int page) {
        final Intent mainIntent = getIntent();
        final String username = mainIntent.getStringExtra("username");
        final String password =  mainIntent.getStringExtra("password");
        final String qId =  mainIntent.getStringExtra("questionid");

        // Shown before the request is queued; each handled outcome below hides it again.
        progressBar.setVisibility(View.VISIBLE);

        String url = "https://slon.example/api/android/getlikers";

        final StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                loading = false;
                try {
                    // A body that is not a JSON array throws here; this outer catch only prints
                    // the error, and the bar stays visible.
                    JSONArray likersJson = new JSONArray(result);
                    // Any length other than one, including an empty array, is appended as rows and
                    // hides the bar.
                    if(likersJson.length()!=1) {
                        appendLikers(likersJson);
                        progressBar.setVisibility(View.GONE);
                    }
                    else{
                        try {
                            JSONObject jo = likersJson.getJSONObject(0);
                            // A single element must have an "over" field; without it the inner
                            // catch prints the error and hides the bar.
                            String over = jo.getString("over");
                            // "yes" overlays the feed_empty view with the empty_7 title and
                            // empty_8 text instead of adding rows.
                            if(over.equals("yes")) {

                                CoordinatorLayout baseLayout = (CoordinatorLayout) findViewById(R.id.destacado);

                                View v = LayoutInflater.from(SeeLikes.this).inflate(R.layout.feed_empty, null, false);
                                baseLayout.addView(v);

                                final SwipeRefreshLayout swipeContainerEmpty = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
                                swipeContainerEmpty.setColorSchemeResources(R.color.colorPrimary);

                                // Pull to refresh on the empty view only stops its spinner; it
                                // does not reload the list.
                                swipeContainerEmpty.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                    @Override
                                    public void onRefresh() {
                                        swipeContainerEmpty.setRefreshing(false);
                                    }
                                });

                                TextView info = (TextView)v.findViewById(R.id.infoTitle);
                                // The title colour follows the theme test: black for the default
                                // style, white for the purple one.
                                if(colorSetting.equals("") || colorSetting.equals("off") || colorSetting.equals(null)){
                                    info.setTextColor(getResources().getColor(R.color.black));
                                } else {
                                    info.setTextColor(getResources().getColor(R.color.white));
                                }

                                TextView infoText = (TextView)v.findViewById(R.id.infoText);

                                ImageView infoIcon = (ImageView)v.findViewById(R.id.infoIcon);

                                info.setText(getString(R.string.empty_7));
                                infoText.setText(getString(R.string.empty_8));
                                infoIcon.setImageDrawable(getResources().getDrawable(R.drawable.emp_quest));

                                progressBar.setVisibility(View.GONE);

                            }
                            // "no" means the single element is a real liker, so it is appended as
                            // one row.
                            if(over.equals("no")) {
                                appendLikers(likersJson);
                                progressBar.setVisibility(View.GONE);
                            }
                            // "yez" only hides the bar: it adds no rows and no empty view. Any
                            // other value leaves the bar showing.
                            if(over.equals("yez")) {
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing the flag and stepping the page back lets the next scroll to the bottom
                // retry the failed page.
                loading = false;
                SeeLikes.this.page--;
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                params.put("page", String.valueOf(page));
                params.put("qid", qId);
                return params;
            }
        };

        return request;
    }

    private void appendLikers(JSONArray likersJson) {
        // Each element becomes a row with the image value as title, the name as subtitle, "@" plus
        // the publisher as body and the bare publisher as image.
        for (int i = 0; i < likersJson.length(); i++) {
            PushPayload pushPayload = new PushPayload();
            try {
                JSONObject jsonObject = likersJson.getJSONObject(i);
                pushPayload.setTitle(jsonObject.getString("image"));
                pushPayload.setSubtitle(jsonObject.getString("name"));
                pushPayload.setBody("@" + jsonObject.getString("publisher"));
                pushPayload.setImage(jsonObject.getString("publisher"));
            } catch (JSONException e) {
                // A missing field is only printed; the row is still appended with whatever fields
                // were set before the exception.
                e.printStackTrace();
            }
            payloads.add(pushPayload);
        }
        // The adapter is notified once per page, after all of its rows are added.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears all of the app's notifications each time this screen becomes visible.
        notificationManager.cancelAll();
    }

    /**
     * Reads the userlog text from the view's direct parent and uses it unchanged as the profile
     * name, unlike bg, which strips a leading character.
     */
    public void pici(View view) {

        View parent = (View) view.getParent();
        TextView log =  (TextView) parent.findViewById(R.id.userlog);
        String user = log.getText().toString();
        Intent mainIntent = getIntent();
        String username = mainIntent.getStringExtra("username");
        String password = mainIntent.getStringExtra("password");

        Intent contentIntent = new Intent(SeeLikes.this, User.class);
        contentIntent.putExtra("username", username);
        contentIntent.putExtra("password", password);
        contentIntent.putExtra("user", user);
        startActivity(contentIntent);

    }
}

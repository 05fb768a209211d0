/*
 * Lists the user's bookmarked questions with their answers, loading them page by page as the list
 * is scrolled to its end. onCreate applies the stored theme, builds the swipe-back layout and
 * action bar, and requests page 1. A scroll listener asks for the next page whenever the scroll
 * state changes while the last row is visible. loadNextPage and the response and error callbacks
 * share the page counter and the loading flag; together they keep at most one request open and
 * roll the counter back after a failure. Tapping a card opens its answer, and tapping an author
 * opens that user.
 */
package me.slon.slon;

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

public class Favorites extends AppCompatActivity {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * List given to SubscribingAdapter. addBookmarks appends to it and then notifies the adapter.
     */
    private List<PushPayload> bookmarks;
    private RequestQueue requestQueue;
    /**
     * Spinner in the action bar, made visible when a page request is built.
     */
    private ProgressBar progressBar;
    /**
     * Number of the next page to request, starting at 1. loadNextPage increments it right after
     * queuing, and the error callback decrements it so the failed page is requested again. For
     * example, the first load sends 1 and leaves 2; if that request fails, the field goes back to
     * 1.
     */
    private int page = 1;
    /**
     * True while a page request is in flight. loadNextPage returns early while it is set, and both
     * callbacks clear it.
     */
    private boolean loading;
    private String colorTheme;

    /**
     * Appends one PushPayload per array element and refreshes the adapter once. If a key is missing,
     * the item is still added, holding only the fields set before that key.
     */
    private void addBookmarks(JSONArray response) {
        for (int i = 0; i < response.length(); i++) {
            final PushPayload item = new PushPayload();
            try {
                JSONObject jsonObject = response.getJSONObject(i);
                item.setImageUrl(jsonObject.getString("photo"));

                item.setName(jsonObject.getString("question"));

                item.setPublisher(jsonObject.getString("author"));
                item.setImage(jsonObject.getString("login"));
                item.setAnswer(jsonObject.getString("answer"));
                item.setId(jsonObject.getString("id"));



            } catch (JSONException e) {
                e.printStackTrace();
            }

            bookmarks.add(item);

        }
        // A single notify after the loop redraws all appended rows at once.
        adapter.notifyDataSetChanged();



    }

    /**
     * True only when the adapter has rows and the last visible position, partly or fully shown, is
     * the final index. For example, with 20 rows it needs position 19; with 0 rows it returns
     * false without asking the layout manager. The cast requires a LinearLayoutManager.
     */
    private boolean isLastItemVisible(RecyclerView recyclerView) {

        boolean isLastItemVisible = false;
        if (recyclerView.getAdapter().getItemCount() != 0) {
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1) {
                isLastItemVisible = true;
            }
        }
        return isLastItemVisible;

    }

    private StringRequest buildBookmarksRequest(int page) {
        Intent intent = getIntent();
        final String username = intent.getStringExtra("username");
        final String password = intent.getStringExtra("password");
        // The spinner is turned on here, when the request is built, before it is queued.
        progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/android/getbookmarks",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cleared first, so any delivered reply, even one that fails to parse,
                        // allows the next load.
                        loading = false;
                        String over;
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // A single-element array carries an "over" status instead of bookmarks
                            if (jsonArray.length() == 1) {
                                try {
                                    JSONObject status = jsonArray.getJSONObject(0);
                                    over = status.getString("over");
                                    // A "yes" status means there are no bookmarks, so an
                                    // empty-state view is inflated and added on top of the
                                    // coordinator layout.
                                    if (over.equals("yes")) {
                                        CoordinatorLayout coordinatorLayout = findViewById(R.id.destacado);
                                        // No parent is passed, so addView below gives the view the
                                        // coordinator layout's default params.
                                        View emptyView = LayoutInflater.from(Favorites.this).inflate(R.layout.feed_empty, null, false);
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
                                        if (colorTheme.equals("") || colorTheme.equals("off") || colorTheme.equals(null)) {
                                            title_empty.setTextColor(getResources().getColor(R.color.black));
                                        } else {
                                            title_empty.setTextColor(getResources().getColor(R.color.white));
                                        }

                                        TextView text_empty = emptyView.findViewById(R.id.infoText);
                                        ImageView icon_empty = emptyView.findViewById(R.id.infoIcon);

                                        // The empty-state title uses the same b_1 string as the
                                        // action bar title.
                                        title_empty.setText(getString(R.string.b_1));
                                        text_empty.setText(getString(R.string.b_2));
                                        icon_empty.setImageDrawable(getResources().getDrawable(R.drawable.emp_quest));
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    // A "no" status still passes the one-element array to
                                    // addBookmarks, so that element is parsed as a bookmark.
                                    if (over.equals("no")) {
                                        addBookmarks(jsonArray);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    // A "yez" status only hides the spinner; nothing is added or
                                    // shown.
                                    if (over.equals("yez")) {
                                        progressBar.setVisibility(View.GONE);
                                    }

                                } catch (JSONException e) {
                                    // Reached when the single element has no "over" key; nothing
                                    // is added.
                                    e.printStackTrace();
                                    progressBar.setVisibility(View.GONE);
                                }
                            } else {
                                // Arrays of any other length, including empty ones, are parsed as
                                // bookmarks directly.
                                addBookmarks(jsonArray);
                                progressBar.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            // A body that is not a JSON array is only logged; nothing is added.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clears the flag and steps the field back by one, so the next scroll retries the
                // same page. Favorites.this is needed because the parameter named page shadows the
                // field here.
                loading = false;
                Favorites.this.page--;
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("username", username);
                params.put("password", password);
                // This page is the method parameter captured when the request was built, not the
                // field. The increment in loadNextPage after queuing therefore does not change
                // what is sent.
                params.put("page", String.valueOf(page));

                return params;
            }
        };
        return request;
    }

    private void loadNextPage() {
        // Drops calls while a request is open, so repeated scroll events near the end queue only
        // one request.
        if (loading) {
            return;
        }
        loading = true;
        requestQueue.add(buildBookmarksRequest(page));

        // Incremented after queuing; the request has already captured its own int value.
        page++;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.swipeback_stack_right_in, R.anim.swipeback_stack_right_out);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences userdetails = getSharedPreferences("userdetails", MODE_PRIVATE);
        colorTheme = userdetails.getString("colors", "");
        if (colorTheme.equals("") || colorTheme.equals("off") || colorTheme.equals(null)) {
            getTheme().applyStyle(R.style.NonPurple, true);
        } else {
            getTheme().applyStyle(R.style.Purple2, true);
        }
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.swipeback_stack_right_in, R.anim.swipeback_stack_right_out);
        SwipeBack swipeBack;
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

        TextView text = findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));
        text.setText(R.string.b_1);
        progressBar = findViewById(getResources().getIdentifier("barProgress", "id", getPackageName()));

        ImageView icon = findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (colorTheme.equals("") || colorTheme.equals("off") || colorTheme.equals(null)) {
            text.setTextColor(getResources().getColor(R.color.white));
            icon.setColorFilter(ContextCompat.getColor(this, R.color.newicon));
        } else {
            text.setTextColor(getResources().getColor(R.color.white));
            icon.setColorFilter(ContextCompat.getColor(this, R.color.purple3));
        }


        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        bookmarks = new ArrayList<>();
        requestQueue = Volley.newRequestQueue(this);
        // The first page is queued before the adapter exists. Volley delivers the reply on the
        // main thread after onCreate returns, so adapter is set by then.
        loadNextPage();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);


                if (isLastItemVisible(recyclerView)) {
                    loadNextPage();
                }

            }
        });
        adapter = new SubscribingAdapter(bookmarks, this);

        recyclerView.setAdapter(adapter);


    }

    /**
     * Opens the tapped card's answer and passes the "rid" text (the question id) as "questionid".
     */
    public void bg(View view) {
        // The cast requires this click handler to be attached to a CardView; the rid lookup
        // searches inside that card.
        CardView cardView = (CardView) view;
        TextView questionIdView = view.findViewById(R.id.rid);
        String questionId = questionIdView.getText().toString();

        Intent intent = getIntent();
        String username = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");

        Intent active_intent = new Intent(Favorites.this, AnswerLook.class);
        active_intent.putExtra("username", username);
        active_intent.putExtra("password", password);
        active_intent.putExtra("questionid", questionId);
        startActivity(active_intent);
    }

    /**
     * Click handler for a view inside a card. It finds the sibling "userlog" text through the
     * parent and opens User for that login, forwarding this screen's credentials.
     */
    public void pici(View view) {
        View parent = (View) view.getParent();
        TextView login = parent.findViewById(R.id.userlog);
        String user = login.getText().toString();


        Intent intent = getIntent();
        String username = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");

        Intent active_intent = new Intent(Favorites.this, User.class);
        active_intent.putExtra("username", username);
        active_intent.putExtra("password", password);
        active_intent.putExtra("user", user);
        startActivity(active_intent);

    }
}

/*
 * Shows a paged list of replies in a RecyclerView, loaded with Volley using the username and
 * password from the host activity's intent. onCreateView fills the layout's info block with
 * reply-specific icon, title and text, creates the list, and requests page 1 through loadNextPage.
 * buildRepliesRequest's listener passes each page to addReplies, which appends PushPayload rows
 * and notifies the adapter. The page and loading fields are shared by the scroll listener and
 * swipe refresh. openReply and openReplyPic take a clicked view and start other activities.
 */
package me.slon.slon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepliesFragment extends Fragment {

    private SwipeRefreshLayout swipeRefresh;

    private LinearLayout emptyView;
    private SmoothProgressBar loadingBar;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;
    private RequestQueue volleyQueue;

    /**
     * The same list object is handed to RepliesAdapter, so changes here show after a notify.
     */
    private List<PushPayload> replies;
    private View rootView;

    /**
     * Next page to request; it is incremented after each send and decremented again on a failed
     * request.
     */
    private int page = 1;
    /**
     * Set by loadNextPage and cleared by the response or error; while it is set, loadNextPage does
     * nothing.
     */
    private boolean loading;
    private String colors;

    /**
     * Whole calendar days are counted. 0 days gives the clock time, 1 gives lastseen_yes, 2 to 6
     * give a day count, and any exception gives the placeholder "xx".
     */
    private String formatLastSeen(long lastSeen) {
        long now = System.currentTimeMillis();
        DateFormat df;
        DateFormat dy;
        try {
            df = new SimpleDateFormat("H:mm");
            dy = new SimpleDateFormat("DDD");
            Date nowDate = new Date(now);
            Date lastSeenPost = new Date(lastSeen);
            String lastSeenDay = dy.format(lastSeenPost);
            String nowDay = dy.format(nowDate);
            // Local-midnight day count, e.g. a stamp from two local days back gives 2, which
            // returns "2 " plus lastseen_d.
            int difference = (int) ((now + TimeZone.getDefault().getOffset(now)) / DateUtils.DAY_IN_MILLIS - (lastSeen + TimeZone.getDefault().getOffset(lastSeen)) / DateUtils.DAY_IN_MILLIS);

            if (difference < 7 && difference >= 0) {
                if (difference == 1) {
                    return getString(R.string.lastseen_yes);
                } else if (difference == 0) {
                    return df.format(lastSeenPost);
                } else {
                    return difference + " " + getString(R.string.lastseen_d);
                }

            } else if (difference < 0) {
                // For a stamp ahead of now, the days of the year are combined across one year:
                // today day 10 and stamp day 350 give 10 + 365 - 350 = 25, which then becomes 25/7
                // = 3 weeks.
                difference = Integer.parseInt(nowDay) + 365 - Integer.parseInt(lastSeenDay);
            }
            // From 7 to 59 days the count is in weeks, e.g. 45 gives 45/7 = 6. From 60 days up it
            // is in months, e.g. 100 gives 100/30 = 3.
            if (difference < 60) {
                return (int) Math.ceil((float) (difference / 7)) + " " + getString(R.string.lastseen_w);
            } else {
                return (int) Math.ceil((float) (difference / 30)) + " " + getString(R.string.lastseen_m);
            }

        } catch (Exception e) {
            return "xx";
        }
    }

    /**
     * Sends the current page and advances the counter. The loading check drops calls made while a
     * request is pending.
     */
    private void loadNextPage() {
        if (loading) {
            return;
        }
        loading = true;
        volleyQueue.add(buildRepliesRequest(page));
        page++;
    }

    /**
     * Appends one PushPayload per array element. Keys do not match setter names one to one:
     * "image" goes to setPhoto, "login" to setImage, and "publisher", a value in seconds, becomes
     * the formatted date.
     */
    private void addReplies(JSONArray questionsJson) {
        JSONObject jsonObj;
        for (int i = 0; i < questionsJson.length(); i++) {
            PushPayload reply = new PushPayload();

            try {
                jsonObj = questionsJson.getJSONObject(i);

                reply.setPhoto(jsonObj.getString("image"));
                reply.setName(jsonObj.getString("name"));
                reply.setDate(formatLastSeen(Long.parseLong(jsonObj.getString("publisher")) * 1000L));
                reply.setStatus(jsonObj.getString("status"));
                reply.setId(jsonObj.getString("id"));
                reply.setImage(jsonObj.getString("login"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Added even when a key is missing, carrying only the fields set before the
            // JSONException.
            replies.add(reply);
        }

        // Discards cached row views so that notifyDataSetChanged creates and binds every row
        // again.
        recyclerView.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * True only when the list is non-empty and its last position is on screen; -1 from the layout
     * manager means nothing is laid out and gives false.
     */
    private boolean isAtBottom(RecyclerView recyclerView) {

        if (recyclerView.getAdapter().getItemCount() != 0) {
            int lastAdapterItem = recyclerView.getAdapter().getItemCount() - 1;
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            if (lastVisibleItemPosition != -1 && lastVisibleItemPosition == lastAdapterItem) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        colors = getContext().getSharedPreferences("userdetails", Context.MODE_PRIVATE)
                .getString("colors", "");
        // An empty or "off" colors preference picks the plain layout, and anything else picks the
        // colored one; the title color below follows the same test.
        if (colors.equals("") || colors.equals("off") || colors.equals(null)) {
            rootView = inflater.inflate(R.layout.myquestions, container, false);
        } else {
            rootView = inflater.inflate(R.layout.myquestions_colored, container, false);
        }

        // The layout's shared info block is turned into the replies empty state with this icon,
        // title and text.
        ImageView infoIcon = (ImageView) rootView.findViewById(R.id.infoIcon);
        infoIcon.setImageDrawable(getResources().getDrawable(R.drawable.emp_replies));

        TextView infoTitle = (TextView) rootView.findViewById(R.id.infoTitle);
        if (colors.equals("") || colors.equals("off") || colors.equals(null)) {
            // Black title for the plain layout, white for the colored one.
            infoTitle.setTextColor(getResources().getColor(R.color.black));
        } else {
            infoTitle.setTextColor(getResources().getColor(R.color.white));
        }
        infoTitle.setText(R.string.title_activity_replies);

        TextView infoText = (TextView) rootView.findViewById(R.id.infoText);
        infoText.setText(R.string.empty_3);


        emptyView = (LinearLayout) rootView.findViewById(R.id.mEmpty);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);

        // Must be set before loadNextPage below, because building a request makes it visible.
        loadingBar = (SmoothProgressBar) getActivity().findViewById(R.id.loadFeed);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The adapter is notified right after clearing, so old rows disappear before the
                // new page arrives. The host must be a Feed for the counters call.
                replies.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                loading = false;
                loadNextPage();
                ((Feed) getActivity()).refreshCounters();
                swipeRefresh.setRefreshing(false);
            }
        });

        swipeRefresh.setColorSchemeResources(R.color.selected);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setItemPrefetchEnabled(false);
        // Created before the first request, so addReplies always has a list to append to.
        replies = new ArrayList<PushPayload>();

        volleyQueue = Volley.newRequestQueue(getContext());
        // Volley delivers the response on the main thread after onCreateView returns, so the
        // adapter set below exists when addReplies runs.
        loadNextPage();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll-state change with the last row visible asks for the next page.
                if (isAtBottom(recyclerView)) {
                    loadNextPage();
                }
            }
        });

        adapter = new RepliesAdapter(replies, getContext());
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    /**
     * Builds, but does not enqueue, the POST for one page, and shows the loading bar right away.
     * The page number is fixed when the request is built.
     */
    private StringRequest buildRepliesRequest(final int pageNumber) {
        loadingBar.setVisibility(View.VISIBLE);
        Intent intent = getActivity().getIntent();
        final String username = intent.getStringExtra("username");
        final String password = intent.getStringExtra("password");
        StringRequest volleyRequest = new StringRequest(Request.Method.POST, "https://service.example/api/android/getreplies", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                loading = false;
                JSONArray questionsJson;
                try {
                    questionsJson = new JSONArray(response);
                    // A one-element array is read as an "over" marker: "yes" shows the empty view,
                    // "no" adds the element as a reply, and "yez" only hides the views. Any other
                    // length, zero included, is appended.
                    if (questionsJson.length() == 1) {
                        try {
                            String over = questionsJson.getJSONObject(0).getString("over");
                            if (over.equals("yes")) {
                                emptyView.setVisibility(View.VISIBLE);
                                loadingBar.setVisibility(View.GONE);
                            }
                            if (over.equals("no")) {
                                emptyView.setVisibility(View.GONE);
                                addReplies(questionsJson);
                                loadingBar.setVisibility(View.GONE);
                            }
                            if (over.equals("yez")) {
                                emptyView.setVisibility(View.GONE);
                                loadingBar.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            emptyView.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                            loadingBar.setVisibility(View.GONE);
                        }
                    } else {
                        emptyView.setVisibility(View.GONE);
                        addReplies(questionsJson);
                        loadingBar.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON array is only logged; the loading bar keeps its
                    // state.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clears loading and rewinds page for a retry; the empty view keeps its current
                // state.
                loading = false;
                page--;
                loadingBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);
                params.put("page", String.valueOf(pageNumber));
                return params;
            }
        };

        return volleyRequest;
    }

    /**
     * Reads the id from the rid TextView in the clicked view's parent and opens AnswerLook with it
     * as the "questionid" extra. The credentials are forwarded.
     */
    public void openReply(Activity activity, View view) {
        String replyId = ((TextView) ((View) view.getParent()).findViewById(R.id.rid)).getText().toString();

        Intent intent = activity.getIntent();

        final String username = intent.getStringExtra("username");
        final String password = intent.getStringExtra("password");
        Intent answerIntent = new Intent(activity, AnswerLook.class);
        answerIntent.putExtra("username", username);
        answerIntent.putExtra("password", password);
        answerIntent.putExtra("questionid", replyId);
        activity.startActivity(answerIntent);

    }

    /**
     * Reads the login from the userlog TextView in the clicked view's parent and opens User with
     * it as the "user" extra.
     */
    public void openReplyPic(Activity activity, View view) {
        String userLogin = ((TextView) ((View) view.getParent()).findViewById(R.id.userlog)).getText().toString();

        Intent intent = activity.getIntent();

        final String username = intent.getStringExtra("username");
        final String password = intent.getStringExtra("password");
        Intent userIntent = new Intent(activity, User.class);
        userIntent.putExtra("username", username);
        userIntent.putExtra("password", password);
        userIntent.putExtra("user", userLogin);
        activity.startActivity(userIntent);
    }
}

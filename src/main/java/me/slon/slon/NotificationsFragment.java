/*
 * Shows the signed-in user's notifications as a list that is fetched one page at a time from a
 * remote API with Volley. onCreateView builds the view and queues page 1. The success listener in
 * buildRequest turns the JSON array into PushPayload rows through parseNotifications and refreshes
 * the adapter. The fields page and loading are shared by loadNextPage, the response listeners, the
 * scroll listener and pull-to-refresh, so that only one page request is in flight at a time.
 * openNote and openNotePic start the User or AnswerLook activity for a tapped row, passing on the
 * credentials the host activity was started with.
 */
package me.slon.slon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

/**
 * Fragment owning the notification list, its paging state and the Volley queue that feeds it.
 */
public class NotificationsFragment extends Fragment {
    /**
     * Stored "colors" preference; empty or "off" selects the plain layout and black title, any
     * other value the colored layout and white title.
     */
    private String colorSetting;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Backing list handed to NotificationsAdapter; rows are appended by parseNotifications and the
     * list is cleared only on pull-to-refresh.
     */
    private List<PushPayload> items;
    private RequestQueue requestQueue;
    private SwipeRefreshLayout swipeRefresh;
    private SmoothProgressBar progressBar;
    private View rootView;
    private LinearLayout emptyView;
    /**
     * Number of the next page to request; it starts at 1 and is incremented as soon as a request
     * is queued.
     */
    private int page = 1;
    /**
     * True while a page request is pending, so scroll events cannot queue a second request for the
     * same page.
     */
    private boolean loading;

    /**
     * Turns an epoch time in milliseconds into a short label: a clock time for today, the
     * "yesterday" string, a day count, a week count or a month count; any exception yields "xx".
     */
    private String formatRelativeTime(long time) {
        long now = System.currentTimeMillis();
        try {
            SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm");
            SimpleDateFormat dayOfYearFormat = new SimpleDateFormat("DDD");
            Date dateNow = new Date(now);
            Date dateThen = new Date(time);
            String thenDayYear = dayOfYearFormat.format(dateThen);
            String dayInYear = dayOfYearFormat.format(dateNow);
            // Counts calendar days in the local time zone by shifting both instants by their zone
            // offset before dividing by a day. Example: 23:00 yesterday and 01:00 today give 1,
            // although only two hours have passed.
            int diffInDays = (int) ((now + TimeZone.getDefault().getOffset(now)) / DateUtils.DAY_IN_MILLIS - (time + TimeZone.getDefault().getOffset(time)) / DateUtils.DAY_IN_MILLIS);
            // Example of the day branches: 0 gives a clock time such as "9:05", 1 gives the
            // "yesterday" string, and 4 gives "4 " followed by the day unit.
            if (diffInDays < 7 && diffInDays >= 0) {
                if (diffInDays == 1) {
                    return getString(R.string.lastseen_yes);
                } else if (diffInDays == 0) {
                    return timeFormat.format(dateThen);
                } else {
                    String unit = getString(R.string.lastseen_d);
                    return diffInDays + " " + unit;
                }
            } else {
                if (diffInDays < 0) {
                    // A negative difference (a time after now) is recomputed from day-of-year
                    // values. Example: today is day 5 and the stamp is day 360, so 365 + 5 − 360 =
                    // 10.
                    diffInDays = (365 + Integer.parseInt(dayInYear)) - Integer.parseInt(thenDayYear);
                }
                if (diffInDays < 60) {
                    // diffInDays / 7 is integer division, so the value is already truncated before
                    // Math.ceil sees it. Example: 13 days gives 1 week and 59 days gives 8.
                    int weeks = (int) Math.ceil(diffInDays / 7);
                    String unit = getString(R.string.lastseen_w);
                    return weeks + " " + unit;
                } else {
                    // Same truncation for months. Example: 90 days gives 3 and 89 days gives 2.
                    int months = (int) Math.ceil(diffInDays / 30);
                    String unit = getString(R.string.lastseen_m);
                    return months + " " + unit;
                }
            }
        } catch (Exception e) {
            return "xx";
        }

    }

    /**
     * Queues the request for the current page unless one is pending. The request captures the page
     * number when it is built, so incrementing page afterwards makes it point at the following
     * page.
     */
    private void loadNextPage() {
        if (loading) {
            return;
        }
        loading = true;
        requestQueue.add(buildRequest(page));
        page++;
    }

    /**
     * Appends one PushPayload per array element. items.add sits outside the try, so an element
     * with a missing field is still added, filled only up to the failing getString.
     */
    private void parseNotifications(JSONArray response) {
        for (int i = 0; i < response.length(); i++) {
            PushPayload item = new PushPayload();
            try {
                JSONObject questionObject = response.getJSONObject(i);
                item.setPhoto(questionObject.getString("image"));
                String epoch = questionObject.getString("publisher");
                // "publisher" holds epoch seconds as a string; multiplying by 1000 gives the
                // milliseconds that formatRelativeTime expects.
                long timeMillis = (Long.parseLong(epoch)) * 1000L;

                item.setName(questionObject.getString("name"));
                item.setTime(formatRelativeTime(timeMillis));
                item.setStatus(questionObject.getString("status"));
                item.setType(questionObject.getString("type"));
                // The "login" value is stored through setImage, and the "image" value above
                // through setPhoto.
                item.setImage(questionObject.getString("login"));
                item.setPreview(questionObject.getString("preview"));
                // The target id is taken from "item" for like, answer, comment, mention, tag and
                // starred, and from "login" for subscribe; any other type leaves it unset.
                if (questionObject.getString("type").equals("like")) {
                    item.setItem(questionObject.getString("item"));
                }
                if (questionObject.getString("type").equals("answer")) {
                    item.setItem(questionObject.getString("item"));
                }
                if (questionObject.getString("type").equals("comment")) {
                    item.setItem(questionObject.getString("item"));
                }
                if (questionObject.getString("type").equals("mention")) {
                    item.setItem(questionObject.getString("item"));
                }
                if (questionObject.getString("type").equals("tag")) {
                    item.setItem(questionObject.getString("item"));
                }
                if (questionObject.getString("type").equals("subscribe")) {
                    item.setItem(questionObject.getString("login"));
                }
                if (questionObject.getString("type").equals("starred")) {
                    item.setItem(questionObject.getString("item"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            items.add(item);
        }
        // Clears the recycled views before notifying, so every row is bound again from a fresh
        // view instead of reusing a pooled one.
        recyclerView.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * True only for a non-empty adapter whose last item is at least partly on screen; the cast
     * requires the layout manager to be a LinearLayoutManager.
     */
    private boolean isAtBottom(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter.getItemCount() != 0) {
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a form POST for one page and shows the shared progress bar at once; the caller must
     * add it to the queue. Username and password come from the host activity's intent and go into
     * the body with the page number.
     */
    private StringRequest buildRequest(final int pageNumber) {
        progressBar.setVisibility(View.VISIBLE);

        Intent intent = getActivity().getIntent();
        final String username = intent.getStringExtra("username");
        final String password = intent.getStringExtra("password");
        StringRequest req = new StringRequest(Request.Method.POST, "https://api-host.example/api/android/getnotifications",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cleared before parsing so that a later scroll can ask for the next page.
                        loading = false;
                        try {
                            JSONArray jsonArrayResponse = new JSONArray(response);
                            // a single-element response carries the "over" status flag
                            if (jsonArrayResponse.length() == 1) {
                                try {
                                    String over = jsonArrayResponse.getJSONObject(0).getString("over");
                                    if (over.equals("yes")) {
                                        emptyView.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    if (over.equals("no")) {
                                        emptyView.setVisibility(View.GONE);
                                        parseNotifications(jsonArrayResponse);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    if(over.equals("yez")){
                                        emptyView.setVisibility(View.GONE);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    emptyView.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                }

                            } else {
                                // Two or more elements are parsed as notifications. An empty array
                                // also ends up here, so nothing is added and the empty view is
                                // hidden.
                                emptyView.setVisibility(View.GONE);
                                parseNotifications(jsonArrayResponse);
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            // A body that is not a JSON array is only logged, so the progress bar
                            // and empty view keep their current state.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Steps page back, so the next loadNextPage asks for the same page again. Example:
                // a failed request for page 3 leaves page at 3 instead of 4.
                loading = false;
                page--;
                emptyView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                params.put("page", String.valueOf(pageNumber));
                return params;
            }
        };

        return req;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        SharedPreferences settings = context.getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        colorSetting = settings.getString("colors", "");
        if (colorSetting.equals("") || colorSetting.equals("off") || colorSetting.equals(null)) {
            rootView = inflater.inflate(R.layout.myquestions,
                    container, false);
        } else {
            rootView = inflater.inflate(R.layout.myquestions_colored,
                    container, false);
        }
        ImageView infoIcon = (ImageView) rootView.findViewById(R.id.infoIcon);
        infoIcon.setImageDrawable(getResources().getDrawable(R.drawable.emp_notif));
        TextView infoTitle = (TextView) rootView.findViewById(R.id.infoTitle);
        if (colorSetting.equals("") || colorSetting.equals("off") || colorSetting.equals(null)) {
            infoTitle.setTextColor(getResources().getColor(R.color.black));
        } else {
            infoTitle.setTextColor(getResources().getColor(R.color.white));
        }
        infoTitle.setText(R.string.title_activity_notifications);
        TextView infoText = (TextView) rootView.findViewById(R.id.infoText);
        infoText.setText(R.string.empty_2);
        emptyView = (LinearLayout) rootView.findViewById(R.id.mEmpty);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        // The progress bar is looked up in the host activity rather than in this fragment's
        // layout, so it is shared with the activity's screen.
        progressBar = (SmoothProgressBar) getActivity().findViewById(R.id.loadFeed);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts again from page 1. loading is forced to false so the reload
                // goes ahead even if an older request is still pending.
                items.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                loading = false;
                loadNextPage();
                ((Feed) getActivity()).refreshCounters();

                // The swipe spinner stops at once; the progress bar is what stays visible until
                // the response arrives.
                swipeRefresh.setRefreshing(false);
            }
        });

        swipeRefresh.setColorSchemeResources(R.color.selected);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setItemPrefetchEnabled(false);
        // items is created and page reset before the first loadNextPage, because the response
        // listener appends to this list.
        items = new ArrayList<PushPayload>();
        page = 1;
        loading = false;

        // The queue is kept in a field and created only once, so it is reused when the fragment's
        // view is created again.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getContext());
        }

        // Queued before the adapter is set. The Volley response is delivered on the main thread,
        // so it runs after this method returns and adapter is set.
        loadNextPage();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Checked when the scroll state changes rather than on every scroll offset;
                // loadNextPage's loading guard drops repeated hits at the bottom.
                super.onScrollStateChanged(recyclerView, newState);

                // load the next page once the last item is reached
                if (isAtBottom(recyclerView)) {
                    loadNextPage();
                }
            }
        });
        adapter = new NotificationsAdapter(items, getContext());
        recyclerView.setAdapter(adapter);

        return rootView;
    }

        /**
         * Reads the hidden type and rid text views beside the tapped view in its parent row. For
         * "subscribe" it opens User with rid as "user"; for like, comment, mention, tag, answer
         * and starred it opens AnswerLook with rid as "questionid". Any other type does nothing.
         */
        public void openNote(Activity activity, View view) {
        //go to a question
        View parent = (View) view.getParent();
        TextView type = (TextView) parent.findViewById(R.id.type);
        String mType = type.getText().toString();
        TextView rid = (TextView) parent.findViewById(R.id.rid);
        String mRid = rid.getText().toString();
        if (mType.equals("like")) {
            Intent questionIntent = activity.getIntent();
            final String username = questionIntent.getStringExtra("username");
            final String password = questionIntent.getStringExtra("password");
            Intent intent = new Intent(activity, AnswerLook.class);
            intent.putExtra("username", username);
            intent.putExtra("password", password);
            intent.putExtra("questionid", mRid);
            activity.startActivity(intent);
        } else if (mType.equals("comment")) {
            Intent questionIntent = activity.getIntent();
            final String username = questionIntent.getStringExtra("username");
            final String password = questionIntent.getStringExtra("password");
            Intent intent = new Intent(activity, AnswerLook.class);
            intent.putExtra("username", username);
            intent.putExtra("password", password);
            intent.putExtra("questionid", mRid);
            activity.startActivity(intent);
        } else if (mType.equals("mention")) {
            Intent questionIntent = activity.getIntent();
            final String username = questionIntent.getStringExtra("username");
            final String password = questionIntent.getStringExtra("password");
            Intent intent = new Intent(activity, AnswerLook.class);
            intent.putExtra("username", username);
            intent.putExtra("password", password);
            intent.putExtra("questionid", mRid);
            activity.startActivity(intent);
        } else if (mType.equals("tag")) {
            Intent questionIntent = activity.getIntent();
            final String username = questionIntent.getStringExtra("username");
            final String password = questionIntent.getStringExtra("password");
            Intent intent = new Intent(activity, AnswerLook.class);
            intent.putExtra("username", username);
            intent.putExtra("password", password);
            intent.putExtra("questionid", mRid);
            activity.startActivity(intent);
        } else if (mType.equals("subscribe")) {
            Intent questionIntent = activity.getIntent();
            final String username = questionIntent.getStringExtra("username");
            final String password = questionIntent.getStringExtra("password");
            Intent intent = new Intent(activity, User.class);
            intent.putExtra("username", username);
            intent.putExtra("password", password);
            intent.putExtra("user", mRid);
            activity.startActivity(intent);
        } else if (mType.equals("answer")) {
            Intent questionIntent = activity.getIntent();
            final String username = questionIntent.getStringExtra("username");
            final String password = questionIntent.getStringExtra("password");
            Intent intent = new Intent(activity, AnswerLook.class);
            intent.putExtra("username", username);
            intent.putExtra("password", password);
            intent.putExtra("questionid", mRid);
            activity.startActivity(intent);
        } else if (mType.equals("starred")) {
            Intent questionIntent = activity.getIntent();
            final String username = questionIntent.getStringExtra("username");
            final String password = questionIntent.getStringExtra("password");
            Intent intent = new Intent(activity, AnswerLook.class);
            intent.putExtra("username", username);
            intent.putExtra("password", password);
            intent.putExtra("questionid", mRid);
            activity.startActivity(intent);
        }
    }

    /**
     * Opens the User screen for the login shown in the row's userlog text view, passing on the
     * current username and password.
     */
    public void openNotePic(Activity activity, View view) {
        View parent = (View) view.getParent();
        TextView user = (TextView) parent.findViewById(R.id.userlog);
        String mUser = user.getText().toString();
        Intent questionIntent = activity.getIntent();
        final String username = questionIntent.getStringExtra("username");
        final String password = questionIntent.getStringExtra("password");
        Intent intent1 = new Intent(activity, User.class);
        intent1.putExtra("username", username);
        intent1.putExtra("password", password);
        intent1.putExtra("user", mUser);
        activity.startActivity(intent1);
    }
}

/*
 * Shows a paged list of questions in a RecyclerView. The list is fetched from the service with
 * Volley, using the username and password from the host activity's intent. onCreateView builds the
 * view, resets the page counter and the list, then calls loadNextPage for page 1. Each response
 * goes through buildQuestionsRequest's listener into addQuestions, which appends ArticleData rows
 * and notifies the adapter. The page and loading fields are shared by the scroll listener, swipe
 * refresh and the random button. The public methods at the end take an Activity and a clicked
 * view, and either open other screens or post a single action.
 */
package me.slon.slon;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;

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

public class MyQuestionsFragment extends Fragment {

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Shown when the server reports there is nothing to list, and hidden whenever rows are added
     * or a request fails.
     */
    private LinearLayout emptyView;
    /**
     * Progress bar that belongs to the host activity's layout; every page request shows it and
     * every outcome of the response hides it, except a body that is not a JSON array.
     */
    private SmoothProgressBar loadingBar;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;
    private RequestQueue volleyQueue;

    /**
     * The same list object is handed to the adapter, so appending here and clearing on refresh
     * change what the adapter shows.
     */
    private List<ArticleData> questions;
    private View rootView;

    /**
     * Next page number to request. loadNextPage sends it and then increments it, and a failed
     * request decrements it again so that page is asked for once more.
     */
    private int page = 1;
    /**
     * Set by loadNextPage and cleared when the page response or error arrives; while it is set,
     * further loadNextPage calls return at once.
     */
    private boolean loading;
    /**
     * Value of the "colors" preference, which picks the plain or the colored layout.
     */
    private String colors;

    /**
     * Turns a millisecond timestamp into a short relative label from the calendar days between
     * it and now. Any exception yields the placeholder "xx" instead of propagating.
     */
    private String formatLastSeen(long lastSeen) {
        long now = System.currentTimeMillis();
        DateFormat df;
        DateFormat dy;
        try {
            // "H:mm" is a 24-hour clock without a leading hour zero, e.g. 9:05; "DDD" below is the
            // day of the year, 1 to 366.
            df = new SimpleDateFormat("H:mm");
            dy = new SimpleDateFormat("DDD");
            Date nowDate = new Date(now);
            Date lastSeenPost = new Date(lastSeen);
            String lastSeenDay = dy.format(lastSeenPost);
            String nowDay = dy.format(nowDate);
            // Both instants are shifted by the default zone's offset before dividing by a day, so
            // the result counts local midnights crossed: 23:50 yesterday to 00:10 today gives 1,
            // not 0.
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
                // A negative difference means a post dated after today; it is counted back across
                // a year and goes on to the week and month branches.
                difference = Integer.parseInt(nowDay) + 365 - Integer.parseInt(lastSeenDay);
            }
            // Reached for 7 to 59 days, or for a counted-back negative value. Integer division
            // gives the number shown: 20 days gives 20/7 = 2 weeks, and 90 days gives 90/30 = 3
            // months.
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
     * Enqueues the request for the current page, then advances page. Example: page 3 is sent and
     * page becomes 4; if that request fails, the error listener puts it back to 3. The loading
     * check stops repeated scroll events from sending duplicates while a request is pending.
     */
    private void loadNextPage() {
        if (loading) {
            return;
        }
        loading = true;
        volleyQueue.add(buildQuestionsRequest(page));
        page++;
    }

    private void addQuestions(JSONArray questionsJson) {
        JSONObject jsonObj;
        for (int i = 0; i < questionsJson.length(); i++) {
            ArticleData question = new ArticleData();

            try {
                jsonObj = questionsJson.getJSONObject(i);
                // The server date is in seconds, so it is multiplied by 1000 to give the
                // milliseconds that formatLastSeen expects.
                long timeOfQuestion = Long.parseLong(jsonObj.getString("date")) * 1000L;

                question.setId(jsonObj.getString("id"));
                question.setQuestion(jsonObj.getString("question"));
                question.setPhoto(jsonObj.getString("photo"));
                question.setFrom(jsonObj.getString("from"));
                question.setFromLogin(jsonObj.getString("fromlogin"));
                question.setDate(formatLastSeen(timeOfQuestion));
                question.setQuesDay(jsonObj.getString("quesday"));
                // An empty "from" marks the sender INVISIBLE for the adapter; any other value
                // marks it VISIBLE.
                question.setFromVisibility(jsonObj.getString("from").isEmpty() ? "INVISIBLE" : "VISIBLE");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Added even after a JSONException, carrying only the fields set before the failing
            // key.
            questions.add(question);
        }

        // Dropping cached row views makes every row be created again when notifyDataSetChanged
        // rebinds the whole list.
        recyclerView.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true only for a non-empty list whose last visible position is the adapter's last
     * one: with 20 items, position 19 on screen gives true and 18 gives false. -1, meaning nothing
     * is laid out, gives false. The layout manager must be a LinearLayoutManager for the cast.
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

    /**
     * Posts the credentials and a two-letter language code to the random endpoint. Whatever body
     * comes back, the list is cleared and reloaded from page 1; errors are ignored. Each call uses
     * a new request queue, not volleyQueue.
     */
    private void requestRandom() {

        Intent intent = getActivity().getIntent();
        final String username = intent.getStringExtra("username");
        final String password = intent.getStringExtra("password");

        // A locale string such as "ru_RU" gives "ru"; an empty locale string falls back to "en".
        final String language = String.valueOf(getResources().getConfiguration().locale).equals("") ? "en"
                : String.valueOf(getResources().getConfiguration().locale).substring(0, 2);

        StringRequest volleyRequest = new StringRequest(Request.Method.POST, "https://service.example/api/android/getrandom", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                questions.clear();
                page = 1;
                loading = false;
                loadNextPage();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);
                params.put("language", language);

                return params;
            }
        };
        Volley.newRequestQueue(getContext()).add(volleyRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        colors = getContext().getSharedPreferences("userdetails", Context.MODE_PRIVATE)
                .getString("colors", "");
        // An empty or "off" colors preference selects the plain layout; any other stored value
        // selects the colored one.
        if (colors.equals("") || colors.equals("off") || colors.equals(null)) {
            rootView = inflater.inflate(R.layout.myownquestions, container, false);
        } else {
            rootView = inflater.inflate(R.layout.myownquestions_colored, container, false);
        }


        emptyView = (LinearLayout) rootView.findViewById(R.id.mEmpty);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);

        // Looked up through getActivity(), not rootView. It must be assigned before the first loadNextPage,
        // because building a request sets its visibility.
        loadingBar = (SmoothProgressBar) getActivity().findViewById(R.id.loadFeed);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging and reloads from page 1, then asks the host, which must be a Feed,
                // to refresh its counters. The spinner is stopped at once rather than when the
                // response arrives.
                questions.clear();
                page = 1;
                loading = false;
                loadNextPage();
                ((Feed) getActivity()).refreshCounters();
                swipeRefresh.setRefreshing(false);
            }
        });

        LinearLayout noticeLayout = (LinearLayout) rootView.findViewById(R.id.rassilkaNotice);
        int topMargin;
        String dismissedNotice = getContext().getSharedPreferences("userdetails", Context.MODE_PRIVATE)
                .getString("dismissedRassilka", "");
        // A dismissedRassilka value of "1" hides the notice and leaves no margin. Otherwise the
        // swipe container is pushed down by 50dp in pixels (100 px at density 2), so it starts
        // below the visible notice.
        if (dismissedNotice.equals("1")) {
            noticeLayout.setVisibility(View.GONE);
            topMargin = 0;
        } else {
            topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getContext().getResources().getDisplayMetrics());
            noticeLayout.setVisibility(View.VISIBLE);
        }

        // These params replace the swipe container's own, MATCH_PARENT both ways, with only the
        // top margin set.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, topMargin, 0, 0);

        swipeRefresh.setLayoutParams(params);
        swipeRefresh.setColorSchemeResources(R.color.selected);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setItemPrefetchEnabled(false);
        // Reset here so that a newly created view starts from page 1 with an empty list.
        questions = new ArrayList<ArticleData>();
        page = 1;
        loading = false;

        volleyQueue = Volley.newRequestQueue(getContext());
        // The adapter is attached only further down. Volley delivers the response on the main
        // thread after onCreateView returns, so addQuestions finds the adapter set.
        loadNextPage();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checked on every scroll-state change, so reaching the last row while dragging or
                // settling asks for the next page; the loading flag absorbs repeats.
                if (isAtBottom(recyclerView)) {
                    loadNextPage();
                }
            }
        });

        adapter = new MyQuestionsAdapter(questions, getContext());
        recyclerView.setAdapter(adapter);

        FloatingActionButton randomButton = (FloatingActionButton) rootView.findViewById(R.id.randomQ);
        randomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the list from page 1 once the random endpoint answers.
                requestRandom();
            }
        });

        return rootView;
    }

    /**
     * Builds the POST for one page but does not enqueue it; loadNextPage does that. Showing the
     * bar here makes it appear as soon as loadNextPage calls this method. pageNumber is captured
     * for getParams.
     */
    private StringRequest buildQuestionsRequest(final int pageNumber) {
        loadingBar.setVisibility(View.VISIBLE);
        Intent intent = getActivity().getIntent();
        final String username = intent.getStringExtra("username");
        final String password = intent.getStringExtra("password");
        StringRequest volleyRequest = new StringRequest(Request.Method.POST, "https://service.example/api/android/getquestions", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                loading = false;
                JSONArray questionsJson;
                try {
                    questionsJson = new JSONArray(response);
                    // A one-element array is checked for an "over" marker. "yes" shows the empty
                    // view, "no" adds that element as a question, and "yez" only hides the empty
                    // view and the bar. Any other length, zero included, is appended as questions.
                    if (questionsJson.length() == 1) {
                        try {
                            String over = questionsJson.getJSONObject(0).getString("over");//{"over":"yes"}
                            if (over.equals("yes")) {
                                emptyView.setVisibility(View.VISIBLE);
                                loadingBar.setVisibility(View.GONE);
                            }
                            if (over.equals("no")) {
                                emptyView.setVisibility(View.GONE);
                                addQuestions(questionsJson);
                                loadingBar.setVisibility(View.GONE);
                            }
                            if (over.equals("yez")) {
                                emptyView.setVisibility(View.GONE);
                                loadingBar.setVisibility(View.GONE);
                            }
                            return;
                        } catch (JSONException e) {
                            emptyView.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                            loadingBar.setVisibility(View.GONE);
                        }
                    } else {
                        emptyView.setVisibility(View.GONE);
                        addQuestions(questionsJson);
                        loadingBar.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON array is only logged; loading was already cleared
                    // and the loading bar keeps its state.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clears loading and steps page back, so the next scroll to the bottom asks for
                // the failed page again.
                loading = false;
                page--;
                emptyView.setVisibility(View.GONE);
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
     * Ignores a null result intent, and shows a toast only when its "theresult" extra is
     * "success".
     */
    @Override
    public void onActivityResult(int req, int res, Intent data) {
        if (data == null) {
            return;
        }
        if (data.getStringExtra("theresult").equals("success")) {
            Toast.makeText(getContext(), "YEAP", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the id with the host's credentials to the delete endpoint. The response and errors are
     * ignored and the local list is not changed. It uses only the passed activity for the intent
     * and the queue, not this fragment's fields.
     */
    public void deleteQuestionFromList(final Activity activity, final String id) {

        Intent intent = activity.getIntent();

        final String username = intent.getStringExtra("username");
        final String password = intent.getStringExtra("password");

        StringRequest request = new StringRequest(Request.Method.POST, "https://service.example/api/android/deletequestionfromlist", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);
                params.put("id", id);

                return params;
            }
        };
        Volley.newRequestQueue(activity).add(request);
    }

    /**
     * Casts the clicked view to CardView and reads the question id from the genId TextView in its
     * parent. It then opens Reply for a result with request code 2 and forwards the credentials.
     */
    public void bg(Activity activity, View view) {
        CardView pt = (CardView) view;
        String questionId = ((TextView) ((View) view.getParent()).findViewById(R.id.genId)).getText().toString();

        Intent intent = activity.getIntent();

        final String username = intent.getStringExtra("username");
        final String password = intent.getStringExtra("password");
        Intent replyIntent = new Intent(activity, Reply.class);
        replyIntent.putExtra("username", username);
        replyIntent.putExtra("password", password);
        replyIntent.putExtra("questionid", questionId);
        activity.startActivityForResult(replyIntent, 2);

    }

    /**
     * Reads the sender login from genFromlogin in the clicked view's parent and opens User with it
     * as the "user" extra.
     */
    public void openProfile(Activity activity, View view) {
        String login = ((TextView) ((View) view.getParent()).findViewById(R.id.genFromlogin)).getText().toString();

        Intent intent = activity.getIntent();

        final String username = intent.getStringExtra("username");
        final String password = intent.getStringExtra("password");
        Intent profileIntent = new Intent(activity, User.class);
        profileIntent.putExtra("username", username);
        profileIntent.putExtra("password", password);
        profileIntent.putExtra("user", login);
        activity.startActivity(profileIntent);
    }

    /**
     * Asks for confirmation first. Only the positive button posts the question id to addbl, and a
     * toast shows when the trimmed response is "success". The negative button cancels, and because
     * the dialog is cancelable, back also closes it without a request.
     */
    public void reportQues(final Activity activity, View view) {
        Intent intent = activity.getIntent();
        final String username = intent.getStringExtra("username");
        final String password = intent.getStringExtra("password");
        // Searched within the clicked row, which Feed.reportQues passes in.
        final String questionId = ((TextView) view.findViewById(R.id.genIds)).getText().toString();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.rq_1))
                .setMessage(activity.getResources().getString(R.string.rq_2)).setCancelable(true).setPositiveButton(activity.getResources()
                .getString(R.string.userblock_3), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each confirmation builds a new request and a new queue from the activity.
                StringRequest request = new StringRequest(Request.Method.POST, "https://service.example/api/android/addbl", new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        if (response.trim().equals("success")) {
                            Toast.makeText(activity, activity.getResources().getString(R.string.button_done),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("username", username);
                        params.put("password", password);
                        params.put("question", questionId);
                        return params;
                    }
                };

                Volley.newRequestQueue(activity).add(request);
            }
        });

        builder.setNegativeButton(activity.getResources().getString(R.string.userblock_4),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.create().show();
    }
}

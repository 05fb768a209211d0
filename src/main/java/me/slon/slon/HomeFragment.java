/*
 * Shows a paged feed of questions and answers fetched by POST requests that carry the username and
 * password from the host activity's intent. onCreateView sets up the layout, RecyclerView and
 * QuestionsAdapter, then loadNextPage queues a request built by buildFeedRequest, whose response
 * parseQuestions appends to the questions list the adapter shows. The loading flag blocks a new
 * page request until the previous one answers, and page counts up once per request and back down
 * on a network error. Pull-to-refresh on either the list or the empty view clears the list and
 * restarts from page 1. The public methods taking an Activity and a View react to taps in feed
 * rows by reading text views in the row and starting other activities or sending a like.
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
import android.widget.TextView;
import android.widget.Toast;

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
import com.like.LikeButton;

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

public class HomeFragment extends Fragment {
  
  private String colors;
  
  private SwipeRefreshLayout swipeRefresh;
  /**
   * Shown in place of the list when the server reports the feed is over; it refreshes the same way
   * as the list.
   */
  private SwipeRefreshLayout emptyRefresh;
  /**
   * Looked up in the activity's layout, not this fragment's, so the host activity has to contain
   * R.id.loadFeed.
   */
  private SmoothProgressBar progressBar;
  private RecyclerView recyclerView;
  /**
   * Backing list shared with the adapter; parseQuestions appends to it and refresh clears it, each
   * followed by notifyDataSetChanged.
   */
  private List<ProfileData> questions;
  private RecyclerView.LayoutManager layoutManager;
  private RequestQueue requestQueue;
  private static RequestQueue likeQueue;
  /**
   * Next page number to ask for: starts at 1, rises after each request is queued and falls on a
   * network error.
   */
  private int page = 1;
  /**
   * True from queueing a feed request until its response or error arrives.
   */
  private boolean loading;
  private RecyclerView.Adapter adapter;
  private View rootView;

    /**
     * Turns a millisecond timestamp into a short age label: clock time for today, the yesterday
     * string for one day, a day count up to 6, then weeks below 60 days and months after that.
     */
    private String formatTimeAgo(long timestamp) {
        Date yourdate = new Date(timestamp);

        long nowMillis = System.currentTimeMillis();
        Date nowDate = new Date(nowMillis);
        // Returned unchanged if anything below throws.
        String result = "xx";
        try {
            SimpleDateFormat hours = new SimpleDateFormat("H:mm");
            SimpleDateFormat sdf = new SimpleDateFormat("DDD");

            String yourday = sdf.format(yourdate);
            String thisday = sdf.format(nowDate);
            // Both instants are shifted by the local time zone offset before dividing by a day, so
            // days counts calendar days, not 24-hour spans; 23:50 yesterday and 00:10 today give
            // 1.
            int days = (int) ((nowMillis + TimeZone.getDefault().getOffset(nowMillis)) / DateUtils.DAY_IN_MILLIS - (timestamp + TimeZone.getDefault().getOffset(timestamp)) / DateUtils.DAY_IN_MILLIS);
            if (days < 7 && days >= 0) {
                if (days == 1) {
                    result = getString(R.string.lastseen_yes);
                } else if (days == 0) {
                    result = hours.format(yourdate);

                } else {
                    result = days + " " + getString(R.string.lastseen_d);
                }
            } else {
                // A timestamp later than now falls back to day-of-year arithmetic: today on day 10
                // and the timestamp on day 20 gives 10 + 365 - 20 = 355 days.
                if (days < 0) {
                    days = Integer.parseInt(thisday) + 365 - Integer.parseInt(yourday);
                }
                // With int division, 20 days gives "2" weeks and 59 gives "8"; from 60 on it
                // counts months, so 75 gives "2".
                if (days < 60) {
                    days = (int) Math.ceil(days / 7);
                    result = days + " " + getString(R.string.lastseen_w);
                } else {
                    days = (int) Math.ceil(days / 30);
                    result = days + " " + getString(R.string.lastseen_m);
                }
            }
        } catch (Exception e) {

        }
        return result;
    }
  
  private void showEmptyState() {
    
  }

  /**
   * Sends a like for question qid addressed to likeTo with the intent's credentials; both
   * listeners are empty, so the UI change already made in Like stays whatever the server answers.
   */
  private void likeQuestion (Activity activity, final String qid, final String likeTo) {
    final Intent intent = activity.getIntent();
    final String username = intent.getStringExtra("username");
    final String password = intent.getStringExtra("password");
    StringRequest postRequest = new StringRequest(
            Request.Method.POST,
            "https://feedapp.example/api/android/like",
            new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
              }
            }
    ) {
      @Override
      protected Map<String, String> getParams() {
        Map<String, String>  params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        params.put("qid", qid);
        params.put("user", likeTo);
        return params;
      }
    };
    // Feed likes through a new HomeFragment each time, so the queue is kept for all of them.
    if (likeQueue == null) {
      likeQueue = Volley.newRequestQueue(activity.getApplicationContext());
    }
    likeQueue.add(postRequest);
  }
  
  /**
   * Each array element becomes one ProfileData appended to questions; "date" is Unix seconds,
   * turned into milliseconds before formatting, so 1700000000 becomes 1700000000000. A
   * JSONException from a missing key is logged and the object, filled only up to that key, is
   * still appended.
   */
  private void parseQuestions(JSONArray response) {
    for (int i=0; i<response.length(); i++) {
      ProfileData qi = new ProfileData();
      try {
        JSONObject question = response.getJSONObject(i);
        long unixSeconds = Long.parseLong(question.getString("date"));
        unixSeconds = unixSeconds*1000;

        qi.setQuestion(question.getString("question"));
        qi.setAnswer(question.getString("answer"));
        qi.setEmail(question.getString("ganswer"));
        qi.setUserPhoto(question.getString("userphoto"));
        qi.setTos(question.getString("tos"));
        qi.setTosPhoto(question.getString("tosphoto"));
        qi.setTosLogin(question.getString("toslogin"));
        qi.setTime(formatTimeAgo(unixSeconds));
        qi.setLikeNum(question.getString("likenum"));
        qi.setCommentNum(question.getString("commentnum"));
        qi.setPhoto(question.getString("photo"));
        qi.setVideo(question.getString("video"));
        qi.setId(question.getString("id"));
        // Parts are shown or hidden by strings: an empty "froms", "photo" or "video" hides that
        // part, and any "liked" or "mine" text other than "LIKED" or "TRUE" maps to "NOLIKED" or
        // "FALSE".
        qi.setFromsVisibility(question.getString("froms").isEmpty() ? "INVISIBLE" : "VISIBLE");
        qi.setPhotoVisibility(question.getString("photo").isEmpty() ? "INVISIBLE" : "VISIBLE");
        qi.setVideoVisibility(question.getString("video").isEmpty() ? "INVISIBLE" : "VISIBLE");
        qi.setLiked(question.getString("liked").equals("LIKED") ? "LIKED" : "NOLIKED");
        qi.setMine(question.getString("mine").equals("TRUE") ? "TRUE" : "FALSE");
        qi.setSuggestions(question.getString("suggestions"));
      } catch (JSONException e) {
        e.printStackTrace();
      }
      questions.add(qi);
    }
    // Clearing the recycled pool stops old holders from being reused before the adapter redraws
    // every row.
    recyclerView.getRecycledViewPool().clear();
    adapter.notifyDataSetChanged();

  }
  
  /**
   * Returns early while a request is pending, so repeated end-of-list scroll events don't ask for
   * the same page twice; the first call sends page 1 and leaves page at 2.
   */
  private void loadNextPage() {
    if (loading) {
      return;
    }
    loading = true;
      // buildFeedRequest takes page as a final parameter, so the increment after it doesn't change
      // what this request sends.
      requestQueue.add(buildFeedRequest(page));
    page++;
  }
  
  private StringRequest buildFeedRequest(final int page) {
    // The bar is shown as soon as a request is built; the response and error paths below hide it.
    progressBar.setVisibility(View.VISIBLE);
    final Intent intent = getActivity().getIntent();
    final String username = intent.getStringExtra("username");
    final String password = intent.getStringExtra("password");
    return new StringRequest(
            Request.Method.POST,
            "https://feedapp.example/api/android/feed",
            new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                // Cleared before parsing, so the next page can be requested whatever the body
                // holds.
                loading = false;
                try {
                  JSONArray result = new JSONArray(response);
                  // A one-element array is read as a status marker: "over" of "yes" shows the
                  // empty view, "no" shows the list and parses that element as a question, "yez"
                  // shows the list and adds nothing. An empty or longer array goes straight to
                  // parseQuestions.
                  if(result.length() == 1){
                    try {
                      JSONObject jsonObject = result.getJSONObject(0);
                      String over = jsonObject.getString("over");
                      if (over.equals("yes")){
                        emptyRefresh.setVisibility(View.VISIBLE);
                        swipeRefresh.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                      }
                      if (over.equals("no")){
                        emptyRefresh.setVisibility(View.GONE);
                        swipeRefresh.setVisibility(View.VISIBLE);
                        parseQuestions(result);
                        progressBar.setVisibility(View.GONE);
                      }
                      if (over.equals("yez")){
                        emptyRefresh.setVisibility(View.GONE);
                        swipeRefresh.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                      }

                    } catch (JSONException e) {
                      // A single element without an "over" key lands here, so it is not shown as a
                      // question and the empty view appears.
                      emptyRefresh.setVisibility(View.VISIBLE);
                      swipeRefresh.setVisibility(View.GONE);
                      e.printStackTrace();
                      progressBar.setVisibility(View.GONE);
                    }
                  } else {
                    emptyRefresh.setVisibility(View.GONE);
                    swipeRefresh.setVisibility(View.VISIBLE);
                    parseQuestions(result);
                    progressBar.setVisibility(View.GONE);
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                loading = false;
                // Undoes loadNextPage's increment so the failed page is asked for again: a failed
                // request for page 3 puts page back from 4 to 3.
                HomeFragment.this.page--;
                emptyRefresh.setVisibility(View.GONE);
                swipeRefresh.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
              }
            }
    ) {
      @Override
      protected Map<String, String> getParams() {
        Map<String, String>  params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        // Uses the parameter, not the field, so the number sent is the one fixed when the request
        // was built.
        params.put("page", String.valueOf(page));
        return params;
      }
    };
  }

  public void onAttachActivity(Activity activity) {
  }

  public void onDetach(Activity activity) {
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    // loadNextPage runs before the adapter and swipeRefresh are assigned below; this works because
    // Volley delivers responses later on the main thread, after onCreateView returns, by which
    // time both are set.
    Context  context = getContext();
    SharedPreferences sharedPref = context.getSharedPreferences("userdetails", Context.MODE_PRIVATE);
    colors = sharedPref.getString("colors", ""); //CHECK IF COLORED THEME IS ON
    if (!colors.equals("") && !colors.equals("off") && !colors.equals(null)) {
      rootView = inflater.inflate(R.layout.fragment_home_colored, container, false);
    } else {
      rootView = inflater.inflate(R.layout.fragment_home, container, false);
    }
    
    emptyRefresh = (SwipeRefreshLayout) this.rootView.findViewById(R.id.mEmpty);
    // Has to be found before loadNextPage, since buildFeedRequest makes it visible straight away.
    progressBar =  (SmoothProgressBar) getActivity().findViewById(R.id.loadFeed);


    
    // Setup RecyclerView, Adapter and set it to RecyclerView.
    recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recyclerView);
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(layoutManager);
    
    // Prefetch is turned off, so rows are bound only when they come into view.
    layoutManager.setItemPrefetchEnabled(false);
    
    questions = new ArrayList<>();
    // Kept if the view is recreated on the same fragment instance; a new fragment builds its own
    // queue.
    if (requestQueue == null) {
      requestQueue = Volley.newRequestQueue(getContext());
    }
    loadNextPage();
    
    showEmptyState();
    
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // canScrollVertically(1) is false at the bottom of the list, and also when the list is
        // shorter than the screen; the toast shows even when loadNextPage returns early because a
        // page is still loading.
        if (!recyclerView.canScrollVertically(1)) {
          Toast.makeText(getContext(), getString(R.string.loading), Toast.LENGTH_SHORT).show();
          loadNextPage();
        }
      }
    });
    
    final Intent intent = getActivity().getIntent();
    final String username = intent.getStringExtra("username");
    final String password = intent.getStringExtra("password");
    adapter = new QuestionsAdapter(questions, getContext(), username, password);
    recyclerView.setAdapter(adapter);
    
    swipeRefresh = (SwipeRefreshLayout) this.rootView.findViewById(R.id.swipeContainer);
    // Clears the list and resets page and loading, so page 1 is fetched even if an older request
    // is pending; the host must be Feed or the cast throws ClassCastException. The spinner stops
    // at once and the progress bar shows loading instead.
    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        questions.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        loading = false;
        loadNextPage();
        showEmptyState();
        ((Feed)getActivity()).refreshCounters();
        swipeRefresh.setRefreshing(false);
      }
    });

    // Configure the refreshing colors
    swipeRefresh.setColorSchemeResources(R.color.selected);

    emptyRefresh.setColorSchemeResources(R.color.selected);
    // Same reset as the list's refresh, used while the empty view is on screen.
    emptyRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        questions.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        loading = false;
        loadNextPage();
        showEmptyState();
        ((Feed)getActivity()).refreshCounters();
        emptyRefresh.setRefreshing(false);
      }
    });
    
    
    return this.rootView;
  }
  
  public void onStart(Activity activity) {
  }

  public void onStop(Activity activity) {
  }
  
  /**
   * The tapped view's direct parent is the feed row, whose hidden genId view holds the question id
   * passed to AnswerLook with the credentials.
   */
  public void openComments(Activity activity, View view) {
    View parentRow = (View) view.getParent();
    TextView idView = (TextView)parentRow.findViewById(R.id.genId);
    String questionId = idView.getText().toString();
    final Intent intent = activity.getIntent();
    final String username = intent.getStringExtra("username");
    final String password = intent.getStringExtra("password");
    Intent answerIntent = new Intent(activity, AnswerLook.class);
    answerIntent.putExtra("username",username);
    answerIntent.putExtra("password",password);
    answerIntent.putExtra("questionid",questionId);
    activity.startActivity(answerIntent);
    
  }
  /**
   * Updates the row before the server answers: the shown count goes from "4" to "5", and the
   * button is marked liked and disabled so the row can't send a second like; the count text must
   * be an integer or parseInt throws NumberFormatException.
   */
  public void Like (Activity activity, View view) {
    LikeButton likebox = (LikeButton) view;
    View parentRow = (View) view.getParent();
    TextView idView = (TextView)parentRow.findViewById(R.id.genId);
    TextView likeToView = (TextView)parentRow.findViewById(R.id.genToslogin2);
    TextView likeCountView = (TextView)parentRow.findViewById(R.id.genLikenum);
    String questionId = idView.getText().toString();
    String likeTo = likeToView.getText().toString();
    String likeCountText = likeCountView.getText().toString();
    int likeCount = Integer.parseInt(likeCountText) +1;
    likeCountView.setText(likeCount + "");
    view.setClickable(false);
    likebox.setLiked(true);
    likebox.setEnabled(false);
    likeQuestion(activity,questionId,likeTo);
    
  }
  
  /**
   * Passes the URL from the row's genPhotourl view, with pictype "photo".
   */
  public void openPhoto (Activity activity, View view) {
    View parentRow = (View) view.getParent();
    TextView photoUrlView = (TextView)parentRow.findViewById(R.id.genPhotourl);
    String photoUrl = photoUrlView.getText().toString();
    Intent photoIntent = new Intent(activity, Photo.class);
    photoIntent.putExtra("photourl",photoUrl);
    photoIntent.putExtra("pictype","photo");
    activity.startActivity(photoIntent);
    
  }
  
  //Open Profile
  public void openProfileU (Activity activity, View view) {
    // The login comes from the row's genToslogin view and is passed to User with the credentials.
    View parentRow = (View) view.getParent();
    TextView loginView = (TextView)parentRow.findViewById(R.id.genToslogin);
    String login = loginView.getText().toString();
    final Intent intent = activity.getIntent();
    final String username = intent.getStringExtra("username");
    final String password = intent.getStringExtra("password");
    Intent profileIntent = new Intent(activity, User.class);
    profileIntent.putExtra("username",username);
    profileIntent.putExtra("password",password);
    profileIntent.putExtra("user",login);
    activity.startActivity(profileIntent);
    
  }
  

  public void poppy (Activity activity, View view) {
    // Unlike the other handlers, this searches inside the tapped view itself rather than its
    // parent.
    TextView publisherView = (TextView)view.findViewById(R.id.textViewPublisher);
    String publisher = publisherView.getText().toString();
    // Drops the first character, so "@anna" becomes "anna"; empty text makes substring(1) throw.
    String login = publisher.substring(1);
    final Intent intent = activity.getIntent();
    final String username = intent.getStringExtra("username");
    final String password = intent.getStringExtra("password");
    Intent profileIntent = new Intent(activity, User.class);
    profileIntent.putExtra("username",username);
    profileIntent.putExtra("password",password);
    profileIntent.putExtra("user",login);
    // Request code 2 returns the User result to the host activity's onActivityResult.
    activity.startActivityForResult(profileIntent,2);
    
  }
  

  public void onResume(Activity activity) {
  }
  
  public void onPause(Activity activity) {
  }
  
  public void onDestroy(Activity activity) {
  }
  
  public void onDestroyView(Activity activity) {
  }

}

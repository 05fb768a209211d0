package me.slon.slon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
  private SwipeRefreshLayout emptyRefresh;
  private SmoothProgressBar progressBar;
  private RecyclerView recyclerView;
  private List<ProfileData> questions;
  private RecyclerView.LayoutManager layoutManager;
  private RequestQueue requestQueue;
  private static RequestQueue likeQueue;
  private int page = 1;
  private boolean loading;
  private RecyclerView.Adapter adapter;
  private View rootView;

    private String formatTimeAgo(long yourtime) {
        long yourmilliseconds = yourtime;
        Date yourdate = new Date(yourmilliseconds);

        long secondsSinceEpoch = System.currentTimeMillis();
        Date timedate = new Date(secondsSinceEpoch);
        String result = "xx";
        try {
            SimpleDateFormat hours = new SimpleDateFormat("H:mm");
            SimpleDateFormat sdf = new SimpleDateFormat("DDD");

            String yourday = sdf.format(yourdate);
            String thisday = sdf.format(timedate);
            int toString = (int) ((secondsSinceEpoch + TimeZone.getDefault().getOffset(secondsSinceEpoch)) / 86400000L - (yourmilliseconds + TimeZone.getDefault().getOffset(yourmilliseconds)) / 86400000L);
            if (toString < 7 && toString >= 0) {
                if (toString == 1) {
                    result = getString(R.string.lastseen_yes);
                } else if (toString == 0) {
                    result = hours.format(yourdate);

                } else {
                    result = toString + " " + getString(R.string.lastseen_d);
                }
            } else {
                if (toString < 0) {
                    int plusString = Integer.parseInt(thisday) + 365;
                    toString = plusString - Integer.parseInt(yourday);
                }
                if (toString < 60) {
                    toString = (int) Math.ceil(toString / 7);
                    result = toString + " " + getString(R.string.lastseen_w);
                } else {
                    toString = (int) Math.ceil(toString / 30);
                    result = toString + " " + getString(R.string.lastseen_m);
                }
            }
        } catch (Exception e) {

        }
        return result;
    }
  
  private void showEmptyState() {
    
  }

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
    recyclerView.getRecycledViewPool().clear();
    adapter.notifyDataSetChanged();

  }
  
  private void loadNextPage() {
    if (loading) {
      return;
    }
    loading = true;
      requestQueue.add(buildFeedRequest(page));
    page++;
  }
  
  private StringRequest buildFeedRequest(final int p) {
    progressBar.setVisibility(View.VISIBLE);
    final Intent intent = getActivity().getIntent();
    final String username = intent.getStringExtra("username");
    final String password = intent.getStringExtra("password");
    final int page = p;
    return new StringRequest(
            Request.Method.POST,
            "https://feedapp.example/api/android/feed",
            new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                loading = false;
                try {
                  JSONArray result = new JSONArray(response);
                  if(result.length() == 1){
                    try {
                      JSONObject jsonObject = result.getJSONObject(0);
                      String wow = jsonObject.getString("over");
                      if (wow.equals("yes")){
                        emptyRefresh.setVisibility(View.VISIBLE);
                        swipeRefresh.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                      }
                      if (wow.equals("no")){
                        emptyRefresh.setVisibility(View.GONE);
                        swipeRefresh.setVisibility(View.VISIBLE);
                        parseQuestions(result);
                        progressBar.setVisibility(View.GONE);
                      }
                      if (wow.equals("yez")){
                        emptyRefresh.setVisibility(View.GONE);
                        swipeRefresh.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                      }

                    } catch (JSONException e) {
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

    Context  context = getContext();
    SharedPreferences sharedPref = context.getSharedPreferences("userdetails", Context.MODE_PRIVATE);
    colors = sharedPref.getString("colors", ""); //CHECK IF COLORED THEME IS ON
    if (!colors.equals("") && !colors.equals("off") && !colors.equals(null)) {
      rootView = inflater.inflate(R.layout.fragment_home_colored, container, false);
    } else {
      rootView = inflater.inflate(R.layout.fragment_home, container, false);
    }
    
    emptyRefresh = (SwipeRefreshLayout) this.rootView.findViewById(R.id.mEmpty);
    progressBar =  (SmoothProgressBar) getActivity().findViewById(R.id.loadFeed);


    
    // Setup RecyclerView, Adapter and set it to RecyclerView.
    recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recyclerView);
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(layoutManager);
    
    layoutManager.setItemPrefetchEnabled(false);
    
    questions = new ArrayList<>();
    if (requestQueue == null) {
      requestQueue = Volley.newRequestQueue(getContext());
    }
    loadNextPage();
    
    showEmptyState();
    
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (!recyclerView.canScrollVertically(1)) {
          Toast.makeText(getContext(), HomeFragment.this.getString(R.string.loading), Toast.LENGTH_SHORT).show();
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
  
  public void openComments(Activity activity, View view) {
    View parentRow = (View) view.getParent();
    TextView qid = (TextView)parentRow.findViewById(R.id.genId);
    String mycid = qid.getText().toString();
    final Intent intent = activity.getIntent();
    final String username = intent.getStringExtra("username");
    final String password = intent.getStringExtra("password");
    Intent inich = new Intent(activity, AnswerLook.class);
    inich.putExtra("username",username);
    inich.putExtra("password",password);
    inich.putExtra("questionid",mycid);
    activity.startActivity(inich);
    
  }
  public void Like (Activity activity, View view) {
    LikeButton likebox = (LikeButton) view;
    View parentRow = (View) view.getParent();
    TextView qid = (TextView)parentRow.findViewById(R.id.genId);
    TextView lto = (TextView)parentRow.findViewById(R.id.genToslogin2);
    TextView lnum = (TextView)parentRow.findViewById(R.id.genLikenum);
    String mycid = qid.getText().toString();
    String mylc = lto.getText().toString();
    String mylikenum1 = lnum.getText().toString();
    int copyByKeyword = Integer.parseInt(mylikenum1) +1;
    String mylikenum = copyByKeyword+"";
    lnum.setText(mylikenum);
    view.setClickable(false);
    likebox.setLiked(true);
    likebox.setEnabled(false);
    likeQuestion(activity,mycid,mylc);
    
  }
  
  public void openPhoto (Activity activity, View view) {
    View parentRow = (View) view.getParent();
    TextView qid = (TextView)parentRow.findViewById(R.id.genPhotourl);
    String mycid = qid.getText().toString();
    Intent inich = new Intent(activity, Photo.class);
    inich.putExtra("photourl",mycid);
    inich.putExtra("pictype","photo");
    activity.startActivity(inich);
    
  }
  
  //Open Profile
  public void openProfileU (Activity activity, View view) {
    View parentRow = (View) view.getParent();
    TextView qid = (TextView)parentRow.findViewById(R.id.genToslogin);
    String mycid = qid.getText().toString();
    final Intent intent = activity.getIntent();
    final String username = intent.getStringExtra("username");
    final String password = intent.getStringExtra("password");
    Intent inich = new Intent(activity, User.class);
    inich.putExtra("username",username);
    inich.putExtra("password",password);
    inich.putExtra("user",mycid);
    activity.startActivity(inich);
    
  }
  

  public void poppy (Activity activity, View view) {
    TextView qid = (TextView)view.findViewById(R.id.textViewPublisher);
    String mycid = qid.getText().toString();
    String mycion = mycid.substring(1);
    final Intent intent = activity.getIntent();
    final String username = intent.getStringExtra("username");
    final String password = intent.getStringExtra("password");
    Intent inich = new Intent(activity, User.class);
    inich.putExtra("username",username);
    inich.putExtra("password",password);
    inich.putExtra("user",mycion);
    activity.startActivityForResult(inich,2);
    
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

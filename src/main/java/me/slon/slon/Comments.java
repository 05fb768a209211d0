/*
 * Shows the paged comment thread for the question in the "questionid" extra and lets the user
 * post, delete and mention. onCreate styles the screen and queues page 1. After that, loadNextPage
 * queues later pages whenever the list is scrolled to its top row. parseComments inserts each item
 * at index 0, so every batch appears above the rows already shown, in reverse of the server's
 * order. The page and loading fields are shared by loadNextPage, the request callbacks and the
 * post/delete handlers; the post and delete handlers reset both and reload from page 1 after a
 * "success" reply. Every request posts the username and password extras from the launching intent.
 */
package me.slon.slon;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.format.DateUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comments extends androidx.appcompat.app.AppCompatActivity {

    private RecyclerView.Adapter mAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Shown by mAdapter. Index 0 is the top row, which is where rows from later-requested pages
     * are inserted.
     */
    private List<CommentItem> comments;
    private com.android.volley.RequestQueue mRequestQueue;
    private ImageView sendButton;
    private ProgressBar progressBar;
    private EditText commentInput;
    /**
     * The next page number to request. It starts at 1, is advanced by loadNextPage and is stepped
     * back by a failed request.
     */
    private int page = 1;
    /**
     * True while a page request is in flight. It is cleared by either callback and by the reloads
     * after a post or delete.
     */
    private boolean loading;
    private String themeColor;

    /**
     * Counts whole calendar days in the device's time zone, not 24-hour spans. For example, 23:50
     * yesterday to 00:10 today counts as 1 day.
     */
    private String formatTimestamp(long timestamp){

        long now = System.currentTimeMillis();
        int value;


        try{
            // Time-of-day format used when the date is today, for example 9:05.
            DateFormat sdf = new SimpleDateFormat("H:mm");

            // DDD is the day of the year (1 to 366). It is used only when the timestamp falls on a
            // later day than now.
            DateFormat dateFormat= new SimpleDateFormat("DDD");
            Date nowDate = new Date(now);
            Date thenDate = new Date(timestamp);
            String thenDayOfYear = dateFormat.format(thenDate);
            String todayDayOfYear = dateFormat.format(nowDate);

            // Shifts both instants by the local offset, then subtracts whole day indices. Example:
            // at UTC+2, 23:50 yesterday local and 00:10 today local fall on day indices n-1 and n,
            // so the difference is 1.
            int difference = (int) ((now + TimeZone.getDefault().getOffset(now)) / DateUtils.DAY_IN_MILLIS - (timestamp + TimeZone.getDefault().getOffset(timestamp)) / DateUtils.DAY_IN_MILLIS);


            // Differences of 0 to 6 days skip the week and month branches and go straight to the
            // daily labels below.
            if((difference<7) && (difference>=0)) {
                value = difference;
            }
            else {
                // a date after today (a clock ahead of the device's) is counted back across a year
                if(difference<0) {
                    // Example: today is day 10 and the timestamp is day 12, which gives 10 + 365 -
                    // 12 = 363; that value is then shown in months.
                    value = (Integer.parseInt(todayDayOfYear) + 365) - Integer.parseInt(thenDayOfYear);
                } else{
                    value = difference;
                }
                // MONTH
                if(value>=60){
                    // value/30 is integer division, so 75 days gives 2 months. 60 is the lowest
                    // value shown in months.
                    int month = (int) Math.ceil(value/30);
                    return month + " " + getString(R.string.lastseen_m);
                }
                // WEEK
                if(value>=7) {
                    // Covers 7 to 59 days: with integer division, 13 days gives 1 week and 59
                    // gives 8 weeks.
                    int week = (int) Math.ceil(value/7);
                    return week + " " + getString(R.string.lastseen_w);
                }
            }

            String ord = "";
            // 1 shows the yesterday label and 0 the H:mm time. Values 2 to 6 show the number
            // followed by the day label, for example "3 " plus lastseen_d.
            if(value == 1) ord = getString(R.string.lastseen_yes);
            else if(value == 0) ord = sdf.format(thenDate);
            else ord = value + " " + getString(R.string.lastseen_d);

            return ord;

        } catch(Exception e){
            // Any exception in the steps above, such as a parse failure, yields the literal "xx".
            return "xx";
        }

    }

    private void parseComments(JSONArray response){

        // Each element becomes one CommentItem inserted at index 0, so a batch [a, b, c] ends up
        // above the existing rows as c, b, a.
        for (int i = 0; i < response.length(); i++){

            CommentItem commentItem = new CommentItem();
            try {
                JSONObject jsonObject = response.getJSONObject(i);

                // Date of the comment, sent in seconds
                long timestamp = Long.parseLong(jsonObject.getString("date")) * 1000;

                commentItem.setAvatar(jsonObject.getString("image"));
                commentItem.setName(jsonObject.getString("name"));
                commentItem.setBody(jsonObject.getString("publisher"));
                commentItem.setDate(formatTimestamp(timestamp));
                commentItem.setUserLog(jsonObject.getString("login"));
                commentItem.setReplyable(jsonObject.getString("mine"));
                commentItem.setCommentId(jsonObject.getString("id"));

            } catch (JSONException e) {
                // A missing or malformed field is only logged: the item is still added, holding
                // whatever setters ran before the failure.
                e.printStackTrace();
            }

            comments.add(0,commentItem);
        }

        // Jumps to the bottom row after each batch, then notifies that the whole data set changed,
        // since rows were inserted at the front.
        mRecyclerView.scrollToPosition(comments.size() - 1);
        mAdapter.notifyDataSetChanged();

    }

    private boolean isScrolledToTop(RecyclerView recyclerView){
        // An empty list reports false, so scroll events on an empty list never request a page.
        if (recyclerView.getAdapter().getItemCount() == 0) {
            return false;
        }
        int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        // findFirstVisibleItemPosition counts a partly visible row, so this is true as soon as any
        // part of row 0 is on screen.
        return (position == 0);
    }

    /**
     * The page argument is captured for getParams, while the error callback steps back the field.
     * Both hold the same number because loadNextPage passes the field before incrementing it.
     */
    private com.android.volley.toolbox.StringRequest buildCommentsRequest(final int page){

        Intent i = getIntent();
        final String username = i.getStringExtra("username");
        final String password = i.getStringExtra("password");
        final String qid = i.getStringExtra("questionid");

        // The progress bar appears when the request is built and is hidden again by either
        // callback.
        progressBar.setVisibility(View.VISIBLE);
        com.android.volley.toolbox.StringRequest jsonRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST, "https://api.example/api/android/comments",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading = false;

                        progressBar.setVisibility(View.GONE);
                        try {
                            // A body that is not a JSON array is logged and leaves the list
                            // unchanged.
                            JSONArray jsonArray = new JSONArray(response);
                            parseComments(jsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                loading = false;
                // loadNextPage has already advanced the field, so this undoes that step. Example:
                // a failed page 3 had moved page to 4, and this sets it back to 3 for the next
                // attempt.
                Comments.this.page--;

                progressBar.setVisibility(View.GONE);
            }

        }) {
            @Override
            protected Map<String, String> getParams() {

                // Sent as a form POST. qid comes from the "questionid" extra.
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                params.put("page", String.valueOf(page));
                params.put("qid", qid);

                return params;
            }
        };

        return jsonRequest;

    }

    private String encodeComment(String comment){

        // URLEncoder turns spaces into '+' and other reserved characters into %XX using the
        // platform default charset. escapeJava then backslash-escapes any characters it covers.
        // Volley form-encodes the result once more when it sends the request.
        comment = URLEncoder.encode(comment);
        comment = StringEscapeUtils.escapeJava(comment);
        return comment;

    }

    private void loadNextPage(){
        // Drops overlapping requests, for example several scroll-state changes while the list
        // stays at its top.
        if (loading) {
            return;
        }
        loading = true;

        com.android.volley.toolbox.StringRequest req = buildCommentsRequest(page);
        mRequestQueue.add(req);
        // The page advances as soon as the request is queued. A further trigger while a request
        // is in flight asks for nothing, and a failed page is asked for again.
        page += 1;
    }

    private void checkCommentPermission(){

        Intent i = getIntent();
        // Fetch arguments from the intent
        final String username = i.getStringExtra("username");
        final String password = i.getStringExtra("password");
        final String qid = i.getStringExtra("questionid");

        com.android.volley.toolbox.StringRequest jsonRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST, "https://api.example/api/android/commentpermission",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Only an exact "success" reply, after trimming, reveals the input bar
                        // (perm1) and the send icon (perm2). Any other reply text is shown as a
                        // toast, and a network error shows nothing.
                        if (response.trim().equals("success")){

                            LinearLayout ll = (LinearLayout) findViewById(R.id.perm1);
                            ImageView imageView = (ImageView) findViewById(R.id.perm2);
                            ll.setVisibility(View.VISIBLE);
                            imageView.setVisibility(View.VISIBLE);

                        }else {
                            Toast.makeText(Comments.this, response, Toast.LENGTH_LONG).show();
                        }
                    }

                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {

            }

        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("username", username);
                params.put("password", password);
                params.put("qid", qid);

                return params;
            }
        };

        mRequestQueue.add(jsonRequest);
    }

    /**
     * Asks the server to delete the comment with this id. On "success" the whole thread reloads
     * from page 1; any other reply, or an error, leaves the list as it is.
     */
    public void deleteComment(final String commentId){

        Intent i = getIntent();
        final String username = i.getStringExtra("username");
        final String password = i.getStringExtra("password");

        com.android.volley.toolbox.StringRequest jsonRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST, "https://api.example/api/android/deletecomment",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (response.trim().equals("success")){

                            // The list is cleared and reset to page 1 before loading, so fresh
                            // items are not prepended to stale ones.
                            comments.clear();
                            mAdapter.notifyDataSetChanged();
                            page = 1;
                            loading = false;
                            loadNextPage();
                        }
                    }

                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {

            }

        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("username", username);
                params.put("password", password);
                // "" + commentId turns a null id into the string "null".
                params.put("id", "" + commentId);

                return params;
            }
        };

        mRequestQueue.add(jsonRequest);
    }

    public void mentionUser(String login){

        String commentBody = commentInput.getText().toString();

        commentBody = commentBody + " @" + login + ",";
        commentBody = commentBody.trim() + " ";
        commentInput.setText(commentBody);

    }

    public void comment(View view){

        // Whitespace-only input sends nothing and leaves the button state unchanged.
        if (!commentInput.getText().toString().trim().isEmpty()) {

            progressBar.setVisibility(View.VISIBLE);
            // The button stays disabled until a reply or an error arrives, so repeated taps cannot
            // post the same comment twice.
            sendButton.setClickable(false);
            final String comment = commentInput.getText().toString();
            Intent i = getIntent();
            final String username = i.getStringExtra("username");
            final String password = i.getStringExtra("password");
            final String qid = i.getStringExtra("questionid");

            com.android.volley.toolbox.StringRequest jsonRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST, "https://api.example/api/android/comment",
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            if (response.trim().equals("success")) {

                                // Same reload as after a delete, so the new comment arrives with
                                // page 1. The input box is cleared only on success.
                                comments.clear();
                                mAdapter.notifyDataSetChanged();
                                page = 1;
                                loading = false;
                                loadNextPage();
                                commentInput.setText("");
                                progressBar.setVisibility(View.GONE);
                                sendButton.setClickable(true);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                sendButton.setClickable(true);
                            }
                        }

                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {

                    progressBar.setVisibility(View.GONE);
                    sendButton.setClickable(true);

                }

            }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<String, String>();

                    params.put("username", username);
                    params.put("password", password);
                    // The question id goes out under the key "id" for this endpoint, while the
                    // list request uses "qid".
                    params.put("id", "" + qid);
                    params.put("comment", encodeComment(comment));

                    return params;
                }
            };

            mRequestQueue.add(jsonRequest);
        }
    }

    @Override
    public void onBackPressed() {
        // Applies the same transition pair as onCreate when leaving.
        super.onBackPressed();
        overridePendingTransition(R.anim.swipeback_stack_right_in, R.anim.swipeback_stack_right_out);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be applied before the content view is inflated. Any stored value other
        // than "" or "off" selects Purple2.
        SharedPreferences prefs = getSharedPreferences("userdetails", MODE_PRIVATE);
        themeColor = prefs.getString("colors", "");

        if((!themeColor.equals("")) && (!themeColor.equals("off")) && (!themeColor.equals(null))) {
            getTheme().applyStyle(R.style.Purple2, true);
        } else {
            getTheme().applyStyle(R.style.NonPurple, true);
        }

        super.onCreate(savedInstanceState);
        com.a.a.s.a(this, "YOUR_APP_KEY");
        // swipeback settings
        overridePendingTransition(R.anim.swipeback_stack_right_in, R.anim.swipeback_stack_right_out);
        // Content comes in through SwipeBack, so every view lookup must follow this call.
        com.hannesdorfmann.swipeback.SwipeBack.attach(this, com.hannesdorfmann.swipeback.Position.LEFT).setContentView(R.layout.comments)
                .setSwipeBackView(R.layout.swipe);

        commentInput = (EditText) findViewById(R.id.comment);
        sendButton = (ImageView) findViewById(R.id.cBt);

        //  custom app bar
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar);

        // The custom bar's views are found by name, after setCustomView has added them.
        TextView actionBarTitle = (TextView)findViewById( getResources().getIdentifier( "action_bar_title", "id", getPackageName() ) );
        actionBarTitle.setText(R.string.title_activity_comments);
        progressBar = (ProgressBar)findViewById( getResources().getIdentifier( "barProgress", "id", getPackageName() ) );

        ImageView backBtn = (ImageView) findViewById( getResources().getIdentifier( "back", "id", getPackageName() ) );

        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishes directly, without the transition that onBackPressed adds.
                finish();
            }
        });

        // night mode && colors
        if((!themeColor.equals("")) && (!themeColor.equals("off")) && (!themeColor.equals(null))) {
            // Dark variant: purple3 back icon, dark background and input bar, and white input text
            // with an "online"-coloured hint. sLine is hidden in both variants.
            actionBarTitle.setTextColor(getResources().getColor(R.color.white));
            backBtn.setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.purple3));
            findViewById(R.id.sLine).setVisibility(View.GONE);
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.cn1);
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));
            LinearLayout inputBar = (LinearLayout) findViewById(R.id.perm1);
            inputBar.setBackgroundColor(getResources().getColor(R.color.darktheme_tabbar));
            EditText editText = (EditText) findViewById(R.id.comment);
            editText.setBackground(getResources().getDrawable(R.drawable.chatty));
            editText.setTextColor(getResources().getColor(R.color.white));
            editText.setHintTextColor(getResources().getColor(R.color.online));

        }
        else {
            // Light variant: white background and input bar, newicon-tinted back icon and dark
            // gray input text.
            actionBarTitle.setTextColor(getResources().getColor(R.color.white));
            backBtn.setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.newicon));
            findViewById(R.id.sLine).setVisibility(View.GONE);
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.cn1);
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.white));
            LinearLayout inputBar = (LinearLayout) findViewById(R.id.perm1);
            inputBar.setBackgroundColor(getResources().getColor(R.color.white));
            EditText editText = (EditText) findViewById(R.id.comment);
            editText.setBackground(getResources().getDrawable(R.drawable.chatty));
            editText.setTextColor(getResources().getColor(R.color.darkgray));
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        comments = new ArrayList<>();
        mRequestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);

        // Queued before the adapter exists. Volley delivers the reply on the main thread only
        // after onCreate has returned, so parseComments finds mAdapter already set.
        loadNextPage();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Every scroll-state change while row 0 is visible asks for the next page;
                // loadNextPage drops the call if a page is already loading.
                if (isScrolledToTop(recyclerView)) {
                    loadNextPage();
                }
            }
        });

        mAdapter = new CommentAdapter(comments,this);
        mRecyclerView.setAdapter(mAdapter);
        // Decides whether the comment input bar is revealed.
        checkCommentPermission();

        final ImageView sendIcon = (ImageView) this.findViewById(R.id.cBt);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The send icon is gray for blank or whitespace-only text and accent-coloured
                // otherwise, matching the check in comment().
                if(commentInput.getText().toString().trim().isEmpty()){

                    sendIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(Comments.this, R.color.gray),
                            PorterDuff.Mode.SRC_IN);
                }else {

                    sendIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(Comments.this, R.color.colorAccent),
                            PorterDuff.Mode.SRC_IN);
                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted, each time the screen comes to the
        // foreground.
        nMgr.cancelAll();
    }

    public void openProfile(View view){

        // Reads the login from the userlog TextView in the same parent row as the tapped view. A
        // row whose userlog reads "bob" opens bob's profile with the current credentials.
        View parentRow = (View) view.getParent();
        TextView userLogin = (TextView) parentRow.findViewById(R.id.userlog);
        String user = userLogin.getText().toString();
        Intent i = getIntent();
        final String username = i.getStringExtra("username");
        final String password = i.getStringExtra("password");
        Intent in = new Intent(this, User.class);
        in.putExtra("username", username);
        in.putExtra("password", password);
        in.putExtra("user", user);
        startActivity(in);

    }

}

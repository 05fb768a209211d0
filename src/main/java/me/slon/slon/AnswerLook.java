/*
 * Shows one answered question. The activity reads credentials and a question id from its launching
 * intent, applies a colour theme from saved preferences, lays out the views, then starts
 * AnswerTask. That task's background step only queues Volley POST requests for the answer and for
 * the current like state; their callbacks fill the views, set the like button and build the custom
 * action bar with its bookmark menu. Like, unlike and bookmark actions post to the service with
 * the same intent credentials, and the open* click handlers launch the comments, likes, photo and
 * profile screens. The bookmarked, likeButton and videoView fields are shared across these
 * callbacks.
 */
package me.slon.slon;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hannesdorfmann.swipeback.Position;
import com.hannesdorfmann.swipeback.SwipeBack;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerLook extends AppCompatActivity {
    private TextView titleView;
    /**
     * Bookmark state as 0 or 1, set from the answer's "bookmarked" field and flipped after each
     * successful add or remove request; toggleBookmark reads it to pick the add or remove request.
     */
    private int bookmarked = 0;
    /**
     * Read once in onCreate from the "colors" preference and read again by setupActionBar, so
     * onCreate must assign it before any answer response can arrive.
     */
    private String colorSetting;
    /**
     * Assigned in onCreate and driven by the like, unlike and iflike response callbacks, each of
     * which makes it visible and sets its checked state from the reply.
     */
    private LikeButton likeButton;
    /**
     * YouTube embed view, sized to 16:9 in onCreate; showAnswer shows or hides it depending on the
     * answer's video field.
     */
    private WebView videoView;

    /**
     * Turns a millisecond timestamp into a short relative label: the time of day for today, a
     * fixed string for one day ago, "N <days>" up to six days, then weeks below 60 days and months
     * beyond that.
     */
    private String formatLastSeen(long lastSeen) {

        long now = System.currentTimeMillis();
        String lastSeenString;
        try {

            // Both formatters use the default time zone, matching the zone offset applied to the
            // day arithmetic below; "DDD" yields the day of the year, zero-padded to three digits.
            DateFormat timeFormat = new SimpleDateFormat("H:mm");
            DateFormat dayFormat = new SimpleDateFormat("DDD");

            Date currentDate = new Date(now);
            Date messageDate = new Date(lastSeen);

            String formattedDate = dayFormat.format(messageDate);
            String formattedNow = dayFormat.format(currentDate);

            // Each timestamp is shifted by the default zone's offset before whole-day division, so
            // dayDiff counts local calendar-day boundaries rather than 24-hour spans; for example,
            // 23:50 yesterday and 00:10 today are 20 minutes apart but give dayDiff 1.
            int dayDiff = (int) ((now + TimeZone.getDefault().getOffset(now)) / DateUtils.DAY_IN_MILLIS - (lastSeen + TimeZone.getDefault().getOffset(lastSeen)) / DateUtils.DAY_IN_MILLIS);

            if (dayDiff < 7 && dayDiff >= 0) {

                if (dayDiff == 1) {
                    lastSeenString = getString(R.string.lastseen_yes);
                } else if (dayDiff == 0) {
                    // Same local day: only the time is shown, for example "9:05" with the H:mm
                    // pattern.
                    lastSeenString = timeFormat.format(messageDate);
                } else {
                    // Two to six days, for example dayDiff 4 gives "4 " followed by the lastseen_d
                    // string.
                    lastSeenString = dayDiff+" "+getString(R.string.lastseen_d);
                }

            } else {

                if (dayDiff < 0) {
                    // A timestamp later than now gives a negative dayDiff, which is recomputed
                    // from day-of-year numbers; with now on day 100 and the stamp on day 101 this
                    // gives 100 + 365 − 101 = 364, which then takes the month branch.
                    dayDiff = Integer.parseInt(formattedNow) + 365 - Integer.parseInt(formattedDate);
                }

                if (dayDiff < 60) {
                    // dayDiff / 7 is integer division done before Math.ceil, so 7 to 13 days give
                    // 1, 14 to 20 give 2, and 59 days give 8.
                    int w = (int) Math.ceil(dayDiff / 7);
                    lastSeenString = w+" "+getString(R.string.lastseen_w);
                } else {
                    // Also integer division: 60 days gives 2, 89 gives 2, 90 gives 3, and 364
                    // gives 12.
                    int m = (int) Math.ceil(dayDiff / 30);
                    lastSeenString = m+" "+getString(R.string.lastseen_m);
                }

            }

        } catch (Exception e) {
            // Any exception raised in the steps above produces the literal "xx" label instead of
            // propagating to the caller.
            lastSeenString = "xx";
        }

        return lastSeenString;
    }

    /**
     * Kept in a field once started from onCreate; nothing else in this class reads it.
     */
    AnswerTask loadTask;

    private String decodeText(String encodedtext) {

        return StringEscapeUtils.unescapeJava(URLDecoder.decode(encodedtext));
    }

    /**
     * Its background step only enqueues two Volley requests and returns at once; the real work
     * happens in their listeners, which Volley runs on the main thread, so showAnswer can touch
     * views directly.
     */
    class AnswerTask extends AsyncTask<Void, Void, Void> {

        private String extractYoutubeId(String url) {
            String videoId = null;
            String regex = "^https?://.*(?:youtu.be/|v/|u/\\w/|embed/|watch\\?v=)([^#&?]*).*$";
            Pattern compiledPattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            Matcher matcher = compiledPattern.matcher(url);

            // matches() needs the whole URL to fit the pattern, including the leading http or
            // https; anything else leaves videoId null.
            if (matcher.matches()) {
                videoId = matcher.group(1);
            }

            return videoId;
        }

        /**
         * POSTs the intent's username, password and question id as form fields and hands the raw
         * response body to showAnswer.
         */
        private void requestAnswer() {
            final Intent intent = getIntent();
            final String username = intent.getStringExtra("username");
            final String password = intent.getStringExtra("password");
            final String questionid = intent.getStringExtra("questionid");

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://qa-service.example/api/android/getanswer",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showAnswer(response);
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

                    Map<String, String> params = new HashMap<>();
                    params.put("username", username);
                    params.put("password", password);
                    params.put("qid", questionid);

                    return params;
                }
            };
            // Each call builds a new request queue for this one request.
            Volley.newRequestQueue(AnswerLook.this).add(stringRequest);
        }

        /**
         * Parses the first entry of the response's "result" array, then fills the texts, images,
         * video and action bar from it.
         */
        private void showAnswer(String fullanswer) {
            String question = "";
            String fromUser = "";
            String toUser = "";
            String fromUserLogin = "";
            String toUserLogin = "";
            String answer = "";
            String questiondate = "";
            String commentnum = "";
            String likenum = "";
            String avatarPhoto = "";
            String attachedPhoto = "";
            String anonym = "";
            String video = "";
            String isBookmarked = "";

            try {
                // Every key below is required: a missing key, an empty result array or a body that
                // is not JSON throws JSONException, so the method logs and returns before any view
                // changes.
                JSONObject fullanswerjson  = new JSONObject(fullanswer);

                JSONArray result = fullanswerjson.getJSONArray("result");
                JSONObject answerone = result.getJSONObject(0);
                question = answerone.getString("question");
                fromUser = answerone.getString("from");
                toUser = answerone.getString("to");
                fromUserLogin = answerone.getString("fromlogin");
                toUserLogin = answerone.getString("tologin");
                answer = answerone.getString("answer");
                questiondate = answerone.getString("date");
                commentnum = answerone.getString("commentnum");
                likenum = answerone.getString("likenum");
                avatarPhoto = answerone.getString("tophoto");
                attachedPhoto = answerone.getString("photo");
                anonym = answerone.getString("anonym");
                video = answerone.getString("video");
                isBookmarked = answerone.getString("bookmarked");

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            // Only the exact string "true" counts as bookmarked; any other value clears the flag.
            if (isBookmarked.equals("true")) {
                bookmarked = 1;
            } else {
                bookmarked = 0;
            }
            // The action bar is rebuilt here, not in onCreate, because the bookmark icon and menu
            // label depend on this answer's state.
            setupActionBar(bookmarked);

            TextView questionView = (TextView) findViewById(R.id.questionLook);
            TextView questionViewFrom = (TextView) findViewById(R.id.questionFrom);
            TextView questionViewTo = (TextView) findViewById(R.id.questionTo);
            TextView genToslogin = (TextView) findViewById(R.id.genToslogin);
            TextView questionViewToLogin = (TextView) findViewById(R.id.questionToLogin);
            TextView questionAnswer = (TextView) findViewById(R.id.questionAnswer);
            TextView questionViewDate = (TextView) findViewById(R.id.questionDate);
            TextView QuestionViewComment = (TextView) findViewById(R.id.showCommentNum);
            TextView QuestionViewLikes = (TextView) findViewById(R.id.showLikeNum);
            TextView QuestionLike = (TextView) findViewById(R.id.showLike);

            // Lets links produced by Html.fromHtml in the answer text respond to taps.
            questionAnswer.setMovementMethod(LinkMovementMethod.getInstance());

            Typeface font = Typeface.createFromAsset(getAssets(),
                    "fonts/Roboto-Regular.ttf");
            questionViewTo.setText(Html.fromHtml(decodeText(toUser)), TextView.BufferType.SPANNABLE);
            questionViewTo.setTypeface(font);

            questionViewFrom.setText(Html.fromHtml(decodeText(fromUser)), TextView.BufferType.SPANNABLE);
            questionViewFrom.setTypeface(font);

            // The photo view stays in its layout state unless a file name is present; the file
            // name is also stored in the photoUrl view so openPhoto can read it later.
            if (!attachedPhoto.isEmpty()) {
                ImageView genPhoto = (ImageView)findViewById(R.id.genPhoto);
                genPhoto.setVisibility(View.VISIBLE);
                String photoPrefix = "https://qa-service.example/uploads/photos/";
                Picasso.with(AnswerLook.this).load(photoPrefix+attachedPhoto).into(genPhoto);
                TextView photourlView = (TextView) findViewById(R.id.photoUrl);
                photourlView.setText(attachedPhoto);
            }

            CircleImageView avaView = (CircleImageView) findViewById(R.id.questionPhoto);

            questionView.setText(Html.fromHtml(decodeText(question)));

            // Anonymous questions hide the sender's display name; the sender login in genToslogin
            // is still set below.
            if (anonym.equals("1")) {
                questionViewFrom.setVisibility(View.GONE);
            } else {
                questionViewFrom.setVisibility(View.VISIBLE);
            }

            genToslogin.setText(fromUserLogin);
            // The "@" prefix is part of the contract: incrementLike, decrementLike and
            // openProfileTo strip the first character to get the login back.
            questionViewToLogin.setText("@"+toUserLogin);

            questionAnswer.setText(Html.fromHtml(decodeText(answer)));

            // The date arrives in seconds and formatLastSeen expects milliseconds, for example 90
            // becomes 90000; a non-numeric value throws NumberFormatException, which is not caught
            // here.
            long temp = Long.parseLong(questiondate)*1000;
            String lastseenFormat = formatLastSeen(temp);
            questionViewDate.setText(lastseenFormat);
            QuestionViewComment.setText(getResources().getString(R.string.showcomment)+" ("+commentnum+")");
            QuestionViewLikes.setText(likenum);
            TextView showLikesView = (TextView) findViewById(R.id.showLike);
            // The like label is hidden only when the count is exactly the string "0".
            if (likenum.equals("0")) {
                showLikesView.setVisibility(View.GONE);
            } else {
                showLikesView.setVisibility(View.VISIBLE);
            }

            String photoPrefix = "https://qa-service.example/uploads/users/";
            Picasso.with(AnswerLook.this).load(photoPrefix+avatarPhoto).into(avaView);

            // Runs after the photo step, so an answer with both a photo and a video ends with the
            // photo hidden.
            if (!video.equals("")) {
                ImageView genPhoto = (ImageView)findViewById(R.id.genPhoto);

                // A link containing ".mp4" hides both the embed view and the photo; any other link
                // is treated as YouTube.
                if (video.contains(".mp4")) {
                    videoView.setVisibility(View.GONE);
                    genPhoto.setVisibility(View.GONE);
                    String videoprefix = "https://qa-service.example/uploads/videos/";
                } else {
                    videoView.setVisibility(View.VISIBLE);
                    genPhoto.setVisibility(View.GONE);
                    String vid = extractYoutubeId(video);
                    String videoprefix = "https://www.youtube.com/embed/";
                    // The extracted id is appended to the embed prefix; if extraction returned
                    // null, the URL ends in the text "null".
                    videoView.loadUrl(videoprefix+vid);
                    videoView.getSettings().setJavaScriptEnabled(true);
                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Only queues the answer and like-state requests; their order of arrival is not fixed, so
         * showAnswer and the like callback may run in either order.
         */
        protected Void runInBackground(Void... arg0) {

            Intent intent = getIntent();
            String username = intent.getStringExtra("username");
            String password = intent.getStringExtra("password");
            String questionid = intent.getStringExtra("questionid");

            requestAnswer();
            checkIfLiked();

            return null;
        }

        /**
         * Delegates to runInBackground so the work can be called without the AsyncTask override.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            return runInBackground(arg0);
        }

        /**
         * Keeps the default post-execute behaviour; the UI work is done in the Volley callbacks
         * instead.
         */
        protected void handlePostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPostExecute(Void result) {
            handlePostExecute(result);
        }
    }

    /**
     * POSTs a like for the answer id, with "user" set to the answer's recipient login, and then
     * syncs the button to the server's reply.
     */
    private void sendLike(final String answerid, final String recipient) {

        final Intent intent = getIntent();
        final String username = intent.getStringExtra("username");
        final String password = intent.getStringExtra("password");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://qa-service.example/api/android/like",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply "notliked" unchecks the button; any other body, including an
                        // error text, checks it.
                        if (response.equals("notliked")) {
                            likeButton.setVisibility(View.VISIBLE);
                            likeButton.setLiked(false);
                        } else {
                            likeButton.setVisibility(View.VISIBLE);
                            likeButton.setLiked(true);
                        }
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

                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);
                params.put("qid", answerid);
                params.put("user", recipient);

                return params;
            }
        };
        Volley.newRequestQueue(AnswerLook.this).add(stringRequest);

    }

    /**
     * Re-inflates the custom action bar each time it is called, rebinding the back and bookmark
     * views by name.
     */
    private void setupActionBar(int bookmarked) {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.al_bar);

        titleView = (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));
        titleView.setText(R.string.title_activity_answerlook);
        ImageView backpress = (ImageView) findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        // This back handler also sets RESULT_OK with "theresult" = "success", which the back
        // handler from onCreate does not do, so the caller sees a result only after this bar has
        // been built.
        backpress.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("theresult", "success");
                setResult(Activity.RESULT_OK, returnIntent);
                onBackPressed();
            }
        });
        final ImageView more = (ImageView) findViewById(getResources().getIdentifier("more", "id", getPackageName()));
        // The parameter, not the field, picks the icon; callers pass the field's current value.
        if (bookmarked == 1) {
            more.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmark_added));
        } else {
            more.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmark));
        }

        // An empty or "off" setting uses the white and newicon tints; any other value uses
        // purple3, matching the theme choice in onCreate.
        if (colorSetting.equals("") || colorSetting.equals("off") || colorSetting.equals(null)) {
            titleView.setTextColor(getResources().getColor(R.color.white));
            backpress.setColorFilter(ContextCompat.getColor(AnswerLook.this, R.color.newicon));

            more.setColorFilter(ContextCompat.getColor(AnswerLook.this, R.color.white));
        } else {
            titleView.setTextColor(getResources().getColor(R.color.white));
            backpress.setColorFilter(ContextCompat.getColor(AnswerLook.this, R.color.purple3));

            more.setColorFilter(ContextCompat.getColor(AnswerLook.this, R.color.purple3));
        }

        // The popup is created on each tap, and its single item always has id 1, which the click
        // listener checks.
        more.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final PopupMenu popup = new PopupMenu(AnswerLook.this, more);

                popup.getMenuInflater().inflate(R.menu.profile_popup, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if(item.getItemId() == 1){
                            toggleBookmark();
                        }
                        return true;
                    }
                });

                // This reads the method parameter captured when the bar was built; because every
                // bookmark toggle rebuilds the bar, the label stays in step with the field.
                if (bookmarked == 1) {
                    popup.getMenu().add(0, 1, 1, getString(R.string.b_4));
                } else {
                    popup.getMenu().add(0, 1, 1, getString(R.string.b_3));
                }
                popup.setGravity(Gravity.END);
                popup.show();
            }
        });
    }

    /**
     * Sends an add or remove request depending on the current bookmarked field; only a successful
     * response flips the flag and rebuilds the bar, so a failed request leaves the icon as it was.
     */
    private void toggleBookmark() {

        final Intent intent = getIntent();
        final String username = intent.getStringExtra("username");
        final String password = intent.getStringExtra("password");
        final String questionid = intent.getStringExtra("questionid");

        final ImageView more = (ImageView) findViewById(getResources().getIdentifier("more", "id", getPackageName()));

        StringRequest stringRequest;

        if (bookmarked == 0) {
            stringRequest = new StringRequest(Request.Method.POST, "https://qa-service.example/api/android/addtobookmarks",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Any successful body counts as added; the response text is not
                            // checked.
                            bookmarked = 1;
                            setupActionBar(bookmarked);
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

                    Map<String, String> params = new HashMap<>();
                    params.put("username", username);
                    params.put("password", password);
                    params.put("qid", questionid);

                    return params;
                }
            };
        } else {
            stringRequest = new StringRequest(Request.Method.POST, "https://qa-service.example/api/android/removefrombookmarks",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Any successful body counts as removed; the response text is not
                            // checked.
                            bookmarked = 0;
                            setupActionBar(bookmarked);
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

                    Map<String, String> params = new HashMap<>();
                    params.put("username", username);
                    params.put("password", password);
                    params.put("qid", questionid);

                    return params;
                }
            };
        }
        Volley.newRequestQueue(AnswerLook.this).add(stringRequest);

    }

    /**
     * Asks the service whether the user has liked this answer and reveals the like button in that
     * state.
     */
    private void checkIfLiked() {
        final Intent intent = getIntent();
        final String username = intent.getStringExtra("username");
        final String password = intent.getStringExtra("password");
        final String questionid = intent.getStringExtra("questionid");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://qa-service.example/api/android/iflike",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // As in sendLike, only the exact body "notliked" shows the button
                        // unchecked.
                        if (response.equals("notliked")) {
                            likeButton.setVisibility(View.VISIBLE);
                            likeButton.setLiked(false);
                        } else {
                            likeButton.setVisibility(View.VISIBLE);
                            likeButton.setLiked(true);
                        }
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

                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);
                params.put("qid", questionid);

                return params;
            }
        };
        Volley.newRequestQueue(AnswerLook.this).add(stringRequest);
    }

    /**
     * Called from the like listener: bumps the shown count at once, for example "4" becomes "5",
     * then posts the like.
     */
    public void incrementLike() {
        Intent intent = getIntent();
        String questionid = intent.getStringExtra("questionid");
        TextView QuestionViewLikes = (TextView) findViewById(R.id.showLikeNum);
        TextView genToslogin = (TextView) findViewById(R.id.questionToLogin);
        // Drops the "@" that showAnswer put before the login, so "@anna" gives "anna".
        String recipient = genToslogin.getText().toString().substring(1);
        // Throws NumberFormatException if the count view does not hold a plain integer, which is
        // the case until showAnswer has set likenum.
        int likescount = Integer.parseInt(QuestionViewLikes.getText().toString());
        likescount = likescount+1;
        QuestionViewLikes.setText(likescount+"");
        likeButton.setLiked(true);
        sendLike(questionid, recipient);
    }

    /**
     * Mirror of incrementLike for the unLiked callback: the count drops at once, for example "3"
     * becomes "2", and the unlike request is built inline.
     */
    public void decrementLike() {
        Intent intent = getIntent();
        String questionid = intent.getStringExtra("questionid");
        TextView QuestionViewLikes = (TextView) findViewById(R.id.showLikeNum);
        TextView genToslogin = (TextView) findViewById(R.id.questionToLogin);
        String recipient = genToslogin.getText().toString().substring(1);
        int likescount = Integer.parseInt(QuestionViewLikes.getText().toString());
        likescount = likescount-1;
        QuestionViewLikes.setText(likescount+"");
        likeButton.setLiked(false);

        final Intent intent2 = getIntent();
        final String username2 = intent2.getStringExtra("username");
        final String password2 = intent2.getStringExtra("password");

        // Its response handling matches sendLike: "notliked" unchecks the button and any other
        // body checks it.
        StringRequest stringRequest2 = new StringRequest(Request.Method.POST, "https://qa-service.example/api/android/unlike",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.equals("notliked")) {
                            likeButton.setVisibility(View.VISIBLE);
                            likeButton.setLiked(false);
                        } else {
                            likeButton.setVisibility(View.VISIBLE);
                            likeButton.setLiked(true);
                        }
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

                Map<String, String> params = new HashMap<>();
                params.put("username", username2);
                params.put("password", password2);
                params.put("qid", questionid);
                params.put("user", recipient);

                return params;
            }
        };
        Volley.newRequestQueue(AnswerLook.this).add(stringRequest2);

    }

    /**
     * Plays the right-slide exit animation and finishes the activity once the default back
     * handling has run.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.swipeback_stack_right_in, R.anim.swipeback_stack_right_out);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // An absent "colors" preference reads as "", which selects the NonPurple style.
        SharedPreferences prefs = getSharedPreferences("userdetails", MODE_PRIVATE);
        colorSetting = prefs.getString("colors", "");

        if (colorSetting.equals("") || colorSetting.equals("off") || colorSetting.equals(null)) {
            // Styles are applied before super.onCreate so that views inflated afterwards use the
            // chosen theme.
            getTheme().applyStyle(R.style.NonPurple, true);
        } else {
            getTheme().applyStyle(R.style.Purple2, true);
        }

        super.onCreate(savedInstanceState);
        com.a.a.s.a(this, "YOUR_APP_KEY");
        overridePendingTransition(R.anim.swipeback_stack_right_in, R.anim.swipeback_stack_right_out);

        // SwipeBack sets the content view here, so every findViewById below depends on this call
        // having run.
        SwipeBack.attach(this, Position.LEFT)
            .setContentView(R.layout.answerlook)
            .setSwipeBackView(R.layout.swipe);

        // Sets up an initial bar without the bookmark icon state; showAnswer replaces it with
        // setupActionBar once the answer is parsed.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.al_bar);

        titleView = (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));
        titleView.setText(R.string.title_activity_answerlook);
        videoView = (WebView) findViewById(R.id.videoYT);

        likeButton = (LikeButton) findViewById(R.id.ifLike);
        // Taps on the button drive the optimistic count change and the network call through
        // incrementLike and decrementLike.
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                incrementLike();
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                decrementLike();
            }
        });

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // 16:9 video height for the screen width
        float density  = getResources().getDisplayMetrics().density;
        // For example, 1080 px wide at density 3 gives 360 dp, then 360 / 16 × 9 = 202.5, rounded
        // to 203 dp, which becomes 609 px.
        float dpWidth  = outMetrics.widthPixels / density;
        int videoHeight = Math.round(Math.round(dpWidth)/16.0F*9.0F);
        videoHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, videoHeight, getResources().getDisplayMetrics()));

        // A −3 dp top margin pulls the video up slightly; at density 3 this is −9 px.
        int topWidth = -3;
        topWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topWidth, getResources().getDisplayMetrics()));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, videoHeight);
        params.setMargins(0,topWidth,0,0);
        videoView.setLayoutParams(params);

        TextView likeLabel = (TextView) findViewById(R.id.showLike);

        ImageView backpress = (ImageView) findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        backpress.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The two branches set the same views to opposite colour sets; the separator line is
        // hidden in both.
        if (colorSetting.equals("") || colorSetting.equals("off") || colorSetting.equals(null)) {
            titleView.setTextColor(getResources().getColor(R.color.white));
            backpress.setColorFilter(ContextCompat.getColor(AnswerLook.this, R.color.newicon));

            View sline = findViewById(R.id.sLine);
            sline.setVisibility(View.GONE);

            LinearLayout ln1 = (LinearLayout) findViewById(R.id.ln1);
            ln1.setBackgroundColor(getResources().getColor(R.color.white));

            LinearLayout ln2 = (LinearLayout) findViewById(R.id.ln2);
            ln2.setBackgroundColor(getResources().getColor(R.color.white));

            LinearLayout ln3 = (LinearLayout) findViewById(R.id.ln3);
            ln3.setBackgroundColor(getResources().getColor(R.color.white3));

            LinearLayout morecom = (LinearLayout) findViewById(R.id.morecom);
            morecom.setBackground(getResources().getDrawable(R.drawable.morecomments));

            TextView comments = (TextView) findViewById(R.id.showCommentNum);
            comments.setTextColor(getResources().getColor(R.color.morecom1));

            View xl1 = findViewById(R.id.xl1);
            View xl2 = findViewById(R.id.xl2);
            xl1.setBackgroundColor(getResources().getColor(R.color.darktheme_dez));
            xl2.setBackgroundColor(getResources().getColor(R.color.darktheme_dez));

            TextView questionLook = (TextView) findViewById(R.id.questionLook);
            questionLook.setTextColor(getResources().getColor(R.color.black));

            TextView questionAnswer = (TextView) findViewById(R.id.questionAnswer);
            questionAnswer.setTextColor(getResources().getColor(R.color.darkgray));

            TextView questionViewTo = (TextView) findViewById(R.id.questionTo);
            questionViewTo.setTextColor(getResources().getColor(R.color.darkgray));

            likeLabel.setTextColor(getResources().getColor(R.color.colorAccent));

            TextView QuestionLikesCount = (TextView) findViewById(R.id.showLikeNum);
            QuestionLikesCount.setTextColor(getResources().getColor(R.color.darkgray));

            CoordinatorLayout cn1 = (CoordinatorLayout) findViewById(R.id.cn1);
            cn1.setBackgroundColor(getResources().getColor(R.color.cann));

        } else {
            titleView.setTextColor(getResources().getColor(R.color.white));
            backpress.setColorFilter(ContextCompat.getColor(AnswerLook.this, R.color.purple3));

            View sline = findViewById(R.id.sLine);
            sline.setVisibility(View.GONE);

            LinearLayout ln1 = (LinearLayout) findViewById(R.id.ln1);
            ln1.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));

            LinearLayout ln2 = (LinearLayout) findViewById(R.id.ln2);
            ln2.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));

            LinearLayout ln3 = (LinearLayout) findViewById(R.id.ln3);
            ln3.setBackgroundColor(getResources().getColor(R.color.morecom3));

            LinearLayout morecom = (LinearLayout) findViewById(R.id.morecom);
            morecom.setBackground(getResources().getDrawable(R.drawable.morecomments_c));

            TextView comments = (TextView) findViewById(R.id.showCommentNum);
            comments.setTextColor(getResources().getColor(R.color.morecom2));

            View xl1 = findViewById(R.id.xl1);
            View xl2 = findViewById(R.id.xl2);
            xl1.setBackgroundColor(getResources().getColor(R.color.darktheme_line));
            xl2.setBackgroundColor(getResources().getColor(R.color.darktheme_line));

            TextView questionLook = (TextView) findViewById(R.id.questionLook);
            questionLook.setTextColor(getResources().getColor(R.color.white));

            TextView questionAnswer = (TextView) findViewById(R.id.questionAnswer);
            questionAnswer.setTextColor(getResources().getColor(R.color.white));

            TextView questionViewTo = (TextView) findViewById(R.id.questionTo);
            questionViewTo.setTextColor(getResources().getColor(R.color.white));

            likeLabel.setTextColor(getResources().getColor(R.color.colorAccent));

            TextView QuestionLikesCount = (TextView) findViewById(R.id.showLikeNum);
            QuestionLikesCount.setTextColor(getResources().getColor(R.color.white));

            CoordinatorLayout cn1 = (CoordinatorLayout) findViewById(R.id.cn1);
            cn1.setBackgroundColor(getResources().getColor(R.color.morecom3));

        }

        // Started last, so every view and field the callbacks use is already assigned.
        loadTask = new AnswerTask();
        loadTask.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancels all of this app's shown notifications each time the screen comes to the front.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }

    /**
     * Forwards the intent's credentials and question id to the Comments screen unchanged.
     */
    public void openComments(View view) {
        Intent intent = getIntent();
        final String username = intent.getStringExtra("username");
        final String password = intent.getStringExtra("password");
        final String questionid = intent.getStringExtra("questionid");
        Intent intent2 = new Intent(AnswerLook.this, Comments.class);
        intent2.putExtra("username", username);
        intent2.putExtra("password", password);
        intent2.putExtra("questionid", questionid);
        startActivity(intent2);
    }

    /**
     * Same forwarding as openComments, to the SeeLikes screen.
     */
    public void openLikes(View view) {
        Intent intent = getIntent();
        final String username = intent.getStringExtra("username");
        final String password = intent.getStringExtra("password");
        final String questionid = intent.getStringExtra("questionid");
        Intent intent2 = new Intent(AnswerLook.this, SeeLikes.class);
        intent2.putExtra("username", username);
        intent2.putExtra("password", password);
        intent2.putExtra("questionid", questionid);
        startActivity(intent2);
    }

    /**
     * Expects the clicked view to share a parent with the photoUrl view; the value passed on is
     * the bare file name stored by showAnswer, not a full URL.
     */
    public void openPhoto(View view) {
        TextView photourl = (TextView) ((View) view.getParent()).findViewById(R.id.photoUrl);

        Intent intent2 = new Intent(AnswerLook.this, Photo.class);
        intent2.putExtra("photourl", photourl.getText().toString());
        intent2.putExtra("pictype", "photo");
        startActivity(intent2);
    }

    public void openProfile(View view) {
        // genToslogin holds the sender login (the "fromlogin" field), so this opens the sender's
        // profile.
        TextView genToslogin = (TextView) ((View) view.getParent()).findViewById(R.id.genToslogin);
        String profileUser = genToslogin.getText().toString();

        Intent intent = getIntent();
        final String username = intent.getStringExtra("username");
        final String password = intent.getStringExtra("password");

        Intent intent2 = new Intent(AnswerLook.this, User.class);
        intent2.putExtra("username", username);
        intent2.putExtra("password", password);
        intent2.putExtra("user", profileUser);

        startActivity(intent2);
    }

    public void openProfileTo(View view) {
        TextView genToslogin = (TextView) ((View) view.getParent()).findViewById(R.id.questionToLogin);
        String profileUser = genToslogin.getText().toString();
        // Removes the "@" prefix added in showAnswer, so the recipient login is passed without it.
        profileUser = profileUser.substring(1);

        Intent intent = getIntent();
        final String username = intent.getStringExtra("username");
        final String password = intent.getStringExtra("password");

        Intent intent2 = new Intent(AnswerLook.this, User.class);
        intent2.putExtra("username", username);
        intent2.putExtra("password", password);
        intent2.putExtra("user", profileUser);

        startActivity(intent2);
    }

}

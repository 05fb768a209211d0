/*
 * Shows the signed-in user's own profile screen: header details, counters, a paged list of their
 * answered questions, and actions for changing or deleting the avatar and cover. onCreateView
 * reads credentials from the host activity's intent, applies a light or dark palette from shared
 * preferences, and starts two server calls: loadProfile fills the header through showProfile, and
 * loadNextPage fetches question pages that addQuestions appends to the list shown by the adapter.
 * Paging is driven by the outer NestedScrollView reaching its bottom, guarded by the loading flag
 * and the page counter. Picked images come back through onActivityResult and are uploaded off the
 * main thread by ImageUploadTask.
 */
package me.slon.slon;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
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

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Depends on its host activity: credentials come from getActivity().getIntent(), and the refresh
 * handler casts the activity to Feed, so hosting it in any other activity fails on
 * pull-to-refresh.
 */
public class ProfileFragment extends Fragment {

    private TextView nameView, loginView, lastSeenView, answersView, likesView, subscribersView;
    private CircleImageView photoView;
    private ImageView coverImage, dctImage, hiddenCover;
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private Button subscribeButton, askButton;
    /**
     * Question rows handed to QuestionsAdapterF; every change goes through addQuestions or clear,
     * and is followed by a refresh or a new page load.
     */
    private List<ProfileData> questions;
    /**
     * Used only for question pages; the other requests in this class each build a new Volley
     * queue.
     */
    private RequestQueue requestQueue;
    private ProgressBar updateBar;
    /**
     * username and profileUser hold the same intent extra; anonymSetting, blockState and
     * composeSetting stay "notinited" until showProfile overwrites them from the server.
     */
    private String username, password, photoUrl, profileUser, profileLoaded,
            anonymSetting, blockState, composeSetting, imageStamp, colorTheme;
    /**
     * Next page number to ask for, starting at 1; loadNextPage increments it and the page error
     * handler steps it back.
     */
    private int page = 1;
    /**
     * True while a question page request is in flight, so scroll events at the bottom do not queue
     * duplicate pages.
     */
    private boolean loading;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * "noti" until the empty-list placeholder has been inflated, then "supposed", so an "over"
     * response adds that placeholder at most once per load cycle.
     */
    private String pageState = "noti";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Any stored value other than "" or "off" selects the dark palette below; a missing key
        // falls back to "", which means light.
        SharedPreferences sharedPrefs = getContext().getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        colorTheme = sharedPrefs.getString("colors", "");

        super.onCreate(savedInstanceState);
        com.a.a.s.a(getContext(), "YOUR_APP_KEY");


        rootView = inflater.inflate(R.layout.user, container, false);
        // Both username and profileUser come from the "username" extra, so the profile requested
        // from the server is always the signed-in user's own.
        Intent intent = getActivity().getIntent();
        username = intent.getStringExtra("username");
        password = intent.getStringExtra("password");
        profileUser = intent.getStringExtra("username");
        // These sentinels tell callers that showProfile has not run yet; the Ask screen receives
        // "notinited" as its anonym extra if it is opened before the profile arrives.
        anonymSetting = "notinited";
        blockState = "notinited";
        composeSetting = "notinited";

        hiddenCover = (ImageView) rootView.findViewById(R.id.hiddenCover);
        updateBar = (ProgressBar) rootView.findViewById(R.id.updateBar);

        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Black.ttf");
        nameView = (TextView) rootView.findViewById(R.id.userName);
        nameView.setTypeface(myTypeface);
        loginView = (TextView) rootView.findViewById(R.id.userLogin);
        lastSeenView = (TextView) rootView.findViewById(R.id.userLast);
        answersView = (TextView) rootView.findViewById(R.id.countAnswers);
        likesView = (TextView) rootView.findViewById(R.id.countLikes);
        subscribersView = (TextView) rootView.findViewById(R.id.countSubscribers);
        photoView = (CircleImageView) rootView.findViewById(R.id.userPhoto);
        coverImage = (ImageView) rootView.findViewById(R.id.userCover);
        subscribeButton = (Button) rootView.findViewById(R.id.userSubscribe);
        // The literal string "null" is what the photo viewer receives if the avatar is tapped
        // before showProfile replaces it with the real file name.
        photoUrl = "null";
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the list, going back to page 1 and resetting loading must all come
                // before loadNextPage; otherwise a request still in flight would block the reload,
                // or new rows would be appended after the old ones.
                questions.clear();
                page = 1;
                loading = false;
                loadNextPage();
                refreshLayout.setRefreshing(false);
                ((Feed) getActivity()).refreshCounters();
                // Runs right after the request is queued, before its response arrives, so an empty
                // result on this refresh can inflate the placeholder again.
                pageState = "noti";
            }
        });

        refreshLayout.setColorSchemeResources(R.color.selected);

        LinearLayout userSubLayout = (LinearLayout) rootView.findViewById(R.id.userSub);

        // Opens the subscriptions screen for this profile and passes the credentials along.
        userSubLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            Intent intent = new Intent(getContext(), UserSub.class);
            intent.putExtra("username", username);
            intent.putExtra("password", password);
            intent.putExtra("user", profileUser);
            startActivity(intent);

            }
        });

        askButton = (Button) rootView.findViewById(R.id.askButton);
        // The result comes back to onActivityResult under request code 3, which shows the returned
        // message as a toast.
        askButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getContext(), Ask.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("username", username);
                intent.putExtra("password", password);
                intent.putExtra("user", profileUser);
                intent.putExtra("anonym", anonymSetting);
                startActivityForResult(intent, 3);

            }
        });

        // Dark branch: the same set of containers as the else branch is recolored, here to
        // darktheme_bg with white text; any new themed view has to be added to both branches.
        if (!colorTheme.equals("") && !colorTheme.equals("off") && !colorTheme.equals(null)) {
            NestedScrollView nestedScrollView = (NestedScrollView) rootView.findViewById(R.id.nested1);
            nestedScrollView.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));

            RelativeLayout dt1 = (RelativeLayout) rootView.findViewById(R.id.dt1);
            dt1.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));

            LinearLayout askQ = (LinearLayout) rootView.findViewById(R.id.askQ);
            askQ.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));

            LinearLayout dt2 = (LinearLayout) rootView.findViewById(R.id.dt2);
            dt2.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));

            TextView userAbout = (TextView) rootView.findViewById(R.id.userAbout);
            userAbout.setTextColor(getResources().getColor(R.color.white));

            LinearLayout dt3 = (LinearLayout) rootView.findViewById(R.id.dt3);
            dt3.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));

            TextView userName = (TextView) rootView.findViewById(R.id.userName);
            userName.setTextColor(getResources().getColor(R.color.white));

            RelativeLayout rl1 = (RelativeLayout) rootView.findViewById(R.id.rl1);
            rl1.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));

            LinearLayout dt4 = (LinearLayout) rootView.findViewById(R.id.dt4);
            dt4.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));

            LinearLayout dt5 = (LinearLayout) rootView.findViewById(R.id.dt5);
            dt5.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));

            LinearLayout dt6 = (LinearLayout) rootView.findViewById(R.id.dt6);
            dt6.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));

            LinearLayout nestedView = (LinearLayout) rootView.findViewById(R.id.nestedView);
            nestedView.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));

            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            recyclerView.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));
            // relativka_dark and relativka are the drawable pair for the two themes; in both
            // branches langerone is made visible, and langertwo is only recolored here.
            rootView.findViewById(R.id.relativkaView).setBackgroundResource(R.drawable.relativka_dark);

            TextView s_city = (TextView) rootView.findViewById(R.id.s_city);
            TextView s_gender = (TextView) rootView.findViewById(R.id.s_gender);
            TextView s_bd = (TextView) rootView.findViewById(R.id.s_bd);
            s_city.setTextColor(getResources().getColor(R.color.white));
            s_gender.setTextColor(getResources().getColor(R.color.white));
            s_bd.setTextColor(getResources().getColor(R.color.white));

            rootView.findViewById(R.id.langerone).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.langertwo).setBackgroundColor(getResources().getColor(R.color.darktheme_bg));

            CoordinatorLayout crd1 = (CoordinatorLayout) rootView.findViewById(R.id.crd1);
            crd1.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));

            LinearLayout st1 = (LinearLayout) rootView.findViewById(R.id.st1);
            st1.setBackground(getResources().getDrawable(R.drawable.statc_c));

            LinearLayout st2 = (LinearLayout) rootView.findViewById(R.id.st2);
            st2.setBackground(getResources().getDrawable(R.drawable.statc_c));

            userSubLayout.setBackground(getResources().getDrawable(R.drawable.statc_c));

            answersView.setTextColor(getResources().getColor(R.color.white));
            likesView.setTextColor(getResources().getColor(R.color.white));
            subscribersView.setTextColor(getResources().getColor(R.color.white));
        } else {

            NestedScrollView nestedScrollView = (NestedScrollView) rootView.findViewById(R.id.nested1);
            nestedScrollView.setBackgroundColor(getResources().getColor(R.color.white));

            RelativeLayout dt1 = (RelativeLayout) rootView.findViewById(R.id.dt1);
            dt1.setBackgroundColor(getResources().getColor(R.color.white));

            LinearLayout askQ = (LinearLayout) rootView.findViewById(R.id.askQ);
            askQ.setBackgroundColor(getResources().getColor(R.color.white));

            LinearLayout dt2 = (LinearLayout) rootView.findViewById(R.id.dt2);
            dt2.setBackgroundColor(getResources().getColor(R.color.white));

            TextView userAbout = (TextView) rootView.findViewById(R.id.userAbout);
            userAbout.setTextColor(getResources().getColor(R.color.black));

            LinearLayout dt3 = (LinearLayout) rootView.findViewById(R.id.dt3);
            dt3.setBackgroundColor(getResources().getColor(R.color.white));

            TextView userName = (TextView) rootView.findViewById(R.id.userName);
            userName.setTextColor(getResources().getColor(R.color.black));

            RelativeLayout rl1 = (RelativeLayout) rootView.findViewById(R.id.rl1);
            rl1.setBackgroundColor(getResources().getColor(R.color.white));

            LinearLayout dt4 = (LinearLayout) rootView.findViewById(R.id.dt4);
            dt4.setBackgroundColor(getResources().getColor(R.color.white));

            LinearLayout dt5 = (LinearLayout) rootView.findViewById(R.id.dt5);
            dt5.setBackgroundColor(getResources().getColor(R.color.white));

            LinearLayout dt6 = (LinearLayout) rootView.findViewById(R.id.dt6);
            dt6.setBackgroundColor(getResources().getColor(R.color.white));

            LinearLayout nestedView = (LinearLayout) rootView.findViewById(R.id.nestedView);
            nestedView.setBackgroundColor(getResources().getColor(R.color.white));

            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
            rootView.findViewById(R.id.relativkaView).setBackgroundResource(R.drawable.relativka);

            TextView s_city = (TextView) rootView.findViewById(R.id.s_city);
            TextView s_gender = (TextView) rootView.findViewById(R.id.s_gender);
            TextView s_bd = (TextView) rootView.findViewById(R.id.s_bd);
            s_city.setTextColor(getResources().getColor(R.color.statgray));
            s_gender.setTextColor(getResources().getColor(R.color.statgray));
            s_bd.setTextColor(getResources().getColor(R.color.statgray));

            rootView.findViewById(R.id.langerone).setVisibility(View.VISIBLE);
            // The light branch gives langertwo the darktheme_de color, while the dark branch uses
            // darktheme_bg; it is hidden later in either case.
            rootView.findViewById(R.id.langertwo).setBackgroundColor(getResources().getColor(R.color.darktheme_de));

            CoordinatorLayout crd1 = (CoordinatorLayout) rootView.findViewById(R.id.crd1);
            crd1.setBackgroundColor(getResources().getColor(R.color.white));

            LinearLayout st1 = (LinearLayout) rootView.findViewById(R.id.st1);
            st1.setBackground(getResources().getDrawable(R.drawable.statc));

            LinearLayout st2 = (LinearLayout) rootView.findViewById(R.id.st2);
            st2.setBackground(getResources().getDrawable(R.drawable.statc));

            userSubLayout.setBackground(getResources().getDrawable(R.drawable.statc));

            answersView.setTextColor(getResources().getColor(R.color.darkgray));
            likesView.setTextColor(getResources().getColor(R.color.darkgray));
            subscribersView.setTextColor(getResources().getColor(R.color.darkgray));
        }

        // Avatar menu: index 0 opens the viewer with photoUrl, 1 starts the gallery picker
        // (request 102), and 2 asks the server to delete the avatar.
        photoView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            CharSequence[] options = new CharSequence[] {getString(R.string.picedit_1), getString(R.string.picedit_2), getString(R.string.picedit_3)};

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            Intent intent = new Intent(getContext(), Photo.class);
                            intent.putExtra("photourl", photoUrl);
                            intent.putExtra("pictype", "profile");
                            startActivity(intent);
                            break;
                        case 1:
                            pickProfileImage();
                            break;
                        case 2:
                            deleteImage("photo");
                            break;
                        default:
                            break;
                    }
                }
            });
            builder.show();

        }
    });

        // Cover menu: it has the same three indices as the avatar menu, but the viewer reads the
        // cover file name from the hidden coverUrl TextView that showProfile fills.
        coverImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            CharSequence[] options = new CharSequence[] {getString(R.string.picedit_1), getString(R.string.popup_2), getString(R.string.picedit_3)};

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            // coverUrl is empty until showProfile sets it, so tapping "view"
                            // earlier opens the viewer with an empty name.
                            TextView coverUrl = (TextView) rootView.findViewById(R.id.coverUrl);
                            Intent intent = new Intent(getContext(), Photo.class);
                            intent.putExtra("photourl", coverUrl.getText().toString());
                            intent.putExtra("pictype", "cover");
                            startActivity(intent);
                            break;
                        case 1:
                            pickCoverImage();
                            break;
                        case 2:
                            deleteImage("cover");
                            break;
                        default:
                            break;
                    }
                }
            });
            builder.show();

        }
    });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // With nested scrolling off, the list scrolls as part of nested1, which is why paging
        // listens to that scroll view and not to the RecyclerView.
        recyclerView.setNestedScrollingEnabled(false);
        questions = new ArrayList<>();
        // This queue must exist before loadNextPage runs on the next line, because loadNextPage
        // adds its request to it.
        requestQueue = Volley.newRequestQueue(getContext());
        loadProfile();
        // The first page is requested before the adapter is set at 396; Volley delivers responses
        // on the main thread after this method returns, so addQuestions finds the adapter already
        // in place.
        loadNextPage();

        final NestedScrollView scrollView = (NestedScrollView) rootView.findViewById(R.id.nested1);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // canScrollVertically(1) is false only at the bottom edge; the toast shows on
                // every scroll event there, but loadNextPage returns early while a page is still
                // loading.
                if (!scrollView.canScrollVertically(1)) {
                    Toast.makeText(getContext(),getString(R.string.loading),Toast.LENGTH_SHORT).show();
                    loadNextPage();
                }
            }
        });

        adapter = new QuestionsAdapterF(questions, getContext(), username, password);
        recyclerView.setAdapter(adapter);


        final float scale = getResources().getDisplayMetrics().density;
        // Converts 2dp to pixels, rounded: a density of 2.0 gives 2*2+0.5 = 4.5, cast to 4 px; a
        // density of 1.5 gives 3.5, cast to 3 px.
        int dpAsPixels = (int) (2 * scale + 0.5f);

        View langerOne = rootView.findViewById(R.id.langerone);
        View langerTwo = rootView.findViewById(R.id.langertwo);

        // Same theme test as at 175, inverted; both branches show langerone and hide langertwo,
        // and only the nestedView color and its 2dp top padding differ.
        if (colorTheme.equals("") || colorTheme.equals("off") || colorTheme.equals(null)) {

            langerOne.setVisibility(View.VISIBLE);
            langerTwo.setVisibility(View.GONE);

            LinearLayout nestedView = (LinearLayout) rootView.findViewById(R.id.nestedView);
            nestedView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            nestedView.setPadding(0, dpAsPixels, 0, 0);

        } else {

            langerOne.setVisibility(View.VISIBLE);
            langerTwo.setVisibility(View.GONE);

            LinearLayout nestedView = (LinearLayout) rootView.findViewById(R.id.nestedView);
            nestedView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.tablayout));
            nestedView.setPadding(0, 0, 0, 0);

        }

        return rootView;
    }

    /**
     * Sends at most one page request at a time: it sets loading, queues page N and moves the
     * counter to N+1 at once, so the next call asks for N+1 unless the error handler steps back.
     */
    private void loadNextPage(){
        if (loading) {
            return;
        }
        loading = true;

        requestQueue.add(buildQuestionsRequest(page));
        // The request already holds the page number it was built with, so incrementing here does
        // not change the page it sends.
        page++;
    }

    /**
     * Posts the credentials and profileUser; a successful body goes to showProfile, and network
     * errors are ignored, so the header keeps its layout defaults.
     */
    private void loadProfile() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://app-host.example/api/android/getmyprofile",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showProfile(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                    params.put("username", username);
                    params.put("password", password);
                    params.put("user", profileUser);
                return params;
            }
        };
        // A new request queue is built for each call, unlike the shared requestQueue used for
        // question pages.
        Volley.newRequestQueue(getContext()).add(stringRequest);
    }

    /**
     * Turns a question's millisecond timestamp into a short age label, falling back to "xx" if
     * anything throws.
     */
    private String formatRelativeDate (long date){

        long currentTime = System.currentTimeMillis();
        String result = "xx";
        try{
            DateFormat formatter = new SimpleDateFormat("H:mm");
            DateFormat formatterDDD = new SimpleDateFormat("DDD");
            Date nowDate = new Date(currentTime);
            Date storedDate = new Date(date);
            String storedDay = formatterDDD.format(storedDate);
            String currentDay = formatterDDD.format(nowDate);
            // Whole local calendar days between then and now: each instant is shifted by the
            // default time zone offset before dividing by the day length, so 23:00 yesterday and
            // 01:00 today give diff 1, not 0.
            int diff = (int) ((currentTime + TimeZone.getDefault().getOffset(currentTime)) / DateUtils.DAY_IN_MILLIS - (date + TimeZone.getDefault().getOffset(date)) / DateUtils.DAY_IN_MILLIS);

            // diff 0 gives the stored time as "H:mm", 1 gives the "yesterday" string, and 2 to 6
            // give "N " plus the days suffix.
            if (diff < 7 && diff >= 0){ //if less then 1 week
                if (diff == 1) result = getString(R.string.lastseen_yes);
                else if (diff == 0) result = formatter.format(storedDate);
                else result = diff + " " + getString(R.string.lastseen_d);
            } else {
                // A negative diff, meaning a stored time after now, is replaced with a day-of-year
                // difference plus 365: current day 98 and stored day 100 give 98+365-100 = 363,
                // which then falls into the months branch.
                if (diff < 0) diff = (Integer.parseInt(currentDay) + 365) - Integer.parseInt(storedDay);
                if (diff < 60){ //if more then a week and less then 2 month. count weeks
                    // diff / 7 is integer division before the float cast, so diff 10 gives 1 and
                    // diff 59 gives 8.
                    int weeks = (int) Math.ceil((float) (diff / 7));
                    result = weeks + " " + getString(R.string.lastseen_w);
                } else { //otherwise count months
                    // The same integer division by 30: diff 90 gives 3 and diff 363 gives 12.
                    int months = (int) Math.ceil((float) (diff / 30));
                    result = months + " " + getString(R.string.lastseen_m);
                }
            }
        } catch (Exception e) {}

        // Returns "xx" only if formatting or parsing threw before result was assigned.
        return result;
    }

    /**
     * Parses the profile JSON and fills the header, the detail lines, the action button and the
     * block or empty-state panels; any JSON error returns before the UI is touched.
     */
    private void showProfile(String json) {

        String name = "";
        String photo = "";
        String cover = "";
        String answers = "";
        String likes = "";
        String subscribers = "";
        String online = "";
        String about = "";
        String gender = "";
        String benday = "";
        String benmonth = "";
        String benyear = "";
        String block = "";
        String anonym = "";
        String compose = "";
        String dct = "";
        String city = "";
        String p_birth = "";
        String p_gender = "";

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray result = jsonObject.getJSONArray("result");
            // Only the first element of "result" is read; an empty array throws JSONException and
            // aborts the whole update.
            JSONObject c = result.getJSONObject(0);
            name = c.getString("name");
            photo = c.getString("photo");
            cover = c.getString("cover");
            answers = c.getString("answers");
            likes = c.getString("likes");
            subscribers = c.getString("subscribers");
            online = c.getString("online");
            // The values of "mine", "subscribed" and "iapproved" are discarded, but getString
            // throws when a key is absent, so a response without them is rejected like malformed
            // JSON.
            c.getString("mine");
            c.getString("subscribed");
            about = c.getString("about");
            block = c.getString("block");
            anonym = c.getString("anonym");
            compose = c.getString("compose");
            dct = c.getString("dct");
            city = c.getString("city");
            p_birth = c.getString("p_birth");
            p_gender = c.getString("p_gender");
            gender = c.getString("gender");
            benday = c.getString("bd_day");
            benmonth = c.getString("bd_month");
            benyear = c.getString("bd_year");
            c.getString("iapproved");

        } catch (JSONException e) {
            // Returning here leaves every view as it was and keeps the "notinited" settings.
            e.printStackTrace();
            return;
        }

        TextView s_city = (TextView) rootView.findViewById(R.id.s_city);
        TextView s_bd = (TextView) rootView.findViewById(R.id.s_bd);
        TextView s_gender = (TextView) rootView.findViewById(R.id.s_gender);

        // An empty city shows the noncity string instead of a blank line.
        if (city.isEmpty()){
            s_city.setText(getResources().getString(R.string.noncity));
        } else {
            s_city.setText(city);
        }

        // p_gender "0" shows the gender line, with gender "0" mapping to sex_1 and anything else
        // to sex_2; any other p_gender hides the line.
        if(p_gender.equals("0")){
            if (gender.equals("0")) s_gender.setText(getResources().getString(R.string.sex_1));
            else s_gender.setText(getResources().getString(R.string.sex_2));
        } else s_gender.setVisibility(View.GONE);

        // The birth parts must be numeric strings; a non-number throws NumberFormatException here,
        // which the JSON catch above does not cover.
        int cyear = Integer.parseInt(benyear), cmonth = Integer.parseInt(benmonth), cday = Integer.parseInt(benday);
        String age = calculateAge(cyear, cmonth, cday);
        String month = "";
        // Only the two-digit forms "01" to "12" map to month names; "1" or any other value leaves
        // month empty.
        if (benmonth.equals("01")) month = getResources().getString(R.string.month_1);
        else if (benmonth.equals("02")) month = getResources().getString(R.string.month_2);
        else if (benmonth.equals("03")) month = getResources().getString(R.string.month_3);
        else if (benmonth.equals("04")) month = getResources().getString(R.string.month_4);
        else if (benmonth.equals("05")) month = getResources().getString(R.string.month_5);
        else if (benmonth.equals("06")) month = getResources().getString(R.string.month_6);
        else if (benmonth.equals("07")) month = getResources().getString(R.string.month_7);
        else if (benmonth.equals("08")) month = getResources().getString(R.string.month_8);
        else if (benmonth.equals("09")) month = getResources().getString(R.string.month_9);
        else if (benmonth.equals("10")) month = getResources().getString(R.string.month_10);
        else if (benmonth.equals("11")) month = getResources().getString(R.string.month_11);
        else if (benmonth.equals("12")) month = getResources().getString(R.string.month_12);

        // p_birth picks the birthday format: "0" gives the full date with age, "1" gives day and
        // month only, "2" gives the age only, and anything else hides the line.
        if (p_birth.equals("0")){
            String bd = getString(R.string.dr1) + ": " + benday + " " + month + " " + benyear + " (" + age + " " + getResources().getString(R.string.age) + ")";
            s_bd.setText(bd);
        } else if (p_birth.equals("1")){
            String bd = getString(R.string.dr1) + ": " + benday + " " + month;
            s_bd.setText(bd);
        } else if (p_birth.equals("2")){
            String bd = getString(R.string.dr2) + ": " + age + " " + getResources().getString(R.string.age);
            s_bd.setText(bd);
        } else {
            s_bd.setVisibility(View.GONE);
        }

        // From here on the Ask button passes the server's anonym value instead of "notinited".
        anonymSetting = anonym;
        composeSetting = compose;

        // The name is URL-decoded and unescaped first, then rendered as HTML, so markup in the
        // stored name is interpreted.
        nameView.setText(Html.fromHtml(decodeText(name)), TextView.BufferType.SPANNABLE);
        loginView.setText("@" + profileUser);
        lastSeenView.setText(online);
        answersView.setText(answers);
        likesView.setText(likes);
        subscribersView.setText(subscribers);
        float scale = getContext().getResources().getDisplayMetrics().density;

        // Seconds are scaled to milliseconds; the formatted string is not assigned anywhere, and
        // lastSeenView is set again at 631.
        formatLastSeen(Long.parseLong(online) * 1000);
        TextView coverValue = (TextView) rootView.findViewById(R.id.coverUrl);
        // The hidden coverUrl view stores the cover file name that the cover "view" option reads
        // later.
        coverValue.setText(cover);

        // Own profile: the button opens the settings screen
        subscribeButton.setText(getString(R.string.subs_3));
        subscribeButton.setTextColor(getContext().getResources().getColor(R.color.white));
        subscribeButton.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.cyanLink), PorterDuff.Mode.MULTIPLY);
        // For the own profile the button opens Settings with the credentials read fresh from the
        // activity intent; the block branches below may replace this text, listener or visibility.
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent activityIntent = getActivity().getIntent();
                String currentUsername = activityIntent.getStringExtra("username");
                String currentPassword = activityIntent.getStringExtra("password");
                Intent intent = new Intent(getContext(), Settings.class);
                intent.putExtra("username", currentUsername);
                intent.putExtra("password", currentPassword);
                startActivity(intent);
            }
        });

        profileLoaded = "yes";
        // This replaces the raw online value set at 603, so the header shows the dsc_16 string
        // followed by the login.
        lastSeenView.setText(getString(R.string.dsc_16) + profileUser);
        // The server returns bare file names; the avatar and cover URLs are built by prefixing the
        // users and covers upload folders.
        Picasso.with(getContext()).load("https://app-host.example/uploads/users/" + photo).into(photoView);
        Picasso.with(getContext()).load("https://app-host.example/uploads/covers/" + cover).into(coverImage);
        // The bare avatar file name is kept for the avatar menu's "view" option.
        photoUrl = photo;

        TextView aboutView = (TextView) rootView.findViewById(R.id.userAbout);

        if (about.isEmpty()){
            aboutView.setVisibility(View.GONE);
        } else {
            aboutView.setText(decodeText(about));
            aboutView.setVisibility(View.VISIBLE);
        }

        // dct "1" hides the ask section and appends the dct layout to nestedView; a second call,
        // such as after toggleBlock, appends another copy.
        if (dct.equals("1")) {

            LinearLayout askQ = (LinearLayout) rootView.findViewById(R.id.askQ);
            askQ.setVisibility(View.GONE);

            LinearLayout nestedLayout = (LinearLayout) rootView.findViewById(R.id.nestedView);
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.dct, nestedLayout);
            if (dctImage != null) {
                dctImage.setVisibility(View.GONE);
            }
        }

        // User is blocked / not blocked status

        if(block.equals("no")){

            // Only the "no" state leaves the button as the Settings action set above.
            blockState = "no";

        } else if(block.equals("me")) {

            // "me" switches the button to an unblock action, appends the user_block panel with
            // block_1 and hides the ask section.
            blockState = "yes";
            subscribeButton.setText(R.string.block_3);
            subscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleBlock("unblock");
                }
            });

            LinearLayout nestedLayout = (LinearLayout) rootView.findViewById(R.id.nestedView);
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing nestedView as the root attaches the panel and returns that root, which is
            // why infoTitle is found through the returned view.
            View inflatedLayout = inflater.inflate(R.layout.user_block, nestedLayout);
            TextView infoTitle = (TextView) inflatedLayout.findViewById(R.id.infoTitle);
            infoTitle.setText(R.string.block_1);

            LinearLayout askQ = (LinearLayout) rootView.findViewById(R.id.askQ);
            askQ.setVisibility(View.GONE);

        } else {

            // Any block value other than "no" or "me" hides the button and shows the block_2 panel
            // instead.
            blockState = "unreachable";
            subscribeButton.setVisibility(View.GONE);

            LinearLayout nestedLayout = (LinearLayout) rootView.findViewById(R.id.nestedView);
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View inflatedLayout = inflater.inflate(R.layout.user_block, nestedLayout);
            TextView infoTitle = (TextView) inflatedLayout.findViewById(R.id.infoTitle);
            infoTitle.setText(R.string.block_2);

            LinearLayout askQ = (LinearLayout) rootView.findViewById(R.id.askQ);
            askQ.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the POST for one page of questions; the page parameter shadows the field, so
     * getParams sends the number fixed when the request was built.
     */
    private StringRequest buildQuestionsRequest(final int page) {

        return new StringRequest(Request.Method.POST,
                "https://app-host.example/api/android/userquestions",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cleared before parsing so that a malformed body does not leave paging
                        // stuck.
                        loading = false;
                        try {
                            JSONArray feedObj = new JSONArray(response);
                            // A one-element array is read as a status object with an "over" flag;
                            // an array of any other length, including zero, is passed straight to
                            // addQuestions.
                            if (feedObj.length() == 1){
                                try {
                                    JSONObject status = feedObj.getJSONObject(0);
                                    String ending = status.getString("over");
                                    // "over" = "yes" adds the theme's empty-list layout, but only
                                    // while pageState is "noti"; switching it to "supposed" stops
                                    // later end-of-list pages from adding it again.
                                    if (ending.equals("yes") && pageState.equals("noti")) {
                                        LinearLayout nestedLayout = (LinearLayout) rootView.findViewById(R.id.nestedView);
                                        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        if (colorTheme.equals("") || colorTheme.equals("off") || colorTheme.equals(null)) {
                                            inflater.inflate(R.layout.user_empth, nestedLayout);
                                        } else {
                                            inflater.inflate(R.layout.user_empth_dark, nestedLayout);
                                        }
                                        pageState = "supposed";
                                    }
                                    // "no" means the single element is a real question row, so it
                                    // is added like a full page.
                                    if (ending.equals("no")) {
                                        addQuestions(feedObj);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                addQuestions(feedObj);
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
                        // The field must be named through ProfileFragment.this because the page
                        // parameter hides it; stepping back makes the next scroll retry the page
                        // that failed.
                        ProfileFragment.this.page--;
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);
                // The page value is captured at build time: if page was 3 when the request was
                // built, "3" is sent even though the field is 4 by then.
                params.put("page", String.valueOf(page));
                params.put("user", profileUser);
                return params;
            }
        };
    }

    /**
     * Maps each JSON row onto a ProfileData through setters whose names do not match the stored
     * fields, then rebuilds the list.
     */
    private void addQuestions(JSONArray feedObj) {

        for (int i = 0; i < feedObj.length(); i++) {
            ProfileData data = new ProfileData();
            try {
                JSONObject response = feedObj.getJSONObject(i);
                // question goes to FirstName, answer to LastName, ganswer to Email, userphoto to
                // Phone, tos to City, tosphoto to Website and toslogin to Country; the adapter has
                // to read them back under the same names.
                data.setFirstName(response.getString("question"));
                data.setLastName(response.getString("answer"));
                data.setEmail(response.getString("ganswer"));
                data.setPhone(response.getString("userphoto"));
                data.setCity(response.getString("tos"));
                data.setWebsite(response.getString("tosphoto"));
                data.setCountry(response.getString("toslogin"));
                // The date is in seconds and is scaled to milliseconds before formatRelativeDate;
                // a non-numeric value throws NumberFormatException, which this JSON catch does not
                // handle.
                data.setBio(formatRelativeDate(Long.parseLong(response.getString("date")) * 1000));
                data.setCompany(response.getString("likenum"));
                data.setJob(response.getString("commentnum"));
                data.setSchool(response.getString("photo"));
                data.setBirthday(response.getString("video"));
                data.setGender(response.getString("id"));
                data.setAvatar("false");
                // Flags are stored as strings: an empty froms, photo or video gives "INVISIBLE",
                // otherwise "VISIBLE"; liked maps to "LIKED" or "NOLIKED" and mine to "TRUE" or
                // "FALSE".
                if (response.getString("froms").isEmpty()) data.setFacebook("INVISIBLE");
                else data.setFacebook("VISIBLE");

                if (response.getString("photo").isEmpty()) data.setTwitter("INVISIBLE");
                else data.setTwitter("VISIBLE");

                if (response.getString("video").isEmpty()) data.setInstagram("INVISIBLE");
                else data.setInstagram("VISIBLE");

                if (response.getString("liked").equals("LIKED")) data.setYoutube("LIKED");
                else data.setYoutube("NOLIKED");

                if (response.getString("mine").equals("TRUE")) data.setLinkedin("TRUE");
                else data.setLinkedin("FALSE");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The row is added even if a getString above threw, so a row with a missing key
            // appears with only the fields set before the failure.
            questions.add(data);
        }

        // Clearing the recycled view pool before the full refresh means no old row views are
        // reused.
        recyclerView.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();
    }

    //  Cover picking handler
    private void pickCoverImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 101 marks a cover pick and 102 an avatar pick; onActivityResult depends on
        // these numbers.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 101);
    }
    //  Profile picking handler
    private void pickProfileImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 102);
    }
    //  Delete cover/photo
    private void deleteImage(final String type){
        // Asks the server to delete the "photo" or "cover" image; only a trimmed "success" reply
        // swaps in the default image, and any other reply or network error changes nothing on
        // screen.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://app-host.example/api/android/deleteimage",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (response.trim().equals("success")){

                            if(type.equals("cover")) {
                                Picasso.with(getContext()).load("https://app-host.example/uploads/covers/default.jpg").into(coverImage);
                            } else {
                                Picasso.with(getContext()).load("https://app-host.example/uploads/users/default.jpg").into(photoView);
                            }

                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);
                params.put("type", type);
                System.out.println(type);
                return params;

            }
        };
        Volley.newRequestQueue(getContext()).add(stringRequest);
    }

//  Encoding params for uploading images
    private String encodeParams(HashMap<String, String> params) throws UnsupportedEncodingException {
        // Builds an application/x-www-form-urlencoded body with each key and value UTF-8 encoded
        // and joined by "&": {a=1, b=x y} gives "a=1&b=x+y". The pair order follows HashMap
        // iteration.
        StringBuilder sbParams = new StringBuilder();
        boolean isFirst = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (isFirst)
                isFirst = false;
            else
                sbParams.append("&");

            // Encoding keeps the Base64 characters '+', '/' and '=' of the uploaded image from
            // being read as form syntax.
            sbParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            sbParams.append("=");
            sbParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return sbParams.toString();
    }
//  String random
    private static String randomString( int len ){
        // Each of the len characters is picked uniformly from these 36 digits and lowercase
        // letters; the uploads use len 35 as the file name.
        String AB = "0123456789qwertyuiopasdfghjklzxcvbnm";
        Random rnd = new Random();
        StringBuilder sb = new StringBuilder( len );
        for( int i = 0; i < len; i++ )
            sb.append( AB.charAt( rnd.nextInt(AB.length()) ) );
        return sb.toString();
    }
//  Age calculator; month is 1-based as sent by the server
    private String calculateAge(int year, int month, int day) {
        // Computes whole years between the birth date and today as a string.
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        // Calendar months are zero-based, hence month - 1.
        dob.set(year, month - 1, day);

        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        // The birthday has not come yet this year when today's day-of-year is earlier: a 30-year
        // difference with today at day 150 and the birthday at day 200 gives 29.
        if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }

        return String.valueOf(age);
    }
//  TextView decoder
    private String decodeText(String text){
        return StringEscapeUtils.unescapeJava(URLDecoder.decode(text));
    }
//  Last seen time
    private String formatLastSeen (long date){

        // Formats a last-seen time in milliseconds: on the same day it gives minutes or the time,
        // in the same year a day-and-month phrase, and otherwise the full date.
        long currentTime = System.currentTimeMillis();
        String result = "";

        try{
            DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
            DateFormat formatterHHmm = new SimpleDateFormat("H:mm");
            DateFormat formatterdate = new SimpleDateFormat("dd.MM.yyyy H:mm");
            DateFormat formatteryear = new SimpleDateFormat("yyyy");
            DateFormat formatterd = new SimpleDateFormat("d");
            DateFormat formatterm = new SimpleDateFormat("MM");
            DateFormat formatterH = new SimpleDateFormat("H");
            DateFormat formattermm = new SimpleDateFormat("mm");

            Date nowDate = new Date(currentTime);
            Date storedDate = new Date(date);
            String dateCurr = formatter.format(nowDate);
            String dateStored = formatter.format(storedDate);
            String yearCurr = formatteryear.format(nowDate);
            String yearStored = formatteryear.format(storedDate);
            String dayOfMonth = formatterd.format(storedDate);
            String storedMonth = formatterm.format(storedDate);
            String fullDate = formatterdate.format(storedDate);
            String hcurr = formatterH.format(nowDate);
            String hstored = formatterH.format(storedDate);
            String mcurr = formattermm.format(nowDate);
            String mstored = formattermm.format(storedDate);
            // Only the minute fields are subtracted, so diff is meaningful only when the hours
            // match, which the branch below checks.
            int diff = Integer.parseInt(mcurr) - Integer.parseInt(mstored);

            // Same day and hour with at most 5 minutes between them gives "online", so 14:33
            // against a current 14:37 is online and 14:30 gives "7 " plus the minutes suffix; a
            // different hour gives lastseen_in_2 followed by "H:mm".
            if (dateStored.equals(dateCurr)){

                if (hcurr.equals(hstored)){
                    if (diff <= 5) result = "online";
                    else result = diff + " " + getString(R.string.lastseen_min);
                }
                else result = getString(R.string.lastseen_in_2) + formatterHHmm.format(storedDate);
            }
            else if (yearCurr.equals(yearStored)){

                // dateStored is reused to hold the month name; a month outside "01" to "12" would
                // leave the dd.MM.yyyy text in it.
                switch (storedMonth) {
                    case "01":
                        dateStored = getString(R.string.month_1);
                        break;
                    case "02":
                        dateStored = getString(R.string.month_2);
                        break;
                    case "03":
                        dateStored = getString(R.string.month_3);
                        break;
                    case "04":
                        dateStored = getString(R.string.month_4);
                        break;
                    case "05":
                        dateStored = getString(R.string.month_5);
                        break;
                    case "06":
                        dateStored = getString(R.string.month_6);
                        break;
                    case "07":
                        dateStored = getString(R.string.month_7);
                        break;
                    case "08":
                        dateStored = getString(R.string.month_8);
                        break;
                    case "09":
                        dateStored = getString(R.string.month_9);
                        break;
                    case "10":
                        dateStored = getString(R.string.month_10);
                        break;
                    case "11":
                        dateStored = getString(R.string.month_11);
                        break;
                    case "12":
                        dateStored = getString(R.string.month_12);
                        break;
                }

                // In the same year the phrase is the day without a leading zero, the month name,
                // the lastseen_in string and the time.
                result = dayOfMonth + " " + dateStored + getString(R.string.lastseen_in) + formatterHHmm.format(storedDate);
            }
            else result = fullDate;

        } catch (Exception e) { result = String.valueOf(e); }

        // On any exception the result is the exception's text, not an empty string.
        return result;
    }

    /**
     * Opens the cover viewer using the coverUrl TextView found in the clicked view's parent, so
     * the layout must keep the two as siblings.
     */
    public void openCover(View view) {
        View parentLayout = (View) view.getParent();
        TextView coverUrl = (TextView) parentLayout.findViewById(R.id.coverUrl);

        Intent intent = new Intent(getContext(), Photo.class);
        intent.putExtra("photourl", coverUrl.getText().toString());
        intent.putExtra("pictype", "cover");
        startActivity(intent);
    }

    /**
     * Reads the login from the genToslogin TextView beside the clicked view and opens that user's
     * profile with the current credentials.
     */
    public void openProfileU(View view) {
        View parentLayout = (View) view.getParent();
        TextView userLink = (TextView) parentLayout.findViewById(R.id.genToslogin);
        String login = userLink.getText().toString();

        Intent intent = new Intent(getContext(), User.class);
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        intent.putExtra("user", login);

        startActivity(intent);
    }

    /**
     * The photo URL comes from the hidden genPhotourl TextView next to the clicked view.
     */
    public void openPhoto(View view) {
        View parentLayout = (View) view.getParent();
        TextView photoUrlView = (TextView) parentLayout.findViewById(R.id.genPhotourl);

        Intent intent = new Intent(getContext(), Photo.class);
        intent.putExtra("photourl", photoUrlView.getText().toString());
        intent.putExtra("pictype", "photo");
        startActivity(intent);
    }

    /**
     * The question id is read from the genId TextView in the same parent and sent to the comments
     * screen as "questionid".
     */
    public void openComments(View view) {
        View parentLayout = (View) view.getParent();
        TextView qidGen = (TextView) parentLayout.findViewById(R.id.genId);
        String qid = qidGen.getText().toString();

        Intent intent = new Intent(getContext(), AnswerLook.class);
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        intent.putExtra("questionid", qid);
        startActivity(intent);
    }

    /**
     * Posts a like for question qid by user; the server's reply and any error are ignored.
     */
    private void sendLike(final String qid, final String user) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://app-host.example/api/android/like",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);
                params.put("qid", qid);
                params.put("user", user);

                return params;
            }
        };
        Volley.newRequestQueue(getContext()).add(stringRequest);
    }

    public void Like(View view) {

        // The clicked view itself must be a TextView whose text is the current like count.
        TextView likeView = (TextView) view;
        View parentLayout = (View) view.getParent();
        TextView qidGen = (TextView) parentLayout.findViewById(R.id.genId);
        TextView usLog = (TextView) parentLayout.findViewById(R.id.genToslogin2);
        String qid = qidGen.getText().toString();
        String user = usLog.getText().toString();
        // The count is updated optimistically before the server answers; non-numeric text throws
        // NumberFormatException here.
        int likes = Integer.parseInt(likeView.getText().toString());
        likes++;
        likeView.setText("" + likes);
        // Disabling clicks stops a second like from the same row; the count and the icon are not
        // rolled back if sendLike fails.
        view.setClickable(false);

        likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stat_like_clicked, 0, 0, 0);
        likeView.setBackgroundResource(R.drawable.lightborder_made);
        sendLike(qid, user);
    }

    /**
     * Confirmation handler for blocking: the positive button sends "block" and the negative button
     * does nothing.
     */
    DialogInterface.OnClickListener blockDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    toggleBlock("block");
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    /**
     * Sends "block" or "unblock" for profileUser; on a trimmed "success" it reloads the profile so
     * showProfile rebuilds the button and panels, then toasts block_4 for a block or block_5
     * otherwise.
     */
    private void toggleBlock(final String type) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://app-host.example/api/android/block",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.trim().equals("success")) {
                            // Reloading re-runs showProfile, which inflates its panels into
                            // nestedView again instead of replacing the existing ones.
                            loadProfile();
                            if (type.equals("block")) Toast.makeText(getContext(), getString(R.string.block_4), Toast.LENGTH_LONG).show();
                            else Toast.makeText(getContext(), getString(R.string.block_5), Toast.LENGTH_LONG).show();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);
                params.put("type", type);
                params.put("user", profileUser);

                return params;
            }
        };
        Volley.newRequestQueue(getContext()).add(stringRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The cases below are keyed by the request codes this class starts: 101 and 102 from the
        // pickers, 3 from the Ask button, and 69 for an edit result.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101: //  Cover upload code
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Uri uri = data.getData();
                        // The hidden ImageView decodes the picked URI into a bitmap, which is then
                        // read back through its drawable.
                        hiddenCover.setImageURI(uri);
                        imageStamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();

                        // The cast assumes the decoded drawable is a BitmapDrawable; any other
                        // drawable type throws ClassCastException here.
                        BitmapDrawable drawable = (BitmapDrawable) hiddenCover.getDrawable();
                        Bitmap bitmap = drawable.getBitmap();
                        // A random 35-character name becomes the server file name; onPostExecute
                        // reloads the image using the same name.
                        new ImageUploadTask(bitmap, randomString(35), "cover").execute();

                    }
                }
                break;
            case 102: //  Photo upload code
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Uri uri = data.getData();
                        hiddenCover.setImageURI(uri);
                        imageStamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();

                        BitmapDrawable drawable = (BitmapDrawable) hiddenCover.getDrawable();
                        Bitmap bitmap = drawable.getBitmap();
                        new ImageUploadTask(bitmap, randomString(35), "profile").execute();

                    }
                }
                break;
            // Shows the message the Ask screen returned in "theresult".
            case 3: //  Ask action
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        String result = data.getStringExtra("theresult");
                        Toast.makeText(getContext(), result, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // After an edit, scrolls to the top and reloads the feed from page 1, with loading
            // reset so a request still in flight cannot block the reload.
            case 69: //  Edit code
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        NestedScrollView sv= (NestedScrollView) rootView.findViewById(R.id.nested1);
                        sv.fullScroll(View.FOCUS_UP);
                        questions.clear();
                        page = 1;
                        loading = false;
                        loadNextPage();
                        Toast.makeText(getContext(), getResources().getString(R.string.saved), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }
//  Image upload code itself
    private class ImageUploadTask extends AsyncTask<Void, Void, String> {
        private Bitmap bitmap;
        private String fileName;
        private String imageType;
        /**
         * Looked up when the task is created, so the fragment's root view must already exist.
         */
        SmoothProgressBar loadBar = (SmoothProgressBar) rootView.findViewById(R.id.loadCover);

        public ImageUploadTask(Bitmap bitmap, String fileName, String imageType) {

            this.bitmap = bitmap;
            this.fileName = fileName;
            this.imageType = imageType;
        }

        /**
         * Runs off the main thread: it JPEG-encodes the bitmap at quality 100, Base64-encodes the
         * bytes and posts them as a form body with the file name and credentials.
         */
        @Override
        protected String doInBackground(Void... params) {

            //Creating a Byte ArrayOutputStream
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            //Compressing bitmap to jpg file
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            //Creating a byte[] from bitmap
            byte[] imageBytes = byteArrayOutputStream.toByteArray();
            //Encoding the byte[] to a Base64 encoded String
            String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

            //  Preparing Map for Post method
            HashMap<String, String> data = new HashMap<>();
            // The server receives the name with ".jpg" appended; onPostExecute builds the display
            // URL with the same suffix.
            data.put("name", fileName + ".jpg");
            data.put("image", encodedImage);
            data.put("username", username);
            data.put("password", password);

            try {
                String body = encodeParams(data);
                String endpoint = "updatephoto";
                // "cover" posts to updatecover; every other type, including "profile", posts to
                // updatephoto.
                if (this.imageType.equals("cover")) endpoint = "updatecover";
                return HttpHelper.sendPostRequest("https://app-host.example/api/android/" + endpoint, body);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "ERROR  " + e);
                // A null result tells onPostExecute that the upload failed.
                return null;
            }
        }
        @Override
        protected void onPreExecute() {
            // Covers show the loadCover bar and avatars show updateBar; onPostExecute hides the
            // matching one.
            if (imageType.equals("cover")) loadBar.setVisibility(View.VISIBLE);
            else updateBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {

            // On failure both bars are hidden because this branch does not check which type was
            // uploaded.
            if (result == null) {
                loadBar.setVisibility(View.GONE);
                updateBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                return;
            }
            // Any non-null reply counts as success; its content is not inspected.
            if (imageType.equals("cover")) {
                loadBar.setVisibility(View.GONE);
                Toast.makeText(getContext(),R.string.cover_uploaded, Toast.LENGTH_SHORT).show();
                Picasso.with(getContext()).load("https://app-host.example/uploads/covers/" + fileName + ".jpg").into(coverImage);
            } else {
                updateBar.setVisibility(View.GONE);
                Toast.makeText(getContext(),R.string.photo_uploaded, Toast.LENGTH_SHORT).show();
                // The avatar view loads the "thumb_" version of the uploaded file, while the cover
                // loads the full file name.
                Picasso.with(getContext()).load("https://app-host.example/uploads/users/" + "thumb_" + fileName + ".jpg").into(photoView);
            }

        }
    }
}

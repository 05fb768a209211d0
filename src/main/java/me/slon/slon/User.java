/*
 * Runs a profile screen for one user. It works out the viewer's credentials and the login to show,
 * fills the header from a single profile request, and lists that user's answered questions in
 * pages. onCreate wires every view and handler, then starts loadOwnProfile and loadNextPage.
 * loadProfile stores canEdit, blockState, anonym and the id fields, and later click handlers and
 * the popup menu read them to choose their actions. Question pages are appended to the shared
 * questions list behind the adapter, with page and loading guarding against overlapping page
 * requests from scrolling. Image changes flow from a picker through onActivityResult into
 * ImageUploadTask, and each other action posts a form request whose trimmed "success" reply
 * updates the screen.
 */
package me.slon.slon;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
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
 * Every network call here sends the viewer's username and password as form fields, alongside
 * whatever identifies the target; profileUser is the login whose profile is shown, which can be
 * the viewer's own.
 */
public class User extends AppCompatActivity {

    /**
     * Tag for the error log written when an image upload fails in ImageUploadTask.
     */
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Viewer credentials, set once in onCreate from intent extras, link query parameters or saved
     * preferences, and sent with each request.
     */
    private String username;
    private String password;
    /**
     * Login of the profile being shown; it is sent as the user parameter for the profile,
     * questions, subscription, block and report calls.
     */
    private String profileUser;
    /**
     * Number of the next question page to request, starting at 1; loadNextPage sends it and then
     * increments it, and a failed request steps it back.
     */
    private int page = 1;
    /**
     * True while a page request is pending; loadNextPage returns early while it is set, and both
     * listeners of the page request clear it.
     */
    private boolean loading;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;
    /**
     * Backing list handed to the adapter; addQuestions appends to it, and it is cleared before
     * every reload from page 1.
     */
    private List<ProfileData> questions;

    /**
     * Queue used only for page requests; every other call in this class builds its own queue with
     * Volley.newRequestQueue.
     */
    private RequestQueue requestQueue;

    private TextView titleView;
    private TextView nameView;
    private TextView loginView;
    private TextView lastSeenView;
    private TextView answersView;
    private TextView likesView;
    private TextView subscribersView;

    private CircleImageView userPhoto;
    private ImageView  userCover;
    private Button subscribeButton;
    private Button askButton;

    /**
     * Copied from the profile reply: anonym is forwarded to the ask screen, and blockState ("no",
     * "yes" or "unreachable") picks the popup menu. Both hold "notinited" until loadProfile
     * succeeds.
     */
    private String anonym;
    private String blockState;
    /**
     * File name of the profile photo, passed to the Photo screen when the photo is tapped.
     */
    private String photoUrl;
    /**
     * Becomes "yes" only when the reply marks the profile as the viewer's own; it unlocks the
     * share menu and the replace and delete options on both images.
     */
    private String canEdit = "no";
    private String heId;
    private String composeFlag;
    private String composeId;
    /**
     * "noti" allows the empty-list layout to be inflated; it turns to "supposed" once that is done
     * so later replies don't add it again, and pull-to-refresh sets it back.
     */
    private String notiState = "noti";
    /**
     * Used only to turn a picked image URI into a Bitmap before upload.
     */
    private ImageView hiddenCover;
    private ProgressBar updateBar;
    private ImageView popupView;
    /**
     * Stored theme preference; any value other than empty or "off" selects the dark styling
     * everywhere on this screen.
     */
    private String colorTheme;
    private String uploadStamp;
    private String myId;

    /**
     * Returns whole years between the birth date and now: the difference of the years, minus one
     * when today's day of year is still before the birthday's. For example, a year gap of 24 with
     * today on day 100 and the birthday on day 150 gives 23.
     */
    private String calculateAge(int year, int month, int day) {
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        // month is 1-based here, Calendar months are 0-based
        dob.set(year, month - 1, day);

        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)){
            age--;
        }

        return String.valueOf(age);
    }

    /**
     * Turns a millisecond timestamp into a last-seen label by comparing formatted fields of now
     * and the timestamp in the default time zone. On the same day and hour it shows the minute
     * gap: 14:20 against 14:12 gives 8, so "8" plus the minutes word, while a gap of 5 or less
     * gives "online". On the same day in another hour it shows a prefix plus H:mm, and in the same
     * year on another day it shows the day, month name, a prefix and H:mm.
     */
    private String formatLastSeen(long time) {
        String finalDate;

        long currentDate = System.currentTimeMillis();

        try {
            // Formats are built on each call; SimpleDateFormat uses the default locale and time
            // zone.
            DateFormat dateFormatYYYY = new SimpleDateFormat("dd.MM.yyyy");
            DateFormat dateFormatHHMM = new SimpleDateFormat("H:mm");
            DateFormat dateFormatFull = new SimpleDateFormat("dd.MM.yyyy H:mm");

            DateFormat yearR = new SimpleDateFormat("yyyy");
            DateFormat monthR = new SimpleDateFormat("MM");
            DateFormat dayR = new SimpleDateFormat("d");

            DateFormat hourR = new SimpleDateFormat("H");
            DateFormat minuteR = new SimpleDateFormat("mm");

            Date cDate = new Date(currentDate);
            Date tDate = new Date(time);

            String currentDay = dateFormatYYYY.format(cDate);
            String timestampDay = dateFormatYYYY.format(tDate);

            String currentYear = yearR.format(cDate);
            String timestampYear = yearR.format(tDate);

            String timestampDayR = dayR.format(tDate);
            String timestampMonthR = monthR.format(tDate);

            // Default result, which stays in place only when the timestamp falls in another year
            // than now.
            finalDate = dateFormatFull.format(tDate);

            String currentHours = hourR.format(cDate);
            String timestampHours = hourR.format(tDate);

            String currentMinutes = minuteR.format(cDate);
            String timestampMinutes = minuteR.format(tDate);

            int dateIntCurrent = Integer.parseInt(currentMinutes);
            int dateIntTimestamp = Integer.parseInt(timestampMinutes);

            // Minute fields are subtracted directly, so this gap means something only inside the
            // same hour, the only branch that reads it.
            int difference = dateIntCurrent - dateIntTimestamp;

            // Whole-date strings are compared first, so two timestamps in the same hour on
            // different days never reach the minute logic.
            if (timestampDay.equals(currentDay)) {
                if (!currentHours.equals(timestampHours)) {
                    finalDate = getString(R.string.lastseen_in_2) + dateFormatHHMM.format(tDate) ;
                } else if (difference <= 5) {
                    finalDate = "online";
                } else {
                    finalDate = difference + " " + getString(R.string.lastseen_min);
                }

            } else {

                // Same year but another day: the month number selects one of twelve localized
                // names, and an unmatched value leaves the name empty.
                if (currentYear.equals(timestampYear)) {

                    String finalMonth = "";
                    switch (timestampMonthR) {
                        case "01":
                            finalMonth = getString(R.string.month_1);
                            break;
                        case "02":
                            finalMonth = getString(R.string.month_2);
                            break;
                        case "03":
                            finalMonth = getString(R.string.month_3);
                            break;
                        case "04":
                            finalMonth = getString(R.string.month_4);
                            break;
                        case "05":
                            finalMonth = getString(R.string.month_5);
                            break;
                        case "06":
                            finalMonth = getString(R.string.month_6);
                            break;
                        case "07":
                            finalMonth = getString(R.string.month_7);
                            break;
                        case "08":
                            finalMonth = getString(R.string.month_8);
                            break;
                        case "09":
                            finalMonth = getString(R.string.month_9);
                            break;
                        case "10":
                            finalMonth = getString(R.string.month_10);
                            break;
                        case "11":
                            finalMonth = getString(R.string.month_11);
                            break;
                        case "12":
                            finalMonth = getString(R.string.month_12);
                            break;
                    }

                    finalDate = timestampDayR + " " + finalMonth + getString(R.string.lastseen_in) + dateFormatHHMM.format(tDate);
                }

            }

        } catch (Exception e) {
            // Any formatting or parsing failure returns the exception's text instead of a label,
            // so the caller still gets a string.
            finalDate = String.valueOf(e);
        }

        return finalDate;
    }

    /**
     * Builds a URL-encoded form body: each key and value is UTF-8 encoded and the pairs are joined
     * with & in the HashMap's iteration order. For example {name: "a b.jpg"} gives name=a+b.jpg,
     * and an empty map gives an empty string.
     */
    private String buildQuery(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The flag puts & between pairs but not before the first one.
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Turns each element of a page into a ProfileData row and appends it to questions, using the
     * ProfileData setters as slots for the question fields. Anything that reads these rows back
     * must follow the same key-to-setter mapping shown here.
     */
    private void addQuestions(JSONArray questionsArray) {
        for (int i = 0; i < questionsArray.length(); i++) {
            ProfileData question = new ProfileData();

            try {
                JSONObject jsonObject = questionsArray.getJSONObject(i);
                question.setFirstName(jsonObject.getString("question"));
                question.setLastName(jsonObject.getString("answer"));
                question.setEmail(jsonObject.getString("ganswer"));
                question.setPhone(jsonObject.getString("userphoto"));
                question.setCity(jsonObject.getString("tos"));
                question.setWebsite(jsonObject.getString("tosphoto"));
                question.setCountry(jsonObject.getString("toslogin"));
                // The server sends the date in seconds; multiplying by 1000 gives the milliseconds
                // formatAnswerTime expects.
                question.setBio(formatAnswerTime(Long.parseLong(jsonObject.getString("date")) * 1000L));
                question.setCompany(jsonObject.getString("likenum"));
                question.setJob(jsonObject.getString("commentnum"));
                question.setSchool(jsonObject.getString("photo"));
                question.setBirthday(jsonObject.getString("video"));
                question.setGender(jsonObject.getString("id"));
                question.setAvatar("false");
                // Visibility flags are stored as text: an empty froms, photo or video value maps
                // to "INVISIBLE", and anything else to "VISIBLE".
                question.setFacebook(jsonObject.getString("froms").isEmpty() ? "INVISIBLE" : "VISIBLE");
                question.setTwitter(jsonObject.getString("photo").isEmpty() ? "INVISIBLE" : "VISIBLE");
                question.setInstagram(jsonObject.getString("video").isEmpty() ? "INVISIBLE" : "VISIBLE");

                // Like and ownership flags are normalised, so any value other than exactly "LIKED"
                // or "TRUE" becomes "NOLIKED" or "FALSE".
                if (jsonObject.getString("liked").equals("LIKED")) {
                    question.setYoutube("LIKED");
                } else {
                    question.setYoutube("NOLIKED");
                }

                if (jsonObject.getString("mine").equals("TRUE")) {
                    question.setLinkedin("TRUE");
                } else {
                    question.setLinkedin("FALSE");
                }

            } catch (JSONException e) {
                // A missing key stops filling this row, but the partly filled row is still added
                // to the list just below.
                e.printStackTrace();
            }

            questions.add(question);
        }

        // Dropping recycled views and signalling a full data change makes every row rebind,
        // including rows that were added earlier.
        recyclerView.getRecycledViewPool().clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Labels an answer time relative to now by whole local calendar days. A gap of 0 days gives
     * H:mm, 1 gives the yesterday string, and 2 to 6 give the count with the days word. Larger
     * gaps below 60 days are shown in weeks and others in months, each by integer division, so 20
     * days gives 2 weeks and 95 gives 3 months.
     */
    private String formatAnswerTime(long time) {
        String finalDate;

        long currentDate = System.currentTimeMillis();

        try {

            DateFormat dateFormatHHMM = new SimpleDateFormat("H:mm");
            DateFormat dateYear = new SimpleDateFormat("DDD");

            Date cDate = new Date(currentDate);
            Date tDate = new Date(time);

            String timestampDay = dateYear.format(tDate);
            String currentDay = dateYear.format(cDate);

            // Adding each instant's zone offset before dividing by a day's milliseconds turns it
            // into a local day number. The gap therefore counts midnights crossed rather than
            // 24-hour spans: 23:50 yesterday to 00:10 today gives 1.
            int difference = (int) ((currentDate + TimeZone.getDefault().getOffset(currentDate)) / DateUtils.DAY_IN_MILLIS - (time + TimeZone.getDefault().getOffset(time)) / DateUtils.DAY_IN_MILLIS);

            if (difference < 7 && difference >= 0) {

                if (difference == 1) {
                    finalDate = getString(R.string.lastseen_yes);
                } else {
                    if (difference == 0) {
                        finalDate = dateFormatHHMM.format(tDate);
                    } else {
                        finalDate = difference + " " + getString(R.string.lastseen_d);
                    }
                }

            } else {
                int diffDay = 0;

                // With a negative gap the stamp lies on a later local day, and the day-of-year
                // fields plus 365 are used in place of the gap.
                if (difference < 0) {
                    diffDay = Integer.parseInt(currentDay) + 365 - Integer.parseInt(timestampDay);
                } else {
                    diffDay = difference;
                }

                if (diffDay < 60) {
                    int n = (int) Math.ceil(diffDay / 7);
                    finalDate = n + " " + getString(R.string.lastseen_w);
                } else {
                    int n = (int) Math.ceil(diffDay / 30);
                    finalDate = n + " " + getString(R.string.lastseen_m);
                }

            }

        } catch (Exception e) {
            // Any failure, such as a day-of-year field that does not parse, yields the placeholder
            // "xx".
            finalDate = "xx";
        }

        return finalDate;
    }

    /**
     * Parses the reply's first result and applies it to the header, the birthday and gender lines,
     * the subscribe button, the about text and the block state. Any missing key, in either try
     * block, returns before a single view is touched, so a partial reply leaves the screen as it
     * was.
     */
    private void loadProfile(String jsonResponse) {

        String userName = "";
        String userPhotoUrl = "";
        String userCoverUrl = "";
        String userAnswers = "";
        String userLikes = "";
        String userSubscribers = "";
        String userMine = "";
        String userAbout = "";
        String userSubscribed = "";
        String userBlock = "";
        String userOnline = "";
        String userAnonym = "";
        String userCompose = "";
        String userCity = "";
        String userGender = "";
        String userBirthDay = "";
        String userBirthMonth = "";
        String userBirthYear = "";
        String userDCT = "";
        String pBirth = "";
        String pGender = "";

        try {
            // Only the first profile in the result array is used; an empty array throws and takes
            // the early return.
            JSONObject jsonObject = new JSONObject(jsonResponse).getJSONArray("result").getJSONObject(0);
            userName = jsonObject.getString("name");

            // Fields are read in order; the first missing one stops the profile here
            try {
                userPhotoUrl = jsonObject.getString("photo");
                userCoverUrl = jsonObject.getString("cover");
                userAnswers = jsonObject.getString("answers");
                userLikes = jsonObject.getString("likes");
                userSubscribers = jsonObject.getString("subscribers");
                userOnline = jsonObject.getString("online");
                userMine = jsonObject.getString("mine");
                userSubscribed = jsonObject.getString("subscribed");
                userAbout = jsonObject.getString("about");
                userBlock = jsonObject.getString("block");
                userAnonym = jsonObject.getString("anonym");
                userCompose = jsonObject.getString("compose");
                userDCT = jsonObject.getString("dct");
                userCity = jsonObject.getString("city");
                pBirth = jsonObject.getString("p_birth");
                pGender = jsonObject.getString("p_gender");
                userGender = jsonObject.getString("gender");
                userBirthDay = jsonObject.getString("bd_day");
                userBirthMonth = jsonObject.getString("bd_month");
                userBirthYear = jsonObject.getString("bd_year");

                // The value is discarded; the call only makes a reply without iapproved take the
                // early return.
                jsonObject.getString("iapproved");

                // These three are written straight into fields, so they are kept even if a later
                // key is missing.
                composeId = jsonObject.getString("composeid");
                heId = jsonObject.getString("heid");
                myId = jsonObject.getString("myid");

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        Log.d("MyApp", "VAJNAYA: composer: " + composeId + " / heid: " + heId + " / myid: " + myId);

        TextView city = (TextView)findViewById(R.id.s_city);
        TextView gender = (TextView)findViewById(R.id.s_gender);
        TextView bd = (TextView)findViewById(R.id.s_bd);

        // An empty city shows a placeholder string instead of a blank line.
        if (userCity.isEmpty()) {
            city.setText(getResources().getString(R.string.noncity));
        } else {
            city.setText(userCity);
        }

        // A p_gender other than "0" hides the gender line. With "0", a gender of "0" picks sex_1
        // and any other value picks sex_2.
        if (!pGender.equals("0")) {

            gender.setVisibility(View.GONE);

        } else {

            if (userGender.equals("0")) {
                gender.setText(getResources().getString(R.string.sex_1));
            } else {
                gender.setText(getResources().getString(R.string.sex_2));
            }

        }

        // bd_year, bd_month and bd_day must be numeric strings, or parseInt throws here; zero
        // padding such as "05" parses as 5.
        String age = calculateAge(Integer.parseInt(userBirthYear), Integer.parseInt(userBirthMonth), Integer.parseInt(userBirthDay));
        String monthText = "";

        // Month names match only the two-digit forms "01" to "12"; any other form leaves monthText
        // empty.
        if (userBirthMonth.equals("01")) {
            monthText = getResources().getString(R.string.month_1);
        } else if (userBirthMonth.equals("02")) {
            monthText = getResources().getString(R.string.month_2);
        } else if (userBirthMonth.equals("03")) {
            monthText = getResources().getString(R.string.month_3);
        } else if (userBirthMonth.equals("04")) {
            monthText = getResources().getString(R.string.month_4);
        } else if (userBirthMonth.equals("05")) {
            monthText = getResources().getString(R.string.month_5);
        } else if (userBirthMonth.equals("06")) {
            monthText = getResources().getString(R.string.month_6);
        } else if (userBirthMonth.equals("07")) {
            monthText = getResources().getString(R.string.month_7);
        } else if (userBirthMonth.equals("08")) {
            monthText = getResources().getString(R.string.month_8);
        } else if (userBirthMonth.equals("09")) {
            monthText = getResources().getString(R.string.month_9);
        } else if (userBirthMonth.equals("10")) {
            monthText = getResources().getString(R.string.month_10);
        } else if (userBirthMonth.equals("11")) {
            monthText = getResources().getString(R.string.month_11);
        } else if (userBirthMonth.equals("12")) {
            monthText = getResources().getString(R.string.month_12);
        }

        // p_birth chooses how much of the birthday to show: "0" gives the full date with age, "1"
        // gives day and month, "2" gives age only, and anything else hides the line.
        if (pBirth.equals("0")) {
            bd.setText(getString(R.string.dr1) + ": " + userBirthDay + " " + monthText + " " + userBirthYear + " (" + age + " " + getResources().getString(R.string.age) + ")");
        } else if (pBirth.equals("1")) {
            bd.setText(getString(R.string.dr1) + ": " + userBirthDay + " " + monthText);
        } else if (pBirth.equals("2")) {
            bd.setText(getString(R.string.dr2) + ": " + age + " " + getResources().getString(R.string.age));
        } else {
            bd.setVisibility(View.GONE);
        }

        // Stored for the ask button, which forwards anonym to the Ask screen.
        anonym = userAnonym;
        composeFlag = userCompose;
        // The name is URL-decoded and unescaped by decodeText, then rendered as HTML into a
        // spannable buffer.
        nameView.setText(Html.fromHtml(decodeText(userName)), TextView.BufferType.SPANNABLE);
        loginView.setText("@" + profileUser);
        lastSeenView.setText(userOnline);
        answersView.setText(userAnswers);
        likesView.setText(userLikes);
        subscribersView.setText(userSubscribers);

        // online is in seconds since the epoch and is scaled to milliseconds for formatLastSeen; a
        // non-numeric value throws here.
        String lastSeen = formatLastSeen(Long.parseLong(userOnline) * 1000L);
        // The cover file name is kept in a TextView so openCover and the cover click handler can
        // read it back later.
        TextView coverUrl = (TextView)findViewById(R.id.coverUrl);
        coverUrl.setText(userCoverUrl);

        // mine "1" marks the viewer's own profile: the button opens Settings and canEdit unlocks
        // editing. The Settings credentials are taken from the launching intent's extras, not from
        // the username and password fields.
        if (userMine.equals("1")) {

            subscribeButton.setText(getString(R.string.subs_3));
            subscribeButton.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.cyanLink), PorterDuff.Mode.MULTIPLY);
            subscribeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)  {

                    Intent localIntent = getIntent();
                    String username = localIntent.getStringExtra("username");
                    String password = localIntent.getStringExtra("password");

                    Intent intent = new Intent(User.this, Settings.class);
                    intent.putExtra("username", username);
                    intent.putExtra("password", password);

                    startActivity(intent);
                }
            });

            canEdit = "yes";
            lastSeenView.setText(getString(R.string.dsc_16) + profileUser);
        } else {

            // On other profiles the button reflects the subscribed flag, and a click posts the
            // opposite action for profileUser.
            if (userSubscribed.equals("1")) {

                subscribeButton.setText(getString(R.string.subs_2));
                subscribeButton.setTextColor(ContextCompat.getColor(this, R.color.negative));
                subscribeButton.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.subbutton), PorterDuff.Mode.SRC_IN);
                subscribeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v)  {
                        unsubscribe(profileUser);
                    }
                });
            } else {

                subscribeButton.setText(getString(R.string.subs_1));
                subscribeButton.setTextColor(ContextCompat.getColor(this, R.color.white));
                subscribeButton.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.subby), PorterDuff.Mode.SRC_IN);
                subscribeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v)  {
                        subscribe(profileUser);
                    }
                });
            }

            canEdit = "no";

            if (!lastSeen.equals("online")) {
                lastSeenView.setText(getString(R.string.lastseen) + " " + lastSeen);
            } else {
                lastSeenView.setText(getString(R.string.rightnow));
            }

        }

        lastSeenView.setVisibility(View.GONE);

        // Photo and cover are loaded from the server's upload folders by the file names in the
        // reply.
        Picasso.with(this)
                .load("https://service.example/uploads/users/" + userPhotoUrl)
                .into(userPhoto);

        Picasso.with(this)
                .load("https://service.example/uploads/covers/" + userCoverUrl)
                .into(userCover);

        // Kept so that tapping the photo opens the Photo screen with the current file name.
        photoUrl = userPhotoUrl;

        TextView about = (TextView)findViewById(R.id.userAbout);

        if (userAbout.isEmpty()) {
            about.setVisibility(View.GONE);
        } else {
            about.setText(decodeText(userAbout));
            about.setVisibility(View.VISIBLE);
        }

        // dct "1" replaces the ask box with the dct layout and hides the popup menu button.
        if (userDCT.equals("1")) {

            LinearLayout askView = (LinearLayout)findViewById(R.id.askQ);
            askView.setVisibility(View.GONE);

            LinearLayout nestedView = (LinearLayout)findViewById(R.id.nestedView);
            LayoutInflater inflater = (LayoutInflater)getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.dct, nestedView);

            popupView.setVisibility(View.GONE);

        }

        // The block check runs after the subscribe setup so it can override the button. "me" sets
        // blockState to "yes" and turns the button into unblock; any value other than "no" or "me"
        // sets "unreachable" and hides the button. Both cases add the user_block notice and hide
        // the ask box.
        if (userBlock.equals("no")) {
            blockState = "no";
        } else {
            if (userBlock.equals("me")) {

                blockState = "yes";

                subscribeButton.setText(R.string.block_3);
                subscribeButton.setTextColor(ContextCompat.getColor(this, R.color.negative));
                subscribeButton.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.subbutton), PorterDuff.Mode.MULTIPLY);
                subscribeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v)  {
                        blockUser("unblock");
                    }
                });

                // The notice is inflated straight into nestedView, adding one more copy on each
                // call that reaches this branch.
                LinearLayout nestedView = (LinearLayout)findViewById(R.id.nestedView);
                LayoutInflater inflater = (LayoutInflater)getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                View blockView = inflater.inflate(R.layout.user_block, nestedView);

                TextView infoView = (TextView) blockView.findViewById(R.id.infoTitle);
                infoView.setText(R.string.block_1);

            } else {

                blockState = "unreachable";
                subscribeButton.setVisibility(View.GONE);

                LinearLayout nestedView = (LinearLayout)findViewById(R.id.nestedView);
                LayoutInflater inflater = (LayoutInflater)getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                View blockView = inflater.inflate(R.layout.user_block, nestedView);

                TextView infoView = (TextView) blockView.findViewById(R.id.infoTitle);
                infoView.setText(R.string.block_2);

            }

            LinearLayout askView = (LinearLayout)findViewById(R.id.askQ);
            askView.setVisibility(View.GONE);

        }
    }

    /**
     * Posts a like for answer qId owned by user. The reply and any error are ignored, so the count
     * that Like has already raised stays as it is.
     */
    private void likeAnswer(final String qId, final String user) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://service.example/api/android/like",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {}
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                params.put("qid", qId);
                params.put("user", user);

                return params;
            }
        };

        Volley.newRequestQueue(this).add(stringRequest);

    }

    /**
     * Builds, but does not send, the POST for one page of profileUser's questions. pageCount is
     * captured when the request is built, so the page sent is the value loadNextPage held before
     * its increment.
     */
    private StringRequest buildQuestionsRequest(final int pageCount) {
        return new StringRequest(Request.Method.POST, "https://service.example/api/android/userquestions",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // Cleared first so the next scroll can ask for another page whatever the
                        // body turns out to be.
                        loading = false;

                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            // A one-element reply is read as a status marker with an over key:
                            // "yes" adds the empty-state layout once, and "no" adds the element as
                            // a question. Empty or longer arrays go straight to addQuestions.
                            if (jsonArray.length() == 1) {

                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                                    String over = jsonObject.getString("over");

                                    if (over.equals("yes") && notiState.equals("noti")) {

                                        LinearLayout nestedView = (LinearLayout) findViewById(R.id.nestedView);
                                        LayoutInflater inflater = (LayoutInflater) getSystemService
                                                (Context.LAYOUT_INFLATER_SERVICE);

                                        // Dark empty-state layout when the stored theme is neither
                                        // empty nor "off", matching onCreate's theme test.
                                        if (!colorTheme.equals("") && !colorTheme.equals("off") && !colorTheme.equals(null)) {
                                            inflater.inflate(R.layout.user_empth_dark, nestedView);
                                        } else {
                                            inflater.inflate(R.layout.user_empth, nestedView);
                                        }

                                        // Marks the empty state as shown so later end-of-list
                                        // replies don't inflate it again before a refresh.
                                        notiState = "supposed";
                                    }

                                    if (over.equals("no")) {
                                        addQuestions(jsonArray);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                addQuestions(jsonArray);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure, page is stepped back so the next loadNextPage retries the
                        // same page: sending page 3 leaves page at 4, and the error returns it to
                        // 3.
                        loading = false;
                        page--;
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                // pageCount, not the page field, is sent, so later changes to page don't alter a
                // request that is already built.
                params.put("page", String.valueOf(pageCount));
                params.put("user", profileUser);

                return params;
            }
        };
    }

    /**
     * Posts a subscription to user. Only a trimmed "success" reply changes the UI: the button
     * shows subs_4, stops taking clicks and a toast confirms. Other replies and network errors
     * leave everything unchanged.
     */
    private void subscribe(final String user) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://service.example/api/android/subscribe",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Trimming lets a reply with surrounding whitespace or a trailing newline
                        // still match "success".
                        response = response.trim();

                        if (response.equals("success")) {

                            subscribeButton.setText(getString(R.string.subs_4));
                            subscribeButton.setTextColor(ContextCompat.getColor(User.this, R.color.white));
                            subscribeButton.getBackground().setColorFilter(ContextCompat.getColor(User.this, R.color.subby), PorterDuff.Mode.MULTIPLY);
                            // Non-clickable so a second tap cannot send the subscription again
                            // from this screen.
                            subscribeButton.setClickable(false);

                            Toast.makeText(User.this, getString(R.string.subscribed_1), Toast.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                params.put("user", user);

                return params;
            }
        };

        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Returns len characters, each drawn uniformly from a 36-character alphabet of digits and
     * lowercase letters; uploads use 35 of them as the file name.
     */
    private static String randomString(int len) {
        final String AB = "0123456789qwertyuiopasdfghjklzxcvbnm";
        Random rnd = new Random();

        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++)
            sb.append(AB.charAt(rnd.nextInt(AB.length())));
        return sb.toString();
    }

    /**
     * Mirror of subscribe for unsubscribing: on a trimmed "success" the button gets the subbutton
     * background and subs_5 text, is disabled, and a toast confirms.
     */
    private void unsubscribe(final String user) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://service.example/api/android/unsubscribe",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        response = response.trim();

                        if (response.equals("success")) {

                            subscribeButton.setText(getString(R.string.subs_5));
                            subscribeButton.setBackground(getDrawable(R.drawable.subbutton));
                            subscribeButton.setTextColor(ContextCompat.getColor(User.this, R.color.negative));
                            subscribeButton.setClickable(false);

                            Toast.makeText(User.this, getString(R.string.subscribed_2), Toast.LENGTH_LONG).show();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                params.put("user", user);

                return params;
            }
        };

        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Asks the server to delete the viewer's cover or photo. On success the matching view loads
     * the default image: "cover" selects the cover, and any other type, including the "photo" sent
     * by the photo menu, selects the profile picture.
     */
    private void deleteImage(final String type) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://service.example/api/android/deleteimage",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        response = response.trim();

                        if (response.equals("success")) {

                            if (type.equals("cover")) {

                                Picasso.with(User.this)
                                        .load("https://service.example/uploads/covers/default.jpg")
                                        .into(userCover);

                            } else {

                                Picasso.with(User.this)
                                        .load("https://service.example/uploads/users/default.jpg")
                                        .into(userPhoto);

                            }

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                params.put("type", type);

                return params;
            }
        };

        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Posts a block or unblock of profileUser; type is "block" or "unblock" and also chooses the
     * toast. On success it requests the profile again and then closes the screen.
     */
    private void blockUser(final String type) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://service.example/api/android/block",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        response = response.trim();

                        if (response.equals("success")) {

                            loadOwnProfile();

                            if (type.equals("block")) {
                                Toast.makeText(User.this, getString(R.string.block_4), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(User.this, getString(R.string.block_5), Toast.LENGTH_LONG).show();
                            }

                            finish();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                params.put("type", type);
                params.put("user", profileUser);

                return params;
            }
        };

        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Shared by both buttons of the block dialog; only the positive button blocks, and the
     * negative one just lets the dialog close.
     */
    DialogInterface.OnClickListener blockListener =
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {

                        blockUser("block");

                    }
                }
            };

    /**
     * URL-decodes with the platform default charset, then resolves Java escape sequences. For
     * example "a+b%5Cn" first becomes a, space, b, backslash, n, and then "a b" followed by a real
     * newline.
     */
    private String decodeText(String text) {
        return StringEscapeUtils.unescapeJava(URLDecoder.decode(text));
    }

    /**
     * Request code 1 routes the picked image to the cover upload in onActivityResult.
     */
    private void pickCoverImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"Select Picture"), 1);
    }

    /**
     * Request code 2 routes the picked image to the profile photo upload in onActivityResult.
     */
    private void pickProfileImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"Select Picture"), 2);
    }

    /**
     * Dispatches on request code: 1 and 2 upload a picked cover or photo, 3 shows the text
     * returned by the ask screen, and 69 reloads the list after an answer edit. Each branch
     * requires RESULT_OK and non-null data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            Uri path = data.getData();

            // The picked image is decoded through a hidden ImageView
            hiddenCover.setImageURI(path);

            uploadStamp = Long.valueOf(System.currentTimeMillis()/1000).toString();
            // The drawable set from the URI is cast to BitmapDrawable, and that bitmap is uploaded
            // under a fresh 35-character name with type "cover".
            Bitmap bitmap = ((BitmapDrawable) hiddenCover.getDrawable()).getBitmap();
            new User.ImageUploadTask(bitmap, randomString(35), "cover").execute();

        }

        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            Uri path = data.getData();

            hiddenCover.setImageURI(path);

            uploadStamp = Long.valueOf(System.currentTimeMillis()/1000).toString();
            Bitmap bitmap = ((BitmapDrawable) hiddenCover.getDrawable()).getBitmap();
            // Same flow as the cover branch, but type "profile" makes the task post to updatephoto
            // and show updateBar.
            new User.ImageUploadTask(bitmap, randomString(35), "profile").execute();

        }

        // Request code 3 comes from the ask button; its theresult extra is shown as it is.
        if (requestCode == 3 && resultCode == RESULT_OK && data != null) {
            String result = data.getStringExtra("theresult");

            Toast.makeText(User.this, result, Toast.LENGTH_LONG).show();
        }

        // After EditAnswer returns OK, the list scrolls to the top and restarts from page 1;
        // loading is cleared so a pending request cannot block the reload.
        if (requestCode == 69 && resultCode == RESULT_OK && data != null) {

            NestedScrollView scrollR = (NestedScrollView)findViewById(R.id.nested1);
            scrollR.fullScroll(NestedScrollView.FOCUS_UP);

            questions.clear();
            adapter.notifyDataSetChanged();
            page = 1;
            loading = false;
            loadNextPage();

            Toast.makeText(User.this, getResources().getString(R.string.saved), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Enqueues the current page and advances the counter unless a page request is already marked
     * pending. Starting from page 1, successive calls send 1, 2 and 3 in turn as each reply clears
     * loading.
     */
    private void loadNextPage() {
        if (loading) {
            return;
        }
        loading = true;
        requestQueue.add(buildQuestionsRequest(page));
        page++;
    }

    /**
     * Fetches the profile of profileUser, which may belong to another user, and passes the raw
     * body to loadProfile. Network errors are ignored, leaving the header unfilled.
     */
    private void loadOwnProfile() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://service.example/api/android/getmyprofile",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.print(response);

                        loadProfile(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                params.put("user", profileUser);

                return params;
            }
        };

        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Handles a like tap on a row: it reads the answer id and the owner's login from sibling
     * views, raises the shown count by one, disables the view and posts the like. The count text
     * must be an integer, so "4" becomes "5".
     */
    public void Like(View view) {

        final TextView likeView = (TextView) view;
        final View parentLayout = (View) view.getParent();

        TextView questionIdE = (TextView) parentLayout.findViewById(R.id.genId);
        TextView questionProfile = (TextView) parentLayout.findViewById(R.id.genToslogin2);

        final String questionToLogin = questionProfile.getText().toString();
        final String questionId = questionIdE.getText().toString();

        int nowInt = Integer.parseInt(likeView.getText().toString());
        nowInt = nowInt + 1;

        String next = "" + nowInt;
        likeView.setText(next);
        // Disabling the view keeps a second tap from sending another like for the same row.
        view.setClickable(false);
        likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stat_like_clicked, 0, 0, 0);
        likeView.setBackgroundResource(R.drawable.lightborder_made);

        likeAnswer(questionId, questionToLogin);

    }

    /**
     * Deletes question id; on a trimmed "success" the list is cleared and reloaded from page 1 so
     * the paging restarts cleanly.
     */
    public void deleteQuestion(final String id) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://service.example/api/android/deletequestion",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        response = response.trim();

                        if (response.equals("success")) {

                            questions.clear();
                            adapter.notifyDataSetChanged();
                            page = 1;
                            loading = false;
                            loadNextPage();

                            Toast.makeText(User.this, getString(R.string.context_deleted2), Toast.LENGTH_SHORT).show();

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
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", id);
                params.put("username", username);
                params.put("password", password);

                return params;
            }
        };

        Volley.newRequestQueue(User.this).add(stringRequest);

    }

    /**
     * Opens EditAnswer for one answer, and request code 69 makes onActivityResult reload the list
     * when it returns OK. The credentials come from the launching intent's extras.
     */
    public void openEditAnswer(String id, String answ) {

        Intent localIntent = getIntent();
        String username = localIntent.getStringExtra("username");
        String password = localIntent.getStringExtra("password");

        Intent intent = new Intent(User.this, EditAnswer.class);
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        intent.putExtra("questionid", id);
        intent.putExtra("answerPRO", answ);

        startActivityForResult(intent, 69);
    }

    /**
     * Applies the theme, works out the credentials and the login to show, and then either sends
     * the viewer to MainActivity or builds the whole screen and starts the first profile and page
     * requests.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme style is applied before super.onCreate and setContentView so the inflated
        // layout picks it up.
        SharedPreferences prefs = getSharedPreferences("userdetails", MODE_PRIVATE);
        colorTheme = prefs.getString("colors", "");

        if (!colorTheme.equals("") && !colorTheme.equals("off") && !colorTheme.equals(null)) {
            getTheme().applyStyle(R.style.Purple2, true);
        } else {
            getTheme().applyStyle(R.style.NonPurple, true);
        }

        super.onCreate(savedInstanceState);

        com.a.a.s.a(this, "YOUR_APP_ID");

        setContentView(R.layout.user);

        // Without a data URI, everything comes from extras. With one, the login shown is its user
        // parameter, and the credentials come from mylogin and mypass when mylogin is present,
        // otherwise from saved preferences.
        if (getIntent().getData() == null) {

            Intent localIntent = getIntent();

            username = localIntent.getStringExtra("username");
            password = localIntent.getStringExtra("password");
            profileUser = localIntent.getStringExtra("user");

        } else {

            SharedPreferences savedPrefs = getSharedPreferences("userdetails", MODE_PRIVATE);
            String savedUsername = savedPrefs.getString("username", "");
            String savedPassword = savedPrefs.getString("password", "");

            profileUser = getIntent().getData().getQueryParameter("user");

            if (getIntent().getData().getQueryParameter("mylogin") == null) {
                username = savedUsername;
                password = savedPassword;
            } else {
                username = getIntent().getData().getQueryParameter("mylogin");
                password = getIntent().getData().getQueryParameter("mypass");
            }
        }

        // With no username, control passes to MainActivity and this screen closes without building
        // its views.
        if (username.isEmpty()) {
            Intent intent = new Intent(User.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {

            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.profile_bar);

            // The back arrow and title belong to the custom action bar layout and are found by
            // resource name at run time.
            ImageView arrowBack = (ImageView)findViewById(getResources().getIdentifier("back", "id", getPackageName()));
            arrowBack .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    overridePendingTransition(0,0);
                }
            });

            int titleId = getResources().getIdentifier("action_bar_title", "id", getPackageName());
            titleView = (TextView)findViewById(titleId);
            titleView.setText(getString(R.string.title_activity_profile));

            // Placeholders until loadProfile fills them; while blockState still reads "notinited",
            // the popup offers report and block.
            anonym = "notinited";
            blockState = "notinited";
            composeFlag = "notinited";

            hiddenCover = (ImageView) findViewById(R.id.hiddenCover);
            updateBar = (ProgressBar)findViewById(R.id.updateBar);

            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Black.ttf");

            nameView = (TextView)findViewById(R.id.userName);
            nameView.setTypeface(typeface);

            loginView = (TextView)findViewById(R.id.userLogin);
            lastSeenView = (TextView)findViewById(R.id.userLast);
            answersView = (TextView)findViewById(R.id.countAnswers);
            likesView = (TextView)findViewById(R.id.countLikes);
            subscribersView = (TextView)findViewById(R.id.countSubscribers);

            userPhoto = (CircleImageView)findViewById(R.id.userPhoto);
            userCover = (ImageView)findViewById(R.id.userCover);
            subscribeButton = (Button)findViewById(R.id.userSubscribe);

            // Text placeholder sent to the Photo screen if the photo is tapped before the profile
            // loads.
            photoUrl = "null";

            LinearLayout subsLayout = (LinearLayout)findViewById(R.id.userSub);
            subsLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Intent intent = new Intent(User.this, UserSub.class);
                    intent.putExtra("username", username);
                    intent.putExtra("password", password);
                    intent.putExtra("user", profileUser);

                    startActivity(intent);

                }
            });

            askButton = (Button)findViewById(R.id.askButton);
            askButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Intent intent = new Intent(User.this, Ask.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("username", username);
                    intent.putExtra("password", password);
                    intent.putExtra("user", profileUser);
                    intent.putExtra("anonym", anonym);
                    // Request code 3 makes onActivityResult show the ask screen's returned text as
                    // a toast.
                    startActivityForResult(intent, 3);

                }
            });

            // The block confirmation is built once here and shown from the second item of the
            // popup menu for other users.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.userblock_1);
            builder.setMessage(R.string.userblock_2);
            builder.setPositiveButton(R.string.userblock_3, blockListener);
            builder.setNegativeButton(R.string.userblock_4, blockListener);
            AlertDialog dialog = builder.create();

            int popupId = getResources().getIdentifier("popup", "id", getPackageName());
            popupView = (ImageView)findViewById(popupId);
            popupView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)  {

                    PopupMenu popupMenu;

                    // There are three menus. The own profile gets a share item, a profile the
                    // viewer blocked gets one item that unblocks on any click, and other profiles
                    // get report and block. Each first inflates profile_popup and then adds its
                    // own items.
                    if (canEdit.equals("yes")) {

                        popupMenu = new PopupMenu(User.this, popupView);
                        popupMenu.getMenuInflater().inflate(R.menu.profile_popup, popupMenu.getMenu());

                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {

                                // Only item id 1 shares; other items inflated from profile_popup
                                // fall through and do nothing.
                                if (item.getItemId() == 1) {

                                    try {
                                        Intent sendIntent = new Intent();
                                        sendIntent.setAction(Intent.ACTION_SEND);
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.askmeon) + " - " + "https://service.example/" + profileUser);
                                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Example app");
                                        sendIntent.setType("text/plain");
                                        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_profile)));
                                    } catch (Exception e) {

                                    }

                                }

                                return true;
                            }
                        });

                        Menu menu = popupMenu.getMenu();
                        menu.add(Menu.NONE, 1, 1, getString(R.string.share_profile));

                        popupMenu.setGravity(Gravity.END);

                    } else {

                        if (blockState.equals("yes")) {

                            popupMenu = new PopupMenu(User.this, popupView);
                            popupMenu.getMenuInflater().inflate(R.menu.profile_popup, popupMenu.getMenu());

                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                public boolean onMenuItemClick(MenuItem item) {

                                    // Any item in this menu unblocks, because the listener ignores
                                    // which one was picked.
                                    blockUser("unblock");

                                    return true;
                                }
                            });

                            Menu menu = popupMenu.getMenu();
                            menu.add(Menu.NONE, 1, 1, getString(R.string.block_3));

                        } else {

                            popupMenu = new PopupMenu(User.this, popupView);
                            popupMenu.getMenuInflater().inflate(R.menu.profile_popup, popupMenu.getMenu());

                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                public boolean onMenuItemClick(MenuItem item) {

                                    // Id 1 opens the report screen for profileUser, and id 2 asks
                                    // for confirmation before blocking through blockListener.
                                    switch (item.getItemId()) {
                                        case 1:
                                            Intent intent = new Intent(User.this, Report.class);
                                            intent.putExtra("username", username);
                                            intent.putExtra("password", password);
                                            intent.putExtra("user", profileUser);
                                            startActivity(intent);
                                            break;
                                        case 2:
                                            dialog.show();
                                            break;
                                        default:
                                            break;
                                    }

                                    return true;
                                }
                            });

                            Menu menu = popupMenu.getMenu();
                            menu.add(Menu.NONE, 1, 1, getString(R.string.popup_4));
                            menu.add(Menu.NONE, 2, 2, getString(R.string.popup_5));

                            popupMenu.setGravity(Gravity.END);

                        }

                    }

                    popupMenu.show();

                }
            });

            // The dark and light branches recolour the same set of views, so a view added to one
            // branch needs its counterpart in the other for both themes to stay complete.
            if (!colorTheme.equals("") && !colorTheme.equals("off") && !colorTheme.equals(null)) {

                titleView.setTextColor(getResources().getColor(R.color.white));
                arrowBack.setColorFilter(ContextCompat.getColor(this, R.color.purple3));
                popupView.setColorFilter(ContextCompat.getColor(this, R.color.purple3));

                findViewById(R.id.sLine).setVisibility(View.GONE);
                NestedScrollView getcolor17 = (NestedScrollView)findViewById(R.id.nested1);
                getcolor17.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));

                RelativeLayout getcolor1 = (RelativeLayout)findViewById(R.id.dt1);
                getcolor1.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));

                LinearLayout getcolor2 = (LinearLayout)findViewById(R.id.askQ);
                getcolor2.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));
                LinearLayout getcolor3 = (LinearLayout)findViewById(R.id.dt2);
                getcolor3.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));

                TextView getcolor4 = (TextView)findViewById(R.id.userAbout);
                getcolor4.setTextColor(getResources().getColor(R.color.white));
                LinearLayout getcolor5 = (LinearLayout)findViewById(R.id.dt3);
                getcolor5.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));

                TextView getcolor6 = (TextView)findViewById(R.id.userName);
                getcolor6.setTextColor(getResources().getColor(R.color.white));
                RelativeLayout getcolor7 = (RelativeLayout)findViewById(R.id.rl1);
                getcolor7.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));

                LinearLayout getcolor8 = (LinearLayout)findViewById(R.id.dt4);
                getcolor8.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));
                LinearLayout getcolor9 = (LinearLayout)findViewById(R.id.dt5);
                getcolor9.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));
                LinearLayout getcolor10 = (LinearLayout)findViewById(R.id.dt6);
                getcolor10.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));
                LinearLayout getcolor11 = (LinearLayout)findViewById(R.id.nestedView);
                getcolor11.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));

                RecyclerView getcolor44 = (RecyclerView)findViewById(R.id.recyclerView);
                getcolor44.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));


                View relativka = findViewById(R.id.relativkaView);
                relativka.setBackgroundResource(R.drawable.relativka_dark);

                TextView getcolor13 = (TextView)findViewById(R.id.s_city);
                TextView getcolor14 = (TextView)findViewById(R.id.s_gender);
                TextView getcolor15 = (TextView)findViewById(R.id.s_bd);

                getcolor13.setTextColor(getResources().getColor(R.color.white));
                getcolor14.setTextColor(getResources().getColor(R.color.white));
                getcolor15.setTextColor(getResources().getColor(R.color.white));

                View langerone = findViewById(R.id.langerone);
                langerone.setVisibility(View.VISIBLE);

                final View langertwo = findViewById(R.id.langertwo);
                langertwo.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));

                CoordinatorLayout bg_base = (CoordinatorLayout)findViewById(R.id.crd1);
                bg_base.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));

                LinearLayout statd1 = (LinearLayout) findViewById(R.id.st1);
                Drawable starsdrawable = getResources().getDrawable(R.drawable.statc_c);
                statd1.setBackground(starsdrawable);

                LinearLayout statd2 = (LinearLayout) findViewById(R.id.st2);
                Drawable starsdrawable2 = getResources().getDrawable(R.drawable.statc_c);
                statd2.setBackground(starsdrawable2);

                Drawable starsdrawable3 = getResources().getDrawable(R.drawable.statc_c);
                subsLayout.setBackground(starsdrawable3);

                answersView.setTextColor(getResources().getColor(R.color.white));
                likesView.setTextColor(getResources().getColor(R.color.white));
                subscribersView.setTextColor(getResources().getColor(R.color.white));

            } else {

                titleView.setTextColor(getResources().getColor(R.color.white));
                arrowBack.setColorFilter(ContextCompat.getColor(this, R.color.newicon));
                popupView.setColorFilter(ContextCompat.getColor(this, R.color.white));

                findViewById(R.id.sLine).setVisibility(View.GONE);
                NestedScrollView getcolor17 = (NestedScrollView)findViewById(R.id.nested1);
                getcolor17.setBackgroundColor(getResources().getColor(R.color.white));

                RelativeLayout getcolor1 = (RelativeLayout)findViewById(R.id.dt1);
                getcolor1.setBackgroundColor(getResources().getColor(R.color.white));

                LinearLayout getcolor2 = (LinearLayout)findViewById(R.id.askQ);
                getcolor2.setBackgroundColor(getResources().getColor(R.color.white));
                LinearLayout getcolor3 = (LinearLayout)findViewById(R.id.dt2);
                getcolor3.setBackgroundColor(getResources().getColor(R.color.white));

                TextView getcolor4 = (TextView)findViewById(R.id.userAbout);
                getcolor4.setTextColor(getResources().getColor(R.color.black));
                LinearLayout getcolor5 = (LinearLayout)findViewById(R.id.dt3);
                getcolor5.setBackgroundColor(getResources().getColor(R.color.white));

                TextView getcolor6 = (TextView)findViewById(R.id.userName);
                getcolor6.setTextColor(getResources().getColor(R.color.black));
                RelativeLayout getcolor7 = (RelativeLayout)findViewById(R.id.rl1);
                getcolor7.setBackgroundColor(getResources().getColor(R.color.white));

                LinearLayout getcolor8 = (LinearLayout)findViewById(R.id.dt4);
                getcolor8.setBackgroundColor(getResources().getColor(R.color.white));
                LinearLayout getcolor9 = (LinearLayout)findViewById(R.id.dt5);
                getcolor9.setBackgroundColor(getResources().getColor(R.color.white));
                LinearLayout getcolor10 = (LinearLayout)findViewById(R.id.dt6);
                getcolor10.setBackgroundColor(getResources().getColor(R.color.white));
                LinearLayout getcolor11 = (LinearLayout)findViewById(R.id.nestedView);
                getcolor11.setBackgroundColor(getResources().getColor(R.color.white));

                RecyclerView getcolor44 = (RecyclerView)findViewById(R.id.recyclerView);
                getcolor44.setBackgroundColor(getResources().getColor(R.color.white));

                View relativka = findViewById(R.id.relativkaView);
                relativka.setBackgroundResource(R.drawable.relativka);

                TextView getcolor13 = (TextView)findViewById(R.id.s_city);
                TextView getcolor14 = (TextView)findViewById(R.id.s_gender);
                TextView getcolor15 = (TextView)findViewById(R.id.s_bd);

                getcolor13.setTextColor(getResources().getColor(R.color.statgray));
                getcolor14.setTextColor(getResources().getColor(R.color.statgray));
                getcolor15.setTextColor(getResources().getColor(R.color.statgray));

                View langerone = findViewById(R.id.langerone);
                langerone.setVisibility(View.VISIBLE);

                final View langertwo = findViewById(R.id.langertwo);
                langertwo.setBackgroundColor(getResources().getColor(R.color.darktheme_de));

                CoordinatorLayout bg_base = (CoordinatorLayout)findViewById(R.id.crd1);
                bg_base.setBackgroundColor(getResources().getColor(R.color.white));

                LinearLayout statd1 = (LinearLayout) findViewById(R.id.st1);
                Drawable starsdrawable = getResources().getDrawable(R.drawable.statc);
                statd1.setBackground(starsdrawable);

                LinearLayout statd2 = (LinearLayout) findViewById(R.id.st2);
                Drawable starsdrawable2 = getResources().getDrawable(R.drawable.statc);
                statd2.setBackground(starsdrawable2);

                Drawable starsdrawable3 = getResources().getDrawable(R.drawable.statc);
                subsLayout.setBackground(starsdrawable3);

                answersView.setTextColor(getResources().getColor(R.color.darkgray));
                likesView.setTextColor(getResources().getColor(R.color.darkgray));
                subscribersView.setTextColor(getResources().getColor(R.color.darkgray));
            }

            userPhoto.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // On the viewer's own profile the options are view, replace (request code 2)
                    // or delete; on other profiles a tap only opens the Photo screen.
                    if (canEdit.equals("yes")) {

                        CharSequence[] options = new CharSequence[] {getString(R.string.picedit_1), getString(R.string.picedit_2),  getString(R.string.picedit_3)};

                        AlertDialog.Builder builder = new AlertDialog.Builder(User.this);
                        builder.setItems(options, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        Intent intent = new Intent(User.this, Photo.class);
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
                    } else {
                        Intent intent = new Intent(User.this, Photo.class);
                        intent.putExtra("photourl", photoUrl);
                        intent.putExtra("pictype", "profile");
                        startActivity(intent);
                    }

                }
            });

            userCover.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Cover options mirror the photo ones: the current name is read back from the
                    // coverUrl TextView, and replacement uses request code 1.
                    if (canEdit.equals("yes")) {

                        CharSequence[] options = new CharSequence[] {getString(R.string.picedit_1), getString(R.string.popup_2),  getString(R.string.picedit_3)};

                        AlertDialog.Builder builder = new AlertDialog.Builder(User.this);
                        builder.setItems(options, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        TextView urlOfPhoto = (TextView) findViewById(R.id.coverUrl);

                                        Intent intent = new Intent(User.this, Photo.class);
                                        intent.putExtra("photourl", urlOfPhoto.getText().toString());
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

                    } else {

                        TextView urlOfPhoto = (TextView) findViewById(R.id.coverUrl);

                        Intent intent = new Intent(User.this, Photo.class);
                        intent.putExtra("photourl", urlOfPhoto.getText().toString());
                        intent.putExtra("pictype", "cover");
                        startActivity(intent);
                    }

                }
            });

            final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // Refresh rebuilds the list from page 1. loading is cleared so an earlier
                    // pending request cannot block it, and notiState is reset so the empty state
                    // can appear again.
                    questions.clear();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    loading = false;
                    loadNextPage();

                    refreshLayout.setRefreshing(false);
                    notiState = "noti";
                }
            });

            refreshLayout.setColorSchemeResources(R.color.selected);

            recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            // Nested scrolling is turned off because the list scrolls inside the NestedScrollView,
            // whose listener below drives the paging.
            recyclerView.setNestedScrollingEnabled(false);

            // questions and requestQueue must exist before the first loadNextPage. The adapter is
            // attached further down, which works because Volley delivers responses on the main
            // thread, and they cannot run until onCreate returns.
            questions = new ArrayList<ProfileData>();
            requestQueue = Volley.newRequestQueue(this);

            loadOwnProfile();
            loadNextPage();

            final NestedScrollView nestedScrollView = (NestedScrollView)findViewById(R.id.nested1);

            // Load the next page once the bottom is reached
            nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // canScrollVertically(1) is false at the bottom. loadNextPage's loading flag
                    // keeps repeated scroll events from stacking requests, though the toast
                    // appears for each event.
                    if (!nestedScrollView.canScrollVertically(1)) {
                        Toast.makeText(User.this, getString(R.string.loading) ,Toast.LENGTH_SHORT).show();
                        loadNextPage();
                    }
                }
            });

            adapter = new QuestionsAdapter(questions, this, username, password);
            recyclerView.setAdapter(adapter);

            // Converts 2 dp to pixels with rounding: at density 3.0 the value is 6.5, truncated to
            // 6.
            float scale = getResources().getDisplayMetrics().density;
            int setPaddingSide = (int) (2 * scale + 0.5f);

            final View langerone = findViewById(R.id.langerone);
            final View langertwo = findViewById(R.id.langertwo);

            // The dark theme drops the top padding, while the light theme keeps a 2 dp gap above
            // the list container.
            if (!colorTheme.equals("") && !colorTheme.equals("off") && !colorTheme.equals(null)) {

                langerone.setVisibility(View.VISIBLE);
                langertwo.setVisibility(View.GONE);

                LinearLayout getcolor11 = (LinearLayout)findViewById(R.id.nestedView);
                getcolor11.setBackgroundColor(ContextCompat.getColor(this, R.color.tablayout));
                getcolor11.setPadding(0,0,0,0);

            } else {

                langerone.setVisibility(View.VISIBLE);
                langertwo.setVisibility(View.GONE);

                LinearLayout getcolor11 = (LinearLayout)findViewById(R.id.nestedView);
                getcolor11.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                getcolor11.setPadding(0,setPaddingSide,0,0);

            }

        }
    }

    /**
     * Cancels every notification this app has posted whenever the screen comes to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();

        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);

        notificationManager.cancelAll();
    }

    /**
     * Uploads one bitmap off the main thread as a Base64 JPEG in a form body, shows a progress bar
     * meanwhile and loads the new image into the header when done. It is built in onActivityResult
     * on the main thread, where the progress bar field below is looked up.
     */
    private class ImageUploadTask extends AsyncTask<Void, Void, String> {
        /**
         * Resolved when the task is constructed, through the enclosing activity's findViewById.
         */
        SmoothProgressBar progressBarR = (SmoothProgressBar)findViewById(R.id.loadCover);

        private Bitmap image;
        private String fileName;
        private String type;

        public ImageUploadTask(Bitmap image, String fileName, String type) {
            this.image = image;
            this.fileName = fileName;
            this.type = type;
        }

        protected String uploadImage(Void... params) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Quality 100 keeps full JPEG quality. Base64.DEFAULT inserts line breaks, which
            // buildQuery then percent-encodes along with everything else.
            image.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

            String encodedImage = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);

            HashMap<String, String> data = new HashMap<String, String>();
            // The server stores the file under this name, and onUploadResult later loads the image
            // by the same name.
            data.put("name", fileName + ".jpg");
            data.put("image", encodedImage);
            data.put("username", username);
            data.put("password", password);

            try {
                // Any failure while encoding or posting, including an exception from
                // HttpHelper.post, returns null, and onUploadResult reports that as an error.
                String postData = buildQuery(data);
                String method = "updatephoto";

                // The cover type posts to updatecover, and any other type posts to updatephoto.
                if (type.equals("cover")) {
                    method = "updatecover";
                }

                return HttpHelper.post("https://service.example/api/android/" + method, postData);
            }
            catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "ERROR  " + e);
                return null;
            }
        }

        /**
         * Runs on the main thread through onPostExecute. A null result hides both bars and shows
         * an error. Any non-null reply counts as success, and the new image is loaded by the name
         * the task chose, with the thumb_ prefix for profile photos.
         */
        protected void onUploadResult(String result) {

            if (result == null) {
                progressBarR.setVisibility(View.GONE);
                updateBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
                return;
            }
            if (type.equals("cover")) {
                progressBarR.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), R.string.cover_uploaded, Toast.LENGTH_SHORT).show();

                Picasso.with(User.this)
                        .load("https://service.example/uploads/covers/" + fileName + ".jpg")
                        .into(userCover);
            } else {
                updateBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), R.string.photo_uploaded, Toast.LENGTH_SHORT).show();

                Picasso.with(User.this)
                        .load("https://service.example/uploads/users/thumb_" + fileName + ".jpg")
                        .into(userPhoto);
            }

        }

        @Override
        protected String doInBackground(Void... params) { return uploadImage(params); }
        @Override
        protected void onPostExecute(String result) { onUploadResult(result); }

        /**
         * Shows the bar that matches the upload type before work starts; onUploadResult hides it
         * again.
         */
        @Override
        protected void onPreExecute() {
            if (type.equals("cover")) {
                progressBarR.setVisibility(View.VISIBLE);
            } else {
                updateBar.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Opens the answer view for the row whose genId sibling holds the question id.
     */
    public void openComments(View view) {

        final View parentLayout = (View) view.getParent();

        TextView questionIdE = (TextView) parentLayout.findViewById(R.id.genId);
        final String questionId = questionIdE.getText().toString();

        Intent intent = new Intent(User.this, AnswerLook.class);
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        intent.putExtra("questionid", questionId);
        startActivity(intent);

    }

    /**
     * Opens the full cover using the file name stored in the coverUrl TextView that shares a
     * parent with the tapped view.
     */
    public void openCover(View view) {

        final View parentLayout = (View) view.getParent();
        TextView urlOfPhoto = (TextView) parentLayout.findViewById(R.id.coverUrl);

        Intent intent = new Intent(User.this, Photo.class);
        intent.putExtra("photourl", urlOfPhoto.getText().toString());
        intent.putExtra("pictype", "cover");
        startActivity(intent);

    }

    /**
     * Opens a row's photo by the name in its genPhotourl sibling, with the picture type set to
     * photo.
     */
    public void openPhoto(View view) {

        final View parentLayout = (View) view.getParent();
        TextView urlOfPhoto = (TextView) parentLayout.findViewById(R.id.genPhotourl);

        Intent intent = new Intent(User.this, Photo.class);
        intent.putExtra("photourl", urlOfPhoto.getText().toString());
        intent.putExtra("pictype", "photo");
        startActivity(intent);

    }

    /**
     * Opens another instance of this screen for the login in the row's genToslogin sibling,
     * passing the viewer's credentials along.
     */
    public void openProfileU(View view) {

        final View parentLayout = (View) view.getParent();

        TextView questionToslog = (TextView) parentLayout.findViewById(R.id.genToslogin);
        String questionToLogin = questionToslog.getText().toString();

        Intent intent = new Intent(User.this, User.class);
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        intent.putExtra("user", questionToLogin);

        startActivity(intent);

    }

}

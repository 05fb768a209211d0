/*
 * Hosts the signed-in main screen. It shows a navigation drawer and a five-tab pager whose tabs
 * carry unread-count badges. All of it is styled light or dark from the "colors" preference, which
 * is read once in onCreate. The username and password arrive as extras on the launching intent and
 * are forwarded into every activity it starts and every Volley form POST it sends. onCreate builds
 * the UI and fires requestSettingsWithToken, whose response fills the badges and drawer header
 * through applySettings; fetchSettings later refreshes only the counters through applyCounters.
 * Many public methods take a tapped View or an id from the pager's pages and hand it, with the
 * activity, to a freshly constructed fragment instance or to a server request.
 */
package me.slon.slon;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the drawer listener itself, so once onCreate registers it, onNavigationItemSelected
 * receives every drawer menu tap.
 */
public class Feed extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Badge wrappers for tabs 1 to 3 (questions, notifications, dialogs). They are created near
     * the end of onCreate, and the settings responses that write into them arrive asynchronously
     * after onCreate has returned.
     */
    private TabBadge questionsBadge;
    private TabBadge notificationsBadge;
    private TabBadge discoverBadge;
    /**
     * Badge for the replies tab; it is only ever set to "0", since neither counter method writes
     * to it.
     */
    private TabBadge repliesBadge;
    /**
     * Kept as a field so dismissRassilka and onActivityResult can re-set its adapter and jump to a
     * page.
     */
    private ViewPager viewPager;

    /**
     * Theme flag read once from preferences in onCreate: "" or "off" means light, anything else
     * dark. It is never reassigned afterwards, so a theme change takes effect only through the
     * restart in saveColorTheme.
     */
    private String colorTheme;
    /**
     * Search bar state for the action bar toggle: 0 means closed, 1 means open.
     */
    private int searchOpen;

    /**
     * Tab icon views inside the custom tab layouts; the tab selection listener swaps their
     * drawables so only the selected tab shows its highlighted image.
     */
    private ImageView questionsIcon;
    private ImageView notificationsIcon;
    private ImageView dialogsIcon;
    private ImageView repliesIcon;
    private ImageView homeIcon;

    /**
     * This activity as an Activity, set in onCreate and passed to the fragment helpers by the
     * delegating methods; it is null before onCreate runs.
     */
    private Activity activity;

    /**
     * The toolbar title, rewritten on each tab selection, and the logo block that trades places
     * with the search bar.
     */
    private TextView mainTitle;
    private LinearLayout logotype;

    /**
     * Created once in onCreate and re-set on the pager whenever the pages need to be rebuilt.
     */
    private FiveTabPagerAdapter pagerAdapter;

    /**
     * Returns true only when the connectivity service exists and reports an active network that is
     * connected; a missing service or no active network gives false. It is static, so it works
     * with any Context.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnected();
        }
        return false;
    }

    /**
     * Handles the full settings response, which must have the JSON shape {"result":[{...}]}. Every
     * listed key must be present, including c_answers, whose value is read and dropped. getString
     * throws on a missing key, and the catch then returns without touching preferences or the UI.
     */
    private void applySettings(String response) {
        String userName = "";
        String userPhoto = "";
        String cover = "";
        String questionCount = "";
        String notificationCount = "";
        String messagesCount = "";
        String ifBan = "";
        String userId = "";

        try {
            JSONObject json = new JSONObject(response);
            JSONArray res = json.getJSONArray("result");
            // Only the first element of result is read; an empty array throws here and is handled
            // by the catch.
            JSONObject resDetails = res.getJSONObject(0);
            userName  = resDetails.getString("name");
            cover     = resDetails.getString("cover");
            userPhoto = resDetails.getString("photo");
            questionCount     = resDetails.getString("c_questions");
            notificationCount = resDetails.getString("c_notifications");
            resDetails.getString("c_answers");
            messagesCount     = resDetails.getString("c_messages");
            ifBan  = resDetails.getString("ifban");
            userId = resDetails.getString("myid");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // commit writes myid synchronously before the ban check below, though the ban branch then
        // clears it again.
        SharedPreferences sharedPref = getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("myid", userId);
        editor.commit();

        // A ban flag of exactly "1" signs the user out. clear() on this editor wipes every key in
        // userdetails, theme and myid included, leaving only status "0", and then the login
        // activity replaces this one.
        if (ifBan.equals("1")) {
            editor.clear();
            editor.putString("status", "0");
            editor.apply();
            Intent intent = new Intent(Feed.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Badge text always takes the server count, but a badge is shown only for a count
            // other than "0"; a "0" count leaves its visibility as it was. Example: c_questions
            // "3" sets the text to 3 and shows the badge.
            questionsBadge.setText(questionCount);
            notificationsBadge.setText(notificationCount);
            discoverBadge.setText(messagesCount);
            if (!questionCount.equals("0"))
                questionsBadge.show();
            if (!notificationCount.equals("0"))
                notificationsBadge.show();
            if (!messagesCount.equals("0"))
                discoverBadge.show();

            NavigationView navigationView = findViewById(R.id.nav_view);
            View headerView = navigationView.getHeaderView(0);

            // Server names arrive URL-encoded and may carry Java-style escapes, so they pass
            // through decodeText before display.
            TextView navNameText = headerView.findViewById(R.id.compat1);
            navNameText.setText(decodeText(userName));

            CircleImageView navPhoto = headerView.findViewById(R.id.coverImage);
            ImageView coverPic = headerView.findViewById(R.id.coverPic);

            // cover and photo are file names appended to fixed upload paths; Picasso fetches them
            // off the main thread and sets each image when it has loaded.
            Picasso.with(this).load("https://app.example/uploads/covers/" + cover).into(coverPic);
            Picasso.with(this).load("https://app.example/uploads/users/" + userPhoto).into(navPhoto);

            // Tapping the cover opens the user's own profile, because the user extra is the
            // logged-in username itself.
            coverPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String username = getIntent().getStringExtra("username");
                    String password = getIntent().getStringExtra("password");
                    Intent intent = new Intent(Feed.this, User.class);
                    intent.putExtra("username", username);
                    intent.putExtra("password", password);
                    intent.putExtra("user", username);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
            });

            // The drawer menu
            if (colorTheme.equals("") || colorTheme.equals("off") || colorTheme.equals(null)) {
                // Drawer background and item text style follow the same light/dark test as
                // onCreate.
                navigationView.setBackgroundColor(getResources().getColor(R.color.white));
                navigationView.setItemTextAppearance(R.style.Drawer);
            } else {
                navigationView.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));
                navigationView.setItemTextAppearance(R.style.DrawerDark);
            }
        }
    }

    /**
     * Decodes in two passes: URLDecoder first turns + into a space and %XX sequences into
     * characters, then unescapeJava resolves backslash escapes. Example: "A+b%5Cn" becomes A b\n
     * (a backslash and n) after the first pass, and A b followed by a real newline after the
     * second.
     */
    private String decodeText(String string) {
        return StringEscapeUtils.unescapeJava(URLDecoder.decode(string));
    }

    /**
     * Stores the new theme flag and restarts this activity with the same credentials, because the
     * theme is applied only in onCreate, before the content view is inflated. finish() removes the
     * old instance, so back does not return to the previous theme.
     */
    private void saveColorTheme(String t) {
        SharedPreferences sharedPref = getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("colors", t);
        editor.apply();
        String username = getIntent().getStringExtra("username");
        String password = getIntent().getStringExtra("password");
        Intent intent = new Intent(Feed.this, Feed.class);
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        startActivity(intent);
        finish();
    }

    /**
     * Counter-only variant of applySettings, used by fetchSettings. It expects the same JSON shape
     * and the same all-keys-required rule, but it skips the ban check, the preferences and the
     * drawer header.
     */
    private void applyCounters(String response) {
        String questionCount = "";
        String notificationCount = "";
        String messagesCount = "";

        try {
            JSONObject json = new JSONObject(response);
            JSONArray res = json.getJSONArray("result");
            JSONObject resDetails = res.getJSONObject(0);
            questionCount     = resDetails.getString("c_questions");
            notificationCount = resDetails.getString("c_notifications");
            resDetails.getString("c_answers");
            messagesCount     = resDetails.getString("c_messages");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Same show rule as applySettings: a "0" count updates the text without hiding a badge
        // that is already visible.
        questionsBadge.setText(questionCount);
        notificationsBadge.setText(notificationCount);
        discoverBadge.setText(messagesCount);
        if (!questionCount.equals("0"))
            questionsBadge.show();
        if (!notificationCount.equals("0"))
            notificationsBadge.show();
        if (!messagesCount.equals("0"))
            discoverBadge.show();
    }

    /**
     * Fetches the current Firebase instance ID token asynchronously and only then POSTs the
     * credentials, token and language, so the server receives the fresh token with the settings
     * request. The success listener is bound to this activity and is dropped if the activity stops
     * before the token arrives.
     */
    private void requestSettingsWithToken() {
        String username = getIntent().getStringExtra("username");
        String password = getIntent().getStringExtra("password");
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(Feed.this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String rtoken = instanceIdResult.getToken();
                SharedPreferences sharedPref = getSharedPreferences("userdetails", Context.MODE_PRIVATE);
                String langSett = sharedPref.getString("language", "");
                // An unset or empty language preference falls back to "ru".
                if (langSett == null || langSett.isEmpty()) {
                    langSett = "ru";
                }
                final String language = langSett;

                // Volley delivers the response on the main thread, so applySettings can touch
                // views directly. Errors are ignored, leaving the badges at their initial "0".
                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        "https://app.example/api/android/getsettings",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Writes a marker and the raw response to standard output before
                                // applying it.
                                System.out.print("family");
                                System.out.print(response);
                                applySettings(response);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Volley calls getParams when the request is sent and encodes these pairs
                        // as a form body.
                        Map<String, String> params = new HashMap<>();
                        params.put("username",  username);
                        params.put("password",  password);
                        params.put("token",     rtoken);
                        params.put("language",  language);
                        return params;
                    }
                };
                // A new request queue is created for this one request rather than shared across
                // calls.
                Volley.newRequestQueue(Feed.this).add(stringRequest);
            }
        });
    }

    /**
     * Refreshes only the badge counters. Unlike requestSettingsWithToken, it does not ask Firebase
     * for a token; it sends whatever token FcmTokenStore holds and routes the response to
     * applyCounters.
     */
    private void fetchSettings() {
        String username = getIntent().getStringExtra("username");
        String password = getIntent().getStringExtra("password");
        FcmTokenStore tokenStore = FcmTokenStore.getInstance(this);
        String rtoken = tokenStore.getTagToken();

        SharedPreferences sharedPref = getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        String langSett = sharedPref.getString("language", "");
        if (langSett == null || langSett.isEmpty()) {
            langSett = "ru";
        }
        final String language = langSett;

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://app.example/api/android/getsettings",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        applyCounters(response);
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
                params.put("token",    rtoken);
                params.put("language", language);
                return params;
            }
        };
        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Order matters here: the theme overlay must be applied before super.onCreate and
     * setContentView so the inflated views pick it up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences sharedPref1 = getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        colorTheme = sharedPref1.getString("colors", "");

        if (colorTheme.equals("") || colorTheme.equals("off") || colorTheme.equals(null)) {
            getTheme().applyStyle(R.style.NonPurple, true);
        } else {
            getTheme().applyStyle(R.style.Purple1, true);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed);

        com.a.a.s.a(this, "YOUR_APP_ID");

        // When offline, the no-connection screen is started on top, but this activity is not
        // finished and setup continues.
        if (!isOnline(this.getApplicationContext())) {
            Intent noConn = new Intent(Feed.this, NoConn.class);
            startActivity(noConn);
        }

        // Empties the usernotifications preference file every time this screen is created.
        SharedPreferences sharedPref2 = getSharedPreferences("usernotifications", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref2.edit();
        editor.clear();
        editor.apply();

        activity = this;

        mainTitle = findViewById(R.id.mainView);
        logotype = findViewById(R.id.logotype);

        searchOpen = 0;

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle's own hamburger indicator is disabled so that the theme-specific drawable set
        // below is shown instead. With the indicator off, the toggle routes toolbar navigation
        // clicks to the listener given to setToolbarNavigationClickListener.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);

        Drawable drawerMenu;
        // Decorative views whose visibility depends on the theme; cLine is hidden in both themes.
        View cLine   = findViewById(R.id.cLine);
        View cShadow = findViewById(R.id.cShadow);
        View cRevva  = findViewById(R.id.cRevva);
        View costaLine = findViewById(R.id.costaLine);
        if (colorTheme.equals("") || colorTheme.equals("off") || colorTheme.equals(null)) {
            drawerMenu = ResourcesCompat.getDrawable(getResources(), R.drawable.svg_menu, getTheme());
            cLine.setVisibility(View.GONE);
            cShadow.setVisibility(View.GONE);
            cRevva.setVisibility(View.GONE);
            costaLine.setVisibility(View.VISIBLE);
        } else {
            // dark theme
            drawerMenu = ResourcesCompat.getDrawable(getResources(), R.drawable.svg_menu_white, getTheme());
            cLine.setVisibility(View.GONE);
            cShadow.setVisibility(View.VISIBLE);
            cRevva.setVisibility(View.VISIBLE);
            costaLine.setVisibility(View.GONE);
        }
        mainTitle.setTextColor(getResources().getColor(R.color.white));
        toggle.setHomeAsUpIndicator(drawerMenu);

        // Because the indicator is disabled, this listener alone opens and closes the drawer from
        // the toolbar icon.
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerVisible(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });

        final NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        String username = getIntent().getStringExtra("username");
        String password = getIntent().getStringExtra("password");

        View headerView = navigationView.getHeaderView(0);
        TextView navUsername = headerView.findViewById(R.id.compat2);
        // The header shows the intent's username prefixed with "@"; the name and images are filled
        // in later by applySettings.
        navUsername.setText("@" + username);

        // The theme switch lives inside the action view of the nav_switch menu item.
        MenuItem navViewItem = navigationView.getMenu().findItem(R.id.nav_switch);
        View actionView = MenuItemCompat.getActionView(navViewItem);
        final SwitchCompat switchView = actionView.findViewById(R.id.drawer_switch);

        ImageView logo = findViewById(R.id.slonlogo);
        EditText searchBar = findViewById(R.id.searchBar);

        // The switch's initial state is set before its listener is attached below, so this
        // setChecked call does not trigger saveColorTheme and start a restart loop.
        if (colorTheme.equals("") || colorTheme.equals("off") || colorTheme.equals(null)) {
            switchView.setChecked(false);
            logo.setImageDrawable(getResources().getDrawable(R.drawable.rslon));
            searchBar.setTextColor(ContextCompat.getColor(this, R.color.white));
            searchBar.setHintTextColor(ContextCompat.getColor(this, R.color.newicon));
        } else {
            // dark theme
            switchView.setChecked(true);
            logo.setImageDrawable(getResources().getDrawable(R.drawable.intrologo));
            searchBar.setTextColor(ContextCompat.getColor(this, R.color.purple3));
            searchBar.setHintTextColor(ContextCompat.getColor(this, R.color.hint2));
        }

        // Each toggle by the user stores "on" or "off" and restarts the activity.
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    saveColorTheme("on");
                } else {
                    saveColorTheme("off");
                }
            }
        });

        // Started here but completes asynchronously after onCreate returns, by which time the
        // badges created below exist.
        requestSettingsWithToken();

        TabLayout tabLayout = findViewById(R.id.tablayout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Tab order is fixed: 0 home, 1 questions, 2 notifications, 3 dialogs, 4 replies. The
        // custom views, badges and switch cases below all rely on these positions.
        if (!colorTheme.equals("") && !colorTheme.equals("off") && !colorTheme.equals(null)) {
            tabLayout.addTab(tabLayout.newTab().setIcon(getResources().getDrawable(R.drawable.tab_home_c)));
            tabLayout.addTab(tabLayout.newTab().setIcon(getResources().getDrawable(R.drawable.tab_questions_c)));
            tabLayout.addTab(tabLayout.newTab().setIcon(getResources().getDrawable(R.drawable.tab_notifications_c)));
            tabLayout.addTab(tabLayout.newTab().setIcon(getResources().getDrawable(R.drawable.tab_dialogs_c)));
            tabLayout.addTab(tabLayout.newTab().setIcon(getResources().getDrawable(R.drawable.tab_replies_c)));
            tabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.darktheme_tabbar));
        } else {
            tabLayout.addTab(tabLayout.newTab().setIcon(getResources().getDrawable(R.drawable.tab_home_new)));
            tabLayout.addTab(tabLayout.newTab().setIcon(getResources().getDrawable(R.drawable.tab_questions)));
            tabLayout.addTab(tabLayout.newTab().setIcon(getResources().getDrawable(R.drawable.tab_notifications)));
            tabLayout.addTab(tabLayout.newTab().setIcon(getResources().getDrawable(R.drawable.tab_dialogs)));
            tabLayout.addTab(tabLayout.newTab().setIcon(getResources().getDrawable(R.drawable.tab_replies)));
            tabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.tablayout));
        }

        viewPager = findViewById(R.id.viewpager);
        // The adapter receives the tab count, which is 5 here.
        pagerAdapter = new FiveTabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);

        // Swiping the pager selects the matching tab; the tab listener set below handles the other
        // direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // In tabs 1 to 4, the LinearLayout with id tab1 in the inflated custom view becomes the
        // badge container, and the image view becomes the icon the listener swaps. getTabAt cannot
        // return null here because five tabs were added above.
        RelativeLayout tab1 = (RelativeLayout) LayoutInflater.from(Feed.this).inflate(R.layout.custom_tab, null);
        LinearLayout tabBadge1 = tab1.findViewById(R.id.tab1);
        tabLayout.getTabAt(1).setCustomView(tab1);
        questionsIcon = tab1.findViewById(R.id.img1);
        questionsBadge = new TabBadge(Feed.this, tabBadge1);
        questionsBadge.setText("0");

        RelativeLayout tab2 = (RelativeLayout) LayoutInflater.from(Feed.this).inflate(R.layout.custom_tab_2, null);
        LinearLayout tabBadge2 = tab2.findViewById(R.id.tab1);
        tabLayout.getTabAt(2).setCustomView(tab2);
        notificationsIcon = tab2.findViewById(R.id.img2);
        notificationsBadge = new TabBadge(Feed.this, tabBadge2);
        notificationsBadge.setText("0");

        RelativeLayout tab3 = (RelativeLayout) LayoutInflater.from(Feed.this).inflate(R.layout.custom_tab_3, null);
        LinearLayout tabBadge3 = tab3.findViewById(R.id.tab1);
        tabLayout.getTabAt(3).setCustomView(tab3);
        dialogsIcon = tab3.findViewById(R.id.img3);
        discoverBadge = new TabBadge(Feed.this, tabBadge3);
        discoverBadge.setText("0");

        RelativeLayout tab4 = (RelativeLayout) LayoutInflater.from(Feed.this).inflate(R.layout.custom_tab_4, null);
        LinearLayout tabBadge4 = tab4.findViewById(R.id.tab1);
        tabLayout.getTabAt(4).setCustomView(tab4);
        repliesIcon = tab4.findViewById(R.id.img4);
        repliesBadge = new TabBadge(Feed.this, tabBadge4);
        repliesBadge.setText("0");

        // The home tab at position 0 uses custom_tab_5 and has no badge.
        RelativeLayout tab5 = (RelativeLayout) LayoutInflater.from(Feed.this).inflate(R.layout.custom_tab_5, null);
        tabLayout.getTabAt(0).setCustomView(tab5);
        homeIcon = tab5.findViewById(R.id.img5);

        TabLayout.BaseOnTabSelectedListener onSelectedListener;
        // The two listeners differ only in drawables and in scrolling: the dark one jumps to the
        // page without animation, and the light one scrolls smoothly.
        if (!colorTheme.equals("") && !colorTheme.equals("off") && !colorTheme.equals(null)) {
            // Home starts highlighted because position 0 is selected when the tabs are created.
            homeIcon.setImageResource(R.drawable.tab_home_clicked_new);
            onSelectedListener = new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Selecting a tab moves the pager, resets all five icons, highlights the
                    // chosen one and sets the title.
                    viewPager.setCurrentItem(tab.getPosition(), false);
                    switch (tab.getPosition()) {
                        case 0:
                            homeIcon.setImageResource(R.drawable.tab_home_clicked_new);
                            questionsIcon.setImageResource(R.drawable.tab_questions_c);
                            notificationsIcon.setImageResource(R.drawable.tab_notifications_c);
                            dialogsIcon.setImageResource(R.drawable.tab_dialogs_c);
                            repliesIcon.setImageResource(R.drawable.tab_replies_c);
                            mainTitle.setText(R.string.title_activity_feed);
                            break;

                        case 1:
                            homeIcon.setImageResource(R.drawable.tab_home_c);
                            questionsIcon.setImageResource(R.drawable.tab_questions_clicked_c);
                            notificationsIcon.setImageResource(R.drawable.tab_notifications_c);
                            dialogsIcon.setImageResource(R.drawable.tab_dialogs_c);
                            repliesIcon.setImageResource(R.drawable.tab_replies_c);
                            mainTitle.setText(R.string.title_activity_questions);
                            // Opening a tab hides its badge when the badge text is not "0"; the
                            // text itself stays until the next counter update.
                            if (!questionsBadge.getText().toString().equals("0"))
                                questionsBadge.hide();
                            break;

                        case 2:
                            homeIcon.setImageResource(R.drawable.tab_home_c);
                            questionsIcon.setImageResource(R.drawable.tab_questions_c);
                            notificationsIcon.setImageResource(R.drawable.tab_notifications_clicked_c);
                            dialogsIcon.setImageResource(R.drawable.tab_dialogs_c);
                            repliesIcon.setImageResource(R.drawable.tab_replies_c);
                            mainTitle.setText(R.string.title_activity_notifications);
                            if (!notificationsBadge.getText().toString().equals("0"))
                                notificationsBadge.hide();
                            break;

                        case 3:
                            homeIcon.setImageResource(R.drawable.tab_home_c);
                            questionsIcon.setImageResource(R.drawable.tab_questions_c);
                            notificationsIcon.setImageResource(R.drawable.tab_notifications_c);
                            dialogsIcon.setImageResource(R.drawable.tab_dialogs_clicked_c);
                            repliesIcon.setImageResource(R.drawable.tab_replies_c);
                            mainTitle.setText(R.string.title_activity_discover);
                            if (!discoverBadge.getText().toString().equals("0"))
                                discoverBadge.hide();
                            break;

                        case 4:
                            homeIcon.setImageResource(R.drawable.tab_home_c);
                            questionsIcon.setImageResource(R.drawable.tab_questions_c);
                            notificationsIcon.setImageResource(R.drawable.tab_notifications_c);
                            dialogsIcon.setImageResource(R.drawable.tab_dialogs_c);
                            repliesIcon.setImageResource(R.drawable.tab_replies_clicked_c);
                            // The replies tab has no badge handling here.
                            mainTitle.setText(R.string.navigation_2);
                            break;
                    }
                }

                // Unselect and reselect need no action, because each selection redraws every icon.
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            };
        } else {
            homeIcon.setImageResource(R.drawable.tab_home_clicked_new);
            onSelectedListener = new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Same switch as the dark variant, but it scrolls smoothly to the page.
                    viewPager.setCurrentItem(tab.getPosition());
                    switch (tab.getPosition()) {
                        case 0:
                            homeIcon.setImageResource(R.drawable.tab_home_clicked_new);
                            questionsIcon.setImageResource(R.drawable.tab_questions);
                            notificationsIcon.setImageResource(R.drawable.tab_notifications);
                            dialogsIcon.setImageResource(R.drawable.tab_dialogs);
                            repliesIcon.setImageResource(R.drawable.tab_replies);
                            mainTitle.setText(R.string.title_activity_feed);
                            break;
                        case 1:
                            homeIcon.setImageResource(R.drawable.tab_home_new);
                            questionsIcon.setImageResource(R.drawable.tab_questions_clicked);
                            notificationsIcon.setImageResource(R.drawable.tab_notifications);
                            dialogsIcon.setImageResource(R.drawable.tab_dialogs);
                            repliesIcon.setImageResource(R.drawable.tab_replies);
                            mainTitle.setText(R.string.title_activity_questions);
                            if (!questionsBadge.getText().toString().equals("0"))
                                questionsBadge.hide();
                            break;
                        case 2:
                            homeIcon.setImageResource(R.drawable.tab_home_new);
                            questionsIcon.setImageResource(R.drawable.tab_questions);
                            notificationsIcon.setImageResource(R.drawable.tab_notifications_clicked);
                            dialogsIcon.setImageResource(R.drawable.tab_dialogs);
                            repliesIcon.setImageResource(R.drawable.tab_replies);
                            mainTitle.setText(R.string.title_activity_notifications);
                            if (!notificationsBadge.getText().toString().equals("0"))
                                notificationsBadge.hide();
                            break;
                        case 3:
                            homeIcon.setImageResource(R.drawable.tab_home_new);
                            questionsIcon.setImageResource(R.drawable.tab_questions);
                            notificationsIcon.setImageResource(R.drawable.tab_notifications);
                            dialogsIcon.setImageResource(R.drawable.tab_dialogs_clicked);
                            repliesIcon.setImageResource(R.drawable.tab_replies);
                            mainTitle.setText(R.string.title_activity_discover);
                            if (!discoverBadge.getText().toString().equals("0"))
                                discoverBadge.hide();
                            break;
                        case 4:
                            homeIcon.setImageResource(R.drawable.tab_home_new);
                            questionsIcon.setImageResource(R.drawable.tab_questions);
                            notificationsIcon.setImageResource(R.drawable.tab_notifications);
                            dialogsIcon.setImageResource(R.drawable.tab_dialogs);
                            repliesIcon.setImageResource(R.drawable.tab_replies_clicked);
                            mainTitle.setText(R.string.navigation_2);
                            break;
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) { }

                @Override
                public void onTabReselected(TabLayout.Tab tab) { }
            };
        }
        // From here on, tab taps drive the pager through this listener.
        tabLayout.setOnTabSelectedListener(onSelectedListener);
    }

    /**
     * Picks the menu resource whose icons match the theme.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (colorTheme.equals("") || colorTheme.equals("off") || colorTheme.equals(null)) {
            getMenuInflater().inflate(R.menu.feed, menu);
        } else {
            getMenuInflater().inflate(R.menu.feed_white, menu);
        }
        return true;
    }

    /**
     * The search item toggles between the logo and an inline search field, tracked by searchOpen.
     * Every item, search included, is then also passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            final EditText searchBar = findViewById(R.id.searchBar);
            searchBar.setFocusableInTouchMode(true);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (searchOpen == 0) {
                logotype.setVisibility(View.GONE);
                searchBar.setVisibility(View.VISIBLE);
                searchBar.requestFocus();
                imm.showSoftInput(searchBar, InputMethodManager.SHOW_IMPLICIT);
                if (colorTheme.equals("") || colorTheme.equals("off") || colorTheme.equals(null)) {
                    item.setIcon(getResources().getDrawable(R.drawable.close));
                } else {
                    item.setIcon(getResources().getDrawable(R.drawable.close_white));
                }
                searchOpen = 1;

                // Set again on each opening; a view holds a single key listener, so the previous
                // one is replaced.
                searchBar.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Only an Enter key-down starts a search and is consumed; other keys
                        // return false so the field keeps handling typing. Keywords shorter than
                        // four characters are rejected: "cat" shows the failure toast, while
                        // "cats" opens Search with the credentials and the keyword.
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                            String key = searchBar.getText().toString();
                            if (key.length() < 4) {
                                Toast.makeText(Feed.this, getString(R.string.search_fail), Toast.LENGTH_SHORT).show();
                            } else {
                                String username = getIntent().getStringExtra("username");
                                String password = getIntent().getStringExtra("password");
                                Intent search = new Intent(Feed.this, Search.class);
                                search.putExtra("username", username);
                                search.putExtra("password", password);
                                search.putExtra("keyword", key);
                                startActivity(search);
                            }
                            return true;
                        }
                        return false;
                    }
                });
            } else {
                // Closing restores the logo, hides the keyboard and resets the icon; the typed
                // text stays in the field.
                logotype.setVisibility(View.VISIBLE);
                searchBar.setVisibility(View.GONE);
                searchBar.clearFocus();
                imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                if (colorTheme.equals("") || colorTheme.equals("off") || colorTheme.equals(null)) {
                    item.setIcon(getResources().getDrawable(R.drawable.svg_search));
                } else {
                    item.setIcon(getResources().getDrawable(R.drawable.svg_search_white));
                }
                searchOpen = 0;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The fragments' own requests (the map's location) are handed on to them here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 776 records a granted permission as "contactsallowed". An empty result, as
        // when the request is interrupted, counts as denied and shows a toast.
        switch (requestCode) {
            case 776:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SharedPreferences sharedPref = getSharedPreferences("userdetails", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("contactsallowed", "allowed");
                    editor.apply();
                } else {
                    Toast.makeText(this, getString(R.string.upload_9), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // Cancels every notification this app has posted each time the screen becomes visible.
        super.onResume();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Delegators like this one construct a new fragment instance, which is not added to the
     * fragment manager here, and pass it the activity and the tapped view.
     */
    public void openComments(View view) {
        new HomeFragment().openComments(activity, view);
    }

    public void openPhoto(View view) {
        new HomeFragment().openPhoto(activity, view);
    }

    /**
     * POSTs a nearby-location action for the given user with the intent's credentials; the
     * response is only printed, and errors are ignored.
     */
    public void sendLocation(String user) {
        String username = getIntent().getStringExtra("username");
        String password = getIntent().getStringExtra("password");
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://app.example/api/android/locationservices",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("WOWOOOWOOWOWOWOWOWWOOW");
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
                params.put("action", "nearby");
                params.put("user", user);
                return params;
            }
        };
        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Each drawer entry starts its screen with the intent's credentials; the help entry opens the
     * profile named "appsupport" without animation.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();
        String username, password;
        if (id == R.id.nav_subscribers) {
            username = getIntent().getStringExtra("username");
            password = getIntent().getStringExtra("password");
            intent = new Intent(Feed.this, Subscribers.class);
            intent.putExtra("username", username);
            intent.putExtra("password", password);
        } else if (id == R.id.nav_askall) {
            username = getIntent().getStringExtra("username");
            password = getIntent().getStringExtra("password");
            intent = new Intent(Feed.this, Askall.class);
            intent.putExtra("username", username);
            intent.putExtra("password", password);
        } else if (id == R.id.nav_favorites) {
            username = getIntent().getStringExtra("username");
            password = getIntent().getStringExtra("password");
            intent = new Intent(Feed.this, Favorites.class);
            intent.putExtra("username", username);
            intent.putExtra("password", password);
        } else if (id == R.id.nav_subscriptions) {
            username = getIntent().getStringExtra("username");
            password = getIntent().getStringExtra("password");
            intent = new Intent(Feed.this, Logout.class);
            intent.putExtra("username", username);
            intent.putExtra("password", password);
        } else if (id == R.id.nav_groups) {
            username = getIntent().getStringExtra("username");
            password = getIntent().getStringExtra("password");
            intent = new Intent(Feed.this, Scan.class);
            intent.putExtra("username", username);
            intent.putExtra("password", password);
        } else if (id == R.id.nav_settings) {
            username = getIntent().getStringExtra("username");
            password = getIntent().getStringExtra("password");
            intent = new Intent(Feed.this, Settings.class);
            intent.putExtra("username", username);
            intent.putExtra("password", password);
        } else if (id == R.id.nav_help) {
            username = getIntent().getStringExtra("username");
            password = getIntent().getStringExtra("password");
            intent = new Intent(Feed.this, User.class);
            intent.putExtra("username", username);
            intent.putExtra("password", password);
            intent.putExtra("user", "appsupport");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        } else if (id == R.id.nav_logout) {
            // Logout first queues a settings POST with token "0", then wipes userdetails except
            // for status "0" and returns to MainActivity. The request is queued before finish()
            // and is not waited on.
            SharedPreferences sharedPref = getSharedPreferences("userdetails", Context.MODE_PRIVATE);
            username = getIntent().getStringExtra("username");
            password = getIntent().getStringExtra("password");
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://app.example/api/android/getsettings",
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
                    Map<String, String> params = new HashMap<>();
                    params.put("username", username);
                    params.put("password", password);
                    params.put("token", "0");
                    return params;
                }
            };
            Volley.newRequestQueue(this).add(stringRequest);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.clear();
            editor.putString("status", "0");
            editor.apply();
            Intent mainIntent = new Intent(Feed.this, MainActivity.class);
            startActivity(mainIntent);
            finish();
            intent = null;
        } else {
            // Unknown items start nothing, but the drawer still closes below.
            intent = null;
        }

        if (intent != null)
            startActivity(intent);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as selected in the drawer.
        return true;
    }

    /**
     * Each calls the HomeFragment method of the same name that takes the activity, on a new
     * instance.
     */
    public void os1(View view) { new HomeFragment().onAttach(activity); }
    public void os2(View view) { new HomeFragment().onDetach(activity); }
    public void os3(View view) { new HomeFragment().onStart(activity); }
    public void os4(View view) { new HomeFragment().onStop(activity); }
    public void os5(View view) { new HomeFragment().onResume(activity); }
    public void os6(View view) { new HomeFragment().onPause(activity); }
    public void os7(View view) { new HomeFragment().onDestroy(activity); }

    /**
     * Forwards the question id, with the activity, to deleteQuestionFromList on a new
     * MyQuestionsFragment.
     */
    public void openDialog(String questionId) {
        new MyQuestionsFragment().deleteQuestionFromList(activity, questionId);
    }

    /**
     * Deletes a question on the server. Only a response whose trimmed body is "success" shows the
     * confirmation toast; any other body, or an error, does nothing, and no list is refreshed
     * here.
     */
    public void deleteQuestion(String questionId) {
        String username = getIntent().getStringExtra("username");
        String password = getIntent().getStringExtra("password");
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://app.example/api/android/deletequestion",
                response -> {
                    if (response.trim().equals("success")) {
                        Toast.makeText(Feed.this, getString(R.string.context_deleted2), Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {}) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", questionId);
                params.put("username", username);
                params.put("password", password);
                return params;
            }
        };
        Volley.newRequestQueue(this).add(stringRequest);
    }

    public void bgContacts(View view) {
        new ContactsFragment2().bg(activity, view);
    }

    public void openUserProfile(String user) {
        String username = getIntent().getStringExtra("username");
        String password = getIntent().getStringExtra("password");
        Intent intent = new Intent(Feed.this, User.class);
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        intent.putExtra("user", user.substring(1));
        startActivity(intent);
    }

    public void openProfile(View view) {
        new MyQuestionsFragment().openProfile(activity, view);
    }

    public void openProfileU(View view) {
        new HomeFragment().openProfileU(activity, view);
    }

    public void openQuestion(View view) {
        new MyQuestionsFragment().bg(activity, view);
    }

    public void openReply(View view) {
        new RepliesFragment().openReply(activity, view);
    }

    public void Like(View view) { new HomeFragment().Like(activity, view); }

    public void poppy(View view) {
        new HomeFragment().poppy(activity, view);
    }

    /**
     * commit completes the write before the pager is touched. Re-setting the same adapter makes
     * the pager drop its pages and request them again, and the pager then shows page 1.
     */
    public void dismissRassilka(View view) {
        SharedPreferences sharedPref = getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("dismissedRassilka", "1");
        editor.commit();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(1);
    }

    /**
     * Results are matched by request code. For codes 2 and 3 only a returned intent and a
     * "theresult" extra equal to "success" are checked, not the result code, so that extra must be
     * present.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful code 2 result rebuilds the pages, shows the questions page and refreshes
        // the counters.
        if (requestCode == 2 && data != null) {
            String result = data.getStringExtra("theresult");
            if (result.equals("success")) {
                viewPager.setCurrentItem(0);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(1);
                fetchSettings();
            }
        }
        // A code 3 result rebuilds the pages and shows page 3.
        if (requestCode == 3 && data != null) {
            String result = data.getStringExtra("theresult");
            if (result.equals("success")) {
                viewPager.setCurrentItem(0);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(3);
            }
        }

        // Code 69 is the request code editAnswer uses; a saved toast appears only for RESULT_OK.
        if (requestCode == 69 && resultCode == RESULT_OK && data != null) {
            Toast.makeText(this, getResources().getString(R.string.saved), Toast.LENGTH_LONG).show();
        }
    }


    public void openNote(View view) {
        new NotificationsFragment().openNote(activity, view);
    }

    public void openNotePic(View view) {
        new NotificationsFragment().openNotePic(activity, view);
    }

    public void openReplyPic(View view) {
        new RepliesFragment().openReplyPic(activity, view);
    }

    /**
     * The text view sits two levels below the row view the fragment method receives, so this walks
     * up two parents.
     */
    public void openReplyTV(View view) {
        View relativeLayout = (View) view.getParent();
        View forView = (View) relativeLayout.getParent();
        new RepliesFragment().openReply(activity, forView);
    }

    public void reportQues(View view) {
        View relativeLayout = (View) view.getParent();
        View forView = (View) relativeLayout.getParent();
        new MyQuestionsFragment().reportQues(activity, forView);
    }

    public void openNoteTV(View view) {
        View relativeLayout = (View) view.getParent();
        View forView = (View) relativeLayout.getParent();
        new NotificationsFragment().openNote(activity, forView);
    }

    /**
     * Walks up three parents, one more than the other TV variants.
     */
    public void openQuestionTV(View view) {
        View relativeLayout = (View) view.getParent();
        View forView = (View) ((View) relativeLayout.getParent()).getParent();
        new MyQuestionsFragment().bg(activity, forView);
    }

    public void friendsBg(View view) {
        new SuggestionsFragment().openProfile(activity, view);
    }

    public void hideMayknow(View view) {
        // Calls HomeFragment's onDestroyView with the activity, then hides the tapped view's
        // parent.
        new HomeFragment().onDestroyView(activity);
        ((View) view.getParent()).setVisibility(View.GONE);
    }

    /**
     * Starts the answer editor for result code 69, which onActivityResult handles.
     */
    public void editAnswer(String questionid, String answerpro) {
        String username = getIntent().getStringExtra("username");
        String password = getIntent().getStringExtra("password");
        Intent intent = new Intent(Feed.this, EditAnswer.class);
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        intent.putExtra("questionid", questionid);
        intent.putExtra("answerPRO", answerpro);
        startActivityForResult(intent, 69);
    }

    /**
     * Public so other classes can refresh the badge counters; it makes no Firebase token request.
     */
    public void refreshCounters() {
        fetchSettings();
    }

    public void mapsBg(View view) {
        // Forwards to openProfile on a new LocationMapFragment instance.
        new LocationMapFragment().openProfile(activity, view);
    }

    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}

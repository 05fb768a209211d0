/*
 * Settings screen: it picks a light or colored theme from the saved "colors" preference and builds
 * a two-tab pager whose tabs and pages are kept in step by paired listeners. It also offers a
 * popup for switching the interface language. Choosing a language writes it to the "userdetails"
 * preferences and applies it to the current resources. It then reopens Feed with the username and
 * password this screen was started with, and closes itself. Back navigation plays a right-swipe
 * transition, and each resume clears the app's notifications.
 */
package me.slon.slon;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.thirdparty.sdk.SdkClient;

import java.util.Locale;

@SuppressWarnings("deprecation")
public class Settings extends AppCompatActivity {

    private TextView mainView;
    /**
     * Saved "colors" preference. An empty value or "off" selects the NonPurple theme and the
     * settings layout; any other value selects Purple2 and settings_c.
     */
    private String colors;

    @Override
    public void onBackPressed(){
        super.onBackPressed();

        // Replaces the default exit animation with the right-swipe pair, the same pair onCreate
        // plays on entry.
        overridePendingTransition(R.anim.swipeback_stack_right_in, R.anim.swipeback_stack_right_out);

        finish();
    }

    /**
     * Switches the app language. The locale goes into the shared resource configuration at once
     * and into preferences for later launches. Feed is then restarted so its views inflate with
     * the new strings. For example, choosing menu item 2 calls this with "ru".
     */
    public void changeLanguage(String languageCode) {
        Locale locale = new Locale(languageCode);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, dm);

        // apply() writes to disk in the background, but later reads of the same preferences object
        // see the new language immediately.
        SharedPreferences sharedPreferences = getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("language", languageCode);
        editor.apply();

        // The credentials are passed through from this activity's own intent; if it was started
        // without them, getStringExtra returns null and Feed receives null extras.
        Intent mainIntent = getIntent();
        String name = mainIntent.getStringExtra("username");
        String pass = mainIntent.getStringExtra("password");

        Intent feedIntent = new Intent(this, Feed.class);
        feedIntent.putExtra("username", name);
        feedIntent.putExtra("password", pass);
        startActivity(feedIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        SdkClient.start(this, "YOUR_APP_ID");

        overridePendingTransition(R.anim.swipeback_stack_right_in, R.anim.swipeback_stack_right_out);

        SharedPreferences prefs = getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        colors = prefs.getString("colors", "");

        if(colors.equals("") || colors.equals("off") || colors.equals(null)) {

            // The theme must be applied before setContentView so the inflated views pick up its
            // attributes.
            getTheme().applyStyle(R.style.NonPurple, true);
            setContentView(R.layout.settings);

        }else{

            getTheme().applyStyle(R.style.Purple2, true);
            getSupportActionBar().hide();

            setContentView(R.layout.settings_c);

        }

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        // Two tabs are added, and their count sizes the adapter below, so adding a tab here also
        // changes the page count.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tsettings_1));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tsettings_3));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        final TwoTabPagerAdapter adapter = new TwoTabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);

        // Page swipes update the selected tab, and the tab listener below moves the pager when a
        // tab is tapped; together they keep both at the same index.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        mainView = (TextView) findViewById(R.id.mainView);

        // The back button id is resolved by name at run time, so a view with id "back" must exist
        // in whichever of the two layouts was inflated.
        ImageView back = (ImageView) findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });

        final ImageView language = (ImageView) findViewById(R.id.language);
        language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh popup is built on every tap, anchored to the language icon.
                PopupMenu popup = new PopupMenu(Settings.this, language);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.profile_popup, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Ids 1 to 4 match the items added below. Any other id is consumed with no
                        // action, because the method returns true either way.
                        switch (item.getItemId()) {

                            case 1:
                                changeLanguage("en");
                                return true;
                            case 2:
                                changeLanguage("ru");
                                return true;
                            case 3:
                                changeLanguage("az");
                                return true;
                            case 4:
                                changeLanguage("pt");
                                return true;
                        }
                        return true;
                    }
                });

                // These items are appended in code, with fixed ids and orders 1 to 4, to whatever
                // the menu resource inflated.
                popup.getMenu().add(0, 1, 1, "English");
                popup.getMenu().add(0, 2, 2, "Русский");
                popup.getMenu().add(0, 3, 3, "Azərbaycanca");
                popup.getMenu().add(0, 4, 4, "Português");

                popup.setGravity(Gravity.END);
                popup.show();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the notifications this app has posted whenever the screen comes back to the
        // foreground.
        notificationManager.cancelAll();

    }

}

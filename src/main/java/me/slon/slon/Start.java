/*
 * Entry screen with a two-page pager whose swiping is turned off, so pages change only through tab
 * taps or goToSecondPage. saveLoginAndOpenFeed stores a new session in the "userdetails"
 * preferences, keeping only the saved language from the earlier values. It then opens Feed with
 * the credentials and closes this screen.
 */
package me.slon.slon;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;

@SuppressWarnings("deprecation")
public class Start extends AppCompatActivity {

    TabLayout tabLayout;
    CustomViewPager viewPager;

    /**
     * Replaces the stored user details, keeping only language. It marks the session with status
     * "1" and records the username, password and social value before moving on to Feed.
     */
    public void saveLoginAndOpenFeed(String username, String password, String social){

            SharedPreferences sharedPreferences = getSharedPreferences("userdetails", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // The old language is read before the wipe. SharedPreferences applies clear() before
            // the puts at commit time, whatever the call order, so the language survives.
            editor.clear().putString("language", sharedPreferences.getString("language", ""));
            editor.putString("status", "1");
            editor.putString("username", username);
            editor.putString("password", password);
            editor.putString("social", social);
            // commit() writes synchronously, so the new values are on disk before Feed starts.
            editor.commit();

            Intent mainIntent = new Intent(Start.this, Feed.class);
            mainIntent.putExtra("username", username);
            mainIntent.putExtra("password", password);
            startActivity(mainIntent);
            finish();

    }

    public void goToSecondPage(){

        // Page changes must be made in code like this, because swipe paging is disabled in
        // onCreate.
        viewPager.setCurrentItem(1);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.start);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            Window window = getWindow();
            // From KitKat on, the window may extend beyond the screen limits, so the layout can
            // draw under the system bars.
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        }

        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tsettings_1));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tsettings_3));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        viewPager.setPagingEnabled(false);
        // The adapter is sized from the tab count, so it always gets 2 pages here.
        final DualPagePagerAdapter adapter = new DualPagePagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);

        // Tab and pager listeners are wired both ways so that tapping a tab or switching the page
        // in code keeps the selected tab and the visible page matched.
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
    }
}

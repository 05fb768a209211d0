/*
 * Hosts the registration flow as four pages in a CustomViewPager with swiping turned off, linked
 * both ways to a TabLayout. goToPage1 and goToPage2 move the pager directly. loginWithRegistration
 * reads the sign-up credentials from the "regdetails" preferences and passes them to
 * saveLoginAndOpenFeed. That method stores them as the current login, wipes the sign-up data and
 * opens the feed with a completion screen on top of it.
 */
package me.slon.slon;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;

public class Register extends AppCompatActivity {

    TabLayout tabLayout;
    CustomViewPager viewPager;


    public void saveLoginAndOpenFeed(String usernameString, String passwordString, String socialLoginString) {
        SharedPreferences userDetails =
                getSharedPreferences("userdetails", MODE_PRIVATE);
        SharedPreferences.Editor edit =
                userDetails.edit();
        // The editor applies clear before its puts, whatever the order of the calls, so the
        // language read here is restored while every other key is dropped.
        edit.clear().putString("language", userDetails.getString("language", ""));
        edit.putString("status", "1");
        edit.putString("username", usernameString);
        edit.putString("password", passwordString);
        edit.putString("social", socialLoginString);
        edit.apply();
        // The sign-up data is cleared once it has been copied into userdetails.
        SharedPreferences regDetails =
                getSharedPreferences("regdetails", MODE_PRIVATE);
        SharedPreferences.Editor regEditor =
                regDetails.edit();
        regEditor.clear();
        regEditor.apply();
        // Feed starts first and RegisterDoneActivity second, so the completion screen sits above
        // the feed, and finish takes this activity off the back stack.
        Intent intent = new Intent(this, Feed.class);
        intent.putExtra("username", usernameString);
        intent.putExtra("password", passwordString);
        startActivity(intent);
        Intent done = new Intent(this, RegisterDoneActivity.class);
        done.putExtra("username", usernameString);
        done.putExtra("password", passwordString);
        startActivity(done);
        finish();
    }

    public void goToPage1() {
        // Page indices are zero-based, so index 1 is the second of the four pages.
        viewPager.setCurrentItem(1);}

    public void goToPage2() {
        viewPager.setCurrentItem(2);
    }
    public void loginWithRegistration(){
        SharedPreferences regDetails =
                getSharedPreferences("regdetails", MODE_PRIVATE);
        // Missing keys yield empty strings, which are then stored as the login without any check.
        String usernameString = regDetails.getString("signupusername", "");
        String passwordString = regDetails.getString("signuppass", "");
        String socialLoginString = "login";
        saveLoginAndOpenFeed(usernameString,passwordString,socialLoginString);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        // All four tabs use the same title. The tab count set here becomes the pager adapter's
        // page count, so tabs must be added before the adapter is built.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tsettings_1));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tsettings_1));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tsettings_1));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tsettings_1));


        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        // With paging off, the page changes only through tab selection or the goToPage methods.
        viewPager.setPagingEnabled(false);
        final FourTabPagerAdapter adapter = new FourTabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(adapter);
        // The pager-to-tab and tab-to-pager listeners keep the selected tab and the visible page
        // in step.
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

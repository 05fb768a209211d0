/*
 * Builds the Discover screen by picking a plain or coloured layout from the saved "colors"
 * preference, then linking a three-tab TabLayout to a ViewPager backed by ThreeTabPagerAdapter.
 * Swiping the pager moves the tab indicator through TabLayoutOnPageChangeListener, and tapping a
 * tab moves the pager, so the two stay in step in both directions.
 */
package me.slon.slon;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class DiscoverFragment extends Fragment {


  private View rootView;
  private String colors;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    
    SharedPreferences sharedPref = getContext().getSharedPreferences("userdetails", Context.MODE_PRIVATE);
    // A missing key yields "" and so the plain layout; any stored value other than "" or "off"
    // selects the coloured one.
    colors = sharedPref.getString("colors", ""); //CHECK IF COLORED THEME IS ON
    if (!colors.equals("") && !colors.equals("off") && !colors.equals(null)) {
      rootView = inflater.inflate(R.layout.fragment_discover_colored, container, false);
    } else {
      rootView = inflater.inflate(R.layout.fragment_discover, container, false);
    }
    
    TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tablayout);
    tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_1));
    tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_2));
    tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_3));
    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    
    final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
    // The adapter gets the tab count, 3 here, so the number of pages matches the tabs; the child
    // fragment manager keeps the pages owned by this fragment.
    final ThreeTabPagerAdapter adapter = new ThreeTabPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
    viewPager.setAdapter(adapter);
    
    viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    
    // Only selection drives the pager; unselect and reselect need no action.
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
    return rootView;
  }
  
 

}

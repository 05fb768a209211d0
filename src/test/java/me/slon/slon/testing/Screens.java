package me.slon.slon.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.google.android.material.tabs.TabLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import me.slon.slon.Feed;
import me.slon.slon.R;
import org.robolectric.shadows.ShadowToast;

/** What an activity shows: its fragments and Feed's tabs, the screen it opens next, texts and toasts. */
public final class Screens {
    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    private Screens() {}

    /** The fragment of this type (nested ones included) that shows its view now, or null. */
    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            if (type.isInstance(all.get(i)) && all.get(i).getView() != null) {
                return type.cast(all.get(i));
            }
            all.addAll(all.get(i).getChildFragmentManager().getFragments());
        }
        return null;
    }

    /** The fragment of this type once it shows its view. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        MainLooperWait.until(() -> find(activity, type) != null);
        return find(activity, type);
    }

    /** The view of the fragment of this type once it is shown. */
    public static View view(FragmentActivity activity, Class<? extends Fragment> type) {
        return fragment(activity, type).getView();
    }

    /** Selects a tab of Feed as a tap does and returns its page's view once the page shows it. */
    public static View feedTab(Feed feed, int position) {
        ((TabLayout) feed.findViewById(R.id.tablayout)).getTabAt(position).select();
        FragmentManager fragments = feed.getSupportFragmentManager();
        String tag = "android:switcher:" + R.id.viewpager + ":" + position;
        MainLooperWait.until(() -> fragments.findFragmentByTag(tag) != null
                && fragments.findFragmentByTag(tag).getView() != null);
        return fragments.findFragmentByTag(tag).getView();
    }

    /** The next screen the activity has opened, or null (the system's permission requests passed over). */
    public static Intent started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && PERMISSIONS.equals(next.getAction())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** The next screen the activity opens, waited for. */
    public static Intent next(Activity activity) {
        Intent[] got = new Intent[1];
        MainLooperWait.until(() -> (got[0] = started(activity)) != null);
        return got[0];
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Waits until the latest toast shows this text. */
    public static void toast(String text) {
        MainLooperWait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The context's resources in another language, for the texts the screen should show in it. */
    public static Context inLocale(Context c, String lang) {
        Configuration conf = new Configuration(c.getResources().getConfiguration());
        conf.setLocale(new Locale(lang));
        return c.createConfigurationContext(conf);
    }
}

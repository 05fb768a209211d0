/*
 * Robolectric tests that drive the Settings screen against the in-process backend from the Backend
 * rule, which `seed` fills with alice, bob and one contact before each test. Every test reaches
 * Settings through `openSettings`, which signs alice in once per test and reuses that Feed to
 * start Settings from its drawer. `privacy` waits until the privacy tab has loaded before a test
 * touches it. `save` waits for the "saved" toast after each change, so the stored values are
 * checked one change at a time.
 */
package me.slon.slon;

import static me.slon.slon.testing.MainLooperWait.WAIT;
import static me.slon.slon.testing.SignIn.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import me.slon.slon.backend.Store;
import me.slon.slon.testing.Backend;
import me.slon.slon.testing.MainLooperWait;
import me.slon.slon.testing.PopupMenus;
import me.slon.slon.testing.Screens;
import me.slon.slon.testing.SignIn;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings' tabs, privacy, password change, deactivation and language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Supplies the fake backend whose store each test seeds and then reads to see what the app
     * sent.
     */
    @Rule
    public final Backend backend = new Backend();
    private Store store;
    private Store.User alice;
    /**
     * Set by the first `openSettings` call and reused, so a second Settings screen in one test
     * comes from the same signed-in Feed.
     */
    private Feed feed;

    @Before
    public void seed() {
        store = backend.store();
        alice = store.addUser("alice", "secret1", "Alice Smith");
        store.addUser("bob", "pass22", "Bob Brown");
        // Alice's single contact, which is why the contacts tab waits for exactly one item.
        alice.contacts.put("Bob Brown", "bob");
    }

    @Test
    public void settingsOpensFromTheDrawerWithItsTwoTabs() {
        Settings settings = openSettings();
        TabLayout tabs = settings.findViewById(R.id.tablayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(settings.getString(R.string.tsettings_1), tabs.getTabAt(0).getText().toString());
        assertEquals(settings.getString(R.string.tsettings_3), tabs.getTabAt(1).getText().toString());
        RecyclerView contacts = Screens.view(settings, ContactsFragment.class).findViewById(R.id.recyclerView);
        // The contacts list fills after the backend answers, so the test polls for the one row
        // instead of reading the adapter at once.
        MainLooperWait.until(() -> contacts.getAdapter().getItemCount() == 1, WAIT);
        tabs.getTabAt(1).select();
        assertEquals(1, ((ViewPager) settings.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(View.VISIBLE, privacy(settings).findViewById(R.id.cPass).getVisibility());
    }

    @Test
    public void privacySettingsLoadSaveAndHold() {
        // Stored before Settings opens, so the first `assertShown` checks what the screen shows
        // for these values; pMessages stays unset and shows privacy_5.
        alice.pComments = "1";
        alice.pGender = "1";
        alice.pBd = "2";
        alice.rassilka = "1";
        Settings settings = openSettings();
        View p = privacy(settings);
        assertShown(p, true, false, "privacy_6", "privacy_5", "privacy_14", "privacy_19");

        // Each change must produce its own "saved" toast before the next runs. The expected store
        // values follow the screen: the anon switch starts off and becomes "1", the newsletter
        // starts on and becomes "0", and each menu index is stored as that digit.
        save(() -> tap(p.findViewById(R.id.anonSwitch)), () -> alice.pAnon, "1");
        save(() -> tap(p.findViewById(R.id.rassilkaSwitch)), () -> alice.rassilka, "0");
        save(() -> choose(p, R.id.commentPrivacy, 0), () -> alice.pComments, "0");
        save(() -> choose(p, R.id.msgPrivacy, 1), () -> alice.pMessages, "1");
        save(() -> choose(p, R.id.gendPrivacy, 0), () -> alice.pGender, "0");
        save(() -> choose(p, R.id.bdPrivacy, 3), () -> alice.pBd, "3");

        // A fresh Settings reloads from the store. The same stored value maps to different labels
        // per row: "1" showed privacy_6 for comments but privacy_14 for gender.
        assertShown(privacy(openSettings()), false, true, "privacy_5", "privacy_6", "privacy_5", "privacy_20");

        // Alice's pAnon is now "1", so the question sent with anonym "0" must not reach the store.
        Intent intent = new Intent(settings, Ask.class).putExtra("username", "bob").putExtra("password", "pass22")
                .putExtra("user", "alice").putExtra("anonym", "0"); // as a profile opened before the change
        Ask ask = Robolectric.buildActivity(Ask.class, intent).setup().get();
        ((EditText) ask.findViewById(R.id.questionField)).setText("Who am I?");
        ask.findViewById(R.id.backSend).performClick();
        // Waiting for Ask to finish ensures its backend call has returned before the store is
        // checked.
        MainLooperWait.until(ask::isFinishing, WAIT);
        assertTrue("no anonymous questions once they are off", store.questions.isEmpty());
    }

    @Test
    public void changePasswordShowsMistakesThenOnlyTheNewOneSignsIn() {
        Settings settings = openSettings();
        privacy(settings).findViewById(R.id.cPass).performClick();
        // The click only starts ChangePass by intent, so the activity is built from that intent to
        // receive the same extras.
        ChangePass change = Robolectric.buildActivity(ChangePass.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // Each call refills all three fields and expects one toast. Here a wrong old password
        // gives pass_4, "abc" gives register_11, and a differing repeat gives register_8.
        // "NEWPASS1" also gives register_8, so the repeat check is case-sensitive.
        changePass(change, "secret2", "newpass1", "newpass1", R.string.pass_4);
        changePass(change, "secret1", "abc", "abc", R.string.register_11);
        changePass(change, "secret1", "newpass1", "newpass2", R.string.register_8);
        changePass(change, "secret1", "newpass1", "NEWPASS1", R.string.register_8);
        changePass(change, "secret1", "newpass1", "newpass1", R.string.pass_6);
        // Success starts Feed with the new password and also rewrites the saved password in prefs.
        Intent next = shadowOf(change).getNextStartedActivity();
        assertEquals(Feed.class.getName(), next.getComponent().getClassName());
        assertEquals("newpass1", next.getStringExtra("password"));
        assertEquals("newpass1", prefs().getString("password", ""));

        // Clearing prefs makes MainActivity show its form instead of opening Feed for a saved
        // login.
        prefs().edit().clear().commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(main, "secret1");
        Screens.toast(main.getString(R.string.failure));
        signIn(main, "newpass1");
        Screens.next(main);
    }

    @Test
    public void deactivationForgetsTheLoginAndTheAccountSignsInNoMore() {
        Settings settings = openSettings();
        // The store's password no longer matches the one the app keeps, so this deactivation is
        // refused with the error toast.
        alice.password = "changed elsewhere";
        privacy(settings).findViewById(R.id.deactive).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.toast(settings.getString(R.string.error));
        // The dialog closes even after a refusal.
        assertFalse("a refused deactivation lets the screen go", ShadowDialog.getLatestDialog().isShowing());
        alice.password = "secret1";
        privacy(settings).findViewById(R.id.deactive).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.toast(settings.getString(R.string.deactive_success));
        assertTrue(settings.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Status "0" and no saved username mean the login is forgotten, so the next MainActivity
        // starts nothing on its own.
        assertEquals("0", prefs().getString("status", ""));
        assertNull(prefs().getString("username", null));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
        // The old password now fails because the account is deactivated.
        signIn(main, "secret1");
        Screens.toast(main.getString(R.string.failure));
    }

    @Test
    public void languageSwitchBringsFeedBackInTheChosenLanguage() {
        Settings settings = openSettings();
        settings.findViewById(R.id.language).performClick();
        // The popup entry is picked by its label. Settings then saves "ru", finishes and starts
        // Feed again with the kept password.
        PopupMenus.click("Русский");
        assertTrue(settings.isFinishing());
        assertEquals("ru", prefs().getString("language", ""));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals("secret1", next.getStringExtra("password"));
        Feed again = Robolectric.buildActivity(Feed.class, next).setup().get();
        String title = ((NavigationView) again.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_settings).getTitle().toString();
        assertEquals(Screens.inLocale(again, "ru").getString(R.string.nav_settings), title);
        // Guards against a string that reads the same in both locales, which would let the check
        // above pass without any switch.
        assertFalse(title.equals(Screens.inLocale(again, "en").getString(R.string.nav_settings)));
    }

    // ---- helpers ----

    /** Signed in as alice (MainActivity opens Feed for the saved login), then the drawer's Settings. */
    private Settings openSettings() {
        // Sign in only once per test; later calls reuse the kept Feed.
        if (feed == null) {
            feed = SignIn.kept("alice", "secret1");
        }
        NavigationView nav = feed.findViewById(R.id.nav_view);
        // Calls the drawer handler directly with the Settings item instead of tapping the drawer.
        feed.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_settings));
        Intent intent = shadowOf(feed).getNextStartedActivity();
        assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Settings.class, intent).setup().get();
    }

    /** The privacy tab once getsettings has answered (the password row shows for own passwords). */
    private static View privacy(Settings settings) {
        View p = Screens.view(settings, PrivacySettingsFragment.class);
        // The password row becomes visible only after the settings request answers, so its
        // visibility serves as the load signal.
        MainLooperWait.until(() -> p.findViewById(R.id.cPass).getVisibility() == View.VISIBLE, WAIT);
        return p;
    }

    /**
     * The four row labels are compared against string resources looked up by name, so expectations
     * are given as resource names. Each name is also the failure message.
     */
    private static void assertShown(View p, boolean anon, boolean news, String comment, String message, String gender, String bd) {
        assertEquals(anon, ((Switch) p.findViewById(R.id.anonSwitch)).isChecked());
        assertEquals(news, ((Switch) p.findViewById(R.id.rassilkaSwitch)).isChecked());
        int[] ids = {R.id.cDialer, R.id.mDialer, R.id.gDialer, R.id.bdDialer};
        String[] names = {comment, message, gender, bd};
        for (int i = 0; i < ids.length; i++) {
            Context c = p.getContext();
            // An unknown name yields identifier 0, and `getString` throws for it, so a misspelt
            // expectation fails loudly.
            String expected = c.getString(c.getResources().getIdentifier(names[i], "string", c.getPackageName()));
            assertEquals(names[i], expected, ((TextView) p.findViewById(ids[i])).getText().toString());
        }
    }

    /** One change, saved before the next (the "saved" toast), and the value the backend keeps. */
    private void save(Runnable change, java.util.function.Supplier<String> stored, String expected) {
        // Clears earlier toasts so only this change's "saved" toast can satisfy the wait.
        ShadowToast.reset();
        change.run();
        Screens.toast(RuntimeEnvironment.getApplication().getString(R.string.saved));
        assertEquals(expected, stored.get());
    }

    /** A finger tap (down, up), which leaves the view pressed while its click runs. */
    private static void tap(View v) {
        // Down and up are 50 ms apart at (5,5), inside the view. The click is posted on ACTION_UP,
        // so the looper is idled to run it.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the row's popup and picks an entry by position; in these tests the position equals the
     * digit the backend then stores.
     */
    private static void choose(View p, int row, int item) {
        p.findViewById(row).performClick();
        PopupMenus.click(item);
    }

    private static void changePass(ChangePass c, String old, String pass, String repeat, int toast) {
        ((EditText) c.findViewById(R.id.pOld)).setText(old);
        ((EditText) c.findViewById(R.id.pNew)).setText(pass);
        ((EditText) c.findViewById(R.id.pNewRepeat)).setText(repeat);
        // Reset before the click so the expected toast must come from this attempt.
        ShadowToast.reset();
        c.findViewById(R.id.backSend).performClick();
        Screens.toast(c.getString(toast));
    }

    private static void signIn(MainActivity main, String password) {
        // Clears toasts so a failure toast is known to come from this sign-in.
        ShadowToast.reset();
        SignIn.type(main, "alice", password);
    }
}

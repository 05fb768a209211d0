package me.slon.slon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import me.slon.slon.backend.BackendServer;
import me.slon.slon.backend.Store;
import me.slon.slon.testing.MainLooperWait;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: sign in, social sign-in and sign-up, sign-up by email, language, lost password. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final long WAIT = 15000;
    private BackendServer backend;
    private Store store;
    private Store.User alice;

    @Before
    public void startBackend() {
        backend = BackendServer.startWithRedirect();
        store = backend.store();
        alice = store.addUser("alice", "secret1", "Alice Smith");
        alice.email = "alice@mail.example";
        store.addUser("bob", "pass22", "Bob Brown").banned = true;
        store.addUser("dave", "pass33", "Dave Green");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void signInOpensFeedKeepsTheLoginAndShowsMistakes() {
        MainActivity main = launchMain();
        tap(main.getWindow().getDecorView(), R.id.btnLogin);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("an empty form sends nothing", ShadowDialog.getLatestDialog());
        signIn(main, "alice", "wrong");
        waitForToast(main.getString(R.string.failure));
        signIn(main, "bob", "pass22");
        waitForToast(main.getString(R.string.dsc_14));
        signIn(main, "alice", "secret1");
        Intent intent = started(main, Feed.class);
        assertFeed(intent, "alice", "secret1");
        assertTrue(main.isFinishing());
        Feed feed = Robolectric.buildActivity(Feed.class, intent).setup().get();
        View header = ((NavigationView) feed.findViewById(R.id.nav_view)).getHeaderView(0);
        MainLooperWait.until(() -> "Alice Smith".equals(text(header, R.id.compat1)), WAIT);

        assertFeed(started(launchMain(), Feed.class), "alice", "secret1");
    }

    @Test
    public void socialSignInResultOpensFeedOrStartOrSaysBanned() {
        prefs().edit().putString("language", "az").commit();
        MainActivity main = launchMain();
        store.user("bob").socialUid = "vk300";
        shadowOf(main).callOnActivityResult(78, Activity.RESULT_OK, new Intent().putExtra("uid", "vk300"));
        waitForToast(main.getString(R.string.dsc_14));
        Intent start = socialResult(main, "vk200", "Carol", "Jones");
        assertEquals(Start.class.getName(), start.getComponent().getClassName());
        assertEquals("Carol Jones", start.getStringExtra("name"));
        assertEquals("vk200", start.getStringExtra("uid"));

        alice.socialUid = "vk100";
        assertFeed(socialResult(main, "vk100", "Alice", "Smith"), "alice", "secret1");
        assertEquals("vkontakte|az", prefs().getString("social", "") + "|" + prefs().getString("language", ""));
    }

    @Test
    public void socialSignUpCreatesTheAccountOrSaysTheNameIsTaken() {
        prefs().edit().putString("language", "az").commit();
        Intent intent = socialResult(launchMain(), "vk200", "Carol", "Jones");
        Start start = Robolectric.buildActivity(Start.class, intent).setup().get();
        View first = page(start, StartFragment.class);
        assertEquals("Carol Jones", text(first, R.id.startName));
        tap(first, R.id.start2);
        View second = page(start, UsernameFragment.class);
        type(second, R.id.username, "1carol");
        tap(second, R.id.check);
        assertEquals(start.getString(R.string.start_8), text(second, R.id.errors));
        type(second, R.id.username, "Alice");
        tap(second, R.id.check);
        MainLooperWait.until(() -> start.getString(R.string.start_5).equals(text(second, R.id.errors)), WAIT);

        type(second, R.id.username, "carol");
        tap(second, R.id.check);
        Intent feed = started(start, Feed.class);
        Store.User carol = store.user("carol");
        assertEquals("vk200", carol.socialUid);
        assertEquals("Carol Jones", Store.dec(carol.name));
        assertFeed(feed, "carol", carol.password);
        assertEquals("vkontakte|az|az", prefs().getString("social", "") + "|" + prefs().getString("language", "")
                + "|" + carol.language);
    }

    @Test
    public void signUpByEmailCreatesTheAccountWithItsFollows() {
        prefs().edit().putString("language", "pt").commit();
        MainActivity main = launchMain();
        tap(main.getWindow().getDecorView(), R.id.signup);
        Register register = Robolectric.buildActivity(Register.class, started(main, Register.class)).setup().get();
        CustomViewPager pager = register.findViewById(R.id.viewpager);

        View details = page(register, RegisterDetailsFragment.class);
        String[][] forms = {{"Carol Jones", "pw1", "pw1", "carol@mail.example"},
                {"Carol Jones", "pw123", "pw124", "carol@mail.example"}, {"Cal", "pw123", "pw123", "carol@mail.example"},
                {"Carol Jones", "pw123", "pw123", "carol@mail"}, {"Carol Jones", "pw123", "pw123", "Alice@mail.example"}};
        int[] formErrors = {R.string.register_11, R.string.register_8, R.string.register_10, R.string.register_9,
                R.string.register_12};
        for (int i = 0; i < forms.length; i++) {
            fillDetails(details, forms[i]);
            waitForToast(register.getString(formErrors[i]));
        }
        fillDetails(details, "Carol Jones", "pw123", "pw123", "carol@mail.example");
        MainLooperWait.until(() -> pager.getCurrentItem() == 1, WAIT);

        View username = page(register, RegisterUsernameFragment.class);
        String[] names = {"carol j", "1234", "1car", "car"};
        int[] nameErrors = {R.string.start_7, R.string.start_9, R.string.start_8, R.string.start_10};
        for (int i = 0; i < names.length; i++) {
            type(username, R.id.username, names[i]);
            tap(username, R.id.check);
            assertEquals(names[i], register.getString(nameErrors[i]), text(username, R.id.errors));
        }
        type(username, R.id.username, "alice");
        tap(username, R.id.check);
        MainLooperWait.until(() -> register.getString(R.string.start_5).equals(text(username, R.id.errors)), WAIT);
        type(username, R.id.username, "carol");
        tap(username, R.id.check);
        MainLooperWait.until(() -> pager.getCurrentItem() == 2, WAIT);

        View people = page(register, PeopleToFollowFragment.class);
        RecyclerView list = people.findViewById(R.id.followAtLeast);
        MainLooperWait.until(() -> list.getChildCount() == 2, WAIT);
        View row = list.getChildAt(0);
        assertEquals("Alice Smith|@alice|", text(row, R.id.textViewName) + "|" + text(row, R.id.textViewPublisher)
                + "|" + text(row, R.id.userlog));
        tap(people, R.id.check);
        waitForToast(register.getString(R.string.string228_3));
        tap(list.getChildAt(0), R.id.followCB);
        tap(list.getChildAt(1), R.id.followCB);
        tap(people, R.id.check);
        assertFeed(started(register, Feed.class), "carol", "pw123");

        Store.User carol = store.user("carol");
        assertEquals("pw123", carol.password);
        assertEquals("carol@mail.example", carol.email);
        assertEquals("Carol Jones", Store.dec(carol.name));
        assertEquals("[@alice, @dave]", carol.following.toString());
        assertEquals("pt|pt", prefs().getString("language", "") + "|" + carol.language);
    }

    @Test
    public void languageChoiceReloadsTheScreenAndIsKept() {
        MainActivity main = launchMain();
        String[][] choices = {{"English", "en"}, {"Azərbaycanca", "az"}, {"Português", "pt"}, {"Русский", "ru"}};
        for (String[] choice : choices) {
            tap(main.getWindow().getDecorView(), R.id.language);
            shadowOf(Looper.getMainLooper()).idle();
            clickPopupItem(choice[0]);
            Intent refresh = started(main, MainActivity.class);
            assertEquals(choice[1], prefs().getString("language", ""));
            main = Robolectric.buildActivity(MainActivity.class, refresh).setup().get();
            String expected = inLocale(main, choice[1]).getString(R.string.s2_signup);
            assertEquals(choice[1], expected, text(main.getWindow().getDecorView(), R.id.signup));
        }
        assertNotEquals(inLocale(main, "en").getString(R.string.s2_signup), main.getString(R.string.s2_signup));
        signIn(main, "alice", "secret1");
        assertFeed(started(main, Feed.class), "alice", "secret1");
        assertEquals("signing in keeps the choice", "ru", prefs().getString("language", ""));
    }

    @Test
    public void lostPasswordOpensTheBrowserInTheKeptLanguage() {
        prefs().edit().putString("language", "pt").commit();
        MainActivity main = launchMain();
        assertEquals(inLocale(main, "pt").getString(R.string.s2_lostpassword),
                text(main.getWindow().getDecorView(), R.id.lostpassword));
        tap(main.getWindow().getDecorView(), R.id.lostpassword);
        Intent browser = started(main, null);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://app.example/lostpassword/?&lang=pt", browser.getDataString());
    }

    // ---- helpers ----

    private static MainActivity launchMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userdetails", 0);
    }

    private static void signIn(MainActivity main, String login, String password) {
        View root = main.getWindow().getDecorView();
        type(root, R.id.etLogin, login);
        type(root, R.id.etPass, password);
        tap(root, R.id.btnLogin);
    }

    /** The sign-in service's result, handed to MainActivity as the system hands it. */
    private static Intent socialResult(MainActivity main, String uid, String first, String last) {
        Intent data = new Intent().putExtra("access_token", "t").putExtra("uid", uid)
                .putExtra("first_name", first).putExtra("last_name", last)
                .putExtra("pic", "https://vk.example/p.jpg").putExtra("email", "");
        shadowOf(main).callOnActivityResult(78, Activity.RESULT_OK, data);
        return started(main, null);
    }

    private static void fillDetails(View v, String... fields) {
        int[] ids = {R.id.rName, R.id.rPassword, R.id.rPasswordRepeat, R.id.rEmail};
        for (int i = 0; i < ids.length; i++) {
            type(v, ids[i], fields[i]);
        }
        ShadowToast.reset();
        tap(v, R.id.start2);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Context inLocale(Context c, String lang) {
        Configuration conf = new Configuration(c.getResources().getConfiguration());
        conf.setLocale(new Locale(lang));
        return c.createConfigurationContext(conf);
    }

    private static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** The started screen of this class (others started with it are skipped), or of any if null. */
    private static Intent started(Activity activity, Class<?> type) {
        Intent[] got = new Intent[1];
        MainLooperWait.until(() -> {
            for (Intent i; got[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (type == null || i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    got[0] = i;
                }
            }
            return got[0] != null;
        }, WAIT);
        return got[0];
    }

    private static void waitForToast(String text) {
        MainLooperWait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), WAIT);
    }

    private static void assertFeed(Intent intent, String login, String password) {
        assertEquals(Feed.class.getName(), intent.getComponent().getClassName());
        assertEquals(login, intent.getStringExtra("username"));
        assertEquals(password, intent.getStringExtra("password"));
        assertEquals("1|" + login + "|" + password, prefs().getString("status", "") + "|"
                + prefs().getString("username", "") + "|" + prefs().getString("password", ""));
    }

    /** Taps the row with this text in the open popup menu (the last window shown). */
    private static void clickPopupItem(String text) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ArrayList<View> found = new ArrayList<>();
        windows.get(windows.size() - 1).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

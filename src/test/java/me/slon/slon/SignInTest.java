/*
 * Robolectric tests of MainActivity's sign-in, social sign-in leading to Start, email sign-up
 * through Register's three pages, language choice and the lost-password link. All run against the
 * Backend rule's store: alice with an email, banned bob, and dave. `started` drains the intents an
 * activity has started until one of the wanted class appears. `assertFeed` checks both the Feed
 * intent's extras and the login saved in prefs. Tests chain activities by building each next
 * screen from the intent the previous one started.
 */
package me.slon.slon;

import static me.slon.slon.testing.MainLooperWait.WAIT;
import static me.slon.slon.testing.Screens.inLocale;
import static me.slon.slon.testing.Screens.text;
import static me.slon.slon.testing.SignIn.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in, social sign-in and sign-up, sign-up by email, language, lost password. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Supplies the fake backend whose store is seeded here and read back after sign-ups.
     */
    @Rule
    public final Backend backend = new Backend();
    private Store store;
    private Store.User alice;

    @Before
    public void seed() {
        store = backend.store();
        alice = store.addUser("alice", "secret1", "Alice Smith");
        alice.email = "alice@mail.example";
        // Banned, so both password and social sign-in as bob show dsc_14.
        store.addUser("bob", "pass22", "Bob Brown").banned = true;
        // With alice, dave makes the two rows of the people-to-follow list; carol ends up
        // following both.
        store.addUser("dave", "pass33", "Dave Green");
    }

    @Test
    public void signInOpensFeedKeepsTheLoginAndShowsMistakes() {
        MainActivity main = launchMain();
        tap(main.getWindow().getDecorView(), R.id.btnLogin);
        shadowOf(Looper.getMainLooper()).idle();
        // With empty fields no dialog appears, meaning no request was started.
        assertNull("an empty form sends nothing", ShadowDialog.getLatestDialog());
        SignIn.type(main, "alice", "wrong");
        Screens.toast(main.getString(R.string.failure));
        SignIn.type(main, "bob", "pass22");
        Screens.toast(main.getString(R.string.dsc_14));
        SignIn.type(main, "alice", "secret1");
        Intent intent = started(main, Feed.class);
        assertFeed(intent, "alice", "secret1");
        assertTrue(main.isFinishing());
        Feed feed = Robolectric.buildActivity(Feed.class, intent).setup().get();
        SignIn.settled(feed, "Alice Smith");

        // A second MainActivity finds the saved login and opens Feed without the form.
        assertFeed(started(launchMain(), Feed.class), "alice", "secret1");
    }

    @Test
    public void socialSignInResultOpensFeedOrStartOrSaysBanned() {
        // Preset language, checked later to survive social sign-in.
        prefs().edit().putString("language", "az").commit();
        MainActivity main = launchMain();
        store.user("bob").socialUid = "vk300";
        // Request code 78 carries the social result; a uid bound to banned bob gets dsc_14.
        shadowOf(main).callOnActivityResult(78, Activity.RESULT_OK, new Intent().putExtra("uid", "vk300"));
        Screens.toast(main.getString(R.string.dsc_14));
        // An unknown uid opens Start with first and last name joined by a space and the uid passed
        // on.
        Intent start = socialResult(main, "vk200", "Carol", "Jones");
        assertEquals(Start.class.getName(), start.getComponent().getClassName());
        assertEquals("Carol Jones", start.getStringExtra("name"));
        assertEquals("vk200", start.getStringExtra("uid"));

        alice.socialUid = "vk100";
        assertFeed(socialResult(main, "vk100", "Alice", "Smith"), "alice", "secret1");
        // Signing in through the social service stores "vkontakte" and leaves the preset language
        // as it was.
        assertEquals("vkontakte|az", prefs().getString("social", "") + "|" + prefs().getString("language", ""));
    }

    @Test
    public void socialSignUpCreatesTheAccountOrSaysTheNameIsTaken() {
        prefs().edit().putString("language", "az").commit();
        Intent intent = socialResult(launchMain(), "vk200", "Carol", "Jones");
        Start start = Robolectric.buildActivity(Start.class, intent).setup().get();
        View first = Screens.view(start, StartFragment.class);
        assertEquals("Carol Jones", text(first, R.id.startName));
        tap(first, R.id.start2);
        View second = Screens.view(start, UsernameFragment.class);
        // "1carol" gets start_8 right after the click with no wait, so that check happens before
        // any backend reply.
        type(second, R.id.username, "1carol");
        tap(second, R.id.check);
        assertEquals(start.getString(R.string.start_8), text(second, R.id.errors));
        type(second, R.id.username, "Alice");
        tap(second, R.id.check);
        // "Alice" differs from alice only in case yet still gets start_5, which arrives once the
        // backend answers.
        MainLooperWait.until(() -> start.getString(R.string.start_5).equals(text(second, R.id.errors)), WAIT);

        type(second, R.id.username, "carol");
        tap(second, R.id.check);
        Intent feed = started(start, Feed.class);
        Store.User carol = store.user("carol");
        assertEquals("vk200", carol.socialUid);
        // The store keeps names encoded, so `Store.dec` is needed for the plain form.
        assertEquals("Carol Jones", Store.dec(carol.name));
        // Whatever password the store holds for carol is the one Feed and prefs must carry.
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

        View details = Screens.view(register, RegisterDetailsFragment.class);
        // Each row breaks one field and maps by index to `formErrors`. "pw1" is register_11, a
        // differing repeat is register_8, "Cal" is register_10, "carol@mail" is register_9, and
        // alice's email in other case is register_12.
        String[][] forms = {{"Carol Jones", "pw1", "pw1", "carol@mail.example"},
                {"Carol Jones", "pw123", "pw124", "carol@mail.example"}, {"Cal", "pw123", "pw123", "carol@mail.example"},
                {"Carol Jones", "pw123", "pw123", "carol@mail"}, {"Carol Jones", "pw123", "pw123", "Alice@mail.example"}};
        int[] formErrors = {R.string.register_11, R.string.register_8, R.string.register_10, R.string.register_9,
                R.string.register_12};
        for (int i = 0; i < forms.length; i++) {
            fillDetails(details, forms[i]);
            Screens.toast(register.getString(formErrors[i]));
        }
        ((ViewGroup) details.findViewById(R.id.radioGroup)).getChildAt(1).performClick(); // the second gender
        fillDetails(details, "Carol Jones", "pw123", "pw123", "carol@mail.example");
        // Valid details move the pager to the username page once the backend has answered.
        MainLooperWait.until(() -> pager.getCurrentItem() == 1, WAIT);

        View username = Screens.view(register, RegisterUsernameFragment.class);
        // Asserted right after each click without waiting: "carol j" gives start_7, "1234"
        // start_9, "1car" start_8 and "car" start_10.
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

        View people = Screens.view(register, PeopleToFollowFragment.class);
        RecyclerView list = people.findViewById(R.id.followAtLeast);
        // The list fills from the backend; the avatar is then awaited until it has loaded as a
        // bitmap.
        MainLooperWait.until(() -> list.getChildCount() == 2, WAIT);
        View row = list.getChildAt(0);
        MainLooperWait.until(() -> ((ImageView) row.findViewById(R.id.imageViewHero)).getDrawable() instanceof BitmapDrawable, WAIT);
        // The row shows the name, the login with "@", and an empty userlog.
        assertEquals("Alice Smith|@alice|", text(row, R.id.textViewName) + "|" + text(row, R.id.textViewPublisher)
                + "|" + text(row, R.id.userlog));
        // Submitting with no one ticked shows string228_3 and does not finish sign-up.
        tap(people, R.id.check);
        Screens.toast(register.getString(R.string.string228_3));
        tap(list.getChildAt(0), R.id.followCB);
        tap(list.getChildAt(1), R.id.followCB);
        tap(people, R.id.check);
        assertFeed(started(register, Feed.class), "carol", "pw123");

        Store.User carol = store.user("carol");
        assertEquals("pw123", carol.password);
        assertEquals("carol@mail.example", carol.email);
        assertEquals("Carol Jones", Store.dec(carol.name));
        assertEquals("1", carol.gender);
        // Carol follows both ticked people in list order.
        assertEquals("[@alice, @dave]", carol.following.toString());
        // The preset language is kept in prefs and also saved on the new account.
        assertEquals("pt|pt", prefs().getString("language", "") + "|" + carol.language);
    }

    @Test
    public void signUpWithTheServerDownSaysSo() {
        MainActivity main = launchMain();
        tap(main.getWindow().getDecorView(), R.id.signup);
        Register register = Robolectric.buildActivity(Register.class, started(main, Register.class)).setup().get();
        ((CustomViewPager) register.findViewById(R.id.viewpager)).setCurrentItem(2);
        View people = Screens.view(register, PeopleToFollowFragment.class);
        RecyclerView list = people.findViewById(R.id.followAtLeast);
        MainLooperWait.until(() -> list.getChildCount() == 2, WAIT);
        tap(list.getChildAt(0), R.id.followCB);
        tap(list.getChildAt(1), R.id.followCB);
        // The backend goes down only after the list has loaded, so the failure hits the submit
        // itself.
        backend.down();
        tap(people, R.id.check);
        Screens.toast(register.getString(R.string.error));
        ShadowToast.reset();
        // The details step also gets the error toast with the backend down, so it depends on the
        // backend too.
        fillDetails(Screens.view(register, RegisterDetailsFragment.class), "Carol Jones", "pw123", "pw123", "carol@mail.example");
        Screens.toast(register.getString(R.string.error));
    }

    @Test
    public void languageChoiceReloadsTheScreenAndIsKept() {
        MainActivity main = launchMain();
        String[][] choices = {{"English", "en"}, {"Azərbaycanca", "az"}, {"Português", "pt"}, {"Русский", "ru"}};
        for (String[] choice : choices) {
            tap(main.getWindow().getDecorView(), R.id.language);
            PopupMenus.click(choice[0]);
            Intent refresh = started(main, MainActivity.class);
            assertEquals(choice[1], prefs().getString("language", ""));
            // Each choice restarts MainActivity; the loop rebuilds `main` from that intent so the
            // next tap lands on the fresh screen.
            main = Robolectric.buildActivity(MainActivity.class, refresh).setup().get();
            String expected = inLocale(main, choice[1]).getString(R.string.signup);
            assertEquals(choice[1], expected, text(main.getWindow().getDecorView(), R.id.signup));
        }
        // The loop ends on "ru", whose label must differ from English.
        assertNotEquals(inLocale(main, "en").getString(R.string.signup), main.getString(R.string.signup));
        SignIn.type(main, "alice", "secret1");
        assertFeed(started(main, Feed.class), "alice", "secret1");
        assertEquals("signing in keeps the choice", "ru", prefs().getString("language", ""));
    }

    @Test
    public void lostPasswordOpensTheBrowserInTheKeptLanguage() {
        prefs().edit().putString("language", "pt").commit();
        MainActivity main = launchMain();
        assertEquals(inLocale(main, "pt").getString(R.string.lostpassword),
                text(main.getWindow().getDecorView(), R.id.lostpassword));
        tap(main.getWindow().getDecorView(), R.id.lostpassword);
        // The browser intent names no component, so the search takes the first started intent of
        // any kind.
        Intent browser = started(main, null);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The lang parameter comes from the language kept in prefs, here "pt".
        assertEquals("https://app.example/lostpassword/?&lang=pt", browser.getDataString());
    }

    // ---- helpers ----

    private static MainActivity launchMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The sign-in service's result, handed to MainActivity as the system hands it. */
    private static Intent socialResult(MainActivity main, String uid, String first, String last) {
        // Mimics the social service's answer with a token, uid, names, picture and an empty email,
        // then returns whatever MainActivity starts next.
        Intent data = new Intent().putExtra("access_token", "t").putExtra("uid", uid)
                .putExtra("first_name", first).putExtra("last_name", last)
                .putExtra("pic", "https://vk.example/p.jpg").putExtra("email", "");
        shadowOf(main).callOnActivityResult(78, Activity.RESULT_OK, data);
        return started(main, null);
    }

    private static void fillDetails(View v, String... fields) {
        // Field order matches `fields`: name, password, repeat, email.
        int[] ids = {R.id.rName, R.id.rPassword, R.id.rPasswordRepeat, R.id.rEmail};
        for (int i = 0; i < ids.length; i++) {
            type(v, ids[i], fields[i]);
        }
        // Cleared after typing and before submitting, so any toast checked next comes from this
        // submit.
        ShadowToast.reset();
        tap(v, R.id.start2);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** The started screen of this class (others started with it are skipped), or of any if null. */
    private static Intent started(Activity activity, Class<?> type) {
        // One-element array so the polling lambda can hand its result out.
        Intent[] got = new Intent[1];
        MainLooperWait.until(() -> {
            // Pulls started intents until a match; non-matching ones are consumed and dropped, and
            // the loop stops pulling once one is found. Intents with no component match only when
            // `type` is null.
            for (Intent i; got[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (type == null || i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    got[0] = i;
                }
            }
            return got[0] != null;
        }, WAIT);
        return got[0];
    }

    private static void assertFeed(Intent intent, String login, String password) {
        assertEquals(Feed.class.getName(), intent.getComponent().getClassName());
        assertEquals(login, intent.getStringExtra("username"));
        assertEquals(password, intent.getStringExtra("password"));
        // Status, username and password are joined with "|" into one string, e.g.
        // "1|alice|secret1", so the saved login is checked in a single assertion.
        assertEquals("1|" + login + "|" + password, prefs().getString("status", "") + "|"
                + prefs().getString("username", "") + "|" + prefs().getString("password", ""));
    }
}

/*
 * Drives the profile, people-list, scan, contacts and chat screens under Robolectric against the
 * in-process backend rule, whose store is seeded before any screen is built. The seed creates
 * three users and gives alice twelve answered questions, so her answer list needs a second page
 * after the first ten. Screens are reached through the kept sign-in Feed or built directly by
 * open(), which always puts alice's login and password in the intent. The helpers wait on the main
 * looper for text, counts or a started intent before asserting. backend.down() late in several
 * tests sends the same flows down their server-unreachable branch.
 */
package me.slon.slon;

import static me.slon.slon.testing.MainLooperWait.until;
import static me.slon.slon.testing.Screens.next;
import static me.slon.slon.testing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import java.io.ByteArrayInputStream;
import me.slon.slon.backend.Store;
import me.slon.slon.testing.Backend;
import me.slon.slon.testing.Images;
import me.slon.slon.testing.MainLooperWait;
import me.slon.slon.testing.PopupMenus;
import me.slon.slon.testing.MainThreadPrints;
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

/** Profiles, people lists, QR scan, contacts and chat. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Image bytes reused for every stored upload and every gallery stream registered below.
     */
    private static final byte[] PNG = Images.png();
    /**
     * The rule supplies the store read in seed() and the down() switch used by several tests.
     */
    @Rule
    public final Backend backend = new Backend();
    private Store store;
    private Store.User alice;
    private Store.User bob;

    @Before
    public void seed() {
        store = backend.store();
        // alice is the viewer in every test, because signIn() and open() both use this login and
        // password.
        alice = store.addUser("alice", "secret1", "Alice Smith");
        bob = store.addUser("bob", "pass22", "Bob Brown");
        Store.User carol = store.addUser("carol", "pass33", "Carol White");
        // carol asks and alice answers, twelve times, so alice's profile counts 12 answers: 10 on
        // the first page and 2 more after scrolling.
        for (int i = 1; i <= 12; i++) {
            store.answer(store.ask(carol, alice, "Question " + i, false), "Answer " + i);
        }
    }

    @Test
    public void ownProfileTabShowsHeaderCountersAboutAndAnswersPageByPage() {
        // about is kept in the store's encoded form, so it is written through Store.enc; gender
        // "1" is expected to show as Female below.
        alice.about = Store.enc("Hello there");
        alice.city = "Baku";
        alice.gender = "1";
        alice.bdDay = 5;
        alice.bdMonth = 3;
        alice.bdYear = 1990;
        // One follower and one like give the subscribers and likes counters a value of 1 each,
        // next to 12 answers from the seed.
        store.follow(bob, alice);
        store.like(bob, store.questions.get(0));
        View p = profileTab(signIn());
        // The name is awaited first; the assertion after it then reads all the other header fields
        // at once.
        until(() -> text(p, R.id.userName).equals("Alice Smith"));
        assertEquals("@alice 12 1 1 Hello there Baku Female", text(p, R.id.userLogin) + " " + text(p, R.id.countAnswers)
                + " " + text(p, R.id.countLikes) + " " + text(p, R.id.countSubscribers) + " " + text(p, R.id.userAbout)
                + " " + text(p, R.id.s_city) + " " + text(p, R.id.s_gender));
        // Only the prefix up to the opening bracket is fixed; whatever follows it is not checked.
        assertTrue(text(p, R.id.s_bd).startsWith("Birthday: 5 March 1990 ("));
        // The first page holds 10 of the 12 answers with the newest first, so row 0 is Question
        // 12.
        RecyclerView rv = list(p.findViewById(R.id.recyclerView), 10);
        assertEquals("Question 12 Answer 12", text(rv.getChildAt(0), R.id.genQuestion) + " " + text(rv.getChildAt(0), R.id.genAnswer));
        ((NestedScrollView) p.findViewById(R.id.nested1)).scrollTo(0, 1 << 20);
        until(() -> rv.getAdapter().getItemCount() == 12);
    }

    @Test
    public void ownPhotoAndCoverCanBeViewedChangedAndDeleted() {
        // The stored photo name carries thumb_, and both that file and the name without the prefix
        // are put in the store.
        alice.photo = "thumb_a.jpg";
        store.putUpload("users", "a.jpg", PNG);
        store.putUpload("users", "thumb_a.jpg", PNG);
        Feed feed = signIn();
        View p = profileTab(feed);
        ImageView photo = p.findViewById(R.id.userPhoto);
        ImageView cover = p.findViewById(R.id.userCover);
        // Both views are expected to hold a drawable, even though no cover file is stored.
        until(() -> photo.getDrawable() != null && cover.getDrawable() != null);
        pick(photo, "View");
        // The View action starts the Photo screen, which is built from that intent and counted as
        // loaded once its progress bar is gone.
        Photo viewer = Robolectric.buildActivity(Photo.class, next(feed)).setup().get();
        until(() -> viewer.findViewById(R.id.progressBarPicasso).getVisibility() == View.GONE);
        assertNotNull(((ImageView) viewer.findViewById(R.id.photoView)).getDrawable());

        // Each upload() waits for its toast and a new drawable, so the cover upload ends before
        // the photo upload starts.
        upload(feed, cover, "Change cover", "Cover uploaded");
        assertTrue(store.uploads.containsKey("uploads/covers/" + alice.cover));
        upload(feed, photo, "Change photo", "Photo uploaded");
        // The stored photo name keeps the thumb_ prefix, while the uploaded file is stored under
        // the name without it.
        assertTrue(store.uploads.containsKey("uploads/users/" + alice.photo.replace("thumb_", "")));
        // The drawable is cleared so that the wait can only pass once Delete has set a new one.
        cover.setImageDrawable(null);
        pick(cover, "Delete");
        until(() -> alice.cover.isEmpty() && cover.getDrawable() != null);

        // The User screen opened on the viewer's own login is the second place where the photo can
        // be changed.
        User own = open(User.class, "user", "alice");
        until(() -> "Alice Smith".equals(text(own, R.id.userName)));
        backend.down(); // an upload that cannot reach the server says so, on the tab and on User
        // The Uri is registered with the shadow resolver so the file itself can be read; the error
        // that follows comes from the server being down.
        Uri uri = Uri.parse("content://gallery/lost.png");
        shadowOf(feed.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(PNG));
        // The same flow runs on both screens: the tab changes the cover, the User screen changes
        // the photo, and each must end in the generic error toast.
        for (Activity screen : new Activity[] {feed, own}) {
            // Toasts are reset so that the check only sees the toast from this screen.
            ShadowToast.reset();
            pick(screen == feed ? cover : screen.findViewById(R.id.userPhoto), screen == feed ? "Change cover" : "Change photo");
            Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
            // Plays the gallery's part by answering the chooser request with RESULT_OK and the
            // picked Uri.
            shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
            Screens.toast(screen.getString(R.string.error));
        }
    }

    @Test
    public void otherProfileShowsAnswersAndSubscribingChangesTheCount() {
        // One answered question to bob, so his profile shows 1 answer and a single row.
        store.answer(store.ask(alice, bob, "Why?", false), "Because");
        // profile() returns only once the subscriber counter reads the given text, 0 before
        // subscribing.
        User u = profile("bob", "0");
        assertEquals("@bob 1", text(u, R.id.userLogin) + " " + text(u, R.id.countAnswers));
        assertEquals("Because", text(list(u.findViewById(R.id.recyclerView), 1).getChildAt(0), R.id.genAnswer));
        // tap() checks the button label, clicks the button, then waits for the toast.
        tap(u, R.id.userSubscribe, "Subscribe", "You subscribed");
        assertEquals("Subscribed", text(u, R.id.userSubscribe));
        assertTrue(alice.following.contains(bob));
        // A freshly opened profile shows 1 subscriber and the Unsubscribe label; the open after it
        // waits for the count to be back at 0.
        tap(profile("bob", "1"), R.id.userSubscribe, "Unsubscribe", "You unsubscribed");
        assertFalse(alice.following.contains(bob));
        profile("bob", "0");
    }

    @Test
    public void blockAndUnblockFromTheProfile() {
        User u = profile("bob", "0");
        // Block asks for confirmation first; the dialog's positive button carries it out.
        popup(u, R.id.popup, "Block");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A successful block finishes the User screen and shows a toast.
        until(() -> u.isFinishing() && "User blocked".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(alice.blocked.contains(bob));
        // Reopened, the blocked profile shows an info title in place of the ask box, and the
        // subscribe button serves as Unblock.
        User b = profile("bob", "0");
        assertEquals("You have blocked this user", text(b, R.id.infoTitle));
        assertEquals(View.GONE, b.findViewById(R.id.askQ).getVisibility());
        tap(b, R.id.userSubscribe, "Unblock", "User unblocked");
        // Unblocking also finishes the screen and empties the viewer's blocked list.
        assertTrue(b.isFinishing() && alice.blocked.isEmpty());
    }

    @Test
    public void profileHidesWhatPrivacyHidesAndShutsWhoBlockedTheViewer() {
        // bob's privacy values: gender "1" hides the gender row, and birthday "2" turns the
        // birthday row into an age.
        bob.pGender = "1";
        bob.pBd = "2";
        User b = profile("bob", "0");
        assertEquals(View.GONE, b.findViewById(R.id.s_gender).getVisibility());
        assertTrue(text(b, R.id.s_bd).matches("Age: \\d+ years"));
        // bob has no city set, so the placeholder text shows.
        assertEquals("City not specified", text(b, R.id.s_city));
        // carol blocks the viewer, which makes carol's profile unavailable and hides its subscribe
        // button.
        store.user("carol").blocked.add(alice);
        User c = profile("carol", "0");
        assertEquals("This profile is not available", text(c, R.id.infoTitle));
        assertEquals(View.GONE, c.findViewById(R.id.userSubscribe).getVisibility());
    }

    @Test
    public void aProfileThatIsNotThereLeavesTheScreenUp() {
        // User prints the profile reply, then reads it
        User u = MainThreadPrints.await("fail", () -> open(User.class, "user", "nobody"));
        // An unknown login leaves the User screen open rather than finishing it.
        assertFalse(u.isFinishing());
        u.findViewById(R.id.userPhoto).performClick(); // no profile, so nothing to edit
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void reportNeedsAReason() {
        User u = profile("bob", "0");
        // The popup's Report item starts the Report screen; its intent is kept so a second Report
        // can be built from it later.
        popup(u, R.id.popup, "Report");
        Intent reportIntent = next(u);
        Report r = Robolectric.buildActivity(Report.class, reportIntent).setup().get();
        assertEquals("Report @bob", text(r, R.id.reportTo));
        // With no reason chosen, the tap is ignored: after a bounded looper wait nothing is
        // stored, the screen stays open and the button is still clickable.
        r.findViewById(R.id.reportButton).performClick();
        MainLooperWait.until(() -> true, 300);
        assertTrue(store.reports.isEmpty() && !r.isFinishing() && r.findViewById(R.id.reportButton).isClickable());
        ((RadioGroup) r.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        r.findViewById(R.id.reportButton).performClick();
        until(() -> r.isFinishing() && "Report sent".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("bob 2", store.reports.get(0).target + " " + store.reports.get(0).reason);

        // With the server down, the same report still finishes the screen, but with a failure
        // toast.
        backend.down();
        Report lost = Robolectric.buildActivity(Report.class, reportIntent).setup().get();
        ((RadioGroup) lost.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        lost.findViewById(R.id.reportButton).performClick();
        until(() -> lost.isFinishing() && "Could not send the report".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void askShareAndSubscribersFromTheProfile() {
        User u = profile("bob", "0");
        // askButton starts Ask for a result, passing the target login and the profile's anonym
        // setting.
        u.findViewById(R.id.askButton).performClick();
        Intent ask = shadowOf(u).getNextStartedActivityForResult().intent;
        assertEquals("bob 0", ask.getStringExtra("user") + " " + ask.getStringExtra("anonym"));
        Ask a = Robolectric.buildActivity(Ask.class, ask).setup().get();
        ((EditText) a.findViewById(R.id.questionField)).setText("Are you there?");
        a.findViewById(R.id.backSend).performClick();
        until(a::isFinishing);
        // Ask's result is handed back to User, which then shows the sent toast.
        shadowOf(u).receiveResult(ask, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals("Your question has been sent", ShadowToast.getTextOfLatestToast());
        // Question text is stored encoded, and the newest question is last in the store's list.
        assertEquals("Are you there?", Store.dec(store.questions.get(store.questions.size() - 1).text));
        // userSub opens bob's subscribers, with his login in the intent.
        u.findViewById(R.id.userSub).performClick();
        assertEquals("bob", next(u).getStringExtra("user"));
        User own = profile("alice", "0");
        // Share profile starts a chooser; the text to share sits in the EXTRA_INTENT it wraps and
        // ends with a link built from the login.
        popup(own, R.id.popup, "Share profile");
        Intent share = next(own).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" - https://service.example/alice"));
    }

    @Test
    public void peopleListsPageByPageAndEachRowOpensAProfile() {
        // Twelve fans follow alice, and Fan 12 is expected at the top of the first page of 10.
        for (int i = 1; i <= 12; i++) {
            store.follow(store.addUser("fan" + i, "p", "Fan " + i), alice);
        }
        // bob ends up with two followers, alice and carol, and alice follows only bob.
        store.follow(alice, bob);
        store.follow(store.user("carol"), bob);
        Feed feed = signIn();
        RecyclerView rv = list(nav(feed, R.id.nav_subscribers, Subscribers.class), 10);
        assertEquals("Fan 12", text(rv.getChildAt(0), R.id.textViewName));
        // opened() taps row 0 once on its card and once on its photo, and both must open the same
        // profile.
        assertEquals("fan12 fan12", opened(rv, true) + " " + opened(rv, false));
        // Scrolling to the last row of the first page loads the remaining 2.
        rv.smoothScrollToPosition(9);
        until(() -> rv.getAdapter().getItemCount() == 12);
        // nav() checks the class that is started, which for the subscriptions item is Logout.
        RecyclerView mine = list(nav(feed, R.id.nav_subscriptions, Logout.class), 1);
        assertEquals("@bob bob", text(mine.getChildAt(0), R.id.textViewPublisher) + " " + opened(mine, true));
        // UserSub for bob lists his 2 followers, with carol's row first.
        RecyclerView subs = list(open(UserSub.class, "user", "bob"), 2);
        assertEquals("Carol White carol", text(subs.getChildAt(0), R.id.textViewName) + " " + opened(subs, false));
    }

    @Test
    public void scanningAProfileCodeOpensItOrSaysNoneFound() {
        // The groups item in the drawer opens Scan.
        Scan s = nav(signIn(), R.id.nav_groups, Scan.class);
        // The scanned URL ends in a login; an unknown login keeps Scan open, shows a toast and
        // writes that login into R.id.scanned.
        scan(s, "https://slon.example/nobody");
        Screens.toast("No profile found for this code");
        assertEquals("nobody", text(s, R.id.scanned));
        // A known login finishes Scan and starts User with that login, plus the viewer's own login
        // under username.
        scan(s, "https://slon.example/bob");
        until(s::isFinishing);
        Intent u = next(s);
        assertEquals(User.class.getName() + " bob alice", u.getComponent().getClassName() + " "
                + u.getStringExtra("user") + " " + u.getStringExtra("username"));
    }

    @Test
    public void contactsHandTheCallerThePickedLogin() {
        // contacts maps a display name to a login, so one entry gives one row.
        alice.contacts.put("Bob Brown", "bob");
        Contacts c = open(Contacts.class);
        View row = list(c, 1).getChildAt(0);
        assertEquals("Bob Brown @bob", text(row, R.id.textViewName) + " " + text(row, R.id.textViewPublisher));
        ((ViewGroup) row).getChildAt(0).performClick();
        assertTrue(c.isFinishing() && shadowOf(c).getResultCode() == Activity.RESULT_OK);
        assertEquals("bob", shadowOf(c).getResultIntent().getStringExtra("theresult"));
        // With the server down, the contacts screen shows the generic error.
        backend.down();
        Contacts none = open(Contacts.class);
        Screens.toast(none.getString(R.string.error));
    }

    @Test
    public void chatOffersTheMembersProfileAndReturnsOnBack() {
        // The chat partner's login is in the intent, and View profile in the more menu starts User
        // with it.
        Chat c = open(Chat.class, "user", "bob");
        popup(c, R.id.more, "View profile");
        assertEquals("bob", next(c).getStringExtra("user"));
        c.findViewById(R.id.back).performClick();
        assertTrue(c.isFinishing());
        assertEquals("success", shadowOf(c).getResultIntent().getStringExtra("theresult"));
    }

    /**
     * Opens User for a login and returns once the subscriber counter equals the given text and the
     * name matches the stored name, decoded; if the expected count is wrong, the wait never
     * succeeds.
     */
    private User profile(String login, String subscribers) {
        User u = open(User.class, "user", login);
        until(() -> text(u, R.id.countSubscribers).equals(subscribers)
                && text(u, R.id.userName).equals(Store.dec(store.user(login).name)));
        return u;
    }

    /**
     * Extras come in name/value pairs after the viewer's credentials; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private <T extends Activity> T open(Class<T> c, String... extras) {
        Intent i = new Intent().putExtra("username", "alice").putExtra("password", "secret1");
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private Feed signIn() {
        // Returns the Feed for the viewer through the kept sign-in path.
        return SignIn.kept("alice", "secret1");
    }

    private static View profileTab(Feed feed) {
        // Tab 4 of Feed is the viewer's own profile.
        return Screens.feedTab(feed, 4);
    }

    /**
     * Selects a drawer item the way a tap does, asserts which activity it started, and builds that
     * activity from the same intent.
     */
    private static <T extends Activity> T nav(Feed feed, int item, Class<T> c) {
        feed.onNavigationItemSelected(((NavigationView) feed.findViewById(R.id.nav_view)).getMenu().findItem(item));
        Intent i = next(feed);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static RecyclerView list(Object in, int rows) {
        // Accepts either an Activity, whose recyclerView is looked up, or a RecyclerView itself.
        RecyclerView rv = in instanceof Activity ? ((Activity) in).findViewById(R.id.recyclerView) : (RecyclerView) in;
        // Waits for exactly rows items and at least one laid-out child, so that getChildAt(0)
        // returns a row.
        until(() -> rv.getAdapter().getItemCount() == rows && rv.getChildCount() > 0);
        return rv;
    }

    /**
     * card true taps the first child of row 0 and false taps its photo; either way it returns the
     * login that User was started with, after asserting the class.
     */
    private static String opened(RecyclerView rv, boolean card) {
        View row = rv.getChildAt(0);
        (card ? ((ViewGroup) row).getChildAt(0) : row.findViewById(R.id.imageViewHero)).performClick();
        // The list's context is its activity, whose next started intent records the tap.
        Intent i = next((Activity) rv.getContext());
        assertEquals(User.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("user");
    }

    private static void tap(Activity a, int id, String label, String toast) {
        // The label is checked before the click, so a button in the wrong state fails here.
        assertEquals(label, text(a, id));
        a.findViewById(id).performClick();
        Screens.toast(toast);
    }

    private static void popup(Activity a, int id, String item) {
        pick(a.findViewById(id), item);
    }

    /** A tap on the view, then the row of the popup menu or list dialog it opens. */
    private static void pick(View view, String item) {
        view.performClick();
        // PopupMenus.click chooses the item by its label.
        PopupMenus.click(item);
    }

    /** The gallery's side: the picked image reaches the app as a content Uri; the new one then shows. */
    private static void upload(Feed feed, ImageView view, String item, String toast) {
        // The drawable is cleared so that the wait below can only pass once the uploaded image is
        // shown.
        view.setImageDrawable(null);
        pick(view, item);
        Intent chooser = shadowOf(feed).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = Uri.parse("content://gallery/picked" + item.length() + ".png");
        // Registering the stream lets the app open the Uri through its content resolver.
        shadowOf(feed.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(PNG));
        shadowOf(feed).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        until(() -> toast.equals(ShadowToast.getTextOfLatestToast()) && view.getDrawable() != null);
    }

    /** The camera's side: the scanner hands its reading back to Scan. */
    private static void scan(Scan s, String contents) {
        // The scan button starts the scanner for a result, and the reply carries the reading under
        // SCAN_RESULT.
        s.findViewById(R.id.scan).performClick();
        Intent capture = shadowOf(s).getNextStartedActivityForResult().intent;
        shadowOf(s).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
    }

}

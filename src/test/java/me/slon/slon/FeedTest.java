/*
 * Robolectric tests that drive the signed-in feed screen against an in-process backend whose Store
 * each test seeds and later inspects to confirm what the app sent. Each test signs in through
 * SignIn.kept, waits on the main looper with MainLooperWait.until for replies that arrive
 * asynchronously, then checks views, started intents, toasts, preferences and Store state. The
 * shared seed gives alice one followed user, bob, with twelve answered questions, so her home list
 * holds a first page of ten cards and a second page of two. The helpers at the end find the home
 * fragment's view and list, read tab badges and compare theme colours.
 */
package me.slon.slon;

import static me.slon.slon.testing.Lists.pull;
import static me.slon.slon.testing.Lists.row;
import static me.slon.slon.testing.Lists.text;
import static me.slon.slon.testing.MainLooperWait.WAIT;
import static me.slon.slon.testing.SignIn.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import me.slon.slon.backend.Store;
import me.slon.slon.testing.Backend;
import me.slon.slon.testing.Images;
import me.slon.slon.testing.Lists;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Feed after sign-in, home tab, likes, people you may know, drawer, search, theme, own answers, offline. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * JUnit makes a new test instance, and so a new rule, for every test; store() is the data the
     * app's requests are answered from.
     */
    @Rule
    public final Backend backend = new Backend();
    private Store store;
    private Store.User alice;
    private Store.User bob;

    @Before
    public void seed() {
        store = backend.store();
        alice = store.addUser("alice", "secret1", "Alice Smith");
        bob = store.addUser("bob", "pass22", "Bob Brown");
        Store.User carol = store.addUser("carol", "pass33", "Carol White");
        store.addUser("dave", "pass44", "Dave Green");
        store.addUser("erin", "pass55", "Erin Black");
        store.follow(alice, bob);
        // Questions are appended in order, so store.questions.get(11) is "Question 12", and its
        // answer is the newest card on alice's home tab.
        for (int i = 1; i <= 12; i++) {
            store.answer(store.ask(carol, bob, "Question " + i, false), "Answer " + i);
        }
    }

    /**
     * Seeds photo and cover uploads, one public and one anonymous question to alice, and one
     * follow notification, then checks the header, the tab badges and the stored push token; a
     * banned user's sign-in is turned away.
     */
    @Test
    public void feedShowsHeaderAndCountersKeepsThePushTokenAndSignsOutABan() {
        byte[] png = Images.png();
        alice.photo = "a.png";
        alice.cover = "c.png";
        store.putUpload("users", "a.png", png);
        store.putUpload("covers", "c.png", png);
        store.ask(bob, alice, "First?", false);
        store.ask(bob, alice, "Second?", true);
        store.notify(alice, bob, "follow", null);
        Feed feed = SignIn.kept("alice", "secret1");
        SignIn.settled(feed, "Alice Smith");
        View header = SignIn.header(feed);
        // Both pictures are fetched and decoded off the main thread, so the test waits until each
        // ImageView holds a drawable.
        MainLooperWait.until(() -> ((ImageView) header.findViewById(R.id.coverImage)).getDrawable() != null
                && ((ImageView) header.findViewById(R.id.coverPic)).getDrawable() != null, WAIT);
        assertEquals("@alice", Screens.text(header, R.id.compat2));
        // Tab 1 counts both questions, the anonymous one included. Tab 2 counts the one
        // notification. Tab 3 shows "0" with its badge hidden.
        assertBadge(feed, 1, "2", true);
        assertBadge(feed, 2, "1", true);
        assertBadge(feed, 3, "0", false);
        assertEquals(feed.getSharedPreferences("firebase_iid_standin", 0).getString("token", null), alice.pushToken);
        // The flag is set before bob signs in, so it is part of his sign-in reply; the app then
        // finishes the feed, returns to MainActivity, resets status to "0" and drops the saved
        // username.
        bob.banned = true;
        Feed banned = SignIn.kept("bob", "pass22");
        MainLooperWait.until(banned::isFinishing, WAIT);
        assertEquals(MainActivity.class.getName(), shadowOf(banned).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", prefs().getString("status", ""));
        assertNull(prefs().getString("username", null));
    }

    @Test
    public void homeTabListsFollowedAnswersPageByPageRefreshesAndShowsEmpty() {
        Feed feed = SignIn.kept("alice", "secret1");
        RecyclerView list = homeList(feed);
        // The first page holds ten cards with the newest answer first, so row 0 is "Answer 12" to
        // "Question 12", addressed to Bob Brown.
        MainLooperWait.until(() -> list.getAdapter().getItemCount() == 10 && row(list, 0) != null, WAIT);
        assertEquals("Answer 12", text(list, 0, R.id.genAnswer));
        assertEquals("Question 12", text(list, 0, R.id.genQuestion));
        assertEquals("Bob Brown", text(list, 0, R.id.genTos));
        // Reaching the end asks for the next page, which adds the remaining two answers for 12 in
        // all.
        Lists.scrollToEnd(list, WAIT);
        MainLooperWait.until(() -> list.getAdapter().getItemCount() == 12, WAIT);
        // A pull-to-refresh reloads from page one, so the count drops back to 10 and the new
        // answer sits on top.
        store.answer(store.ask(alice, bob, "Fresh?", false), "Fresh answer");
        pull(homeView(feed).findViewById(R.id.swipeContainer));
        list.scrollBy(0, -300); // before the reply, over the emptied list
        MainLooperWait.until(() -> list.getAdapter().getItemCount() == 10 && "Fresh answer".equals(text(list, 0, R.id.genAnswer)), WAIT);
        // Dave follows nobody, so his home tab shows the empty view and hides the swipe container.
        Feed empty = SignIn.kept("dave", "pass44");
        MainLooperWait.until(() -> homeView(empty).findViewById(R.id.mEmpty).getVisibility() == View.VISIBLE, WAIT);
        assertEquals(View.GONE, homeView(empty).findViewById(R.id.swipeContainer).getVisibility());
        store.answer(store.ask(bob, store.user("dave"), "One?", false), "Only one"); // a page of one card
        // Pulling on the empty view refreshes too; a single card brings the list back and hides
        // the empty view again.
        pull(homeView(empty).findViewById(R.id.mEmpty));
        RecyclerView one = homeList(empty);
        MainLooperWait.until(() -> "Only one".equals(text(one, 0, R.id.genAnswer)) && one.isShown(), WAIT);
        assertEquals(View.GONE, homeView(empty).findViewById(R.id.mEmpty).getVisibility());
    }

    @Test
    public void likeAndUnlikeChangeTheCountForGood() {
        Feed feed = SignIn.kept("alice", "secret1");
        RecyclerView list = homeList(feed);
        MainLooperWait.until(() -> list.getAdapter().getItemCount() == 10 && row(list, 0) != null, WAIT);
        Store.Question top = store.questions.get(11); // "Question 12", the first card
        // The count changes on the card at once, before the server answers; the test then waits
        // for the like to reach the store.
        row(list, 0).findViewById(R.id.genLikenumW).performClick();
        assertEquals("1", text(list, 0, R.id.genLikenum));
        MainLooperWait.until(() -> top.likedBy.contains(alice), WAIT);
        Lists.scrollToEnd(list, WAIT); // the next page rebinds the cards
        MainLooperWait.until(() -> list.getAdapter().getItemCount() == 12, WAIT);
        // After rebinding, the first card must still show the count of 1, so the like is kept in
        // the list's data and not only in the view.
        list.scrollToPosition(0);
        MainLooperWait.until(() -> row(list, 0) != null, WAIT);
        assertEquals("1", text(list, 0, R.id.genLikenum));
        row(list, 0).findViewById(R.id.genLikenumW).performClick();
        assertEquals("0", text(list, 0, R.id.genLikenum));
        MainLooperWait.until(() -> !top.likedBy.contains(alice), WAIT);
    }

    @Test
    public void peopleYouMayKnowOpensAProfileAndHides() {
        // Carol then follows bob, whom alice follows too, so alice's list opens with a suggestion
        // block for @carol that names Bob Brown.
        store.follow(store.user("carol"), bob);
        store.follow(store.user("dave"), store.user("carol"));
        Feed feed = SignIn.kept("alice", "secret1");
        RecyclerView list = homeList(feed);
        MainLooperWait.until(() -> "@carol".equals(text(list, 0, R.id.login_2)), WAIT);
        View block = row(list, 0).findViewById(R.id.view4);
        assertEquals(View.VISIBLE, block.getVisibility());
        assertEquals("Bob Brown", text(list, 0, R.id.name_1));
        // The block's button opens the User screen with carol's login in the "user" extra; the
        // hide button collapses the block at once.
        row(list, 0).findViewById(R.id.button_2).performClick();
        Intent profile = shadowOf(feed).getNextStartedActivity();
        assertEquals(User.class.getName(), profile.getComponent().getClassName());
        assertEquals("carol", profile.getStringExtra("user"));
        row(list, 0).findViewById(R.id.hideMayknow).performClick();
        assertEquals(View.GONE, block.getVisibility());
    }

    @Test
    public void drawerOpensEachScreenAndSignOutForgetsTheLogin() {
        // Added because the help item opens the profile of the "appsupport" user.
        store.addUser("appsupport", "pw", "Slon Help");
        Feed feed = SignIn.kept("alice", "secret1");
        SignIn.settled(feed, "Alice Smith");
        assertFalse(alice.pushToken.isEmpty());
        Menu menu = ((NavigationView) feed.findViewById(R.id.nav_view)).getMenu();
        // The two arrays are paired by index; each menu item must start the class at the same
        // position in screens.
        int[] items = {R.id.nav_subscribers, R.id.nav_askall, R.id.nav_favorites, R.id.nav_subscriptions,
            R.id.nav_groups, R.id.nav_settings, R.id.nav_help};
        Class<?>[] screens = {Subscribers.class, Askall.class, Favorites.class, Logout.class, Scan.class,
            Settings.class, User.class};
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            Intent next = shadowOf(feed).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Every screen gets the password extra, and only the help screen gets a "user" extra.
            assertEquals("secret1", next.getStringExtra("password"));
            assertEquals(screens[i] == User.class ? "appsupport" : null, next.getStringExtra("user"));
            // Each screen is built with the intent it was given, so a screen that cannot start
            // from those extras fails here.
            Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup();
        }
        menu.performIdentifierAction(R.id.nav_logout, 0);
        // Signing out clears the push token on the server, which arrives asynchronously, then
        // finishes the feed, resets status and drops the password.
        MainLooperWait.until(() -> alice.pushToken.isEmpty(), WAIT);
        assertTrue(feed.isFinishing());
        assertEquals("0", prefs().getString("status", ""));
        assertNull(prefs().getString("password", null));
        Intent main = shadowOf(feed).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity again = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // With the password gone, MainActivity built from the sign-out intent starts no other
        // screen.
        assertNull("no saved login opens Feed", shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void searchListsPeoplePageByPageAndOpensProfiles() {
        // Alice Smith's name also matches, so "smith" finds 12 users: a first page of ten and a
        // second page of two.
        for (int i = 1; i <= 11; i++) { // and Alice Smith
            store.addUser(String.format("smith%02d", i), "pw", "Smith " + i);
        }
        Feed feed = SignIn.kept("alice", "secret1");
        shadowOf(feed).clickMenuItem(R.id.action_search);
        EditText bar = feed.findViewById(R.id.searchBar);
        // The keyword "smi" is refused with the search_fail toast and starts nothing; "SMITH" in
        // capitals then opens Search.
        bar.setText("smi");
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(feed.getString(R.string.search_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(feed).getNextStartedActivity());
        bar.setText("SMITH");
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Search search = Robolectric.buildActivity(Search.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        RecyclerView list = search.findViewById(R.id.recyclerView);
        // Row 0 holds alice and row 1 holds smith01, as the two clicks below confirm.
        MainLooperWait.until(() -> list.getAdapter().getItemCount() == 10 && row(list, 1) != null, WAIT);
        assertEquals("Smith 1", text(list, 1, R.id.textViewName));
        assertEquals("@smith01", text(list, 1, R.id.textViewPublisher));
        Lists.scrollToEnd(list, WAIT);
        MainLooperWait.until(() -> list.getAdapter().getItemCount() == 12, WAIT);
        list.scrollToPosition(0);
        MainLooperWait.until(() -> row(list, 1) != null, WAIT);
        row(list, 0).findViewById(R.id.imageViewHero).performClick();
        assertEquals("alice", shadowOf(search).getNextStartedActivity().getStringExtra("user"));
        ((ViewGroup) row(list, 1)).getChildAt(0).performClick();
        assertEquals("smith01", shadowOf(search).getNextStartedActivity().getStringExtra("user"));
        // Fourteen more users make 26 matches; a fresh search still loads ten rows first.
        for (int i = 12; i <= 25; i++) {
            store.addUser(String.format("smith%02d", i), "pw", "Smith " + i);
        }
        Search more = Robolectric.buildActivity(Search.class, search.getIntent()).setup().get();
        RecyclerView all = more.findViewById(R.id.recyclerView);
        MainLooperWait.until(() -> all.getAdapter().getItemCount() == 10 && row(all, 1) != null, WAIT);
        all.scrollToPosition(9);
        MainLooperWait.until(() -> row(all, 9) != null, WAIT);
        // Two stops at the end must load exactly one more page, leaving 20 of the 26 rows.
        Lists.stoppedTwiceAtEnd(all);
        assertEquals("one page at a time", 20, all.getAdapter().getItemCount());
        // A keyword with no match shows the empty_11 message in infoText.
        Intent none = new Intent(feed, Search.class).putExtras(feed.getIntent()).putExtra("keyword", "nobody");
        Search empty = Robolectric.buildActivity(Search.class, none).setup().get();
        MainLooperWait.until(() -> empty.findViewById(R.id.infoText) != null, WAIT);
        assertEquals(empty.getString(R.string.empty_11), Screens.text(empty, R.id.infoText));
    }

    @Test
    public void darkThemeSwitchRestylesTheScreensAndIsKept() {
        Feed feed = SignIn.kept("alice", "secret1");
        View action = ((NavigationView) feed.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_switch).getActionView();
        // The switch saves colors "on", finishes the feed and restarts it with the username, so
        // the theme applies from a fresh start.
        action.findViewById(R.id.drawer_switch).performClick();
        assertTrue(feed.isFinishing());
        assertEquals("on", prefs().getString("colors", ""));
        Intent restart = shadowOf(feed).getNextStartedActivity();
        assertEquals("alice", restart.getStringExtra("username"));
        assertDark(Robolectric.buildActivity(Feed.class, restart).setup().get());
        // A new sign-in is dark too, so the choice is kept in preferences and not only carried in
        // the restart intent.
        Feed kept = SignIn.kept("alice", "secret1");
        assertDark(kept);
        Intent results = new Intent(kept, Search.class).putExtras(kept.getIntent()).putExtra("keyword", "brown");
        RecyclerView people = Robolectric.buildActivity(Search.class, results).setup().get().findViewById(R.id.recyclerView);
        MainLooperWait.until(() -> row(people, 0) != null, WAIT);
        // Search result cards also take the dark tab-bar colour.
        assertEquals(color(R.color.darktheme_tabbar), card(((ViewGroup) row(people, 0)).getChildAt(0)));
    }

    @Test
    public void ownAnswerIsDeletedAndEditedFromItsCard() {
        // Both answers belong to alice, so her list opens with "Somehow", then "Because", then
        // bob's cards.
        Store.Question older = store.answer(store.ask(bob, alice, "Why?", false), "Because");
        Store.Question newer = store.answer(store.ask(bob, alice, "How?", false), "Somehow");
        Feed feed = SignIn.kept("alice", "secret1");
        RecyclerView list = homeList(feed);
        MainLooperWait.until(() -> "Somehow".equals(text(list, 0, R.id.genAnswer)), WAIT);
        list.smoothScrollToPosition(7); // Bob's cards, some in rows that showed Alice's own
        MainLooperWait.until(() -> row(list, 7) != null && list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE, WAIT);
        // Long-pressing bob's cards in rows 2 to 9 must open no dialog.
        for (int i = 2; i < 10; i++) {
            if (row(list, i) != null) row(list, i).findViewById(R.id.cardRview).performLongClick();
        }
        assertNull("only own cards offer delete and edit", ShadowDialog.getLatestDialog());
        list.scrollToPosition(0);
        MainLooperWait.until(() -> row(list, 0) != null, WAIT);
        // Deleting the top card removes "Somehow" from the store and moves "Because" to row 0.
        choose(list, 0); // delete
        MainLooperWait.until(() -> feed.getString(R.string.context_deleted2).equals(ShadowToast.getTextOfLatestToast()), WAIT);
        assertNull(store.question(newer.id));
        MainLooperWait.until(() -> "Because".equals(text(list, 0, R.id.genAnswer)), WAIT);
        choose(list, 1); // edit
        IntentForResult edit = shadowOf(feed).getNextStartedActivityForResult();
        // The editor is started for a result with request code 69, which the feed handles when the
        // result comes back.
        assertEquals(69, edit.requestCode);
        EditAnswer editor = Robolectric.buildActivity(EditAnswer.class, edit.intent).setup().get();
        assertEquals("Because", ((EditText) editor.findViewById(R.id.answerField)).getText().toString());
        ((EditText) editor.findViewById(R.id.answerField)).setText("Because I can");
        // The send button is found by its resource name through getIdentifier.
        editor.findViewById(editor.getResources().getIdentifier("backSend", "id", editor.getPackageName())).performClick();
        MainLooperWait.until(editor::isFinishing, WAIT);
        // The store holds answers encoded, so Store.dec is used to read back the edited text.
        assertEquals("Because I can", Store.dec(older.answer));
        // Passes the editor's result code and data back to the feed, which shows the saved toast;
        // a refresh then shows the new text.
        shadowOf(feed).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals(feed.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        pull(homeView(feed).findViewById(R.id.swipeContainer));
        MainLooperWait.until(() -> "Because I can".equals(text(list, 0, R.id.genAnswer)), WAIT);
    }

    @Test
    public void noConnectionShowsNoConnAndTryAgainLoadsFeed() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Kept so that the same network can be restored before the second retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Feed feed = SignIn.kept("alice", "secret1");
        // Signing in without a network starts NoConn in place of the feed.
        NoConn noConn = Robolectric.buildActivity(NoConn.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        assertTrue(noConn.findViewById(R.id.noconnTitle).isShown());
        noConn.findViewById(R.id.noconnRetry).performClick();
        // While still offline, retry only shows the noconn_text toast and the screen stays open.
        assertEquals(noConn.getString(R.string.noconn_text), ShadowToast.getTextOfLatestToast());
        assertFalse(noConn.isFinishing());
        shadowOf(cm).setActiveNetworkInfo(online);
        noConn.findViewById(R.id.noconnRetry).performClick();
        assertTrue(noConn.isFinishing());
        Intent start = shadowOf(noConn).getNextStartedActivity(); // the app's start, with the kept login
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        // MainActivity, finding the kept login, starts the feed, which then loads the first page
        // again.
        Feed again = Robolectric.buildActivity(Feed.class, Screens.next(main)).setup().get();
        SignIn.settled(again, "Alice Smith");
        MainLooperWait.until(() -> "Answer 12".equals(text(homeList(again), 0, R.id.genAnswer)), WAIT);
    }

    // ---- helpers ----

    private static View homeView(Feed feed) {
        // Screens.view returns the root view of the feed's HomeFragment.
        return Screens.view(feed, HomeFragment.class);
    }

    private static RecyclerView homeList(Feed feed) {
        return homeView(feed).findViewById(R.id.recyclerView);
    }

    /** Long-press on the first card, then the dialog's item (0 delete, 1 edit). */
    private static void choose(RecyclerView list, int item) {
        row(list, 0).findViewById(R.id.cardRview).performLongClick();
        PopupMenus.click(item);
    }

    private static void assertBadge(Feed feed, int tab, String count, boolean shown) {
        TabLayout tabs = feed.findViewById(R.id.tablayout);
        // The badge is the first child of the tab1 group inside the tab's custom view.
        View badge = ((ViewGroup) tabs.getTabAt(tab).getCustomView().findViewById(R.id.tab1)).getChildAt(0);
        assertEquals(count, ((TextView) badge).getText().toString());
        assertEquals(shown, badge.getVisibility() == View.VISIBLE);
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    private static int card(View v) {
        // Reads the card's background colour from its ColorStateList default.
        return ((CardView) v).getCardBackgroundColor().getDefaultColor();
    }

    /**
     * Checks the tab bar and home background, then waits for the drawer and first card, which are
     * coloured only after later replies.
     */
    private static void assertDark(Feed feed) {
        assertEquals(color(R.color.darktheme_tabbar), ((ColorDrawable) feed.findViewById(R.id.tablayout).getBackground()).getColor());
        assertEquals(color(R.color.darktheme_bg), ((ColorDrawable) homeView(feed).getBackground()).getColor());
        RecyclerView list = homeList(feed);
        View nav = feed.findViewById(R.id.nav_view); // its colour comes with the settings reply
        MainLooperWait.until(() -> row(list, 0) != null && nav.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) nav.getBackground()).getColor() == color(R.color.darktheme_bg), WAIT);
        assertEquals(color(R.color.row_dark), card(row(list, 0).findViewById(R.id.cardRview)));
    }
}

/*
 * Runs the question and notification flows end to end under Robolectric: users are created in the
 * backend store, one signs in through the typed form, and Feed tabs are selected and their lists
 * awaited (0 home, 1 questions, 2 notifications, 4 profile). Store contents are arranged before
 * sign-in or before a pull to refresh, and assertions read either the rendered rows or the store
 * afterwards. Ask, Askall and Reply are built straight from intents, filled in through send(), and
 * their finishing result is read; backend.down() covers the error result. The lists show ten rows
 * per page and load the next page when scrolled to the last row.
 */
package me.slon.slon;

import static me.slon.slon.testing.MainLooperWait.until;
import static me.slon.slon.testing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.material.navigation.NavigationView;
import java.util.Arrays;
import me.slon.slon.backend.Store;
import me.slon.slon.testing.Backend;
import me.slon.slon.testing.Lists;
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

/** Received questions, answering, asking, notifications and replies, from sign-in to the screen. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {
    @Rule
    public final Backend backend = new Backend();
    private Store store;
    private Store.User ann, bob, cat;

    @Before
    public void seed() {
        store = backend.store();
        ann = store.addUser("ann", "pw", "Ann");
        bob = store.addUser("bob", "pw", "Bob");
        // All three users share the password pw, which signIn() and ask() rely on.
        cat = store.addUser("cat", "pw", "Cat");
    }

    @Test
    public void questionsTabPagesRefreshesShowsEmptyAndOpensSender() {
        Feed feed = signIn("bob");
        RecyclerView list = tab(feed, 1);
        // The empty view sits in the tab root, two parents above the list: the list sits in the
        // swipe layout, and that sits in the root.
        View empty = ((View) list.getParent().getParent()).findViewById(R.id.mEmpty);
        until(() -> empty.getVisibility() == View.VISIBLE);
        // Eleven questions arrive after the empty state shows, so a pull is needed: 10 appear on
        // the first page and the eleventh after scrolling.
        for (int i = 1; i <= 11; i++) {
            store.ask(ann, bob, "Question " + i, false);
        }
        Lists.pull((SwipeRefreshLayout) list.getParent());
        until(() -> list.getAdapter().getItemCount() == 10 && empty.getVisibility() == View.GONE);
        list.smoothScrollToPosition(9);
        until(() -> list.getAdapter().getItemCount() == 11);
        // The questions are not anonymous, so the sender's photo in row 0 opens User for ann.
        row(list, 0).findViewById(R.id.genUserPhoto).performClick();
        Intent profile = shadowOf(feed).getNextStartedActivity();
        assertEquals(User.class.getName() + " ann", profile.getComponent().getClassName() + " " + profile.getStringExtra("user"));
    }

    @Test
    public void answeringStoresItShowsItToFollowersAndTheQuestionLeavesTheList() {
        store.follow(cat, bob);
        // date -= 10 makes Tea? older, so the newer anonymous question is row 0, the one answered.
        store.ask(ann, bob, "Tea?", false).date -= 10;
        Store.Question q = store.ask(ann, bob, "Favourite colour?", true);
        Feed feed = signIn("bob");
        RecyclerView list = tab(feed, 1);
        until(() -> list.getAdapter().getItemCount() == 2);
        row(list, 0).findViewById(R.id.cardRview).performClick();
        Intent start = shadowOf(feed).getNextStartedActivityForResult().intent;
        Reply reply = Robolectric.buildActivity(Reply.class, start).setup().get();
        // An answer of spaces only is treated as blank and keeps Reply open.
        send(reply, R.id.answerField, "   ");
        assertFalse("a blank answer is not sent", reply.isFinishing());
        send(reply, R.id.answerField, "Blue");
        until(reply::isFinishing);
        // Reply's result is handed back to the Feed that started it.
        shadowOf(feed).receiveResult(start, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        assertEquals("Blue", Store.dec(q.answer));
        // Answering leaves an answer notification for the asker.
        assertTrue(store.notifications.stream().anyMatch(n -> n.to == ann && n.type.equals("answer")));
        RecyclerView after = tab(feed, 1);
        until(() -> after.getAdapter().getItemCount() == 1);
        assertEquals("Tea?", text(row(after, 0), R.id.genQuestion));
        // bob's own profile tab now lists the one answer.
        RecyclerView profile = tab(feed, 4);
        until(() -> profile.getAdapter().getItemCount() == 1);
        assertEquals("Blue", text(row(profile, 0), R.id.genAnswer));

        // cat follows bob, so cat's home tab shows bob's answer.
        RecyclerView home = tab(signIn("cat"), 0);
        until(() -> home.getAdapter().getItemCount() == 1);
        assertEquals("Blue", text(row(home, 0), R.id.genAnswer));
    }

    @Test
    public void reportingAnAnonymousQuestionBlocksItsSenderAndDeletingRemovesOne() {
        // The anonymous question is made older so it lands in row 1, where its report control is
        // visible.
        Store.Question anon = store.ask(cat, bob, "Who are you?", true);
        anon.date -= 10;
        Store.Question open = store.ask(ann, bob, "Coffee or tea?", false);
        Feed feed = signIn("bob");
        RecyclerView list = tab(feed, 1);
        until(() -> list.getAdapter().getItemCount() == 2);
        View report = row(list, 1).findViewById(R.id.report);
        assertEquals(View.VISIBLE, report.getVisibility());
        ((ViewGroup) report).getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(feed.getString(R.string.button_done), ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(anon.id), store.reports.get(0).target);
        // cat's next question to bob ends with the error result, and the store still holds 2
        // questions, so the sender is blocked.
        Ask again = ask("cat", "bob", "0");
        send(again, R.id.questionField, "Still there?");
        until(again::isFinishing);
        assertEquals("a blocked sender's question is refused", again.getString(R.string.error),
                shadowOf(again).getResultIntent().getStringExtra("theresult"));
        assertEquals(2, store.questions.size());

        // A long press on row 0 and the first popup item hide the open question, and the list
        // drops to 1.
        row(list, 0).findViewById(R.id.cardRview).performLongClick();
        PopupMenus.click(0);
        until(() -> open.hidden);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void randomQuestionArrivesInTheList() {
        // Random questions are keyed by language, and only en is filled, so the test depends on
        // the default locale being English.
        store.randomQuestions.put("en", Arrays.asList("What did you dream of?"));
        Feed feed = signIn("bob");
        RecyclerView list = tab(feed, 1);
        View tabRoot = (View) list.getParent().getParent();
        until(() -> tabRoot.findViewById(R.id.mEmpty).getVisibility() == View.VISIBLE);
        // randomQ on the empty tab adds the random question to the list, marked by quesDay.
        tabRoot.findViewById(R.id.randomQ).performClick();
        until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("What did you dream of?", text(row(list, 0), R.id.genQuestion));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.quesDay).getVisibility());
    }

    @Test
    public void askingOpenlyAnonymouslyBlankAndToSomeoneWhoForbidsAnonymous() {
        Ask ask = ask("ann", "bob", "0");
        // An empty question keeps Ask open.
        send(ask, R.id.questionField, "");
        assertFalse("a blank question is not sent", ask.isFinishing());
        send(ask, R.id.questionField, "Why?");
        until(ask::isFinishing);
        assertEquals(ask.getString(R.string.result_1), shadowOf(ask).getResultIntent().getStringExtra("theresult"));

        // With pAnon "1", cat forbids anonymous questions; Ask gets anonym "1" and its checkbox
        // cannot be clicked.
        cat.pAnon = "1";
        Ask toCat = ask("ann", "cat", "1");
        assertFalse(toCat.findViewById(R.id.cAnon).isClickable());
        send(toCat, R.id.questionField, "Hi");
        until(toCat::isFinishing);

        assertEquals(2, store.questions.size());
        // The first question used the checkbox as it starts, checked, so it is anonymous.
        assertTrue("the box starts checked", store.questions.get(0).anonymous && store.questions.get(0).to == bob);
        assertFalse(store.questions.get(1).anonymous);
    }

    @Test
    public void askingWithTheServerDownEndsWithItsError() {
        Ask ask = ask("ann", "bob", "0");
        // Askall gets only credentials, because it asks all of the sender's followers.
        Intent intent = new Intent().putExtra("username", "ann").putExtra("password", "pw");
        Askall all = Robolectric.buildActivity(Askall.class, intent).setup().get();
        // The server goes down after both screens are built, so only the sends fail.
        backend.down();
        send(ask, R.id.questionField, "Why?");
        send(all, R.id.questionField, "Plans?");
        for (Activity a : new Activity[] {ask, all}) {
            until(a::isFinishing);
            assertEquals(a.getString(R.string.error), shadowOf(a).getResultIntent().getStringExtra("theresult"));
        }
    }

    @Test
    public void askingAllFollowersShowsTheCountAndReachesEach() {
        // ann has two followers, so the Askall title ends with (2) and one question goes to each,
        // in follow order.
        store.follow(bob, ann);
        store.follow(cat, ann);
        Feed feed = signIn("ann");
        NavigationView nav = feed.findViewById(R.id.nav_view);
        feed.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_askall));
        Askall askall = Robolectric.buildActivity(Askall.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        TextView title = askall.findViewById(R.id.ask_bar_title);
        until(() -> title.getText().toString().endsWith("(2)"));
        send(askall, R.id.questionField, "Plans for today?");
        until(askall::isFinishing);
        assertEquals(2, store.questions.size());
        assertTrue(store.questions.get(0).to == bob && store.questions.get(1).to == cat);
        assertEquals("Plans for today?", Store.dec(store.questions.get(1).text));
    }

    @Test
    public void notificationsTabPagesAndRowsOpenTheirAnswerOrProfile() {
        // One answered question for the notifications to point to.
        Store.Question q = store.answer(store.ask(bob, ann, "Hello?", false), "Hi");
        String[] types = {"like", "comment", "mention", "answer"};
        // Four types in turn, each dated 100 - i earlier, so later i are newer: i = 10 is the
        // newest of them and has type mention, since 10 % 4 = 2.
        for (int i = 0; i < 11; i++) {
            store.notify(bob, ann, types[i % 4], q).date -= 100 - i;
        }
        // A follow dated 10 ahead is the newest of all, so it heads the list with the n_subscribe
        // text.
        store.notify(bob, cat, "follow", null).date += 10;
        Feed feed = signIn("bob");
        RecyclerView list = tab(feed, 2);
        until(() -> list.getAdapter().getItemCount() == 10);
        assertTrue(text(row(list, 0), R.id.textViewName).endsWith(feed.getString(R.string.n_subscribe)));
        assertTrue(text(row(list, 1), R.id.textViewName).endsWith(feed.getString(R.string.n_mention)));
        list.smoothScrollToPosition(9);
        // 11 + 1 = 12 notifications once the second page is in.
        until(() -> list.getAdapter().getItemCount() == 12);

        // The follow row opens the follower's profile, and the mention row opens its question by
        // id.
        row(list, 0).findViewById(R.id.textCard).performClick();
        assertEquals("cat", shadowOf(feed).getNextStartedActivity().getStringExtra("user"));
        row(list, 1).findViewById(R.id.textCard).performClick();
        assertEquals(String.valueOf(q.id), shadowOf(feed).getNextStartedActivity().getStringExtra("questionid"));
        // The pull resets the list to its first page, so the count settles back at 10.
        Lists.pull((SwipeRefreshLayout) list.getParent());
        list.scrollBy(0, 300); // before the reply, over the emptied list
        until(() -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void questionsAndNotificationsAskForOnePageAtATime() {
        Store.Question q = store.answer(store.ask(bob, ann, "Hello?", false), "Hi");
        // 25 questions and 25 notifications leave room for two more pages after the first 10.
        for (int i = 0; i < 25; i++) {
            store.ask(ann, bob, "Question " + i, false);
            store.notify(bob, ann, "like", q);
        }
        Feed feed = signIn("bob");
        for (int tab : new int[] {1, 2}) {
            RecyclerView list = tab(feed, tab);
            until(() -> list.getAdapter().getItemCount() == 10);
            row(list, 9);
            // Stopping twice at the end of the list must add just one page, so the count is 20 and
            // not 25.
            Lists.stoppedTwiceAtEnd(list);
            assertEquals("tab " + tab, 20, list.getAdapter().getItemCount());
        }
    }

    // ---- helpers ----

    private Feed signIn(String login) {
        // Signs in through the typed form with the shared password.
        return SignIn.typed(login, "pw");
    }

    /** Selects a Feed tab as a tap does and returns its list once the fragment shows it. */
    private static RecyclerView tab(Feed feed, int position) {
        return Screens.feedTab(feed, position).findViewById(R.id.recyclerView);
    }

    /** Ask as User and ProfileFragment start it: anonym is the profile's setting ("1" = forbids). */
    private static Ask ask(String from, String user, String anonym) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ask.class)
                .putExtra("username", from).putExtra("password", "pw")
                .putExtra("user", user).putExtra("anonym", anonym);
        return Robolectric.buildActivity(Ask.class, intent).setup().get();
    }

    /**
     * Fills the field and presses backSend, the send control on Ask, Askall and Reply.
     */
    private static void send(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
        screen.findViewById(R.id.backSend).performClick();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling first makes a holder be bound for that position; the wait then returns its
        // item view.
        list.scrollToPosition(position);
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

}

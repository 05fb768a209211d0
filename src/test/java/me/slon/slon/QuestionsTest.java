package me.slon.slon;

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
import com.google.android.material.tabs.TabLayout;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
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
import org.robolectric.util.ReflectionHelpers;

/** Received questions, answering, asking, notifications and replies, from sign-in to the screen. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {
    private BackendServer backend;
    private Store store;
    private Store.User ann, bob, cat;

    @Before
    public void start() {
        backend = BackendServer.startWithRedirect();
        store = backend.store();
        ann = store.addUser("ann", "pw", "Ann");
        bob = store.addUser("bob", "pw", "Bob");
        cat = store.addUser("cat", "pw", "Cat");
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void questionsTabPagesRefreshesShowsEmptyAndOpensSender() {
        Feed feed = signIn("bob");
        RecyclerView list = tab(feed, 1);
        View empty = ((View) list.getParent().getParent()).findViewById(R.id.mEmpty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        for (int i = 1; i <= 11; i++) {
            store.ask(ann, bob, "Question " + i, false);
        }
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 10 && empty.getVisibility() == View.GONE);
        list.smoothScrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        row(list, 0).findViewById(R.id.genUserPhoto).performClick();
        Intent profile = shadowOf(feed).getNextStartedActivity();
        assertEquals(User.class.getName() + " ann", profile.getComponent().getClassName() + " " + profile.getStringExtra("user"));
    }

    @Test
    public void answeringStoresItShowsItToFollowersAndTheQuestionLeavesTheList() {
        store.follow(cat, bob);
        store.ask(ann, bob, "Tea?", false).date -= 10;
        Store.Question q = store.ask(ann, bob, "Favourite colour?", true);
        Feed feed = signIn("bob");
        RecyclerView list = tab(feed, 1);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        row(list, 0).findViewById(R.id.cardRview).performClick();
        Intent start = shadowOf(feed).getNextStartedActivityForResult().intent;
        Reply reply = Robolectric.buildActivity(Reply.class, start).setup().get();
        send(reply, R.id.answerField, "   ");
        assertFalse("a blank answer is not sent", reply.isFinishing());
        send(reply, R.id.answerField, "Blue");
        waitFor(reply::isFinishing);
        shadowOf(feed).receiveResult(start, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        assertEquals("Blue", Store.dec(q.answer));
        assertTrue(store.notifications.stream().anyMatch(n -> n.to == ann && n.type.equals("answer")));
        RecyclerView after = tab(feed, 1);
        waitFor(() -> after.getAdapter().getItemCount() == 1);
        assertEquals("Tea?", text(row(after, 0), R.id.genQuestion));
        RecyclerView profile = tab(feed, 4);
        waitFor(() -> profile.getAdapter().getItemCount() == 1);
        assertEquals("Blue", text(row(profile, 0), R.id.genAnswer));

        RecyclerView home = tab(signIn("cat"), 0);
        waitFor(() -> home.getAdapter().getItemCount() == 1);
        assertEquals("Blue", text(row(home, 0), R.id.genAnswer));
    }

    @Test
    public void reportingAnAnonymousQuestionBlocksItsSenderAndDeletingRemovesOne() {
        Store.Question anon = store.ask(cat, bob, "Who are you?", true);
        anon.date -= 10;
        Store.Question open = store.ask(ann, bob, "Coffee or tea?", false);
        Feed feed = signIn("bob");
        RecyclerView list = tab(feed, 1);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        View report = row(list, 1).findViewById(R.id.report);
        assertEquals(View.VISIBLE, report.getVisibility());
        ((ViewGroup) report).getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(feed.getString(R.string.button_done), ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(anon.id), store.reports.get(0).target);
        Ask again = ask("cat", "bob", "0");
        send(again, R.id.questionField, "Still there?");
        waitFor(again::isFinishing);
        assertEquals("a blocked sender's question is refused", again.getString(R.string.error),
                shadowOf(again).getResultIntent().getStringExtra("theresult"));
        assertEquals(2, store.questions.size());

        row(list, 0).findViewById(R.id.cardRview).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);
        waitFor(() -> open.hidden);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void randomQuestionArrivesInTheList() {
        store.randomQuestions.put("en", Arrays.asList("What did you dream of?"));
        Feed feed = signIn("bob");
        RecyclerView list = tab(feed, 1);
        View tabRoot = (View) list.getParent().getParent();
        waitFor(() -> tabRoot.findViewById(R.id.mEmpty).getVisibility() == View.VISIBLE);
        tabRoot.findViewById(R.id.randomQ).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("What did you dream of?", text(row(list, 0), R.id.genQuestion));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.quesDay).getVisibility());
    }

    @Test
    public void askingOpenlyAnonymouslyBlankAndToSomeoneWhoForbidsAnonymous() {
        Ask ask = ask("ann", "bob", "0");
        send(ask, R.id.questionField, "");
        assertFalse("a blank question is not sent", ask.isFinishing());
        send(ask, R.id.questionField, "Why?");
        waitFor(ask::isFinishing);
        assertEquals(ask.getString(R.string.result_1), shadowOf(ask).getResultIntent().getStringExtra("theresult"));

        cat.pAnon = "1";
        Ask toCat = ask("ann", "cat", "1");
        assertFalse(toCat.findViewById(R.id.cAnon).isClickable());
        send(toCat, R.id.questionField, "Hi");
        waitFor(toCat::isFinishing);

        assertEquals(2, store.questions.size());
        assertTrue("the box starts checked", store.questions.get(0).anonymous && store.questions.get(0).to == bob);
        assertFalse(store.questions.get(1).anonymous);
    }

    @Test
    public void askingAllFollowersShowsTheCountAndReachesEach() {
        store.follow(bob, ann);
        store.follow(cat, ann);
        Feed feed = signIn("ann");
        NavigationView nav = feed.findViewById(R.id.nav_view);
        feed.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_askall));
        Askall askall = Robolectric.buildActivity(Askall.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        TextView title = askall.findViewById(R.id.ask_bar_title);
        waitFor(() -> title.getText().toString().endsWith("(2)"));
        send(askall, R.id.questionField, "Plans for today?");
        waitFor(askall::isFinishing);
        assertEquals(2, store.questions.size());
        assertTrue(store.questions.get(0).to == bob && store.questions.get(1).to == cat);
        assertEquals("Plans for today?", Store.dec(store.questions.get(1).text));
    }

    @Test
    public void notificationsTabPagesAndRowsOpenTheirAnswerOrProfile() {
        Store.Question q = store.answer(store.ask(bob, ann, "Hello?", false), "Hi");
        String[] types = {"like", "comment", "mention", "answer"};
        for (int i = 0; i < 11; i++) {
            store.notify(bob, ann, types[i % 4], q).date -= 100 - i;
        }
        store.notify(bob, cat, "follow", null).date += 10;
        Feed feed = signIn("bob");
        RecyclerView list = tab(feed, 2);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertTrue(text(row(list, 0), R.id.textViewName).endsWith(feed.getString(R.string.n_subscribe)));
        assertTrue(text(row(list, 1), R.id.textViewName).endsWith(feed.getString(R.string.n_mention)));
        list.smoothScrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 12);

        row(list, 0).findViewById(R.id.textCard).performClick();
        assertEquals("cat", shadowOf(feed).getNextStartedActivity().getStringExtra("user"));
        row(list, 1).findViewById(R.id.textCard).performClick();
        assertEquals(String.valueOf(q.id), shadowOf(feed).getNextStartedActivity().getStringExtra("questionid"));
    }

    @Test
    public void repliesTabListsAnswersToMyQuestionsAndOpensThem() {
        Store.Question q = store.answer(store.ask(ann, bob, "Best book?", false), "Dune");
        Feed feed = signIn("ann");
        RecyclerView list = tab(feed, 5);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Bob " + feed.getString(R.string.n_reply), text(row(list, 0), R.id.textViewName));
        ((View) row(list, 0).findViewById(R.id.rid).getParent()).performClick();
        Intent answer = shadowOf(feed).getNextStartedActivity();
        assertEquals(AnswerLook.class.getName(), answer.getComponent().getClassName());
        assertEquals(String.valueOf(q.id), answer.getStringExtra("questionid"));
    }

    // ---- helpers ----

    private Feed signIn(String login) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.etLogin)).setText(login);
        ((EditText) main.findViewById(R.id.etPass)).setText("pw");
        main.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Feed.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Feed.class, next).setup().get();
    }

    /** Selects a Feed tab as a tap does and returns its list once the fragment shows it. */
    private static RecyclerView tab(Feed feed, int position) {
        ((TabLayout) feed.findViewById(R.id.tablayout)).getTabAt(position).select();
        String tag = "android:switcher:" + R.id.viewpager + ":" + position;
        waitFor(() -> feed.getSupportFragmentManager().findFragmentByTag(tag) != null
                && feed.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return feed.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.recyclerView);
    }

    /** Ask as User and ProfileFragment start it: anonym is the profile's setting ("1" = forbids). */
    private static Ask ask(String from, String user, String anonym) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ask.class)
                .putExtra("username", from).putExtra("password", "pw")
                .putExtra("user", user).putExtra("anonym", anonym);
        return Robolectric.buildActivity(Ask.class, intent).setup().get();
    }

    private static void send(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
        screen.findViewById(R.id.backSend).performClick();
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void waitFor(BooleanSupplier done) {
        MainLooperWait.until(done, 10000);
    }
}

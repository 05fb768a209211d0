/*
 * Drives the answer screen and the screens it leads to (comments, likers, bookmarks list, photo
 * viewer and answer editor) under Robolectric, against the store held by the Backend rule. seed()
 * builds three users and one answered question before each test. Tests then open activities with
 * open(), which packs login, password and question id as extras, or with follow(), which builds
 * whatever activity the previous screen last started. Each check first waits with until() for a
 * visible change, such as a shown button, a row count, an icon or a finishing activity, and only
 * then asserts on the screen or the store.
 */
package me.slon.slon;

import static me.slon.slon.testing.MainLooperWait.until;
import static me.slon.slon.testing.Screens.next;
import static me.slon.slon.testing.Screens.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.like.LikeButton;
import java.io.File;
import me.slon.slon.backend.Store;
import me.slon.slon.testing.Backend;
import me.slon.slon.testing.Images;
import me.slon.slon.testing.Lists;
import me.slon.slon.testing.MainThreadPrints;
import me.slon.slon.testing.PopupMenus;
import me.slon.slon.testing.Screens;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** An answer, its likes, bookmarks, comments, likers, photo viewer and editing. */
@RunWith(RobolectricTestRunner.class)
public class AnswerTest {
    /**
     * The store it supplies is seeded in seed(); the last test calls down() on it so that the
     * editor's send fails.
     */
    @Rule
    public final Backend backend = new Backend();
    private Store store;
    private Store.User ann, bob, cat;
    private Store.Question q;

    /**
     * Before each test, ann asks bob, bob answers, and the answer gets the uploaded sea.png as its
     * photo; cat is the reader who opens it in most tests.
     */
    @Before
    public void seed() {
        store = backend.store();
        ann = store.addUser("ann", "pa", "Ann Ask");
        bob = store.addUser("bob", "pb", "Bob Answer");
        cat = store.addUser("cat", "pc", "Cat Reader");
        store.putUpload("photos", "sea.png", Images.png());
        // The body holds an anchor tag so the first test can check that it renders as "Look here"
        // with a URLSpan on the link.
        q = store.answer(store.ask(ann, bob, "Where is the sea?", false),
                "Look <a href=\"https://sea.example/\">here</a>");
        q.photo = "sea.png";
    }

    /**
     * A null qid leaves the questionid extra out, as the Favorites and Photo screens are opened
     * without one.
     */
    private static <T extends Activity> T open(Class<T> c, Store.User u, String qid, String... more) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c)
                .putExtra("username", u.login).putExtra("password", u.password);
        if (qid != null) i.putExtra("questionid", qid);
        // The extra pairs in more are read as key, value, key, value, so their count must be even.
        for (int k = 0; k < more.length; k += 2) i.putExtra(more[k], more[k + 1]);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Both conditions must hold, a visible like button and a non-empty body, before the screen is
     * taken as loaded; assertions that read it straight after rely on this wait.
     */
    private AnswerLook answer(Store.User u, Store.Question x) {
        AnswerLook a = open(AnswerLook.class, u, "" + x.id);
        until(() -> a.findViewById(R.id.ifLike).getVisibility() == View.VISIBLE
                && text(a, R.id.questionAnswer).length() > 0);
        return a;
    }

    /**
     * Must follow a click that started an activity of class c, since it builds from the intent the
     * from screen started last.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> c) {
        return Robolectric.buildActivity(c, next(from)).setup().get();
    }

    /**
     * Waits for exactly rows adapter items and at least one laid-out child, so a different page
     * size never satisfies it.
     */
    private static RecyclerView list(Activity a, int rows) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        until(() -> rv.getAdapter().getItemCount() == rows && rv.getChildCount() > 0);
        return rv;
    }

    /**
     * Scrolling to the last row is what makes the list ask for its next page; the wait is for the
     * grown count, for example 10 growing to 12 once the last two of twelve arrive.
     */
    private static void scroll(RecyclerView rv, int to, int rows) {
        rv.smoothScrollToPosition(to);
        until(() -> rv.getAdapter().getItemCount() == rows);
    }

    /** The bar is drawn again after each bookmark reply, so the icon is looked up each time. */
    private static int bookmarkIcon(AnswerLook a) {
        // getCreatedFromResId gives the drawable's resource id, so it can be compared with
        // R.drawable constants.
        return shadowOf(((ImageView) a.findViewById(R.id.more)).getDrawable()).getCreatedFromResId();
    }

    /** A bookmark menu row, then the bar's icon once the reply is shown, and what the backend keeps. */
    private void bookmark(AnswerLook a, String item, int icon, boolean kept) {
        a.findViewById(R.id.more).performClick();
        PopupMenus.click(item);
        // Waiting on the icon first means the reply has been shown before the store is checked.
        until(() -> bookmarkIcon(a) == icon);
        assertEquals(kept, cat.bookmarks.contains(q));
    }

    @Test
    public void answerShowsItsPartsAndPhoto_anonymousHidesAsker_videoEmbeds() {
        store.like(ann, q);
        store.comment(ann, q, "Nice");
        AnswerLook a = answer(cat, q);
        assertEquals("Where is the sea?", text(a, R.id.questionLook));
        assertEquals("Ann Ask", text(a, R.id.questionFrom));
        assertEquals("Bob Answer", text(a, R.id.questionTo));
        assertEquals("@bob", text(a, R.id.questionToLogin));
        Spanned body = (Spanned) ((TextView) a.findViewById(R.id.questionAnswer)).getText();
        assertEquals("Look here", body.toString());
        assertEquals("https://sea.example/", body.getSpans(0, body.length(), URLSpan.class)[0].getURL());
        // An answer from today shows only hour and minute, with a one- or two-digit hour.
        assertTrue(text(a, R.id.questionDate).matches("\\d{1,2}:\\d\\d"));
        assertEquals("Comments (1)", text(a, R.id.showCommentNum));
        assertEquals("1", text(a, R.id.showLikeNum));
        assertEquals(View.VISIBLE, a.findViewById(R.id.genPhoto).getVisibility());

        // A second question, asked anonymously (true), gets a YouTube watch link; the screen is
        // expected to load the embed address for the same video id.
        Store.Question anon = store.answer(store.ask(ann, bob, "Secret?", true), "Yes");
        anon.video = "https://www.youtube.com/watch?v=abc123";
        AnswerLook b = answer(cat, anon);
        assertEquals(View.GONE, b.findViewById(R.id.questionFrom).getVisibility());
        // The asker's login line stays empty for an anonymous question.
        assertEquals("", text(b, R.id.genToslogin));
        WebView video = b.findViewById(R.id.videoYT);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals("https://www.youtube.com/embed/abc123", shadowOf(video).getLastLoadedUrl());
    }

    @Test
    public void olderThanAYearCountsMonths_anAnswerNotThereLeavesTheScreenUp() {
        // 400 days back is more than a year, so the date shows a month count, expected to be 13
        // both here and on the comment row.
        q.answerDate = Store.now() - 400L * 86400;
        store.comment(ann, q, "Old").date = Store.now() - 400L * 86400;
        AnswerLook a = answer(cat, q);
        String months = "13 " + a.getString(R.string.lastseen_m);
        assertEquals(months, text(a, R.id.questionDate));
        a.findViewById(R.id.morecom).performClick();
        assertEquals(months, Lists.text(list(follow(a, Comments.class), 1), 0, R.id.textViewDate));

        // the reply "fail" is not the answer's JSON
        AnswerLook gone = MainThreadPrints.await("JSONException", () -> open(AnswerLook.class, cat, "999999"));
        // The screen is left open rather than finished when the reply cannot be read.
        assertFalse(gone.isFinishing());
    }

    @Test
    public void likeAndUnlikeHoldWhenOpenedAgain() {
        AnswerLook a = answer(cat, q);
        a.findViewById(R.id.ifLike).performClick();
        // The count reads 1 straight after the click, before the store is seen to change.
        assertEquals("1", text(a, R.id.showLikeNum));
        until(() -> q.likedBy.contains(cat));
        AnswerLook b = answer(cat, q);
        assertEquals("1", text(b, R.id.showLikeNum));
        assertTrue(((LikeButton) b.findViewById(R.id.ifLike)).isLiked());
        b.findViewById(R.id.ifLike).performClick();
        until(() -> !q.likedBy.contains(cat));
        AnswerLook c = answer(cat, q);
        assertEquals("0", text(c, R.id.showLikeNum));
        assertFalse(((LikeButton) c.findViewById(R.id.ifLike)).isLiked());
    }

    @Test
    public void bookmarksFromTheMenuListPageAndOpen_emptyListSaysSo() {
        // Eleven other bookmarks plus q make twelve, so the list shows 10 and then 12 after
        // scrolling.
        for (int k = 0; k < 11; k++) {
            cat.bookmarks.add(store.answer(store.ask(ann, bob, "Q" + k, false), "A" + k));
        }
        AnswerLook a = answer(cat, q);
        // Three toggles in a row, each checked against both the icon and the store, end with q
        // kept.
        bookmark(a, "Add to bookmarks", R.drawable.ic_bookmark_added, true);
        bookmark(a, "Remove from bookmarks", R.drawable.ic_bookmark, false);
        bookmark(a, "Add to bookmarks", R.drawable.ic_bookmark_added, true);

        Favorites f = open(Favorites.class, cat, null);
        // q, bookmarked last, is expected at row 0 of the first page of ten.
        RecyclerView rv = list(f, 10);
        View row = rv.getChildAt(0);
        assertEquals("Where is the sea?", text(row, R.id.textViewName));
        assertEquals("Bob Answer", text(row, R.id.textViewPublisher));
        ((ViewGroup) row).getChildAt(0).performClick();
        assertEquals("" + q.id, next(f).getStringExtra("questionid"));
        row.findViewById(R.id.imageViewHero).performClick();
        assertEquals("bob", next(f).getStringExtra("user"));
        scroll(rv, 9, 12);

        // ann has no bookmarks, so an info layout with the empty-list message is waited for
        // instead of rows.
        Favorites g = open(Favorites.class, ann, null);
        until(() -> g.findViewById(R.id.infoTitle) != null);
        assertEquals("You have no bookmarks yet", text(g, R.id.infoText));
    }

    @Test
    public void commentsPageWriteOneAndIgnoreAnEmptyOne() {
        for (int k = 0; k < 12; k++) {
            // Each date is moved back by 100 - k, so c0 is the oldest and c11 the newest, which
            // fixes their order.
            store.comment(k % 2 == 0 ? ann : bob, q, "c" + k).date -= 100 - k;
        }
        AnswerLook a = answer(cat, q);
        a.findViewById(R.id.morecom).performClick();
        Comments c = follow(a, Comments.class);
        RecyclerView rv = list(c, 10);
        // perm1 becomes visible once the right to comment has been confirmed.
        until(() -> c.findViewById(R.id.perm1).getVisibility() == View.VISIBLE);
        scroll(rv, 0, 12);

        EditText input = c.findViewById(R.id.comment);
        View send = c.findViewById(R.id.cBt);
        // Blank input is not sent; the send button stays clickable.
        input.setText("  ");
        send.performClick();
        assertTrue(send.isClickable());
        String password = cat.password;
        cat.password = "changed elsewhere"; // the reply is "fail"
        input.setText("Refused");
        send.performClick();
        // After the refusal, the send button must become clickable again.
        until(send::isClickable);
        cat.password = password;
        input.setText("Salty & warm");
        send.performClick();
        // After a successful send the list reloads to ten rows, with the new comment at row 9.
        list(c, 10);
        until(() -> Lists.row(rv, 9) != null); // the reloaded page, laid out
        // Index 12 is the thirteenth comment, the one just sent; the store keeps text encoded, so
        // Store.dec turns it back into what was typed.
        assertEquals("Salty & warm", Store.dec(store.comments.get(12).text));
        assertEquals("Salty & warm", Lists.text(rv, 9, R.id.textViewPublisher));
    }

    /**
     * Rows off screen have no view holder, so it scrolls and waits for one before long-pressing
     * the card; the popup option is chosen by index.
     */
    private static void longPressAndChoose(RecyclerView rv, int row, int option) {
        rv.scrollToPosition(row);
        until(() -> rv.findViewHolderForAdapterPosition(row) != null);
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.textCard).performLongClick();
        PopupMenus.click(option);
    }

    @Test
    public void commentsMentionAndDeleteOwn_refusedSeesTheReason() {
        store.comment(ann, q, "Hi");
        Store.Comment mine = store.comment(cat, q, "Mine");
        Comments c = open(Comments.class, cat, "" + q.id);
        RecyclerView rv = list(c, 2);
        // Option 0 on ann's comment puts a mention of her into the input.
        longPressAndChoose(rv, 0, 0);
        assertEquals("@ann,", text(c, R.id.comment).trim());
        // Option 1 on cat's own comment deletes it, leaving one row.
        longPressAndChoose(rv, 1, 1);
        until(() -> !store.comments.contains(mine));
        list(c, 1);

        // With pComments "1", bob's answers accept comments only from people he follows; ann
        // doesn't follow him, so she gets the reason as a toast and no input.
        bob.pComments = "1";
        Comments d = open(Comments.class, ann, "" + q.id);
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Only people @bob follows can comment", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, d.findViewById(R.id.perm1).getVisibility());
    }

    @Test
    public void likersPageAndOpenAProfile() {
        for (int k = 0; k < 12; k++) {
            // Twelve new users like q; the last, Fan 11, is expected first.
            store.like(store.addUser("fan" + k, "p", "Fan " + k), q);
        }
        AnswerLook a = answer(cat, q);
        a.findViewById(R.id.showLike).performClick();
        SeeLikes s = follow(a, SeeLikes.class);
        RecyclerView rv = list(s, 10);
        View row = rv.getChildAt(0);
        assertEquals("Fan 11", text(row, R.id.textViewName));
        ((ViewGroup) row).getChildAt(0).performClick();
        assertEquals("fan11", next(s).getStringExtra("user"));
        row.findViewById(R.id.imageViewHero).performClick();
        assertEquals("fan11", next(s).getStringExtra("user"));
        scroll(rv, 9, 12);
    }

    @Test
    public void likersAskForOnePageAtATime() {
        // 25 likers, but after two stops at the list end the adapter holds 20 rows: one more page
        // of ten per request, not the whole rest.
        for (int k = 0; k < 25; k++) {
            store.like(store.addUser("fan" + k, "p", "Fan " + k), q);
        }
        AnswerLook a = answer(cat, q);
        a.findViewById(R.id.showLike).performClick();
        RecyclerView rv = list(follow(a, SeeLikes.class), 10);
        rv.scrollToPosition(9);
        until(() -> Lists.row(rv, 9) != null);
        Lists.stoppedTwiceAtEnd(rv);
        assertEquals(20, rv.getAdapter().getItemCount());
    }

    @Test
    public void photoShowsFullScreenAndSavesToPictures() {
        // Mounted storage and the write permission are needed for the save to go through.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A photo name with no upload behind it: loading ends with no image, and the save button
        // then shows no toast.
        Photo missing = open(Photo.class, cat, null, "photourl", "none.jpg", "pictype", "photos");
        until(() -> missing.findViewById(R.id.progressBarPicasso).getVisibility() == View.GONE);
        missing.findViewById(R.id.dots).performClick(); // no image, so nothing is saved
        assertNull(ShadowToast.getTextOfLatestToast());

        AnswerLook a = answer(cat, q);
        a.findViewById(R.id.genPhoto).performClick();
        Photo p = follow(a, Photo.class);
        until(() -> p.findViewById(R.id.progressBarPicasso).getVisibility() == View.GONE);
        assertTrue(((ImageView) p.findViewById(R.id.photoView)).getDrawable() != null);
        p.findViewById(R.id.dots).performClick();
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        // The saved file is expected under Pictures/Tundra, with one file there.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory("Pictures"), "Tundra").listFiles();
        assertEquals(1, saved.length);
        // The first row inserted into the content resolver must point at that same file through
        // its _data column.
        ContentValues row = shadowOf(p.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(saved[0].getAbsolutePath(), row.getAsString("_data"));
    }

    @Test
    public void editedAnswerShowsWhenOpenedAgain_blankIsNotSent() {
        // answerPRO carries the current answer text into the editor.
        EditAnswer e = open(EditAnswer.class, bob, "" + q.id, "answerPRO", Store.dec(q.answer));
        EditText field = e.findViewById(R.id.answerField);
        // Blank text is not sent, so the editor stays open.
        field.setText("   ");
        e.findViewById(R.id.backSend).performClick();
        assertFalse(e.isFinishing());
        // ann did not write the answer, so the edit is refused: an error toast appears, the editor
        // stays open and the send button works again.
        EditAnswer notMine = open(EditAnswer.class, ann, "" + q.id, "answerPRO", Store.dec(q.answer));
        ((EditText) notMine.findViewById(R.id.answerField)).setText("Mine now");
        notMine.findViewById(R.id.backSend).performClick();
        Screens.toast(notMine.getString(R.string.error));
        assertFalse("a refused edit is not passed on", notMine.isFinishing());
        assertTrue(notMine.findViewById(R.id.backSend).isClickable());
        // bob's real edit ends the editor with RESULT_OK, and reopening the answer shows the new
        // text.
        field.setText("The sea is east");
        e.findViewById(R.id.backSend).performClick();
        until(e::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        assertEquals("The sea is east", text(answer(cat, q), R.id.questionAnswer));

        // With the backend down the send fails in the same way as a refusal.
        backend.down();
        EditAnswer offline = open(EditAnswer.class, bob, "" + q.id, "answerPRO", "The sea is east");
        // Clearing toasts first means the error toast checked next comes from this send.
        ShadowToast.reset();
        offline.findViewById(R.id.backSend).performClick();
        Screens.toast(offline.getString(R.string.error));
        assertTrue(!offline.isFinishing() && offline.findViewById(R.id.backSend).isClickable());
    }
}

package me.slon.slon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.like.LikeButton;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: an answer, its likes, bookmarks, comments, likers, photo viewer and editing. */
@RunWith(RobolectricTestRunner.class)
public class AnswerTest {
    private BackendServer backend;
    private Store store;
    private Store.User ann, bob, cat;
    private Store.Question q;

    @Before
    public void seed() throws Exception {
        backend = BackendServer.startWithRedirect();
        store = backend.store();
        ann = store.addUser("ann", "pa", "Ann Ask");
        bob = store.addUser("bob", "pb", "Bob Answer");
        cat = store.addUser("cat", "pc", "Cat Reader");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, 1), "png", png);
        store.putUpload("photos", "sea.png", png.toByteArray());
        q = store.answer(store.ask(ann, bob, "Where is the sea?", false),
                "Look <a href=\"https://sea.example/\">here</a>");
        q.photo = "sea.png";
    }

    @After
    public void stop() {
        backend.stop();
    }

    private static void waitFor(BooleanSupplier done) {
        MainLooperWait.until(done, 10000);
    }

    private static <T extends Activity> T open(Class<T> c, Store.User u, String qid, String... more) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c)
                .putExtra("username", u.login).putExtra("password", u.password);
        if (qid != null) i.putExtra("questionid", qid);
        for (int k = 0; k < more.length; k += 2) i.putExtra(more[k], more[k + 1]);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private AnswerLook answer(Store.User u, Store.Question x) {
        AnswerLook a = open(AnswerLook.class, u, "" + x.id);
        waitFor(() -> a.findViewById(R.id.ifLike).getVisibility() == View.VISIBLE
                && text(a, R.id.questionAnswer).length() > 0);
        return a;
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> c) {
        return Robolectric.buildActivity(c, next(from)).setup().get();
    }

    private static RecyclerView list(Activity a, int rows) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == rows && rv.getChildCount() > 0);
        return rv;
    }

    private static void scroll(RecyclerView rv, int to, int rows) {
        rv.smoothScrollToPosition(to);
        waitFor(() -> rv.getAdapter().getItemCount() == rows);
    }

    private static void menu(AnswerLook a, String item) {
        a.findViewById(R.id.more).performClick();
        ListView lv = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf(lv).populateItems();
        shadowOf(lv).clickFirstItemContainingText(item);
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
        assertTrue(text(a, R.id.questionDate).matches("\\d{1,2}:\\d\\d"));
        assertEquals("Comments (1)", text(a, R.id.showCommentNum));
        assertEquals("1", text(a, R.id.showLikeNum));
        assertEquals(View.VISIBLE, a.findViewById(R.id.genPhoto).getVisibility());

        Store.Question anon = store.answer(store.ask(ann, bob, "Secret?", true), "Yes");
        anon.video = "https://www.youtube.com/watch?v=abc123";
        AnswerLook b = answer(cat, anon);
        assertEquals(View.GONE, b.findViewById(R.id.questionFrom).getVisibility());
        assertEquals("", text(b, R.id.genToslogin));
        WebView video = b.findViewById(R.id.videoYT);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals("https://www.youtube.com/embed/abc123", shadowOf(video).getLastLoadedUrl());
    }

    @Test
    public void likeAndUnlikeHoldWhenOpenedAgain() {
        AnswerLook a = answer(cat, q);
        a.findViewById(R.id.ifLike).performClick();
        assertEquals("1", text(a, R.id.showLikeNum));
        waitFor(() -> q.likedBy.contains(cat));
        AnswerLook b = answer(cat, q);
        assertEquals("1", text(b, R.id.showLikeNum));
        assertTrue(((LikeButton) b.findViewById(R.id.ifLike)).isLiked());
        b.findViewById(R.id.ifLike).performClick();
        waitFor(() -> !q.likedBy.contains(cat));
        AnswerLook c = answer(cat, q);
        assertEquals("0", text(c, R.id.showLikeNum));
        assertFalse(((LikeButton) c.findViewById(R.id.ifLike)).isLiked());
    }

    @Test
    public void bookmarksFromTheMenuListPageAndOpen_emptyListSaysSo() {
        for (int k = 0; k < 11; k++) {
            cat.bookmarks.add(store.answer(store.ask(ann, bob, "Q" + k, false), "A" + k));
        }
        AnswerLook a = answer(cat, q);
        menu(a, "Add to bookmarks");
        waitFor(() -> cat.bookmarks.contains(q));
        ImageView icon = a.findViewById(R.id.more);
        waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_bookmark_added);
        menu(a, "Remove from bookmarks");
        waitFor(() -> !cat.bookmarks.contains(q));
        menu(a, "Add to bookmarks");
        waitFor(() -> cat.bookmarks.contains(q));

        Favorites f = open(Favorites.class, cat, null);
        RecyclerView rv = list(f, 10);
        View row = rv.getChildAt(0);
        assertEquals("Where is the sea?", text(row, R.id.textViewName));
        assertEquals("Bob Answer", text(row, R.id.textViewPublisher));
        ((ViewGroup) row).getChildAt(0).performClick();
        assertEquals("" + q.id, next(f).getStringExtra("questionid"));
        row.findViewById(R.id.imageViewHero).performClick();
        assertEquals("bob", next(f).getStringExtra("user"));
        scroll(rv, 9, 12);

        Favorites g = open(Favorites.class, ann, null);
        waitFor(() -> g.findViewById(R.id.infoTitle) != null);
        assertEquals("You have no bookmarks yet", text(g, R.id.infoText));
    }

    @Test
    public void commentsPageWriteOneAndIgnoreAnEmptyOne() {
        for (int k = 0; k < 12; k++) {
            store.comment(k % 2 == 0 ? ann : bob, q, "c" + k).date -= 100 - k;
        }
        AnswerLook a = answer(cat, q);
        a.findViewById(R.id.morecom).performClick();
        Comments c = follow(a, Comments.class);
        RecyclerView rv = list(c, 10);
        waitFor(() -> c.findViewById(R.id.perm1).getVisibility() == View.VISIBLE);
        scroll(rv, 0, 12);

        EditText input = c.findViewById(R.id.comment);
        View send = c.findViewById(R.id.cBt);
        input.setText("  ");
        send.performClick();
        assertTrue(send.isClickable());
        input.setText("Salty & warm");
        send.performClick();
        list(c, 10);
        assertEquals("Salty & warm", Store.dec(store.comments.get(12).text));
        assertEquals("Salty & warm", text(rv.findViewHolderForAdapterPosition(9).itemView, R.id.textViewPublisher));
    }

    private static void longPressAndChoose(RecyclerView rv, int row, int option) {
        rv.scrollToPosition(row);
        waitFor(() -> rv.findViewHolderForAdapterPosition(row) != null);
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.textCard).performLongClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(d.getListView()).performItemClick(option);
    }

    @Test
    public void commentsMentionAndDeleteOwn_refusedSeesTheReason() {
        store.comment(ann, q, "Hi");
        Store.Comment mine = store.comment(cat, q, "Mine");
        Comments c = open(Comments.class, cat, "" + q.id);
        RecyclerView rv = list(c, 2);
        longPressAndChoose(rv, 0, 0);
        assertEquals("@ann,", text(c, R.id.comment).trim());
        longPressAndChoose(rv, 1, 1);
        waitFor(() -> !store.comments.contains(mine));
        list(c, 1);

        bob.pComments = "1";
        Comments d = open(Comments.class, ann, "" + q.id);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Only people @bob follows can comment", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, d.findViewById(R.id.perm1).getVisibility());
    }

    @Test
    public void likersPageAndOpenAProfile() {
        for (int k = 0; k < 12; k++) {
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
    public void photoShowsFullScreenAndSavesToPictures() {
        AnswerLook a = answer(cat, q);
        a.findViewById(R.id.genPhoto).performClick();
        Photo p = follow(a, Photo.class);
        waitFor(() -> p.findViewById(R.id.progressBarPicasso).getVisibility() == View.GONE);
        assertTrue(((ImageView) p.findViewById(R.id.photoView)).getDrawable() != null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        p.findViewById(R.id.dots).performClick();
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new File(Environment.getExternalStoragePublicDirectory("Pictures"), "Tundra").list().length);
    }

    @Test
    public void editedAnswerShowsWhenOpenedAgain_blankIsNotSent() {
        EditAnswer e = open(EditAnswer.class, bob, "" + q.id, "answerPRO", Store.dec(q.answer));
        EditText field = e.findViewById(R.id.answerField);
        field.setText("   ");
        e.findViewById(R.id.backSend).performClick();
        assertFalse(e.isFinishing());
        field.setText("The sea is east");
        e.findViewById(R.id.backSend).performClick();
        waitFor(e::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        assertEquals("The sea is east", text(answer(cat, q), R.id.questionAnswer));
    }
}

/*
 * Robolectric tests for the group screens: the list reached after sign-up, creating a group, a
 * group's page with its posts and subscription, and the owner's photo and cover. Each test seeds a
 * Store in which ann owns "Cooking club" with category "3", then steps from screen to screen by
 * building each activity from the intent that the previous one started. The tests wait on the main
 * looper for the asynchronous backend replies, then check texts, extras, toasts and Store state.
 * Bob's password holds a space, "&" and "+" so that his requests go through URL encoding.
 */
package me.slon.slon;

import static me.slon.slon.testing.MainLooperWait.WAIT;
import static me.slon.slon.testing.Screens.next;
import static me.slon.slon.testing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.io.ByteArrayInputStream;
import me.slon.slon.backend.Store;
import me.slon.slon.testing.Backend;
import me.slon.slon.testing.Images;
import me.slon.slon.testing.MainLooperWait;
import me.slon.slon.testing.PopupMenus;
import me.slon.slon.testing.Screens;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The groups list, creating a group, a group's page, the owner's photo and cover. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    /**
     * JUnit makes a new rule for every test, and store() supplies the data that the app's requests
     * are answered from.
     */
    @Rule
    public final Backend backend = new Backend();
    private Store store;
    private Store.User ann;
    private Store.User bob;
    private Store.Group club;
    /** Sent in Group's query strings, so its characters must come through encoded. */
    private static final String BOB_PASSWORD = "pw 2&+";

    @Before
    public void seed() {
        store = backend.store();
        ann = store.addUser("ann", "pw1", "Ann");
        bob = store.addUser("bob", BOB_PASSWORD, "Bob");
        club = store.addGroup(ann, "Cooking club");
        club.category = "3";
        // The about text is stored encoded and must read back as "Recipes & tips" on the page.
        club.about = Store.enc("Recipes & tips");
    }

    @Test
    public void signUpLeadsToTheGroupsListWhoseRowsOpenTheGroup() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.signup).performClick();
        Register register = Robolectric.buildActivity(Register.class, next(main)).setup().get();
        // Register reads the new login from the regdetails preferences, so they are written before
        // loginWithRegistration runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("regdetails", 0).edit()
                .putString("signupusername", "bob").putString("signuppass", BOB_PASSWORD).commit();
        register.loginWithRegistration();
        // Register starts two screens; the first intent is kept for the welcome screen and the
        // second, read next, must be the feed.
        Intent welcome = next(register);
        assertEquals(Feed.class.getName(), next(register).getComponent().getClassName());
        Activity done = Robolectric.buildActivity(RegisterDoneActivity.class, welcome).setup().get();
        done.findViewById(R.id.cool).performClick();

        Groups groups = Robolectric.buildActivity(Groups.class, next(done)).setup().get();
        View row = row(groups, 0);
        assertEquals("Cooking club", text(row, R.id.textViewName));
        // The row shows the group's name and its category's label, cat_3 for category "3".
        assertEquals(groups.getString(R.string.cat_3), text(row, R.id.textViewPublisher));
        row.findViewById(R.id.imageViewHero).performClick();
        // Both the picture and the row's first child open the group with its id and bob's login.
        assertOpens(next(groups), club, "bob");
        ((ViewGroup) row).getChildAt(0).performClick();
        assertOpens(next(groups), club, "bob");
    }

    @Test
    public void createRefusesAnEmptyTitleThenTheNewGroupIsListedAndOpens() {
        // Emptying the groups makes the list show empty_15, and the new group will be the only one
        // at index 0.
        store.groups.clear();
        Intent extras = new Intent().putExtra("username", "bob").putExtra("password", BOB_PASSWORD);
        Groups groups = Robolectric.buildActivity(Groups.class, extras).setup().get();
        String empty = groups.getString(R.string.empty_15);
        MainLooperWait.until(() -> groups.findViewById(R.id.infoText) != null && empty.equals(text(groups, R.id.infoText)), WAIT);
        groups.findViewById(R.id.backSend).performClick();
        gCreate create = Robolectric.buildActivity(gCreate.class, next(groups)).setup().get();
        // An empty title is refused with the gr_7 toast and no group is made.
        create.findViewById(R.id.backSend).performClick();
        assertEquals(create.getString(R.string.gr_7), ShadowToast.getTextOfLatestToast());

        ((EditText) create.findViewById(R.id.gTitle)).setText("Chess 100% fun");
        ((Spinner) create.findViewById(R.id.spinner)).setSelection(4);
        // Runs the spinner's pending selection callback before sending, so position 4 is saved as
        // category "5".
        shadowOf(Looper.getMainLooper()).idle();
        create.findViewById(R.id.backSend).performClick();
        Activity done = Robolectric.buildActivity(gDone.class, next(create)).setup().get();
        Store.Group chess = store.groups.get(0);
        // The "%" in the title must survive encoding on the way to the store.
        assertEquals("Chess 100% fun", Store.dec(chess.name));
        assertEquals("5", chess.category);
        assertEquals(bob, chess.owner);

        done.findViewById(R.id.gdoneButton).performClick();
        Groups again = Robolectric.buildActivity(Groups.class, next(done)).setup().get();
        View row = row(again, 0);
        assertEquals("Chess 100% fun", text(row, R.id.textViewName));
        ((ViewGroup) row).getChildAt(0).performClick();
        Group page = Robolectric.buildActivity(Group.class, next(again)).setup().get();
        MainLooperWait.until(() -> "Chess 100% fun".equals(text(page, R.id.gTitle)), WAIT);
        // The owner sees gr_10 on the button, and an empty group ends its list with a group_empty
        // row.
        assertEquals(page.getString(R.string.gr_10), text(page, R.id.gsButton));
        ViewGroup nested = page.findViewById(R.id.nestedView);
        MainLooperWait.until(() -> nested.getChildAt(nested.getChildCount() - 1) instanceof LinearLayout, WAIT);
        View none = ((ViewGroup) nested.getChildAt(nested.getChildCount() - 1)).getChildAt(0);
        assertEquals(page.getString(R.string.group_empty), ((TextView) none).getText().toString());
    }

    @Test
    public void aGroupShowsItsHeaderAndPostsPageByPageAndSubscribes() {
        Store.User carl = store.addUser("carl", "pw3", "Carl");
        for (int i = 1; i <= 12; i++) {
            Store.Question q = store.groupPost(club, carl, "Question " + i, "Answer " + i);
            // Rising answer dates put "Answer 12" first among these posts.
            q.answerDate = 1000 + i;
        }
        Store.Question last = store.questions.get(11);
        last.media.add("m1.jpg");
        last.media.add("m2.jpg");
        store.comment(bob, last, "Nice");
        // The anonymous post is added last and shows at position 0, with its author row hidden.
        store.groupPost(club, carl, "Secret", "Hi").anonymous = true;

        Group page = group("bob", BOB_PASSWORD);
        assertEquals("Recipes & tips", text(page, R.id.gAbout));
        assertEquals(page.getString(R.string.cat_3), text(page, R.id.gCategory));
        assertEquals("0 " + page.getString(R.string.gr_9), text(page, R.id.gSubnum));
        // The four header counters are read together as one string.
        assertEquals("1 13 2 0", text(page, R.id.countAnswers) + " " + text(page, R.id.countLikes) + " "
                + text(page, R.id.countSubscribers) + " " + text(page, R.id.countGroups));
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // All 13 posts fit on one page.
        MainLooperWait.until(() -> list.getAdapter().getItemCount() == 13, WAIT);
        View anonymous = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, anonymous.findViewById(R.id.fromRow).getVisibility());
        View post = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Answer 12", text(post, R.id.genPost));
        assertEquals("@carl", text(post, R.id.genFrom));
        // The second media slot opens m2.jpg with pictype groupmedia.
        post.findViewById(R.id.photo22).performClick();
        Intent photo = next(page);
        assertEquals("m2.jpg groupmedia", photo.getStringExtra("photourl") + " " + photo.getStringExtra("pictype"));
        post.findViewById(R.id.genCommentnum).performClick();
        assertEquals(String.valueOf(last.id), next(page).getStringExtra("questionid"));
        post.findViewById(R.id.genFrom).performClick();
        assertEquals("carl", next(page).getStringExtra("user"));

        // Subscribing shows subscribed_1 and changes the button label to subs_2, which a reopened
        // page keeps; pressing again unsubscribes.
        page.findViewById(R.id.gsButton).performClick();
        Screens.toast(page.getString(R.string.subscribed_1));
        assertTrue(club.subscribers.contains(bob));
        MainLooperWait.until(() -> page.getString(R.string.subs_2).equals(text(page, R.id.gsButton)), WAIT);
        Group again = group("bob", BOB_PASSWORD);
        assertEquals(again.getString(R.string.subs_2), text(again, R.id.gsButton));
        again.findViewById(R.id.gsButton).performClick();
        Screens.toast(again.getString(R.string.subscribed_2));
        assertFalse(club.subscribers.contains(bob));
    }

    @Test
    public void theOwnerViewsChangesAndDeletesThePhotoAndCover() {
        club.photo = "p1.jpg";
        club.cover = "c1.jpg";
        // The resolver returns PNG bytes for this URI, so the app can read the picked picture.
        Uri picked = Uri.parse("content://media.example/images/7");
        byte[] png = Images.png();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png));
        // A link carries the id, login and password in its query, so the page can open with no
        // extras.
        Group linked = Robolectric.buildActivity(Group.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://app.example/group?id=" + club.id + "&mylogin=ann&mypass=pw1"))).setup().get();
        MainLooperWait.until(() -> "Cooking club".equals(text(linked, R.id.gTitle)), WAIT);
        // For the owner the button opens settings with the login taken from the link.
        linked.findViewById(R.id.gsButton).performClick(); // the owner's settings, for the link's login
        Intent settings = next(linked);
        assertEquals("ann pw1", settings.getStringExtra("username") + " " + settings.getStringExtra("password"));
        Group page = group("ann", "pw1");

        // The cover menu rows view, replace and delete the cover; a new cover gets a new name and
        // an upload under uploads/covers.
        coverMenu(page, R.string.picedit_1);
        Intent view = next(page);
        assertEquals("c1.jpg cover", view.getStringExtra("photourl") + " " + view.getStringExtra("pictype"));
        coverMenu(page, R.string.popup_2);
        pick(page, picked);
        MainLooperWait.until(() -> !club.cover.equals("c1.jpg"), WAIT);
        Screens.toast(page.getString(R.string.cover_uploaded)); // and the upload's end, as the app shows it
        assertTrue(store.uploads.containsKey("uploads/covers/" + club.cover));
        coverMenu(page, R.string.picedit_3);
        MainLooperWait.until(() -> club.cover.isEmpty(), WAIT);

        // Photo menu rows are picked by position: 0 views, 1 replaces, 2 deletes; the new photo is
        // uploaded under uploads/users.
        photoMenu(page, 0);
        assertEquals("p1.jpg", next(page).getStringExtra("photourl"));
        photoMenu(page, 1);
        pick(page, picked);
        MainLooperWait.until(() -> !club.photo.equals("p1.jpg"), WAIT);
        Screens.toast(page.getString(R.string.photo_uploaded));
        assertTrue(store.uploads.containsKey("uploads/users/" + club.photo));
        photoMenu(page, 2);
        MainLooperWait.until(() -> club.photo.isEmpty(), WAIT);

        backend.down(); // an upload that cannot reach the server says so
        // Clears earlier toasts so that the error toast is the one from this upload.
        ShadowToast.reset();
        coverMenu(page, R.string.popup_2);
        pick(page, picked);
        Screens.toast(page.getString(R.string.error));
    }

    // ---- helpers ----

    /** A group's page, opened with the extras Groups.bg passes; waits for its header. */
    private Group group(String login, String password) {
        // The group id travels as a string in the "user" extra.
        Intent intent = new Intent().putExtra("username", login).putExtra("password", password).putExtra("user", "" + club.id);
        Group page = Robolectric.buildActivity(Group.class, intent).setup().get();
        MainLooperWait.until(() -> "Cooking club".equals(text(page, R.id.gTitle)), WAIT);
        return page;
    }

    private static void assertOpens(Intent intent, Store.Group g, String login) {
        assertEquals(Group.class.getName(), intent.getComponent().getClassName());
        assertEquals(String.valueOf(g.id), intent.getStringExtra("user"));
        assertEquals(login, intent.getStringExtra("username"));
    }

    private static View row(Activity activity, int i) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits until the list has laid out more than i children and returns the child at that
        // index, not at an adapter position.
        MainLooperWait.until(() -> list.getChildCount() > i, WAIT);
        return list.getChildAt(i);
    }

    /** The gallery hands back the picked picture, as the system does, to the chooser's request. */
    private static void pick(Activity activity, Uri picture) {
        // Checks that the app opened a chooser, then answers it with RESULT_OK and the picture's
        // URI as data.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** Taps the photo and the row at this position of the list it opens. */
    private static void photoMenu(Group page, int item) {
        page.findViewById(R.id.gPhoto).performClick();
        PopupMenus.click(item);
    }

    /** Taps the cover and the popup row with this text. */
    private static void coverMenu(Group page, int text) {
        page.findViewById(R.id.gCover).performClick();
        PopupMenus.click(page.getString(text));
    }
}

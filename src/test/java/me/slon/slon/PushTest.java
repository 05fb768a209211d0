/*
 * Feeds pushes to the app by resolving the service it declares for the messaging event action and
 * starting it directly with a data bundle, then polls the NotificationManager shadow for
 * notifications by id. Each push posts its own notification plus one with id 384, whose text
 * counts the pushes and which is asserted to be a group summary. The summary's delete intent
 * starts a clear service, which empties the usernotifications preferences, and the count then
 * starts again at 1. Other tests cover the big-picture variant, the token kept in FcmTokenStore
 * and sent with the next settings call, and clearing when MainActivity or Settings opens.
 */
package me.slon.slon;

import static me.slon.slon.testing.MainLooperWait.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import me.slon.slon.backend.Store;
import me.slon.slon.testing.Backend;
import me.slon.slon.testing.Images;
import me.slon.slon.testing.Lists;
import me.slon.slon.testing.MainLooperWait;
import me.slon.slon.testing.Screens;
import me.slon.slon.testing.SignIn;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pushes, the notification group and its count, the push token, clearing. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The action under which pushes are delivered; it is also used to find which service the app
     * declares for them.
     */
    private static final String EVENT = "com.google.firebase.MESSAGING_EVENT";
    @Rule
    public final Backend backend = new Backend();
    private Store store;
    private Application app;
    private NotificationManager manager;

    @Before
    public void seed() {
        store = backend.store();
        store.addUser("alice", "secret1", "Alice Smith");
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushShowsAGroupedNotificationOnTheChannelAndTappingOpensTheApp() {
        Robolectric.buildActivity(MainActivity.class).setup(); // the app has been opened once
        // The push's notid becomes its notification id, 7 here, which waitFor(7) then finds.
        push("Slon", "Bob", "null", "7", "like");
        Notification item = waitFor(7);
        assertEquals("slonchannel", item.getChannelId());
        assertEquals("groupke", item.getGroup());
        // The text is the sender followed by the string for the ntype, like here.
        assertEquals("Bob " + app.getString(R.string.n_like), text(item));
        // The summary text begins with the number of pushes so far.
        assertEquals("1 " + app.getString(R.string.newmessages), text(waitFor(384)));
        assertTrue((waitFor(384).flags & Notification.FLAG_GROUP_SUMMARY) != 0);

        push("Slon", "Carol", "null", "8", "comment");
        waitFor(8);
        // The summary is updated after the second item appears, so its text is polled rather than
        // read once.
        MainLooperWait.until(() -> ("2 " + app.getString(R.string.newmessages)).equals(text(waitFor(384))), WAIT);

        send(item.contentIntent);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushWithAnImageShowsTheBigPicture() {
        // Stores the image that the push's URL points to.
        store.putUpload("photos", "p.png", Images.png());
        Robolectric.buildActivity(MainActivity.class).setup();
        push("Bob answered", "A+photo", "https://media-host.example/uploads/photos/p.png", "9", "reply");
        // An image push is looked up under id 234 rather than its notid, and it carries
        // BigPictureStyle with a picture attached.
        Notification big = waitFor(234);
        assertEquals("slonchannel", big.getChannelId());
        assertEquals(Notification.BigPictureStyle.class.getName(), big.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(big.extras.get(Notification.EXTRA_PICTURE));
        send(big.contentIntent);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dismissingTheGroupResetsTheCount() throws Exception {
        push("Slon", "Bob", "null", "7", "like");
        push("Slon", "Carol", "null", "8", "like");
        waitFor(8);
        MainLooperWait.until(() -> ("2 " + app.getString(R.string.newmessages)).equals(text(waitFor(384))), WAIT);

        // The summary's delete intent starts the clear service; the test builds it and runs the
        // command itself.
        send(waitFor(384).deleteIntent);
        Intent clear = shadowOf(app).getNextStartedService();
        NotificationClearService service = Robolectric.buildService(NotificationClearService.class, clear).create().get();
        // Robolectric's create() alone does not deliver the start command, so onStartCommand is
        // called by hand.
        service.onStartCommand(clear, 0, 1);
        // shutdown plus awaitTermination lets the queued clear work finish, up to 5 seconds,
        // before the preferences are read.
        service.executor.shutdown();
        assertTrue(service.executor.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS));
        assertTrue(app.getSharedPreferences("usernotifications", 0).getAll().isEmpty());

        // After the clear, the next push brings the count back to 1.
        push("Slon", "Dave", "null", "9", "like");
        waitFor(9);
        MainLooperWait.until(() -> ("1 " + app.getString(R.string.newmessages)).equals(text(waitFor(384))), WAIT);
    }

    @Test
    public void aNewTokenIsKeptAndReachesTheBackendWithTheNextSettingsCall() {
        Feed feed = SignIn.kept("alice", "secret1");
        // The sign-in's settings call has already gone out, carrying the first token.
        SignIn.settled(feed, "Alice Smith"); // its settings call (with the first token) is done
        Intent first = nextStartedService(); // the token made for this device
        // Giving that intent to the messaging service stores its token in FcmTokenStore.
        startService(first);
        String token = first.getStringExtra("token");
        MainLooperWait.until(() -> token.equals(FcmTokenStore.getInstance(app).getTagToken()), WAIT);

        // A NEW_TOKEN intent replaces the kept token; the pull to refresh on the home list makes
        // the next settings call, which carries token-2 to the backend.
        startService(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-2"));
        MainLooperWait.until(() -> "token-2".equals(FcmTokenStore.getInstance(app).getTagToken()), WAIT);
        Lists.pull(Screens.view(feed, HomeFragment.class).findViewById(R.id.swipeContainer));
        MainLooperWait.until(() -> "token-2".equals(store.user("alice").pushToken), WAIT);
    }

    @Test
    public void openingTheAppOrAClearingScreenClearsTheNotifications() {
        push("Slon", "Bob", "null", "7", "like");
        waitFor(7);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Building MainActivity removes every posted notification.
        assertEquals(0, shadowOf(manager).size());

        push("Slon", "Bob", "null", "8", "like");
        waitFor(8);
        // Settings needs credentials in its intent, and opening it clears notifications as well.
        Intent settings = new Intent(app, Settings.class).putExtra("username", "alice").putExtra("password", "secret1");
        Robolectric.buildActivity(Settings.class, settings).setup();
        assertEquals(0, shadowOf(manager).size());
    }

    // ---- helpers ----

    /** A push as the push service hands it to the app's declared messaging service. */
    private void push(String title, String message, String image, String notid, String ntype) {
        // Values are inserted without escaping, so they must not contain quotes or backslashes;
        // pushes without a picture pass the string "null" as image.
        String json = "{\"title\":\"" + title + "\",\"message\":\"" + message + "\",\"image\":\"" + image
                + "\",\"notid\":\"" + notid + "\",\"ntype\":\"" + ntype + "\"}";
        Bundle extras = new Bundle();
        extras.putString("from", "1234");
        // The message id is derived from notid, so each push in a test has its own id.
        extras.putString("google.message_id", "m" + notid);
        extras.putString("data", json);
        startService(new Intent(EVENT).putExtras(extras));
    }

    /** Starts the service the system picks for MESSAGING_EVENT with this intent. */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        // Looks up, within the app's package, the service declared for EVENT, and sends every
        // intent there, NEW_TOKEN included.
        ResolveInfo info = app.getPackageManager().resolveService(new Intent(EVENT).setPackage(app.getPackageName()), 0);
        intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
            // Runs onCreate and then a single onStartCommand on a new service instance.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            // A declared service class that cannot be loaded fails the test.
            throw new AssertionError(e);
        }
    }

    private Intent nextStartedService() {
        // A one-element array lets the lambda keep the intent it polled.
        Intent[] got = new Intent[1];
        // getNextStartedService removes the intent it returns, so the polled one is stored instead
        // of being asked for a second time.
        MainLooperWait.until(() -> (got[0] = shadowOf(app).getNextStartedService()) != null, WAIT);
        return got[0];
    }

    private Notification waitFor(int id) {
        // Polls until the id is posted, then reads the notification again to return it.
        MainLooperWait.until(() -> shadowOf(manager).getNotification(id) != null, WAIT);
        return shadowOf(manager).getNotification(id);
    }

    private static String text(Notification n) {
        // String.valueOf turns missing text into "null", so a comparison fails rather than
        // throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static void send(android.app.PendingIntent intent) {
        try {
            // A canceled PendingIntent fails the test.
            intent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
    }
}

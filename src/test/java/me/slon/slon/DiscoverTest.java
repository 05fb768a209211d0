/*
 * Runs Feed's Discover tab under Robolectric on a w411dp-h891dp screen and checks its three pages:
 * suggestions, people nearby on a map with location settings, and contacts. seed() makes alice,
 * bob and carol, with alice and carol following bob. Each test signs alice in through SignIn.kept,
 * switches to Discover with Screens.feedTab(feed, 3), and picks pages by selecting tabs as a
 * person would. grantLocationAt grants the permissions and gives the LocationManager shadow a GPS
 * fix for the device; people's stored positions are set directly with at(). Store fields that
 * requests update are polled inside sync(), which holds the store's monitor while reading.
 */
package me.slon.slon;

import static me.slon.slon.testing.MainLooperWait.WAIT;
import static me.slon.slon.testing.Screens.fragment;
import static me.slon.slon.testing.Screens.next;
import static me.slon.slon.testing.Screens.started;
import static me.slon.slon.testing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;
import java.util.ArrayList;
import java.util.List;
import me.slon.slon.backend.Store;
import me.slon.slon.testing.Backend;
import me.slon.slon.testing.Lists;
import me.slon.slon.testing.MainLooperWait;
import me.slon.slon.testing.Screens;
import me.slon.slon.testing.SignIn;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Discover's suggestions, people nearby on the map, location settings and contacts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class DiscoverTest {
    @Rule
    public final Backend backend = new Backend();
    private Store store;
    private Store.User alice, bob, carol;

    @Before
    public void seed() {
        store = backend.store();
        alice = store.addUser("alice", "secret1", "Alice Smith");
        bob = store.addUser("bob", "pass22", "Bob Brown");
        carol = store.addUser("carol", "pass33", "Carol Jones");
        store.follow(alice, bob);
        store.follow(carol, bob);
    }

    @Test
    public void discoverShowsItsThreeTabsEachWithItsPeople() {
        // A contact with an empty login, so the contacts page has a first row without an account.
        alice.contacts.put("Mum", "");
        grantLocationAt(55.75, 37.61);
        at(alice, 55.75, 37.61);
        // bob is 0.0045 degrees of latitude north, about 500 m, close enough to show on the nearby
        // page.
        at(bob, 55.7545, 37.61);
        Feed feed = openDiscover();
        TabLayout tabs = fragment(feed, DiscoverFragment.class).getView().findViewById(R.id.tablayout);
        String[] titles = {feed.getString(R.string.tab_1), feed.getString(R.string.tab_2), feed.getString(R.string.tab_3)};
        Class<?>[] pages = {SuggestionsFragment.class, LocationMapFragment.class, ContactsFragment2.class};
        // The name expected on the first row of each page, in tab order.
        String[] first = {"Bob Brown", "Bob Brown", "Mum"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            tabs.getTabAt(i).select();
            RecyclerView list = list(fragment(feed, pages[i].asSubclass(Fragment.class)));
            MainLooperWait.until(() -> list.isShown() && list.getChildCount() > 0, WAIT);
            assertEquals(first[i], name(list, 0));
        }
    }

    @Test
    public void locationSettingsLoadChangeAndHold() {
        // Saved as "120" and "0", these should load as spinner position 1 and notifications off.
        alice.locationValid = "120";
        alice.locationNotif = "0";
        grantLocationAt(55.75, 37.61);
        View map = openMap();
        Switch share = map.findViewById(R.id.b1s), notify = map.findViewById(R.id.b2s);
        Spinner valid = map.findViewById(R.id.spinner);
        MainLooperWait.until(() -> valid.getSelectedItemPosition() == 1 && !notify.isChecked(), WAIT);
        assertTrue(share.isChecked());

        map.findViewById(R.id.settings).performClick();
        // Spinner position 0 is expected to be saved as "30", and notifications on as "1".
        valid.setSelection(0);
        notify.setChecked(true);
        share.setChecked(false);
        // Turning sharing off must disable the options that depend on it before saving.
        MainLooperWait.until(() -> !valid.isEnabled(), WAIT);
        assertFalse("sharing off locks the options that rest on it", notify.isEnabled());
        map.findViewById(R.id.sButton).performClick();
        TextView label = map.findViewById(R.id.infoLabel);
        // The save is done once shareLocation reads "0"; the other fields are then checked without
        // a wait.
        MainLooperWait.until(() -> "0".equals(sync(() -> alice.shareLocation)), WAIT);
        assertEquals("30", alice.locationValid);
        assertEquals("1", alice.locationNotif);
        // With sharing off, the gac_3 message is shown and the list is hidden.
        assertEquals(map.getContext().getString(R.string.gac_3), label.getText().toString());
        assertEquals(View.GONE, map.findViewById(R.id.recyclerView).getVisibility());

        // A new Feed reads the settings back from the store, so they must match what was saved.
        View again = openMap();
        Switch share2 = again.findViewById(R.id.b1s), notify2 = again.findViewById(R.id.b2s);
        Spinner valid2 = again.findViewById(R.id.spinner);
        MainLooperWait.until(() -> !share2.isChecked() && valid2.getSelectedItemPosition() == 0, WAIT);
        assertTrue(notify2.isChecked());
    }

    @Test
    public void nearbyPeopleShowWithTheirDistanceGetPingedAndOpen() {
        Store.User dave = store.addUser("dave", "pass44", "Dave Green");
        Store.User eve = store.addUser("eve", "pass55", "Eve White");
        // alice's stored position differs from the device fix at 55.75, 37.61, so a later change
        // to it shows that the app sent her location.
        at(alice, 55.70, 37.50);
        at(bob, 55.7545, 37.61);
        // carol is 0.045 degrees north, about 5.0 km; dave is several degrees away and eve about
        // 110 m but not sharing, so only bob and carol are listed.
        at(carol, 55.795, 37.61);
        at(dave, 59.93, 30.31);
        at(eve, 55.751, 37.61).shareLocation = "0";
        grantLocationAt(55.75, 37.61);
        Feed feed = openDiscover();
        View map = openMap(feed);
        RecyclerView list = map.findViewById(R.id.recyclerView);
        MainLooperWait.until(() -> list.getChildCount() == 2
                && text(list.getChildAt(0), R.id.textViewPublisher).matches("50[01]\\.\\d m"), WAIT);
        assertEquals("Bob Brown", name(list, 0));
        assertEquals("5.0 km", text(list.getChildAt(1), R.id.textViewPublisher));
        GoogleMap[] got = new GoogleMap[1];
        ((SupportMapFragment) fragment(feed, LocationMapFragment.class).getChildFragmentManager()
                .findFragmentById(R.id.fragment_map)).getMapAsync(m -> got[0] = m);
        // The map should hold the same two people as the list.
        MainLooperWait.until(() -> got[0] != null && got[0].getMarkers().size() == 2, WAIT); // as the list, after a timer reload
        List<String> titles = new ArrayList<>();
        for (Marker m : got[0].getMarkers()) {
            titles.add(m.getTitle());
        }
        assertEquals("[Bob Brown, Carol Jones]", titles.toString());

        // alice's stored position becomes the device fix, and exactly one notification is created.
        MainLooperWait.until(() -> sync(() -> alice.lat == 55.75 && alice.lon == 37.61
                && store.notifications.size() == 1), WAIT);
        Store.Notification ping = store.notifications.get(0);
        assertEquals("nearby", ping.type);
        // Only bob, at about 500 m and not carol at 5 km, gets a "nearby" ping from alice.
        assertTrue(ping.to == bob && ping.from == alice);

        MainLooperWait.until(() -> Lists.row(list, 1) != null, WAIT); // the map's 10 s timer reloads the list
        assertEquals("Bob Brown", name(list, 0));
        // A nearby row opens bob's profile.
        list.getChildAt(0).performClick();
        assertProfile(next(feed), "bob");
    }

    @Test
    public void refusedLocationPermissionShowsItsMessage() {
        Feed feed = openDiscover();
        View map = openMap(feed);
        TextView label = map.findViewById(R.id.infoLabel);
        // With no permission granted, the gac_1 message is expected in place of the list.
        String message = feed.getString(R.string.gac_1);
        MainLooperWait.until(() -> message.equals(label.getText().toString()), WAIT);
        assertTrue(label.isShown());
        assertEquals(View.GONE, map.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(feed).getLastRequestedPermission().requestedPermissions[0]);

        grantLocationAt(-33.45, -70.66); // then allowed on the system's screen, south and west of zero
        // The shadow records the permission request as an activity started for a result; it is
        // answered with results of 0, the granted value, for each requested name.
        ShadowActivity.IntentForResult asked = shadowOf(feed).getNextStartedActivityForResult();
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        Intent answer = new Intent().putExtra(names, asked.intent.getStringArrayExtra(names))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {0, 0});
        // Delivered through Activity's own dispatchActivityResult by reflection, with the
        // requestPermissions key, so the activity handles it as a permission reply.
        ReflectionHelpers.callInstanceMethod(Activity.class, feed, "dispatchActivityResult",
                from(String.class, "@android:requestPermissions:"), from(int.class, asked.requestCode),
                from(int.class, Activity.RESULT_OK), from(Intent.class, answer), from(String.class, "answered"));
        // The negative coordinates must reach the store with their signs intact.
        MainLooperWait.until(() -> sync(() -> alice.lat == -33.45 && alice.lon == -70.66), WAIT);
    }

    @Test
    public void suggestionAndContactRowsOpenTheProfile() {
        // Carol has an account with the login carol; Mum has none.
        alice.contacts.put("Carol Jones", "carol");
        alice.contacts.put("Mum", "");
        Feed feed = openDiscover();
        RecyclerView suggestions = list(fragment(feed, SuggestionsFragment.class));
        // Three suggestion rows are expected, with bob's first.
        MainLooperWait.until(() -> suggestions.getChildCount() == 3, WAIT);
        suggestions.getChildAt(0).performClick();
        assertProfile(next(feed), "bob");

        TabLayout tabs = fragment(feed, DiscoverFragment.class).getView().findViewById(R.id.tablayout);
        tabs.getTabAt(2).select();
        RecyclerView contacts = list(fragment(feed, ContactsFragment2.class));
        MainLooperWait.until(() -> contacts.getChildCount() == 2, WAIT);
        assertEquals("@carol", text(contacts.getChildAt(0), R.id.textViewPublisher));
        // A contact without an account shows the noacc text in place of a login.
        assertEquals(feed.getString(R.string.noacc), text(contacts.getChildAt(1), R.id.textViewPublisher));
        contacts.getChildAt(1).performClick();
        assertNull("a contact without an account opens nothing", started(feed));
        contacts.getChildAt(0).performClick();
        assertProfile(next(feed), "carol");
    }

    /**
     * The time stamp is set to now so the position counts as fresh.
     */
    private Store.User at(Store.User u, double lat, double lon) {
        u.lat = lat;
        u.lon = lon;
        u.locationTime = Store.now();
        return u;
    }

    /**
     * Holding the store's monitor gives a consistent read of fields that other threads may be
     * writing.
     */
    private <T> T sync(java.util.function.Supplier<T> read) {
        synchronized (store) {
            return read.get();
        }
    }

    /** Location allowed, and the device's GPS at this position. */
    private static void grantLocationAt(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // The fix carries the current time, as a real GPS fix would.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /**
     * A profile opens the User activity for the given login and passes on alice's credentials.
     */
    private static void assertProfile(Intent intent, String login) {
        assertEquals(User.class.getName(), intent.getComponent().getClassName());
        assertEquals(login, intent.getStringExtra("user"));
        assertEquals("alice", intent.getStringExtra("username"));
        assertEquals("secret1", intent.getStringExtra("password"));
    }

    private View openMap() {
        return openMap(openDiscover());
    }

    /** The Nearby tab, chosen as a person chooses it. */
    private static View openMap(Feed feed) {
        TabLayout tabs = fragment(feed, DiscoverFragment.class).getView().findViewById(R.id.tablayout);
        tabs.getTabAt(1).select();
        return fragment(feed, LocationMapFragment.class).getView();
    }

    /** Feed as MainActivity opens it for a signed-in person, on its Discover tab. */
    private Feed openDiscover() {
        Feed feed = SignIn.kept("alice", "secret1");
        Screens.feedTab(feed, 3);
        return feed;
    }

    /**
     * Each Discover page keeps its list under the same recyclerView id.
     */
    private static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.recyclerView);
    }

    /**
     * The name text of a laid-out row, by child index rather than adapter position.
     */
    private static String name(RecyclerView list, int i) {
        return text(list.getChildAt(i), R.id.textViewName);
    }
}

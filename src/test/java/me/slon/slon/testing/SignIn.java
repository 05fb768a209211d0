package me.slon.slon.testing;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import com.google.android.material.navigation.NavigationView;
import me.slon.slon.Feed;
import me.slon.slon.MainActivity;
import me.slon.slon.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Signing in as the app does it: MainActivity with a kept login, or its form. */
public final class SignIn {
    private SignIn() {}

    /** What the app keeps of the signed-in person ("userdetails": status, login, language...). */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userdetails", 0);
    }

    /** Signed in as the app keeps it: MainActivity opens Feed for the saved login. */
    public static Feed kept(String login, String password) {
        prefs().edit().putString("status", "1").putString("username", login).putString("password", password).commit();
        return feed(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Signed in through MainActivity's form: Feed, once the backend has taken the login. */
    public static Feed typed(String login, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, login, password);
        return feed(main);
    }

    /** Types the login and password into MainActivity's form and taps sign-in. */
    public static void type(MainActivity main, String login, String password) {
        ((EditText) main.findViewById(R.id.etLogin)).setText(login);
        ((EditText) main.findViewById(R.id.etPass)).setText(password);
        main.findViewById(R.id.btnLogin).performClick();
    }

    /** The header of Feed's drawer: the signed-in person's name, login, photo and cover. */
    public static View header(Feed feed) {
        return ((NavigationView) feed.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    /**
     * Waits until Feed's drawer header shows this name: the settings call Feed makes on start
     * (which also hands the backend the push token) has been answered and its reply applied.
     */
    public static void settled(Feed feed, String name) {
        MainLooperWait.until(() -> name.equals(Screens.text(header(feed), R.id.compat1)));
    }

    private static Feed feed(MainActivity main) {
        Intent next = Screens.next(main);
        assertEquals(Feed.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Feed.class, next).setup().get();
    }
}

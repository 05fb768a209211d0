/*
 * Checks that the manifest's launch intent resolves to MainActivity and that the screen it opens
 * shows the sign-in fields and button. describe() prints each shown text, field and clickable
 * image of the view tree to the test output, and wordOn() finds which text lies over the centre of
 * each of four round buttons, so the test can require four different words.
 */
package me.slon.slon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.HashSet;
import java.util.Set;
import me.slon.slon.testing.Backend;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the backend stand-in runs, the launcher activity opens and shows the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void launcherShowsTheSignInScreen() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("the manifest names no launcher activity", launch);
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Running the main looper's queued work before looking lets the first screen finish
        // setting itself up.
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder screen = new StringBuilder();
        describe(activity.getWindow().getDecorView(), screen);
        System.out.println("First screen (" + activity.getClass().getSimpleName() + "):\n" + screen);

        EditText login = activity.findViewById(R.id.etLogin);
        EditText password = activity.findViewById(R.id.etPass);
        assertTrue("username field shown", login.isShown());
        assertTrue("password field shown", password.isShown());
        assertTrue("sign-in button shown", activity.findViewById(R.id.btnLogin).isShown());
        Set<String> words = new HashSet<>(); // each round button shows a word of its own
        // The word found over each button goes into a set, and a button with no text over its
        // centre adds null.
        for (int id : new int[] {R.id.language, R.id.fbPick, R.id.vkPick, R.id.gPick}) {
            words.add(wordOn(activity.getWindow().getDecorView(), activity.findViewById(id)));
        }
        // Four distinct entries: a repeated word, or more than one button with no word over it,
        // would make the set smaller.
        assertEquals(4, words.size());
    }

    /** The text of a shown TextView over the middle of the control. */
    private static String wordOn(View root, View control) {
        // Depth-first search from root for the first shown, non-empty TextView whose screen
        // rectangle holds the control's centre. Example: a 40 by 40 control at (100, 200) has its
        // centre at (120, 220).
        int[] at = new int[2];
        control.getLocationOnScreen(at);
        int x = at[0] + control.getWidth() / 2, y = at[1] + control.getHeight() / 2;
        if (root instanceof TextView && root.isShown() && ((TextView) root).length() > 0) {
            root.getLocationOnScreen(at);
            // The right and bottom edges are exclusive, so a point on a shared edge belongs to
            // only one of two adjacent views.
            if (x >= at[0] && x < at[0] + root.getWidth() && y >= at[1] && y < at[1] + root.getHeight()) {
                return ((TextView) root).getText().toString();
            }
        }
        // The instanceof test sits in the loop condition, so views that are not groups skip the
        // loop and give null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            String word = wordOn(((ViewGroup) root).getChildAt(i), control);
            if (word != null) {
                return word;
            }
        }
        return null;
    }

    /** One line for each visible text, field (with its hint) and button of the view tree. */
    private static void describe(View v, StringBuilder out) {
        // A hidden view's whole subtree is skipped, since its children cannot be shown either.
        if (!v.isShown()) {
            return;
        }
        String kind = null;
        String text = "";
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // EditText and Button both extend TextView, so they are told apart here before the
            // plain-text case.
            kind = v instanceof EditText ? "field" : v instanceof Button ? "button" : "text";
            text = "\"" + t.getText() + "\"";
            if (t.getHint() != null) {
                text += " hint=\"" + t.getHint() + "\"";
            }
        } else if (v instanceof ImageView && v.isClickable()) {
            kind = "image button";
        }
        if (v.getContentDescription() != null) {
            text += " description=\"" + v.getContentDescription() + "\"";
        }
        // Empty plain texts are left out, but empty fields and buttons are still listed.
        if (kind != null && !(kind.equals("text") && ((TextView) v).getText().length() == 0)) {
            out.append("  ").append(kind).append(' ').append(idName(v)).append(' ').append(text).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                describe(g.getChildAt(i), out);
            }
        }
    }

    /**
     * Gives the id's resource entry name, "(no id)" when there is none, or the raw number when the
     * id is not a resource.
     */
    private static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return "(no id)";
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return "(id " + v.getId() + ")";
        }
    }
}

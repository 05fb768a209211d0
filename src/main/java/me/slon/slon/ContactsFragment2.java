package me.slon.slon;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

/**
 * Third tab of Discover: the same contacts list inside Feed, in the adapter's contacts rows.
 * Tapping a row goes through Feed.bgContacts to bg.
 */
public class ContactsFragment2 extends ContactsFragment {

    public ContactsFragment2() {
        viewMode = "contacts";
        progressBarId = R.id.loadFeed;
    }

    /**
     * Opens the profile of the tapped contact. The row's rid is "YESACC" for a contact with an
     * account, whose login is shown as "@login" in textViewPublisher; other rows open nothing.
     */
    public void bg(Activity activity, View view) {
        String status = ((TextView) view.findViewById(R.id.rid)).getText().toString();
        if (!status.equals("YESACC")) {
            return;
        }
        String login = ((TextView) view.findViewById(R.id.textViewPublisher)).getText().toString().substring(1);
        Intent intent = activity.getIntent();
        Intent profile = new Intent(activity, User.class);
        profile.putExtra("username", intent.getStringExtra("username"));
        profile.putExtra("password", intent.getStringExtra("password"));
        profile.putExtra("user", login);
        activity.startActivity(profile);
    }
}

/*
 * Builds and posts system notifications from a stored Context. showNotification posts one
 * big-picture notification under a fixed id, downloading its image first. postNotification turns a
 * motive code into localized text and saves that text under the notification id in the
 * "usernotifications" preferences. It then posts the single notification plus a group summary that
 * counts every saved line. NotificationClearService empties those preferences when a notification
 * is dismissed, so the summary counts only lines posted since the last clearing.
 */
package me.slon.slon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class NotificationHelper {

    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Fetches the image over HTTP on the calling thread and decodes it. Returns null when the
     * connection or read throws IOException or when the bytes do not decode as an image.
     */
    private Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private String decodeText(String stringtodecode) {
        // Reverses URL encoding with the platform default charset, then Java escape sequences. For
        // example "a+b%21" becomes "a b!", and the two characters \n become a line break.
        // Malformed percent sequences make URLDecoder throw IllegalArgumentException.
        return StringEscapeUtils.unescapeJava(URLDecoder.decode(stringtodecode));
    }

    public void showNotification(String title, String text, String imageurl, Intent intent, String motive) {
        // A fixed id, so each call replaces the previous notification posted by this method.
        int notificationid = 234;
        // The same request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites
        // its extras with this intent's.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationid, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Blocks the calling thread until the image download ends.
        Bitmap picture = downloadBitmap(imageurl);
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        // Html.fromHtml strips markup for the expanded summary line, while setContentText below
        // receives the raw text.
        bigPictureStyle.setSummaryText(Html.fromHtml(text).toString());
        bigPictureStyle.bigPicture(picture);

        Notification notification = new NotificationCompat.Builder(context, "slonchannel")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(title)
                .setWhen(0L)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setStyle(bigPictureStyle)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentText(text)
                .build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationid, notification);
    }

    public void postNotification(String title, String text, String id, Intent intent, String motive) {

        Intent clearIntent = new Intent(context, NotificationClearService.class);
        // id must parse as an int, or NumberFormatException is thrown. It is both the request code
        // and the notification id, so a repeated id replaces that notification and its stored
        // line.
        int requestID = Integer.parseInt(id);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // An activity PendingIntent and a service PendingIntent with the same request code stay
        // distinct; this one starts NotificationClearService on dismissal.
        PendingIntent deletePendingIntent = PendingIntent.getService(context, requestID, clearIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // motive must be non-null. Each known motive rewrites text with a localized suffix or a
        // bracketed title prefix; for example motive "glike" with title "Team" and text "Ann"
        // gives "[Team]: Ann " followed by n_glike. "ask" and "gask" discard the incoming text,
        // and any motive not listed sets text to null.
        if (motive.equals("ask")) text = context.getResources().getString(R.string.notipush1);
        else if (motive.equals("reply")) text = text + " " + context.getResources().getString(R.string.n_reply);
        else if (motive.equals("comment")) text = text + " " + context.getResources().getString(R.string.n_comment);
        else if (motive.equals("mention")) text = text + " " + context.getResources().getString(R.string.n_mention);
        else if (motive.equals("like")) text = text + " " + context.getResources().getString(R.string.n_like);
        else if (motive.equals("subscribe")) text = text + " " + context.getResources().getString(R.string.n_subscribe);
        else if (motive.equals("glike")) text = "[" + title + "]: " + text + " " + context.getResources().getString(R.string.n_glike);
        else if (motive.equals("gcomment")) text = "[" + title + "]: " + text + " " + context.getResources().getString(R.string.n_gcomment);
        else if (motive.equals("gsubscribe")) text = "[" + title + "]: " + text + " " + context.getResources().getString(R.string.n_subscribe);
        else if (motive.equals("gask")) text = "[" + title + "]: " + context.getResources().getString(R.string.notipush1);
        else if (motive.equals("starred")) text = text + " " + context.getResources().getString(R.string.n_starred);
        // a "message" keeps its text unchanged
        else if (!motive.equals("message")) text = null;

        SharedPreferences sharedPref = context.getSharedPreferences("usernotifications", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // SharedPreferences treats putString with a null value as removal, so an unknown motive
        // deletes any stored line for this id; otherwise the line is added, or overwritten under
        // the same id.
        editor.putString(id, text);
        editor.apply();

        int primecolor = Color.parseColor("#5955EA");
        Notification notification = null;
        Notification summaryNotification = null;
        // Android O and later need a channel id on the builder; older versions use
        // NotificationCompat without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(context, "slonchannel");
            //notifications
            builder.setContentTitle("Slon").setContentText(text).setColor(primecolor).setChannelId("slonchannel").setSmallIcon(R.drawable.notif).setContentIntent(pendingIntent).setDeleteIntent(deletePendingIntent).setAutoCancel(true).setGroup("groupke");
            notification = builder.build();
            //summary notification
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle("Slon");
            // getAll returns entries in no fixed order, so lines are not sorted by arrival. c ends
            // as the number of stored lines; three stored ids give "3 " followed by newmessages.
            Map<String, ?> keys = sharedPref.getAll();
            int c = 0;
            for(Map.Entry<String,?> entry : keys.entrySet()){
                c++;
                // Every stored value is non-null because null writes remove the key; each is
                // decoded for display, and malformed percent encoding throws here.
                inboxStyle.addLine(decodeText(entry.getValue().toString()));
                // Rewritten on each pass, so the final count wins; with no stored lines no summary
                // text is set.
                inboxStyle.setSummaryText(c + " " + context.getResources().getString(R.string.newmessages));
            }
            Notification.Builder summary = new Notification.Builder(context, "slonchannel");
            // Shares the group key with the single notification so the system bundles them, and
            // reuses the same content and delete intents.
            summary.setContentTitle("Slon").setContentText(c + " " + context.getResources().getString(R.string.newmessages)).setSmallIcon(R.drawable.notif).setColor(primecolor).setChannelId("slonchannel").setGroup("groupke").setGroupSummary(true).setContentIntent(pendingIntent).setDeleteIntent(deletePendingIntent).setAutoCancel(true);
            summaryNotification = summary.build();
        } else {
            //notifications
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle("Slon").setContentText(text).setColor(primecolor).setSmallIcon(R.drawable.notif).setContentIntent(pendingIntent).setDeleteIntent(deletePendingIntent).setAutoCancel(true).setGroup("groupke");
            notification = builder.build();
            //summary notification
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle("Slon");
            Map<String, ?> keys = sharedPref.getAll();
            int c = 0;
            for(Map.Entry<String,?> entry : keys.entrySet()){
                c++;
                inboxStyle.addLine(decodeText(entry.getValue().toString()));
                inboxStyle.setSummaryText(c + " " + context.getResources().getString(R.string.newmessages));
            }
            NotificationCompat.Builder summary = new NotificationCompat.Builder(context);
            // The inbox style lists the decoded stored lines when this summary is expanded.
            summary.setContentTitle("Slon").setContentText(c + " " + context.getResources().getString(R.string.newmessages)).setSmallIcon(R.drawable.notif).setColor(primecolor).setStyle(inboxStyle).setGroup("groupke").setGroupSummary(true).setContentIntent(pendingIntent).setDeleteIntent(deletePendingIntent).setAutoCancel(true);
            summaryNotification = summary.build();
        }
        // Only the summary gets default vibration and sound.
        summaryNotification.defaults |= Notification.DEFAULT_VIBRATE;
        summaryNotification.defaults |= Notification.DEFAULT_SOUND;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The single notification is posted under the parsed id and the summary under fixed id
        // 384, so each post replaces the one summary.
        notificationManager.notify(Integer.parseInt(id), notification);
        notificationManager.notify(384, summaryNotification);
    }
}

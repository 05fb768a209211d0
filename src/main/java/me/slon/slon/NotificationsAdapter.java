/*
 * Binds a list of push payloads to notification rows in a RecyclerView. onCreateViewHolder loads
 * the localized action phrases and picks a plain or colored row layout from the "colors"
 * preference, storing a suffix that onBindViewHolder appends to drawable names, so binding relies
 * on a holder having been created first. Each bind uses the payload's sound field as the
 * notification kind. It builds HTML text from the decoded subtitle plus the matching phrase,
 * replaces link spans with underline-free ones, and sets the kind's icon, background and optional
 * comment preview.
 */
package me.slon.slon;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URLDecoder;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationViewHolder> {

    /**
     * Held by reference, so the item count and rows follow changes the caller makes to the same
     * list once the adapter is notified.
     */
    List<PushPayload> notifications;
    private Context context;
    /**
     * These phrase fields are filled in onCreateViewHolder, not in the constructor; each one is
     * appended after the sender's subtitle for one notification kind.
     */
    private String likeText;
    private String commentText;
    private String subscribeText;
    private String giftText;
    private String mentionText;
    private String tagText;
    private String replyText;
    private String starredText;
    private Typeface mediumTypeface;
    private Typeface regularTypeface;
    /**
     * colorSuffix is "" for the plain layout and "_c" for the colored one; as a single field, the
     * most recently created holder decides the suffix every later bind uses.
     */
    private String colorSuffix, colorsPref;

    /**
     * Caches the row's child views once per inflated row so binding does no view lookups.
     */
    class NotificationViewHolder extends RecyclerView.ViewHolder {

        public TextView publisherText, logText, typeText, nameText, ridText, previewText;
        public CircleImageView avatarImage;
        public ImageView typeIcon;
        public CardView cardView;

        public NotificationViewHolder(View v) {
            super(v);

            avatarImage = (CircleImageView) v.findViewById(R.id.imageViewHero);
            nameText = (TextView) v.findViewById(R.id.textViewName);
            publisherText = (TextView) v.findViewById(R.id.textViewPublisher);
            logText = (TextView) v.findViewById(R.id.userlog);
            typeText = (TextView) v.findViewById(R.id.type);
            ridText = (TextView) v.findViewById(R.id.rid);
            previewText = (TextView) v.findViewById(R.id.cPreview);
            typeIcon = (ImageView) v.findViewById(R.id.notiType);
            cardView = (CardView) v.findViewById(R.id.textCard);

        }
    }

    public NotificationsAdapter(List<PushPayload> notifications, Context context) {
        this.notifications = notifications;
        this.context = context;

        // Both fonts are loaded once per adapter; each bind picks one of them for the name text
        // from the payload's link field.
        regularTypeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/Roboto-Regular.ttf");

        mediumTypeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/Roboto-Medium.ttf");
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // setting up phrases from language files
        likeText = context.getResources().getString(R.string.n_like);
        commentText = context.getResources().getString(R.string.n_comment);
        subscribeText = context.getResources().getString(R.string.n_subscribe);
        giftText = context.getResources().getString(R.string.n_gift);
        mentionText = context.getResources().getString(R.string.n_mention);
        tagText = context.getResources().getString(R.string.n_tag);
        replyText = context.getResources().getString(R.string.n_reply);
        starredText = context.getResources().getString(R.string.n_starred);

        // The preference is re-read for every new holder, so a changed setting affects rows
        // created afterwards.
        SharedPreferences prefs = context.getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        colorsPref = prefs.getString("colors", "");

        // An empty or "off" value selects the plain layout; any other value selects the colored
        // layout and the "_c" drawable suffix.
        if (colorsPref.equals("")||colorsPref.equals("off")||colorsPref.equals(null)) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.notification_list, parent, false);
            colorSuffix = "";
            return new NotificationViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.notification_list_colored, parent, false);
            colorSuffix = "_c";
            return new NotificationViewHolder(itemView);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {

        PushPayload text = notifications.get(position);

        // The title field is used as the avatar image address.
        Picasso.with(context).load(text.getTitle()).into(holder.avatarImage);
        // Makes the link spans parsed from the HTML subtitle respond to taps.
        holder.nameText.setMovementMethod(LinkMovementMethod.getInstance());
        // These payload fields are shown as they are; the sound field also acts as the kind key
        // tested below.
        holder.publisherText.setText((text.getBody()));
        holder.logText.setText((text.getImage()));
        holder.typeText.setText((text.getSound()));
        holder.ridText.setText((text.getIcon()));

        // Each branch follows one pattern: decoded subtitle, a space, then the kind's phrase,
        // parsed as HTML. The background drawable is found by name, so kind "like" on colored rows
        // looks up "nc_like_bg_c"; getIdentifier returns 0 when no drawable has that name.
        if (text.getSound().equals("like")) {
            holder.nameText.setText(Html.fromHtml(unescapeText(text.getSubtitle()) + " " + likeText), TextView.BufferType.SPANNABLE);
            stripLinkUnderlines(holder.nameText);
            holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.count_likes));
            int drawId = context.getResources().getIdentifier("nc_like_bg" + colorSuffix, "drawable", context.getPackageName());
            holder.typeIcon.setBackgroundResource(drawId);
            // Rows are recycled, so every branch sets the preview visibility explicitly rather
            // than relying on the previous row's state.
            holder.previewText.setVisibility(View.GONE);
        } else if (text.getSound().equals("comment")) {
            holder.nameText.setText(Html.fromHtml(unescapeText(text.getSubtitle()) + " " + commentText), TextView.BufferType.SPANNABLE);
            stripLinkUnderlines(holder.nameText);
            holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.nc_comment));
            int drawId = context.getResources().getIdentifier("nc_comment_bg" + colorSuffix, "drawable", context.getPackageName());
            holder.typeIcon.setBackgroundResource(drawId);
            holder.previewText.setVisibility(View.VISIBLE);
            // Comment and mention rows show the priority field as a preview, decoded and parsed as
            // HTML like the subtitle.
            holder.previewText.setText(Html.fromHtml(unescapeText(text.getPriority())));
        } else if (text.getSound().equals("mention")) {
            holder.nameText.setText(Html.fromHtml(unescapeText(text.getSubtitle()) + " " + mentionText), TextView.BufferType.SPANNABLE);
            stripLinkUnderlines(holder.nameText);
            // Mentions reuse the comment icon and the comment background.
            holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.nc_comment));
            int drawId = context.getResources().getIdentifier("nc_comment_bg" + colorSuffix, "drawable", context.getPackageName());
            holder.typeIcon.setBackgroundResource(drawId);
            holder.previewText.setVisibility(View.VISIBLE);
            holder.previewText.setText(Html.fromHtml(unescapeText(text.getPriority())));
        } else if (text.getSound().equals("tag")) {
            holder.nameText.setText(Html.fromHtml(unescapeText(text.getSubtitle()) + " " + tagText), TextView.BufferType.SPANNABLE);
            stripLinkUnderlines(holder.nameText);
            holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.nc_tag));
            int drawId = context.getResources().getIdentifier("nc_tag_bg" + colorSuffix, "drawable", context.getPackageName());
            holder.typeIcon.setBackgroundResource(drawId);
            holder.previewText.setVisibility(View.GONE);
        } else if (text.getSound().equals("subscribe")) {
            holder.nameText.setText(Html.fromHtml(unescapeText(text.getSubtitle()) + " " + subscribeText), TextView.BufferType.SPANNABLE);
            stripLinkUnderlines(holder.nameText);
            holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.nc_subscribe));
            int drawId = context.getResources().getIdentifier("nc_subscribe_bg" + colorSuffix, "drawable", context.getPackageName());
            holder.typeIcon.setBackgroundResource(drawId);
            holder.previewText.setVisibility(View.GONE);
        } else if (text.getSound().equals("gift")) {
            holder.nameText.setText(Html.fromHtml(unescapeText(text.getSubtitle()) + " " + giftText));
            stripLinkUnderlines(holder.nameText);
            holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.nc_gift));
            // Gift rows use one fixed background whatever colorSuffix is.
            holder.typeIcon.setBackgroundResource(R.drawable.nc_gift_bg);
            holder.previewText.setVisibility(View.GONE);
        } else if (text.getSound().equals("answer")) {
            holder.nameText.setText(Html.fromHtml(unescapeText(text.getSubtitle()) + " " + replyText));
            stripLinkUnderlines(holder.nameText);
            holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.nc_reply));
            int drawId = context.getResources().getIdentifier("nc_reply_bg" + colorSuffix, "drawable", context.getPackageName());
            holder.typeIcon.setBackgroundResource(drawId);
            holder.previewText.setVisibility(View.GONE);
        } else if (text.getSound().equals("starred")) {
            holder.nameText.setText(Html.fromHtml(unescapeText(text.getSubtitle()) + " " + starredText));
            stripLinkUnderlines(holder.nameText);
            holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.nc_starred));
            int drawId = context.getResources().getIdentifier("nc_starred_bg" + colorSuffix, "drawable", context.getPackageName());
            holder.typeIcon.setBackgroundResource(drawId);
            holder.previewText.setVisibility(View.GONE);
        } else {
            // Unknown kinds show only the subtitle, with no phrase and no underline stripping.
            // They clear the icon image and background so a recycled row does not keep the
            // previous kind's icon.
            holder.nameText.setText(Html.fromHtml(unescapeText(text.getSubtitle())));
            holder.typeIcon.setImageDrawable(null);
            holder.typeIcon.setBackgroundResource(0);
            holder.previewText.setVisibility(View.GONE);
        }

        // Only a link value of exactly "0" gives the medium typeface; every other value gives
        // regular.
        if (text.getLink().equals("0")) {
            holder.nameText.setTypeface(mediumTypeface);
        } else {
            holder.nameText.setTypeface(regularTypeface);
        }
    }

    /**
     * URL-decodes first, then resolves Java escape sequences. For example, "a+b%5Cn" decodes to "a
     * b\n" with a literal backslash, and unescaping turns that into "a b" followed by a newline.
     */
    private String unescapeText(String ambiguousText) {
        String decoded = URLDecoder.decode(ambiguousText);
        return StringEscapeUtils.unescapeJava(decoded);
    }

    /**
     * Rebuilds the view's text with every URLSpan replaced by an underline-free span over the same
     * range, keeping each link's target.
     */
    private void stripLinkUnderlines(TextView textview) {
        Spannable s = new SpannableString(textview.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span: spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            // The old span is removed first so the range does not end up carrying both spans and
            // still drawing an underline.
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        // The copy is set back because changes to the SpannableString do not reach the TextView on
        // their own.
        textview.setText(s);
    }


    /**
     * A link span that keeps the default link styling but turns off the underline.
     */
    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }
        @Override public void updateDrawState(TextPaint ds) {
            // super applies the link color and underline, and the underline is then switched off,
            // so only the color stays.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

}

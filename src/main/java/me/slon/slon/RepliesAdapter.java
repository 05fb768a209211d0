/*
 * Feeds a RecyclerView with reply entries from a list of PushPayload. createReplyHolder picks a
 * plain or coloured layout from the stored colour preference. It also loads the localized reply
 * label that bindReply appends to each name, so a holder must be created before any bind.
 * bindReply shows the avatar, the decoded HTML name with links left without underlines, the
 * publisher, the user log and the reply id. It uses the medium font for entries not yet seen.
 */
package me.slon.slon;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URLDecoder;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class RepliesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<PushPayload> replies;
    private Context context;
    /**
     * replyLabel is filled only in createReplyHolder and read in bindReply.
     */
    private String colorSetting, replyLabel;
    private Typeface regularTypeface;
    private Typeface mediumTypeface;
    /*link span drawn without underline*/
    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }
        @Override public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /*decode text*/
    private String decodeText(String textToDecode) {
        // URL-decodes, then un-escapes Java-style sequences. For example, "a%26b" becomes "a&b".
        return StringEscapeUtils.unescapeJava(URLDecoder.decode(textToDecode));
    }

    /*replace link spans with non-underlined ones*/
    private void makeLinksNoUnderline(TextView tv) {
        // Swaps each link span for one without an underline, keeping its URL and range; it must
        // run after the HTML text is set.
        SpannableString s = new SpannableString(tv.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span: spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        tv.setText(s);
    }

    public RepliesAdapter(List<PushPayload> replies, Context context) {
        // The list is kept by reference, so its size and contents are read live on each count and
        // bind.
        this.replies = replies;
        this.context = context;
        this.regularTypeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/Roboto-Regular.ttf");
        this.mediumTypeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/Roboto-Medium.ttf");
    }

    @Override
    public int getItemCount() {
        return replies.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  createReplyHolder(parent,viewType);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createReplyHolder always returns a ReplyViewHolder.
        bindReply((ReplyViewHolder)holder,position);
    }

    class ReplyViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView avatar;
        public TextView nameView,publisherView, userLogView, ridView;
        public CardView cardView;
        public ReplyViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView)itemView.findViewById(R.id.imageViewHero);
            nameView = (TextView)itemView.findViewById(R.id.textViewName);
            publisherView = (TextView)itemView.findViewById(R.id.textViewPublisher);
            userLogView = (TextView)itemView.findViewById(R.id.userlog);
            ridView = (TextView)itemView.findViewById(R.id.rid);
            cardView = (CardView)itemView.findViewById(R.id.textCard);
        }
    }

    /*bind reply*/
    @TargetApi(Build.VERSION_CODES.M)
    public void bindReply(final ReplyViewHolder holder, final int position) {
        // Picasso loads the avatar URL into the circular image asynchronously.
        PushPayload replyItem = replies.get(position);
        Picasso.with(context).load(replyItem.getAvatarUrl()).into(holder.avatar);
        // The label is added after decoding, so only the name is decoded; both then pass through
        // Html.fromHtml. For example, the name "Ann" becomes "Ann " followed by the label.
        holder.nameView.setText(Html.fromHtml(decodeText(replyItem.getName()) + " "+replyLabel));
        holder.nameView.setMovementMethod(LinkMovementMethod.getInstance());
        // Must follow setText, since it rewrites the spans created by Html.fromHtml.
        makeLinksNoUnderline(holder.nameView);
        holder.publisherView.setText(replyItem.getPublisher());
        holder.userLogView.setText(replyItem.getUserLog());
        holder.ridView.setText(replyItem.getReplyId());

        // Only the exact value "0" gets the medium font; any other value gets regular. Both
        // branches set a font, so a recycled holder never keeps the previous row's weight.
        if(replyItem.getSeenFlag().equals("0")){
            holder.nameView.setTypeface(mediumTypeface);
        }else{
            holder.nameView.setTypeface(regularTypeface);
        }
    }
    /*create view holder with the layout for the color setting*/
    public ReplyViewHolder createReplyHolder(ViewGroup parent, int viewType) {
        // The label is reloaded from resources each time a holder is created.
        replyLabel = this.context.getResources().getString(R.string.n_reply);
        SharedPreferences sharedPreferences =  this.context.getSharedPreferences("userdetails",Context.MODE_PRIVATE);
        colorSetting = sharedPreferences.getString("colors", "");
        // An empty or "off" setting selects the plain layout; any other value selects the coloured
        // one.
        if((colorSetting.equals("") || colorSetting.equals("off") || colorSetting.equals(null))){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.replies_list, parent, false);
            return new ReplyViewHolder(v);
        }else{
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.replies_list_colored, parent, false);
            return new ReplyViewHolder(v);
        }
    }
}

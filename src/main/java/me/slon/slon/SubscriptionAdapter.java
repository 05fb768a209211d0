/*
 * Shows a list of PushPayload items in a RecyclerView, one subscribing_list row per item.
 * RecyclerView calls onCreateViewHolder, which hands off to inflateViewHolder to build a
 * SubscriptionViewHolder. It then calls onBindViewHolder, which hands off to bindItem to fill that
 * holder from the item at its position. The adapter keeps the list it was given rather than a
 * copy, so getItemCount follows later changes to it, though rows redraw only after the usual
 * RecyclerView notify calls.
 */
package me.slon.slon;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URLDecoder;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class SubscriptionAdapter extends RecyclerView.Adapter {
    /**
     * Package-private, so same-package code can read or replace it; rows reflect a change only on
     * their next bind.
     */
    List<PushPayload> items;
    private Context context;

    public SubscriptionAdapter(List<PushPayload> items, Context context) {
        this.items = items;
        this.context = context;
    }

    private String decodeText(String s) {
        return StringEscapeUtils.unescapeJava(URLDecoder.decode(s));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type i is passed on, but inflateViewHolder does not use it, so every row gets
        // the same layout.
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        // The cast holds because onCreateViewHolder only returns SubscriptionViewHolder instances.
        bindItem((SubscriptionViewHolder) viewHolder, i);
    }

    public void bindItem(SubscriptionViewHolder viewHolder, final int i) {
        // Only the subtitle passes through decodeText. A null subtitle or body makes this method
        // throw, the body through equals in the chain below.
        viewHolder.nameText.setText(decodeText(items.get(i).getSubtitle()));
        // Body values "1" to "24" select cat_1 to cat_24; any other value clears publisherText.
        if(items.get(i).getBody().equals("1"))
            viewHolder.publisherText.setText(context.getString(R.string.cat_1));
        else if(items.get(i).getBody().equals("2"))
            viewHolder.publisherText.setText(context.getString(R.string.cat_2));
        else if(items.get(i).getBody().equals("3"))
            viewHolder.publisherText.setText(context.getString(R.string.cat_3));
        else if(items.get(i).getBody().equals("4"))
            viewHolder.publisherText.setText(context.getString(R.string.cat_4));
        else if(items.get(i).getBody().equals("5"))
            viewHolder.publisherText.setText(context.getString(R.string.cat_5));
        else if(items.get(i).getBody().equals("6"))
            viewHolder.publisherText.setText(context.getString(R.string.cat_6));
        else if(items.get(i).getBody().equals("7"))
            viewHolder.publisherText.setText(context.getString(R.string.cat_7));
        else if(items.get(i).getBody().equals("8"))
            viewHolder.publisherText.setText(context.getString(R.string.cat_8));
        else if(items.get(i).getBody().equals("9"))
            viewHolder.publisherText.setText(context.getString(R.string.cat_9));
        else if(items.get(i).getBody().equals("10"))
            viewHolder.publisherText.setText(context.getString(R.string.cat_10));
        else if(items.get(i).getBody().equals("11"))
            viewHolder.publisherText.setText(context.getString(R.string.cat_11));
        else if(items.get(i).getBody().equals("12"))
            viewHolder.publisherText.setText(context.getString(R.string.cat_12));
        else if(items.get(i).getBody().equals("13"))
            viewHolder.publisherText.setText(context.getString(R.string.cat_13));
        else if(items.get(i).getBody().equals("14"))
            viewHolder.publisherText.setText(context.getString(R.string.cat_14));
        else if(items.get(i).getBody().equals("15"))
            viewHolder.publisherText.setText(context.getString(R.string.cat_15));
        else if(items.get(i).getBody().equals("16"))
            viewHolder.publisherText.setText(context.getString(R.string.cat_16));
        else if(items.get(i).getBody().equals("17"))
            viewHolder.publisherText.setText(context.getString(R.string.cat_17));
        else if(items.get(i).getBody().equals("18"))
            viewHolder.publisherText.setText(context.getString(R.string.cat_18));
        else if(items.get(i).getBody().equals("19"))
            viewHolder.publisherText.setText(context.getString(R.string.cat_19));
        else if(items.get(i).getBody().equals("20"))
            viewHolder.publisherText.setText(context.getString(R.string.cat_20));
        else if(items.get(i).getBody().equals("21"))
            viewHolder.publisherText.setText(context.getString(R.string.cat_21));
        else if(items.get(i).getBody().equals("22"))
            viewHolder.publisherText.setText(context.getString(R.string.cat_22));
        else if(items.get(i).getBody().equals("23"))
            viewHolder.publisherText.setText(context.getString(R.string.cat_23));
        else if(items.get(i).getBody().equals("24"))
            viewHolder.publisherText.setText(context.getString(R.string.cat_24));
        else
            viewHolder.publisherText.setText("");
        // Icon and image strings are shown raw, and heroImage is left as the layout set it.
        viewHolder.ridText.setText(items.get(i).getIcon());
        viewHolder.logText.setText(items.get(i).getImage());
    }

    public SubscriptionViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        // The parent supplies layout params, while attachToRoot false leaves adding the row to
        // RecyclerView.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.subscribing_list,viewGroup, false);
        SubscriptionViewHolder viewHolder = new SubscriptionViewHolder(v);
        // Set once per holder, since recycled holders keep it across binds.
        viewHolder.nameText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        return viewHolder;
    }

    class SubscriptionViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView heroImage;
        public TextView nameText;
        public TextView publisherText;
        public TextView logText;
        public TextView ridText;

        /**
         * Looks up the five row views once, so binding does no findViewById calls.
         */
        public SubscriptionViewHolder(View v) {
            super(v);
            heroImage = v.findViewById(R.id.imageViewHero);
            nameText = v.findViewById(R.id.textViewName);
            publisherText = v.findViewById(R.id.textViewPublisher);
            logText = v.findViewById(R.id.userlog);
            ridText = v.findViewById(R.id.rid);
        }
    }
}

/*
 * Binds a list of PushPayload users into follow cards with avatar, login, log text, a decoded
 * display name and a follow checkbox. Tapping either the checkbox or the whole card toggles
 * following through the PeopleToFollowFragment passed in, which is asked isFollowed before follow
 * or unfollow is called. The item's check state string, "CHECKED" or "NOTCHECKED", is updated at
 * the same time, so a recycled row rebinds with the right tick.
 */
package me.slon.slon;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URLDecoder;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class FollowAdapter extends RecyclerView.Adapter<FollowAdapter.FollowViewHolder>{

    /**
     * Held by reference, so check-state changes written here are seen by whoever owns the list.
     */
    List<PushPayload> items;
    private Context context;
    private PeopleToFollowFragment followManager;

    private Typeface typeface;

    public FollowAdapter(List<PushPayload> items, Context context, PeopleToFollowFragment followManager) {
        this.items = items;
        this.context = context;
        this.followManager = followManager;
        // The font is loaded once per adapter and reused for every row's name.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public FollowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FollowViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public  void bindItem(final FollowViewHolder holder, final int position) {
        final PushPayload item = items.get(position);
        Picasso.with(context).load(item.getPhoto()).into(holder.avatarView);
        holder.loginView.setText(item.getLogin());
        holder.userLogView.setText(item.getUserLog());
        // The name is URL-decoded, Java escapes are undone, then it is rendered as HTML; for
        // example "%3Cb%3EAnn%3C%2Fb%3E" becomes "<b>Ann</b>" and shows Ann in bold.
        holder.nameView.setText(Html.fromHtml(decodeText(item.getName())), TextView.BufferType.SPANNABLE);
        holder.nameView.setTypeface(typeface);
        // Any state other than "CHECKED" leaves the box unticked.
        if (item.getCheckState().equals("CHECKED")){ holder.followCheckBox.setChecked(true);} else {
            holder.followCheckBox.setChecked(false);
        }
        // By the time this runs the box has already flipped its own tick, so only the follow state
        // and the stored check state change here; which way to go is decided by
        // followManager.isFollowed, not by the box.
        holder.followCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (followManager.isFollowed(item.getLogin())){
                    followManager.unfollow(item.getLogin());
                    items.get(position).setCheckState("NOTCHECKED");
                } else {
                    followManager.follow(item.getLogin());
                    items.get(position).setCheckState("CHECKED");
                }
            }
        });
        // The card was tapped rather than the box, so the tick is flipped by hand first, then the
        // follow state is toggled the same way as in the checkbox listener.
        holder.card.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (holder.followCheckBox.isChecked()) {
                    holder.followCheckBox.setChecked(false);
                    items.get(position).setCheckState("NOTCHECKED");
                } else {
                    holder.followCheckBox.setChecked(true);
                    items.get(position).setCheckState("CHECKED");
                }
                if (followManager.isFollowed(item.getLogin())){
                    followManager.unfollow(item.getLogin());
                } else {
                    followManager.follow(item.getLogin());
                }
            }
        });

    }

    /**
     * Caches the row's view lookups once per inflated layout so binding doesn't search the view
     * tree again.
     */
    class FollowViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView avatarView;
        public TextView nameView;
        public TextView loginView;
        public TextView userLogView;
        public TextView checkedView;
        public CardView card;
        public CheckBox followCheckBox;

        public FollowViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.imageViewHero);
            nameView = (TextView) itemView.findViewById(R.id.textViewName);
            checkedView = (TextView) itemView.findViewById(R.id.ifcek);
            loginView = (TextView) itemView.findViewById(R.id.textViewPublisher);
            userLogView = (TextView) itemView.findViewById(R.id.userlog);
            card = (CardView) itemView.findViewById(R.id.textCard);
            followCheckBox = (CheckBox) itemView.findViewById(R.id.followCB);
        }
    }


    public FollowViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_layout, parent, false);
        return new FollowViewHolder(itemView);
    }



    /**
     * The one-argument URLDecoder.decode turns "+" into a space and "%21" into "!", so "a+b%21"
     * gives "a b!"; unescapeJava then turns a literal backslash-n into a newline.
     */
    private String decodeText(String content) {
        return StringEscapeUtils.unescapeJava(URLDecoder.decode(content));
    }
}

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

    List<PushPayload> items;
    private Context context;
    private PeopleToFollowFragment followManager;

    private Typeface typeface;

    public FollowAdapter(List<PushPayload> items, Context context, PeopleToFollowFragment followManager) {
        this.items = items;
        this.context = context;
        this.followManager = followManager;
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
        Picasso.with(context).load(item.getPhoto()).into(holder.q);
        holder.s.setText(item.getLogin());
        holder.t.setText(item.getUserLog());
        holder.r.setText(Html.fromHtml(decodeText(item.getName())), TextView.BufferType.SPANNABLE);
        holder.r.setTypeface(typeface);
        if (item.getCheckState().equals("CHECKED")){ holder.u.setChecked(true);} else {
            holder.u.setChecked(false);
        }
        holder.u.setOnClickListener(new View.OnClickListener() {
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
        holder.w.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (holder.u.isChecked()) {
                    holder.u.setChecked(false);
                    items.get(position).setCheckState("NOTCHECKED");
                } else {
                    holder.u.setChecked(true);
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

    class FollowViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView q;
        public TextView r;
        public TextView s;
        public TextView t;
        public TextView v;
        public CardView w;
        public CheckBox u;

        public FollowViewHolder(View itemView) {
            super(itemView);
            q = (CircleImageView) itemView.findViewById(R.id.imageViewHero);
            r = (TextView) itemView.findViewById(R.id.textViewName);
            v = (TextView) itemView.findViewById(R.id.ifcek);
            s = (TextView) itemView.findViewById(R.id.textViewPublisher);
            t = (TextView) itemView.findViewById(R.id.userlog);
            w = (CardView) itemView.findViewById(R.id.textCard);
            u = (CheckBox) itemView.findViewById(R.id.followCB);
        }
    }


    public FollowViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_layout, parent, false);
        return new FollowViewHolder(itemView);
    }



    private String decodeText(String content) {
        return StringEscapeUtils.unescapeJava(URLDecoder.decode(content));
    }
}

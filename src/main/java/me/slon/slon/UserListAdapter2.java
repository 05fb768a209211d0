/*
 * Feeds a RecyclerView with user rows built from PushPayload objects. Their fields take different
 * meanings depending on the mode string passed to the constructor: "suggestions", "maps", or
 * anything else for a plain list. The mode picks the layout family in inflateViewHolder, with a
 * colored variant unless the "colors" preference is empty or "off". It also decides how bind maps
 * payload fields onto the avatar, subtitle and rid views. In every mode getImage fills the userlog
 * view and getSubtitle, decoded and parsed as HTML, becomes the shown name.
 */
package me.slon.slon;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URLDecoder;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class UserListAdapter2 extends RecyclerView.Adapter<UserListAdapter2.UserViewHolder> {

    private String colorTheme;
    private Typeface typeface;
    /**
     * The constructor overwrites this default. Comparisons are exact, so an unrecognized or
     * differently cased mode falls into the plain-list branches.
     */
    private String viewType = "regular";
    private Context context;
    List<PushPayload> items;

    public UserListAdapter2(List<PushPayload> items, Context context, String viewType) {
        this.items = items;
        this.context = context;
        this.viewType = viewType;
        // The font is loaded from assets once per adapter and reused by every bind.
        typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    private String decode(String s){
        return StringEscapeUtils.unescapeJava(URLDecoder.decode(s));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, final int position) {
        bind(holder, position);
    }

    class UserViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView avatarView;
        public TextView nameView;
        public TextView subtitleView;
        public TextView logView;
        public TextView ridView;

        public UserViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.imageViewHero);
            nameView = (TextView) itemView.findViewById(R.id.textViewName);
            subtitleView = (TextView) itemView.findViewById(R.id.textViewPublisher);
            logView = (TextView) itemView.findViewById(R.id.userlog);
            ridView = (TextView) itemView.findViewById(R.id.rid);
        }
    }

    public void bind(UserViewHolder holder, int position) {
        PushPayload user = items.get(position);
        holder.logView.setText(user.getImage());
        if(viewType.equals("suggestions")) {
            // In suggestions mode getBody is kept in rid and shown with an "@" prefix. getTitle is
            // a complete image location passed to Picasso.
            holder.ridView.setText(user.getBody());
            holder.subtitleView.setText("@" + user.getBody());
            Picasso.with(context)
                    .load(user.getTitle())
                    .into(holder.avatarView);

        }
        else if(viewType.equals("maps")){
            holder.ridView.setText(user.getBody());
            // An empty priority means no distance is known yet, so the calculating text is shown
            // instead. A non-numeric priority makes parseDouble throw.
            if (!user.getPriority().isEmpty()){
            Double distance = Double.parseDouble(user.getPriority());
            // The priority is a distance in meters. For example, "850" shows "850.0" with the
            // meters label, while "2500" is divided by 1000 and shows "2.5" with the kilometers
            // label. String.format uses the default locale's decimal separator.
            if (distance <= 1000d) {
                String distanceText = String.format("%.1f", distance);
                holder.subtitleView.setText(distanceText + " " + context.getResources().getString(R.string.meters));}
            else{
                String distanceText = String.format("%.1f", distance/1000d);
                holder.subtitleView.setText(distanceText + " " + context.getResources().getString(R.string.kilometers));}
            // the distance is compared in meters
            long roundedDistance = Math.round(distance);
            // The distance is rounded half up before the 3000-meter test: 3000.4 qualifies, and
            // 3000.5 rounds to 3001 and does not. Each qualifying bind calls sendLocation on the
            // Context, which must be a Feed activity, and the call repeats whenever the row is
            // rebound.
            if (roundedDistance <= 3000){
                ((Feed)context).sendLocation(user.getBody());
                System.out.println("WOOOW: "+user.getBody());
            }}
            else{
                holder.subtitleView.setText(context.getResources().getString(R.string.calculating));
            }
            // Maps rows get the selected color in both the distance and the calculating case.
            holder.subtitleView.setTextColor(context.getResources().getColor(R.color.selected));
            // In maps mode getTitle is only a file name appended to the server's user-uploads
            // path, whereas the other modes pass it to Picasso unchanged.
            Picasso.with(context)
                    .load("https://social.example/uploads/users/" + user.getTitle())
                    .into(holder.avatarView);

        }
        else {
            // In the plain list getBody is shown as-is.
            holder.subtitleView.setText(user.getBody());
            Picasso.with(context)
                    .load(user.getTitle())
                    .into(holder.avatarView);
        }
        holder.nameView.setText(Html.fromHtml(decode(user.getSubtitle())), TextView.BufferType.SPANNABLE);
        holder.nameView.setTypeface(typeface);
    }

    /**
     * The layout follows this.viewType, the adapter's mode string, not the int RecyclerView passes
     * in. Inside each mode, an empty or "off" theme picks the plain layout and any other value
     * picks the colored one.
     */
    public UserViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        SharedPreferences pref = this.context.getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        colorTheme = pref.getString("colors", "");
        if(this.viewType.equals("suggestions")) {
            if (colorTheme.equals("") || colorTheme.equals("off") || colorTheme.equals(null)) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_list, parent, false);
                return new UserViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_list_colored, parent, false);
                return new UserViewHolder(view);
            }
        }
        else if(this.viewType.equals("maps")){
            if (colorTheme.equals("") || colorTheme.equals("off") || colorTheme.equals(null)) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.maps_list, parent, false);
                return new UserViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.maps_list_colored, parent, false);
                return new UserViewHolder(view);
            }
        }
        else{
            if (colorTheme.equals("") || colorTheme.equals("off") || colorTheme.equals(null)) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscribing_list, parent, false);
                return new UserViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscribing_list_colored, parent, false);
                return new UserViewHolder(view);
            }
        }
    }
}

/*
 * Shows a list of UserItem rows in a RecyclerView. It inflates one of four row layouts, chosen by
 * the viewMode given at construction and the "colors" preference, and fills each row from its
 * item. A row whose username is "notset" shows a gray no-account label and a one-letter initial in
 * place of the avatar. Every other row shows "@username" and an avatar loaded with Picasso. The
 * list is held by reference, so later changes to it show up in getItemCount.
 */
package me.slon.slon;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter {
    List<UserItem> items;
    private Context context;
    private String colors;
    /**
     * Any value other than "regular" selects the contacts layouts; a null passed to the
     * constructor makes createUserHolder throw.
     */
    private String viewMode = "regular";

    public UserListAdapter(List<UserItem> items, Context context, String viewMode) {
        this.items = items;
        this.context = context;
        this.viewMode = viewMode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createUserHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createUserHolder.
        bindUser((UserViewHolder) holder, position);
    }

    public void bindUser(UserViewHolder holder, int position) {
        UserItem user = items.get(position);
        // Cleared first because RecyclerView reuses holders that may still show a previous row's
        // initial.
        holder.initialView.setText("");
        // Username and full name must both be non-null, non-blank and not the text "null".
        // Otherwise only the initial is cleared, and the other views keep what the reused holder
        // last showed.
        if (user.getUsername() != null && !user.getUsername().trim().isEmpty() && !user.getUsername().equals("null")
                && user.getFullName() != null && !user.getFullName().trim().isEmpty() && !user.getFullName().equals("null")) {
            try {
                if (user.getUsername().equals("notset")) {
                    holder.usernameView.setText(context.getResources().getString(R.string.noacc));
                    // The first character of the full name; the blank check above guarantees at
                    // least one character, though it may be a space.
                    holder.initialView.setText(user.getFullName().substring(0, 1));
                    holder.avatarView.setVisibility(View.GONE);
                    holder.initialView.setVisibility(View.VISIBLE);
                    // Marker text that tells the two row kinds apart.
                    holder.statusView.setText("NOACC");
                    holder.usernameView.setTextColor(context.getResources().getColor(R.color.gray));
                } else {
                    holder.usernameView.setText("@" + user.getUsername());
                    holder.initialView.setText("");
                    holder.avatarView.setVisibility(View.VISIBLE);
                    holder.initialView.setVisibility(View.GONE);
                    // The avatar address is a fixed upload path with avatarId appended as is, so a
                    // null id becomes the text "null".
                    Picasso.with(context).load("https://social.example/uploads/users/" + user.getAvatarId()).into(holder.avatarView);
                    holder.statusView.setText("YESACC");
                    holder.usernameView.setTextColor(context.getResources().getColor(R.color.colorAccent));
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.initialView.setText("X");
            }
            holder.nameView.setText(user.getFullName());
        }
    }

    public UserViewHolder createUserHolder(ViewGroup parent, int viewType) {
        // Read on every holder creation, so a changed preference affects rows inflated afterwards;
        // a missing key reads as empty.
        SharedPreferences sharedPreferences = context.getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        colors = sharedPreferences.getString("colors", "");
        // Picks one of four layouts: notifications or contacts by viewMode, each in a plain
        // variant for empty or "off" colors and a "_c" variant for any other value.
        if (viewMode.equals("regular")) {
            if (colors.equals("") || colors.equals("off") || colors.equals(null)) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_notifications, parent, false);
                return new UserViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_notifications_c, parent, false);
                return new UserViewHolder(view);
            }
        } else {
            if (colors.equals("") || colors.equals("off") || colors.equals(null)) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_contacts, parent, false);
                return new UserViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_contacts_c, parent, false);
                return new UserViewHolder(view);
            }
        }
    }

    /**
     * Looks up the five views once per inflated row; a layout lacking one of these ids leaves that
     * field null.
     */
    class UserViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView avatarView;
        public TextView usernameView, nameView, statusView, initialView;

        public UserViewHolder(View itemView) {
            super(itemView);

            avatarView = (CircleImageView) itemView.findViewById(R.id.imageViewHero);
            nameView = (TextView) itemView.findViewById(R.id.textViewName);
            initialView = (TextView) itemView.findViewById(R.id.userlog);
            usernameView = (TextView) itemView.findViewById(R.id.textViewPublisher);
            statusView = (TextView) itemView.findViewById(R.id.rid);
        }
    }
}

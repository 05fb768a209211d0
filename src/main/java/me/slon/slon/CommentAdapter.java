/*
 * Feeds a RecyclerView with comments. Each row shows a Picasso-loaded avatar, the name in Roboto
 * Medium, an HTML body with tappable links, the getUserLog value, a date and the comment id.
 * inflateViewHolder picks the plain or colored layout from the "colors" preference, and bind fills
 * the row and attaches a long-press menu. The menu calls back into the Context, which must be a
 * Comments activity. Reply passes getUserLog to mentionUser, and delete, offered only on replyable
 * comments, passes the id read from the row to deleteComment.
 */
package me.slon.slon;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URLDecoder;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    List<CommentItem> items;
    private Context context;
    private String colorTheme;
    private Typeface typeface;

    public CommentAdapter(List<CommentItem> items, Context context) {
        this.items = items;
        this.context = context;
        // The font is read from assets once here and reused by every bind call.
        typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Roboto-Medium.ttf");
    }

    /**
     * URL-decoding comes before Java unescaping, so an input "%5Cn" first becomes backslash-n and
     * then a newline.
     */
    private String decode(String s){
        return StringEscapeUtils.unescapeJava(URLDecoder.decode(s));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, final int position) {
        bind(holder, position);
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView avatarView;
        public TextView nameView;
        public TextView publisherView;
        public TextView logView;
        public TextView dateView;
        public TextView commentIdView;
        public CardView cardView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.imageViewHero);
            nameView = (TextView) itemView.findViewById(R.id.textViewName);
            publisherView = (TextView) itemView.findViewById(R.id.textViewPublisher);
            logView = (TextView) itemView.findViewById(R.id.userlog);
            dateView = (TextView) itemView.findViewById(R.id.textViewDate);
            commentIdView = (TextView) itemView.findViewById(R.id.commentId);
            cardView = (CardView) itemView.findViewById(R.id.textCard);
        }
    }

    public void bind(CommentViewHolder holder, int position) {
        // item is final because the long-press and dialog listeners below capture it.
        final CommentItem item = items.get(position);
        Picasso.with(context)
                .load(item.getAvatar())
                .into(holder.avatarView);
        holder.publisherView.setText(decode(item.getBody()));
        // Html.fromHtml turns the decoded body into spans, and the LinkMovementMethod set next
        // makes its anchor spans respond to taps.
        holder.publisherView.setText(Html.fromHtml(decode(item.getBody())));
        holder.publisherView.setMovementMethod(LinkMovementMethod.getInstance());
        holder.logView.setText(item.getUserLog());
        holder.dateView.setText(item.getDate());
        // The id is stored in the row's own commentId view, and the long-press handler reads it
        // back from the view tree rather than from item.
        holder.commentIdView.setText(item.getCommentId());
        holder.nameView.setText(Html.fromHtml(decode(item.getName())), TextView.BufferType.SPANNABLE);
        holder.nameView.setTypeface(typeface);
        // Only the exact string "yes" adds the delete entry, and any other value gets the
        // reply-only menu. A listener is set in both branches, so a recycled card never keeps the
        // previous row's menu.
        if(item.getReplyable().equals("yes")) {
            holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // view is the card, and its parent is searched for R.id.commentId. The id view
                    // must therefore sit under the same parent as the card in the row layout.
                    final String commentId = ((TextView) ((View) view.getParent()).findViewById(R.id.commentId)).getText().toString();
                    // Option order must match the switch below: index 0 is reply and index 1 is
                    // delete.
                    CharSequence[] options = new CharSequence[]{context.getResources().getString(R.string.creply), context.getResources().getString(R.string.comment_delete)};
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setItems(options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                // The cast requires the adapter's Context to be a Comments
                                // activity. Any other Context throws ClassCastException when an
                                // option is picked.
                                case 0:
                                    ((Comments) context).mentionUser(item.getUserLog());
                                    break;
                                case 1:
                                    ((Comments) context).deleteComment(commentId);
                                    break;
                            }
                        }
                    });
                    builder.show();
                    // Returning true consumes the long press, so no ordinary click is delivered
                    // after it.
                    return true;
                }
            });
        }else{
            holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    final String commentId = ((TextView) ((View) view.getParent()).findViewById(R.id.commentId)).getText().toString();
                    // With a single option, onClick only ever receives which == 0.
                    CharSequence[] options = new CharSequence[]{context.getResources().getString(R.string.creply)};
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setItems(options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    ((Comments) context).mentionUser(item.getUserLog());
                                    break;
                            }
                        }
                    });
                    builder.show();
                    return true;
                }
            });
        }
    }

    /**
     * An empty or "off" preference selects comment_list, and any other stored value selects
     * comment_list_c. The preference is reread on each call.
     */
    public CommentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        SharedPreferences pref = this.context.getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        colorTheme = pref.getString("colors", "");
        if (colorTheme.equals("") || colorTheme.equals("off") || colorTheme.equals(null)) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_list, parent, false);
            return new CommentViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_list_c, parent, false);
            return new CommentViewHolder(view);
        }
    }
}

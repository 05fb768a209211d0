/*
 * Feeds a RecyclerView with chat messages. A message whose side is "he" is drawn in the left box
 * and any other message in the right box. onCreateViewHolder hands off to inflateViewHolder, which
 * reads the "colors" preference to pick a plain or colored row layout. onBindViewHolder hands off
 * to bind, which fills the text. Message text passes through decode before it is shown.
 */
package me.slon.slon;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.net.URLDecoder;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {

    /**
     * Being static, this field is shared by every ChatAdapter instance, so constructing another
     * adapter replaces the list that all of them read.
     */
    static List<ChatMessage> messages;
    private Context context;
    private String colorTheme;
    private String chatDate;

    public ChatAdapter(List<ChatMessage> messages, Context context) {
        this.messages = messages;
        this.context = context;
    }

    /**
     * URL-decoding runs first and Java unescaping second. For example, "a%5Cn" becomes the
     * characters a, backslash, n, and then a real newline.
     */
    private String decode(String s){
        return StringEscapeUtils.unescapeJava(URLDecoder.decode(s));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, final int position) {
        bind(holder, position);
    }

    class ChatViewHolder extends RecyclerView.ViewHolder {

        public TextView messageView;
        public TextView meMessageView;
        public LinearLayout textCard;
        public RelativeLayout leftMessageBox;
        public LinearLayout rightMessageBox;
        public LinearLayout dateBox;
        public TextView dateSeparator;

        public ChatViewHolder(View itemView) {
            super(itemView);
            messageView = (TextView) itemView.findViewById(R.id.message);
            meMessageView = (TextView) itemView.findViewById(R.id.message_me);
            textCard = (LinearLayout) itemView.findViewById(R.id.textCard);
            leftMessageBox = (RelativeLayout) itemView.findViewById(R.id.leftMessage);
            rightMessageBox = (LinearLayout) itemView.findViewById(R.id.rightMessage);
            dateBox = (LinearLayout) itemView.findViewById(R.id.dsbox);
            dateSeparator = (TextView) itemView.findViewById(R.id.datesep);
        }
    }

    /**
     * The side is compared with the exact string "he". Any other value, including "He", renders as
     * the user's own message. A null side throws here.
     */
    public void bind(ChatViewHolder holder, int position) {
        ChatMessage message = messages.get(position);
        if (message.getSide().equals("he")) {
            holder.messageView.setVisibility(View.VISIBLE);
        } else {
            holder.meMessageView.setVisibility(View.VISIBLE);
        }
        // One box is shown and the other hidden because holders are recycled. A row last bound to
        // a right message must lose its right box when it is reused for a left one.
        if(message.getSide().equals("he")) {
            holder.messageView.setText(decode(message.getText()));
            holder.leftMessageBox.setVisibility(View.VISIBLE);
            holder.rightMessageBox.setVisibility(View.GONE);
        }
        else{
            holder.meMessageView.setText(decode(message.getText()));
            holder.leftMessageBox.setVisibility(View.GONE);
            holder.rightMessageBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The theme is read on each inflation, so a change to "colors" affects only rows created
     * afterwards. An empty or "off" value selects chat_list, and any other value selects
     * chat_list_c.
     */
    public ChatViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        SharedPreferences pref = this.context.getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        colorTheme = pref.getString("colors", "");
        ChatViewHolder holder;
        if (colorTheme.equals("") || colorTheme.equals("off") || colorTheme.equals(null)) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_list, parent, false);
            holder = new ChatViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_list_c, parent, false);
            holder = new ChatViewHolder(view);
        }
        chatDate = pref.getString("chatdate", "");
        return holder;
    }
}

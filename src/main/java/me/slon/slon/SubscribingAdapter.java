/*
 * Binds a list of PushPayload entries into rows with avatar, login, log text, a reply id and a
 * name set in Roboto Medium. The plain or coloured row layout is chosen from the "colors"
 * preference each time a holder is inflated. The login text is URL-decoded, Java-unescaped and
 * rendered as HTML, while the name is shown as given.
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

public class SubscribingAdapter extends RecyclerView.Adapter<SubscribingAdapter.SubscribingViewHolder> {
  List<PushPayload> items;
  private Context context;
  private String  colorSetting;
  private Typeface typeface;
  
  public SubscribingAdapter(List<PushPayload> items, Context context) {
    this.items = items;
    this.context = context;
    this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
  }
  @Override
  public int getItemCount() {
    return items.size();
  }
  
  @Override
  public SubscribingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return inflateViewHolder(parent, viewType);
  }
  
  @Override
  public void onBindViewHolder(SubscribingViewHolder holder, int position) {
    bindItem(holder, position);
  }
  
  // подставляем в пустую разметку данные
  public void bindItem(final SubscribingViewHolder holder, final int position) {

    final PushPayload item = items.get(position);
    Picasso.with(context).load(item.getPhoto()).into(holder.avatarView);
    holder.publisherView.setText(Html.fromHtml(decodeText(item.getLogin())), TextView.BufferType.SPANNABLE);
    holder.logView.setText(item.getUserLog());
    // The reply id is written into the row's rid view so it travels with the row.
    holder.ridView.setText(item.getReplyId());
    holder.nameView.setText(item.getName());
    holder.nameView.setTypeface(typeface);
  }
  
  class SubscribingViewHolder extends RecyclerView.ViewHolder {
    public CircleImageView avatarView;
    public TextView nameView;
    public TextView publisherView;
    public TextView logView;
    public TextView ridView;
    
    public SubscribingViewHolder(View itemView) {
      super(itemView);
      avatarView = (CircleImageView) itemView.findViewById(R.id.imageViewHero);
      nameView = (TextView) itemView.findViewById(R.id.textViewName);
      publisherView = (TextView) itemView.findViewById(R.id.textViewPublisher);
      logView = (TextView) itemView.findViewById(R.id.userlog);
      ridView = (TextView) itemView.findViewById(R.id.rid);
    }
  }
  
  /**
   * The preference is read on every holder creation, so a theme change reaches newly inflated rows
   * while existing holders keep their layout; viewType is not used, so every row of one setting
   * shares one layout.
   */
  public SubscribingViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

    SharedPreferences sharedPref = context.getSharedPreferences("userdetails", Context.MODE_PRIVATE);
    colorSetting = sharedPref.getString("colors", "");

    // Same rule as the fragments: "" or "off" gives the plain layout, anything else the coloured
    // one.
    if (!colorSetting.equals("") && !colorSetting.equals("off") && !colorSetting.equals(null)) {
      View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscribing_list_colored, parent, false);
      return new SubscribingViewHolder(itemView);
    } else {
      View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscribing_list, parent, false);
      return new SubscribingViewHolder(itemView);
    }

  }
  private String decodeText(String content) {
    // Decodes "+" to a space and "%XX" sequences, then undoes Java escapes; "a+b%21" gives "a b!".
    return StringEscapeUtils.unescapeJava(URLDecoder.decode(content));
  }
}

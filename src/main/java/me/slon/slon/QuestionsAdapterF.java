/*
 * Feeds a RecyclerView with question cards built from a list of ProfileData, whose generic getters
 * carry the question, answer, image URLs, counts, ids and flags. The constructor loads two Roboto
 * fonts, opens a Volley request queue and derives a scaled size from the screen width.
 * createQuestionHolder picks one of two layouts from the stored colour preference, and
 * bindQuestion fills each holder. The like button updates the count and the list entry first, then
 * posts a like or unlike request with the stored credentials and ignores the reply. Entries whose
 * linkedin value is "TRUE" get a long-press menu for delete or edit, which calls into the Feed
 * activity that must be the adapter's context.
 */
package me.slon.slon;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class QuestionsAdapterF extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, so removeItem removes entries from the caller's list as well.
     */
    List<ProfileData> questions;
    private Context context;
    private String username;
    private String password;
    private RequestQueue requestQueue;
    private String colorSetting;
    private Typeface regularTypeface;
    private Typeface mediumTypeface;
    private int scaledSize;
    /**
     * Fetched again from VolleySingleton on every bind and passed both to the image request and to
     * photoView.setImageUrl.
     */
    private ImageLoader imageLoader;
    /*link span drawn without underline*/
    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Runs after the default link styling, so the link colour is kept and only the
            // underline is turned off.
            ds.setUnderlineText(false);
        }
    }

    /*decode text*/
    private String decodeText(String textToDecode) {
        // URL-decodes first, which turns '+' into a space and %XX into characters, then un-escapes
        // Java-style sequences. For example, "Hi%21+there" becomes "Hi! there".
        textToDecode = StringEscapeUtils.unescapeJava(URLDecoder.decode(textToDecode));
        return textToDecode;
    }

    /*replace link spans with non-underlined ones*/
    private void makeLinksNoUnderline(TextView tv) {
        // Copies the current text so its spans can be swapped. Each URLSpan is replaced by a
        // URLSpanNoUnderline with the same URL over the same start and end, and the copy is set
        // back. This has to run after the Html.fromHtml text is set, because only then do the link
        // spans exist.
        SpannableString s = new SpannableString(tv.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span: spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            // The URL is read from the old span before the variable is reassigned to the new one.
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        tv.setText(s);
    }

    public QuestionsAdapterF(List<ProfileData> questions, Context context, String username, String password) {
            this.questions = questions;
            this.context = context;
            this.username = username;
            // These credentials are sent as form parameters with every like and unlike request.
            this.password = password;
            // A single queue per adapter carries every like and unlike request made from its
            // cards.
            requestQueue = Volley.newRequestQueue(context);
            this.regularTypeface = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Roboto-Regular.ttf");
            this.mediumTypeface = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Roboto-Medium.ttf");
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display=wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density  = context.getResources().getDisplayMetrics().density;

        // Converts the width to dp by dividing pixels by density. For example, 1080 px at density
        // 3.0 gives 360 dp; fontRatio is 360/16 = 22.5, and scaledSize is round(9 × 22.5) = 203.
        int screenWidth = Math.round(outMetrics.widthPixels/density);
        float fontRatio = screenWidth/16f;
        scaledSize = Math.round(9f * fontRatio);

        System.out.println("DEV: "+screenWidth);
        System.out.println("DEV: "+fontRatio);
        System.out.println("DEV: "+scaledSize);


    }
    @Override
    public int getItemCount() {
        // Reads the live list, so a removal done through removeItem shows in the count right away.
        return questions.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  createQuestionHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder returns a QuestionViewHolder whatever the
        // viewType is.
        bindQuestion((QuestionViewHolder)holder,position);

    }

    /**
     * Looks up each view of a card once, when the holder is created, so binding only reads and
     * writes these references. idView and loginView2 also serve as storage: the like and
     * long-press handlers read the post id and the target user back from them.
     */
    class QuestionViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView userPhoto,tosPhoto;
        public TextView questionView,answerView,tosView,loginView,loginView2,dateView, likeCountView, commentCountView, photoUrlView,idView;
        public NetworkImageView photoView;
        public CardView cardView;
        public LinearLayout container;
        public LikeButton likeButton;
        public QuestionViewHolder(View itemView) {
            super(itemView);
            userPhoto = (CircleImageView)itemView.findViewById(R.id.genUserPhoto);
            tosPhoto = (CircleImageView)itemView.findViewById(R.id.tosPhoto);
            questionView = (TextView)itemView.findViewById(R.id.genQuestion);
            answerView = (TextView)itemView.findViewById(R.id.genAnswer);
            tosView = (TextView)itemView.findViewById(R.id.genTos);
            loginView = (TextView)itemView.findViewById(R.id.genToslogin);
            loginView2 = (TextView)itemView.findViewById(R.id.genToslogin2);
            dateView = (TextView)itemView.findViewById(R.id.genDate);
            likeCountView = (TextView)itemView.findViewById(R.id.genLikenum);
            likeButton = (LikeButton)itemView.findViewById(R.id.genLikenumW);
            commentCountView = (TextView)itemView.findViewById(R.id.genCommentnum);
            photoView = (NetworkImageView)itemView.findViewById(R.id.genPhoto);
            idView = (TextView)itemView.findViewById(R.id.genId);
            photoUrlView=(TextView)itemView.findViewById(R.id.genPhotourl);
            cardView=(CardView)itemView.findViewById(R.id.cardRview);
            container = (LinearLayout)itemView.findViewById(R.id.view4);
        }
        /*remove item and notify the adapter*/
        public void removeItem(int position) {
                    // Position must lie inside the list, otherwise remove throws.
                    questions.remove(position);
                    notifyItemRemoved(position);
                    // Rebinds every item from position to the end, because their positions shifted
                    // up by one and the listeners set in bindQuestion captured the old values.
                    notifyItemRangeChanged(position,questions.size());
        }
    }

    /*bind question*/
    public void bindQuestion(final QuestionViewHolder holder, final int position) {
        ProfileData profileData = questions.get(position);

        // The school value is the post's image URL. It is requested with a placeholder shown while
        // loading and an alert icon shown on error.
        imageLoader = VolleySingleton.getInstance(context).getImageLoader();
        imageLoader.get(profileData.getSchool(), ImageLoader.getImageListener(holder.photoView, R.drawable.placeholder, android.R.drawable.ic_dialog_alert));
        // phone holds the asker's avatar URL; website is a file name appended to the uploads path
        // to build the second avatar.
        Picasso.with(context).load(profileData.getPhone()).into(holder.userPhoto);
        Picasso.with(context).load("https://questions-app.example/uploads/users/" + profileData.getWebsite()).into(holder.tosPhoto);

        // Question and answer text go through decodeText and then Html.fromHtml, so the stored
        // text is URL-encoded HTML. LinkMovementMethod makes the links in it tappable.
        holder.questionView.setText(Html.fromHtml(decodeText(profileData.getFirstName())));
        holder.questionView.setMovementMethod(LinkMovementMethod.getInstance());
        holder.questionView.setTypeface(mediumTypeface);
        // Must come after the setText above, since it rewrites the link spans already in the text.
        makeLinksNoUnderline(holder.questionView);
        holder.answerView.setText(Html.fromHtml(decodeText(profileData.getLastName())));
        holder.answerView.setMovementMethod(LinkMovementMethod.getInstance());
        holder.tosView.setText(Html.fromHtml(decodeText(profileData.getCity())), TextView.BufferType.SPANNABLE);
        holder.tosView.setTypeface(regularTypeface);
        // country is shown twice; the like listener reads the target user from loginView2.
        holder.loginView.setText(profileData.getCountry());
        holder.loginView2.setText(profileData.getCountry());
        holder.dateView.setText(profileData.getBio());
        holder.likeCountView.setText(profileData.getCompany());
        holder.commentCountView.setText(profileData.getJob());
        holder.photoView.setImageUrl(profileData.getSchool(),imageLoader);
        // gender holds the post id, which the like listener and the long-press handler read back
        // from idView.
        holder.idView.setText(profileData.getGender());
        holder.container.setVisibility(View.GONE);

        // For a non-empty URL, photoUrlView gets the URL without its first 31 characters. The URL
        // must be at least that long, or substring throws.
        if (!profileData.getSchool().isEmpty()) {
            String droppedString = profileData.getSchool().substring(31);
            holder.photoUrlView.setText(droppedString);
        }
        // The image view is hidden when there is no URL or when the URL equals the fixed
        // anonymous-image address; otherwise it is shown again, which resets a recycled holder.
        if(profileData.getSchool().isEmpty() || profileData.getSchool().equals("https://questions-app.example/images/anonym.jpg")){
            holder.photoView.setVisibility(View.GONE);
        }else{
            holder.photoView.setVisibility(View.VISIBLE);
        }
        // youtube holds the like state: only the exact value "LIKED" shows the button as liked,
        // and any other value, such as "NOTLIKED", shows it unliked.
        holder.likeButton.setLiked(profileData.getYoutube().equals("LIKED"));

        // Replaced on every bind, so a recycled holder never keeps the previous item's listener.
        holder.likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // The ids are read from the views, so they belong to whichever item is currently
                // bound to this holder.
                String postId = holder.idView.getText().toString();
                String toUserId = holder.loginView2.getText().toString();
                // The count text must parse as an int, or NumberFormatException is thrown. For
                // example, "4" is shown as "5" before the request is sent.
                int previousCount = Integer.parseInt(holder.likeCountView.getText().toString());
                int  newCount = previousCount + 1;
                holder.likeCountView.setText(""+newCount);
                holder.likeButton.setLiked(true);
                // Writes the state back to the list so that a later rebind of this position shows
                // the button as liked.
                questions.get(position).setYoutube("LIKED");
                // Posts the credentials, the post id as qid and the target user. Both listeners
                // are empty, so neither success nor error changes the card.
                StringRequest sr = new StringRequest(Request.Method.POST, "https://questions-app.example/api/android/like",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                            }}, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("username", username);
                        params.put("password", password);
                        params.put("qid",postId);
                        params.put("user",toUserId);
                        return params;
                    }

                };
                requestQueue.add(sr);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                // Mirrors liked: the count drops, for example "5" to "4", the entry is marked
                // "NOTLIKED", and the same parameters are posted to the unlike endpoint.
                String postId = holder.idView.getText().toString();
                String toUserId = holder.loginView2.getText().toString();
                int previousCount = Integer.parseInt(holder.likeCountView.getText().toString());
                int  newCount = previousCount - 1;
                holder.likeCountView.setText(""+newCount);
                holder.likeButton.setLiked(false);
                questions.get(position).setYoutube("NOTLIKED");

                StringRequest sr = new StringRequest(Request.Method.POST, "https://questions-app.example/api/android/unlike",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                            }}, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("username", username);
                        params.put("password", password);
                        params.put("qid",postId);
                        params.put("user",toUserId);
                        return params;
                    }

                };
                requestQueue.add(sr);
            }
        });

        // Only the exact value "TRUE" enables the long-press menu; the else branch clears any
        // listener left over from a recycled holder.
        if(profileData.getLinkedin().equals("TRUE")){
            holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    String deleteLabel = context.getResources().getString(R.string.context_delete);
                    String editLabel = context.getResources().getString(R.string.title_activity_editanswer);
                    // The id is looked up under the card's parent view, so genId must be found
                    // within that parent.
                    View container = (View) view.getParent();
                    TextView textView = (TextView) container.findViewById(R.id.genId);
                    final String itemId = textView.getText().toString();
                    // Index 0 is delete and index 1 is edit, matching the cases of the switch
                    // below.
                    CharSequence[] options = new CharSequence[] {deleteLabel, editLabel};
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setItems(options, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // context must be a Feed activity, or the casts in both cases throw
                            // ClassCastException.
                            switch(which) {
                                case 0:
                                    ((Feed)context).deleteQuestion(itemId);
                                    // Uses the holder's current adapter position rather than the
                                    // captured one, because earlier removals may have shifted this
                                    // item.
                                    holder.removeItem(holder.getAdapterPosition());
                                    break;
                                case 1:
                                    ((Feed)context).editAnswer(itemId,profileData.getEmail());
                                    break;
                            }
                        }
                    });

                    builder.show();
                    return true;
                }
            });
        } else {
            holder.cardView.setOnLongClickListener(null);
        }
    }
    /*create view holder with the layout for the color setting*/
    public QuestionViewHolder createQuestionHolder(ViewGroup parent, int viewType) {
        QuestionViewHolder qvh;

        // The preference is read again each time a holder is created, so a change to it applies to
        // newly created cards only.
        SharedPreferences sharedPreferences =  context.getSharedPreferences("userdetails",Context.MODE_PRIVATE);
        colorSetting = sharedPreferences.getString("colors", "");
        // An empty or "off" setting selects the plain layout; any other value selects the coloured
        // one.
        if((colorSetting.equals("") || colorSetting.equals("off") || colorSetting.equals(null))){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.questions_list, parent, false);
            qvh = new QuestionViewHolder(v);
        }else{
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.questions_list_colored, parent, false);
            qvh = new QuestionViewHolder(v);
        }
        // This system medium font is replaced in bindQuestion by the Roboto Medium asset.
        qvh.questionView.setTypeface(Typeface.create("sans-serif-medium",Typeface.NORMAL));
        return qvh;
    }
}

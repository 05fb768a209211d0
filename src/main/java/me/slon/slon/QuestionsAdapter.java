/*
 * Shows a scrolling list of question-and-answer cards, one per ProfileData entry, and lets the
 * user like, unlike, delete or edit them. RecyclerView calls onCreateViewHolder, which picks a
 * plain or colored layout from a stored preference and wraps it in a QuestionViewHolder that looks
 * up its views once. onBindViewHolder then fills those views, loads images through Volley and
 * Picasso, and may fetch five suggested users for the card. Like, unlike and delete handlers
 * change the shared items list in place and post to the server through one request queue. Delete
 * and edit are handed to the host activity, which must be a Feed or a User.
 */
package me.slon.slon;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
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
import android.widget.Button;
import android.widget.ImageView;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over a list of ProfileData; every row is bound as a QuestionViewHolder, so
 * onBindViewHolder casts without checking.
 */
public class QuestionsAdapter extends RecyclerView.Adapter{
    /**
     * Package-private because the inner holder also edits it: like handlers update entries and
     * removeItem deletes them, so the caller's list changes too.
     */
    List<ProfileData> items;
    private Context context;
    /**
     * Last value read from preferences in createHolder; it decides which layout new rows use.
     */
    private String colorSetting;
    private Typeface fontRegular;
    private Typeface fontMedium;
    /**
     * Card media height in dp, set once in the constructor at 9/16 of the screen width.
     */
    private int mediaHeightDp;
    /**
     * Set from the most recent suggestions response; these fields are shared by every row, so the
     * last reply wins.
     */
    private String login1;

    /**
     * Sent with every like and unlike request made from this adapter.
     */
    private String username;
    private String password;
    /**
     * One queue per adapter for the suggestion, like and unlike POSTs.
     */
    private RequestQueue requestQueue;
    private String login2;
    private String login3;
    private String login4;
    private String login5;

    /**
     * Stores the list, the host context and the credentials, builds the request queue, loads both
     * Roboto fonts from assets, and derives the media height from the display width.
     */
    public QuestionsAdapter(List<ProfileData> items, Context context, String username, String password){
        super();
        this.items = items;
        this.context = context;
        this.username = username;
        this.password = password;
        requestQueue = Volley.newRequestQueue(context);
        fontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        fontMedium= Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Pixels divided by density give dp; for example, 1080 px at density 2.625 gives
        // round(411.43) = 411 dp.
        float density = context.getResources().getDisplayMetrics().density;
        int dpWidth  = Math.round(metrics.widthPixels / density);

        // 16:9 proportion of the screen width in dp
        mediaHeightDp = Math.round((float) dpWidth/16*9);

        // Prints the width, the width per sixteenth and the derived height to standard output.
        System.out.println("MIRA: " + dpWidth);
        System.out.println("MIRA: " + (float) dpWidth/16);
        System.out.println("MIRA: " + mediaHeightDp);

    }
    /**
     * URL-decodes first (plus signs become spaces, %XX becomes bytes) and then resolves Java
     * escapes, so "%5Cn" first becomes backslash-n and then a real newline; reversing the order
     * would leave the escape in the text.
     */
    private String decodeText(String toDecode){
        return StringEscapeUtils.unescapeJava(URLDecoder.decode(toDecode));
    }

    /**
     * Must run after the HTML text is set, because the URLSpans it replaces are created by
     * Html.fromHtml; each link keeps its URL and range but is drawn without an underline.
     */
    private void removeUnderlines(TextView textView) {
        Spannable spanText = new SpannableString(textView.getText());
        URLSpan[] spans = spanText.getSpans(0, spanText.length(), URLSpan.class);
        for(URLSpan span:spans) {

            int start = spanText.getSpanStart(span);
            int end = spanText.getSpanEnd(span);
            spanText.removeSpan(span);
            span  = new URLSpanNoUnderline(span.getURL());

            // Reuses the old start and end so the clickable range covers the same characters as
            // before.
            spanText.setSpan(span, start, end, 0);
        }
        // The copy is set back because the spans were swapped on the SpannableString, not on the
        // view's own text.
        textView.setText(spanText);
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((QuestionViewHolder) holder, position);
    }
    /**
     * Reassigned from the VolleySingleton on every bind and then used by both image calls below.
     */
    private ImageLoader imageLoader;
    /**
     * Fills a recycled holder for the item at position. Every view and listener is set again each
     * time, because the holder may still carry another row's state. The like handlers capture
     * position as it was at bind time.
     */
    public void bindItem(final QuestionViewHolder holder, final int position) {
        final ProfileData questionItem = items.get(position);
        imageLoader = VolleySingleton.getInstance(context).getImageLoader();

        // Shows the placeholder while the question photo loads and the alert icon if loading
        // fails.
        imageLoader.get(questionItem.getPhotoUrl(),
                ImageLoader.getImageListener(holder.photo,
                        R.drawable.placeholder,
                        android.R.drawable.ic_dialog_alert));

        Picasso.with(context).load(questionItem.getUserPhoto()).into(holder.userPhoto);

        // getTosPhoto holds a file name that is joined to a fixed uploads path before loading.
        Picasso.with(context).load("https://social.example/uploads/users/" +questionItem.getTosPhoto()).into(holder.tosPhoto);
        // Decode, parse the HTML, set the text, then strip underlines; LinkMovementMethod makes
        // the links in the text tappable.
        holder.questionText.setText(Html.fromHtml(decodeText(questionItem.getQuestion())));
        holder.questionText.setMovementMethod(LinkMovementMethod.getInstance());
        holder.questionText.setTypeface(fontMedium);
        removeUnderlines(holder.questionText);
        holder.answerText.setText(Html.fromHtml(decodeText(questionItem.getAnswer())));
        holder.answerText.setMovementMethod(LinkMovementMethod.getInstance());
        // SPANNABLE keeps the text in a form whose spans can still be changed after it is set.
        holder.tosText.setText(Html.fromHtml(decodeText(questionItem.getTosName())), TextView.BufferType.SPANNABLE);
        holder.tosText.setTypeface(fontRegular);
        holder.tosLogin.setText(questionItem.getTosLogin());
        // Second copy of the login; the like and unlike handlers read their "user" parameter from
        // this view.
        holder.tosLogin2.setText(questionItem.getTosLogin());
        holder.dateText.setText(questionItem.getDate());
        holder.likeCount.setText(questionItem.getLikeCount());
        holder.commentCount.setText(questionItem.getCommentCount());

        holder.photo.setImageUrl(questionItem.getPhotoUrl(), imageLoader);
        // The id kept in this view is read back by the like handlers and, under R.id.genId, by the
        // long-press menu.
        holder.questionId.setText(questionItem.getId());


        // Runs only for a non-empty URL and keeps the text from index 31 on, so the URL must have
        // at least 31 characters or substring throws.
        if(!questionItem.getPhotoUrl().isEmpty()){
            holder.photoUrl.setText(questionItem.getPhotoUrl().substring(31));
        }

        // Hidden first so that a recycled card does not keep showing suggestions that belong to
        // another row.
        holder.suggestionsLayout.setVisibility(View.GONE);

        // Exact, case-sensitive match on "true"; any other value leaves the section hidden.
        if(questionItem.getShowSuggestions().equals("true")){

            holder.suggestionsLayout.setVisibility(View.VISIBLE);

            // POSTs with no parameters. The reply must be a JSON object with keys name1 to name5,
            // login1 to login5, photo1 to photo5 and cover1 to cover5.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://social.example/api/ios/suggestions",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                // If any of the twenty keys is missing, getString throws, and the
                                // catch hides the section again.
                                JSONObject o = new JSONObject(response);

                                String name1 = o.getString("name1");
                                String login1 = o.getString("login1");
                                String photo1 = o.getString("photo1");
                                String cover1 = o.getString("cover1");

                                String name2 = o.getString("name2");
                                String login2 = o.getString("login2");
                                String photo2 = o.getString("photo2");
                                String cover2 = o.getString("cover2");

                                String name3 = o.getString("name3");
                                String login3 = o.getString("login3");
                                String photo3 = o.getString("photo3");
                                String cover3 = o.getString("cover3");

                                String name4 = o.getString("name4");
                                String login4 = o.getString("login4");
                                String photo4 = o.getString("photo4");
                                String cover4 = o.getString("cover4");

                                String name5 = o.getString("name5");
                                String login5 = o.getString("login5");
                                String photo5 = o.getString("photo5");
                                String cover5 = o.getString("cover5");

                                // Copies the logins into the adapter fields; the follow buttons
                                // below read the login views instead.
                                QuestionsAdapter.this.login1 = login1;
                                QuestionsAdapter.this.login2 = login2;
                                QuestionsAdapter.this.login3 = login3;
                                QuestionsAdapter.this.login4 = login4;
                                QuestionsAdapter.this.login5 = login5;

                                holder.name1.setText(name1);
                                holder.name2.setText(name2);
                                holder.name3.setText(name3);
                                holder.name4.setText(name4);
                                holder.name5.setText(name5);

                                // The "@" prefix stays in the view text, so the follow buttons
                                // pass "@name" to openUserProfile.
                                holder.loginView1.setText("@" + login1);
                                holder.loginView2.setText("@" + login2);
                                holder.loginView3.setText("@" + login3);
                                holder.loginView4.setText("@" + login4);
                                holder.loginView5.setText("@" + login5);

                               Picasso.with(context).load(photo1).into(holder.avatar1);
                               Picasso.with(context).load(photo2).into(holder.avatar2);
                               Picasso.with(context).load(photo3).into(holder.avatar3);
                               Picasso.with(context).load(photo4).into(holder.avatar4);
                               Picasso.with(context).load(photo5).into(holder.avatar5);

                               Picasso.with(context).load(cover1).into(holder.coverImage1);
                               Picasso.with(context).load(cover2).into(holder.coverImage2);
                               Picasso.with(context).load(cover3).into(holder.coverImage3);
                               Picasso.with(context).load(cover4).into(holder.coverImage4);
                               Picasso.with(context).load(cover5).into(holder.coverImage5);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                holder.suggestionsLayout.setVisibility(View.GONE);
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        // A network failure changes nothing, so the section stays visible with
                        // whatever it showed before.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // The suggestions request sends an empty form body.
                    Map<String, String> params = new HashMap<String, String>();
                    return params;
                }
            };
            requestQueue.add(stringRequest);
        }else {
            holder.suggestionsLayout.setVisibility(View.GONE);
        }


        // Set on every bind even when the suggestions are hidden; the cast needs the host context
        // to be a Feed, or a tap throws ClassCastException.
        holder.followButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               ((Feed) context).openUserProfile(holder.loginView1.getText().toString());
            }
        });
        holder.followButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((Feed) context).openUserProfile(holder.loginView2.getText().toString());
            }
        });
        holder.followButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((Feed) context).openUserProfile(holder.loginView3.getText().toString());
            }
        });
        holder.followButton4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((Feed) context).openUserProfile(holder.loginView4.getText().toString());
            }
        });
        holder.followButton5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((Feed) context).openUserProfile(holder.loginView5.getText().toString());
            }
        });


        // The photo is hidden when there is no URL or when it is the anonymous placeholder image;
        // otherwise it is shown, which undoes a GONE left over from recycling.
        if(questionItem.getPhotoUrl().isEmpty() || questionItem.getPhotoUrl().equals("https://social.example/images/anonym.jpg") ){
            holder.photo.setVisibility(View.GONE);
        }else{
            holder.photo.setVisibility(View.VISIBLE);
        }


        // Only the exact string "LIKED" counts as liked; anything else, including other casing,
        // shows as not liked.
        if (questionItem.getLikeState().equals("LIKED")){
            holder.likeButton.setLiked(true);
        }else {
            holder.likeButton.setLiked(false);
        }

        // Both handlers update the screen and the model first and then post to the server without
        // waiting. The server reply is ignored, so a failed request leaves the local count
        // changed.
        holder.likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                final String qid = holder.questionId.getText().toString();
                final String user = holder.tosLogin2.getText().toString();
                // Needs the count text to be an integer or parseInt throws; for example, "4"
                // becomes 5 on screen and in the model.
                int likes = Integer.parseInt(holder.likeCount.getText().toString());
                likes = likes + 1;
                holder.likeCount.setText(likes+"");
                holder.likeButton.setLiked(true);
                // Writes to the item at the bind-time position so the liked state survives a
                // rebind of this row.
                items.get(position).setLikeState("LIKED");
                items.get(position).setLikeNum(likes+"");
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://social.example/api/android/like",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        // The server receives the credentials, the question id, and the login of
                        // the user who answered, taken from tosLogin2.
                        params.put("username", username);
                        params.put("password", password);
                        params.put("qid", qid);
                        params.put("user", user);
                        return params;
                    }
                };
                requestQueue.add(stringRequest);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                final String qid = holder.questionId.getText().toString();
                final String user = holder.tosLogin2.getText().toString();
                // Same as liked but one lower; for example, "5" becomes 4, and the state becomes
                // "NOTLIKED".
                int likes = Integer.parseInt(holder.likeCount.getText().toString());
                likes = likes - 1;
                holder.likeCount.setText(likes+"");
                holder.likeButton.setLiked(false);
                items.get(position).setLikeState("NOTLIKED");
                items.get(position).setLikeNum(likes+"");
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://social.example/api/android/unlike",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("username", username);
                        params.put("password", password);
                        params.put("qid", qid);
                        params.put("user", user);
                        return params;
                    }
                };
                requestQueue.add(stringRequest);
            }
        });


        // Exact, uppercase "TRUE"; cards that cannot be edited get a null listener, so a recycled
        // card loses the menu.
        if(questionItem.getCanEdit().equals("TRUE")){
            holder.card.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {


                    String itemDelete = context.getResources().getString(R.string.context_delete);
                    String itemEdit = context.getResources().getString(R.string.title_activity_editanswer);
                    View parent = (View) view.getParent();
                    // Looks up the id view in the card's parent rather than through the holder.
                    TextView idView = (TextView) parent.findViewById(R.id.genId);
                    final String qid = idView.getText().toString();
                    // The order here fixes the switch below: index 0 deletes and index 1 edits.
                    final CharSequence[] options = { itemDelete, itemEdit };

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setItems(options, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            switch (item){
                                case 0:
                                    // A Feed host handles the delete; any other host is cast to
                                    // User, so hosts of other types throw.
                                    if (context instanceof Feed) ((Feed) context).deleteQuestion(qid); else ((User) context).deleteQuestion(qid);
                                    // getAdapterPosition gives the row's current index, which may
                                    // differ from the position captured when it was bound.
                                    holder.removeItem(holder.getAdapterPosition());
                                    break;
                                case 1:
                                    // Passes the raw answer, not the decoded HTML shown on the
                                    // card, to the editor of the host.
                                    if (context instanceof Feed) ((Feed) context).editAnswer(qid,questionItem.getRawAnswer()); else ((User) context).openEditAnswer(qid,questionItem.getRawAnswer());
                                    break;
                            }
                        }
                    });

                    builder.show();
                    // Returning true consumes the long press so no plain click follows.
                    return true;
                }
            });
        } else {
            holder.card.setOnLongClickListener(null);
        }
    }

    /**
     * Reads the "colors" setting from the "userdetails" preferences each time a holder is created;
     * a missing or empty value and "off" choose the plain layout, and anything else chooses the
     * colored one.
     */
    public QuestionViewHolder createHolder( ViewGroup parent, int viewType) {
        colorSetting = context.getSharedPreferences("userdetails",
                Context.MODE_PRIVATE).getString("colors", "");
        View v;
        if (colorSetting.equals("") || colorSetting.equals("off") || colorSetting.equals(null)) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.questions_list, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.questions_list_colored, parent, false);
        }
        QuestionViewHolder holder = new QuestionViewHolder(v);
        // A first typeface; bindItem later replaces it with the Roboto Medium asset font.
        holder.questionText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        return holder;
    }


    /**
     * Keeps URLSpan's link color and click behavior; only the underline is turned off, after the
     * parent sets up the paint.
     */
    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }
        @Override public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Inner, not static, so removeItem can reach the adapter's list and notify methods. Each card
     * holds five suggestion slots, each with a cover, avatar, name, login and follow button.
     */
    class QuestionViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView userPhoto;
        public CircleImageView tosPhoto;
        public TextView questionText;
        public TextView answerText;
        public TextView tosText;
        public TextView tosLogin;
        public TextView  tosLogin2;
        public TextView dateText;
        public TextView likeCount;
        public LikeButton likeButton;
        public TextView commentCount;
        public NetworkImageView photo;
        public TextView questionId;
        public TextView photoUrl;
        public CardView card;
        public LinearLayout suggestionsLayout;

        public ImageView coverImage1;
        public ImageView coverImage2;
        public ImageView coverImage3;
        public ImageView coverImage4;
        public ImageView coverImage5;

        public CircleImageView avatar1;
        public CircleImageView avatar2;
        public CircleImageView avatar3;
        public CircleImageView avatar4;
        public CircleImageView avatar5;

        public TextView name1;
        public TextView name2;
        public TextView name3;
        public TextView name4;
        public TextView name5;

        public TextView loginView1;
        public TextView loginView2;
        public TextView loginView3;
        public TextView loginView4;
        public TextView loginView5;

        public Button followButton1;
        public Button followButton2;
        public Button followButton3;
        public Button followButton4;
        public Button followButton5;


        /**
         * Finds every view once by id so binds don't search the tree again; ids missing from the
         * inflated layout leave those fields null.
         */
        public QuestionViewHolder(View itemView) {
            super(itemView);
            userPhoto = (CircleImageView) itemView.findViewById(R.id.genUserPhoto);
            tosPhoto = (CircleImageView) itemView.findViewById(R.id.tosPhoto);
            questionText = (TextView) itemView.findViewById(R.id.genQuestion);
            answerText = (TextView) itemView.findViewById(R.id.genAnswer);
            tosText = (TextView) itemView.findViewById(R.id.genTos);
            tosLogin = (TextView) itemView.findViewById(R.id.genToslogin);
            tosLogin2 = (TextView) itemView.findViewById(R.id.genToslogin2);
            dateText = (TextView) itemView.findViewById(R.id.genDate);
            likeCount = (TextView) itemView.findViewById(R.id.genLikenum);
            likeButton = (LikeButton) itemView.findViewById(R.id.genLikenumW);
            commentCount = (TextView) itemView.findViewById(R.id.genCommentnum);
            photo = (NetworkImageView) itemView.findViewById(R.id.genPhoto);
            questionId = (TextView) itemView.findViewById(R.id.genId);
            photoUrl = (TextView) itemView.findViewById(R.id.genPhotourl);
            card = (CardView) itemView.findViewById(R.id.cardRview);
            suggestionsLayout = (LinearLayout) itemView.findViewById(R.id.view4);

            coverImage1  = (ImageView) itemView.findViewById(R.id.cover_1);
            coverImage2  = (ImageView) itemView.findViewById(R.id.cover_2);
            coverImage3  = (ImageView) itemView.findViewById(R.id.cover_3);
            coverImage4  = (ImageView) itemView.findViewById(R.id.cover_4);
            coverImage5  = (ImageView) itemView.findViewById(R.id.cover_5);

            avatar1  = (CircleImageView) itemView.findViewById(R.id.avatar_1);
            avatar2  = (CircleImageView) itemView.findViewById(R.id.avatar_2);
            avatar3  = (CircleImageView) itemView.findViewById(R.id.avatar_3);
            avatar4  = (CircleImageView) itemView.findViewById(R.id.avatar_4);
            avatar5  = (CircleImageView) itemView.findViewById(R.id.avatar_5);

            name1  = (TextView) itemView.findViewById(R.id.name_1);
            name2  = (TextView) itemView.findViewById(R.id.name_2);
            name3  = (TextView) itemView.findViewById(R.id.name_3);
            name4  = (TextView) itemView.findViewById(R.id.name_4);
            name5  = (TextView) itemView.findViewById(R.id.name_5);

            loginView1  = (TextView) itemView.findViewById(R.id.login_1);
            loginView2  = (TextView) itemView.findViewById(R.id.login_2);
            loginView3  = (TextView) itemView.findViewById(R.id.login_3);
            loginView4  = (TextView) itemView.findViewById(R.id.login_4);
            loginView5  = (TextView) itemView.findViewById(R.id.login_5);

            followButton1  = (Button) itemView.findViewById(R.id.button_1);
            followButton2  = (Button) itemView.findViewById(R.id.button_2);
            followButton3  = (Button) itemView.findViewById(R.id.button_3);
            followButton4  = (Button) itemView.findViewById(R.id.button_4);
            followButton5  = (Button) itemView.findViewById(R.id.button_5);

        }

        /**
         * Removes the item from the shared list and animates its removal. It then rebinds the rows
         * from that index on, so their handlers pick up the new positions.
         */
        public void removeItem(int position) {
            items.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, items.size());
        }
    }
}

/*
 * Binds group posts to rows of the group_list layout and sends like and unlike requests for them.
 * Group supplies the UserData list and the login credentials. onBindViewHolder maps the reused
 * fields onto the row's views, showing the asker row, the question, the post text and one of five
 * photo grids chosen by the photo count. The like button changes the shown count and the post's
 * own fields at once, then calls sendLike, so a later rebind of the same post shows the new state.
 * PostViewHolder looks up every view once and groups the photo views by grid size.
 */
package me.slon.slon;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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

/**
 * Posts of a group page. Group fills each UserData from the group feed: photo = post text, name =
 * question, uid = asker photo URL, email = asker login (froms), social = anonym, pass = formatted
 * date, username = likes, language = comments, status = number of photos, city, address, phone,
 * website and bio = photo1..photo5 file names, country = post id, secret = group id, token = liked
 * ("1"). The row's clicks go to Group: openProfileU, openPhoto and openComments.
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.PostViewHolder> {
    /**
     * Each photo file name from the post is appended to this base to form its image URL.
     */
    private static final String MEDIA_URL = "https://service.example/uploads/groupmedia/";

    /**
     * Kept by reference, so the caller's changes to the list show once it notifies the adapter.
     */
    List<UserData> posts;
    private Context context;
    private String username;
    private String password;

    public GroupAdapter(List<UserData> posts, Context context, String username, String password) {
        this.posts = posts;
        this.context = context;
        this.username = username;
        this.password = password;
    }

    /**
     * URL-decodes, then resolves Java escapes; the bind code then parses the result as HTML.
     */
    private String decodeText(String s) {
        return StringEscapeUtils.unescapeJava(URLDecoder.decode(s));
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_list, parent, false);
        return new PostViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PostViewHolder holder, int position) {
        final UserData post = posts.get(position);

        // The asker row is hidden when social is missing or "1" (anonymous), or when there is no
        // login; otherwise the login is shown both with and without "@", and the photo is loaded
        // only when a URL is present.
        if (post.getSocial() == null || post.getSocial().equals("1") || post.getEmail() == null || post.getEmail().isEmpty()) {
            holder.fromRow.setVisibility(View.GONE);
        } else {
            holder.fromRow.setVisibility(View.VISIBLE);
            holder.fromText.setText("@" + post.getEmail());
            holder.fromLogin.setText(post.getEmail());
            if (post.getUid() != null && !post.getUid().isEmpty()) {
                Picasso.with(context).load(post.getUid()).into(holder.fromPhoto);
            }
        }

        // The question and the post text are each hidden when empty, so a post may show either,
        // both or neither; LinkMovementMethod makes links in the HTML tappable.
        if (post.getName() == null || post.getName().isEmpty()) {
            holder.questionText.setVisibility(View.GONE);
        } else {
            holder.questionText.setVisibility(View.VISIBLE);
            holder.questionText.setText(Html.fromHtml(decodeText(post.getName())));
            holder.questionText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (post.getPhoto() == null || post.getPhoto().isEmpty()) {
            holder.postText.setVisibility(View.GONE);
        } else {
            holder.postText.setVisibility(View.VISIBLE);
            holder.postText.setText(Html.fromHtml(decodeText(post.getPhoto())));
            holder.postText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // The five file fields are read in this fixed order, so files[k] is the post's k-th photo.
        String[] files = {post.getCity(), post.getAddress(), post.getPhone(), post.getWebsite(), post.getBio()};
        int count = 0;
        // Only a single digit from 1 to 5 counts; null, "0", "6" or "12" leave count at 0, which
        // hides every grid.
        if (post.getStatus() != null && post.getStatus().matches("[1-5]")) {
            count = Integer.parseInt(post.getStatus());
        }
        // At most one grid is shown, the one whose size equals count. Every row is set on each
        // bind because a recycled holder keeps the visibility left by the post it showed before.
        for (int n = 1; n <= 5; n++) {
            holder.photoRows[n - 1].setVisibility(n == count ? View.VISIBLE : View.GONE);
        }
        if (count > 0) {
            // photos[count - 1] holds exactly count views, so k stays in range. With status "3",
            // the three-photo grid shows city, address and phone in photo31, photo32 and photo33,
            // and each file name is also written into the matching url view.
            for (int k = 0; k < count; k++) {
                holder.photoUrls[count - 1][k].setText(files[k]);
                Picasso.with(context).load(MEDIA_URL + files[k]).into(holder.photos[count - 1][k]);
            }
        }

        // These fields hold strings Group has already formatted, and they are shown unchanged.
        holder.dateText.setText(post.getPass());
        holder.likeCount.setText(post.getUsername());
        holder.commentCount.setText(post.getLanguage());
        holder.postId.setText(post.getCountry());

        // The liked state comes from the token; only the exact string "1" counts as liked.
        holder.likeButton.setLiked("1".equals(post.getToken()));
        // A new listener is set on each bind because the holder is reused for other posts; it
        // captures this bind's post and holder.
        holder.likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // The count is read back from the view and raised by one, so "7" becomes 8. It is
                // also stored into the post so that a rebind after scrolling keeps it, and the
                // request goes out after the display is already updated.
                int likes = Integer.parseInt(holder.likeCount.getText().toString()) + 1;
                holder.likeCount.setText(likes + "");
                post.setUsername(likes + "");
                post.setToken("1");
                sendLike("like", post.getCountry(), post.getSecret());
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                // Mirrors liked: one is taken off the shown count, and the token becomes "0" so a
                // rebind shows the button unliked.
                int likes = Integer.parseInt(holder.likeCount.getText().toString()) - 1;
                holder.likeCount.setText(likes + "");
                post.setUsername(likes + "");
                post.setToken("0");
                sendLike("unlike", post.getCountry(), post.getSecret());
            }
        });
    }

    /**
     * Posts like or unlike for one post, with the group id as the user to notify. The reply is
     * ignored.
     */
    private void sendLike(String action, final String postId, final String groupId) {
        // action is the last path segment, so "like" and "unlike" reach different endpoints with
        // the same parameters.
        StringRequest request = new StringRequest(Request.Method.POST, "https://service.example/api/android/" + action,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                params.put("qid", postId);
                params.put("user", groupId);
                return params;
            }
        };
        // Each call creates a fresh queue for its single request.
        Volley.newRequestQueue(context).add(request);
    }

    /**
     * Caches the row's views so binding does no lookups; the three arrays are indexed by grid size
     * minus one.
     */
    class PostViewHolder extends RecyclerView.ViewHolder {
        LinearLayout fromRow;
        CircleImageView fromPhoto;
        TextView fromText, fromLogin, questionText, postText, dateText, likeCount, commentCount, postId;
        LikeButton likeButton;
        LinearLayout[] photoRows = new LinearLayout[5];
        /**
         * The constructor fills the inner arrays with 1 to 5 entries, matching the grid size; the
         * bind loop relies on this.
         */
        ImageView[][] photos = new ImageView[5][];
        TextView[][] photoUrls = new TextView[5][];

        PostViewHolder(View itemView) {
            super(itemView);
            fromRow = (LinearLayout) itemView.findViewById(R.id.fromRow);
            fromPhoto = (CircleImageView) itemView.findViewById(R.id.genUserPhoto);
            fromText = (TextView) itemView.findViewById(R.id.genFrom);
            fromLogin = (TextView) itemView.findViewById(R.id.genToslogin);
            questionText = (TextView) itemView.findViewById(R.id.genQuestion);
            postText = (TextView) itemView.findViewById(R.id.genPost);
            dateText = (TextView) itemView.findViewById(R.id.genDate);
            likeCount = (TextView) itemView.findViewById(R.id.genLikenum);
            commentCount = (TextView) itemView.findViewById(R.id.genCommentnum);
            postId = (TextView) itemView.findViewById(R.id.genId);
            likeButton = (LikeButton) itemView.findViewById(R.id.genLikenumW);

            photoRows[0] = (LinearLayout) itemView.findViewById(R.id.photos1);
            photoRows[1] = (LinearLayout) itemView.findViewById(R.id.photos2);
            photoRows[2] = (LinearLayout) itemView.findViewById(R.id.photos3);
            photoRows[3] = (LinearLayout) itemView.findViewById(R.id.photos4);
            photoRows[4] = (LinearLayout) itemView.findViewById(R.id.photos5);
            photos[0] = new ImageView[]{(ImageView) itemView.findViewById(R.id.photo1)};
            photoUrls[0] = new TextView[]{(TextView) itemView.findViewById(R.id.photo1url)};
            photos[1] = new ImageView[]{(ImageView) itemView.findViewById(R.id.photo21), (ImageView) itemView.findViewById(R.id.photo22)};
            photoUrls[1] = new TextView[]{(TextView) itemView.findViewById(R.id.photo21url), (TextView) itemView.findViewById(R.id.photo22url)};
            photos[2] = new ImageView[]{(ImageView) itemView.findViewById(R.id.photo31), (ImageView) itemView.findViewById(R.id.photo32),
                    (ImageView) itemView.findViewById(R.id.photo33)};
            photoUrls[2] = new TextView[]{(TextView) itemView.findViewById(R.id.photo31url), (TextView) itemView.findViewById(R.id.photo32url),
                    (TextView) itemView.findViewById(R.id.photo33url)};
            photos[3] = new ImageView[]{(ImageView) itemView.findViewById(R.id.photo41), (ImageView) itemView.findViewById(R.id.photo42),
                    (ImageView) itemView.findViewById(R.id.photo43), (ImageView) itemView.findViewById(R.id.photo44)};
            photoUrls[3] = new TextView[]{(TextView) itemView.findViewById(R.id.photo41url), (TextView) itemView.findViewById(R.id.photo42url),
                    (TextView) itemView.findViewById(R.id.photo43url), (TextView) itemView.findViewById(R.id.photo44url)};
            photos[4] = new ImageView[]{(ImageView) itemView.findViewById(R.id.photo51), (ImageView) itemView.findViewById(R.id.photo52),
                    (ImageView) itemView.findViewById(R.id.photo53), (ImageView) itemView.findViewById(R.id.photo54),
                    (ImageView) itemView.findViewById(R.id.photo55)};
            photoUrls[4] = new TextView[]{(TextView) itemView.findViewById(R.id.photo51url), (TextView) itemView.findViewById(R.id.photo52url),
                    (TextView) itemView.findViewById(R.id.photo53url), (TextView) itemView.findViewById(R.id.photo54url),
                    (TextView) itemView.findViewById(R.id.photo55url)};
        }
    }
}

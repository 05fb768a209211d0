/*
 * Shows one group: a header of group details fetched as JSON, and a feed of posts that loads page
 * by page into a RecyclerView as the list is scrolled to its end. onCreate reads the credentials
 * and group id from intent extras or from a data URI, binds the views, then starts fetchGroup and
 * the first loadNextPage. parseGroup fills the header and stores in the shared subscribed field
 * whether the group is the viewer's own, which the cover and photo click handlers then read. Feed
 * pages pass from buildFeedRequest into addPosts, while the loading flag and pageNumber keep page
 * requests from overlapping. Images picked for the cover or photo go through onActivityResult into
 * UploadImageTask, which posts them as Base64 JPEG from a background thread.
 */
package me.slon.slon;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import de.hdodenhof.circleimageview.CircleImageView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View.OnScrollChangeListener and View.setOnScrollChangeListener exist only from API 23, which
 * this annotation marks for lint.
 */
@TargetApi(Build.VERSION_CODES.M)
public class Group extends AppCompatActivity
    implements View.OnScrollChangeListener {

  /**
   * Log tag used only by the upload failure log in UploadImageTask; its text is MainActivity's
   * simple class name, so those entries appear under that tag.
   */
  private static final String TAG = MainActivity.class.getSimpleName();
  /**
   * subscribed is null until parseGroup runs, then "yes" only when the server marks the group as
   * the viewer's own, and "no" otherwise; handlers test "yes".equals(subscribed), so null counts
   * as "no". photoUrl is filled by parseGroup and read by the photo click handler. imageStamp is
   * set to the current time in seconds whenever an image is picked.
   */
  private String subscribed, username, password, groupId, photoUrl, imageStamp;
  /**
   * Its label, colours and click action are replaced each time parseGroup runs, so it always
   * reflects the latest header response.
   */
  private Button subscribeButton;
  /**
   * The count views show other values than their names say: in parseGroup answersCountText gets
   * replies, likesCountText gets posts, subscribersCountText gets photos and groupsCountText gets
   * videos.
   */
  private TextView actionBarTitle, titleText, categoryText,
      answersCountText, likesCountText, subscribersCountText,
      groupsCountText;
  private CircleImageView photoView;
  /**
   * Never assigned in this class, so it may stay null; each use below checks for null first.
   */
  private ProgressBar photoProgressBar;
  /**
   * hiddenCoverView works as a decoding surface: onActivityResult loads a picked image into it and
   * takes the Bitmap back out of its drawable.
   */
  private ImageView coverView, hiddenCoverView;
  private RecyclerView feedView;
  /**
   * The adapter wraps the same feedItems list that addPosts appends to, which is why a
   * notifyDataSetChanged call is enough to show new posts.
   */
  private RecyclerView.Adapter feedAdapter;
  private RecyclerView.LayoutManager layoutManager;
  private RequestQueue requestQueue;
  private List<UserData> feedItems;
  /**
   * Next page to request, starting at 1. loadNextPage raises it as soon as a request is queued,
   * and the error callback lowers it again so that the failed page is asked for next time.
   */
  private int pageNumber = 1;
  /**
   * True from queueing a page until its response or error arrives; loadNextPage returns early
   * while it is set, so bursts of scroll events queue only one request.
   */
  private boolean loading;

  /**
   * Expects {"result":[{...}]} and reads only the first element. Keys are read in order, and a
   * missing key or bad JSON stops reading there: if "about" is absent, about and every later field
   * (category, sub, replies, posts, photos, videos) keep their "" defaults, and the UI below is
   * still updated with them.
   */
  private void parseGroup(final String response) {
    String name = "", photo = "", cover = "", subscribers = "",
        mine = "", about = "", category = "", sub = "", replies = "",
        posts = "", photos = "", videos = "";

    try {
      JSONObject jsonObject = new JSONObject(response);
      JSONArray jsonArray = jsonObject.getJSONArray("result");
      JSONObject j = jsonArray.getJSONObject(0);
      name = j.getString("name");
      photo = j.getString("photo");
      cover = j.getString("cover");
      subscribers = j.getString("subscribers");
      mine = j.getString("mine");
      about = j.getString("about");
      category = j.getString("category");
      sub = j.getString("sub");
      replies = j.getString("replies");
      posts = j.getString("posts");
      photos = j.getString("photos");
      videos = j.getString("videos");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    titleText.setText(decodeText(name));
    // The subscriber total is shown as the raw server value followed by the gr_9 label, e.g. "42 "
    // plus that label.
    TextView subNum = (TextView) findViewById(R.id.gSubnum);
    subNum.setText(subscribers + " " + getString(R.string.gr_9));
    // Category codes "1" to "24" pick the matching cat_N string; any other value, including the ""
    // left by a failed parse, leaves categoryText as it was.
    if (category.equals("1")) {
      categoryText.setText(getString(R.string.cat_1));
    } else if (category.equals("2")) {
      categoryText.setText(getString(R.string.cat_2));
    } else if (category.equals("3")) {
      categoryText.setText(getString(R.string.cat_3));
    } else if (category.equals("4")) {
      categoryText.setText(getString(R.string.cat_4));
    } else if (category.equals("5")) {
      categoryText.setText(getString(R.string.cat_5));
    } else if (category.equals("6")) {
      categoryText.setText(getString(R.string.cat_6));
    } else if (category.equals("7")) {
      categoryText.setText(getString(R.string.cat_7));
    } else if (category.equals("8")) {
      categoryText.setText(getString(R.string.cat_8));
    } else if (category.equals("9")) {
      categoryText.setText(getString(R.string.cat_9));
    } else if (category.equals("10")) {
      categoryText.setText(getString(R.string.cat_10));
    } else if (category.equals("11")) {
      categoryText.setText(getString(R.string.cat_11));
    } else if (category.equals("12")) {
      categoryText.setText(getString(R.string.cat_12));
    } else if (category.equals("13")) {
      categoryText.setText(getString(R.string.cat_13));
    } else if (category.equals("14")) {
      categoryText.setText(getString(R.string.cat_14));
    } else if (category.equals("15")) {
      categoryText.setText(getString(R.string.cat_15));
    } else if (category.equals("16")) {
      categoryText.setText(getString(R.string.cat_16));
    } else if (category.equals("17")) {
      categoryText.setText(getString(R.string.cat_17));
    } else if (category.equals("18")) {
      categoryText.setText(getString(R.string.cat_18));
    } else if (category.equals("19")) {
      categoryText.setText(getString(R.string.cat_19));
    } else if (category.equals("20")) {
      categoryText.setText(getString(R.string.cat_20));
    } else if (category.equals("21")) {
      categoryText.setText(getString(R.string.cat_21));
    } else if (category.equals("22")) {
      categoryText.setText(getString(R.string.cat_22));
    } else if (category.equals("23")) {
      categoryText.setText(getString(R.string.cat_23));
    } else if (category.equals("24")) {
      categoryText.setText(getString(R.string.cat_24));
    }
    // COVER
    TextView coverUrl = (TextView) findViewById(R.id.coverUrl);
    // The cover URL is kept as the text of the coverUrl view rather than in a field; the cover
    // popup menu and openCover read it back from there.
    coverUrl.setText(cover);
    // LABELS
    answersCountText.setText(replies);
    likesCountText.setText(posts);
    subscribersCountText.setText(photos);
    groupsCountText.setText(videos);
    // SUBSCRIBE BUTTON SETTER
    if (mine.equals("1")) {
      subscribeButton.setText(getString(R.string.gr_10));
      subscribeButton.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.gsub));
      subscribeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Settings receives the same credentials this screen was started with.
          Intent intent = new Intent(Group.this, Settings.class);
          intent.putExtra("username", username);
          intent.putExtra("password", password);
          startActivity(intent);
        }
      });
      subscribed = "yes";
    } else if (sub.equals("1")) {
      subscribeButton.setText(getString(R.string.subs_2));
      subscribeButton.setBackground(getDrawable(R.drawable.gsub_2));
      subscribeButton.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.gsub));
      subscribeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // unsubscribe calls fetchGroup again on success, and that rerun of parseGroup swaps this
          // button back to the subscribe state, so no local toggle state is kept.
          unsubscribe(groupId);
        }
      });
      subscribed = "no";
    } else {
      subscribeButton.setText(getString(R.string.subs_1));
      subscribeButton.setBackground(getDrawable(R.drawable.gsub));
      subscribeButton.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.white));
      subscribeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // On success subscribe also calls fetchGroup, and the fresh header then shows the
          // unsubscribe state.
          subscribe(groupId);
        }
      });
      subscribed = "no";
    }
    // Until the first header response arrives photoUrl is null, so tapping the photo before then
    // passes a null URL to Photo.
    photoUrl = photo;
    // ABOUT
    TextView aboutText = (TextView) findViewById(R.id.gAbout);
    // An empty about, including the "" left when parsing failed, hides the view altogether instead
    // of showing a blank line.
    if (about.isEmpty()) {
      aboutText.setVisibility(View.GONE);
    } else {
      aboutText.setText(decodeText(about));
      aboutText.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Turns each post object of a feed page into a UserData and appends it to feedItems. The
   * JSONException catch is inside the loop, so an item with a missing key keeps whatever was set
   * before the failing key and is still added.
   */
  private void addPosts(JSONArray response) {
    for (int i = 0; i < response.length(); i++) {

      UserData feedU = new UserData();

      try {
        JSONObject o = response.getJSONObject(i);

        // The UserData setter names do not describe what is stored; each JSON key goes into a
        // fixed slot, as the trailing notes show, and the feed's adapter sees the values in those
        // slots.
        feedU.setPhoto(o.getString("post"));
        feedU.setName(o.getString("question"));
        feedU.setUid(o.getString("userphoto"));
        feedU.setEmail(o.getString("froms"));
        feedU.setBd(o.getString("ifuser"));
        feedU.setSocial(o.getString("anonym"));
        // The server gives seconds, while formatLastSeen takes milliseconds: "date" "1000" becomes
        // 1,000,000 ms before formatting.
        String lSeen = formatLastSeen(Long.parseLong(o.getString("date")) * 1000L);
        feedU.setPass(lSeen); // formatted date
        feedU.setUsername(o.getString("likenum")); // likes
        feedU.setLanguage(o.getString("commentnum")); // comments
        feedU.setStatus(o.getString("photo_num")); // number of photos
        feedU.setCity(o.getString("photo1")); // one
        feedU.setAddress(o.getString("photo2")); // two
        feedU.setPhone(o.getString("photo3")); // three
        feedU.setWebsite(o.getString("photo4")); // four
        feedU.setBio(o.getString("photo5")); // five
        feedU.setRole(o.getString("video")); // video
        feedU.setCountry(o.getString("id")); // genid
        // Each item also carries the group id, taken from the activity and not from the JSON.
        feedU.setSecret(groupId); // group

        // liked is normalised: only a server value of exactly "1" gives "1", and any other value
        // gives "0".
        String liked = "0";

        if (o.getString("liked").equals("1")) {
          liked = "1";
        }

        feedU.setToken(liked); // liked

      } catch (JSONException e) {
        e.printStackTrace();
      }

      feedItems.add(feedU);

    }

    // The whole list is re-bound after each page, not just the new range.
    feedAdapter.notifyDataSetChanged();
  }

  /**
   * The page number is captured in the request when it is built, so raising pageNumber right after
   * queueing does not change the page in flight.
   */
  private void loadNextPage() {
    if (loading) {
      return;
    }
    loading = true;
    requestQueue.add(buildFeedRequest(pageNumber));
    pageNumber++;
  }

  /**
   * The URL carries the credentials and group id as query parameters; username and password are
   * URI-encoded, but groupId is appended as given.
   */
  private JsonArrayRequest buildFeedRequest(final int pn) {

    String url = "https://service.example/api/action.php?do=getgroupfeed&page="
        + String.valueOf(pn) + "&username=" + Uri.encode(username) + "&password="
        + Uri.encode(password) + "&user=" + groupId;
    JsonArrayRequest request = new JsonArrayRequest(
        url,
        new Response.Listener<JSONArray>() {
          @Override
          public void onResponse(JSONArray response) {
            // The flag is cleared before parsing, so a failure while parsing the page still lets a
            // later scroll request more.
            loading = false;
            // Parsing logic
            if (response.length() == 1) {
              try {
                JSONObject object = response.getJSONObject(0);
                String over = object.getString("over");
                if (over.equals("yes")) {
                  LinearLayout linearLayout = (LinearLayout) findViewById(R.id.nestedView);
                  LayoutInflater layoutInflater =
                      (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                  layoutInflater.inflate(R.layout.group_empth, linearLayout);
                }
                if (over.equals("no")) {
                  addPosts(response);
                }
              } catch (JSONException e) {
                e.printStackTrace();
              }
            } else {
              addPosts(response);
            }

          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            // Clearing the flag and undoing loadNextPage's increment makes the next scroll retry
            // the same page.
            loading = false;
            pageNumber--;
          }
        }
    );
    return request;

  }

  /**
   * Loads the group header as a plain string and passes it to parseGroup. It builds its own new
   * request queue instead of using the requestQueue field; subscribe and unsubscribe also call it
   * to refresh the header.
   */
  private void fetchGroup() {

    String url =
        "https://service.example/api/action.php?do=getgroup&username=" + Uri.encode(username) +
            "&password=" + Uri.encode(password) + "&group=" + groupId;

    StringRequest strReq = new StringRequest(
        url, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        // On success
        parseGroup(response);
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // On failure
        Toast.makeText(Group.this,
            String.valueOf(error.getMessage()), Toast.LENGTH_LONG).show();
      }
    });

    RequestQueue requestQueue = Volley.newRequestQueue(this);
    // Add fetch to requestQueue
    requestQueue.add(strReq);

  }

  /**
   * Builds a relative age on local calendar days. Both instants are shifted by the default time
   * zone offset and divided by the day length, so 23:00 yesterday against 01:00 today gives
   * daysAgo 1, not 0. Any exception leaves the result "xx".
   */
  private String formatLastSeen(long time) {

    String lStr = "xx";
    long curTime = System.currentTimeMillis();
    try {
      SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
      SimpleDateFormat sdf2 = new SimpleDateFormat("DDD");

      Date tempDateCurrent = new Date(curTime);
      Date lastSeen = new Date(time);
      String thenDayOfYear = sdf2.format(lastSeen);
      String currentDayOfYear = sdf2.format(tempDateCurrent);

      int daysAgo = (int) ((curTime + TimeZone.getDefault().getOffset(curTime)) / DateUtils.DAY_IN_MILLIS - (time + TimeZone.getDefault().getOffset(time)) / DateUtils.DAY_IN_MILLIS);
      // 0 days shows the clock time, e.g. "9:05" from the H:mm pattern; 1 day shows the
      // lastseen_yes text; 2 to 6 days show the count plus lastseen_d, e.g. "4 ".
      if (daysAgo < 7 && daysAgo >= 0) {
        if (daysAgo == 1) {
          lStr = getString(R.string.lastseen_yes);
        } else if (daysAgo == 0) {
          lStr = sdf.format(lastSeen);
        } else {
          lStr = daysAgo + " " + getString(R.string.lastseen_d);
        }
      } else {
        // A negative daysAgo is a timestamp after now; it is recomputed from day-of-year numbers
        // as today's day + 365 - that day. Today day 10 and that day 12 give 363, which then
        // reaches the month branch.
        if (daysAgo < 0) {
          int currentYearAsDays = Integer.parseInt(currentDayOfYear);
          int nextYearAsDays = 365;
          currentYearAsDays += nextYearAsDays;
          daysAgo = currentYearAsDays - Integer.parseInt(thenDayOfYear);
        }
        // Integer division already rounds down before Math.ceil runs: 20 days gives 20 / 7 = 2
        // weeks, and 59 days gives 8.
        if (daysAgo < 60) {
          int daysPerWeek = 7;
          int weeksCount = daysAgo / daysPerWeek;
          double weeksAgo = Math.ceil(weeksCount);
          int weeksAgo2 = (int) weeksAgo;
          lStr = weeksAgo2 + " " + getString(R.string.lastseen_w);
        } else {
          // From 60 days on months are 30 days long: 75 days gives 75 / 30 = 2, and 365 gives 12.
          int daysPerMonth = 30;
          int monthsCount = daysAgo / daysPerMonth;
          double monthAgo = Math.ceil(monthsCount);
          int monthAgo2 = (int) monthAgo;
          lStr = monthAgo2 + " " + getString(R.string.lastseen_m);
        }
      }
    } catch (Exception e) {

    }
    return lStr;
  }

  /**
   * Builds an application/x-www-form-urlencoded body, encoding each key and value as UTF-8 and
   * joining the pairs with "&". Pair order follows HashMap iteration and is not fixed, and an
   * empty map gives "".
   */
  private String encodeParams(HashMap<String, String> params)
      throws UnsupportedEncodingException {
    StringBuilder sbPost = new StringBuilder();
    boolean isFirst = true;
    for (Map.Entry<String, String> entry : params.entrySet()) {
      if (isFirst)
        isFirst = false;
      else
        sbPost.append("&");

      sbPost.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
      sbPost.append("=");
      sbPost.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
    }

    return sbPost.toString();
  }

  /**
   * Asks the server to subscribe the viewer to the given id. Only a body that is exactly "success"
   * after trimming counts; any other body is ignored silently, and a network error shows its
   * message as a toast.
   */
  private void subscribe(final String user) {
    String registerURL =
        "https://service.example/api/action.php?do=subscribe&username=" + Uri.encode(username) +
            "&password=" + Uri.encode(password) + "&user=" + user;

    // Request a string response from the provided URL.
    StringRequest stringRequest = new StringRequest(
        registerURL,
        new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            if (response.trim().equals("success")) {
              Toast.makeText(Group.this, getString(R.string.subscribed_1), Toast.LENGTH_LONG).show();
              fetchGroup();
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Toast.makeText(Group.this, String.valueOf(error.getMessage()), Toast.LENGTH_LONG).show();
      }
    });
    // Add the request to the RequestQueue.
    RequestQueue requestQueue = Volley.newRequestQueue(this);
    // Add fetch to requestQueue
    requestQueue.add(stringRequest);
  }

  /**
   * Mirror of subscribe for leaving the group: the same "success" check and the same header
   * refresh through fetchGroup.
   */
  private void unsubscribe(final String user) {
    String registerURL = "https://service.example/api/action.php?do=unsubscribe&username=" +
        Uri.encode(username) + "&password=" + Uri.encode(password) + "&user=" + user;
    // Request a string response from the provided URL.
    StringRequest stringRequest = new StringRequest(
        registerURL,
        new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            if (response.trim().equals("success")) {
              Toast.makeText(Group.this, getString(R.string.subscribed_2), Toast.LENGTH_LONG).show();
              fetchGroup();
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Toast.makeText(Group.this, String.valueOf(error.getMessage()), Toast.LENGTH_LONG).show();
      }
    });
    // Add the request to the RequestQueue.
    RequestQueue requestQueue = Volley.newRequestQueue(this);
    // Add fetch to requestQueue
    requestQueue.add(stringRequest);
  }

  /**
   * True only when the adapter's last position is completely visible. An empty adapter or
   * NO_POSITION gives false, so scrolling an empty list never pages by itself. The layout manager
   * must be a LinearLayoutManager for the cast to work.
   */
  private boolean isLastItemVisible(RecyclerView recyclerView) {
    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
    if (adapter.getItemCount() == 0) {
      return false;
    }
    int lastVisibleItemPosition = ((LinearLayoutManager)
        recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
    if (lastVisibleItemPosition == RecyclerView.NO_POSITION) {
      return false;
    } else if (lastVisibleItemPosition == adapter.getItemCount() - 1) {
      return true;
    }
    return false;
  }

  /**
   * Draws each character from 36 digits and lowercase letters using java.util.Random, so names
   * built from it are distinct only by chance: 35 characters gives 36^35 possibilities.
   */
  private static String randomString(int length) {
    String letters = "0123456789qwertyuiopasdfghjklzxcvbnm";
    Random rand = new Random();
    StringBuilder buf = new StringBuilder(length);
    for (int i = 0; i < length; i++) {
      buf.append(letters.charAt(rand.nextInt(letters.length())));
    }
    return buf.toString();
  }

  /**
   * type is "cover" or "photo" as passed by the two edit menus. The success body is ignored and
   * nothing here reloads the header, so the screen keeps the old image until fetchGroup runs
   * again.
   */
  private void deleteImage(final String type) {
    String registerURL =
        "https://service.example/api/action.php?do=deleteimage&username=" +
            Uri.encode(username) + "&password=" + Uri.encode(password) + "&type=" + type + "&group=" + groupId;
    // Request a string response from the provided URL.
    StringRequest stringRequest = new StringRequest(
        registerURL,
        new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Toast.makeText(Group.this, String.valueOf(error.getMessage()), Toast.LENGTH_LONG).show();
      }
    });
    // Add the request to the RequestQueue.
    RequestQueue requestQueue = Volley.newRequestQueue(this);
    // Add fetch to requestQueue
    requestQueue.add(stringRequest);
  }

  /**
   * URL-decodes first, so "+" becomes a space and %XX sequences become characters, then resolves
   * Java escapes. "Hi%2C+%5Cn" becomes "Hi, \n" and then "Hi, " followed by a real newline.
   */
  private String decodeText(String input) {
    input = URLDecoder.decode(input);
    return StringEscapeUtils.unescapeJava(input);
  }

  /**
   * Request code 1 marks a cover pick and 2 a profile photo pick; onActivityResult dispatches on
   * these codes.
   */
  private void pickCover() {
    Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction(Intent.ACTION_GET_CONTENT);
    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
  }

  private void pickProfilePhoto() {
    Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction(Intent.ACTION_GET_CONTENT);
    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A picked image is decoded by setting it on hiddenCoverView and taking the Bitmap back from
    // its drawable; the cast needs that drawable to be a BitmapDrawable.
    if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
      Uri theCover = data.getData();
      hiddenCoverView.setImageURI(theCover);
      imageStamp = String.valueOf(System.currentTimeMillis() / 1000);
      // Convert to bitmap
      Bitmap bitmap = ((BitmapDrawable) hiddenCoverView.getDrawable()).getBitmap();
      // The 35 random characters plus ".jpg" become the upload's file name, and "cover" routes it
      // to the cover endpoint.
      String uniqueId = randomString(35);
      UploadImageTask uploadTask = new UploadImageTask(bitmap, uniqueId, "cover");
      uploadTask.execute();
    }
    if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
      Uri theCover = data.getData();
      hiddenCoverView.setImageURI(theCover);
      imageStamp = String.valueOf(System.currentTimeMillis() / 1000);
      // Convert to bitmap
      Bitmap bitmap = ((BitmapDrawable) hiddenCoverView.getDrawable()).getBitmap();
      String uniqueId = randomString(35);
      // Same flow as the cover branch, but "profile" makes UploadImageTask use the photo endpoint
      // and the photo progress bar.
      UploadImageTask uploadTask = new UploadImageTask(bitmap, uniqueId, "profile");
      uploadTask.execute();
    }
    // Request code 3 brings back a result text in the "theresult" extra, which is shown as a
    // toast.
    if (requestCode == 3 && resultCode == RESULT_OK && data != null) {
      String result = data.getStringExtra("theresult");
      Toast.makeText(this, result, Toast.LENGTH_LONG).show();
    }

  }

  /**
   * Views are bound before fetchGroup and loadNextPage are queued, because their callbacks write
   * to them. The adapter is attached after loadNextPage, which still works because Volley delivers
   * responses on the main thread, so no callback can run before onCreate returns.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.group);
    getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    getSupportActionBar().setCustomView(R.layout.action_bar);
    // The back button and title live in the custom action bar layout and are looked up by resource
    // name. Back finishes with no transition animation.
    ImageView backButton = (ImageView)
        findViewById(getResources().getIdentifier("back", "id", getPackageName()));
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
        overridePendingTransition(0,0);
      }
    });
    actionBarTitle = (TextView)
        findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));
    actionBarTitle.setText(getString(R.string.title_activity_group));
    // Initialize variables
    subscribed = null;
    photoUrl = null;
    hiddenCoverView = (ImageView) findViewById(R.id.hiddenCover);
    subscribeButton = (Button) findViewById(R.id.gsButton);
    answersCountText = (TextView) findViewById(R.id.countAnswers);
    likesCountText = (TextView) findViewById(R.id.countLikes);
    subscribersCountText = (TextView) findViewById(R.id.countSubscribers);
    groupsCountText = (TextView) findViewById(R.id.countGroups);
    // Read the ids from the extras or from the data URI
    if (getIntent().getData() == null) {
      // From extras
      Intent myIntent = getIntent();
      username = myIntent.getStringExtra("username");
      password = myIntent.getStringExtra("password");
      groupId = myIntent.getStringExtra("user");
    } else {
      // From the data URI
      groupId = getIntent().getData().getQueryParameter("id");
      username = getIntent().getData().getQueryParameter("mylogin");
      password = getIntent().getData().getQueryParameter("mypass");
    }
    // Continue
    titleText = (TextView) findViewById(R.id.gTitle);
    Typeface tf = Typeface.create("sans-serif-light", Typeface.NORMAL);
    titleText.setTypeface(tf);
    categoryText = (TextView) findViewById(R.id.gCategory);
    photoView = (CircleImageView) findViewById(R.id.gPhoto);
    coverView = (ImageView) findViewById(R.id.gCover);
    // Owners get a popup to view, replace or delete the cover, with item ids 1 to 3 added after
    // inflating profile_popup. Other viewers get two items with ids 1 and 2, whose clicks only
    // close the menu.
    coverView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        PopupMenu popup;
        if ("yes".equals(subscribed)) {
          // Setup image chosing and photo editing
          popup = new PopupMenu(
              Group.this, coverView);
          MenuInflater inflater = popup.getMenuInflater();
          inflater.inflate(R.menu.profile_popup, popup.getMenu());
          popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
              switch (item.getItemId()) {
                case 1:
                  // Show the cover
                  TextView coverUrlView = (TextView)
                      findViewById(R.id.coverUrl);
                  // The URL comes from the coverUrl view's text, which stays empty until
                  // parseGroup has run.
                  String coverU = coverUrlView.getText().toString();
                  Intent intent = new Intent(Group.this, Photo.class);
                  intent.putExtra("photourl", coverU);
                  intent.putExtra("pictype", "cover");
                  startActivity(intent);
                  break;
                case 2:
                  // Pick a photo
                  pickCover();
                  break;
                case 3:
                  // Delete cover
                  deleteImage("cover");
                  break;
              }
              return true;
            }
          });
          popup.getMenu().add(Menu.NONE, 1, 1, getString(R.string.picedit_1));
          popup.getMenu().add(Menu.NONE, 2, 2, getString(R.string.popup_2));
          popup.getMenu().add(Menu.NONE, 3, 3, getString(R.string.picedit_3));
        } else {
          popup = new PopupMenu(
              Group.this, coverView);
          MenuInflater inflater = popup.getMenuInflater();
          inflater.inflate(R.menu.profile_popup, popup.getMenu());

          popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
              switch (item.getItemId()) {
                case 1:
                  break;
                case 2:
                  break;
              }
              return true;
            }
          });
          popup.getMenu().add(Menu.NONE, 1, 1, getString(R.string.popup_4));
          popup.getMenu().add(Menu.NONE, 2, 2, getString(R.string.popup_5));
        }
        popup.setGravity(Gravity.END);
        popup.show();
      }
    });

    // Owners get a three-item dialog (view, replace, delete), whose positions 0 to 2 are handled
    // by the switch; other viewers go straight to Photo with photoUrl.
    photoView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if ("yes".equals(subscribed)) {
          // Setup image chosing and photo editing
          final CharSequence[] options = {
              getString(R.string.picedit_1),
              getString(R.string.picedit_2),
              getString(R.string.picedit_3)
          };
          AlertDialog.Builder photoDialogBuilder = new AlertDialog.Builder(Group.this);
          photoDialogBuilder.setItems(
              options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                  switch (item) {
                    case 0:
                      // Show the photo
                      Intent intent = new Intent(Group.this, Photo.class);
                      intent.putExtra("photourl", photoUrl);
                      intent.putExtra("pictype", "profile");
                      startActivity(intent);
                      break;
                    case 1:
                      // Pick a photo
                      pickProfilePhoto();
                      break;
                    case 2:
                      // Delete photo
                      deleteImage("photo");
                      break;
                  }
                }
              });
          photoDialogBuilder.show();
        } else {
          Intent intent = new Intent(Group.this, Photo.class);
          intent.putExtra("photourl", photoUrl);
          intent.putExtra("pictype", "profile");
          startActivity(intent);
        }
      }
    });
    // RECYCLER
    // And now let's initialize a list to load our data to
    // and set it inside our RecyclerView
    // Each item is a separated object
    feedView = (RecyclerView) findViewById(R.id.recyclerView);
    // Let's use a LinearLayoutManager
    feedView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    feedView.setLayoutManager(layoutManager);
    feedView.setNestedScrollingEnabled(false);
    // feedItems must exist before the first page arrives, since addPosts appends to this same list
    // instance.
    feedItems = new ArrayList<>();
    // Initialize the volley request queue to which
    // the request has to be added
    requestQueue = Volley.newRequestQueue(this);
    fetchGroup();
    // Load the first page
    loadNextPage();
    // Listen load more logic
    feedView.setOnScrollChangeListener(this);
    // GroupAdapter gets the same feedItems list plus the credentials.
    feedAdapter = new GroupAdapter(feedItems, this, username, password);
    feedView.setAdapter(feedAdapter);
  }

  /**
   * Encodes and posts one picked image off the main thread, using the enclosing activity's
   * credentials and group id. onPreExecute and onPostExecute toggle progress bars and show toasts
   * on the main thread.
   */
  private class UploadImageTask
      extends AsyncTask<Void, Void, String> {

    private Bitmap bitmap;
    private String fileName, imageType;
    /**
     * This field is looked up when the task is constructed, inside onActivityResult on the main
     * thread.
     */
    SmoothProgressBar progressBar = (SmoothProgressBar) findViewById(R.id.loadCover);

    public UploadImageTask(Bitmap bitmap, String fileName, String imageType) {
      this.bitmap = bitmap;
      this.fileName = fileName;
      this.imageType = imageType;
    }

    /**
     * Compresses to JPEG at quality 100, then Base64-encodes with DEFAULT flags, which add line
     * breaks; encodeParams then URL-encodes the result into the form body. imageType "cover"
     * selects updatecover and any other value selects updatephoto. Any exception is logged and
     * gives null, which onUploadFinished treats as failure.
     */
    protected String uploadImage(Void... params) {

      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
      byte[] byteArray = byteArrayOutputStream.toByteArray();
      // Final string
      String image = Base64.encodeToString(
          byteArray, Base64.DEFAULT);
      // Map is used to set the data
      HashMap<String, String> params2 = new HashMap<>();
      params2.put("name", fileName + ".jpg");
      params2.put("image", image);
      // Uploading your bitmap to your PHP script
      try {
        String url = "";
        if (imageType.equals("cover")) {
          url = "https://service.example/api/action.php?do=updatecover" +
              "&username=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&group=" + groupId;
        } else {
          url = "https://service.example/api/action.php?do=updatephoto" +
              "&username=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&group=" + groupId;
        }
        String postData = encodeParams(params2);
        return HttpHelper.post(url, postData);
      } catch (Exception e) {
        e.printStackTrace();
        Log.e(TAG, "ERROR " + e);
        return null;
      }
    }

    @Override
    protected String doInBackground(Void... params) {
      return uploadImage(params);
    }

    @Override
    protected void onPreExecute() {
      if (imageType.equals("cover")) {
        progressBar.setVisibility(View.VISIBLE);
      } else if (photoProgressBar != null) {
        // no progress bar may be bound for the profile photo
        photoProgressBar.setVisibility(View.VISIBLE);
      }
    }

    /**
     * A null result hides both progress bars and shows the error toast. Any non-null body counts
     * as success without its content being checked, and only the bar for this image type is
     * hidden.
     */
    protected void onUploadFinished(String result) {
      if (result == null) {
        progressBar.setVisibility(View.GONE);
        if (photoProgressBar != null) {
          photoProgressBar.setVisibility(View.GONE);
        }
        Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
        return;
      }
      if (imageType.equals("cover")) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(), R.string.cover_uploaded,
            Toast.LENGTH_SHORT).show();
      } else {
        if (photoProgressBar != null) {
          photoProgressBar.setVisibility(View.GONE);
        }
        Toast.makeText(getApplicationContext(), R.string.photo_uploaded,
            Toast.LENGTH_SHORT).show();
      }
    }

    @Override
    protected void onPostExecute(String result) {
      onUploadFinished(result);
    }
  }

  /**
   * This fires for every scroll change of feedView; repeated calls at the bottom are absorbed by
   * the loading flag in loadNextPage.
   */
  @Override
  public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
    if (isLastItemVisible(feedView)) {
      // Load next asks
      loadNextPage();
    }
  }

  /**
   * Click handler called from item layouts: it takes the post id from the genId text view next to
   * the clicked view and opens AnswerLook with it as "questionid".
   */
  public void openComments(View v) {
    View vParent = (View) v.getParent();
    TextView genId = (TextView) vParent.findViewById(R.id.genId);
    String the_id = genId.getText().toString();
    Intent intent = new Intent(this, AnswerLook.class);
    intent.putExtra("username", username);
    intent.putExtra("password", password);
    intent.putExtra("questionid", the_id);
    startActivity(intent);
  }

  /**
   * Reads the cover URL from a coverUrl view among the clicked view's siblings and opens it in
   * Photo with type "cover".
   */
  public void openCover(View v) {
    View vParent = (View) v.getParent();
    TextView coverUrlView = (TextView) vParent.findViewById(R.id.coverUrl);
    Intent intent = new Intent(this, Photo.class);
    intent.putExtra("photourl", coverUrlView.getText().toString());
    intent.putExtra("pictype", "cover");
    startActivity(intent);
  }

  /**
   * Picks the URL view that matches the clicked view's resource entry name. The names cover
   * layouts of one to five photos: photo1, photo21 and photo22, photo31 to photo33, photo41 to
   * photo44, and photo51 to photo55, fifteen names in all.
   */
  public void openPhoto(View v) {
    View vParent = (View) v.getParent();
    String butId = getResources().getResourceEntryName(v.getId());
    TextView photoUrlView = null;
    if (butId.equals("photo1")) {
      photoUrlView = (TextView) vParent.findViewById(R.id.photo1url);
    } else if (butId.equals("photo21")) {
      photoUrlView = (TextView) vParent.findViewById(R.id.photo21url);
    } else if (butId.equals("photo22")) {
      photoUrlView = (TextView) vParent.findViewById(R.id.photo22url);
    } else if (butId.equals("photo31")) {
      photoUrlView = (TextView) vParent.findViewById(R.id.photo31url);
    } else if (butId.equals("photo32")) {
      photoUrlView = (TextView) vParent.findViewById(R.id.photo32url);
    } else if (butId.equals("photo33")) {
      photoUrlView = (TextView) vParent.findViewById(R.id.photo33url);
    } else if (butId.equals("photo41")) {
      photoUrlView = (TextView) vParent.findViewById(R.id.photo41url);
    } else if (butId.equals("photo42")) {
      photoUrlView = (TextView) vParent.findViewById(R.id.photo42url);
    } else if (butId.equals("photo43")) {
      photoUrlView = (TextView) vParent.findViewById(R.id.photo43url);
    } else if (butId.equals("photo44")) {
      photoUrlView = (TextView) vParent.findViewById(R.id.photo44url);
    } else if (butId.equals("photo51")) {
      photoUrlView = (TextView) vParent.findViewById(R.id.photo51url);
    } else if (butId.equals("photo52")) {
      photoUrlView = (TextView) vParent.findViewById(R.id.photo52url);
    } else if (butId.equals("photo53")) {
      photoUrlView = (TextView) vParent.findViewById(R.id.photo53url);
    } else if (butId.equals("photo54")) {
      photoUrlView = (TextView) vParent.findViewById(R.id.photo54url);
    } else if (butId.equals("photo55")) {
      photoUrlView = (TextView) vParent.findViewById(R.id.photo55url);
    }

    Intent intent = new Intent(this, Photo.class);
    intent.putExtra("photourl", photoUrlView.getText().toString());
    intent.putExtra("pictype", "groupmedia");
    startActivity(intent);
  }

  /**
   * Reads the post author's login from the genToslogin view next to the clicked view and opens
   * that user's profile, passing the viewer's credentials along.
   */
  public void openProfileU(View v) {
    View vParent = (View) v.getParent();
    TextView usLogin = (TextView) vParent.findViewById(R.id.genToslogin);
    String the_login = usLogin.getText().toString();
    Intent intent = new Intent(this, User.class);
    intent.putExtra("username", username);
    intent.putExtra("password", password);
    intent.putExtra("user", the_login);
    startActivity(intent);
  }

}

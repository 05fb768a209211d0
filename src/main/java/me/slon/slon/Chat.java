/*
 * Builds a swipe-to-dismiss chat screen for the "user" extra of the launching intent, styled from
 * the "colors" preference in "userdetails". onCreate does all the wiring in a fixed order: first
 * the theme, then the content and custom action bar, then the button handlers, the colour tints,
 * the message list with its adapter, a keyboard listener and a 30-second repeating handler. The
 * username and password extras are captured by the popup handler and forwarded to the User profile
 * screen together with "user". onDestroy clears the handler, so its self-posting callback stops
 * with the activity.
 */
package me.slon.slon;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.hannesdorfmann.swipeback.Position;
import com.hannesdorfmann.swipeback.SwipeBack;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class Chat extends AppCompatActivity{

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * The adapter is built over this list, and the keyboard listener reads its size to pick a
     * scroll target.
     */
    private List<ChatMessage> messages;
    private EditText chatEditText;
    private RequestQueue mRequestQueue;
    /**
     * Carries the self-reposting 30-second runnable and is emptied in onDestroy.
     */
    private Handler handler;
    private ImageView sendButton;
    private TextView actionBarTitle;
    private TextView appBarOnline, roomText, idText, hashText, heidText;
    private CircleImageView appBarPhoto;
    private ImageView previewPhoto, loadingImage;
    /**
     * Raw "colors" preference. Any value other than "" or "off" selects the purple/dark look, both
     * for the theme and for the view tints further down.
     */
    private String themeColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme style has to be applied before the content view is inflated, otherwise the
        // views are built with the default theme.
        SharedPreferences prefs = getSharedPreferences("userdetails", MODE_PRIVATE);
        themeColor = prefs.getString("colors", "");

        // Example: a stored "on" selects Purple2, while "" (also the default when the key is
        // absent) or "off" selects NonPurple.
        if((!themeColor.equals("")) && (!themeColor.equals("off")) && (!themeColor.equals(null))) {
            getTheme().applyStyle(R.style.Purple2, true);
        } else {
            getTheme().applyStyle(R.style.NonPurple, true);
        }


        super.onCreate(savedInstanceState);


        com.a.a.s.a(this, "YOUR_APP_KEY");

        // swipeback settings
        overridePendingTransition(R.anim.swipeback_stack_right_in, R.anim.swipeback_stack_right_out);
        // Content is set through SwipeBack instead of setContentView, so every findViewById below
        // must come after this call.
        SwipeBack.attach(this, Position.LEFT).setContentView(R.layout.chat)
                .setSwipeBackView(R.layout.swipe);

        chatEditText = (EditText) this.findViewById(R.id.msg);
        mRequestQueue = Volley.newRequestQueue(this);
        roomText = (TextView) this.findViewById(R.id.nroom);
        idText = (TextView) this.findViewById(R.id.nid);
        hashText = (TextView) this.findViewById(R.id.nhash);
        heidText = (TextView) this.findViewById(R.id.nheid);

        Intent i = getIntent();
        // Fetch arguments from the intent
        final String username = i.getStringExtra("username");
        final String password = i.getStringExtra("password");
        final String user = i.getStringExtra("user");

        // new custom title bar
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.chat_bar);
        // The custom bar's views are looked up by resource name at runtime. They exist only after
        // setCustomView above has added them.
        actionBarTitle = (TextView)findViewById( getResources().getIdentifier( "action_bar_title", "id", getPackageName() ) );
        appBarOnline = (TextView)findViewById( getResources().getIdentifier( "appbaronline", "id", getPackageName() ) );
        appBarPhoto = (CircleImageView) findViewById( getResources().getIdentifier( "appbarphoto", "id", getPackageName() ) );
        previewPhoto = (ImageView) findViewById(R.id.previewPhoto);

        ImageView backBtn= (ImageView) findViewById( getResources().getIdentifier( "back", "id", getPackageName() ) );
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Prepare data intent
                Intent data = new Intent();
                // The caller gets RESULT_OK with "theresult" = "success" when the user leaves
                // through this button. The result is set before onBackPressed finishes the
                // activity, so it is delivered.
                data.putExtra("theresult", "success");
                setResult(RESULT_OK, data);

                onBackPressed();
            }
        });

        loadingImage = (ImageView) findViewById(R.id.loading);

        // Picasso loads the raw loading resource into the placeholder image view.
        Picasso.with(this).load(R.raw.loading).into(loadingImage);

        SharedPreferences prefer = getSharedPreferences("userdetails", MODE_PRIVATE);
        String thechaturl = prefer.getString("chaturl", "");

        final ImageView moreBtn = (ImageView) findViewById( getResources().getIdentifier( "more", "id", getPackageName() ) );
        moreBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The popup is rebuilt on every tap: the inflated profile_popup menu plus the item
                // added further down, anchored to the more button.
                PopupMenu popup = new PopupMenu(Chat.this,moreBtn);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.profile_popup, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Ids match the item added with add(0, 1, 1, ...), so id 1 is that entry.
                        // Returning true marks every click as handled, including the ids that do
                        // nothing.
                        switch (item.getItemId()){

                            case 1: // member profile
                                // Opens the profile screen, forwarding the credentials and the
                                // "user" extra this chat was opened with.
                                Intent i = new Intent(Chat.this, User.class);
                                i.putExtra("username", username);
                                i.putExtra("password", password);
                                i.putExtra("user", user);
                                startActivity(i);
                                break;

                            case 2:
                                break;
                            default:
                                break;
                        }

                        return true;
                    }
                });

                // Group 0, item id 1, order 1. The id is what the switch above keys on.
                popup.getMenu().add(0, 1, 1, getString(R.string.chat_popup_1));
                popup.setGravity(Gravity.END);
                popup.show();
            }
        });

        // night mode & colors

        if((!themeColor.equals("")) && (!themeColor.equals("off")) && (!themeColor.equals(null))) {
            // Dark variant: purple3 for the status text and both icons, a dark background and tab
            // bar, and white input text with an "online"-coloured hint.
            actionBarTitle.setTextColor(getResources().getColor(R.color.white));
            appBarOnline.setTextColor(getResources().getColor(R.color.purple3));
            backBtn.setColorFilter(ContextCompat.getColor(this, R.color.purple3));
            moreBtn.setColorFilter(ContextCompat.getColor(this, R.color.purple3));
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.crd1);
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.darktheme_bg));

            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.element1);
            relativeLayout.setBackgroundColor(getResources().getColor(R.color.darktheme_tabbar));
            EditText editText = (EditText) findViewById(R.id.msg);
            editText.setBackground(getResources().getDrawable(R.drawable.chatty));
            editText.setTextColor(getResources().getColor(R.color.white));
            editText.setHintTextColor(getResources().getColor(R.color.online));

        }
        else {
            // Light variant: white backgrounds, a white more icon and dark gray input text. The
            // hint keeps its colour from the layout.
            actionBarTitle.setTextColor(getResources().getColor(R.color.white));
            appBarOnline.setTextColor(getResources().getColor(R.color.newicon));
            backBtn.setColorFilter(ContextCompat.getColor(this, R.color.newicon));
            moreBtn.setColorFilter(ContextCompat.getColor(this, R.color.white));
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.crd1);
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.white));

            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.element1);
            relativeLayout.setBackgroundColor(getResources().getColor(R.color.white));
            EditText editText = (EditText) findViewById(R.id.msg);
            editText.setBackground(getResources().getDrawable(R.drawable.chatty));
            editText.setTextColor(getResources().getColor(R.color.darkgray));
        }


        sendButton = (ImageView) findViewById(R.id.sBt);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Tells the RecyclerView its own size does not depend on the adapter contents. With nested
        // scrolling off, it scrolls independently of its parent.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);

        messages = new ArrayList<>();

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        mAdapter = new ChatAdapter(messages, this);
        mRecyclerView.setAdapter(mAdapter);

        // the soft keyboard
        KeyboardVisibilityListener.attach(this, new KeyboardVisibilityListener.KeyboardCallback() {
            @Override
            public void onVisibilityChanged(boolean opened) {
                // Scrolls to the last message, for example index 4 of 5 messages. With no messages
                // it targets position 0.
                if (opened) {
                    // keyboard opened.
                    // scroll to bottom.
                    if(messages.size()>0){
                        mRecyclerView.smoothScrollToPosition(messages.size()-1);
                    }else{
                        mRecyclerView.smoothScrollToPosition(messages.size());
                    }
                }
            }
        });
        // repeating 30 second handler
        handler = new Handler();
        // The runnable reposts itself every 30000 ms, so the chain keeps running until onDestroy
        // removes all callbacks.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, 30000);
            }
        }, 30000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on this handler, which ends the
        // 30-second chain.
        handler.removeCallbacksAndMessages(null);
    }





}

/*
 * Stand-in for com.like.LikeButton of the LikeButton library (com.github.jd-alexander:LikeButton),
 * which no package registry serves here. Only what the app calls: a toggle view that shows a round
 * icon with the word "Like", red when liked and grey when not; a click flips it and calls
 * OnLikeListener.liked/unLiked.
 * Like the library, it listens to its own clicks (set in the constructor), and does nothing while
 * disabled.
 */
package com.like;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LikeButton extends FrameLayout implements View.OnClickListener {

    private static final int LIKED_COLOR = 0xFFE53935;
    private static final int UNLIKED_COLOR = 0xFFB0B0B0;
    private static final int LIKED_TEXT = 0xFFFFFFFF;
    private static final int UNLIKED_TEXT = 0xFF212121;

    private final GradientDrawable iconDrawable = new GradientDrawable();
    private final TextView icon;
    private boolean isChecked;
    private OnLikeListener likeListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        iconDrawable.setShape(GradientDrawable.OVAL);
        icon = new TextView(context);
        icon.setBackground(iconDrawable);
        icon.setGravity(Gravity.CENTER);
        icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
        icon.setText("Like");
        addView(icon, new LayoutParams(size, size, Gravity.CENTER));
        setLiked(false);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!isEnabled()) {
            return;
        }
        setLiked(!isChecked);
        if (likeListener != null) {
            if (isChecked) {
                likeListener.liked(this);
            } else {
                likeListener.unLiked(this);
            }
        }
    }

    public void setLiked(Boolean status) {
        isChecked = status;
        iconDrawable.setColor(isChecked ? LIKED_COLOR : UNLIKED_COLOR);
        icon.setTextColor(isChecked ? LIKED_TEXT : UNLIKED_TEXT);
    }

    public boolean isLiked() {
        return isChecked;
    }

    public void setOnLikeListener(OnLikeListener likeListener) {
        this.likeListener = likeListener;
    }
}

/*
 * Stand-in for com.hannesdorfmann.swipeback.SwipeBack of the SwipeBack library
 * (com.hannesdorfmann:swipeback), which no package registry serves. Only what the app calls:
 * attach(Activity, Position), setContentView(int) and setSwipeBackView(int).
 * attach() makes this view the activity's content view; setContentView() inflates the layout into
 * it, so the activity finds its views as usual; setSwipeBackView() inflates the view shown at the
 * edge while the screen is dragged. Dragging from the Position edge past a third of the screen
 * goes back (Activity.onBackPressed()), as the library does.
 */
package com.hannesdorfmann.swipeback;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBack extends FrameLayout {

    private final Activity activity;
    private final Position position;
    private final FrameLayout swipeBackContainer;
    private final FrameLayout contentContainer;
    private final int edgeSize;
    private final int touchSlop;
    private boolean dragging;
    private boolean fromEdge;
    private float downX;
    private float downY;

    SwipeBack(Activity activity, Position position) {
        super(activity);
        this.activity = activity;
        this.position = position;
        edgeSize = (int) (24 * activity.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        swipeBackContainer = new FrameLayout(activity);
        swipeBackContainer.setVisibility(View.GONE);
        addView(swipeBackContainer, position == Position.TOP
                ? new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP)
                : new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
        contentContainer = new FrameLayout(activity);
        addView(contentContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static SwipeBack attach(Activity activity, Position position) {
        SwipeBack swipeBack = new SwipeBack(activity, position);
        activity.setContentView(swipeBack);
        return swipeBack;
    }

    public SwipeBack setContentView(int layoutResId) {
        contentContainer.removeAllViews();
        LayoutInflater.from(activity).inflate(layoutResId, contentContainer, true);
        return this;
    }

    public SwipeBack setSwipeBackView(int layoutResId) {
        swipeBackContainer.removeAllViews();
        LayoutInflater.from(activity).inflate(layoutResId, swipeBackContainer, true);
        return this;
    }

    private float distance(MotionEvent ev) {
        return position == Position.TOP ? ev.getY() - downY : ev.getX() - downX;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            fromEdge = (position == Position.TOP ? downY : downX) < edgeSize;
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && fromEdge && distance(ev) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!fromEdge) {
            return false;
        }
        float d = Math.max(0, distance(ev));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragging = dragging || d > touchSlop;
                if (dragging) {
                    swipeBackContainer.setVisibility(View.VISIBLE);
                    if (position == Position.TOP) {
                        contentContainer.setTranslationY(d);
                    } else {
                        contentContainer.setTranslationX(d);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean back = dragging && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && d > (position == Position.TOP ? getHeight() : getWidth()) / 3f;
                contentContainer.setTranslationX(0);
                contentContainer.setTranslationY(0);
                swipeBackContainer.setVisibility(View.GONE);
                dragging = false;
                fromEdge = false;
                if (back) {
                    activity.onBackPressed();
                }
                return true;
            default:
                return true;
        }
    }
}

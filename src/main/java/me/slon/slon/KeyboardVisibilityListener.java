/*
 * Tells a callback whether the soft keyboard is showing by checking, on every global layout of the
 * activity's first content child, how much of the window is hidden. attach keeps one listener per
 * callback in a static map and detaches any earlier listener for that callback first. detach
 * unregisters it and drops its entry.
 */
package me.slon.slon;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.HashMap;

public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private static HashMap<KeyboardCallback, KeyboardVisibilityListener> listeners = new HashMap<>();

    private View contentView;
    private KeyboardCallback callback;
    private float density = 1;

    private KeyboardVisibilityListener(Activity activity, KeyboardCallback callback) {
        this.callback = callback;
        contentView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        density = activity.getResources().getDisplayMetrics().density;
    }

    public static void attach(Activity activity, KeyboardCallback callback) {
        detach(callback);
        listeners.put(callback, new KeyboardVisibilityListener(activity, callback));
    }

    public static void detach(KeyboardCallback callback) {
        if (listeners.containsKey(callback)) {
            listeners.get(callback).detach();
            listeners.remove(callback);
        }
    }

    private void detach() {
        callback = null;
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect drawingRect = new Rect();
        contentView.getWindowVisibleDisplayFrame(drawingRect);
        // Hidden height in dp is the root height minus the visible frame height, divided by
        // density. Example: a 2400 px root, a 1500 px frame and density 3 give 300 dp, which is
        // above 200, so visible is true. This runs on each layout, so the same value can be
        // reported repeatedly.
        float heightDifference = (contentView.getRootView().getHeight() - (drawingRect.bottom - drawingRect.top)) / density;
        if (callback != null) {
            callback.onVisibilityChanged(heightDifference > 200);
        }
    }

    public interface KeyboardCallback {
        void onVisibilityChanged(boolean visible);
    }
}

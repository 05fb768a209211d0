package me.slon.slon.testing;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import java.lang.reflect.Field;

/** Rows of a RecyclerView as the screen shows them, a scroll to its end, and a pull to refresh. */
public final class Lists {
    private Lists() {}

    /** The row laid out for this position, or null while it is not on the screen. */
    public static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The text of a TextView in that row, or null while the row is not on the screen. */
    public static String text(RecyclerView list, int position, int id) {
        View row = row(list, position);
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A fling to the end of the list; scroll listeners see it settle and stop, as after a swipe. */
    public static void scrollToEnd(RecyclerView list, long timeoutMillis) {
        list.smoothScrollBy(0, 100000);
        MainLooperWait.until(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE, timeoutMillis);
    }

    /** A pull on the layout, as SwipeRefreshLayout reports a finished pull to its listener. */
    public static void pull(SwipeRefreshLayout layout) {
        try {
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

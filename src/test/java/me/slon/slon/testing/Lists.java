package me.slon.slon.testing;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Rows of a RecyclerView as the screen shows them, a scroll to its end, and a pull to refresh. */
public final class Lists {
    private Lists() {}

    /**
     * The list's scroll listeners told twice that it stopped, as a drag and its settling report
     * it, with no reply handled in between; then the replies, and a moment for any late one.
     */
    @SuppressWarnings("unchecked")
    public static void stoppedTwiceAtEnd(RecyclerView list) {
        try {
            Field f = RecyclerView.class.getDeclaredField("mScrollListeners");
            f.setAccessible(true);
            for (int i = 0; i < 2; i++) {
                for (RecyclerView.OnScrollListener l : new ArrayList<>((List<RecyclerView.OnScrollListener>) f.get(list))) {
                    l.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
                    l.onScrolled(list, 0, 0);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        int before = list.getAdapter().getItemCount();
        MainLooperWait.until(() -> list.getAdapter().getItemCount() > before);
        long late = System.currentTimeMillis() + 500;
        MainLooperWait.until(() -> System.currentTimeMillis() > late);
    }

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

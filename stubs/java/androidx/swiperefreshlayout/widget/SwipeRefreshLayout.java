// Stand-in for AndroidX SwipeRefreshLayout: a FrameLayout around the list that keeps its refresh
// listener and refreshing state; pulling down from the top of its content starts a refresh.
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {
    public OnRefreshListener listener;
    public boolean refreshing;
    public float downY = -1;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /** A downward pull of more than the touch slop, with the content at its top, refreshes. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && downY >= 0 && !refreshing
                && event.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop() * 4
                && (getChildCount() == 0 || !getChildAt(0).canScrollVertically(-1))) {
            downY = -1;
            refreshing = true;
            if (listener != null) {
                listener.onRefresh();
            }
            return true;
        }
        return false;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** OnRefreshListener under its R8 name: a() is onRefresh. */
    public interface f_2 extends OnRefreshListener {
        void a();

        @Override
        default void onRefresh() {
            a();
        }
    }
}

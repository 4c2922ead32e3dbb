/*
 * Detects a sideways swipe over a list row from raw touch events. ACTION_DOWN records which row is
 * under the finger, and at ACTION_UP the horizontal distance decides whether the callbacks are
 * asked to dismiss that row. onTouch shares the paused flag with the scroll listener from
 * makeScrollListener, so a press that starts during a touch scroll records no row. onTouch always
 * returns false, so the list still gets every event for its own clicks and scrolling.
 */
package zaldator.banjiralerts.custom;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Dismisses a list row swiped sideways by more than half the list's width, when the callbacks
 * allow it. Paused while the list scrolls.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private ListView listView;
    private DismissCallbacks callbacks;
    private boolean paused;
    private float downX;
    private int downPosition = ListView.INVALID_POSITION;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
    }

    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Only SCROLL_STATE_TOUCH_SCROLL pauses; both idle and fling clear the flag.
                paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView absListView, int first, int visible, int total) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = motionEvent.getRawX();
                downPosition = paused ? ListView.INVALID_POSITION
                        : listView.pointToPosition((int) motionEvent.getX(), (int) motionEvent.getY());
                break;
            case MotionEvent.ACTION_UP:
                // The absolute distance is compared, so either direction counts. For a list 1080
                // px wide, width / 2 is 540, and a move of more than 540 px qualifies. canDismiss
                // is asked last, and only once the other checks pass.
                if (downPosition != ListView.INVALID_POSITION
                        && Math.abs(motionEvent.getRawX() - downX) > listView.getWidth() / 2
                        && callbacks.canDismiss(downPosition)) {
                    callbacks.onDismiss(listView, new int[] { downPosition });
                }
                // Reset on every up, so a later up without a matching down cannot dismiss a stale
                // row.
                downPosition = ListView.INVALID_POSITION;
                break;
        }
        return false;
    }
}

/*
 * Forwards each scroll position change to one optional listener, after ScrollView has handled the
 * change itself.
 */
package com.zaldator.banjiralerts.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll change to its listener.
 */
public class ExtendedScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(ScrollView who, int l, int t, int old_l, int old_t);
    }

    private OnScrollChangedListener onScrollChangedListener;

    public ExtendedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        // Only one listener is kept: setting another replaces it, and null turns forwarding off.
        onScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int old_l, int old_t) {
        super.onScrollChanged(l, t, old_l, old_t);
        if (onScrollChangedListener != null) {
            // Passes the new and previous horizontal and vertical scroll offsets exactly as
            // ScrollView gives them.
            onScrollChangedListener.onScrollChanged(this, l, t, old_l, old_t);
        }
    }
}

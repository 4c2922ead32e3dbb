package com.zaldator.banjiralerts.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

/**
 * A seek bar with a scale under it: one label per position, set through setIntervals.
 */
public class ScaledSeekBar extends LinearLayout {

    private SeekBar seekBar;
    private LinearLayout scale;

    public ScaledSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        seekBar = new SeekBar(context);
        scale = new LinearLayout(context);
        addView(seekBar);
        addView(scale);
    }

    /**
     * One label per position, centred under it: the bar runs from 0 to intervals.size() - 1.
     */
    public void setIntervals(List<String> intervals) {
        scale.removeAllViews();
        for (String interval : intervals) {
            TextView label = new TextView(getContext());
            label.setText(interval);
            label.setGravity(Gravity.CENTER_HORIZONTAL);
            label.setTextSize(10);
            // Wider than its share, reaching over its neighbours, so an hour fits on one line.
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            params.leftMargin = params.rightMargin = -(int) (16 * getResources().getDisplayMetrics().density);
            scale.addView(label, params);
        }
        seekBar.setMax(intervals.size() - 1);
    }

    public SeekBar getSeekbar() {
        return seekBar;
    }
}

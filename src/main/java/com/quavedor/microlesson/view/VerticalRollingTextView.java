package com.quavedor.microlesson.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * Shows one item of its data set at a time; while running it rolls the next item in from below
 * every ROLL_INTERVAL ms, back to the first after the last. A tap reports the shown item.
 */
public class VerticalRollingTextView extends TextView {

    public interface OnItemClickListener {
        void onItemClick(VerticalRollingTextView textView, int position);
    }

    static final int ROLL_INTERVAL = 3000;
    private static final int ROLL_DURATION = 500;

    private DataSetAdapter<?> adapter;
    private int position;
    private OnItemClickListener onItemClickListener;

    private final Runnable rollNext = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getCount() > 0) {
                showItem((position + 1) % adapter.getCount());
                Animation rollIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
                rollIn.setDuration(ROLL_DURATION);
                startAnimation(rollIn);
            }
            postDelayed(this, ROLL_INTERVAL);
        }
    };

    public VerticalRollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null && adapter != null && adapter.getCount() > 0) {
                    onItemClickListener.onItemClick(VerticalRollingTextView.this, position);
                }
            }
        });
    }

    /**
     * Shows the first item; a running view rolls on from it.
     */
    public void setDataSetAdapter(DataSetAdapter<?> adapter) {
        this.adapter = adapter;
        showItem(0);
    }

    private void showItem(int position) {
        this.position = position;
        setText(adapter.getCount() > 0 ? adapter.getText(position) : "");
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Starts rolling; without a data set yet, it rolls once one is set.
     */
    public void run() {
        removeCallbacks(rollNext);
        postDelayed(rollNext, ROLL_INTERVAL);
    }

    public void stop() {
        removeCallbacks(rollNext);
    }
}

/*
 * Horizontal row of dot indicators, such as page markers for a pager. initPoints rebuilds the row
 * with a given number of ImageViews and selects the first; selectPoint then moves the focus dot.
 * The count in mPointNum is set by initPoints or setPointNum, but only initPoints creates or
 * removes child views.
 */
package com.quavedor.microlesson.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavedor.microlesson.R;

public class PointIndicatorLinearLayout extends LinearLayout {

    /**
     * May differ from the child count after setPointNum, since that setter does not rebuild the
     * dots.
     */
    private int mPointNum = 0;

    public PointIndicatorLinearLayout(Context context) {
        super(context);
    }

    public PointIndicatorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPointNum() {
        return mPointNum;
    }

    public void initPoints(int pointNum) {
        // A count of zero or less leaves the current dots and count untouched.
        if (pointNum < 1)
            return;
        mPointNum = pointNum;

        setOrientation(HORIZONTAL);
        // Clearing first means calling initPoints again replaces the old dots rather than adding
        // to them.
        removeAllViews();

        final int width = (int) getResources().getDimension(R.dimen.red_point_diameter);
        // The dots are square, one diameter on each side, and all of them share this one
        // LayoutParams object.
        LinearLayout.LayoutParams params = new LayoutParams(width, width);
        params.leftMargin = (int) getResources().getDimension(R.dimen.red_point_left_margin);
        params.rightMargin = (int) getResources().getDimension(R.dimen.red_point_right_margin);
        params.bottomMargin = (int) getResources().getDimension(R.dimen.red_point_bottom_margin);
        params.topMargin = (int) getResources().getDimension(R.dimen.red_point_top_margin);


        ImageView point = null;
        for (int i = 0; i < mPointNum; i++) {
            point = new ImageView(getContext());
            point.setLayoutParams(params);
            addView(point);
        }
        // For example, initPoints(3) makes three dots, with dot 0 shown as dot_focus and dots 1
        // and 2 as dot.
        selectPoint(0);
    }

    /**
     * A negative or out-of-range index is ignored. The chosen point gets dot_focus and the selected state; every
     * other point gets dot.
     */
    public void selectPoint(int index) {
        // The bound comes from the real child count, not mPointNum, so it holds even after
        // setPointNum changes the stored count.
        if (index < 0 || index >= getChildCount())
            return;

        for (int i = 0; i < getChildCount(); i++) {
            ImageView child = (ImageView) getChildAt(i);
            child.setSelected(i == index);
            if (i==index) {
                child.setImageResource(R.drawable.dot_focus);
            } else {
                child.setImageResource(R.drawable.dot);
            }
        }

        postInvalidate();
    }

    public void setPointNum(int num) {
        this.mPointNum = num;
    }
}

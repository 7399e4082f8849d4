/*
 * Draws the text and its left drawable as one block centred in the width. onDraw measures the text
 * plus the drawable and its padding, shifts the canvas by half the spare width, and then lets
 * TextView draw with the start gravity set in the constructor.
 */
package com.quavedor.microlesson.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TextView that centres its left drawable together with the text, instead of pinning it to the
 * left edge.
 */
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        float bodyWidth = getPaint().measureText(getText().toString());
        if (drawables[0] != null) {
            bodyWidth += drawables[0].getIntrinsicWidth() + getCompoundDrawablePadding();
        }
        canvas.save();
        // For example, width 300, paddings 10 and 10, and body 120 give a shift of (280 − 120) / 2
        // = 80.
        canvas.translate((getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth) / 2, 0);
        super.onDraw(canvas);
        canvas.restore();
    }
}

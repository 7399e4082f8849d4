/*
 * Stand-in for the Circle-Progress-View library (not served by any registry): a plain view that
 * draws its value as an arc of a ring, moves to a new value over a given time and tells the
 * listener each value on the way.
 */
package at.grabner.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    public interface OnProgressChangedListener {
        void onProgressChanged(float value);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private float maxValue = 100;
    private float value;
    private ValueAnimator animator;
    private OnProgressChangedListener onProgressChangedListener;

    /**
     * Only View reads attrs here, so layout attributes for the ring have no effect and the stroke
     * is fixed at 8 dp, unlike the library view, which reads its own XML attributes for colours,
     * widths and values.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        onProgressChangedListener = listener;
    }

    public void setValueAnimated(float target, long duration) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(value, target).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                value = (Float) animation.getAnimatedValue();
                invalidate();
                if (onProgressChangedListener != null) {
                    onProgressChangedListener.onProgressChanged(value);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        ring.set(inset, inset, size - inset, size - inset);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(ring, paint);
        paint.setColor(Color.rgb(0x2b, 0xca, 0xd9));
        canvas.drawArc(ring, -90, 360 * Math.min(1f, value / maxValue), false, paint);
    }
}

package com.quavedor.microlesson.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text fades in on show() and out on hide(), each taking the set duration.
 */
public class SecretTextView extends TextView {

    private int duration = 1000;

    public SecretTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Shows or hides the text at once, without the fade.
     */
    public void setIsVisible(boolean visible) {
        animate().cancel();
        setAlpha(visible ? 1f : 0f);
    }

    public void show() {
        animate().alpha(1f).setDuration(duration);
    }

    public void hide() {
        animate().alpha(0f).setDuration(duration);
    }
}

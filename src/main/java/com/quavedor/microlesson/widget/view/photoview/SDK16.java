/*
 * Runs a runnable on the view's next animation frame; marked for API 16.
 */
package com.quavedor.microlesson.widget.view.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
	
	public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
	}

}

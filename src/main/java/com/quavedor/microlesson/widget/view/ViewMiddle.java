package com.quavedor.microlesson.widget.view;

import android.content.Context;

/**
 * The middle filter list: the same list as {@link ViewLeft}, with its OnSelectListener and
 * 1-based positions.
 */
public class ViewMiddle extends ViewLeft {

	public ViewMiddle(Context context) {
		super(context);
	}
}

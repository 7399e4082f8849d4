/*
 * Custom title bar that inflates a layout with a title, a left navigator and a right action
 * button, then configures them from XML attributes. The bar colour comes from android:background,
 * or a default colour when that is absent. Both buttons route clicks through this view's onClick,
 * which forwards them to the listeners set by setTitleBarOnClickListener. If no navigator listener
 * is set and the context is an Activity, the navigator acts as a back press.
 */
package com.quavedor.microlesson.widget.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavedor.microlesson.R;

public class TitleBar extends RelativeLayout implements View.OnClickListener {

	/**
	 * Single-entry array, so this attribute is read at index 0 of the first TypedArray.
	 */
	private final static int[] ATTRS = new int[]{android.R.attr.background};
	private final static boolean NEWER_THAN_JELLY_BEAN = Build.VERSION.SDK_INT >= 16;

	private View.OnClickListener navigatorOnClickListener;
	private View.OnClickListener actionOnClickListener;

	private TextView title;
	private TextView actionButton;
	/**
	 * Public, so callers can change the navigator view directly as well as through the styleable
	 * attributes.
	 */
	public TextView navigator;

	private int actionTextColor = 0xcc53d5de;
	private int backgroundColor = 0xff2bcad9;
	private boolean hideNavigatorIcon;
	private boolean hideActionButton;

	public TitleBar(Context context) {
		this(context, null);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.title_bar_layout, this);

		title = (TextView) findViewById(R.id.title_bar_title);
		navigator = (TextView) findViewById(R.id.title_bar_navigator);
		actionButton = (TextView) findViewById(R.id.title_bar_action_button);


		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		backgroundColor = a.getColor(0, backgroundColor);
		// Recycling before reusing the variable matters because a TypedArray is pooled and must
		// not be read after recycle.
		a.recycle();

		// Indices into R.styleable.TitleBar
		a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
		// The action button is hidden unless the layout sets index 6 to false; the navigator icon
		// is kept by default.
		hideNavigatorIcon = a.getBoolean(7, false);
		hideActionButton = a.getBoolean(6, true);
		title.setText(a.getString(0));
		navigator.setText(a.getString(3));
		Drawable drawable = a.getDrawable(1);
		// Hiding clears any icon from the inflated layout; with no hide flag and no drawable, the
		// layout's own icon stays.
		if (hideNavigatorIcon)
			navigator.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		else if (drawable != null)
			navigator.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		if (hideActionButton)
			actionButton.setVisibility(View.GONE);
		else {
			actionButton.setVisibility(View.VISIBLE);
			// Index 5 is the text colour, index 4 the label and index 2 the background; they are
			// read only when the button is shown.
			actionTextColor = a.getColor(5, actionTextColor);
			actionButton.setTextColor(actionTextColor);
			actionButton.setText(a.getString(4));
			drawable = a.getDrawable(2);
			if (drawable != null) {
				// Applies the index 2 drawable as the action button's background.
				compatibleSetBackground(actionButton, drawable);
			}
		}
		a.recycle();

		navigator.setOnClickListener(this);
		actionButton.setOnClickListener(this);

		setBackgroundColor(backgroundColor);
	}

	@TargetApi(16)
	private void compatibleSetBackground(View view, Drawable drawable) {
		// setBackground exists from API 16; older devices take the deprecated
		// setBackgroundDrawable with the same effect.
		if (NEWER_THAN_JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	public View getActionLabel() {
		return actionButton;
	}

	public void hideActionButton() {
		actionButton.setVisibility(GONE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_bar_navigator:
				if (navigatorOnClickListener != null)
					navigatorOnClickListener.onClick(view);
				else {
					Context context = getContext();
					// With a non-Activity context, such as an application context, a navigator
					// click with no listener does nothing.
					if (context instanceof Activity)
						((Activity) context).onBackPressed();
				}
				break;
			case R.id.title_bar_action_button:
				// Unlike the navigator, the action button has no fallback, so without a listener
				// its clicks are ignored.
				if (actionOnClickListener != null)
					actionOnClickListener.onClick(view);
				break;
		}
	}

	public void setActionLabel(String title) {
		actionButton.setText(title);
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}

	/**
	 * Either argument may be null: a null navigator listener brings back the back-press behaviour,
	 * and a null action listener ignores clicks.
	 */
	public void setTitleBarOnClickListener(View.OnClickListener navigatorOnClickListener, View.OnClickListener actionOnClickListener) {
		this.navigatorOnClickListener = navigatorOnClickListener;
		this.actionOnClickListener = actionOnClickListener;
	}
}

package com.quavedor.microlesson.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * One tab of the home screen: its fragment class with arguments, icon and label.
 */
public class TabFragmentDelegate {

    private final Class<? extends Fragment> fragmentClass;
    private final Bundle args;
    private final int iconResId;
    private final int labelResId;

    public TabFragmentDelegate(Class<? extends Fragment> fragmentClass, Bundle args, int iconResId, int labelResId) {
        this.fragmentClass = fragmentClass;
        this.args = args;
        this.iconResId = iconResId;
        this.labelResId = labelResId;
    }

    /**
     * A new fragment each call, with the arguments given to the constructor (may be null).
     */
    public Fragment buildFragmentInstance(Context context) {
        return Fragment.instantiate(context, fragmentClass.getName(), args == null ? null : new Bundle(args));
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getLabelResId() {
        return labelResId;
    }
}

/*
 * Fragment base whose subclasses must report a title and accept a teacher id.
 */
package com.quavedor.microlesson.fragment;

import android.support.v4.app.Fragment;

public abstract class FragmentDelegate extends Fragment {
    public abstract String getTitle();
    public abstract void setTeacherId(String teacherId);
}

/*
 * Empty support-library fragment with no layout or behavior of its own.
 */
package com.quavedor.microlesson.fragment;

import android.support.v4.app.Fragment;

public class OrderFragment extends Fragment {
}

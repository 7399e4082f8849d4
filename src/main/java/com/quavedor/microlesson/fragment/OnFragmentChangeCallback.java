/*
 * Single-method callback that reports a fragment change, identified by a string tag.
 */
package com.quavedor.microlesson.fragment;

public interface OnFragmentChangeCallback {
    void onFragmentChanged(String TAG);
}

/*
 * Loads the container layout and lets LaunchingAnimationFragment.show fill it; the activity does
 * nothing else.
 */
package com.quavedor.microlesson.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.fragment.LaunchingAnimationFragment;

public class LaunchingGameActivity extends FragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        LaunchingAnimationFragment.show(this);
    }
}

package com.quavedor.microlesson;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's plain screens.
 */
public class BaseActivity extends FragmentActivity {
}

/*
 * An activity that adds nothing to BaseActivity's behavior.
 */
package com.quavedor.microlesson.activity;

import com.quavedor.microlesson.BaseActivity;

public class VideoActivity extends BaseActivity {
}

package com.quavedor.microlesson.chat.activity;

import android.os.Bundle;

import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.activity.BaseEasymobActivity;

/**
 * Base of the chat screens: signs the signed-in user in to the chat service as they open.
 */
public class EasymobActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseEasymobActivity.signInEasymob();
    }
}

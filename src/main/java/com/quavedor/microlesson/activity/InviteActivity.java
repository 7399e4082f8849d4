/*
 * Carries a course from the caller in an intent extra and passes it to InviteFragment.show inside
 * the shared container layout.
 */
package com.quavedor.microlesson.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.fragment.InviteFragment;
import com.quavedor.microlesson.http.bean.Course;

/**
 * Invites a study partner to the course: hosts InviteFragment.
 */
public class InviteActivity extends BaseActivity {
    /**
     * The one extra key, used by both show and onCreate.
     */
    private static final String KEY_COURSE = "course";

    public static void show(Activity activity, Course course) {
        Intent intent = new Intent(activity, InviteActivity.class);
        intent.putExtra(KEY_COURSE, course);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // Skipped on recreation, when the saved state already holds the fragment.
        if (savedInstanceState == null) {
            InviteFragment.show(this, (Course) getIntent().getParcelableExtra(KEY_COURSE));
        }
    }
}

/*
 * Opens either the detail of a single invitation or the invitation history inside a container with
 * a title bar; the fragments report their title back through onFragmentChanged.
 */
package com.quavedor.microlesson.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavedor.microlesson.BaseFragmentActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.fragment.InvitationDetailFragment;
import com.quavedor.microlesson.fragment.InvitationHistoryFragment;
import com.quavedor.microlesson.fragment.OnFragmentChangeCallback;
import com.quavedor.microlesson.widget.view.TitleBar;

public class InvitationRecordActivity extends BaseFragmentActivity implements OnFragmentChangeCallback {
    private TitleBar titleBar;
    private static final String KEY_INVITATION_ID = "invitation_id";

    public static void show(Activity activity) {
        // An empty id makes onCreate fall through to the history list.
        show(activity, "");
    }

    public static void show(Activity activity, String invitationId) {
        Intent intent = new Intent(activity, InvitationRecordActivity.class);
        intent.putExtra(KEY_INVITATION_ID, invitationId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_with_titlebar);
        titleBar = (TitleBar) findViewById(R.id.container_title);
        Intent intent = getIntent();
        if (intent != null) {
            String invitationId = intent.getStringExtra(KEY_INVITATION_ID);
            if (TextUtils.isEmpty(invitationId)) {
                // Used when the id arrives under the jump_to key instead of the usual one.
                invitationId = intent.getStringExtra("jump_to");
            }
            if (!TextUtils.isEmpty(invitationId)) {
                InvitationDetailFragment.show(this, this, invitationId, false);
                // Returning here keeps the history fragment from being added as well.
                return;
            }

        }
        InvitationHistoryFragment.show(this, this);
    }

    @Override
    public void onFragmentChanged(String title) {
        // Each shown fragment sets the title bar through this callback, since the activity passes
        // itself to both.
        titleBar.setTitle(title);
    }
}

/*
 * Shows a feedback form whose title, input hint and footer text come from a caller-supplied
 * delegate, and passes the typed text back to that delegate on submit.
 */
package com.quavedor.microlesson.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.widget.view.TitleBar;

/**
 * The delegate is held in a static field because it cannot travel in the Intent. show sets it
 * before starting the activity and onDestroy clears it once the screen finishes (a screen
 * re-created on rotation keeps it), so this activity must be opened through show.
 */
public class FeedbackActivity extends BaseActivity {
    static FeedbackDelegate feedbackDelegate;
    private EditText feedbackInput;
    private TextView footTip;

    public static void show(Activity activity, FeedbackDelegate delegate) {
        // A request code of -1 is negative, so Android delivers no result back, just as with
        // startActivity.
        show(activity, delegate, -1);
    }

    public static void show(Activity activity, FeedbackDelegate delegate, int requestCode) {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        feedbackDelegate = delegate;
        activity.startActivityForResult(intent, requestCode);
    }

    public interface FeedbackDelegate {
        String title();

        String hint();

        Spanned foot();

        void onSubmit(Activity activity, String feedback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        feedbackInput = (EditText) findViewById(R.id.feedback_input);
        footTip = (TextView) findViewById(R.id.footer_tip);
        TitleBar titleBar = (TitleBar) findViewById(R.id.feedback_title);
        // Relies on show having set the delegate before this screen starts; all four delegate
        // methods are called from here.
        titleBar.setTitle(feedbackDelegate.title());

        String hint = feedbackDelegate.hint();
        Spanned foot = feedbackDelegate.foot();

        // An empty hint or footer leaves the layout's own text in place.
        if(!TextUtils.isEmpty(hint)) {
            feedbackInput.setHint(hint);
        }

        if(!TextUtils.isEmpty(foot)) {
            footTip.setText(foot);
        }

        findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String feedback = feedbackInput.getText().toString();
                // Sends the raw text, which may be empty; any check, and whether to finish, is
                // left to the delegate, which receives this activity.
                feedbackDelegate.onSubmit(FeedbackActivity.this, feedback);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            feedbackDelegate = null;
        }
    }
}

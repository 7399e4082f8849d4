/*
 * Lets the user pick one subject and returns it to the caller. show starts this screen for a
 * result, onCreate hosts a subject grid fragment, and tapping a subject icon sends back the
 * Subject from that view's tag with RESULT_OK, then closes the screen.
 */
package com.quavedor.microlesson.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quavedor.microlesson.BaseFragmentActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.fragment.SubjectGridFragment;
import com.quavedor.microlesson.http.bean.Subject;
import com.quavedor.microlesson.widget.view.TitleBar;

public class SubjectSelectionActivity extends BaseFragmentActivity {
    /**
     * Extra key under which the chosen Subject is returned; the caller reads it in its result
     * handler.
     */
    public static final String PARAM_KEY_SUBJECT = "subject";

    public static void show(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SubjectSelectionActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_with_titlebar);
        ((TitleBar)findViewById(R.id.container_title)).setTitle("选择学科");

        SubjectGridFragment.show(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on any other view in the grid are ignored, so a result is set only when
                // an icon is tapped.
                if(R.id.subject_icon == v.getId()){
                    Subject subject = (Subject) v.getTag();
                    Intent intent = new Intent();
                    intent.putExtra(PARAM_KEY_SUBJECT, subject);
                    setResult(RESULT_OK, intent);
                    finish();

                }
            }
        });

    }
}

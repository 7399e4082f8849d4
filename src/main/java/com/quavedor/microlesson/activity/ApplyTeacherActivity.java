/*
 * Collects a name, job and contact from three fields and sends them as a teacher application.
 * submit trims all three and refuses to send only when every one is empty, so one filled field is
 * enough. On success the server's message is shown as a toast; a failure shows nothing.
 */
package com.quavedor.microlesson.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.util.ToastUtil;

public class ApplyTeacherActivity extends BaseActivity{

    private EditText teacherNameEdit;
    private EditText teacherJobEdit;
    private EditText teacherContactEdit;
    private Button submit;
    private String teacherName;
    private String teacherJob;
    private String teacherContact;

    private void submit(){
        // Values are trimmed first, so a field holding only spaces counts as empty.
        teacherName = teacherNameEdit.getText().toString().trim();
        teacherJob = teacherJobEdit.getText().toString().trim();
        teacherContact = teacherContactEdit.getText().toString().trim();
        // Joined with &&, so the invalid-content toast appears only when all three are blank; each
        // tap with any field filled sends a new request.
        if(TextUtils.isEmpty(teacherName)
                && TextUtils.isEmpty(teacherJob)
                && TextUtils.isEmpty(teacherContact)){
            ToastUtil.show(getString(R.string.invalid_submit_content));
        }else{
            NetApi.applyTeacher(teacherName, teacherJob, teacherContact, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(CommonProtocol commonProtocol) {
                    ToastUtil.show(commonProtocol.message);
                }

                @Override
                public void onFailure(CommonProtocol commonProtocol) {

                }
            });
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_be_teacher);
        teacherNameEdit = (EditText) findViewById(R.id.teacher_name);
        teacherJobEdit = (EditText) findViewById(R.id.teacher_job);
        teacherContactEdit = (EditText) findViewById(R.id.teacher_contact);
        submit = (Button) findViewById(R.id.submit_button);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

    }
}

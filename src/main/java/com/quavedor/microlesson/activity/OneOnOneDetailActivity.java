/*
 * Shows the details of one tutoring order whose id arrives as an intent extra. onCreate reads the
 * id, inflates and binds the views, then calls loadData. loadData fetches the order and fills
 * every field from the parsed OneOnOne on success; on failure it changes nothing. The oneOnOne
 * field stays null until that success, so the avatar and chat taps are ignored before then. The
 * call button dials whatever text the mobile view currently holds.
 */
package com.quavedor.microlesson.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.chat.activity.ChatActivity;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.OneOnOne;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;

public class OneOnOneDetailActivity extends BaseActivity {
    @Bind(R.id.order_sn)
    TextView orderSn;
    @Bind(R.id.create_time)
    TextView createTime;
    @Bind(R.id.teacher_avatar)
    SimpleDraweeView teacherAvatar;
    @Bind(R.id.mobile_panel)
    TextView mobilePanel;
    @Bind(R.id.send_chat)
    TextView sendChat;
    @Bind(R.id.teacher_info)
    RelativeLayout teacherInfo;
    @Bind(R.id.teacher_name)
    TextView teacherName;
    @Bind(R.id.student_name)
    TextView studentName;
    @Bind(R.id.student_sex)
    TextView studentSex;
    @Bind(R.id.student_tutorial_subject)
    TextView studentTutorialSubject;
    @Bind(R.id.student_grade)
    TextView studentGrade;
    @Bind(R.id.student_location)
    TextView studentLocation;
    @Bind(R.id.student_budget)
    TextView studentBudget;
    @Bind(R.id.time)
    TextView time;
    @Bind(R.id.mobile)
    TextView mobile;
    @Bind(R.id.student_supplement)
    TextView studentSupplement;


    /**
     * This holds the loaded order and is set only in loadData's success callback; the click
     * handlers check it for null.
     */
    OneOnOne oneOnOne;

    /**
     * The key shared by show and onCreate for passing the order id.
     */
    private static final String PARAMS_ID = "id";

    private String id;


    private void loadData() {
        NetApi.getOneOnOneDetail(id, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol result) {
                oneOnOne = JsonUtil.json2Bean(result.info, OneOnOne.class);
                ImageLoader.loadImageAsync(teacherAvatar, oneOnOne.avatar);
                teacherName.setText(oneOnOne.teacher_nickname);
                studentName.setText(oneOnOne.student_nickname);
                studentTutorialSubject.setText(oneOnOne.subjects);
                studentGrade.setText(oneOnOne.school_stage);
                // A sex value of 1 shows one label, and every other value, 0 included, shows the
                // other.
                if (1 == oneOnOne.sex) {
                    studentSex.setText("男");
                } else {
                    studentSex.setText("女");
                }
                // The order number is shown with a fixed label in front of it.
                orderSn.setText("订单号 : " + oneOnOne.order_sn);
                createTime.setText(oneOnOne.getDateString(false));

                studentLocation.setText(oneOnOne.location);
                studentBudget.setText(oneOnOne.study_price);

                time.setText(oneOnOne.study_time);

                mobile.setText(oneOnOne.mobile);
                // A null or empty instruction is replaced on the model itself with a placeholder
                // text before it is displayed.
                if (TextUtils.isEmpty(oneOnOne.instruction)) {
                    oneOnOne.instruction = "无";
                }

                studentSupplement.setText(oneOnOne.instruction);
            }

            @Override
            public void onFailure(CommonProtocol result) {

            }
        });
    }

    public static void show(Activity activity, String id) {
        Intent intent = new Intent(activity, OneOnOneDetailActivity.class);
        intent.putExtra(PARAMS_ID, id);
        activity.startActivity(intent);
    }


    @OnClick({R.id.teacher_avatar, R.id.send_chat, R.id.make_call})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.teacher_avatar:
                if (oneOnOne == null) break;
                TeacherHomeActivity.showTeacherPage(this, oneOnOne.teacher_id);
                break;
            case R.id.send_chat:
                if (oneOnOne == null) break;
                ChatActivity.chat(this, oneOnOne.teacher_id);
                break;
            case R.id.make_call:
                // The number is read from the view rather than the model, so the call also works
                // on whatever text the view holds before loading finishes. ACTION_CALL dials
                // directly and needs the CALL_PHONE permission.
                String mobileString = mobile.getText().toString().trim();
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobileString));
                startActivity(intent);
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id must be read before loadData, which passes it to the request.
        id = getIntent().getStringExtra(PARAMS_ID);
        setContentView(R.layout.activity_one_on_one_detail);
        // Views are bound before loadData so the success callback writes into non-null views.
        ButterKnife.bind(this);
        loadData();
    }
}

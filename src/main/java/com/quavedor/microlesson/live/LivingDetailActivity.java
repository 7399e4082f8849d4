/*
 * Shows one live course and lets the user enroll in it or enter its classroom. The course id
 * arrives as an intent extra. loadData fetches the detail from NetApi into the shared live field,
 * and its callback fills the session list, price and enrolled count, then switches between the
 * enroll and enter-classroom buttons using enroll_status. Enrolling is immediate for free courses.
 * Paid courses first request an Order and open PayActivity, whose OK result returns through
 * onActivityResult to enroll and reload. The adapter's header row and the click handlers all read
 * live, so they depend on a completed loadData.
 */
package com.quavedor.microlesson.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.BindingActivity;
import com.quavedor.microlesson.chat.activity.ChatActivity;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Live;
import com.quavedor.microlesson.http.bean.Order;
import com.quavedor.microlesson.http.bean.UserInfo;
import com.quavedor.microlesson.live.playerdemo.PlayerDemoActivity;
import com.quavedor.microlesson.payment.PayActivity;
import com.quavedor.microlesson.umeng.SnsUtil;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.ProgressUtil;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LivingDetailActivity extends BaseActivity  implements View.OnClickListener{

    private static final int ACCESS_TO_LIVE_CLASSROOM_PERMISSION = 1;

    /**
     * Intent extra key written by show and read in onCreate.
     */
    public static final String PARAM_LIVE_ID = "live_id";

    private RecyclerView recyclerView;

    private LiveClassAdapter adapter;

    private String liveId;
    /**
     * Filled from live.teacher in loadData; while it stays empty the chat button does nothing.
     */
    private String teacherId; // 老师ID

    private Button participateButton;
    private Button accessToLiveClassroom;
    private TextView price;
    private TextView participateNum;

    /**
     * Parsed course detail shared by the click handlers and the list header; null until the first
     * loadData success.
     */
    private Live live;
    /**
     * Request code passed to PayActivity and matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_PAYMENT = 8;


    /**
     * Enrolls the current liveId and on success updates the screen locally instead of reloading.
     * The count is incremented inside live, so 12 becomes 13, and enroll_status is set to 1 so the
     * enroll button hides and the classroom button shows. A failure only dismisses the progress
     * dialog.
     */
    private void doEnrollLive() {
        ProgressUtil.show(this, null);
        NetApi.doEnrollLive(liveId, new HttpClient.HttpCallback() {
            @Override
            public void onFailure(CommonProtocol protocol) {
                ProgressUtil.dismiss();
            }

            @Override
            public void onSuccess(CommonProtocol protocol) {
                ProgressUtil.dismiss();
                // Pre-increment keeps the displayed number equal to live.order_num.
                participateNum.setText("已报"+(++live.order_num)+"人");
                Log.i("live.enroll_status=====","" + live.enroll_status);
                live.enroll_status=1;
                participateButton.setVisibility(live.enroll_status ==1 ? View.GONE : View.VISIBLE);
                accessToLiveClassroom.setVisibility(live.enroll_status == 1 ? View.VISIBLE : View.GONE);;
            }
        });
    }

    /**
     * Fetches the detail for liveId and replaces live with it. live is assigned before
     * adapter.update, so header rows bound after notifyDataSetChanged read the new detail.
     */
    private void loadData() {
        ProgressUtil.show(this, null);
        NetApi.getLiveDetail(liveId, new HttpClient.HttpCallback() {
            @Override
            public void onFailure(CommonProtocol protocol) {
                ProgressUtil.dismiss();
            }

            @Override
            public void onSuccess(CommonProtocol protocol) {
                ProgressUtil.dismiss();
                live = JsonUtil.json2Bean(protocol.info, Live.class);
                // course_list goes straight to Arrays.asList in update, and the old rows are
                // discarded.
                adapter.update(live.course_list);

                if (live.teacher != null) {
                    teacherId = live.teacher.user_id;
                }

                // An enroll_status of 1 hides the enroll button and shows classroom entry; any
                // other value shows the enroll button instead.
                participateButton.setVisibility(live.enroll_status ==1 ? View.GONE : View.VISIBLE);
                accessToLiveClassroom.setVisibility(live.enroll_status == 1 ? View.VISIBLE : View.GONE);
                price.setText("" + live.price);
                participateNum.setText("已报"+ live.order_num+"人");
            }
        });
    }

    /**
     * Entry point used by other screens; the id travels under PARAM_LIVE_ID.
     */
    public static void show(Activity activity, String liveId) {
        Intent intent = new Intent(activity, LivingDetailActivity.class);
        intent.putExtra(PARAM_LIVE_ID, liveId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_living_detail);

        liveId = getIntent().getStringExtra(PARAM_LIVE_ID);
        // Falls back to the "jump_to" extra when PARAM_LIVE_ID is absent or empty, so intents
        // using that key open the same screen.
        if (TextUtils.isEmpty(liveId)) {
            liveId = getIntent().getStringExtra("jump_to");
        }

        participateButton = (Button) findViewById(R.id.participate_button);
        participateButton.setOnClickListener(this);
        accessToLiveClassroom = (Button) findViewById(R.id.access_to_live_classroom);
        accessToLiveClassroom.setOnClickListener(this);
        findViewById(R.id.chat_button).setOnClickListener(this);
        price = (TextView)findViewById(R.id.price);
        participateNum = (TextView)findViewById(R.id.participate);
        recyclerView = (RecyclerView) findViewById(R.id.live_class_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LiveClassAdapter();
        recyclerView.setAdapter(adapter);

        // Loading starts only after the adapter is attached, because the success callback calls
        // adapter.update.
        loadData();
    }

    /**
     * Lists the sessions of the current live course; the row at position 0 also carries the course
     * header.
     */
    class LiveClassAdapter extends RecyclerView.Adapter<LiveClassViewHolder> {

        private List<Live.Course> liveCourseList;

        public LiveClassAdapter() {
            liveCourseList = new ArrayList<>();
        }

        @Override
        public LiveClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LiveClassViewHolder(LayoutInflater.from(LivingDetailActivity.this).inflate(R.layout.live_class_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(LiveClassViewHolder holder, int position) {
            holder.bindData(liveCourseList.get(position), position);
        }

        @Override
        public int getItemCount() {
            return liveCourseList.size();
        }

        /**
         * Replaces the whole list rather than appending to it.
         */
        void update(Live.Course[] liveCourse) {
            liveCourseList.clear();
            liveCourseList.addAll(Arrays.asList(liveCourse));
            notifyDataSetChanged();
        }
    }

    class LiveClassViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View itemView;
        View headerView;
        private TextView liveTitle;
        private TextView liveDescription;

        private TextView liveTeacherName;
        private TextView liveTeacherTag;
        private SimpleDraweeView liveTeacherAvatar;

        TextView liveDirectory;
        TextView liveDate;
        TextView liveTime;

        public LiveClassViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            headerView = itemView.findViewById(R.id.header);
            liveTitle = (TextView) itemView.findViewById(R.id.live_title);
            liveDescription = (TextView) itemView.findViewById(R.id.live_description);

            liveTeacherName = (TextView) itemView.findViewById(R.id.teacher_name);
            liveTeacherTag = (TextView) itemView.findViewById(R.id.teacher_tag);
            liveTeacherAvatar = (SimpleDraweeView) itemView.findViewById(R.id.teacher_avatar);

            liveDirectory = (TextView) itemView.findViewById(R.id.directory);
            liveDate = (TextView) itemView.findViewById(R.id.date);
            liveTime = (TextView) itemView.findViewById(R.id.time);

            itemView.setOnClickListener(this);
        }

        /**
         * Rows alternate backgrounds: even positions (0, 2, …) get the default activity background
         * and odd ones stay white. White is set first so a recycled holder never keeps the
         * previous row's color. The session label is 1-based, so position 0 reads as session 1.
         */
        void bindData(Live.Course liveCourse, int position) {
            itemView.setBackgroundColor(getResources().getColor(R.color.background_color_white));
            if (position % 2 == 0) {
                itemView.setBackgroundColor(getResources().getColor(R.color.activity_background_default));
            }

            liveDirectory.setText("第" + (position + 1) + "次");
            liveDate.setText(Live.formatWholeDate(liveCourse.start_time));
            liveTime.setText(Live.timePeriod(liveCourse.start_time, liveCourse.end_time));

            // Only the first row shows the header with title, description and teacher; every other
            // row hides it, since holders are recycled between positions.
            if (position == 0) {
                headerView.setVisibility(View.VISIBLE);
                liveTitle.setText(live.title);
                liveDescription.setText(live.description);
                // Without a teacher or an avatar, this returns before the teacher name, tag and
                // avatar are set.
                if (live.teacher == null || live.teacher.avatar == null) return;
                liveTeacherName.setText(live.teacher.nickname);
                liveTeacherTag.setText(live.teacher.teach_item);
                ImageLoader.loadImageAsync(liveTeacherAvatar, live.teacher.avatar);
            } else {
                headerView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results are handled, so a cancelled payment or login changes nothing.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_PAYMENT:
                    // After payment, an enroll request and a full reload are both started as
                    // independent asynchronous calls.
                    doEnrollLive();
                    loadData();
                    break;
                default:
                    // Any other request code goes to the social-login SSO handler registered for
                    // that code, if there is one.
                    UMSsoHandler ssoHandler = SnsUtil.getAuthController().getConfig().getSsoHandler(requestCode);
                    if (ssoHandler != null) {
                        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.participate_button:
                // Free courses enroll at once, with no mobile-number check and no payment.
                if (live.isFree()) {
                    doEnrollLive();
                    return;
                }
                ProgressUtil.show(this,null);
                // Paid enrollment needs a mobile number on the current user; without one the
                // binding flow is offered instead.
                if (!TextUtils.isEmpty(UserInfo.getInstance().mobile)) {
                    // For paid courses the enroll response carries an Order, which is handed to
                    // PayActivity. Its result comes back to onActivityResult under
                    // REQUEST_CODE_PAYMENT.
                    NetApi.doEnrollLive(liveId, new HttpClient.HttpCallback() {
                        @Override
                        public void onFailure(CommonProtocol protocol) {
                            ProgressUtil.dismiss();
                        }

                        @Override
                        public void onSuccess(CommonProtocol protocol) {
                            ProgressUtil.dismiss();
                            Order order = JsonUtil.json2Bean(protocol.info, Order.class);
                            PayActivity.show(LivingDetailActivity.this,null,null,liveId, REQUEST_CODE_PAYMENT, PayActivity.PayType.LIVE, order);
                        }
                    });
                } else {
                    BindingActivity.checkToShowBinding(this);
                }
                break;
            case R.id.access_to_live_classroom:
                // Hands the streaming domain, number and token from the loaded detail, plus the
                // teacher, to the player screen.
                PlayerDemoActivity.show(this,live.live_domain,live.live_number,live.live_token,live.teacher);
                break;
            case R.id.chat_button:
                if(!TextUtils.isEmpty(teacherId)){
                    ChatActivity.chat(this,teacherId);
                }
                break;
            default:
                break;
        }
    }
}

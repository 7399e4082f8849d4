/*
 * Shows a vertical list of teachers fetched from the server, lets the user follow teachers who are
 * not yet followed, and hands control to AuthenticationActivity when the finish button is tapped.
 * onCreate requests the list through NetApi and decodes the payload into HotTeacherBean objects.
 * It installs the adapter only after that, so the list stays empty if the request fails or returns
 * nothing. Each row's view holder keeps the bean it currently shows. A follow request marks that
 * bean as followed and, if the row still shows it, swaps the row's icon.
 */
package com.quavedor.microlesson.login_init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.AuthenticationActivity;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.UserInfo;
import com.quavedor.microlesson.util.JsonUtil;

public class ChooseTeacher extends Activity {

    private RecyclerView rv_choose_teacher;
    private HotTeacherBean[] hotTeacherBeans;
    private UserInfo userInfo;

    /**
     * Starts this screen from the given activity with an explicit intent that carries no extras.
     */
    public static void showChooseTeacher(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ChooseTeacher.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_teacher);
        userInfo = UserInfo.getInstance();
        rv_choose_teacher = (RecyclerView) findViewById(R.id.rv_choose_teacher);
        rv_choose_teacher.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter is created inside this callback, so the RecyclerView has no adapter until a
        // non-empty array arrives. A failed request leaves the screen with only the finish button
        // working.
        NetApi.getHotTeacherInfo(new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol info) {
                // info.info carries the JSON array body. The check below ignores a null or empty
                // result.
                hotTeacherBeans = JsonUtil.json2Bean(info.info, HotTeacherBean[].class);
                if (hotTeacherBeans != null && hotTeacherBeans.length > 0) {
                    rv_choose_teacher.setAdapter(new ChooseTeacherAdpter(ChooseTeacher.this, hotTeacherBeans));
                }
            }

            @Override
            public void onFailure(CommonProtocol info) {

            }
        });
        findViewById(R.id.finish_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping finish does not wait for the teacher request or for any follow request
                // to complete.
                AuthenticationActivity.notifyLoginReady(ChooseTeacher.this);
            }
        });
    }

    /**
     * Shows one row per element of the array given at construction. The array is never replaced,
     * so this adapter's item count never changes.
     */
    class ChooseTeacherAdpter extends RecyclerView.Adapter<ChooseTeacherAdpter.ChooseTeacherViewHolder> {

        private LayoutInflater layoutInflater;
        private Context context;
        private HotTeacherBean[] hotTeacherBeans;
        /**
         * A scratch slot for the bean being bound. Each row keeps its own reference in its view
         * holder.
         */
        private HotTeacherBean hotTeacherBean;

        public ChooseTeacherAdpter(Context context, HotTeacherBean[] hotTeacherBeans) {
            this.hotTeacherBeans = hotTeacherBeans;
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return hotTeacherBeans.length;
        }

        @Override
        public void onBindViewHolder(ChooseTeacherViewHolder holder, int position) {
            hotTeacherBean = hotTeacherBeans[position];
            holder.bindItem(hotTeacherBean);
        }

        @Override
        public ChooseTeacherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // With attachToRoot false, the parent's layout params are applied and RecyclerView
            // attaches the row itself.
            return new ChooseTeacherViewHolder(layoutInflater.inflate(R.layout.choose_teacher_item, parent, false));
        }

        class ChooseTeacherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private final TextView tv_teacher_name;
            private TextView tv_add_attention;
            private final SimpleDraweeView ra_teacher_avatar;
            private final TextView tv_teacher_resume;
            /**
             * The bean this row shows right now. onClick reads it at tap time, so a recycled row
             * acts on its current teacher.
             */
            private HotTeacherBean hotTeacherBean;

            public ChooseTeacherViewHolder(View view) {
                super(view);

                tv_teacher_name = (TextView) view.findViewById(R.id.tv_teacher_name);
                tv_add_attention = (TextView) view.findViewById(R.id.tv_add_attention);
                ra_teacher_avatar = (SimpleDraweeView) view.findViewById(R.id.iv_teacher_avatar);
                // The listener is set once per holder and keeps working after recycling, because
                // onClick looks up hotTeacherBean only when tapped.
                tv_add_attention.setOnClickListener(this);
                tv_teacher_resume = (TextView) view.findViewById(R.id.tv_teacher_resume);
            }

            void bindItem(HotTeacherBean hotTeacherBean) {
                this.hotTeacherBean = hotTeacherBean;
                tv_teacher_name.setText(hotTeacherBean.nickname);
                tv_teacher_resume.setText(hotTeacherBean.introduce);
                // The right-hand compound drawable shows the followed icon only when followed is
                // exactly 1. Any other value shows the add icon.
                tv_add_attention.setCompoundDrawablesWithIntrinsicBounds(0, 0, hotTeacherBean.isFollowed() ? R.mipmap.already_attention : R.mipmap.add_attention, 0);
                ra_teacher_avatar.setImageURI(Uri.parse(hotTeacherBean.avatar));
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_add_attention:
                        // Tapping an already-followed teacher does nothing, and there is no
                        // unfollow path.
                        if (!hotTeacherBean.isFollowed()) {
                            // Captures the bean at tap time, because the holder may be rebound to
                            // another teacher before the response arrives.
                            final HotTeacherBean clickedBean = hotTeacherBean;
                            NetApi.followUser(clickedBean.user_id, new HttpClient.HttpCallback() {
                                @Override
                                public void onSuccess(CommonProtocol info) {
                                    // Marks the bean itself as followed, so any later bind of that
                                    // bean draws the followed icon.
                                    clickedBean.followed = 1;
                                    // Redraws only if this holder still shows the same bean. If
                                    // the holder was recycled for another teacher, its icon must
                                    // stay that teacher's.
                                    if (hotTeacherBean == clickedBean) {
                                        tv_add_attention.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.already_attention, 0);
                                    }
                                }

                                @Override
                                public void onFailure(CommonProtocol info) {

                                }
                            });
                        }
                        break;

                    default:
                        break;
                }
            }


        }
    }
}

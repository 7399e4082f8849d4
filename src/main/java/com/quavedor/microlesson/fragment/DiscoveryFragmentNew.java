/*
 * Builds the discovery screen: it inflates the layout, wires every clickable view to onClick, and
 * starts several independent network requests whose callbacks fill the three category labels, the
 * horizontal teacher strip and the rolling tip ticker. A separate activity-info request decides
 * whether promotional picture dialogs appear and whether the welfare zone stays visible. Each
 * category label carries its HotCategory as the view tag, and onClick reads that tag back to open
 * a list screen. The tips array is shared between loadTips, which replaces it, and the ticker's
 * click listener, which indexes it by position. onResume restarts the ticker and polls for new
 * messages, while onStart reloads teachers and categories once after a shared preference flag is
 * set.
 */
package com.quavedor.microlesson.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.quavedor.microlesson.Configs;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.AskingActivity;
import com.quavedor.microlesson.activity.CourseListActivity;
import com.quavedor.microlesson.activity.EarnLottery;
import com.quavedor.microlesson.activity.MessageManagerActivity;
import com.quavedor.microlesson.activity.MyCourseActivity;
import com.quavedor.microlesson.activity.SpecialListActivity;
import com.quavedor.microlesson.activity.SpecialWelfareListActivity;
import com.quavedor.microlesson.activity.TeacherHomeActivity;
import com.quavedor.microlesson.activity.WebViewActivity;
import com.quavedor.microlesson.delegate.HotSpecialOrCourseListActivity;
import com.quavedor.microlesson.delegate.HotTeacherListActivity;
import com.quavedor.microlesson.delegate.base.NetworkRefreshableListActivity;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.Activity;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.HotCategory;
import com.quavedor.microlesson.http.bean.Teacher;
import com.quavedor.microlesson.http.bean.Tip;
import com.quavedor.microlesson.live.LivingListActivity;
import com.quavedor.microlesson.notification.MessageManager;
import com.quavedor.microlesson.search.SearchActivity;
import com.quavedor.microlesson.teacher.FindTeacherActivity;
import com.quavedor.microlesson.util.DialogUtil;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.SharedPreferencesUtil;
import com.quavedor.microlesson.view.DataSetAdapter;
import com.quavedor.microlesson.view.VerticalRollingTextView;
import com.quavedor.microlesson.widget.view.PictureDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现界面新版本
 */
public class DiscoveryFragmentNew extends Fragment implements View.OnClickListener {


    /**
     * Ticker fed by initData; it is started in onResume and stopped in onDestroyView.
     */
    private VerticalRollingTextView vrTextViewContent;

    private View rootView;

    private TextView hotTeachers;
    private TextView hotCourses1;
    private TextView hotCourses2;

    private View welfareZone;
    private View messageIndicator;

    /**
     * Adapter behind teacherList; loadTeachers hands it each whole array that parses to a
     * non-empty result.
     */
    TeacherAdapter teacherAdapter;

    /**
     * Display strings built from tips, one per tip and in the same order, so a ticker position
     * also indexes tips.
     */
    private ArrayList<String> tipString = new ArrayList<>();
    private RecyclerView teacherList;
    /**
     * Last array parsed by loadTips; null until the first successful response, or when parsing
     * yields null.
     */
    private Tip[] tips;
    // 福利活动开启时，用户是否已经参与
    private final String PARTICIPATE_STATE = "participate_status";

    // 设置点击的title和跳转页面
    private static final int JUMP_TO_COURSE_LIST = 0;
    private static final int JUMP_TO_SPECIAL_LIST = 1;
    /**
     * Set by onClick from the tapped label's tag just before the matching list screen opens.
     */
    private HotCategory category; // 点击view
    // 三个textview
    private int[] categoryViews = {
            R.id.hot_teachers,
            R.id.hot_courses1,
            R.id.hot_courses2,
    };

    /**
     * 为tips列表中的内容和点击时间添加数据绑定
     */
    private void initData() {
        // 获取到数据以后再执行

        if (tips == null || tips.length == 0) {

        } else {
            // Clearing first keeps tipString one-to-one with the new tips, so a reload cannot
            // append to old entries and shift positions.
            tipString.clear();
            for (int i = 0; i < tips.length; i++) {
                Tip tip = tips[i];
                String name = tip.name;
                String keyword = tip.keyword;
                // 用来在rollingView中显示内容
                name = name.replace(keyword, "『" + keyword + "』");
                tipString.add(name);
            }
            // The ticker adapter is only replaced when at least one string was built.
            if (tipString.size() > 0) {
                vrTextViewContent.setDataSetAdapter(new DataSetAdapter<String>(tipString) {
                    @Override
                    protected String text(String s) {
                        return s;
                    }
                });
            }
        }

        // The listener reads the tips field when a click happens, so it follows whatever array
        // loadTips stored most recently.
        vrTextViewContent.setOnItemClickListener(new VerticalRollingTextView.OnItemClickListener() {
            @Override
            public void onItemClick(VerticalRollingTextView textView, int position) {
                // The position maps straight into tips because tipString was filled from tips in
                // the same order.
                Tip tip = tips[position];
                if (tip == null) {
                    return;
                }
                // Type 0 opens the course list for the tip's knowledge and type 1 the special
                // list; other types, or a missing payload, do nothing.
                if (tip.type == 0 && tip.knowledge != null) {
                    CourseListActivity.showCourseList(getActivity(), tip.knowledge);
                } else if (1 == tip.type && tip.special != null) {
                    SpecialListActivity.showSpecialList(getActivity(), tip.special);
                }
            }
        });

    }

    /**
     * Fetches the hot categories and writes them into the labels listed in categoryViews, in array
     * order; a failed request leaves the labels as they are.
     */
    private void loadHotCategories() {
        NetApi.getDiscoveryCategoryList(new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol data) {
                HotCategory[] categories = JsonUtil.json2Bean(data.info, HotCategory[].class);
                if (categories == null) {
                    return;
                }
                // At most categoryViews.length categories are used: with five categories only the
                // first three fill hot_teachers, hot_courses1 and hot_courses2, and with two the
                // third label keeps its earlier text and tag.
                int n = categoryViews.length;
                int i = 0;
                for (HotCategory category : categories) {
                    if (i >= n) {
                        break;
                    }
                    TextView textView = (TextView) rootView.findViewById(categoryViews[i]);
                    // The tag carries the category itself, so onClick can recover it without
                    // keeping a separate list.
                    textView.setTag(category);
                    textView.setText(category.title);
                    i++;
                }
            }

            @Override
            public void onFailure(CommonProtocol data) {

            }
        });
    }

    private void loadTeachers() {
        NetApi.getHotTeachers(0, 20, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol data) {
                Teacher[] teachers = JsonUtil.json2Bean(data.info, Teacher[].class);
                // A null or empty result keeps the teachers already shown instead of clearing the
                // strip.
                if (teachers != null && teachers.length > 0) {
                    teacherAdapter.update(teachers);
                }
            }

            @Override
            public void onFailure(CommonProtocol data) {

            }
        });
    }

    private void loadTips() {
        NetApi.getTips(0, 20, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol data) {
                // Stored before initData runs, so the ticker text and the click listener both read
                // this same array.
                tips = JsonUtil.json2Bean(data.info, Tip[].class);
                initData();
            }

            @Override
            public void onFailure(CommonProtocol data) {

            }
        });
    }

    /**
     * Reloads only teachers and categories; tips are requested once in onCreateView and are not
     * part of this refresh.
     */
    private void refreshData() {
        loadTeachers();
        loadHotCategories();
    }


    /**
     * 显示福利活动对话框
     */
    private void showActivityInfo() {
        // Tapping the dialog saves PARTICIPATE_STATE as false, which the activity-info callback
        // checks (default true), so later launches no longer show this dialog.
        final PictureDialog pictureDialog = new PictureDialog(getActivity());
        pictureDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtil.saveBoolean(PARTICIPATE_STATE, false);
                SpecialWelfareListActivity.show(getActivity());
                pictureDialog.dismiss();
            }
        });
        pictureDialog.setImageResource(R.drawable.background_welfare_dialog);
        pictureDialog.show();
    }


    /**
     * The click sends a request; the dialog closes and the purchased-courses screen opens only on
     * success, and on failure the dialog stays open.
     */
    private void showGetSpecialDialog() {
        final PictureDialog pictureDialog = new PictureDialog(getActivity());
        pictureDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetApi.getSpecialActivities(new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(CommonProtocol data) {
                        pictureDialog.dismiss();
                        MyCourseActivity.show(getActivity(), MyCourseActivity.CourseType.PURCHASED, true);
                    }

                    @Override
                    public void onFailure(CommonProtocol data) {

                    }
                });
            }
        });
        pictureDialog.setImageResource(R.drawable.background_is_special);
        // Places the dialog at the top of the window, centred horizontally.
        pictureDialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER);
        pictureDialog.show();
    }

    /**
     * Tapping closes the dialog and opens the lottery page in a web view; doPopRecord is sent with
     * 1 as soon as the dialog is shown, before any tap.
     */
    private void showParticipateLotteryDialog() {
        final PictureDialog pictureDialog = new PictureDialog(getActivity());
        pictureDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pictureDialog.dismiss();
                WebViewActivity.showWebView(getActivity(), "", Configs.URL_LOTTERY, null, null);
            }
        });
        pictureDialog.setImageResource(R.drawable.background_lottery_activity);
        pictureDialog.show();
        NetApi.doPopRecord(1, null);
    }

    @Override
    public void onClick(View v) {

        // Every view registered with this fragment in onCreateView routes here, dispatched by its
        // id.
        switch (v.getId()) {
            case R.id.search_button:
                SearchActivity.show(getActivity(), "");
                break;

            case R.id.hot_teachers:
                // The tag stays null until loadHotCategories fills this label, so a tap before
                // then does nothing.
                category = (HotCategory) v.getTag();
                if (category != null) {
                    HotTeacherListActivity.show(getActivity(), HotTeacherListActivity.class,
                            NetworkRefreshableListActivity.Settings.build().setTitle(category.title), category);
                }
                break;
            case R.id.hot_courses1:
            // Both course labels share one handler; the category stored in each tag decides what
            // the list shows.
            case R.id.hot_courses2:
                category = (HotCategory) v.getTag();
                if (category != null) {
                    HotSpecialOrCourseListActivity.show(getActivity(), HotSpecialOrCourseListActivity.class,
                            NetworkRefreshableListActivity.Settings.build().setTitle(category.title), category);
                }
                break;
            case R.id.message_button:
                startActivity(new Intent(getActivity(), MessageManagerActivity.class));
                break;
            case R.id.find_teacher:
                FindTeacherActivity.show(getActivity());
                break;
            case R.id.activity_item:
                // The parameters are serialised to JSON with Gson and appended as the params query
                // value; uid and channel fall back to empty strings when nothing is saved.
                Map<String, String> params = new HashMap<>();
                params.put("platform", "android");
                params.put("version", "1.8.0");
                params.put("userID", SharedPreferencesUtil.getString("uid", ""));
                params.put("channel", SharedPreferencesUtil.getString("UMENG_CHANNEL", ""));
                String paramsJson = new Gson().toJson(params);
                WebViewActivity.showWebView(getActivity(), "", "http://activity.lessons.example/lottery/huodong-uid-" + SharedPreferencesUtil.getString("uid", "") + ".html" + "?params=" + paramsJson, null, null);
                break;
            case R.id.living_item_layout:
                LivingListActivity.show(getActivity());
                break;
            case R.id.broadcast_invitation:
                AskingActivity.show(getActivity(), true, null, 1);
                break;
            case R.id.welfare_zone:
                SpecialWelfareListActivity.show(getActivity());
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_discovery_new, null);

        rootView.findViewById(R.id.search_button).setOnClickListener(this);
        rootView.findViewById(R.id.message_button).setOnClickListener(this);
        teacherList = (RecyclerView) rootView.findViewById(R.id.teacher_list);
        // Horizontal, non-reversed layout for the teacher strip.
        teacherList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Tells RecyclerView that adapter content changes do not change the list's own size.
        teacherList.setHasFixedSize(true);
        teacherAdapter = new TeacherAdapter();
        teacherList.setAdapter(teacherAdapter);

        welfareZone = rootView.findViewById(R.id.welfare_zone);
        messageIndicator = rootView.findViewById(R.id.message_indicator);

        rootView.findViewById(R.id.search_button).setOnClickListener(this);
        rootView.findViewById(R.id.find_teacher).setOnClickListener(this);
        rootView.findViewById(R.id.broadcast_invitation).setOnClickListener(this);

        hotTeachers = (TextView) rootView.findViewById(R.id.hot_teachers);
        hotTeachers.setOnClickListener(this);
        hotCourses1 = (TextView) rootView.findViewById(R.id.hot_courses1);
        hotCourses1.setOnClickListener(this);
        hotCourses2 = (TextView) rootView.findViewById(R.id.hot_courses2);
        hotCourses2.setOnClickListener(this);

        rootView.findViewById(R.id.living_item_layout).setOnClickListener(this);
        rootView.findViewById(R.id.welfare_zone).setOnClickListener(this);
        rootView.findViewById(R.id.activity_item).setOnClickListener(this);

        vrTextViewContent = (VerticalRollingTextView) rootView.findViewById(R.id.vr_text_view_content);

        // The callback shows the special dialog when is_get_special is 1, shows the welfare dialog
        // when user_permissions is 1 and PARTICIPATE_STATE is still true, and hides the welfare
        // zone when activity_status is 0.
        NetApi.activityInfo(new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol data) {
                try {
                    // A missing or non-integer key throws JSONException, which skips the rest of
                    // this try block but not the bean parsing below it.
                    if (1 == new JSONObject(data.info).getInt("lottery_pop_status")) {
                    }
                    if (1 == new JSONObject(data.info).getInt("is_get_special")) {
                        showGetSpecialDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Activity activity = JsonUtil.json2Bean(data.info, com.quavedor.microlesson.http.bean.Activity.class);
                // activity_status:是否开展福利活动（0 否 1 是）
                if (1 == activity.user_permissions
                        && SharedPreferencesUtil.getBoolean(PARTICIPATE_STATE, true)) {
                    // PARTICIPATE_STATE reads true until showActivityInfo's click saves false, so
                    // this dialog keeps appearing until the user taps it once.
                    showActivityInfo();
                }
                // Only 0 hides the zone; any other value leaves it visible, and nothing in this
                // class makes it visible again.
                if (activity.activity_status == 0) {
                    welfareZone.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(CommonProtocol data) {

            }
        });

        // The loads run after every view above is looked up, because their callbacks write into
        // those views and the adapter.
        refreshData();
        loadTips();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // Stops the ticker that onResume started, so it does not keep rolling without a view.
        vrTextViewContent.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ticker restarts each time the fragment resumes, and the message poll below runs
        // again each time.
        vrTextViewContent.run();
        NetApi.getNewMessages(new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol data) {
                // MessageManager parses the response before it is queried; the indicator and the
                // teacher-reply check read the state it has just stored.
                MessageManager.parseMessageInfo(data.info);
                messageIndicator.setVisibility(MessageManager.isNewMessageComing() ? View.VISIBLE : View.GONE);
                if (MessageManager.isHasTeacherReply()) {
                    EarnLottery.FIRST_ASKING_REPLIED.earnLottery(new HttpClient.HttpCallback() {
                        @Override
                        public void onSuccess(CommonProtocol data) {
                            // The reward dialog appears only when processData returns 1; its
                            // confirm button opens the lottery page in a web view.
                            if (1 == EarnLottery.FIRST_ASKING_REPLIED.processData(data.info)) {
                                DialogUtil.show(getActivity(), "", "<font color=#333333>老师回复了你的约讲</font><br/><font color=#333333>获得</font><font color=#53D5DE>1</font><font color=#333333>次抽奖机会</font>", "去抽奖", "暂不", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        WebViewActivity.showWebView(getActivity(), "", "http://activity.lessons.example/lottery/", null, null);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(CommonProtocol data) {

                        }
                    });

                }
            }

            @Override
            public void onFailure(CommonProtocol data) {

            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // The key is the joined string "identity_changed" + "discovery"; the data reloads once and
        // the flag is cleared, so later starts skip the reload until it is set again.
        if (SharedPreferencesUtil.getBoolean("identity_changed" + "discovery", false)) {
            refreshData();
            SharedPreferencesUtil.saveBoolean("identity_changed" + "discovery", false);
        }
    }

    /**
     * Holds the teacher array given by loadTeachers and renders one item per teacher.
     */
    class TeacherAdapter extends RecyclerView.Adapter<TeacherViewHolder> {

        Teacher[] teachers;

        @Override
        public int getItemCount() {
            // Reports zero items until the first update, since teachers starts as null.
            return teachers != null ? teachers.length : 0;
        }

        @Override
        public void onBindViewHolder(TeacherViewHolder holder, int position) {
            holder.bindItem(teachers[position]);
        }

        @Override
        public TeacherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TeacherViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.discovery_teacher_item, parent, false));
        }

        /**
         * Replaces the whole array and redraws every item; nothing is appended.
         */
        void update(Teacher[] teachers) {
            this.teachers = teachers;
            notifyDataSetChanged();
        }
    }

    /**
     * Static holder; it keeps the bound teacher so its own click handler can open that teacher's
     * page.
     */
    static class TeacherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Teacher teacher;

        private SimpleDraweeView avatar;
        private TextView name;
        private TextView tag;

        public TeacherViewHolder(View itemView) {
            super(itemView);

            avatar = (SimpleDraweeView) itemView.findViewById(R.id.teacher_avatar);
            name = (TextView) itemView.findViewById(R.id.teacher_name);
            tag = (TextView) itemView.findViewById(R.id.teacher_tag);

            itemView.setOnClickListener(this);
        }

        /**
         * Stores the teacher first so onClick opens the page of the teacher currently shown, even
         * after the holder is recycled.
         */
        void bindItem(Teacher teacher) {
            this.teacher = teacher;
            ImageLoader.loadImageAsync(avatar, teacher.avatar);
            name.setText(teacher.nickname);
            tag.setText(teacher.teach_item);
        }

        @Override
        public void onClick(View v) {
            // The context is cast to an Activity, which holds because onCreateViewHolder inflates
            // items from getActivity().
            TeacherHomeActivity.showTeacherPage((android.app.Activity) v.getContext(), teacher.user_id);
        }
    }
}

/*
 * Builds the signed-in user's "me" page: a header with nickname, tag, counts, avatar and wallet
 * balance, plus entries that each open another screen through one onClick switch. onStart reloads
 * the profile and balance every time the fragment becomes visible, and onResume polls for new
 * messages to toggle the message dot. A first-visit badge on the wrong-question book stays until
 * that entry is tapped, which stores the "isFirstWrong" preference. A course-exchange dialog sends
 * a typed code to the server. Failed profile, balance and message requests leave the views
 * unchanged.
 */
package com.quavedor.microlesson.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.ExerciseFactory.bookmarks.BookmarksActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.AdAppListActivity;
import com.quavedor.microlesson.activity.InvitationRecordActivity;
import com.quavedor.microlesson.activity.MessageManagerActivity;
import com.quavedor.microlesson.activity.MyCourseActivity;
import com.quavedor.microlesson.activity.OneOnOneListActivity;
import com.quavedor.microlesson.activity.ProfileActivity;
import com.quavedor.microlesson.activity.SettingsActivity;
import com.quavedor.microlesson.activity.SubscribeNewActivity;
import com.quavedor.microlesson.activity.TeacherListActivity;
import com.quavedor.microlesson.activity.TradeRecordActivity;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.UserInfo;
import com.quavedor.microlesson.notification.MessageManager;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.util.SharedPreferencesUtil;
import com.quavedor.microlesson.util.ToastUtil;
import com.quavedor.microlesson.widget.view.CustomDialog;
import com.quavedor.microlesson.widget.view.viewpagerindicator.FixedTabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * self info fragment
 *
 */
public class MeFragment extends Fragment implements View.OnClickListener {

    public static final int DOWNLOADING_PAGE_INDEX = 2;

    private static FixedTabPageIndicator indicator;

    private View rootView;

    private ViewPager pager;

    private SimpleDraweeView avatar;

    private TextView nickname;

    private TextView introduce;

    private TextView learnedCount;

    private TextView followingCount;

    private TextView balancePannel;

    private TextView collectedNum;
    private TextView learnedNum;

    private View messageIndicator;

    private View invitationIndicator;
    private ImageView firstTimeBadge;

    private List<TabFragmentDelegate> fragmentDelegates = new ArrayList<>();

    private UserInfo userInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so root layout params from the XML are not applied against
        // the container.
        rootView = inflater.inflate(R.layout.fragment_me, null);

        nickname = (TextView) rootView.findViewById(R.id.nickname);
        introduce = (TextView) rootView.findViewById(R.id.introduce);
        learnedCount = (TextView) rootView.findViewById(R.id.learned_count);
        followingCount = (TextView) rootView.findViewById(R.id.following_count);
        balancePannel = (TextView) rootView.findViewById(R.id.balance);

        avatar = (SimpleDraweeView) rootView.findViewById(R.id.avatar);
        // Tapping the avatar opens the profile screen.
        avatar.setOnClickListener(this);

        rootView.findViewById(R.id.settings).setOnClickListener(this);
        collectedNum = (TextView)rootView.findViewById(R.id.my_collect_count);

        // Shown or hidden in onResume from the message poll result.
        messageIndicator = rootView.findViewById(R.id.message_indicator);
        invitationIndicator = rootView.findViewById(R.id.invitation_message_indicator);

        rootView.findViewById(R.id.my_learned).setOnClickListener(this);
        rootView.findViewById(R.id.my_collect).setOnClickListener(this);
        rootView.findViewById(R.id.my_download).setOnClickListener(this);
        rootView.findViewById(R.id.my_purchased).setOnClickListener(this);
        rootView.findViewById(R.id.subscription).setOnClickListener(this);
        rootView.findViewById(R.id.attentive_teacher).setOnClickListener(this);
        rootView.findViewById(R.id.ad_item).setOnClickListener(this);
        rootView.findViewById(R.id.message_button).setOnClickListener(this);
        rootView.findViewById(R.id.recharge_record).setOnClickListener(this);
        rootView.findViewById(R.id.invitation_history).setOnClickListener(this);
        rootView.findViewById(R.id.exchange_course).setOnClickListener(this);
        rootView.findViewById(R.id.one_on_one).setOnClickListener(this);

        rootView.findViewById(R.id.ll_wrong_favorites).setOnClickListener(this);
        firstTimeBadge=(ImageView)rootView.findViewById(R.id.iv_wrong_favorites_first);
        // The flag defaults to false, so the badge shows until getWrongAndExerciseInfo has stored
        // true.
        if(SharedPreferencesUtil.getBoolean("isFirstWrong",false)){
            firstTimeBadge.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id; the four MyCourseActivity entries open the same screen with
        // different CourseType values.
        switch (v.getId()) {
            case R.id.message_button:
                startActivity(new Intent(getActivity(), MessageManagerActivity.class));
                break;
            case R.id.settings:
                SettingsActivity.show(getActivity());
                break;
            case R.id.avatar:
                ProfileActivity.show(getActivity());
                break;
            case R.id.my_learned:
                MyCourseActivity.show(getActivity(), MyCourseActivity.CourseType.LEARNED);
                break;
            case R.id.attentive_teacher:
                TeacherListActivity.show(getActivity());
                break;
            case R.id.recharge_record:
                startActivity(new Intent(getActivity(), TradeRecordActivity.class));
                break;
            case R.id.my_purchased:
                MyCourseActivity.show(getActivity(), MyCourseActivity.CourseType.PURCHASED);
                break;
            case R.id.my_collect:
                MyCourseActivity.show(getActivity(), MyCourseActivity.CourseType.FAVORITE);
                break;
            case R.id.my_download:
                MyCourseActivity.show(getActivity(), MyCourseActivity.CourseType.DOWNLOADED);
                break;
            // Opens the wrong-question book and clears its first-visit badge.
            case R.id.ll_wrong_favorites:
               getWrongAndExerciseInfo();
                break;
            case R.id.invitation_history:
                InvitationRecordActivity.show(getActivity());
                break;
            case R.id.one_on_one:
                startActivity(new Intent(getActivity(), OneOnOneListActivity.class));
                break;
            case R.id.subscription:
                SubscribeNewActivity.show(getActivity());
                break;
            case R.id.exchange_course:
                showCourseExchanging();
                 break;
            case R.id.ad_item:
                AdAppListActivity.show(getActivity());
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from MessageManagerActivity re-checks unread state;
        // MessageManager parses the response and answers whether anything is new.
        NetApi.getNewMessages(new HttpClient.HttpCallback() {

            @Override
            public void onFailure(CommonProtocol protocol) {
                // no-op
            }

            @Override
            public void onSuccess(CommonProtocol protocol) {
                MessageManager.parseMessageInfo(protocol.info);
                messageIndicator.setVisibility(MessageManager.isNewMessageComing() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so edits made in ProfileActivity or a recharge show up on return.
        getUserInfo();
        loadBalance();

    }

    private void getUserInfo() {
        NetApi.getUserInfo(new HttpClient.HttpCallback() {

            @Override
            public void onFailure(CommonProtocol protocol) {
            }

            @Override
            public void onSuccess(CommonProtocol protocol) {
                // Views are filled only when build returns a non-null user; otherwise the previous
                // text stays.
                UserInfo userInfo = UserInfo.build(protocol.info);
                if (userInfo != null) {
                    nickname.setText(userInfo.nickname);
                    introduce.setText(userInfo.getUserPrimaryTag());
                    // Appending "" makes the counts strings; passing an int to setText would be
                    // read as a string resource id.
                    learnedCount.setText(userInfo.studied_course_num+"");
                    followingCount.setText(userInfo.attended_teacher_num+"");
                    ImageLoader.loadImageAsync(avatar, userInfo.avatar);
                }
            }
        });
    }

    /**
     * 点击查看错题本/成题本
     */
    private void getWrongAndExerciseInfo(){
        // Opens the book, hides the badge now, and saves the flag so onCreateView keeps it hidden
        // next time.
        startActivity(new Intent(getActivity(),BookmarksActivity.class));
        firstTimeBadge.setVisibility(View.GONE);
        SharedPreferencesUtil.saveBoolean("isFirstWrong",true);
    }

    private void loadBalance() {
        NetApi.getWalletBalance( new HttpClient.HttpCallback() {
            @Override
            public void onFailure(CommonProtocol protocol) {
            }

            @Override
            public void onSuccess(CommonProtocol protocol) {
                // The server's info field is shown as-is as the balance text.
                String balance = protocol.info;
                balancePannel.setText(balance);
            }
        });
    }

    /**
     * Shows an input dialog that redeems a course code; the dialog closes only after a successful
     * exchange.
     */
    public void showCourseExchanging(){
        final CustomDialog dialog=new CustomDialog(getActivity());
        dialog.setTitle("课程兑换");
        dialog.enableInput();
        dialog.setEditTextHint("请输入课程兑换码");
        dialog.setCancelText("木有码了 TT");
        dialog.setEnterText("兑换");
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty code is rejected locally; the code is not trimmed, so spaces alone
                // are sent to the server.
                String  exchangeCode = dialog.getEditText().getText().toString();//兑换码
                if(TextUtils.isEmpty(exchangeCode)){
                    ToastUtil.show("请输入兑换码!");
                   return;
                }else{
                    ProgressUtil.show(getActivity(),"");
                    // Progress is shown until the callback; on failure it is just dismissed and
                    // the dialog stays open for another try, while success toasts the server
                    // message and closes the dialog.
                    NetApi.exchangeCourseByCode(exchangeCode, new HttpClient.HttpCallback() {
                        @Override
                        public void onFailure(CommonProtocol protocol) {
                            ProgressUtil.dismiss();
                        }

                        @Override
                        public void onSuccess(CommonProtocol protocol) {
                            ProgressUtil.dismiss();
                            ToastUtil.show(protocol.message);
                            dialog.dismiss();
                        }
                    });
                }

            }
        });
        dialog.show();
    }


}

/*
 * Hosts a live lesson player screen: it reads the domain, number, token and teacher from the
 * launching Intent, joins the session through a Player, and lays out video, document and tabbed
 * chat/info fragments around it. Player callbacks either toast text, show dialogs, or post codes
 * to mHandler, which updates the user list adapter, records a successful join and shows the kick
 * dialog on the main thread. A button swaps the big and small video fragments inside one
 * transaction. The back key asks for confirmation once joined, and onDestroy stops the log service
 * and leaves and releases the Player.
 */
package com.quavedor.microlesson.live.playerdemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.entity.UserInfo;
import com.gensee.player.OnPlayListener;
import com.gensee.player.Player;
import com.gensee.utils.GenseeLog;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.fragment.FragmentDelegate;
import com.quavedor.microlesson.fragment.LiveChatFragment;
import com.quavedor.microlesson.fragment.LiveInfoFragment;
import com.quavedor.microlesson.http.bean.Teacher;
import com.quavedor.microlesson.live.adapter.UserListAdapter;
import com.quavedor.microlesson.live.fragement.BigVideoFragment;
import com.quavedor.microlesson.live.fragement.ChatFragment;
import com.quavedor.microlesson.live.fragement.DocumentFragment;
import com.quavedor.microlesson.live.fragement.QaFragment;
import com.quavedor.microlesson.live.fragement.SmallVideoFragment;
import com.quavedor.microlesson.live.fragement.VoteFragment;

import java.util.ArrayList;
import java.util.List;

public class PlayerDemoActivity extends FragmentActivity implements OnPlayListener, View.OnClickListener {

    /**
     * Intent extra keys shared by show(), which writes them, and onCreate, which reads them back.
     */
    public static final String PARAMS_LIVE_DOMAIN = "live_domain";
    public static final String PARAMS_LIVE_NUMBER = "live_number";
    public static final String PARAMS_LIVE_TOKEN = "live_token";
    public static final String PARAMS_LIVE_TEACHER = "live_teacher";
    private Intent serviceIntent;// 日志捕获服务
    private String liveDomain;
    private String liveNumber;
    private String liveTeacher;
    private String liveToken;
    private Teacher teacher;
    /**
     * Only read in onSaveInstanceState, where it picks the saved PARAMS_TYPE text.
     */
    private ServiceType serviceType = ServiceType.ST_CASTLINE;
    private Player mPlayer;
    private DocumentFragment mDocFragment;
    private QaFragment mQaFragment;
    private DocumentFragment mDocumentFragment;
    private SmallVideoFragment mSmallVideoFragment;
    private BigVideoFragment mBigVideoFragment;
    private ChatFragment mChatFragment;
    private VoteFragment mVoteFragment;
    private FragmentManager mFragmentManager;
    private FragmentTransaction ft;
    /**
     * True while the big video fragment is the one shown; onClick flips it after each swap.
     */
    private boolean isExtend; // 判断大视频是否放大
    private UserListAdapter mChatAdapter;
    private ListView mChatListview;

    private ProgressBar mProgressBar;
    private LinearLayout bottomTabStrip;

    private SharedPreferences preferences;
    /**
     * Set only by the SUCCESS_JOIN message and cleared by releasePlayer; it decides whether back
     * shows the leave dialog and whether onSaveInstanceState stores the join parameters.
     */
    private boolean bJoinSuccess = false;// 是否成功加入

    private static final String TAG = "PlayerDemoActivity";
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private ProfileAdapter adapter;
    /**
     * Pages for the ViewPager in tab order: the live chat page first, then the teacher info page,
     * both added in onCreate before the adapter is set.
     */
    private List<FragmentDelegate> fragmentList = new ArrayList<FragmentDelegate>();

    /**
     * Built when the activity is constructed, so its messages are handled on the main thread
     * whatever thread sends them; that lets Player callbacks touch the adapter and dialogs here.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The user object rides in msg.obj, as placed by obtainMessage in onUserJoin,
                // onUserLeave and onUserUpdate.
                case HANDlER.USER_INCREASE:
                    mChatAdapter.addInfo((UserInfo) msg.obj);
                    break;
                case HANDlER.USER_DECREASE:
                    mChatAdapter.leaveInfo((UserInfo) msg.obj);
                    break;
                // An update goes through addInfo as well, the same call used for a join.
                case HANDlER.USER_UPDATE:
                    mChatAdapter.addInfo((UserInfo) msg.obj);
                    break;

                // Saves the join parameters to this activity's private preferences; commit writes
                // them before returning. Account and password are stored empty and the nickname
                // fixed, matching the InitParam built in initInitParam.
                case HANDlER.SUCCESS_JOIN:
                    preferences.edit().putString("PARAMS_DOMAIN", liveDomain)
                            .putString("PARAMS_NUMBER", liveNumber)
                            .putString("PARAMS_ACCOUNT", "")
                            .putString("PARAMS_PWD", "")
                            .putString("PARAMS_NICKNAME", "android")
                            .putString("PARAMS_JOINPWD", liveToken).commit();
                    bJoinSuccess = true;
                    break;
                // Sent only from onLeave for result 2, so this dialog is the kicked-out notice.
                case HANDlER.SUCCESS_LEAVE:
                    dialog();
                    break;
                case HANDlER.CACHING:
                    showTip(true, "正在缓冲...");
                    break;
                case HANDlER.CACHING_END:
                    showTip(false, "");
                    break;
                case HANDlER.RECONNECTING:
                    showTip(true, "正在重连...");
                    break;
            }
            super.handleMessage(msg);
        }

    };


    @Override
    public void onClick(View v) {
        // Each branch opens a fresh transaction, hides both video fragments, then reshows one;
        // hiding first means only the chosen size is visible after commit. Example: isExtend
        // false, so the big fragment is shown, the small one's video view is turned off, and
        // isExtend becomes true.
        switch (v.getId()) {
            case R.id.switch_video_size_button:
                if (isExtend) {
                    ft = mFragmentManager.beginTransaction();
                    hideFragment(ft);
                    processSmallFragment(ft);// 设置小的视频显示
                    ft.commit();
                    isExtend = false;
                } else {
                    ft = mFragmentManager.beginTransaction();
                    hideFragment(ft);
                    processBigFragment(ft);// 设置大的视频显示
                    ft.commit();
                    isExtend = true;
                }
                break;
        }
    }

    /**
     * 视频播放过程中,隐藏其他的控件, 全屏观看
     */
    private void videoFullScreen() {
        bottomTabStrip.setVisibility(View.GONE);
    }

    /**
     * 视频播放过程中,显示其他的控件
     */
    private void videoNormalScreen() {
        bottomTabStrip.setVisibility(View.VISIBLE);
    }

    /**
     * 开启显示此界面
     *
     * @param activity
     * @param domain
     * @param number
     * @param token
     * @param teacher  老师
     */
    public static void show(Activity activity, String domain, String number, String token, Teacher teacher) {
        Intent intent = new Intent(activity, PlayerDemoActivity.class);
        intent.putExtra(PARAMS_LIVE_DOMAIN, domain);
        intent.putExtra(PARAMS_LIVE_NUMBER, number);
        intent.putExtra(PARAMS_LIVE_TOKEN, token);
        intent.putExtra(PARAMS_LIVE_TEACHER, teacher);
        activity.startActivity(intent);
    }

    private void showTip(boolean show, String msg) {
    }

    /**
     * The Intent is kept so stopLogService can stop the same service; the null check there covers
     * an activity destroyed before this ran.
     */
    private void startLogService() {
        serviceIntent = new Intent(this, LogCatService.class);
        startService(serviceIntent);
    }

    private void stopLogService() {
        if (serviceIntent != null) {
            stopService(serviceIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the sensor pick any orientation, which drives onConfigurationChanged between
        // full-screen and normal layout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to come before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 获取启动参数

        Intent intent = getIntent();
        liveDomain = intent.getStringExtra(PARAMS_LIVE_DOMAIN);
        liveNumber = intent.getStringExtra(PARAMS_LIVE_NUMBER);
        liveToken = intent.getStringExtra(PARAMS_LIVE_TOKEN);
        teacher = intent.getParcelableExtra(PARAMS_LIVE_TEACHER);

        setContentView(R.layout.player_demo_layout);
        // The Player is built before any fragment because the chat, document and video fragments
        // each take it in their constructor.
        mPlayer = new Player();
        fragmentList.add(new LiveChatFragment(mPlayer));
        fragmentList.add(new LiveInfoFragment(teacher));
        tabs = (PagerSlidingTabStrip) findViewById(R.id.profile_tabs);
        pager = (ViewPager) findViewById(R.id.profile_pager);
        // With two pages, a limit of 2 keeps both the chat and info fragments alive while the
        // other tab is shown.
        pager.setOffscreenPageLimit(2);//缓存2个页
        adapter = new ProfileAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        tabs.setViewPager(pager);
        findViewById(R.id.switch_video_size_button).setOnClickListener(this);
        preferences = getPreferences(Context.MODE_PRIVATE);
        startLogService();
        // Fragments are created here, before initInitParam starts the join, so mDocumentFragment
        // exists when callbacks such as onVideoBegin arrive.
        initWidget();
        initInitParam();
    }

    /**
     * Builds the join parameters from the Intent extras and starts the join. Only an empty domain
     * or number takes the toast branch; the password is the token and the service type is always
     * training.
     */
    public void initInitParam() {

        if (!"".equals(liveDomain) && !"".equals(liveNumber)) {

            InitParam initParam = new InitParam();
            initParam.setDomain(liveDomain);
            initParam.setNumber(liveNumber);
            initParam.setLoginAccount("");
            initParam.setLoginPwd("");
            initParam.setNickName("android");
            initParam.setJoinPwd(liveToken);
            initParam.setServiceType(ServiceType.ST_TRAINING);
            showTip(true, "正在玩命加入...");
            // Passes this activity as the OnPlayListener, so every Player callback below comes
            // back here.
            initPlayer(initParam);
        } else {
            toastMsg("域名和编号都不能为空");
        }
    }

    /**
     * Finds the layout's bottom strip and progress bar and creates the user list adapter before
     * initModule adds the fragments.
     */
    public void initWidget() {
        bottomTabStrip = (LinearLayout) this.findViewById(R.id.bottom_tab_strip);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mFragmentManager = getSupportFragmentManager();
        mChatAdapter = new UserListAdapter(getApplicationContext());
        initModule();
    }

    /**
     * Order matters here: the big fragment is added and then hidden while the small one does not
     * yet exist, so hideFragment leaves it alone; the small fragment is added afterwards and also
     * turns off the big one's video view. Result after commit: document and small video shown, big
     * video added but hidden.
     */
    private void initModule() {
        // 初始化大小视频
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        processBigFragment(ft);// 设置大的视频显示
        hideFragment(ft);// 以便之后出现

        processDocumentFragment(ft);//显示文档
        processSmallFragment(ft); // 设置小的视频显示
        ft.commit();
    }

    /**
     * First call adds the fragment; later calls only show it. Either way the small fragment's
     * video view is switched off, so just one view renders the stream.
     */
    private void processBigFragment(FragmentTransaction ft) {
        if (mBigVideoFragment == null) {
            mBigVideoFragment = new BigVideoFragment(mPlayer);
            mBigVideoFragment.setVideoViewVisible(true);
            ft.add(R.id.fragment_video_big, mBigVideoFragment);
        } else {
            ft.show(mBigVideoFragment);
            mBigVideoFragment.setVideoViewVisible(true);
        }
        // 隐藏小视频
        if (mSmallVideoFragment != null) {
            mSmallVideoFragment.setVideoViewVisible(false);
        }
    }

    /**
     * Adds the document view once to the main video container; later calls only show it.
     */
    private void processDocumentFragment(FragmentTransaction ft) {
        if (mDocumentFragment == null) {
            mDocumentFragment = new DocumentFragment(mPlayer);
            ft.add(R.id.fragment_video, mDocumentFragment);
        } else {
            ft.show(mDocumentFragment);
        }
    }

    /**
     * Mirror of processBigFragment for the small container: add once, then show, and switch off
     * the big fragment's video view.
     */
    private void processSmallFragment(FragmentTransaction ft) {
        if (mSmallVideoFragment == null) {
            mSmallVideoFragment = new SmallVideoFragment(mPlayer);
            mSmallVideoFragment.setVideoViewVisible(true);
            ft.add(R.id.fragment_video_small, mSmallVideoFragment);
        } else {
            ft.show(mSmallVideoFragment);
            mSmallVideoFragment.setVideoViewVisible(true);
        }
        // 隐藏大视频
        if (mBigVideoFragment != null) {
            mBigVideoFragment.setVideoViewVisible(false);
        }
    }

    /**
     * Serves fragmentList to the pager; each page's id is its position, and the tab titles come
     * from each FragmentDelegate.
     */
    class ProfileAdapter extends FragmentPagerAdapter {
        public ProfileAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentList.get(position).getTitle();
        }
    }

    /**
     * Queues hide operations only; nothing changes until the caller commits ft. Fragments not yet
     * created are skipped.
     */
    public void hideFragment(FragmentTransaction ft) {
        if (mBigVideoFragment != null) {
            ft.hide(mBigVideoFragment);
        }
        if (mSmallVideoFragment != null) {
            ft.hide(mSmallVideoFragment);
        }
    }

    /**
     * mPlayer must already exist, as onCreate builds it before initInitParam calls this.
     */
    public void initPlayer(InitParam initParam) {
        mPlayer.join(getApplicationContext(), initParam,  this);
    }

    @Override
    public void onAudioLevel(int level) {
    }

    /**
     * Posts the toast through runOnUiThread, so any thread can call it; a null message is dropped
     * without a toast.
     */
    private void toastMsg(final String toastMsg) {
        if (null != toastMsg) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Once joined, back opens the leave confirmation and only its confirm button finishes the
     * activity; before that, back behaves as normal.
     */
    @Override
    public void onBackPressed() {
        if (bJoinSuccess) {
            dialogLeave();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCaching(boolean isCaching) {
        GenseeLog.d(TAG, "onCaching isCaching = " + isCaching);
        // The handler turns these into showTip calls on the main thread, while the toast reports
        // the same state.
        mHandler.sendEmptyMessage(isCaching ? HANDlER.CACHING : HANDlER.CACHING_END);
        toastMsg(isCaching ? "正在缓冲" : "缓冲完成");
    }

    /**
     * Landscape hides the bottom tab strip for full-screen video; any other orientation shows it
     * again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            videoFullScreen();
        } else {
            videoNormalScreen();
        }

    }

    /**
     * Kicked-out notice; confirming finishes the activity, and tapping outside does not close it.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("你已经被踢出");

        builder.setTitle("提示");

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();

            }
        });

        AlertDialog d = builder.create();

        d.setCanceledOnTouchOutside(false);
        d.show();
    }

    /**
     * Leave confirmation for the back key: confirm finishes the activity, cancel only dismisses,
     * and tapping outside does not close it.
     */
    public void dialogLeave() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定离开");

        builder.setTitle("提示");

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog d = builder.create();

        d.setCanceledOnTouchOutside(false);

        d.show();
    }

    /**
     * Brings up the home screen in a new task.
     */
    public void exit() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(home);
    }

    @Override
    public void onDocSwitch(int docId, String docPath) {
    }

    /**
     * Maps each known error code to its message, e.g. -104 to the network-unavailable text and 4
     * to the wrong-password text; any other code falls to the default, which shows the raw number,
     * so every code ends in a toast.
     */
    @Override
    public void onErr(int errCode) {
        String errTip = null;
        switch (errCode) {
            case -100:
                errTip = "域名domain不正确";
                break;
            case -101:
                errTip = "请求超时，稍后重试";
                break;
            case -104:
                errTip = "网络不可用，请检查网络连接正常后再试";
                break;
            case -103:
                errTip = "站点不可用，请联系客服或相关人员";
                break;
            case -106:
                errTip = "service  错误，请确认是webcast还是training";
                break;
            case -107:
                errTip = "initparam参数不全";
                break;
            case -108:
                errTip = "第三方认证失败";
                break;
            case 4:
                errTip = "口令错误";
                break;
            case 5:
                errTip = "站点登录帐号或登录密码错误";
                break;
            case 0:
                errTip = "编号不存在";
                break;
            default:
                errTip = "错误：errCode = " + errCode;
                break;
        }
        showTip(false, "");
        if (null != errTip) {
            toastMsg(errTip);
        }
    }

    /**
     * Only result 6 sends SUCCESS_JOIN, which marks the join and saves its parameters; every other
     * result only toasts, with unknown values showing the number.
     */
    @Override
    public void onJoin(int result) {
        String joinTip = null;
        switch (result) {
            case 6: // 加入成功
                joinTip = "加入成功";
                mHandler.sendEmptyMessage(HANDlER.SUCCESS_JOIN);
                break;
            case 7: // 正在加入
                joinTip = "正在加入";
                break;
            case 8: // 连接失败
                joinTip = "连接失败";
                break;
            case 10: // 连接服务器失败
                joinTip = "连接服务器失败";
                break;
            case 11: // 直播还未开始
                joinTip = "直播还未开始";
                break;
            case 12: // 人数已满
                joinTip = "人数已满";
                break;
            default:
                joinTip = "加入返回错误" + result;
                break;
        }
        showTip(false, "");
        toastMsg(joinTip);
    }

    @Override
    public void onLeave(int result) {
        String leaveTip = null;
        // Each known result maps to a message shown in a dialog that finishes the activity on
        // confirm; for result 2 the handler's kick dialog is posted as well. An unlisted result
        // leaves leaveTip null and shows nothing.
        switch (result) {
            case 1: // 用户主动退出
                leaveTip = "您已经退出直播间";
                break;
            case 2: // 用户被踢
                leaveTip = "您已被踢出直播间";
                mHandler.sendEmptyMessage(HANDlER.SUCCESS_LEAVE);
                break;
            case 3: // 连接超时
                leaveTip = "连接超时，您已经退出直播间";
                break;
            case 4: // 直播结束
                leaveTip = "直播已经停止";
                break;
            case 5:
                leaveTip = "您已退出直播间，请检查网络、直播间等状态";
                break;

        }
        if (leaveTip != null)
            showErrorMsg(leaveTip);
    }

    /**
     * Runs on the UI thread because dialogs must be built there.
     */
    private void showErrorMsg(final String leaveTip) {

        PlayerDemoActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(PlayerDemoActivity.this);
                builder.setTitle("提示");
                builder.setMessage(leaveTip);
                builder.setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });

    }

    @Override
    public void onPageSize(int docId, int pageW, int pageH) {
        toastMsg("文档分辨率 w = " + pageW + " h = " + pageH);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPublicMsg(long senderId, String msg) {
        GenseeLog.d(TAG, "onPublicMsg userId = " + senderId + " msg = " + msg);
    }

    @Override
    public void onPublish(boolean pulish) {
        toastMsg(pulish ? "直播（上课）中" : "直播暂停（下课）");
    }

    @Override
    public void onReconnecting() {
        GenseeLog.d(TAG, "onReconnecting");
        mHandler.sendEmptyMessage(HANDlER.RECONNECTING);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Full-screen state is restored only toward landscape; a false value leaves the layout as
        // it is.
        super.onRestoreInstanceState(savedInstanceState);
        savedInstanceState.getBoolean("PARAMS_JOINSUCCESS");
        boolean bVideoFullScreen = savedInstanceState.getBoolean("PARAMS_VIDEO_FULLSCREEN");
        if (bVideoFullScreen) {
            videoFullScreen();
        }
    }

    @Override
    public void onRosterTotal(int rosters) {
        GenseeLog.d(TAG, "onRosterTotal total = " + rosters);
    }

    private void releasePlayer() {
        // Leave and release run for any Player made, joined or still joining, and the flag is
        // cleared.
        if (mPlayer != null) {
            mPlayer.leave();
            mPlayer.release(this);
            bJoinSuccess = false;
        }
    }

    @Override
    protected void onDestroy() {
        // The log service stops first, then the user list is cleared and the Player left and
        // released, before the framework teardown in super.onDestroy.
        stopLogService();
        if (mChatAdapter != null) {
            mChatAdapter.clear();
        }
        releasePlayer();

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Join parameters are stored only after a successful join; PARAMS_TYPE is WEBCAST or
        // TRAINING from serviceType, and any other type writes nothing for it.
        outState.putBoolean("PARAMS_JOINSUCCESS", bJoinSuccess);
        outState.putBoolean("PARAMS_VIDEO_FULLSCREEN",
                getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        if (bJoinSuccess) {
            outState.putString("PARAMS_DOMAIN", liveDomain);
            outState.putString("PARAMS_NUMBER", liveNumber);
            outState.putString("PARAMS_ACCOUNT", "");
            outState.putString("PARAMS_PWD", "");
            outState.putString("PARAMS_NICKNAME", "android");
            outState.putString("PARAMS_JOINPWD", liveToken);
            if (serviceType == ServiceType.ST_CASTLINE)
                outState.putString("PARAMS_TYPE", "WEBCAST");
            else if (serviceType == ServiceType.ST_TRAINING) {
                outState.putString("PARAMS_TYPE", "TRAINING");
            }
        }
    }

    @Override
    public void onSubject(String subject) {
        GenseeLog.d(TAG, "onSubject subject = " + subject);
    }

    @Override
    public void onUserJoin(UserInfo user) {
        // Forwards through the handler so addInfo runs on the main thread; the same pattern holds
        // for the two callbacks below.
        mHandler.sendMessage(mHandler.obtainMessage(HANDlER.USER_INCREASE, user));
    }

    @Override
    public void onUserLeave(UserInfo user) {
        mHandler.sendMessage(mHandler.obtainMessage(HANDlER.USER_DECREASE, user));
    }

    @Override
    public void onUserUpdate(UserInfo user) {
        mHandler.sendMessage(mHandler.obtainMessage(HANDlER.USER_UPDATE, user));
    }

    @Override
    public void onVideoBegin() {
        // Forwarded to the document fragment, which initModule created during onCreate.
        mDocumentFragment.onVideoBegin();
        GenseeLog.d(TAG, "onVideoBegin");
        toastMsg("视频开始");
    }

    @Override
    public void onVideoEnd() {
        GenseeLog.d(TAG, "onVideoEnd");
        toastMsg("视频已停止");
    }


    /**
     * Message codes for mHandler; each value is distinct so handleMessage can switch on msg.what.
     */
    interface HANDlER {
        int USER_INCREASE = 1;
        int USER_DECREASE = 2;
        int USER_UPDATE = 3;
        int SUCCESS_JOIN = 4;
        int SUCCESS_LEAVE = 5;
        int CACHING = 6;
        int CACHING_END = 7;
        int RECONNECTING = 8;
    }

}

/*
 * Shows one course's detail screen: a list whose first row is a course header and whose other rows
 * are pages of comments, plus a footer with the price, a test-play or learn button, and purchase
 * and invite buttons. onCreate reads the course id and calls loadCourseInfo, which fills
 * courseInfo, updates the footer and header, and only then starts the comment Fetcher. Most click
 * handlers read courseInfo, so they depend on that load having succeeded. The activity is the
 * click listener for the footer and for the header views, and onClick routes each view id to
 * playback, payment, like or favorite toggles, download, comments, the teacher page, chat or
 * exercises. Results from the player, payment and comment screens come back through
 * onActivityResult, which reloads comments, marks the course paid, or offers purchase, redirect
 * and lottery dialogs.
 */
package com.quavedor.microlesson.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.Configs;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.chat.activity.ChatActivity;
import com.quavedor.microlesson.exercise.MicroClassExerciseActivity;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.Comment;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Course;
import com.quavedor.microlesson.http.bean.StartExerciseResultEntity;
import com.quavedor.microlesson.http.bean.Teacher;
import com.quavedor.microlesson.http.bean.Video;
import com.quavedor.microlesson.log.Constants;
import com.quavedor.microlesson.log.LogReporter;
import com.quavedor.microlesson.payment.PayActivity;
import com.quavedor.microlesson.umeng.SnsUtil;
import com.quavedor.microlesson.util.DialogUtil;
import com.quavedor.microlesson.util.Fetcher;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.MLog;
import com.quavedor.microlesson.util.NetworkUtil;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.util.SharedPreferencesUtil;
import com.quavedor.microlesson.util.ToastUtil;
import com.quavedor.microlesson.video.DownloadManager;
import com.quavedor.microlesson.video.DownloadingMonitor;
import com.quavedor.microlesson.video.hls.VideoDownloadTask;
import com.quavedor.microlesson.video.player.VideoPlayerActivity;
import com.quavedor.microlesson.video.player.VideoPlayerOldActivity;
import com.quavedor.microlesson.widget.view.CustomDialog;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程详情
 */
public class CourseDetailActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Log tag used by the download messages in onClick.
     */
    private static final String TAG = CourseDetailActivity.class
            .getSimpleName();

    /**
     * View types returned by getItemViewType; each one picks both the inflated layout and the
     * DataBindingViewHolder that binds the row.
     */
    static final int ITEM_TYPE_COURSE_INFO = 1;
    static final int ITEM_TYPE_COMMENT_ITEM = 2;

    /**
     * Intent extra keys written by the static show methods and read back in onCreate.
     */
    private static final String PARAM_KEY_COURSE_ID = "course_id";
    private static final String PARAM_KEY_COURSE_TITLE = "title";

    /**
     * Values the player may put in its "play_result_code" extra; an absent extra reads as 0, which
     * matches neither, so onActivityResult falls through to the purchase dialog.
     */
    public static final int PLAY_RESULT_CODE_TEST_OVER = 1;
    public static final int PLAY_RESULT_CODE_CANNOT_PLAY = 2;

    /**
     * Request codes that onActivityResult switches on; any other code goes to super and then to
     * the share SSO handler.
     */
    private static final int REQUEST_CODE_PLAY_VIDEO = 1;
    private static final int REQUEST_CODE_COMMENT = 2;
    private static final int REQUEST_CODE_PAYMENT = 8;

    private CourseDetailAdapter adapter;

    /**
     * Sent with every NetApi request on this screen, and parsed with Integer.parseInt in
     * loadCourseInfo, so it is expected to be a numeric string.
     */
    private String courseId;
    private String courseName;
    /**
     * Stays null until loadCourseInfo parses a course; the adapter also reads it when it rebuilds
     * the header on the first comment page.
     */
    Course courseInfo;

    // The animating 'like' view for like button.
    private View animatingLikeView;

    /**
     * Holds only the most recently parsed page; each successful fetch overwrites it.
     */
    private Comment[] comments;

    /**
     * Pages the comment list: fetch() and fetchMore() end up in the fetchData override below, and
     * each callback returns to the Fetcher how many items the page held.
     */
    private Fetcher commentFetcher = new Fetcher(new Fetcher.OnFetchCallback() {

        @Override
        public int onSuccess(int page, CommonProtocol protocol) {

            // Stopping the pull indicator first means it stops even when the page is empty or
            // unparsable.
            refreshRecyclerView.onRefreshComplete();
            comments = JsonUtil.json2Bean(protocol.info, Comment[].class);
            if (comments != null && comments.length > 0) {
                // On the first page (page 0) the adapter is cleared and the course header is
                // rebuilt; later pages are appended. The return value is the number of comments
                // received, and 0 when the page is empty or could not be parsed.
                adapter.update(comments, page <= 0);
                return comments.length;
            }

            return 0;
        }

        @Override
        public int onFailure(int page, CommonProtocol protocol) {
            // A failed page still ends the pull gesture and reports zero items.
            refreshRecyclerView.onRefreshComplete();
            return 0;
        }

    }) {
        @Override
        protected void fetchData(int page, int pageSize,
                                 HttpClient.HttpCallback callback) {
            // Reads the current courseId field at request time rather than a value captured when
            // the Fetcher was built.
            NetApi.getCourseCommentList(courseId, page, pageSize, callback);
        };
    };

    /**
     * 课程信息，评论，价格，
     */
    private CustomPullToRefreshRecyclerView refreshRecyclerView;
    /**
     * The inner RecyclerView of the pull-to-refresh wrapper; it receives the layout manager and
     * the adapter.
     */
    private RecyclerView courseListView;

    /**
     * updatePurchaseFooter changes testPlayButton's label between learn and test play, and hides
     * purchaseButton and freeStudyButton once the course counts as paid.
     */
    private Button testPlayButton;
    private Button purchaseButton;
    private Button freeStudyButton;
    private Button purchasedLabel;

    /**
     * 价格的标签
     */
    private TextView priceLabel;

    /**
     * 该课程的标题
     */
    private TextView title;

    /**
     * purchase view.
     */
    private View purchasePanel;

    /**
     * Keeps the dialog built last, so that the purchase click listeners can dismiss it; each show
     * method replaces it with a new CustomDialog.
     */
    private CustomDialog purchaseDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById call below can find its views.
        setContentView(R.layout.activity_course_detail);

        title = (TextView) findViewById(R.id.course_detail_title);
        purchasePanel = findViewById(R.id.course_detail_footer);

        priceLabel = (TextView) findViewById(R.id.course_price);

        testPlayButton = (Button) findViewById(R.id.test_play_button);
        purchaseButton = (Button) findViewById(R.id.purchase_button);
        freeStudyButton = (Button) findViewById(R.id.free_study_button);
        purchasedLabel = (Button) findViewById(R.id.purchased_label);
        refreshRecyclerView = (CustomPullToRefreshRecyclerView) findViewById(R.id.course_list);


        // The adapter starts empty and is filled only after the course detail request returns.
        courseListView = refreshRecyclerView.getRefreshableView();

        courseListView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CourseDetailAdapter();

        courseListView.setAdapter(adapter);


        // Only the back, share and footer buttons are wired here; the header buttons are wired in
        // CourseDetailAsHeaderViewHolder, which also passes this activity as their listener.
        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.share_button).setOnClickListener(this);

        testPlayButton.setOnClickListener(this);
        purchaseButton.setOnClickListener(this);
        freeStudyButton.setOnClickListener(this);

        // Pulling up loads the next comment page. Pulling down does nothing, so the comment list
        // is reloaded only after the course loads or after a comment is posted.
        refreshRecyclerView
                .setRefreshCallback(new CustomPullToRefreshRecyclerView.RefreshCallback() {

                    @Override
                    public void onPullUpToLoadMore() {
                        commentFetcher.fetchMore();
                    }

                    @Override
                    public void onPullDownToRefresh() {
                    }
                });

        Intent intent = getIntent();
        if (null != intent) {
            // The id comes from the "course_id" extra, or from the "jump_to" extra when that one
            // is empty.
            courseId = intent.getStringExtra(PARAM_KEY_COURSE_ID);
            if (TextUtils.isEmpty(courseId)) {
                courseId = intent.getStringExtra("jump_to");
            }

            // Showing the title passed by the caller fills the header text before the detail
            // request returns; loadCourseInfo later replaces it with the server's name.
            courseName = intent.getStringExtra(PARAM_KEY_COURSE_TITLE);
            if (!TextUtils.isEmpty(courseName)) {
                title.setText(courseName);
            }
        }

        loadCourseInfo();
    }

    @Override
    public void onClick(View view) {
        // Captured as final so the asynchronous callbacks below update the same Course object that
        // was current when the view was clicked.
        final Course course = courseInfo;
        switch (view.getId()) {
            case R.id.share_button: {
                SnsUtil.postShare(this, SnsUtil.ShareScene.COURSE_DETAIL, null, courseId);
                break;
            }
            // Watch or test play the video.
            case R.id.play_button:
            case R.id.test_play_button: {
                // The header play button and the footer test-play button share this path: send a
                // trace event, play the local copy if it is usable, otherwise check network
                // permission and request a stream URL.
                Map<String, String> map = new HashMap<String, String>();
                map.put("debug_trace_startVideo", SharedPreferencesUtil.getString("media_id", "default"));
                LogReporter.send("debug_trace_startVideo", map);

                // The local copy is used only when DownloadManager reports it downloaded and the
                // flag "video_down_failure" plus course_id (for example "video_down_failure42") is
                // stored as false; the default of true counts a missing flag as a failed download.
                if (DownloadManager.hadBeenDownloaded(courseInfo)
                        && !SharedPreferencesUtil.getBoolean("video_down_failure" + course.course_id, true)) {
                    ToastUtil.show(getString(R.string.download_watch_tip));
                    // The local URL is added to the course before it is handed to the player, so
                    // the player gets it through the Course object.
                    courseInfo.addVideoUrl(courseInfo.getLocalVideoUrl());
                    MLog.e("old or new ",courseInfo.is_exam);
                    // An is_exam value of "1" picks the newer player, and any other value picks
                    // the old one; both use REQUEST_CODE_PLAY_VIDEO, so their results are handled
                    // the same way.
                    if ("1".equals(courseInfo.is_exam)) {
                        VideoPlayerActivity.show(this, courseInfo, REQUEST_CODE_PLAY_VIDEO);
                        return;
                    }

                    VideoPlayerOldActivity.show(this, courseInfo, REQUEST_CODE_PLAY_VIDEO);
                    return;
                }

                // Streaming is gated by the "enable_mobile_watching" check; when it refuses, a
                // toast is shown and no request is sent.
                if (!NetworkUtil.allowMobileDownloading(this,
                        "enable_mobile_watching")) {
                    ToastUtil.show("您已经下载该课程了...");
                    return;
                }

                // The progress indicator is dismissed in both callbacks, including when the
                // response has no playable URL.
                ProgressUtil.show(this, "视频加载中...");

                NetApi.getVideoPlayInfo(this, courseId, new HttpClient.HttpCallback() {

                    @Override
                    public void onSuccess(CommonProtocol protocol) {

                        Video video = JsonUtil.json2Bean(protocol.info,
                                Video.class);
                        // Only a parsed Video with a non-empty play_url opens a player; otherwise
                        // the indicator closes and nothing else happens.
                        if (video != null
                                && !TextUtils.isEmpty(video.play_url)) {


                            // The stream URL is stored on courseInfo because both players receive
                            // the Course rather than a URL.
                            courseInfo.video_url = video.play_url;
                            MLog.e("old or new",courseInfo.is_exam);
                            if ("1".equals(courseInfo.is_exam)) {
                                VideoPlayerActivity.show(CourseDetailActivity.this, courseInfo, REQUEST_CODE_PLAY_VIDEO);
                            } else {
                            VideoPlayerOldActivity.show(CourseDetailActivity.this, courseInfo, REQUEST_CODE_PLAY_VIDEO);

                            }
                        }

                        ProgressUtil.dismiss();
                    }

                    @Override
                    public void onFailure(CommonProtocol protocol) {
                        ProgressUtil.dismiss();
                    }

                });


                break;
            }
            // 立即进行购买
            case R.id.purchase_button: {
                // The payment result returns through REQUEST_CODE_PAYMENT in onActivityResult.
                PayActivity.show(this, courseId, null, null, REQUEST_CODE_PAYMENT, PayActivity.PayType.COURSE);
                break;
            }
            case R.id.like_button: {
                // Sends the current is_praise to the server. Only on success does the local flag
                // flip: 0 becomes 1, with the view selected and the like animation played, and any
                // other value becomes 0 with the view deselected. A failure leaves both the flag
                // and the view unchanged.
                NetApi.like(courseId, course.is_praise, new HttpClient.HttpCallback() {

                    @Override
                    public void onSuccess(CommonProtocol protocol) {
                        if (0 == course.is_praise) {
                            course.is_praise = 1;
                            view.setSelected(true);
                            animateToLike(view);
                        } else {
                            course.is_praise = 0;
                            view.setSelected(false);
                        }
                    }

                    @Override
                    public void onFailure(CommonProtocol protocol) {
                    }
                });
                break;
            }
            case R.id.free_study_button: {
                // 去邀请好友界面
                InviteActivity.show(this, courseInfo);
                break;
            }
            case R.id.favorite_button: {
                // Same toggle pattern as the like button, using is_collect and the scale
                // animation.
                NetApi.favorite(courseId, course.is_collect, new HttpClient.HttpCallback() {

                    @Override
                    public void onSuccess(CommonProtocol protocol) {
                        if (0 == course.is_collect) {
                            course.is_collect = 1;
                            view.setSelected(true);
                            animateToFavorite(view);
                        } else {
                            course.is_collect = 0;
                            view.setSelected(false);
                        }
                    }

                    @Override
                    public void onFailure(CommonProtocol protocol) {
                    }
                });
                break;
            }
            case R.id.download_button: {

                // Downloading is allowed for a free course or when is_pay is nonzero; otherwise
                // the purchase dialog for downloads is shown. If DownloadManager reports the
                // course not downloadable, a toast is shown and no request is sent.
                if (course.isFree() || course.is_pay != 0) {
                    if (!DownloadManager.downloadable(courseInfo)) {
                        ToastUtil.show("您已经下载该课程了...");
                        MLog.d(TAG, "Course " + courseId
                                + " should not be downloaded...");
                        return;
                    }

                    ProgressUtil.show(this, "");
                    NetApi.getVideoDownloadInfo(CourseDetailActivity.this,
                            courseId, new HttpClient.HttpCallback() {

                                @Override
                                public void onSuccess(CommonProtocol protocol) {
                                    Video video = JsonUtil.json2Bean(
                                            protocol.info, Video.class);
                                    // A null Video starts no download, but the progress indicator
                                    // is still dismissed below.
                                    if (null != video) {
                                        ToastUtil.show("下载开始...");
                                        // A new VideoDownloadTask is created for each tap. The
                                        // progress callback marks the clicked download button as
                                        // selected when progress reaches 100.
                                        VideoDownloadTask.newTask(video,
                                                courseInfo).download(
                                                new DownloadingMonitor.VideoDownloadProgressCallback() {
                                                    @Override
                                                    public void onProgressUpdate(
                                                            int progress, Course course) {
                                                        MLog.d(TAG, "Course " + course.course_id + " | had been downloaded " + progress);
                                                        if (100 == progress) {
                                                            view.setSelected(true);
                                                        }
                                                    }
                                                });
                                    }
                                    ProgressUtil.dismiss();
                                }

                                @Override
                                public void onFailure(CommonProtocol protocol) {
                                    ProgressUtil.dismiss();
                                }
                            });
                } else {
                    showPurchasedDownloadDialog();
                }
                break;
            }
            case R.id.discuss_button: {
                // The feedback screen calls back through discussDelegate. When it returns,
                // REQUEST_CODE_COMMENT reloads the comments whatever the result code is.
                FeedbackActivity.show(this, discussDelegate, REQUEST_CODE_COMMENT);
                break;
            }
            case R.id.teacher_panel: {
                // Both the teacher panel and the asking button do nothing when the course has no
                // teacher.
                if (null != courseInfo.teacher) {
                    TeacherHomeActivity.showTeacherPage(this, courseInfo.teacher.user_id);
                }
                break;
            }
            case R.id.back_button: {
                onBackPressed();
                break;
            }
            case R.id.asking_button: {
                if (null != courseInfo.teacher) {
                    ChatActivity.chat(this, courseInfo.teacher.user_id);
                }
                break;
            }
            case R.id.course_detail_start_exercise: {
                // The server response supplies the exercise URLs and question count, which are
                // passed as extras. This activity then finishes, so it is not left on the back
                // stack. A failed request does nothing.
                NetApi.startCourseExercise(course.course_id, new HttpClient.HttpCallback() {

                    @Override
                    public void onSuccess(CommonProtocol protocol) {
                        StartExerciseResultEntity startExerciseResultEntity = JsonUtil.json2Bean(protocol.info, StartExerciseResultEntity.class);
                        Intent intent = new Intent(CourseDetailActivity.this, MicroClassExerciseActivity.class);
                        intent.putExtra("courseName", course.name);
                        intent.putExtra("course", course);
                        intent.putExtra("base_url", startExerciseResultEntity.getIndex());
                        intent.putExtra("result_url", startExerciseResultEntity.getDetail());
                        intent.putExtra("error_url", startExerciseResultEntity.getError());
                        intent.putExtra("total_num", startExerciseResultEntity.getExam_count());
                        CourseDetailActivity.this.startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onFailure(CommonProtocol protocol) {

                    }

                });
            }
            default:
                break;
        }

    }

    /**
     * Handles the feedback screen for comments. Empty or whitespace-only content is rejected with
     * a toast and the feedback screen stays open. A successful post finishes that screen, which
     * sends control back through REQUEST_CODE_COMMENT. A failed post leaves the screen open.
     */
    FeedbackActivity.FeedbackDelegate discussDelegate = new FeedbackActivity.FeedbackDelegate() {

        @Override
        public void onSubmit(final Activity activity, String content) {
            if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
                ToastUtil.show(getString(R.string.invalid_submit_content));
                return;
            }

            NetApi.postComment(courseId, content, new HttpClient.HttpCallback() {

                @Override
                public void onSuccess(CommonProtocol protocol) {
                    activity.finish();
                }

                @Override
                public void onFailure(CommonProtocol protocol) {
                }
            });
        }

        // The feedback screen is titled with the comments label; foot and hint supply nothing.
        @Override
        public String title() {
            return getString(R.string.comments_label);
        }

        @Override
        public Spanned foot() {
            return null;
        }

        @Override
        public String hint() {
            return null;
        }
    };

    /**
     * Opens the screen for a result and passes only the id, so the title stays empty until the
     * detail request returns. After a successful purchase the caller receives RESULT_OK.
     */
    public static void show(Activity activity, String id, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, CourseDetailActivity.class);
        intent.putExtra(PARAM_KEY_COURSE_ID, id);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the screen without expecting a result, and passes the title so it can be shown at
     * once.
     */
    public static void show(Activity activity, String id, String title) {
        Intent intent = new Intent();
        intent.setClass(activity, CourseDetailActivity.class);
        intent.putExtra(PARAM_KEY_COURSE_ID, id);
        intent.putExtra(PARAM_KEY_COURSE_TITLE, title);
        activity.startActivity(intent);
    }

    /**
     * Scales the view from 0 to 1.4 times its size around its centre over 1000 ms. Fill-after is
     * not set, so the view returns to its normal size when the animation ends.
     */
    private void animateToFavorite(View view) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1.4f, 0, 1.4f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnimation.setDuration(1000);
        view.startAnimation(scaleAnimation);
    }

    /**
     * Looks up the overlay view from the root once and caches it, shows it while like_animation
     * plays, then hides it again after 1000 ms.
     */
    private void animateToLike(View view) {
        if (null == animatingLikeView) {
            animatingLikeView = view.getRootView().findViewById(
                    R.id.animating_like_view);
        }
        animatingLikeView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.like_animation);
        animatingLikeView.startAnimation(animation);

        // The Handler posts to the looper of the thread that called this method, and hides the
        // overlay once the animation's time has passed.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                animatingLikeView.setVisibility(View.GONE);
            }
        }, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode,
                                    Intent intent) {
        switch (requestCode) {
            // Reloads the comments on return from the feedback screen; when page 0 arrives, the
            // adapter clears the list and rebuilds the header.
            case REQUEST_CODE_COMMENT: {
                commentFetcher.fetch();
                break;
            }
            case REQUEST_CODE_PAYMENT: {
                // A successful payment marks the loaded course as paid on this device, offers the
                // lottery, refreshes the footer and sets RESULT_OK so a caller that used show with
                // a request code learns of the purchase.
                if (Activity.RESULT_OK == resultCode) {
                    courseInfo.is_pay = 1;
                    showLotteryTip("成功购买一门微课", EarnLottery.PURCHASE_COURSE);
                    updatePurchaseFooter();

                    setResult(RESULT_OK);
                }
                break;
            }
            case REQUEST_CODE_PLAY_VIDEO: {
                // A player result other than RESULT_OK is ignored.
                if (Activity.RESULT_OK != resultCode) {
                    break;
                }

                // CANNOT_PLAY shows a dialog whose confirm button opens the "redirect_url" extra
                // in a browser; TEST_OVER offers the lottery for a first free course.
                if (intent != null && PLAY_RESULT_CODE_CANNOT_PLAY == intent.getIntExtra("play_result_code", 0)) {// 外链视频跳转
                    final String redirect = "跳转";
                    String notice = "此视频暂不支持应用内播放, 点击『" + redirect + "』在网页中播放。";
                    String redirectUrl = intent
                            .getStringExtra("redirect_url");

                    showPurchaseDialog(notice, redirect, redirectUrl,
                            clickToRedirectToH5Course);
                    break;
                } else if (intent != null && PLAY_RESULT_CODE_TEST_OVER == intent
                        .getIntExtra("play_result_code", 0)) {
                    showLotteryTip("成功学习一门免费课程",
                            EarnLottery.FIRST_LEARN_FREE_COURSE);
                    break;
                }
                // Any other OK result, including one with no result extra (which reads as 0),
                // shows the purchase dialog with its default texts.
                showPurchaseDialog(null, null, null, clickToPurchase);

                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, intent);

                // Other request codes are passed on to the share SDK's SSO handler for that code,
                // if one exists, so that share logins can complete.
                UMSsoHandler ssoHandler = SnsUtil.getAuthController().getConfig()
                        .getSsoHandler(requestCode);
                if (ssoHandler != null) {
                    ssoHandler.authorizeCallBack(requestCode, resultCode, intent);
                }
            }
        }
    }

    private void showLotteryTip(final String message, final EarnLottery earnLottery) {
        // Reports the event through the EarnLottery value, then uses its processData result on the
        // response: only a result of 1 shows the dialog.
        earnLottery.earnLottery(new HttpClient.HttpCallback() {

            @Override
            public void onSuccess(CommonProtocol protocol) {
                System.out.println("lottery结果====" + EarnLottery.FIRST_ASKING.processData(protocol.info));
                if (1 == earnLottery.processData(protocol.info)) {
                    // Builds font-coloured markup for the dialog body. Its confirm action opens
                    // Configs.URL_LOTTERY in WebViewActivity.
                    String content = "<font color=#333333>" + message
                            + "</font><br/><font color=#333333>获得</font><font color=#53D5DE>1</font><font color=#333333>次抽奖机会</font>";
                    DialogUtil.show(CourseDetailActivity.this, "", content, "去抽奖", "暂不",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    WebViewActivity.showWebView(CourseDetailActivity.this, "", Configs.URL_LOTTERY, null, null);
                                }
                            });
                }
            }

            @Override
            public void onFailure(CommonProtocol protocol) {
                // A failed lottery request only prints a line to standard output; no dialog is
                // shown.
                System.out.println("状态不为1");
            }
        });
    }

    /**
     * Builds a new dialog on each call and stores it in purchaseDialog so the listeners can
     * dismiss it. An empty notice falls back to test_play_over_tip, and an empty redirect label
     * falls back to the purchase label. clickToRedirectToH5Course reads its URL from the clicked
     * view's tag, which setConfirmTag supplies here.
     */
    private void showPurchaseDialog(String notice, String redirect,
                                    String redirectUrl, View.OnClickListener onClickListener) {

        purchaseDialog = new CustomDialog(CourseDetailActivity.this);



        purchaseDialog.setOnClickListener(onClickListener);


        if (TextUtils.isEmpty(notice)) {
            notice = getResources().getString(R.string.test_play_over_tip);
        }
        purchaseDialog.setDialogBody(notice);
        purchaseDialog.setCancelText(getResources().getString(R.string.cancel));


        if (TextUtils.isEmpty(redirect)) {
            redirect = getResources().getString(R.string.purchase);
        }
        purchaseDialog.setEnterText(redirect);

        purchaseDialog.setConfirmTag(redirectUrl);
        purchaseDialog.show();

    }

    /**
     * Shown when downloading a course that is not free and not paid. Its confirm button opens
     * payment and dismisses this dialog; the payment result then comes back through
     * REQUEST_CODE_PAYMENT.
     */
    private void showPurchasedDownloadDialog() {

        purchaseDialog = new CustomDialog(CourseDetailActivity.this);


        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                PayActivity.show(CourseDetailActivity.this, courseId, null, null,
                        REQUEST_CODE_PAYMENT,
                        PayActivity.PayType.COURSE);
                purchaseDialog.dismiss();

            }


        };
        purchaseDialog.setOnClickListener(onClickListener);

        purchaseDialog.setDialogBody(getResources().getString(R.string.purchased_download_tip));
        purchaseDialog.setCancelText(getResources().getString(R.string.cancel));
        purchaseDialog.setEnterText(getResources().getString(R.string.purchase));
        purchaseDialog.show();

    }

    /**
     * redirect to H5 to play video.
     */
    private View.OnClickListener clickToRedirectToH5Course = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A missing or empty URL makes the button do nothing. Otherwise an ACTION_VIEW intent
            // hands the URL to whatever app handles it.
            String redirectUrl = (String) v.getTag();
            if (!TextUtils.isEmpty(redirectUrl)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse(redirectUrl)));
            }
        }
    };

    /**
     * Confirm action for the purchase dialog shown after a test play ends. It starts payment and
     * closes the dialog stored in purchaseDialog.
     */
    private View.OnClickListener clickToPurchase = new View.OnClickListener() {
        @Override
        public void onClick(View view) {


            PayActivity.show(CourseDetailActivity.this, courseId, null, null,
                    REQUEST_CODE_PAYMENT,
                    PayActivity.PayType.COURSE);

            purchaseDialog.dismiss();
        }
    };

    /**
     * Loads the course detail behind a progress indicator. If the response cannot be parsed, the
     * method returns early, so the header, footer and comments are never filled.
     */
    private void loadCourseInfo() {
        ProgressUtil.show(this, null);

        NetApi.getCourseDetail(courseId, new HttpClient.HttpCallback() {

            @Override
            public void onSuccess(CommonProtocol protocol) {
                ProgressUtil.dismiss();

                courseInfo = JsonUtil.json2Bean(protocol.info, Course.class);
                if (null == courseInfo) {
                    return;
                }
                title.setText(courseInfo.name);
                updatePurchaseFooter();
                adapter.update(courseInfo);
                // Comments are fetched only after courseInfo is set, because page 0 rebuilds the
                // header from courseInfo.
                commentFetcher.fetch();

                // The numeric id selects the analytics event id, and the name and id travel with
                // it as attributes.
                int courseIdValue = Integer.parseInt(courseId);
                Map<String, String> map = new HashMap<String, String>();
                map.put("course_name", courseInfo.name);
                map.put("course_id", courseInfo.course_id);

                LogReporter.send(Constants.generateViewCourseDetailEventId(courseIdValue), map);
            }

            @Override
            public void onFailure(CommonProtocol protocol) {
                ProgressUtil.dismiss();
            }
        });
    }

    /**
     * Needs a loaded courseInfo. A course counts as paid when it is free or when is_pay is exactly
     * 1. For example, a course that is not free with is_pay 1 shows its price string, labels the
     * main button start_to_learn, and hides the purchase and free-study buttons.
     */
    private void updatePurchaseFooter() {

        /**
         * 是否已经付款了
         */
        boolean paid = courseInfo.isFree() || courseInfo.is_pay == 1;

        // A free course shows the free label in white at size 22; any other course shows its price
        // string.
        if (courseInfo.isFree()) {
            priceLabel.setTextColor(getResources().getColor(R.color.pure_white));
            priceLabel.setTextSize(22);
            priceLabel.setText(R.string.free);
        } else {
            priceLabel.setText(courseInfo.getPriceString());
        }

        testPlayButton.setText(paid ? getString(R.string.start_to_learn)
                : getString(R.string.test_play));

        switchVisibility(purchaseButton, !paid);
        switchVisibility(freeStudyButton, !paid);
    }

    /**
     * GONE rather than INVISIBLE, so hidden footer buttons take up no space.
     */
    private void switchVisibility(View view, boolean isVisible) {
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Keeps at most one header row, at index 0, followed by comment rows in the order the pages
     * arrived. The header is placed only through update(Course), which first removes any existing
     * header.
     */
    class CourseDetailAdapter extends
            RecyclerView.Adapter<DetailViewHolder> {

        List<DetailItem> detailItemList = new ArrayList<>();

        @Override
        public int getItemCount() {
            return detailItemList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return detailItemList.get(position).itemType;
        }

        @Override
        public void onBindViewHolder(DetailViewHolder viewHolder, int position) {
            viewHolder.bindData(detailItemList.get(position));
        }

        /**
         * Inflates the layout for the row type and passes the activity as the click listener, so
         * header clicks reach onClick.
         */
        @Override
        public DetailViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = null;
            LayoutInflater inflater = LayoutInflater.from(CourseDetailActivity.this);
            switch (viewType) {
                case ITEM_TYPE_COURSE_INFO: {
                    view = inflater.inflate(R.layout.course_detail_header, viewGroup, false);
                    break;
                }
                case ITEM_TYPE_COMMENT_ITEM: {
                    view = inflater.inflate(R.layout.comment_item_layout, viewGroup, false);
                    break;
                }
            }
            return new DetailViewHolder(view, viewType, CourseDetailActivity.this);
        }

        /**
         * A null course is ignored. Otherwise the existing header at index 0, if there is one, is
         * replaced by a new header, and the comments after it are kept.
         */
        void update(Course data) {
            if (null == data) {
                return;
            }

            if (!detailItemList.isEmpty()) {
                DetailItem detailItem = detailItemList.get(0);
                if (ITEM_TYPE_COURSE_INFO == detailItem.itemType) {
                    detailItemList.remove(detailItem);
                }
            }
            DetailItem detailItem = new DetailItem();
            detailItem.itemType = ITEM_TYPE_COURSE_INFO;
            detailItem.data = data;
            detailItemList.add(0, detailItem);
            notifyDataSetChanged();
        }

        /**
         * When isClear is true, the list is emptied and the header is re-added from courseInfo; if
         * courseInfo is still null, the list starts with comments. For example, page 0 with 10
         * comments gives 11 rows, and a following page of 10 gives 21.
         */
        void update(Comment[] itemList, boolean isClear) {
            if (isClear) {
                detailItemList.clear();
                update(courseInfo);
            }

            for (Comment item : itemList) {
                DetailItem detailItem = new DetailItem();
                detailItem.itemType = ITEM_TYPE_COMMENT_ITEM;
                detailItem.data = item;
                detailItemList.add(detailItem);
            }
            notifyDataSetChanged();
        }

    }

    /**
     * One list row: the data is a Course for the header type and a Comment for the comment type.
     * The binders cast it according to its type.
     */
    static class DetailItem {
        int itemType;
        Object data;
    }

    /**
     * Lets DetailViewHolder hand each row's data to the binder for its type, without knowing which
     * binder it holds.
     */
    static interface DataBindingViewHolder {

        void bindData(Object data);
    }

    /**
     * Each holder creates one binder for its view type. RecyclerView reuses a holder only for rows
     * of the same view type, so the binder always matches the data it receives.
     */
    static class DetailViewHolder extends RecyclerView.ViewHolder {

        private DataBindingViewHolder dataBindingViewHolder;


        public DetailViewHolder(View view, int viewType,
                                View.OnClickListener onClickListener) {
            super(view);

            switch (viewType) {

                case ITEM_TYPE_COURSE_INFO: {
                    dataBindingViewHolder = new CourseDetailAsHeaderViewHolder(
                            view, onClickListener);
                    break;
                }
                case ITEM_TYPE_COMMENT_ITEM: {
                    dataBindingViewHolder = new CommentItemViewHolder(view);
                    break;
                }
            }
        }

        void bindData(DetailItem detailItem) {
            dataBindingViewHolder.bindData(detailItem.data);
        }
    }

    /**
     * Binds one comment row: the avatar loads asynchronously, and the time text comes from
     * Comment.getTimeString.
     */
    static class CommentItemViewHolder implements DataBindingViewHolder {

        SimpleDraweeView userAvatar;
        TextView nickname;
        TextView commentTime;
        TextView commentContent;

        CommentItemViewHolder(View view) {
            userAvatar = (SimpleDraweeView) view.findViewById(R.id.user_avatar);
            nickname = (TextView) view.findViewById(R.id.user_name);
            commentTime = (TextView) view.findViewById(R.id.comment_time);
            commentContent = (TextView) view.findViewById(R.id.comment_content);
        }

        @Override
        public void bindData(Object data) {
            Comment comment = (Comment) data;
            ImageLoader.loadImageAsync(userAvatar, comment.avatar);
            nickname.setText(comment.nickname);
            commentTime.setText(comment.getTimeString());
            commentContent.setText(comment.content);
        }
    }

    /**
     * Finds the header views once and sets the activity as the click listener on play, purchase,
     * teacher, download, favorite, like, exercise, discuss and asking. onClick tells them apart by
     * view id.
     */
    static class CourseDetailAsHeaderViewHolder implements
            DataBindingViewHolder {

        View rootView;
        SimpleDraweeView videoCaptureView;
        // for test play.
        ImageView playButton;

        // time of the course.
        TextView duration;
        TextView startExercie;
        // purchase section.
        TextView purchaseButton;
        // teacher section.
        View teacherPanel;
        SimpleDraweeView teacherAvatar;
        TextView teacherName;
        TextView teacherBrief;

        // learnt.
        TextView learntCount;

        // user's favorite and like.
        TextView favoriteButton;
        TextView likeButton;
        TextView downloadButton;

        // 课程介绍
        TextView courseIntroduction;

        CourseDetailAsHeaderViewHolder(View rootView, View.OnClickListener onClickListener) {
            this.rootView = rootView;

            videoCaptureView = (SimpleDraweeView) rootView
                    .findViewById(R.id.course_video_capture);
            playButton = (ImageView) rootView.findViewById(R.id.play_button);
            duration = (TextView) rootView.findViewById(R.id.course_duration);
            startExercie = (TextView) rootView.findViewById(R.id.course_detail_start_exercise);
            purchaseButton = (TextView) rootView
                    .findViewById(R.id.purchase_button);

            teacherPanel = rootView.findViewById(R.id.teacher_panel);
            teacherAvatar = (SimpleDraweeView) rootView
                    .findViewById(R.id.teacher_avatar);
            teacherName = (TextView) rootView.findViewById(R.id.teacher_name);
            teacherBrief = (TextView) rootView
                    .findViewById(R.id.teacher_brief);

            learntCount = (TextView) rootView.findViewById(R.id.learnt_count);

            downloadButton = (TextView) rootView
                    .findViewById(R.id.download_button);
            favoriteButton = (TextView) rootView
                    .findViewById(R.id.favorite_button);
            likeButton = (TextView) rootView.findViewById(R.id.like_button);

            courseIntroduction = (TextView) rootView.findViewById(R.id.course_introduction);

            playButton.setOnClickListener(onClickListener);
            purchaseButton.setOnClickListener(onClickListener);
            teacherPanel.setOnClickListener(onClickListener);
            downloadButton.setOnClickListener(onClickListener);
            favoriteButton.setOnClickListener(onClickListener);
            likeButton.setOnClickListener(onClickListener);
            startExercie.setOnClickListener(onClickListener);

            rootView.findViewById(R.id.discuss_button).setOnClickListener(
                    onClickListener);

            rootView.findViewById(R.id.asking_button).setOnClickListener(onClickListener);


            // The header's purchase view starts INVISIBLE, and bindData only changes its text and
            // enabled state.
            purchaseButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void bindData(Object data) {
            Course course = (Course) data;

            // A download_permissions value of 1 hides the download button, and an is_exam value of
            // "1" shows the exercise entry; these views are changed only in those cases.
            if (1 == course.download_permissions) {
                downloadButton.setVisibility(View.GONE);
            }

            duration.setText(course.duration);

            MLog.e("dang",course.is_exam);
            if ("1".equals(course.is_exam)) {
                startExercie.setVisibility(View.VISIBLE);
            }

            Resources resources = rootView.getResources();
            // The button is enabled first, then each case sets it: a free course is disabled with
            // sale_for_free, a course with is_pay 1 is disabled with its price and the purchased
            // suffix, and any other course stays enabled with its price and the purchase suffix.
            purchaseButton.setEnabled(true);
            if (course.isFree()) {
                purchaseButton.setEnabled(false);
                purchaseButton.setText(resources
                        .getString(R.string.sale_for_free));
            } else if (course.is_pay == 1) {
                purchaseButton.setEnabled(false);
                purchaseButton.setText(course.getPriceString()
                        + resources.getString(R.string.purchased_with_price));
            } else {

                purchaseButton.setText(course.getPriceString()
                        + resources.getString(R.string.purchase_on_price));
            }

            // Without a teacher, the avatar and text views keep whatever they showed before.
            Teacher teacher = course.teacher;
            if (null != teacher) {
                ImageLoader.loadImageAsync(teacherAvatar, teacher.avatar);
                teacherName.setText(teacher.nickname);
                teacherBrief.setText(teacher.teach_item);
            }

            // Appending study_num to an empty string turns it into text for the label.
            learntCount.setText("" + course.study_num);
            // The selected state shows whether DownloadManager had the download when the row was
            // bound; the download progress callback in onClick also selects it when progress
            // reaches 100.
            downloadButton.setSelected(DownloadManager
                    .hadBeenDownloaded(course));
            favoriteButton.setSelected(course.is_collect == 1);
            likeButton.setSelected(course.is_praise == 1);
            favoriteButton.setTag(course);
            likeButton.setTag(course);

            courseIntroduction.setText(course.description);


        }
    }

}

/*
 * Plays a course video full-screen in landscape with a Vitamio VideoView, first starting a local
 * HLS server through HlsServer when the course URL contains HlsServer.LOCAL_HOST. The course comes
 * in as a parcelable extra. Failures while setting up or playing go through turnToPlayOnline,
 * which asks NetApi for an online URL and closes the screen with it as a result. Pausing records
 * the position in seconds, and destroying reports start time, end time and position, then stops
 * the server. When playback ends, the screen either exits with a result or shows a result panel
 * whose buttons call NetApi for like, favorite, download, comment and share.
 */
package com.quavedor.microlesson.video.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.FeedbackActivity;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Course;
import com.quavedor.microlesson.http.bean.Video;
import com.quavedor.microlesson.umeng.SnsUtil;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.MLog;
import com.quavedor.microlesson.util.NetworkUtil;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.util.ToastUtil;
import com.quavedor.microlesson.video.DownloadManager;
import com.quavedor.microlesson.video.DownloadingMonitor;
import com.quavedor.microlesson.video.hls.VideoDownloadTask;
import com.quavedor.microlesson.video.hls.server.HlsServer;
import com.umeng.socialize.sso.UMSsoHandler;

import fi.iki.elonen.NanoHTTPD;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerOldActivity extends BaseActivity implements View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {
    private static final String TAG = "FFmpeg_VideoPlayerActivity";

    private static final String PARAM_KEY_COURSE = "course";

    private MediaController mMediaController;
    private VideoView mVideoView;
    private String mVideoPath;

    private View resultView, likeButton;

    private Course course;

    private NanoHTTPD server;

    private boolean mBackPressed;

    /**
     * Builds the launch intent with the course as a parcelable extra. setFlags replaces the whole
     * flag set, so a non-Activity context ends up with only FLAG_ACTIVITY_NEW_TASK and not
     * CLEAR_TOP.
     */
    public static Intent buildVideoPlayIntent(Context context, Course course) {
        Intent intent = new Intent(context, VideoPlayerOldActivity.class);
        intent.setAction("android.intent.action.VIEW");
        intent.putExtra(PARAM_KEY_COURSE, course);
        intent.setFlags(Intent
                .FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity))
            intent.setFlags(Intent
                    .FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void show(Activity activity, Course course) {
        // Passes -1 as the request code, which Android treats as a plain start with no result
        // delivered back to the caller.
        show(activity, course, -1);
    }

    public static void show(Activity activity, Course course, int requestCode) {
        activity.startActivityForResult(buildVideoPlayIntent(activity, course), requestCode);
    }

    /**
     * startTime and endTime hold epoch seconds; currentPosition holds the playback position in
     * seconds, taken in onPause.
     */
    private long startTime;
    private long endTime;
    private long currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player_old);
        // Only the check is made here; the layout has already been inflated, so initVideoView can
        // find its views next.
        Vitamio.isInitialized(this);
        initVideoView();
        startTime = System.currentTimeMillis() / 1000;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent, but only the player and the result panel are reset here; course
        // and videoUrl keep the values read in onCreate.
        setIntent(intent);
        resultView.setVisibility(View.GONE);
        setUpVideoPlayer();
        // Rewinds so that a replay started through the replay button begins from the start.
        mVideoView.seekTo(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startPlayer();
    }

    private void startPlayer() {
        if (mVideoView != null) mVideoView.start();
    }

    private void stopPlayer() {
        if (mVideoView != null) mVideoView.pause();
    }

    private boolean isPlaying() {
        return mVideoView != null ? mVideoView.isPlaying() : false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            // VideoView reports milliseconds; dividing by 1000 truncates, so 95500 ms is stored as
            // 95.
            currentPosition = mVideoView.getCurrentPosition() / 1000;
            mVideoView.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped before the report is sent and the server is shut down, so the HLS
        // server is no longer serving the stream once it stops.
        if (mVideoView != null) mVideoView.stopPlayback();

        sendPlayInfo();

        if (server != null) {
            server.stop();
            server = null;
        }
    }

    private void sendPlayInfo() {
        endTime = System.currentTimeMillis() / 1000;
        // Nothing is reported if no course was read from the intent.
        if (course != null) {
            NetApi.sendPlayInfo(course.course_id, startTime, endTime, currentPosition, null);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Closes the loading dialog that setVideoSource opened.
        ProgressUtil.dismiss();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        /**
         * 播放完成，未付费的收费课程退出播放，否则显示结果页
         */
        if (course.is_pay == 0 && !course.isFree()) {
            exitPlaying(1, null);
        } else {
            showResultView();
        }
    }

    /**
     * 和FeedbackActivity的提交交互
     */
    FeedbackActivity.FeedbackDelegate discussDelegate = new FeedbackActivity.FeedbackDelegate() {
        @Override
        public String title() {
            return getString(R.string.comments_label);
        }

        @Override
        public String hint() {
            return null;
        }

        @Override
        public Spanned foot() {
            return null;
        }

        @Override
        public void onSubmit(final Activity activity, String submitContent) {
            // Empty input shows a toast and leaves the comment screen open.
            if (TextUtils.isEmpty(submitContent)) {
                ToastUtil.show(getString(R.string.invalid_submit_content));
                return;
            }

            NetApi.postComment(course.course_id, submitContent, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(CommonProtocol protocol) {
                    // Closes the comment screen only on success; on failure it stays open with the
                    // text in place.
                    activity.finish();
                }

                @Override
                public void onFailure(CommonProtocol protocol) {

                }
            });
        }
    };

    @Override
    public void onBackPressed() {
        // Courses that are not free use the default back handling and return no play result.
        mBackPressed = true;
        if (course.isFree()) {
            exitPlaying(1, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.replay_button:
                // Relaunches this screen with the same course; the intent flags decide whether
                // onNewIntent runs on the existing instance.
                show(this, course);
                break;
            case R.id.download_button:
                // Stops early when DownloadManager reports the course as not downloadable.
                if (!DownloadManager.downloadable(course)) {
                    MLog.d(TAG, "Course " + course.course_id + " should not be downloaded repeatedly...");
                    return;
                }
                if (!NetworkUtil.allowMobileDownloading(this, "enable_mobile_downloading")) {
                    return;
                }
                // The progress dialog is dismissed in both callbacks, including when the JSON does
                // not map to a Video.
                ProgressUtil.show(this, "");
                NetApi.getVideoDownloadInfo(this, course.course_id, new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(CommonProtocol protocol) {
                        if (NetworkUtil.isMobileNetworkConnected(VideoPlayerOldActivity.this)) {
                            ToastUtil.show(VideoPlayerOldActivity.this.getResources().getString(R.string.mobile_download));
                        }
                        Video video = JsonUtil.json2Bean(protocol.info, Video.class);
                        //开始任务
                        if (video != null) {
                            ToastUtil.show("下载开始...");
                            VideoDownloadTask.newTask(video, course).download(new DownloadingMonitor.VideoDownloadProgressCallback() {
                                @Override
                                public void onProgressUpdate(int progress, Course currentCourse) {
                                    MLog.d(TAG, "Course " + currentCourse.course_id + " | had been downloaded " + progress);
                                    // The button is marked as selected only when the reported
                                    // progress reaches 100.
                                    if (100 == progress) {
                                        v.setSelected(true);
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
                break;
            case R.id.favorite_button:
                // Sends the current is_collect value and flips it only after the server confirms;
                // a failure leaves the local flag and the button unchanged.
                NetApi.favorite(course.course_id, course.is_collect, new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(CommonProtocol protocol) {
                        if (course.is_collect == 0) {
                            course.is_collect = 1;
                            v.setSelected(true);
                        } else {
                            course.is_collect = 0;
                            v.setSelected(false);
                        }
                    }

                    @Override
                    public void onFailure(CommonProtocol protocol) {

                    }
                });
                break;
            case R.id.like_button:
                // Works like favorite, but toggles is_praise and the like button's selected state.
                NetApi.like(course.course_id, course.is_praise, new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(CommonProtocol protocol) {
                        if (course.is_praise == 0) {
                            course.is_praise = 1;
                            v.setSelected(true);
                        } else {
                            course.is_praise = 0;
                            v.setSelected(false);
                        }
                    }

                    @Override
                    public void onFailure(CommonProtocol protocol) {

                    }
                });
                break;
            case R.id.comment_button:
                // This screen finishes right after opening the comment screen, so the comment
                // delegate's callbacks run after this activity is gone.
                FeedbackActivity.show(this, discussDelegate);
                finish();
                break;
            case R.id.share_button:
                SnsUtil.postShare(this, SnsUtil.ShareScene.WATCH_END, null, course.course_id);
                break;
        }
    }

    /**
     * Must run before initVideoView reads likeButton and before onNewIntent or showResultView
     * touch resultView.
     */
    private void initResultView() {
        resultView = findViewById(R.id.play_result_view_old);
        resultView.setVisibility(View.GONE);

        likeButton = findViewById(R.id.like_button);
        likeButton.setOnClickListener(this);

        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.replay_button).setOnClickListener(this);
        findViewById(R.id.share_button).setOnClickListener(this);
    }


    /**
     * 播放器设置
     */
    private void setUpVideoPlayer() {
        mVideoView = (VideoView) findViewById(R.id.video_view);

        mMediaController = new MediaController(this);
        // The controller and the view are linked in both directions, so the controller can drive
        // the view and the view can show the controller.
        mVideoView.setMediaController(mMediaController);
        mMediaController.setMediaPlayer(mVideoView);

        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnInfoListener(this);
        mVideoView.requestFocus();

        // Forces landscape every time the player is set up, including on each onNewIntent.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void setVideoPath(String path) {

        try {
            // Any exception from setting the path switches to the online route instead of ending
            // the screen.
            mVideoView.setVideoPath(path);
        } catch (Exception e) {
            e.printStackTrace();
            turnToPlayOnline();
            return;
        }
    }

    private String videoUrl;

    /**
     * 设置播放源
     *
     * @param url
     */
    private void setVideoSource(String url) {
        // An empty URL leaves the player without a source and without a loading dialog.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ProgressUtil.show(this, "视频加载中...");
        //本地地址需要先初始化服务器
        if (server == null && videoUrl.contains(HlsServer.LOCAL_HOST)) {
            ProgressUtil.show(this, "读取本地文件...");
            HlsServer.initServer(new HlsServer.OnServerCallback() {
                @Override
                public void onCreated(NanoHTTPD result) {
                    ProgressUtil.dismiss();
                    // A null server means the local files could not be served, so the screen
                    // closes without returning a result.
                    if (result == null) {
                        ToastUtil.show("视频解析错误...");
                        finish();
                    } else {
                        server = result;
                        setVideoPath(videoUrl);
                    }
                }
            });
        } else {
            setVideoPath(videoUrl);
        }
    }

    /**
     * 初始化播放界面，并从Intent读取课程开始播放
     */
    private void initVideoView() {
        initResultView();
        // If the player cannot be set up, playback falls back to the online route for the
        // course in the intent.
        try {
            setUpVideoPlayer();
        } catch (Exception e) {
            e.printStackTrace();
            // The course is read here because it is needed by turnToPlayOnline, and the normal
            // path below is skipped.
            course = getIntent().getParcelableExtra(PARAM_KEY_COURSE);
            turnToPlayOnline();
            return;
        }
        Intent intent = getIntent();
        if (intent != null) {
            course = intent.getParcelableExtra(PARAM_KEY_COURSE);
            // This dereferences course, so it relies on the caller always putting the course extra
            // into the intent.
            videoUrl = course.video_url;
            setVideoSource(videoUrl);
        }
        // Restores the like button from the course's is_praise flag, where 1 means selected.
        likeButton.setSelected(course.is_praise == 1);
    }

    private void showResultView() {
        resultView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = SnsUtil.getAuthController().getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            // This info code is treated as a playback error and triggers the online fallback.
            case 1:
                MLog.d(TAG, "Unknown error happened in playing...try to play it online. ");
                turnToPlayOnline();
                break;

            // Pauses while the player buffers and resumes at the end of buffering, with a loading
            // dialog shown in between.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                /**开始缓存，暂停播放*/
                if (isPlaying()) stopPlayer();
                ProgressUtil.show(this, "视频加载中...");
                break;

            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                /**缓存完成，继续播放*/
                startPlayer();
                ProgressUtil.dismiss();
                break;

            default:
                MLog.d(TAG, "what: " + what + " | extra: " + extra);
                break;
        }

        // Returning true marks every info event as handled.
        return true;
    }

    private void turnToPlayOnline() {
        ProgressUtil.show(this, "获取视频信息...");

        NetApi.getCourseUrl(course.course_id, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol protocol) {

                try {
                    // optString returns an empty string if course_url is missing, and that empty
                    // string is still passed on as the redirect URL.
                    String course_url = new JSONObject(protocol.info).optString("course_url");
                    // On a JSON error no exit happens and the activity stays open; the dialog is
                    // still dismissed.
                    exitPlaying(2, course_url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ProgressUtil.dismiss();
            }

            @Override
            public void onFailure(CommonProtocol protocol) {
                ProgressUtil.dismiss();
            }
        });
    }

    /**
     * Always reports RESULT_OK; the caller tells outcomes apart by the play_result_code extra and
     * an optional redirect_url, which is null when code 1 is used.
     */
    private void exitPlaying(int resultCode, String redirectUrl) {
        Intent data = new Intent();
        data.putExtra("play_result_code", resultCode);
        data.putExtra("redirect_url", redirectUrl);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}

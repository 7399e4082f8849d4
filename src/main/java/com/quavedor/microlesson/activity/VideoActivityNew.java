/*
 * Plays a course video in landscape and, when playback ends, shows a result panel with download,
 * favorite, like, share, comment and replay actions. Callers start it through show or
 * buildVideoPlayIntent, which put the Course into the intent. Both onCreate and onNewIntent pass
 * that Course through initVideoView, which binds the panel buttons, sets up the VideoView and sets
 * its source. When the URL contains the local host, a local HLS server is started first, and the
 * path is set only once the server reports back. Lifecycle callbacks pause and resume playback and
 * keep the last position; on destroy they report the watch times and stop the server.
 */
package com.quavedor.microlesson.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.R;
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

/**
 * 视频播放界面
 **/
public class VideoActivityNew extends BaseActivity implements MediaPlayer.OnCompletionListener,
                                                              MediaPlayer.OnInfoListener,
                                                              MediaPlayer.OnPreparedListener,
                                                              View.OnClickListener {

    private static final String TAG = VideoActivityNew.class.getSimpleName();

    /**
     * 测试视看完成标识
     */
    public static final int TEST_PLAY_OVER = 1;

    /**
     * Intent extra key under which the Course travels as a Parcelable; initVideoView reads it back
     * with the same key.
     */
    private static final String PARAM_KEY_COURSE = "course";
    private static final String PARAM_KEY_VIDEO_URL = "video_url";

    private VideoView mVideoView;
    private MediaController mMediaController;
    private View downloadButton;
    private View favoriteButton;
    private View likeButton;

    private Course course;

    /**
     * Copied from course.video_url in initVideoView; setVideoSource tests and plays this field.
     */
    private String videoUrl;

    private View resultView;

    private AudioManager mAudioManager;
    /* 最大声音 */
    private int mMaxVolume;
    /* 当前声音 */
    private int mVolume = -1;
    /* 当前亮度 */
    private float mBrightness = -1f;

    /**
     * Playback position in seconds, captured in onPause; for example, 95400 ms becomes 95. It
     * stays 0 if the screen is never paused before sendPlayInfo reads it.
     */
    private long currentPosition;
    /**
     * Epoch seconds: startTime is set once in onCreate and endTime in sendPlayInfo, so 1000 and
     * 1300 report a 300-second session.
     */
    private long startTime;
    private long endTime;

    /**
     * Local HLS server, non-null only after HlsServer.initServer hands back a created server;
     * setVideoSource checks it so a second one is not started, and onDestroy stops and clears it.
     */
    private NanoHTTPD server;

    /**
     * 根据Course显示播放View(相当于无返回值的startActivity)
     */
    public static void show(Activity context, Course course) {

        // A request code of -1 makes startActivityForResult behave like startActivity, so no
        // result comes back to the caller.
        show(context, course, -1);
    }

    /**
     * 根据Course显示播放View(相当于无返回值的startActivityForResult)
     */
    public static void show(Activity context, Course course, int requestCode) {

        Intent intent = buildVideoPlayIntent(context, course);

        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 构造根据Course播放的Intent
     */
    public static Intent buildVideoPlayIntent(Context context, Course course) {

        Intent intent = new Intent(context, VideoActivityNew.class);

        intent.setAction(Intent.ACTION_VIEW);

        // The cast selects the Parcelable overload of putExtra, which is the form that
        // getParcelableExtra in initVideoView expects.
        intent.putExtra(PARAM_KEY_COURSE, (Parcelable) course);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // 非Activity的Context启动时需要在新任务中打开
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    @Override public void onCreate(Bundle icicle) {

        super.onCreate(icicle);

        setContentView(R.layout.activity_video_new);

        initVideoView();

        // Not reset by onNewIntent, so a reused instance reports its watch time from the first
        // creation.
        startTime = System.currentTimeMillis() / 1000;
    }

    @Override protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // Replaces the stored intent so that getIntent in initVideoView sees the new course
        // instead of the one this activity was created with.
        setIntent(intent);

        // Rebinds the views and reloads the source; initResultView also hides the result panel
        // again.
        initVideoView();
    }

    private void initVideoView() {

        initResultView();
        setUpVideoPlayer();

        Intent intent = getIntent();

        if (intent != null) {
            course = intent.getParcelableExtra(PARAM_KEY_COURSE);

            videoUrl = course.video_url;

            setVideoSource(videoUrl);
        }

        // 更新下载对应视图状态
        downloadButton.setActivated(DownloadManager.hadBeenDownloaded(course));

        favoriteButton.setActivated(course.is_collect == 1);

        likeButton.setActivated(course.is_praise == 1);
    }

    /**
     * 初始化视频播放结果视图
     */
    private void initResultView() {

        resultView = findViewById(R.id.play_result_view);

        // Stays hidden until onCompletion calls showResultView.
        resultView.setVisibility(View.GONE);

        downloadButton = findViewById(R.id.download_button);
        favoriteButton = findViewById(R.id.favorite_button);
        likeButton = findViewById(R.id.like_button);

        // Every panel button routes to onClick, which dispatches on the view id.
        downloadButton.setOnClickListener(this);

        favoriteButton.setOnClickListener(this);

        likeButton.setOnClickListener(this);

        findViewById(R.id.back_button).setOnClickListener(this);

        findViewById(R.id.replay_button).setOnClickListener(this);

        findViewById(R.id.share_button).setOnClickListener(this);
        findViewById(R.id.comment_button).setOnClickListener(this);
    }

    private void setUpVideoPlayer() {

        mVideoView = (VideoView) findViewById(R.id.video_view);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        // VideoView gained setOnInfoListener in API 17, so on older devices the buffering handling
        // in onInfo never runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mVideoView.setOnInfoListener(this);
        }

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        mMediaController = new MediaController(this);

        // The MediaController supplies the on-screen play, pause and seek controls for the
        // VideoView.
        mVideoView.setMediaController(mMediaController);
        mVideoView.requestFocus();

        // 设置横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override protected void onPause() {

        super.onPause();

        if (mVideoView != null) {
            // getCurrentPosition returns milliseconds; the value is stored in seconds, the unit in
            // which sendPlayInfo reports it.
            currentPosition = mVideoView.getCurrentPosition() / 1000;

            mVideoView.pause();
        }
    }

    @Override protected void onResume() {

        super.onResume();

        // Runs on every resume, including the first; a start() issued before the source is
        // prepared is kept by VideoView, and playback begins once preparation finishes.
        startPlayer();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Results from the share login screen land here; getSsoHandler gives a handler only for
        // the request codes it owns, and any other result is ignored.
        UMSsoHandler ssoHandler =
            SnsUtil.getAuthController().getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private void setVideoSource(String uri) {

        if (!TextUtils.isEmpty(uri)) {

            // This loading indicator is dismissed by onPrepared, or by the server callback on the
            // local path.
            ProgressUtil.show(this, "视频加载中...");

            // The local path is used only when no server exists yet and the URL contains
            // HlsServer.LOCAL_HOST. After onNewIntent, an existing server is reused and the path
            // is set directly.
            if (server == null && videoUrl.contains(HlsServer.LOCAL_HOST)) {

                ProgressUtil.show(this, "读取本地文件...");

                // 设置视频地址之前先判断是否要开启代理服务器
                HlsServer.initServer(new HlsServer.OnServerCallback() {
                    // This parameter shadows the field. A null server means creation failed, so
                    // the user sees a toast and the screen closes; otherwise the server is stored
                    // through VideoActivityNew.this and the path is set.
                    @Override public void onCreated(NanoHTTPD server) {

                        ProgressUtil.dismiss();

                        if (server == null) {
                            ToastUtil.show("视频解析错误...");

                            VideoActivityNew.this.finish();
                        } else {
                            VideoActivityNew.this.server = server;

                            mVideoView.setVideoPath(videoUrl);
                        }
                    }
                });
            } else {
                mVideoView.setVideoPath(videoUrl);
            }
        }
    }

    @Override protected void onDestroy() {

        super.onDestroy();

        // Playback is stopped before the watch record is sent and the server is shut down.
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }

        sendPlayInfo();

        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * 发送视频观看记录
     */
    private void sendPlayInfo() {

        endTime = System.currentTimeMillis() / 1000;

        if (course != null) {
            // A null callback is passed, so the outcome of the report is not observed.
            NetApi.sendPlayInfo(course.course_id, startTime, endTime, currentPosition, null);
        }
    }

    /**
     * 判断是否正在播放
     *
     * @return true is playing
     */
    private boolean isPlaying() {

        return mVideoView != null && mVideoView.isPlaying();
    }

    private void stopPlayer() {

        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    private void startPlayer() {

        if (mVideoView != null) {
            mVideoView.start();
        }
    }

    @Override public void onCompletion(MediaPlayer mp) {

        // A paid course that is not bought (is_pay 0 and not free) returns RESULT_OK to a caller
        // that used a request code, then closes.
        if (course.is_pay == 0 && !course.isFree()) {
            // 未购买的收费课程播放结束后直接返回
            setResult(Activity.RESULT_OK);

            finish();
        }

        showResultView();
    }

    private void showResultView() {

        resultView.setVisibility(View.VISIBLE);
    }

    @Override public boolean onInfo(MediaPlayer mp, int what, int extra) {

        // BUFFERING_START pauses playback and shows the loading indicator; BUFFERING_END resumes
        // playback and dismisses it.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (isPlaying()) {
                    stopPlayer();
                }
                ProgressUtil.show(this, "视频加载中...");
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                startPlayer();

                ProgressUtil.dismiss();
                break;
        }

        // Returns true for every info code, telling the player the event was handled.
        return true;
    }

    @Override public void onPrepared(MediaPlayer mp) {

        // Clears the indicator shown by setVideoSource; playback itself starts from the start()
        // issued in onResume.
        ProgressUtil.dismiss();
    }

    @Override public void onClick(final View v) {

        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.share_button:
                SnsUtil.postShare(this, SnsUtil.ShareScene.WATCH_END, null, course.course_id);
                break;
            case R.id.download_button:
                // 重复下载检测
                if (!DownloadManager.downloadable(course)) {
                    MLog.d(TAG, "Course " + course.course_id + " should not be downloaded " +
                        "repeatedly...");

                    break;
                }

                // 检查是否允许下载
                if (NetworkUtil.allowMobileDownloading(this, "enable_mobile_downloading")) {

                    ProgressUtil.show(this, "");

                    // 先请求下载信息，然后进行下载
                    NetApi.getVideoDownloadInfo(this, course.course_id, new HttpClient
                        .HttpCallback() {
                        @Override public void onSuccess(CommonProtocol result) {

                            // On a mobile connection the user is warned before the download
                            // starts.
                            if (NetworkUtil.isMobileNetworkConnected(VideoActivityNew.this)) {
                                ToastUtil.show(getResources().getString(R.string
                                    .mobile_download));
                            }

                            // result.info is parsed into a Video; if parsing yields null, no task
                            // starts and only the indicator is dismissed.
                            Video video = JsonUtil.json2Bean(result.info, Video.class);

                            if (video != null) {
                                ToastUtil.show("下载开始...");

                                VideoDownloadTask.newTask(video, course).download(new DownloadingMonitor.VideoDownloadProgressCallback() {
                                    @Override
                                    public void onProgressUpdate(int progress,
                                                                 Course course) {
                                        MLog.d(TAG, "Course " + course.course_id + " | had been downloaded " + progress);

                                        // Intermediate progress is only logged; at 100 the clicked
                                        // download button, captured as v, turns activated.
                                        if (100 == progress) {
                                            v.setActivated(true);
                                        }
                                    }
                                });
                            }

                            // Dismisses the indicator whether or not a download task was started.
                            ProgressUtil.dismiss();
                        }

                        @Override public void onFailure(CommonProtocol result) {

                            ProgressUtil.dismiss();
                        }
                    });
                }

                break;
            case R.id.like_button:
                // The current is_praise is sent so the server knows the direction. On success the
                // local flag flips between 0 and 1 along with the button, and on failure both stay
                // as they were.
                NetApi.like(course.course_id, course.is_praise, new HttpClient.HttpCallback() {
                    @Override public void onSuccess(CommonProtocol result) {

                        if (course.is_praise == 0) {
                            course.is_praise = 1;
                            v.setActivated(true);
                        } else {
                            course.is_praise = 0;
                            v.setActivated(false);
                        }
                    }

                    @Override public void onFailure(CommonProtocol result) {

                    }
                });
                break;
            case R.id.favorite_button:
                // Same toggle scheme as like, using is_collect.
                NetApi.favorite(course.course_id, course.is_collect, new HttpClient.HttpCallback() {
                    @Override public void onSuccess(CommonProtocol result) {

                        if (course.is_collect == 0) {
                            course.is_collect = 1;

                            v.setActivated(true);
                        } else {
                            course.is_collect = 0;

                            v.setActivated(false);
                        }
                    }

                    @Override public void onFailure(CommonProtocol result) {

                    }
                });
                break;
            case R.id.comment_button:
                // Opens the comment screen with discussDelegate and closes this player; the
                // delegate still reads course from this instance when the comment is submitted.
                FeedbackActivity.show(this, discussDelegate);
                finish();
                break;
            case R.id.replay_button:
                // Relaunches this screen for the same course with request code -1; if it arrives
                // through onNewIntent, initVideoView hides the panel and reloads the source.
                show(this, course);
                break;
            default:
                break;
        }
    }

    /**
     * 评论反馈
     */
    FeedbackActivity.FeedbackDelegate discussDelegate = new FeedbackActivity.FeedbackDelegate() {
        @Override public String title() {

            return getString(R.string.comments_label);
        }

        @Override public String hint() {

            return null;
        }

        @Override public Spanned foot() {

            return null;
        }

        @Override public void onSubmit(final Activity activity, String content) {

            // isEmpty is true for both null and "", so neither is sent.
            if (TextUtils.isEmpty(content)) {
                ToastUtil.show(getString(R.string.invalid_submit_content));

                return;
            }

            NetApi.postComment(course.course_id, content, new HttpClient.HttpCallback() {
                @Override public void onSuccess(CommonProtocol result) {

                    // Closes the comment screen passed in, not the player, which already finished
                    // when the comment button was pressed.
                    activity.finish();
                }

                @Override public void onFailure(CommonProtocol result) {

                }
            });
        }
    };
}

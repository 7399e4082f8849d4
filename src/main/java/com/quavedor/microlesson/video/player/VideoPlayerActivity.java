/*
 * Plays a course's video full screen in a Vitamio VideoView, reading the course from the launching
 * intent. If the video URL points at the local HLS server, the server is started before the path
 * is handed to the player. When setup or playback fails, the online course URL is fetched, and the
 * activity finishes with result code 2 and that URL. Back on a free course, or the end of an
 * unpaid paid course, finishes with code 1. Otherwise the end of playback shows a result panel
 * with replay, share and exercise actions. onPause records the playback position, and onDestroy
 * reports start and end times plus that position, then stops the server.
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
import com.quavedor.microlesson.exercise.MicroClassExerciseActivity;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Course;
import com.quavedor.microlesson.http.bean.StartExerciseResultEntity;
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
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;

import fi.iki.elonen.NanoHTTPD;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {
    private static final String TAG = "FFmpeg_VideoPlayerActivity";
    /**
     * Extra key under which buildVideoPlayIntent stores the Parcelable Course and initVideoView
     * reads it back.
     */
    private static final String PARAM_KEY_COURSE = "course";

	/**
	 * Set from the course in initVideoView; setVideoSource and its server callback read this field
	 * rather than their argument.
	 */
	private String videoUrl;
    private Course course;
	private VideoView mVideoView;
	private MediaController mMediaController;
    /**
     * Only non-null after the local server started successfully; it is reused by later
     * setVideoSource calls and stopped in onDestroy.
     */
    private NanoHTTPD server;

    private boolean mBackPressed;
    private String mVideoPath;
    /**
     * Playback position in seconds, captured in onPause and sent by sendPlayInfo.
     */
    private long currentPosition;
    /**
     * Wall-clock seconds since the epoch: startTime is taken in onCreate and endTime in
     * sendPlayInfo.
     */
    private long startTime, endTime;
    private View resultView;

    /**
     * Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK under
     * Android's rules.
     */
    public static Intent buildVideoPlayIntent(Context context, Course course) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra(PARAM_KEY_COURSE, course);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_new);
        Vitamio.isInitialized(this);
        initVideoView();

        startTime = System.currentTimeMillis() / 1000;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            // VideoView reports milliseconds, so 125400 ms is stored as 125 seconds.
            currentPosition = mVideoView.getCurrentPosition() / 1000;
            mVideoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate as well as after each onPause, so playback restarts wherever the
        // view was paused.
        startPlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        // The position sent here is the one from the last onPause, which Android always runs
        // before onDestroy.
        sendPlayInfo();
        if(server != null){
            server.stop();
            server = null;
        }
    }

    @Override
    public void onBackPressed() {
        mBackPressed = true;
        // Free courses finish with play_result_code 1 so the caller can react; other courses use
        // the default back behaviour.
        if (course.isFree()) {
            exitPlaying(1, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards results from share-SDK login screens opened via the share button to their SSO
        // handler.
        UMSsoHandler ssoHandler = SnsUtil.getAuthController().getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Result codes used in this class: 1 for back on a free course or completion of an unpaid paid
     * course, 2 together with the online URL from turnToPlayOnline.
     */
    private void exitPlaying(int error, String url) {
        Intent i = new Intent();
        i.putExtra("play_result_code", error);
        i.putExtra("redirect_url", url);
        setResult(RESULT_OK, i);
        finish();
    }

    private void sendPlayInfo() {
        endTime = System.currentTimeMillis() / 1000;
        // course can still be null here if the activity is destroyed before initVideoView read it.
        if (course != null) {
            NetApi.sendPlayInfo(course.course_id, startTime, endTime, currentPosition, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.comment_button:
                // The feedback screen posts through discussDelegate, which still holds this
                // activity's course after finish().
                FeedbackActivity.show(this, discussDelegate);
                finish();
                break;
            case R.id.favorite_button:
                // The current is_collect value is sent so the server can toggle it; on success the
                // local flag is flipped between 0 and 1, and the button's selected state follows
                // it.
                NetApi.favorite(course.course_id, course.is_collect, new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(CommonProtocol result) {
                        if (0 == course.is_collect) {
                            course.is_collect = 1;
                            v.setSelected(true);
                        } else {
                            course.is_collect = 0;
                            v.setSelected(false);
                        }
                    }

                    @Override
                    public void onFailure(CommonProtocol result) {
                    }
                });
                break;
            case R.id.download_button:
                // Courses that DownloadManager rejects, and mobile-network downloads the user has
                // not allowed, stop here before any request is made.
                if (!DownloadManager.downloadable(course)) {
                    MLog.d(TAG, "Course " + course.course_id + " should not be downloaded repeatedly...");
                    return;
                }
                if (!NetworkUtil.allowMobileDownloading(this, "enable_mobile_downloading")) {
                    return;
                }
                ProgressUtil.show(this, "");
                NetApi.getVideoDownloadInfo(this, course.course_id, new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(CommonProtocol result) {
                    	if (NetworkUtil.isMobileNetworkConnected(VideoPlayerActivity.this)) {
                    		 ToastUtil.show(getResources().getString(R.string.mobile_download));
                    	}
                        // A null parse result starts no download, but the progress dialog is still
                        // dismissed below.
                        Video video = JsonUtil.json2Bean(result.info, Video.class);
                        if (video != null) {
                        	ToastUtil.show("下载开始...");
                            VideoDownloadTask.newTask(video, course).download(new DownloadingMonitor.VideoDownloadProgressCallback() {
                                        @Override
                                        public void onProgressUpdate(int progress, Course c) {
                                            MLog.d(TAG, "Course " + c.course_id + " | had been downloaded " + progress);
                                            // Only a completed download (100) marks the button as
                                            // selected.
                                            if (100 == progress) {
                                                v.setSelected(true);
                                            }
                                        }
                                    });
                        }
                        ProgressUtil.dismiss();
                    }

                    @Override
                    public void onFailure(CommonProtocol result) {
                        ProgressUtil.dismiss();
                    }
                });
                break;
            case R.id.share_button:
                SnsUtil.postShare(this, SnsUtil.ShareScene.WATCH_END, null, course.course_id);
                break;
            case R.id.replay_button:
                // When this instance receives the intent, onNewIntent hides the result panel and
                // seeks back to the start.
                VideoPlayerActivity.show(this, course);
                break;
            case R.id.tv_course_exercise_result_start:
                // finish() below runs before the response arrives; the callback still opens the
                // exercise screen with the URLs and count from the reply.
                NetApi.startCourseExercise(course.course_id, new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(CommonProtocol result) {
                        StartExerciseResultEntity li = JsonUtil.json2Bean(result.info, StartExerciseResultEntity.class);
                        Intent intent = new Intent(VideoPlayerActivity.this, MicroClassExerciseActivity.class);
                        intent.putExtra("courseName", course.name);
                        intent.putExtra("course", course);
                        intent.putExtra("base_url", li.getIndex());
                        intent.putExtra("result_url", li.getDetail());
                        intent.putExtra("error_url", li.getError());
                        intent.putExtra("total_num", li.getExam_count());
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(CommonProtocol result) {
                    }
                });
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * The result view is wired before player setup so its buttons work even when setup throws. In
     * that case the course is read from the intent and playback falls back to the online URL
     * instead of a local source.
     */
    private void initVideoView() {
    	initResultView();
        try {
            setUpVideoPlayer();
        } catch (Exception e) {
            e.printStackTrace();
            course = getIntent().getParcelableExtra(PARAM_KEY_COURSE);
            turnToPlayOnline();
            return;
        }

        Intent intent = getIntent();
        if (intent != null) {
            course = intent.getParcelableExtra(PARAM_KEY_COURSE);
            videoUrl = course.video_url;
            setVideoSource(videoUrl);
        }
    }

	private void initResultView() {
		resultView = findViewById(R.id.play_result_view);
		resultView.setVisibility(View.GONE);

		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.replay_button).setOnClickListener(this);
		findViewById(R.id.share_button).setOnClickListener(this);
		findViewById(R.id.tv_course_exercise_result_start).setOnClickListener(this);
	}

	private void showResultView() {
		resultView.setVisibility(View.VISIBLE);
	}

	/**
	 * Connects the media controller both ways, registers this activity for prepared, completion
	 * and info events, and forces landscape orientation.
	 */
	private void setUpVideoPlayer() {
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mMediaController = new MediaController(this);
        mVideoView.setMediaController(mMediaController);
        mMediaController.setMediaPlayer(mVideoView);

        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnInfoListener(this);
        mVideoView.requestFocus();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private boolean isPlaying() {
        return mVideoView != null ? mVideoView.isPlaying() : false;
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

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The loading dialog shown by setVideoSource stays up until the player is prepared.
        ProgressUtil.dismiss();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    	// Paid courses the user has not bought (is_pay 0) end with result code 1 instead of the
    	// replay/share panel.
    	if (course.is_pay == 0 && !course.isFree()) {
            exitPlaying(1, null);
        } else {
            showResultView();
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning true for every code tells the player each info event was handled.
        switch (what) {
            // Code 1 is treated as a playback failure and switches to the online URL.
            case 1:
                MLog.d(TAG, "Unknown error happened in playing...try to play it online. ");
                turnToPlayOnline();
                break;
            // While buffering, playback is paused and a loading dialog shown; BUFFERING_END
            // restarts playback and removes the dialog.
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
            default:
                MLog.d(TAG, "what: " + what + " | extra: " + extra);
                break;
        }
        return true;
    }

    public static void show(Activity context, Course course) {
        // Android treats a negative request code like a plain startActivity, so this overload gets
        // no result back.
        show(context, course, -1);
    }

    public static void show(Activity context, Course course, int requestCode) {
        Intent intent = VideoPlayerActivity.buildVideoPlayIntent(context, course);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Empty paths return before any dialog is shown. A localhost URL starts the HLS server once
     * and plays only after the callback reports success. Any other URL, or a running server, goes
     * straight to setVideoPath.
     */
    private void setVideoSource(String videoPath) {
        MobclickAgent.onEvent(this, "debug_trace_setVideoSource");

        if (TextUtils.isEmpty(videoPath)) {
            return;
        }

        ProgressUtil.show(this, "视频加载中...");

        // Local HLS files are served through an embedded HTTP server.
        if (server == null && videoUrl.contains(HlsServer.LOCAL_HOST)) {
            ProgressUtil.show(this, "读取本地文件...");

            HlsServer.initServer(new HlsServer.OnServerCallback() {
                @Override
                public void onCreated(NanoHTTPD s) {
                    ProgressUtil.dismiss();

                    // A null server means the local files cannot be served, so the activity closes
                    // instead of trying the URL.
                    if (s == null) {
                        ToastUtil.show("视频解析错误...");
                        finish();
                    } else {
                        server = s;
                        setVideoPath(videoUrl);
                    }
                }
            });
        } else {
            setVideoPath(videoUrl);
        }
    }


    /**
     * Exceptions from the player while setting the path switch to the online URL instead of
     * closing the screen.
     */
    private void setVideoPath(String videoPath) {
        try {
            mVideoView.setVideoPath(videoPath);
        } catch (Exception e) {
            e.printStackTrace();
            turnToPlayOnline();
        }
    }

    /**
     * Asks the server for the course's online URL and finishes with code 2 and that URL as
     * redirect_url. optString yields an empty string when "course_url" is absent. A JSON error or
     * a failed request only dismisses the dialog and leaves the activity open.
     */
    private void turnToPlayOnline() {
        ProgressUtil.show(this, "获取视频信息...");

        NetApi.getCourseUrl(course.course_id, new HttpClient.HttpCallback() {

            @Override
            public void onSuccess(CommonProtocol result) {
                try {
                    JSONObject json = new JSONObject(result.info);
                    String url = json.optString("course_url");
                    exitPlaying(2, url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ProgressUtil.dismiss();
            }

            @Override
            public void onFailure(CommonProtocol result) {
                ProgressUtil.dismiss();
            }
        });
    }

    /**
     * setIntent makes getIntent return the new intent. The player is rewired and rewound, but
     * course and the video path are not re-read.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        resultView.setVisibility(View.GONE);
        setUpVideoPlayer();
        mVideoView.seekTo(0);
    }

    /**
     * Used by the feedback screen: empty text is rejected with a toast, and a successful post
     * closes the feedback activity passed in, not this one.
     */
    FeedbackActivity.FeedbackDelegate discussDelegate = new FeedbackActivity.FeedbackDelegate() {
        @Override
        public void onSubmit(final Activity activity, String describeContent) {
            if (TextUtils.isEmpty(describeContent)) {
                ToastUtil.show(getString(R.string.invalid_submit_content));
                return;
            }

            NetApi.postComment(course.course_id, describeContent, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(CommonProtocol result) {
                    activity.finish();
                }

                @Override
                public void onFailure(CommonProtocol result) {
                }
            });
        }

        @Override
        public Spanned foot() {
            return null;
        }

        @Override
        public String hint() {
            return null;
        }

        @Override
        public String title() {
            return getString(R.string.comments_label);
        }
    };
}

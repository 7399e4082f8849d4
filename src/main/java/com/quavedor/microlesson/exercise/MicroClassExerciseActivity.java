/*
 * Runs an in-class quiz inside a WebView: the intent supplies question, result and error URLs plus
 * a question count, and questions load one at a time as baseUrl plus the 1-based question number.
 * One next button drives a three-state cycle (submit, next, result) held in exerciseState, and it
 * calls the page scripts exam() and insetDate() through loadUrl. The page answers through the
 * JavaScript interface registered as "micro": checkStated rolls back a rejected submit, and
 * insertDateState picks the result or error page. The result panel's buttons either restart the
 * exercise in a new instance of this activity or fetch the video and open the player.
 */
package com.quavedor.microlesson.exercise;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Course;
import com.quavedor.microlesson.http.bean.StartExerciseResultEntity;
import com.quavedor.microlesson.http.bean.Video;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.MLog;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.util.SharedPreferencesUtil;
import com.quavedor.microlesson.util.ToastUtil;
import com.quavedor.microlesson.video.player.VideoPlayerActivity;
import com.quavedor.microlesson.widget.view.CustomExerciseDialog;

public class MicroClassExerciseActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.bt_course_exercise_new_check)
    Button btCourseExerciseNewCheck;
    @Bind(R.id.bt_course_exercise_new_study)
    Button btCourseExerciseNewStudy;
    @Bind(R.id.rl_course_exercise_result)
    RelativeLayout rlCourseExerciseResult;
    /**
     * These are the values of exerciseState; each one names what the next button does on its next
     * press, not what was just done.
     */
    public static final int TYPE_COURSE_EXERCISE_SUBMIT = 0;
    public static final int TYPE_COURSE_EXERCISE_NEXT = 1;
    public static final int TYPE_COURSE_EXERCISE_RESULT = 2;
    private WebView courseExerciseUrlWebView;
    private static String baseUrl;
    private String resultUrl;
    private String errorUrl;
    private TextView courseExerciseBackTextView;
    private Button courseExerciseNextButton;
    private TextView courseExerciseCurrentTextView;
    private TextView courseExerciseTotalTextView;
    private Context mContext;
    private ScrollView courseExerciseScrollView;
    /**
     * It starts at TYPE_COURSE_EXERCISE_SUBMIT, so the first press submits question 1.
     */
    private int exerciseState = 0;
    private int totalNumber;
    private Course course;
    /**
     * This is the 1-based number of the question on screen, appended to baseUrl as the p
     * parameter.
     */
    private int num = 1;
    private TextView exerciseViewNameTextView;
    /**
     * It is written on the JavaScript bridge thread in insertDateState, then read inside the
     * Runnable posted to the UI thread.
     */
    private boolean insertState;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micro_class_exercise);
        // Binding must come before initView, which sets listeners on the ButterKnife-bound result
        // buttons; they would still be null otherwise.
        ButterKnife.bind(this);
        mContext = this;
        initView();
        initData();

    }


    private void initData() {
        // course must be present, because its course_id is read just below and again by both
        // result-panel buttons.
        course = getIntent().getParcelableExtra("course");
        // For a base_url of "B" this yields "B?user_id=<uid>&course_id=<id>&p=", so question 3
        // loads with 3 appended; uid falls back to an empty string when none is stored.
        baseUrl = getIntent().getStringExtra("base_url") + "?user_id=" + SharedPreferencesUtil.getString("uid", "")
                + "&course_id=" + course.course_id + "&p=";
        resultUrl = getIntent().getStringExtra("result_url") + "?user_id=" + SharedPreferencesUtil.getString("uid", "");
        errorUrl = getIntent().getStringExtra("error_url");
        // Integer.parseInt throws on a missing or non-numeric value, so this extra must hold a
        // decimal count.
        totalNumber = Integer.parseInt(getIntent().getStringExtra("total_num"));
        String courseName = getIntent().getStringExtra("courseName");
        courseExerciseTotalTextView.setText("/ " + String.valueOf(totalNumber));
        if(!TextUtils.isEmpty(courseName)){
            exerciseViewNameTextView.setText(courseName);
        }


        // The loading dialog stays up until onPageFinished dismisses it.
        ProgressUtil.show(this, "正在加载中...");
        String url = baseUrl + String.valueOf(num);
        // JavaScript must be enabled for the javascript: URLs sent from onClick and for the page
        // to reach the micro bridge.
        courseExerciseUrlWebView.getSettings().setJavaScriptEnabled(true);

        courseExerciseUrlWebView.loadUrl(url);
        courseExerciseUrlWebView.addJavascriptInterface(new DemoJavaScriptInterface(), "micro");
        // 设置setWebViewClient对象
        courseExerciseUrlWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ProgressUtil.dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of subresources are ignored, and so is a failure of the error page
                // itself, so the error page is not reloaded again and again.
                if (!request.isForMainFrame() || TextUtils.equals(request.getUrl().toString(), errorUrl)) {
                    return;
                }
               courseExerciseUrlWebView.loadUrl(errorUrl);
                // The next button is hidden because the error page has no question to submit.
                courseExerciseNextButton.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                courseExerciseUrlWebView.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

    }
    private void initView() {
        exerciseViewNameTextView = (TextView) findViewById(R.id.tv_course_exercise_name);
        courseExerciseUrlWebView = (WebView) findViewById(R.id.wv_micro_exercise_url);
        courseExerciseBackTextView = (TextView) findViewById(R.id.tv_course_exercise_back_button);
        courseExerciseNextButton = (Button) findViewById(R.id.bt_course_exercise_next);
        courseExerciseCurrentTextView = (TextView) findViewById(R.id.tv_course_exercise_current_num);
        courseExerciseTotalTextView = (TextView) findViewById(R.id.tv_course_exercise_total_num);
        courseExerciseScrollView = (ScrollView) findViewById(R.id.sv_course_exercise_scroll_view);
        courseExerciseBackTextView.setOnClickListener(this);
        courseExerciseNextButton.setOnClickListener(this);
        btCourseExerciseNewCheck.setOnClickListener(this);
        btCourseExerciseNewStudy.setOnClickListener(this);

    }

    /**
     * This asks for confirmation before leaving: cancelling only dismisses the dialog, while the
     * enter button's click listener finishes the activity.
     */
    private void showExerciseDialog() {
        final CustomExerciseDialog dialog = new CustomExerciseDialog(mContext);
        dialog.setDialogBody("退出随堂练习？");
        dialog.setCancelText("继续做题");
        dialog.setEnterText("确定");
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_course_exercise_back_button:
                showExerciseDialog();
                break;
            // The activity stays open under the loading dialog until the video info answers, then
            // finishes; on success it opens the video player first.
            case R.id.bt_course_exercise_new_study:
                ProgressUtil.show(this, "视频加载中...");
                NetApi.getVideoPlayInfo(this, course.course_id, new HttpClient.HttpCallback() {
                    @Override
                    public void onFailure(CommonProtocol protocol) {
                        ProgressUtil.dismiss();
                        finish();
                    }

                    @Override
                    public void onSuccess(CommonProtocol protocol) {
                        Video video = JsonUtil.json2Bean(protocol.info, Video.class);
                        if (video != null && !TextUtils.isEmpty(video.play_url)) {
                            course.video_url = video.play_url;
                            VideoPlayerActivity.show(MicroClassExerciseActivity.this, course, 1);
                        }
                        ProgressUtil.dismiss();
                        finish();
                    }
                });
                break;
            // This starts a fresh attempt. The response's index, detail and error URLs and exam
            // count become the extras of a new instance of this activity, and this one finishes so
            // only one remains. A failed request leaves the screen unchanged.
            case R.id.bt_course_exercise_new_check:
                NetApi.startCourseExercise(course.course_id,
                        new HttpClient.HttpCallback() {
                            @Override
                            public void onFailure(CommonProtocol protocol) {
                            }

                            @Override
                            public void onSuccess(CommonProtocol protocol) {
                                StartExerciseResultEntity exercise = JsonUtil.json2Bean(protocol.info, StartExerciseResultEntity.class);
                                Intent intent = new Intent(MicroClassExerciseActivity.this, MicroClassExerciseActivity.class);
                                intent.putExtra("courseName", course.name);
                                intent.putExtra("course", course);
                                intent.putExtra("base_url", exercise.getIndex());
                                intent.putExtra("result_url", exercise.getDetail());
                                intent.putExtra("error_url", exercise.getError());
                                intent.putExtra("total_num", exercise.getExam_count());
                                startActivity(intent);
                                finish();
                            }
                        });
                break;
            case R.id.bt_course_exercise_next:
                // This is the submit step. On the last question it moves to the result state
                // without incrementing num. With totalNumber 3: at num 3 the press runs exam() and
                // the next press takes the result branch; at num 2, num becomes 3 and the next
                // press loads question 3.
                if (exerciseState == TYPE_COURSE_EXERCISE_SUBMIT) {
                    if (num == totalNumber) {
                        courseExerciseUrlWebView.loadUrl("javascript:exam()");
                        courseExerciseNextButton.setText("查看结果");
                        exerciseState = TYPE_COURSE_EXERCISE_RESULT;
                        return;
                    } else {
                        courseExerciseNextButton.setText("下一题");
                        exerciseState = TYPE_COURSE_EXERCISE_NEXT;
                    }
                    courseExerciseUrlWebView.loadUrl("javascript:exam()");
                    // num advances here, before the next question is shown, so a rejected submit
                    // has to undo it in checkStated.
                    num++;
                }
                else if (exerciseState == TYPE_COURSE_EXERCISE_NEXT) {
                    // Scrolling to the top makes the new question start at its first line.
                    courseExerciseScrollView.fullScroll(ScrollView.FOCUS_UP);
                    courseExerciseCurrentTextView.setText(String.valueOf(num));
                    String url = baseUrl + String.valueOf(num);
                    courseExerciseUrlWebView.loadUrl(url);
                    courseExerciseNextButton.setText("提交");
                    exerciseState = TYPE_COURSE_EXERCISE_SUBMIT;
                }
                else if(exerciseState == TYPE_COURSE_EXERCISE_RESULT){
                    // Returning true swallows every touch, so once results are requested the user
                    // can no longer scroll this view.
                    courseExerciseScrollView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            return true;
                        }
                    });
                    courseExerciseScrollView.fullScroll(ScrollView.FOCUS_UP);
                    // This runs the page's insetDate() function; insertDateState is the bridge
                    // method that then switches to the result or error page when the page reports
                    // back.
                    courseExerciseUrlWebView.loadUrl("javascript:insetDate()");
                }
                break;
            default:
                break;
        }
    }

    /**
     * These methods are exposed to page scripts as the object named micro. They run on a WebView
     * thread, so every view change is posted through runOnUiThread.
     */
    final class DemoJavaScriptInterface {
        @JavascriptInterface
        public void checkStated() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show("请至少选择一个答案！");
                    courseExerciseNextButton.setText("提交");
                    if (exerciseState == TYPE_COURSE_EXERCISE_NEXT) {
                        num = num - 1;
                    }
                    exerciseState = 0;
                }
            });
        }
        @JavascriptInterface
        public void insertDateState(boolean state) {
            insertState = state;
            MLog.d( insertState +"---");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(insertState){
                        courseExerciseUrlWebView.loadUrl(resultUrl);
                        rlCourseExerciseResult.setVisibility(View.VISIBLE);
                        courseExerciseNextButton.setVisibility(View.GONE);
                    }else
                    {
                        courseExerciseUrlWebView.loadUrl(errorUrl);
                        rlCourseExerciseResult.setVisibility(View.GONE);
                        courseExerciseNextButton.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loading is stopped and the WebView is detached from its parent before destroy(), so it
        // is no longer part of the view hierarchy when it is destroyed.
        courseExerciseUrlWebView.stopLoading();
        ViewGroup parent = (ViewGroup) courseExerciseUrlWebView.getParent();
        if (parent != null) {
            parent.removeView(courseExerciseUrlWebView);
        }
        courseExerciseUrlWebView.removeAllViews();
        courseExerciseUrlWebView.destroy();
    }
}

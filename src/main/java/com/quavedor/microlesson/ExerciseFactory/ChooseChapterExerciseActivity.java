/*
 * Walks the user through a numbered run of web question pages with one button whose label and
 * meaning follow a three-step state: submit, next, result. Question pages load from a base URL
 * that ends in a page parameter, and the question number is appended on each load. Button clicks
 * run JavaScript in the page. The page's calls back through the bridge either reset the state or
 * load the outcome page. The state, the question counter and the views are shared between the
 * click path and the bridge callbacks, which change them only after posting to the UI thread.
 */
package com.quavedor.microlesson.ExerciseFactory;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.ExerciseFactory.bookmarks.ExerciseAnalysisActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.util.SharedPreferencesUtil;
import com.quavedor.microlesson.util.ToastUtil;

/**
 * The exercises of one section of an exercise book, one question page at a time in a WebView, as
 * ChooseChaptersActivity starts it. The button submits the answer (page function exam()), loads
 * the next question, and at the end stores the answers (insetDate()); the page answers through
 * the "micro" bridge. The result offers the analysis (ExerciseAnalysisActivity, whose URL is also
 * kept as the "analysis_url" setting) or the way back to the chapters.
 */
public class ChooseChapterExerciseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Button states: a submit moves to NEXT, or to RESULT on the last question; checkStated puts
     * it back to SUBMIT.
     */
    private static final int STATE_SUBMIT = 0;
    private static final int STATE_NEXT = 1;
    private static final int STATE_RESULT = 2;

    private WebView webView;
    private Button nextButton;
    private TextView progress;
    private View resultPanel;
    private String baseUrl;
    private String resultUrl;
    private String errorUrl;
    private String analysisUrl;
    private String title;
    private int total;
    /** 1-based number of the question on screen */
    private int num = 1;
    private int state = STATE_SUBMIT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_chapter_exercise);
        webView = (WebView) findViewById(R.id.wv_chapter_exercise);
        nextButton = (Button) findViewById(R.id.bt_chapter_exercise_next);
        progress = (TextView) findViewById(R.id.tv_chapter_exercise_progress);
        resultPanel = findViewById(R.id.ll_chapter_exercise_result);
        nextButton.setOnClickListener(this);
        findViewById(R.id.tv_chapter_exercise_back_button).setOnClickListener(this);
        findViewById(R.id.bt_chapter_exercise_analysis).setOnClickListener(this);
        findViewById(R.id.bt_chapter_exercise_chapters).setOnClickListener(this);

        Intent intent = getIntent();
        String uid = SharedPreferencesUtil.getString("uid", "");
        title = intent.getStringExtra("title");
        // The exam_count extra must hold a decimal integer string; a missing or non-numeric value
        // throws here and the screen does not open.
        total = Integer.parseInt(intent.getStringExtra("exam_count"));
        // The URL ends with "&p=" so that a question number can be appended; question 3, for
        // example, loads baseUrl + 3.
        baseUrl = intent.getStringExtra("index_url") + "?user_id=" + uid + "&tags_id=" + intent.getStringExtra("tags_id") + "&p=";
        resultUrl = intent.getStringExtra("result_url") + "?user_id=" + uid;
        errorUrl = intent.getStringExtra("error_url");
        analysisUrl = intent.getStringExtra("analysis_url");
        SharedPreferencesUtil.saveString("analysis_url", analysisUrl);
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.tv_chapter_exercise_title)).setText(title);
        }
        // Shows "1 / total" before the first page has loaded.
        showProgress();

        // The dialog is dismissed in onPageFinished; every later question load also ends in that
        // callback.
        ProgressUtil.show(this, "正在加载中...");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new ExerciseJavaScriptInterface(), "micro");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ProgressUtil.dismiss();
            }
        });
        // Question 1 loads first, since num starts at 1.
        webView.loadUrl(baseUrl + num);
    }

    private void showProgress() {
        progress.setText(num + " / " + total);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_chapter_exercise_next:
                next();
                break;
            case R.id.bt_chapter_exercise_analysis:
                Intent intent = new Intent(this, ExerciseAnalysisActivity.class);
                intent.putExtra("analysis_url", analysisUrl);
                intent.putExtra("title", title);
                intent.putExtra("totalCount", total);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_chapter_exercise_back_button:
            case R.id.bt_chapter_exercise_chapters:
                finish();
                break;
        }
    }

    /**
     * Example with total 3: on question 3 a submit sets RESULT, so the next click calls
     * insetDate() instead of loading a fourth page.
     */
    private void next() {
        if (STATE_SUBMIT == state) {
            // the page grades the question on screen and calls checkStated when nothing is chosen
            webView.loadUrl("javascript:exam()");
            // loadUrl only queues exam(), so the state moves on before the page has graded; if
            // nothing was chosen, checkStated later sets it back to SUBMIT.
            if (num == total) {
                nextButton.setText("查看结果");
                state = STATE_RESULT;
            } else {
                nextButton.setText("下一题");
                state = STATE_NEXT;
            }
        } else if (STATE_NEXT == state) {
            // num grows only here, and RESULT is set once num equals total, so num never passes
            // total.
            num++;
            showProgress();
            webView.loadUrl(baseUrl + num);
            nextButton.setText("提交");
            state = STATE_SUBMIT;
        } else {
            // In RESULT every click asks the page to save; the page answers through
            // insertDateState.
            webView.loadUrl("javascript:insetDate()");
        }
    }

    /**
     * Called by the page on a WebView thread; the work is posted to the UI thread.
     */
    final class ExerciseJavaScriptInterface {
        @JavascriptInterface
        public void checkStated() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show("请至少选择一个答案！");
                    nextButton.setText("提交");
                    state = STATE_SUBMIT;
                }
            });
        }

        @JavascriptInterface
        public void insertDateState(final boolean saved) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(saved ? resultUrl : errorUrl);
                    nextButton.setVisibility(View.GONE);
                    resultPanel.setVisibility(saved ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any pending load is stopped before the view is released.
        webView.stopLoading();
        webView.destroy();
    }
}

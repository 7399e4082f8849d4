/*
 * Shows one exercise in a WebView loaded from the detail_url extra, under an optional title. The
 * page and native code call each other: the page can call cancleCollect through the
 * exerciseCollect object, and after the user confirms, native code calls the page's requestAjax().
 * The know button, shown when the visible extra is "2", confirms and then calls the page's
 * deleteErrorExercise(). Both confirmations close the activity right after asking the page to act.
 */
package com.quavedor.microlesson.ExerciseFactory.bookmarks;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.widget.view.CustomDialog;

public class ExerciseDetailActivity extends BaseActivity{
    @Bind(R.id.wv_exercise_detail_webview)
    WebView wvExerciseDetailWebview;
    @Bind(R.id.tv_exercise_detail_title)
    TextView tvExerciseDetailTitle;
    @Bind(R.id.tv_exercise_detail_back_button)
    TextView tvExerciseDetailBackButton;
    @Bind(R.id.bt_exercise_detail_know)
    Button btExerciseDetailKnow;

    private String title;
    private String detailUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_detail);
        ButterKnife.bind(this);
        initData();

    }
    private void initData() {
        // Closed in onPageFinished; when detailUrl is empty no page loads, so nothing in this
        // class dismisses it.
        ProgressUtil.show(ExerciseDetailActivity.this,"正在加载中");
        title = getIntent().getStringExtra("title");
        detailUrl = getIntent().getStringExtra("detail_url");

        String visible = getIntent().getStringExtra("visible");
        // Constant-first equals makes a missing extra safe; a missing or unknown value leaves the
        // button's layout visibility unchanged.
        if("2".equals(visible)){
            btExerciseDetailKnow.setVisibility(View.VISIBLE);
        }else if("1".equals(visible)){
            btExerciseDetailKnow.setVisibility(View.GONE);
        }

        tvExerciseDetailBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (!TextUtils.isEmpty(title)) {
            tvExerciseDetailTitle.setText(title);
        }
        // The WebView, JavaScript bridge and client are set up only when a URL was passed;
        // otherwise the view stays blank.
        if(!TextUtils.isEmpty(detailUrl)){
            String url = detailUrl;
            wvExerciseDetailWebview.getSettings().setJavaScriptEnabled(true);
            wvExerciseDetailWebview.loadUrl(url);
            // The page reaches this object under the global name exerciseCollect, so the page's
            // script and this string must agree.
            wvExerciseDetailWebview.addJavascriptInterface(new CollectJavaScriptInterface(), "exerciseCollect");
            wvExerciseDetailWebview.setWebViewClient(new WebViewClient(){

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
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loads followed links inside this WebView; returning true marks the URL as
                    // handled.
                    wvExerciseDetailWebview.loadUrl(url);
                    return true;
                }
            });
        }
        // Attached whatever the visibility; while the button is GONE it cannot be tapped.
        btExerciseDetailKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog customDialog = new CustomDialog(ExerciseDetailActivity.this);
                // The confirm listener below runs only on the dialog's enter action, as far as
                // this code shows.
                customDialog.setTitle("确定要移出错题本吗?");
                customDialog.setCancelText("取消");
                customDialog.setEnterText("确定");
                customDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Calls a function that the loaded page must define; finish follows
                        // straight away.
                        wvExerciseDetailWebview.loadUrl("javascript:deleteErrorExercise()");
                        finish();
                    }
                });
                customDialog.show();

            }
        });
    }

    final class CollectJavaScriptInterface {

        @JavascriptInterface
        public void cancleCollect() {
            // Bridge methods are called off the main thread, so the dialog is built and shown on
            // the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CustomDialog customDialog = new CustomDialog(ExerciseDetailActivity.this);
                    customDialog.setTitle("确定要取消收藏吗?");
                    customDialog.setCancelText("取消");
                    customDialog.setEnterText("确定");
                    customDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Asks the page to run its own requestAjax function, then closes the
                            // activity.
                            wvExerciseDetailWebview.loadUrl("javascript:requestAjax()");
                            finish();
                        }
                    });
                    customDialog.show();
                }
            });

        }
    }
}

/*
 * Shows one exercise detail page in a WebView and lets that page call back into the app through a
 * JavaScript object named collect. initData runs from onStart: it reads the title, detail URL and
 * visible flag from the intent and loads the URL. Links on the same host over http or https stay
 * in the WebView, and any other link goes to whichever app can open it. The page can ask to cancel
 * a favourite, which shows a confirm dialog and then calls the page's requestAjax function, or it
 * can open another detail in ExerciseDetailActivity, which receives this screen's visible value.
 */
package com.quavedor.microlesson.ExerciseFactory;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.ExerciseFactory.bookmarks.ExerciseDetailActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.widget.view.CustomDialog;

public class ExerciseDetailAllActivity extends BaseActivity {
    @Bind(R.id.wv_exercise_detail_webview)
    WebView wvExerciseDetailWebview;
    @Bind(R.id.tv_exercise_detail_back_button)
    TextView tvExerciseDetailBackButton;
    @Bind(R.id.tv_exercise_detail_title)
    TextView tvExerciseDetailTitle;
    private String detailUrl;
    /**
     * Not used here except to be passed on unchanged to ExerciseDetailActivity.
     */
    private String visible;
    private String title;

    private void initData() {
        // Because initData runs from onStart, each return to this screen shows the dialog again
        // and reloads the page.
        ProgressUtil.show(this, "正在加载中");
        title = getIntent().getStringExtra("title");
        detailUrl = getIntent().getStringExtra("detail_url");
        visible = getIntent().getStringExtra("visible");
        tvExerciseDetailBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (!TextUtils.isEmpty(title)){
            tvExerciseDetailTitle.setText(title);
        }
        // With no URL the WebView stays blank and no page client is set.
        if (!TextUtils.isEmpty(detailUrl)) {
            String url = detailUrl;
            wvExerciseDetailWebview.getSettings().setJavaScriptEnabled(true);
            wvExerciseDetailWebview.loadUrl(url);
            // Exposes CollectJavaScriptInterface to page scripts as the global object collect.
            wvExerciseDetailWebview.addJavascriptInterface(new CollectJavaScriptInterface(), "collect");
            wvExerciseDetailWebview.setWebViewClient(new WebViewClient() {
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
                    if (isSameHost(url)) {
                        wvExerciseDetailWebview.loadUrl(url);
                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            // no application can handle this link
                        }
                    }
                    return true;
                }
            });
        }
    }

    private boolean isSameHost(String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(detailUrl)) {
            return false;
        }
        Uri base = Uri.parse(detailUrl);
        Uri target = Uri.parse(url);
        String baseHost = base.getHost();
        String scheme = target.getScheme();
        return baseHost != null
                && baseHost.equalsIgnoreCase(target.getHost())
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_detail_all);
        ButterKnife.bind(this);
    }

    @Override
    protected void onStart() {
        // onStart runs after onCreate, so the views bound there exist when initData uses them.
        super.onStart();
        initData();
    }

    /**
     * The WebView calls these methods on its own background thread, not the UI thread, which is
     * why the dialog is built inside runOnUiThread.
     */
    final class CollectJavaScriptInterface {
        @JavascriptInterface
        public void cancleCollect(final int id) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final CustomDialog customDialog = new CustomDialog(ExerciseDetailAllActivity.this);
                    customDialog.setTitle("确定要取消收藏吗?");
                    customDialog.setCancelText("取消");
                    customDialog.setEnterText("确定");
                    customDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Calls the page's requestAjax with the id quoted as a string; for
                            // example, id 42 runs requestAjax('42').
                            wvExerciseDetailWebview.loadUrl("javascript:requestAjax('" + id + "')");
                        }
                    });
                    customDialog.show();
                }
            });
        }

        /**
         * Opens a nested detail screen for the given page URL, passing the caller's title and this
         * activity's visible value.
         */
        @JavascriptInterface
        public void exerciseDetail(final String title, String detailUrl) {
            Intent intent = new Intent(getApplicationContext(),ExerciseDetailActivity.class);
            intent.putExtra("title",title);
            intent.putExtra("detail_url",detailUrl);
            intent.putExtra("visible",visible);
            startActivity(intent);
        }
    }
}

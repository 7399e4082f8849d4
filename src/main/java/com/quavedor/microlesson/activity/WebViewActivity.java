package com.quavedor.microlesson.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.webview.MicroLessonByJsInterface;
import com.quavedor.microlesson.widget.view.TitleBar;

/**
 * A web page in the app, with the page bridge "MicroLesson" bound. The URL comes under "jump_to"
 * and the title under "title", as control.JumpTo.WEB passes them.
 */
public class WebViewActivity extends Activity {
    private static final String PARAM_KEY_URL = "jump_to";
    private static final String PARAM_KEY_TITLE = "title";

    private WebView webView;

    /**
     * The last two arguments are null at every call.
     */
    public static void showWebView(Activity activity, String title, String url, Object arg3, Object arg4) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(PARAM_KEY_TITLE, title);
        intent.putExtra(PARAM_KEY_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getIntent().getStringExtra(PARAM_KEY_TITLE));

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        MicroLessonByJsInterface.bindJavaScriptInterface(webView);
        webView.loadUrl(getIntent().getStringExtra(PARAM_KEY_URL));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}

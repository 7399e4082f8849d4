/*
 * Shows exercise analysis pages in a WebView and steps through them with a next button. The page
 * URL joins the analysis URL, taken from the intent or else from saved preferences, with the saved
 * uid and the current page number. The button's label doubles as its state: once page reaches
 * totalCount it reads 结束, and a later click opens ChooseChaptersActivity with the saved lesson id
 * and name instead of loading a page.
 */
package com.quavedor.microlesson.ExerciseFactory.bookmarks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.ExerciseFactory.ChooseChaptersActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.util.SharedPreferencesUtil;

/**
 * Pages through analysis pages one by one. The page number starts at 1 and is sent as the p
 * query parameter.
 */
public class ExerciseAnalysisActivity extends BaseActivity{
    private int page=1;
    private String analysis_url;
    @Bind(R.id.wv_exercise_analysis_web_view)
    WebView wvExerciseAnalysisWebView;
    @Bind(R.id.tv_exercise_analysis__name)
    TextView analysisName;
    @Bind(R.id.tv_exercise_analysis_back_button)
    TextView backButton;
    @Bind(R.id.bt_exercise_analysis_next)
    Button btExerciseAnalysisNext;

    private String title;
    private int totalCount;
    private String lesson_id;
    private String lesson_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_analysis);
        ButterKnife.bind(this);
        initData();

    }

    private void initData() {
        analysis_url = getIntent().getStringExtra("analysis_url");
        // Falls back to the stored URL when the extra is missing or empty; if neither exists,
        // analysis_url is an empty string.
        if(TextUtils.isEmpty(analysis_url)){
            analysis_url = SharedPreferencesUtil.getString("analysis_url","");
        }

        title = getIntent().getStringExtra("title");
        // Defaults to 0 when the extra is missing. With totalCount 0 or 1, the first click pushes
        // page past totalCount, so nothing more loads and the label switches to the end label.
        totalCount = getIntent().getIntExtra("totalCount",0);

        // Read only for the end action, which passes them on to ChooseChaptersActivity.
        lesson_id = SharedPreferencesUtil.getString("lesson_id","");
        lesson_name = SharedPreferencesUtil.getString("lesson_name","");

        // A missing or empty title leaves the layout's own text in place.
        if (!TextUtils.isEmpty(title)) {
            analysisName.setText(title);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Example: analysis_url "base", uid "7" and page 1 give "base?user_id=7&p=1".
        String detailUrl = analysis_url+"?user_id="+SharedPreferencesUtil.getString("uid","")+"&p="+page;

        // JavaScript is enabled before the first load so the analysis page's scripts can run.
        wvExerciseAnalysisWebView.getSettings().setJavaScriptEnabled(true);
        wvExerciseAnalysisWebView.loadUrl(detailUrl);
        wvExerciseAnalysisWebView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes the shared progress indicator when each page finishes; this activity
                // never shows one itself.
                ProgressUtil.dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link inside this WebView instead of handing it to another app;
                // returning true reports the URL as handled.
                wvExerciseAnalysisWebView.loadUrl(url);
                return true;
            }
        });

        btExerciseAnalysisNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is compared to the exact text set below, so both strings must stay
                // identical for the end action to fire.
                if(btExerciseAnalysisNext.getText().toString().equals("结束")){
                    Intent intent = new Intent(ExerciseAnalysisActivity.this , ChooseChaptersActivity.class);
                    intent.putExtra("lesson_id",lesson_id);
                    intent.putExtra("lesson_name",lesson_name);
                    // This activity is not finished, so it stays on the back stack beneath
                    // ChooseChaptersActivity.
                    startActivity(intent);
                }else {
                    // Increments before the check, so the first click asks for p=2.
                    page++;
                    // Prevents loading any page number past totalCount.
                    if(page<=totalCount){
                        String detailUrl = analysis_url+"?user_id="+SharedPreferencesUtil.getString("uid","")+"&p="+page;
                        wvExerciseAnalysisWebView.loadUrl(detailUrl);
                    }
                    // With totalCount 3, clicks load p=2 and then p=3. At p=3 the label
                    // switches; with totalCount 0 or 1 it switches on the first click.
                    if(page >= totalCount){
                        btExerciseAnalysisNext.setText("结束");
                    }
                }

            }
        });
    }
}

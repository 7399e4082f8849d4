/*
 * Shows a bookmark's collection page inside a WebView, or an empty-state image, based on the
 * BookmarksDetailEntity held in the fragment's arguments. Views are bound in onCreateView, and
 * each onStart runs initData, so the bound views exist before they are configured. Pages from the
 * collection URL's host stay in the WebView. They can call back through the JavaScript interface
 * named "collect" to open an exercise detail screen or to confirm cancelling a bookmark.
 */
package com.quavedor.microlesson.ExerciseFactory.bookmarks.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ScrollView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quavedor.microlesson.ExerciseFactory.bookmarks.ExerciseDetailActivity;
import com.quavedor.microlesson.ExerciseFactory.bookmarks.bean.BookmarksDetailEntity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.widget.view.CustomDialog;

public class CollectFragment extends Fragment {
    @Bind(R.id.wv_collect_note)
    WebView wvWrongNote;
    @Bind(R.id.sv_collect_note)
    ScrollView svWrongNote;
    @Bind(R.id.iv_collect_note)
    ImageView ivCollectNote;
    private Handler mHandler;
    private BookmarksDetailEntity bookmarksDetailEntity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collect, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    // Shows the collection page when collect_code is "1", otherwise the empty-state image for "0"
    private void initData() {
        // The arguments must hold this parcelable under the key "bookmarksDetailEntity", and its
        // collect_code must be non-null; any code other than "1" or "0" leaves the layout
        // unchanged.
        bookmarksDetailEntity = getArguments().getParcelable("bookmarksDetailEntity");
        if (bookmarksDetailEntity.getCollect_code().equals("1")){
            String url = bookmarksDetailEntity.getCollect_url();
            // Captured once, so link checks compare against the host of the first URL rather than
            // of later pages; a null URL leaves this null, which sends every link out of the
            // WebView.
            final String collectHost = url == null ? null : Uri.parse(url).getHost();
            wvWrongNote.getSettings().setJavaScriptEnabled(true);
            wvWrongNote.loadUrl(url);
            // Exposes CollectJavaScriptInterface to page scripts as the global object collect,
            // whose @JavascriptInterface methods scripts can call.
            wvWrongNote.addJavascriptInterface(new CollectJavaScriptInterface(), "collect");
            wvWrongNote.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    boolean web = "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
                    // Only http or https links on the same host, compared case-insensitively, load
                    // here. For example, a mailto link, or an https link on any other host, goes
                    // to an external app.
                    if (web && collectHost != null && collectHost.equalsIgnoreCase(uri.getHost())) {
                        wvWrongNote.loadUrl(url);
                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (ActivityNotFoundException e) {
                            // no application can open this link
                        }
                    }
                    // Returning true tells the WebView not to load the URL itself, since each
                    // branch above has already handled it.
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Runs after each finished page load, including navigations kept inside the
                    // WebView.
                    ProgressUtil.dismiss();
                }
            });
        }else if (bookmarksDetailEntity.getCollect_code().equals("0")){
            svWrongNote.setVisibility(View.GONE);
            ivCollectNote.setVisibility(View.VISIBLE);
        }
    }

    final class CollectJavaScriptInterface {

        @JavascriptInterface
        public void exerciseDetail(String title, String detailUrl) {
            // Passes the page-supplied title and URL on to ExerciseDetailActivity, with visible
            // set to "1".
            Intent intent = new Intent(getActivity(), ExerciseDetailActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("detail_url", detailUrl);
            intent.putExtra("visible", "1");
            startActivity(intent);
        }

        @JavascriptInterface
        public void cancleCollect(final int id) {
            // Called from the JavaScript thread; the dialog must be shown on the UI thread
            getActivity().runOnUiThread(new Runnable(){
                public void run() {
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle("确定要取消收藏吗?");
                    dialog.setCancelText("取消");
                    dialog.setEnterText("确定");
                    dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Hands the id back to the page's own requestAjax function; an id of
                            // 42 runs requestAjax('42').
                            wvWrongNote.loadUrl("javascript:requestAjax('" + id + "')");
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView, matching that bind.
        ButterKnife.unbind(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        initData();
    }
}

/*
 * Shows the user's wrong-answer notes in a web view loaded from a URL in the arguments, or an
 * image when there are none. Scripts on the page can call an object named "collect" to open an
 * exercise in ExerciseDetailActivity. Links on the same host as the notes URL load inside the web
 * view, and other links are handed to another app through ACTION_VIEW.
 */
package com.quavedor.microlesson.ExerciseFactory.bookmarks.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ScrollView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quavedor.microlesson.ExerciseFactory.bookmarks.ExerciseDetailActivity;
import com.quavedor.microlesson.ExerciseFactory.bookmarks.bean.BookmarksDetailEntity;
import com.quavedor.microlesson.R;

public class WrongNoteFragment extends Fragment {

    @Bind(R.id.wv_wrong_note)
    WebView wvWrongNote;
    @Bind(R.id.sv_wrong_note)
    ScrollView svWrongNote;
    @Bind(R.id.iv_wrong_note)
    ImageView ivWrongNote;
    private BookmarksDetailEntity bookmarksDetailEntity;

    /**
     * Runs on every onStart, so the page reloads on each visit. Codes other than "1" or "0" leave
     * all the views unchanged.
     */
    private void initData() {
        bookmarksDetailEntity = getArguments().getParcelable("bookmarksDetailEntity");
        if (bookmarksDetailEntity.getWrong_code().equals("1")) {
            final String wrong_url = bookmarksDetailEntity.getWrong_url();
            wvWrongNote.getSettings().setJavaScriptEnabled(true);
            wvWrongNote.loadUrl(wrong_url);
            // Scripts on the page reach CollectJavaScriptInterface under the name collect.
            wvWrongNote.addJavascriptInterface(new CollectJavaScriptInterface(), "collect");
            wvWrongNote.setWebChromeClient(new WebChromeClient());
            wvWrongNote.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // A link is kept inside the web view when its host matches the notes URL's
                    // host, ignoring case. A link with a different host, or a non-web scheme such
                    // as mailto, goes to another app.
                    if (isSameHost(url, wrong_url)) {
                        wvWrongNote.loadUrl(url);
                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            // no application can handle this link
                        }
                    }
                    // Returning true stops the WebView from loading the URL itself, so the
                    // same-host branch has to load it explicitly.
                    return true;
                }
            });
        } else if (bookmarksDetailEntity.getWrong_code().equals("0")) {
            svWrongNote.setVisibility(View.GONE);
            ivWrongNote.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Both URLs must be non-null, and url must use http or https and have a host. Only the hosts
     * are compared, ignoring case, so the base URL's scheme and port do not matter.
     */
    private static boolean isSameHost(String url, String baseUrl) {
        if (url == null || baseUrl == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        return scheme != null && host != null
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && host.equalsIgnoreCase(base.getHost());
    }

    final class CollectJavaScriptInterface {
        /**
         * Only methods carrying this annotation can be called from page scripts on API 17 and
         * above. The WebView calls it on a thread of its own, not the main thread.
         */
        @JavascriptInterface
        public void exerciseDetail(String title, String detail_url) {
            Intent intent = new Intent(getActivity(), ExerciseDetailActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("detail_url", detail_url);
            intent.putExtra("visible", "2");
            startActivity(intent);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wrong_note, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding drops the view references that were bound in onCreateView.
        ButterKnife.unbind(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        initData();
    }
}

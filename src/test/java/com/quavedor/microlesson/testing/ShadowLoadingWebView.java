package com.quavedor.microlesson.testing;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/**
 * A WebView that finishes each page it is given, as a device's does: Robolectric's WebView loads nothing, and with
 * this shadow the page's client callbacks (started, progress, finished) run on the main looper after each load.
 */
@Implements(WebView.class)
public class ShadowLoadingWebView extends ShadowWebView {

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url, additionalHttpHeaders);
    }
}

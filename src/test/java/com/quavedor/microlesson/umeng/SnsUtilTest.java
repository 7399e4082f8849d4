/*
 * Checks the sharing path of the lottery bridge. earnLottery("1") shares content taken from the
 * server through UMSocialService, then loads a JavaScript callback carrying a scene number into
 * the bound WebView. The page is bound before a separate bridge instance makes the call, and the
 * callback still reaches that page.
 */
package com.quavedor.microlesson.umeng;

import static com.quavedor.microlesson.testing.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.quavedor.microlesson.testing.StubServerRunner;
import com.quavedor.microlesson.webview.MicroLessonByJsInterface;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(StubServerRunner.class)
public class SnsUtilTest {

    @Test
    public void sharesTheServersLotteryContentThenCallsThePageBackWithTheScene() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final WebView page = new WebView(activity);
        MicroLessonByJsInterface.bindJavaScriptInterface(page);
        // The list size is read first so the entry this call adds is read, not one left by an
        // earlier test.
        int sent = UMSocialService.SENT.size();

        new MicroLessonByJsInterface().earnLottery("1");

        // The callback loads asynchronously, so any URL is awaited before its value is compared.
        // In the share entry, field 4 must start with the server property with "/app/" removed,
        // that is, the server's base.
        await(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("javascript:HaoXue.callback(5)", shadowOf(page).getLastLoadedUrl());
        String[] share = UMSocialService.SENT.get(sent);
        assertEquals("WEIXIN", share[0]);
        assertEquals("微课：每天几分钟，学会一个知识点", share[1]);
        assertTrue(share[4].startsWith(System.getProperty("microlesson.server").replace("/app/", "")));
    }
}

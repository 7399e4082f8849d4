/*
 * Tests the lottery and activity web pages by calling the object that the WebView registered as
 * "MicroLesson". A new user signs in before each test. The activity page is reached by tapping
 * Discovery's activity entry on MainActivity, and server effects are read from the shared store
 * under its lock. The cases cover the lottery prompt after a follow, the user string given to the
 * page, a refused mobile upload, the share callback and the gift promo dialog at launch.
 */
package com.quavedor.microlesson.webview;

import static com.quavedor.microlesson.testing.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quavedor.microlesson.Configs;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.MainActivity;
import com.quavedor.microlesson.activity.MyCourseActivity;
import com.quavedor.microlesson.activity.TeacherHomeActivity;
import com.quavedor.microlesson.activity.WebViewActivity;
import com.quavedor.microlesson.fragment.DiscoveryFragmentNew;
import com.quavedor.microlesson.http.bean.UserInfo;
import com.quavedor.microlesson.teacher.FindTeacherActivity;
import com.quavedor.microlesson.testing.AppDriver;
import com.quavedor.microlesson.testing.StubServerRunner;
import com.quavedor.microlesson.widget.view.CustomDialog;
import com.quavedor.microlesson.widget.view.PictureDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Set;

import stubserver.Catalogue;
import stubserver.Store;
import stubserver.StubServer;

/** The lottery and activity pages; the scripts' bridge calls are made here as the pages make them. */
@RunWith(StubServerRunner.class)
public class LotteryPagesTest {
    /**
     * The same Store object the server writes to; reads from it are synchronized on it.
     */
    private Store store;
    /**
     * The sign-in reply; its user_id and mobile fields are compared with what the pages receive.
     */
    private JsonObject user;

    @Before
    public void setUp() throws Exception {
        store = StubServer.shared().store;
        user = AppDriver.signIn("135" + String.format("%08d", System.nanoTime() % 100000000L));
    }

    private static ShadowWebView page(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.web_view));
    }

    private static MicroLessonByJsInterface bridge(Activity web) {
        // The cast gives null if no object was registered under that name on the page.
        return (MicroLessonByJsInterface) page(web).getJavascriptInterface("MicroLesson");
    }

    /** The activity page as Discovery's activity entry opens it. */
    private Activity activityPage() throws Exception {
        AppDriver app = AppDriver.launch();
        app.until(() -> app.current() instanceof MainActivity);
        // Each DiscoveryFragmentNew found gets its activity entry clicked; the wait below then
        // expects the WebViewActivity that the click opens.
        for (Fragment tab : ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments()) {
            if (tab instanceof DiscoveryFragmentNew) {
                tab.getView().findViewById(R.id.activity_item).performClick();
            }
        }
        app.until(() -> app.current() instanceof WebViewActivity);
        return app.current();
    }

    @Test
    public void followingATeacherPromptsTheLotteryWhoseThirdWayFindsTeachers() throws Exception {
        // This test follows teacher 501, and the prompt dialog is awaited until it is both the
        // latest dialog and showing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherHomeActivity.class).putExtra("teacher_id", "501");
        Activity home = Robolectric.buildActivity(TeacherHomeActivity.class, intent).setup().get();
        TextView follow = (TextView) home.findViewById(R.id.follow_button);
        await(() -> "+ 关注".equals(follow.getText().toString()));
        follow.performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The button is found by its text inside the dialog's decor view; the web activity it
        // starts must load URL_LOTTERY exactly.
        AppDriver.find(prompt.getWindow().getDecorView(), "去抽奖").performClick();

        Intent opened = shadowOf(home).getNextStartedActivity();
        Activity web = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
        assertEquals(Configs.URL_LOTTERY, page(web).getLastLoadedUrl());

        // Way "3" must start FindTeacherActivity from the web page.
        bridge(web).earnLottery("3");
        assertEquals(FindTeacherActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void getUserHandsTheActivityPageTheSignedInUsersId() throws Exception {
        Activity web = activityPage();
        String uid = user.get("user_id").getAsString();
        // The page URL is URL_LOTTERY plus "huodong-uid-", the user's id and ".html?params=",
        // followed by more text.
        assertTrue(page(web).getLastLoadedUrl().startsWith(Configs.URL_LOTTERY + "huodong-uid-" + uid + ".html?params="));

        // The bars are escaped because split takes a regex, where a bare | is alternation; field 0
        // holds the id and field 2 the mobile number from the sign-in reply.
        String[] fields = bridge(web).getUser().split("\\|\\|");
        assertEquals(uid, fields[0]);
        assertEquals(user.get("mobile").getAsString(), fields[2]);
    }

    @Test
    public void aRefusedMobileUploadIsReportedToThePageAsFailure() throws Exception {
        Activity web = activityPage();
        UserInfo.clear(); // signed out meanwhile: the stand-in refuses the upload
        // The bridge reports the failure to the page as 0.
        assertEquals(0, bridge(web).activityVerifyMobileCard("13800000000"));
    }

    @Test
    public void theCardShareIsReportedToTheServerAndCalledBackToThePage() throws Exception {
        Activity web = activityPage();
        String uid = user.get("user_id").getAsString();

        // A share with "2" must add "1" to the user's "lottery_chances" set on the server, and the
        // page must get callback 2 after it.
        bridge(web).activityShare("2");

        await(() -> {
            synchronized (store) {
                return Catalogue.set(store, "lottery_chances", uid).contains("1");
            }
        });
        assertEquals("javascript:HaoXue.callback(2)", page(web).getLastLoadedUrl());
    }

    @Test
    public void theGiftPromoGivesTheWelfareSpecialsAndOpensTheBoughtSpecials() throws Exception {
        AppDriver app = AppDriver.launch();
        app.until(() -> app.current() instanceof MainActivity);
        Dialog gift = null;
        // The loop scans every dialog shown since launch and keeps the last PictureDialog whose
        // gravity is exactly TOP|CENTER.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // the gift promo is the one pinned to the top
            if (d instanceof PictureDialog && d.getWindow().getAttributes().gravity == (Gravity.TOP | Gravity.CENTER)) {
                gift = d;
            }
        }
        gift.findViewById(R.id.dialog_body).performClick();

        // A tap on the promo must open My Courses with isSpecial set, and both specials 3003 and
        // 3005 must be in the user's purchases.
        app.until(() -> app.current() instanceof MyCourseActivity);
        assertTrue(app.current().getIntent().getBooleanExtra("isSpecial", false));
        synchronized (store) {
            Set<String> bought = Catalogue.set(store, "purchases", user.get("user_id").getAsString());
            assertTrue(bought.contains("special:3003") && bought.contains("special:3005"));
        }
    }
}

/*
 * Drives the Me tab and the screens it leads to against the stub server. It covers profile editing
 * with location and tag, avatar pick, crop and upload, logout, the update check and download from
 * About, feedback, recommended apps, event claims, favourite specials, course codes and teacher
 * applications. Each test signs in a fresh user, opens home() with its welcome dialogs dismissed,
 * and acts through AppDriver taps and typing. It then checks both the screens and the server's
 * store, read through snapshots taken under its lock. Started intents are read from Robolectric's
 * queue, which request() and installer() consume as they search.
 */
package com.quavedor.microlesson.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.fragment.MeFragment;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.UserInfo;
import com.quavedor.microlesson.testing.Answer;
import com.quavedor.microlesson.testing.AppDriver;
import com.quavedor.microlesson.testing.StubServerRunner;
import com.quavedor.microlesson.util.SharedPreferencesUtil;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.Catalogue;
import stubserver.Store;
import stubserver.StubServer;

@RunWith(StubServerRunner.class)
public class MeTest {
    private Store store;
    private JsonObject user;

    @Before
    public void setUp() throws Exception {
        store = StubServer.shared().store;
        // The same 11-digit scheme as the other tests, with prefix 135.
        user = AppDriver.signIn("135" + String.format("%08d", System.nanoTime() % 100000000L));
    }

    /** The home screen, its welcome pop-ups closed. */
    private static AppDriver home() throws Exception {
        AppDriver app = AppDriver.launch();
        // settle() runs first so the pop-ups are already showing when they are all dismissed, and
        // later taps reach the screen.
        app.until(() -> app.current() instanceof MainActivity).settle();
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        return app;
    }

    private static View me(AppDriver app) {
        for (Fragment f : ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no Me tab");
    }

    private JsonObject onServer() {
        synchronized (store) {
            // A deep copy taken under the lock, so assertions read a snapshot that the server does
            // not change meanwhile.
            return store.user("user_id", user.get("user_id").getAsString()).deepCopy();
        }
    }

    /** Picks the item of the list dialog on top. */
    private static void pick(AppDriver app, String item) {
        // Only the latest dialog is searched, so the list dialog must be the one shown last.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.d7h_list_dialog_listv_content);
        shadowOf(list).clickFirstItemContainingText(item);
        app.settle();
    }

    @Test
    public void aSavedNicknameSexLocationAndTagShowInTheMeTabAndOnTheServer() throws Exception {
        AppDriver app = home();
        me(app).findViewById(R.id.avatar).performClick();
        app.until(() -> app.current() instanceof ProfileActivity);
        // The field is found by the text it shows, here the nickname from sign-in.
        app.type(user.get("nickname").getAsString(), "小明同学");
        // The girl icon is saved on the server as sex 2.
        app.current().findViewById(R.id.no_profile_girl_icon).performClick();

        // Tapping "未设置" opens the picker. The province is chosen from a list dialog, then the
        // city, whose "杭州市" is replaced by "宁波市".
        app.tap("未设置").until(() -> app.current() instanceof LocationPickerActivity);
        app.tap("请选择");
        pick(app, "浙江省");
        app.tap("杭州市");
        pick(app, "宁波市");
        // The profile shows province and city joined by a space, while the server keeps them
        // joined by a comma, as asserted below.
        app.tap("保存").until(() -> app.current() instanceof ProfileActivity && app.texts().contains("浙江省 宁波市"));

        app.tap("添加“数学”");
        app.tap("保存").until(() -> app.current() instanceof MainActivity
                && AppDriver.texts(me(app)).containsAll(Arrays.asList("小明同学", "数学")));
        JsonObject saved = onServer();
        assertEquals("小明同学", saved.get("nickname").getAsString());
        assertEquals(2, saved.get("sex").getAsInt());
        assertEquals("浙江省,宁波市", saved.get("location").getAsString());
        assertEquals("[\"数学\"]", saved.get("tags").toString());
    }

    /** The request the app made with that action (the started screens before it are passed over). */
    private static ShadowActivity.IntentForResult request(Activity activity, String action) {
        ShadowActivity.IntentForResult r;
        // Takes started requests one by one and drops each whose action differs; the dropped ones
        // are consumed and cannot be read again.
        do {
            r = shadowOf(activity).getNextStartedActivityForResult();
        } while (!action.equals(r.intent.getAction()));
        return r;
    }

    @Test
    public void anAvatarChosenAndCroppedIsUploaded() throws Exception {
        AppDriver app = home();
        me(app).findViewById(R.id.avatar).performClick();
        app.until(() -> app.current() instanceof ProfileActivity);
        Activity profile = app.current();
        File photo = new File(profile.getCacheDir(), "photo.png");
        // A blank 200 by 120 PNG in the cache dir serves as the gallery photo.
        ImageIO.write(new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB), "png", photo);

        profile.findViewById(R.id.user_avatar).performClick();
        app.settle();
        app.tap(profile.getString(R.string.pick_from_gallery));
        ShadowActivity.IntentForResult gallery = request(profile, Intent.ACTION_GET_CONTENT);
        // The gallery request is answered with RESULT_OK and the photo's file URI, which sends the
        // app on to cropping.
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Waits for the crop screen with no dialog over it before tapping DONE.
        app.until(() -> app.current() instanceof CropImageActivity && !app.dialogOnTop());
        app.tap("DONE").until(() -> app.current() == profile);

        File upload = new File(profile.getExternalFilesDir(null), "haoxue/avatar_cropped");
        // The upload has finished once the server's avatar differs from the one at sign-in.
        app.until(() -> !user.get("avatar").getAsString().equals(onServer().get("avatar").getAsString()));
        String avatar = onServer().get("avatar").getAsString();
        assertEquals(avatar, UserInfo.getInstance().avatar);
        // store.files is keyed by the avatar URL minus store.url("/files/"): for that prefix plus
        // "abc" the key is "abc". The stored bytes must equal the cropped file's.
        assertArrayEquals(Files.readAllBytes(upload.toPath()), store.files.get(avatar.replace(store.url("/files/"), "")));
    }

    private static AppDriver settings(AppDriver app) throws Exception {
        me(app).findViewById(R.id.settings).performClick();
        return app.until(() -> app.current() instanceof SettingsActivity);
    }

    @Test
    public void logoutClearsTheSavedUserAndGoesBackToTheStart() throws Exception {
        AppDriver app = home();
        Activity main = app.current();
        String token = user.get("token").getAsString();
        settings(app).tap("退出登录");
        // One second of idle lets the delayed logout steps on the main looper run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        app.until(() -> app.current() instanceof AuthenticationActivity && main.isFinishing());
        assertEquals("", SharedPreferencesUtil.getString("uid", ""));
        assertEquals("", SharedPreferencesUtil.getString("user_info", ""));
        assertNull(UserInfo.getInstance().token);
        // Polled under the lock until the server has dropped the logged-out token.
        app.until(() -> {
            synchronized (store) {
                return !store.tokens.containsKey(token);
            }
        });
    }

    @Test
    public void aboutsCheckFindsTheNewerVersionAndDownloadsIt() throws Exception {
        AppDriver app = home();
        settings(app).tap("关于我们").until(() -> app.current() instanceof AboutActivity);
        Activity about = app.current();
        JsonObject upgrade = new JsonObject();
        upgrade.addProperty("version_code", "2");
        upgrade.addProperty("version_name", "1.1.0");
        upgrade.addProperty("title", "发现新版本 1.1.0");
        upgrade.addProperty("message", "修复了若干问题");
        synchronized (store) {
            store.seed.add("upgrade", upgrade);
        }
        // The seed is cleared in finally, so a failed wait cannot leave the newer version in place
        // for later tests.
        try {
            app.tap("检查更新").until(() -> app.texts().containsAll(Arrays.asList("发现新版本 1.1.0", "修复了若干问题")));
        } finally {
            synchronized (store) {
                store.seed.add("upgrade", null);
            }
        }
        app.tap(about.getString(R.string.sure));
        // A one-slot array lets the lambda hand out the found intent, since a lambda cannot assign
        // a local.
        Intent[] installer = new Intent[1];
        app.until(() -> (installer[0] = installer(about)) != null);
        // The file the installer opens must match, byte for byte, the APK the store serves.
        assertArrayEquals(store.files.get("microlesson-2.apk"), Files.readAllBytes(new File(installer[0].getData().getPath()).toPath()));
    }

    /** The installer the app opened, or null. */
    private static Intent installer(Activity activity) {
        ShadowActivity.IntentForResult r;
        // Drains the started requests until one has the APK MIME type, and returns null once the
        // queue is empty.
        while ((r = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if ("application/vnd.android.package-archive".equals(r.intent.getType())) {
                return r.intent;
            }
        }
        return null;
    }

    @Test
    public void feedbackFromTheSettingsReachesTheServerButAnEmptyOneIsRefused() throws Exception {
        AppDriver app = settings(home()).tap("意见反馈");
        app.until(() -> app.current() instanceof FeedbackActivity).tap("提交");
        // Submitting with no text gives exactly one new toast, the invalid-content message.
        assertEquals(Arrays.asList(app.current().getString(R.string.invalid_submit_content)), app.newToasts());

        // The input is found by its R.string.advise text.
        app.type(app.current().getString(R.string.advise), "希望增加夜间模式").tap("提交");
        app.until(() -> app.newToasts().contains("感谢您的反馈"));
        JsonObject advice = Catalogue.list(store, "advices").get(0);
        assertEquals(user.get("user_id").getAsString(), advice.get("user_id").getAsString());
        assertEquals("希望增加夜间模式", advice.get("content").getAsString());
    }

    @Test
    public void theRecommendedAppsComeFromTheServerAndDownloadFromTheirLink() throws Exception {
        AppDriver app = home();
        me(app).findViewById(R.id.ad_item).performClick();
        // Waits for both apps from the server. The row of "口算练习" is then its text's grandparent,
        // and that row's own download button is clicked.
        app.until(() -> app.current() instanceof AdAppListActivity && app.texts().containsAll(Arrays.asList("单词小卡", "口算练习")));
        ((View) app.find("口算练习").getParent().getParent()).findViewById(R.id.download_button).performClick();
        // The download opens an ACTION_VIEW request on the app's link from the server.
        assertEquals(store.url("/files/app-maths.apk"), request(app.current(), Intent.ACTION_VIEW).intent.getDataString());
    }

    @Test
    public void aClaimableEventIsClaimedAndAnEndedOneIsNot() throws Exception {
        AppDriver app = home();
        app.current().startActivity(new Intent(app.current(), EventListActivity.class));
        app.until(() -> app.current() instanceof EventListActivity && app.texts().containsAll(Arrays.asList("点击领取", "已结束")));
        // The ended event is tapped first and must claim nothing: exactly one toast follows, and
        // only this user is in event 1's claim set.
        app.tap("已结束").tap("点击领取");
        app.until(() -> app.texts().contains("已领取"));
        assertEquals(Arrays.asList("领取成功"), app.newToasts());
        assertEquals(Collections.singleton(user.get("user_id").getAsString()), Catalogue.set(store, "event_claims", "1"));
    }

    @Test
    public void theSpecialsTabOfTheFavouritesListsAFavouriteSpecial() throws Exception {
        Answer favourite = new Answer();
        // Special 3003 is favourited through the API before home() opens, so the list loads with
        // it.
        NetApi.specialFavorite("3003", 0, favourite);
        favourite.info();
        AppDriver app = home();
        me(app).findViewById(R.id.my_collect).performClick();
        app.until(() -> app.current() instanceof MyCourseActivity).tap("专题");
        app.until(() -> app.texts().contains("初中英语语法入门"));
    }

    @Test
    public void aCourseCodeFromTheMeTabBuysItsCourse() throws Exception {
        synchronized (store) {
            // Course codes map to course ids, so "KC2002" buys course 2002.
            Map<String, String> cards = store.state("lesson_cards", HashMap::new);
            cards.put("KC2002", "2002");
        }
        AppDriver app = home();
        me(app).findViewById(R.id.exchange_course).performClick();
        app.settle().type("请输入课程兑换码", "KC2002").tap("兑换").until(() -> app.newToasts().contains("兑换成功"));
        assertTrue(Catalogue.paid(store, user.get("user_id").getAsString(), "course", "2002"));
    }

    @Test
    public void aTeacherApplicationReachesTheServer() throws Exception {
        AppDriver app = home();
        app.current().startActivity(new Intent(app.current(), ApplyTeacherActivity.class));
        app.until(() -> app.current() instanceof ApplyTeacherActivity).type("真实姓名", "李老师").type("教授科目", "初中物理")
                .tap("提交申请").until(() -> app.newToasts().contains("申请已提交，我们会尽快与您联系"));
        JsonObject application = Catalogue.list(store, "teacher_applications").get(0);
        assertEquals("李老师", application.get("truename").getAsString());
        // No contact was typed, so it reaches the server as an empty string.
        assertEquals("", application.get("contact").getAsString());
    }
}

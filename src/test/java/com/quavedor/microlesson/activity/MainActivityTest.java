/*
 * Launches the app to its home screen against the stub server and checks several behaviours: the
 * first lists of the four tabs, the double-back exit, the update dialog for a newer seeded version
 * and its absence otherwise, the splash passed only on the first start, and the prompt shown when
 * a friend pays for a course. Each test signs in a fresh user, and seeded server data is written
 * under the store's lock. The dialog checks count only dialogs that are still showing.
 */
package com.quavedor.microlesson.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.fragment.DiscoveryFragmentNew;
import com.quavedor.microlesson.fragment.EventsFragmentNew;
import com.quavedor.microlesson.fragment.FeaturedFragment;
import com.quavedor.microlesson.fragment.MeFragment;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.UserInfo;
import com.quavedor.microlesson.testing.Answer;
import com.quavedor.microlesson.testing.AppDriver;
import com.quavedor.microlesson.testing.StubServerRunner;
import com.quavedor.microlesson.util.SharedPreferencesUtil;
import com.quavedor.microlesson.widget.view.CustomDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Catalogue;
import stubserver.PayApis;
import stubserver.Store;
import stubserver.StubServer;

@RunWith(StubServerRunner.class)
public class MainActivityTest {
    /**
     * Shared with the stub server; seeding and cleanup in these tests hold its lock.
     */
    private Store store;
    private JsonObject user;

    @Before
    public void setUp() throws Exception {
        store = StubServer.shared().store;
        user = AppDriver.signIn("136" + String.format("%08d", System.nanoTime() % 100000000L));
    }

    @After
    public void tearDown() {
        // Clears any seeded upgrade, so a newer version seeded by one test brings no dialog in the
        // next.
        synchronized (store) {
            store.seed.add("upgrade", null);
        }
    }

    private AppDriver home() throws Exception {
        AppDriver app = AppDriver.launch();
        return app.until(() -> app.current() instanceof MainActivity);
    }

    /**
     * Returns the texts of the first fragment of that type that the home screen holds, and fails
     * the test if none is attached.
     */
    private static List<String> tab(AppDriver app, Class<? extends Fragment> type) {
        for (Fragment f : ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return AppDriver.texts(f.getView());
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** The texts of the dialogs showing. */
    private static List<String> dialogs() {
        List<String> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Shown dialogs include dismissed ones, so only the dialogs still showing are read.
            if (d.isShowing()) {
                out.addAll(AppDriver.texts(d.getWindow().getDecorView()));
            }
        }
        return out;
    }

    @Test
    public void showsTheFourTabsEachWithItsFirstListFromTheServer() throws Exception {
        synchronized (store) {
            // Written before home() so that the tabs' first load already sees the follow.
            Catalogue.set(store, "follows", user.get("user_id").getAsString()).add("502");
        }
        AppDriver app = home();
        List<String> texts = AppDriver.texts(app.current().findViewById(R.id.main_tab));
        assertEquals(Arrays.asList("精选", "发现", "动态", "我"), texts);

        String nickname = user.get("nickname").getAsString();
        // until() keeps re-reading all four tabs; the Me tab must show the nickname and 0.00 for
        // the new account.
        app.until(() -> tab(app, FeaturedFragment.class).contains("初中数学")
                && tab(app, DiscoveryFragmentNew.class).containsAll(Arrays.asList("人气名师", "陈晓"))
                && tab(app, EventsFragmentNew.class).contains("英语每日一句：Practice makes perfect.")
                && tab(app, MeFragment.class).containsAll(Arrays.asList(nickname, "0.00")));
    }

    @Test
    public void oneBackArmsTheExitAndASecondWithinTwoSecondsFinishes() throws Exception {
        MainActivity main = (MainActivity) home().current();
        // The first back arms the exit. After 2100 ms idle the armed state has lapsed, so the next
        // back only arms it again, and the third, with no time passed, finishes.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aNewerVersionOnTheServerBringsTheUpdateDialog() throws Exception {
        synchronized (store) {
            JsonObject upgrade = new JsonObject();
            upgrade.addProperty("version_code", "2");
            upgrade.addProperty("version_name", "1.1.0");
            upgrade.addProperty("title", "发现新版本 1.1.0");
            upgrade.addProperty("message", "修复了若干问题");
            // Seeds version_code 2, which tearDown clears.
            store.seed.add("upgrade", upgrade);
        }
        home().until(() -> dialogs().contains("发现新版本 1.1.0"));
    }

    @Test
    public void theSameVersionBringsNoUpdateDialog() throws Exception {
        // the check has answered once its time is saved
        home().until(() -> !"0".equals(SharedPreferencesUtil.getString("last_check_update_timestamp", "0")));
        // No CustomDialog may be showing once the check has answered.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing() && d instanceof CustomDialog);
        }
    }

    @Test
    public void theSplashShowsOnlyWhenTheStartPassedOne() throws Exception {
        MainActivity first = (MainActivity) home().current();
        assertNotNull(first.getIntent().getParcelableExtra(MainActivity.PARAM_KEY_SPLASH));
        // A controller on the splash picture means the passed splash was loaded into it.
        assertNotNull(((SimpleDraweeView) first.findViewById(R.id.splash_picture)).getController());

        // the server's splash is now the saved one: the next start passes none
        MainActivity second = (MainActivity) home().current();
        assertNull(second.getIntent().getParcelableExtra(MainActivity.PARAM_KEY_SPLASH));
        assertNull(((SimpleDraweeView) second.findViewById(R.id.splash_picture)).getController());
    }

    @Test
    public void aFriendsPaidCourseIsConfirmedAndPrompted() throws Exception {
        String mobile = user.get("mobile").getAsString();
        // A second user signed in last; the NetApi calls below run as this friend until UserInfo
        // is rebuilt for the first user.
        JsonObject friend = AppDriver.signIn("137" + String.format("%08d", System.nanoTime() % 100000000L));
        // Credits the friend's balance so the balance payment for course 2002 below can go
        // through.
        PayApis.credit(store, friend.get("user_id").getAsString(), 6);
        Answer bought = new Answer();
        NetApi.balancePayForCourse("2002", bought);
        bought.info();
        Answer self = new Answer();
        NetApi.getInvitationContent(friend.get("mobile").getAsString(), "2002", self);
        // Inviting oneself is refused with that message, while inviting the first user's mobile
        // must succeed.
        assertEquals("不能邀请自己", self.refusal());
        Answer invited = new Answer();
        NetApi.getInvitationContent(mobile, "2002", invited);
        invited.info();

        // Clears and rebuilds the local user so the home screen runs as the first user again.
        UserInfo.clear();
        UserInfo.build(user.toString());
        home().until(() -> dialogs().contains("有小伙伴为你免费买单啦^^"));
        // The dialog alone is not enough: the server must also count the course as paid for the
        // first user.
        assertTrue(Catalogue.paid(store, user.get("user_id").getAsString(), "course", "2002"));
    }
}

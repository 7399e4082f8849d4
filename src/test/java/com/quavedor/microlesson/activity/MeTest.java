package com.quavedor.microlesson.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.fragment.MeFragment;
import com.quavedor.microlesson.testing.AppDriver;
import com.quavedor.microlesson.testing.StubServerRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(StubServerRunner.class)
public class MeTest {
    private Store store;
    private JsonObject user;

    @Before
    public void setUp() throws Exception {
        store = StubServer.shared().store;
        user = AppDriver.signIn("135" + String.format("%08d", System.nanoTime() % 100000000L));
    }

    /** The home screen, its welcome pop-ups closed. */
    private static AppDriver home() throws Exception {
        AppDriver app = AppDriver.launch();
        app.until(() -> app.current() instanceof MainActivity).settle();
        while (app.dialogOnTop()) {
            app.back();
        }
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
            return store.user("user_id", user.get("user_id").getAsString()).deepCopy();
        }
    }

    /** Picks the item of the list dialog on top. */
    private static void pick(AppDriver app, String item) {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.d7h_list_dialog_listv_content);
        shadowOf(list).clickFirstItemContainingText(item);
        app.settle();
    }

    @Test
    public void aSavedNicknameSexAndLocationShowInTheMeTabAndOnTheServer() throws Exception {
        AppDriver app = home();
        me(app).findViewById(R.id.avatar).performClick();
        app.until(() -> app.current() instanceof ProfileActivity);
        app.type(user.get("nickname").getAsString(), "小明同学");
        app.current().findViewById(R.id.no_profile_girl_icon).performClick();

        app.tap("未设置").until(() -> app.current() instanceof LocationPickerActivity);
        app.tap("请选择");
        pick(app, "浙江省");
        app.tap("杭州市");
        pick(app, "宁波市");
        app.tap("保存").until(() -> app.current() instanceof ProfileActivity && app.texts().contains("浙江省 宁波市"));

        app.tap("保存").until(() -> app.current() instanceof MainActivity
                && AppDriver.texts(me(app)).contains("小明同学"));
        JsonObject saved = onServer();
        assertEquals("小明同学", saved.get("nickname").getAsString());
        assertEquals(2, saved.get("sex").getAsInt());
        assertEquals("浙江省,宁波市", saved.get("location").getAsString());
    }
}

/*
 * Checks the special-topic screen against the stub catalogue. The tests cover opening special 3001
 * with its catalogue and teacher tabs, picking another version through the version picker, keeping
 * a favourite on the server, and being sent to binding when buying without a mobile. open returns
 * only after the page shows the title of either the 3001 or the 3002 version, so later checks run
 * against a loaded screen. Every test except the last signs in a new user with a 132-prefixed
 * mobile.
 */
package com.quavedor.microlesson.activity;

import static com.quavedor.microlesson.testing.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.bean.UserInfo;
import com.quavedor.microlesson.testing.AppDriver;
import com.quavedor.microlesson.testing.StubServerRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import stubserver.Catalogue;
import stubserver.StubServer;
import stubserver.Store;

@RunWith(StubServerRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SpecialTest {

    private static String signIn() throws Exception {
        // Returns the new user's id, which the favourite test uses to check membership in the
        // server's set.
        return AppDriver.signIn("132" + String.format("%08d", System.nanoTime() % 100000000L)).get("user_id").getAsString();
    }

    private static Activity open(Intent intent) throws Exception {
        Activity special = Robolectric.buildActivity(SpecialActivityNew.class, intent).setup().get();
        // Either title is accepted because the same helper opens both 3001 and the version the
        // picker leads to.
        await(() -> shows(special, "初中数学·方程专题（人教版）") || shows(special, "初中数学·方程专题（北师大版）"));
        return special;
    }

    private static Activity open(String id) throws Exception {
        // The intent carries only special_id, the same extra the version picker sets.
        return open(new Intent(RuntimeEnvironment.getApplication(), SpecialActivityNew.class).putExtra("special_id", id));
    }

    private static boolean shows(Activity activity, String text) {
        // This is an exact match against whole strings in the list of texts, not a substring
        // search.
        return AppDriver.texts(activity.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void aSpecialOpensWithItsCatalogueAndTeachers() throws Exception {
        signIn();
        Activity special = open("3001");
        special.findViewById(R.id.tab_catalogue).performClick();
        await(() -> shows(special, "第一章 方程基础") && shows(special, "方程应用题：行程问题"));
        special.findViewById(R.id.tab_teacher).performClick();
        await(() -> shows(special, "王静"));
    }

    @Test
    public void pickingAnotherVersionOpensThatSpecial() throws Exception {
        signIn();
        Activity special = open("3001");
        special.findViewById(R.id.rl_special_version_start).performClick();
        Activity versions = Robolectric.buildActivity(SpecialVersionActivity.class, shadowOf(special).getNextStartedActivity()).setup().get();
        ListView list = (ListView) versions.findViewById(R.id.lv_special_version_list);
        // The test waits for an adapter and exactly two rows, one per version.
        await(() -> list.getAdapter() != null && list.getChildCount() == 2);
        ((View) AppDriver.find(list, "北师大版").getParent()).performClick();

        Intent next = shadowOf(versions).getNextStartedActivity();
        assertEquals("3002", next.getStringExtra("special_id"));
        // Once it has started the chosen special, the picker finishes itself.
        assertTrue(versions.isFinishing());
        assertTrue(shows(open(next), "初中数学·方程专题（北师大版）"));
    }

    @Test
    public void aFavouriteIsKeptByTheServer() throws Exception {
        String uid = signIn();
        Activity special = open("3001");
        special.findViewById(R.id.icon_favorite).performClick();
        await(() -> special.findViewById(R.id.icon_favorite).isSelected());
        // Membership is read from the store's special_favourites set for 3001, and reopening the
        // screen then checks that it reads the favourite back.
        assertTrue(Catalogue.set(StubServer.shared().store, "special_favourites", "3001").contains(uid));
        assertTrue(open("3001").findViewById(R.id.icon_favorite).isSelected());
    }

    @Test
    public void buyingWithoutABoundMobileOpensBinding() throws Exception {
        Store store = StubServer.shared().store;
        JsonObject view;
        // A user made from empty fields has no bound mobile; the store is locked as in the other
        // tests that change it.
        synchronized (store) {
            JsonObject user = store.newUser(new JsonObject());
            view = store.view(user, store.login(user));
        }
        UserInfo.clear();
        UserInfo.build(view.toString());
        Activity special = open("3001");
        // The test waits for the purchase label so the button has its loaded state before the tap.
        await(() -> shows(special, "购买"));
        special.findViewById(R.id.purchase_button).performClick();
        Intent next = shadowOf(special).getNextStartedActivity();
        assertEquals(BindingActivity.class.getName(), next.getComponent().getClassName());
    }
}

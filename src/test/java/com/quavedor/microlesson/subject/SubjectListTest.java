/*
 * Checks the subject list screen against the stub server for a newly signed-in user. The first
 * test reaches the screen from home by tapping a subject; the second starts it directly for
 * subject 101. The first test moves through the app with AppDriver's launch, tap and until, which
 * act on whichever activity is current. The second finds the SpecialFilterFragment's view and taps
 * its free filter there.
 */
package com.quavedor.microlesson.subject;

import static com.quavedor.microlesson.testing.Await.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.MainActivity;
import com.quavedor.microlesson.testing.AppDriver;
import com.quavedor.microlesson.testing.StubServerRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(StubServerRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SubjectListTest {
    /**
     * Titles of one paid and one free special; the tests check for their presence or absence in
     * the visible text.
     */
    private static final String PAID_SPECIAL = "初中数学·方程专题（人教版）";
    private static final String FREE_SPECIAL = "初中数学·几何入门（免费）";

    @Before
    public void signIn() throws Exception {
        AppDriver.signIn("135" + String.format("%08d", System.nanoTime() % 100000000L));
    }

    private static boolean shows(Activity activity, String text) {
        return AppDriver.texts(activity.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void aSubjectFromTheFeaturedTabOpensWithItsThreeTabsFilled() throws Exception {
        AppDriver app = AppDriver.launch();
        app.until(() -> app.current() instanceof MainActivity && shows(app.current(), "初中数学"));
        // Waits for the app to go idle; promotion dialogs shown on home are then dismissed so that
        // taps reach the screen beneath.
        app.settle();
        for (Dialog promotion : ShadowDialog.getShownDialogs()) {
            promotion.dismiss();
        }
        app.tap("初中数学");
        app.until(() -> app.current() instanceof SubjectListActivity);
        Activity subject = app.current();
        await(() -> shows(subject, PAID_SPECIAL));

        app.tap("知识点");
        await(() -> shows(subject, "一元一次方程") && shows(subject, "一元一次方程的解法"));
        app.tap("直播");
        await(() -> shows(subject, "一元一次方程直播精讲"));
        // Opens the sort menu and picks most enrolled first. The class awaited above must then
        // come before 几何初步直播课.
        app.tap("默认排序").tap("报名人数 : 由多到少");
        List<String> lives = app.texts();
        // If the second title is missing, indexOf returns -1 and the check fails. On failure the
        // message shows every visible text.
        assertTrue(lives.toString(), lives.contains("一元一次方程直播精讲")
                && lives.indexOf("一元一次方程直播精讲") < lives.indexOf("几何初步直播课"));
    }

    @Test
    public void theFreeFilterKeepsOnlyTheFreeSpecials() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectListActivity.class)
                .putExtra("subject_id", "101");
        Activity subject = Robolectric.buildActivity(SubjectListActivity.class, intent).setup().get();
        await(() -> shows(subject, PAID_SPECIAL) && shows(subject, FREE_SPECIAL));

        // The last SpecialFilterFragment among the activity's fragments supplies the page; if none
        // is found, page stays null.
        View page = null;
        for (Fragment f : ((FragmentActivity) subject).getSupportFragmentManager().getFragments()) {
            page = f instanceof SpecialFilterFragment ? f.getView() : page;
        }
        page.findViewById(R.id.free_sort).performClick();
        await(() -> !shows(subject, PAID_SPECIAL));
        // Texts are read from the filter page only, so the other tabs cannot affect the result.
        List<String> texts = AppDriver.texts(page);
        assertTrue(texts.toString(), texts.contains(FREE_SPECIAL));
        // Another paid edition must also be gone, not just the title awaited above.
        assertFalse(texts.contains("初中数学·方程专题（北师大版）"));
    }
}

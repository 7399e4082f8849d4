/*
 * Exercises live classes against the stub server with a newly signed-in user. It covers enrolling
 * in free class 1 from its detail screen, finding it under my courses, entering the classroom
 * player and chatting there, and opening payment for paid class 2. detail waits for the
 * participate button to become visible as the sign that the detail has loaded. enrolledInFreeClass
 * builds on detail and is the common starting point of the first two tests.
 */
package com.quavedor.microlesson.live;

import static com.quavedor.microlesson.testing.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.TextView;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.MyCourseActivity;
import com.quavedor.microlesson.http.bean.Order;
import com.quavedor.microlesson.live.playerdemo.PlayerDemoActivity;
import com.quavedor.microlesson.payment.PayActivity;
import com.quavedor.microlesson.testing.AppDriver;
import com.quavedor.microlesson.testing.StubServerRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(StubServerRunner.class)
public class LiveTest {

    @Before
    public void signIn() throws Exception {
        // Each test signs in a new number, so enrolments and orders never carry over from an
        // earlier run.
        AppDriver.signIn("135" + String.format("%08d", System.nanoTime() % 100000000L));
    }

    /** The detail of the live class, once loaded. */
    private static Activity detail(String liveId) throws Exception {
        Activity detail = Robolectric.buildActivity(LivingDetailActivity.class,
                new Intent().putExtra(LivingDetailActivity.PARAM_LIVE_ID, liveId)).setup().get();
        await(() -> detail.findViewById(R.id.participate_button).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Enrols in free class 1 from its detail; returns the detail, showing the classroom button. */
    private static Activity enrolledInFreeClass() throws Exception {
        Activity detail = detail("1");
        TextView count = (TextView) detail.findViewById(R.id.participate);
        // Strips every non-digit from the count label, so "已报12人" gives 12, and after enrolling
        // the label must read "已报13人".
        int before = Integer.parseInt(count.getText().toString().replaceAll("\\D", ""));
        detail.findViewById(R.id.participate_button).performClick();
        await(() -> detail.findViewById(R.id.access_to_live_classroom).getVisibility() == View.VISIBLE);
        // Once enrolled, the participate button is replaced by the classroom button.
        assertEquals(View.GONE, detail.findViewById(R.id.participate_button).getVisibility());
        assertEquals("已报" + (before + 1) + "人", count.getText().toString());
        return detail;
    }

    @Test
    public void enrollingInAFreeClassShowsItEnrolledAndInMyCoursesLiveList() throws Exception {
        enrolledInFreeClass();

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // show is called on a bare activity only to capture the intent it builds; that intent then
        // starts MyCourseActivity for purchased courses.
        MyCourseActivity.show(caller, MyCourseActivity.CourseType.PURCHASED);
        Activity mine = Robolectric.buildActivity(MyCourseActivity.class, shadowOf(caller).getNextStartedActivity())
                .setup().get();
        // The live class title is awaited only after the right tab is chosen.
        mine.findViewById(R.id.right_tab).performClick();
        await(() -> AppDriver.texts(mine.getWindow().getDecorView()).contains("一元一次方程直播精讲"));
    }

    @Test
    public void enteringTheClassroomJoinsThroughThePlayerAndItsChatTabListsTheMessagesSent() throws Exception {
        Activity detail = enrolledInFreeClass();
        detail.findViewById(R.id.access_to_live_classroom).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(PlayerDemoActivity.class.getName(), intent.getComponent().getClassName());

        PlayerDemoActivity room = Robolectric.buildActivity(PlayerDemoActivity.class, intent).setup().get();
        // The chat adapter is private to the player and read by reflection; its count reaching 1
        // shows the join went through.
        Adapter users = ReflectionHelpers.getField(room, "mChatAdapter");
        await(() -> users.getCount() == 1);
        assertTrue(ShadowToast.showedToast("加入成功"));

        ViewGroup chat = (ViewGroup) room.findViewById(R.id.chat_view);
        for (String msg : Arrays.asList("老师好", "听懂了")) {
            ((EditText) chat.getChildAt(1)).setText(msg);
            AppDriver.find(chat, "发送").performClick();
        }
        // Sent messages come back into the list prefixed with "android: ".
        await(() -> AppDriver.texts(chat).containsAll(Arrays.asList("android: 老师好", "android: 听懂了")));
    }

    @Test
    public void aPaidClassOpensPaymentWithItsOrder() throws Exception {
        Activity detail = detail("2");
        detail.findViewById(R.id.participate_button).performClick();
        // The payment screen starts only after a network answer, so the test waits for a started
        // activity.
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        Order order = pay.getParcelableExtra("live_order");
        assertEquals("导数压轴题直播班", order.subject);
        // The order's remaining cost is formatted with two decimals.
        assertEquals("99.00", order.getRestCostString());
        // Nothing is paid at this point, so the participate button stays visible.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.participate_button).getVisibility());
    }
}

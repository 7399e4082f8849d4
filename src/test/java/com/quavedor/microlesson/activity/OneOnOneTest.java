/*
 * Tests the one-on-one booking form end to end. filledForm opens the form for teacher 501 through
 * OneOnOneActivity.show and fills every field. One test submits the form and follows the booking
 * into the list and detail screens. The other blanks one field and checks that the screen refuses
 * the form. Bookings are read straight from the stub store's one_on_one state, both to learn the
 * saved id and time slots and to check that nothing was stored on refusal.
 */
package com.quavedor.microlesson.activity;

import static com.quavedor.microlesson.testing.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.testing.AppDriver;
import com.quavedor.microlesson.testing.StubServerRunner;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubserver.StubServer;

@RunWith(StubServerRunner.class)
public class OneOnOneTest {
    private String mobile;

    @Before
    public void signIn() throws Exception {
        // Same scheme as the other tests: the 137 prefix plus eight zero-padded digits of
        // nanoTime, so every test signs in a new student.
        mobile = "137" + String.format("%08d", System.nanoTime() % 100000000L);
        AppDriver.signIn(mobile);
    }

    private static List<JsonObject> bookings() throws Exception {
        // Reads the store's list under the one_on_one key, with ArrayList::new as the supplier
        // passed to state.
        return StubServer.shared().store.state("one_on_one", ArrayList::new);
    }

    /** The booking form for teacher 501 with every field filled, Monday morning, Wednesday evening and male chosen. */
    private static OneOnOneActivity filledForm() {
        // A bare Activity serves as the caller, so the intent that show builds can be captured and
        // replayed into the real form.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        OneOnOneActivity.show(caller, "501");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        OneOnOneActivity form = Robolectric.buildActivity(OneOnOneActivity.class, intent).setup().get();
        // fields and values are parallel arrays matched by index, so both must keep the same
        // length and order.
        int[] fields = {R.id.student_name, R.id.student_mobile, R.id.student_tutorial_subject, R.id.student_grade,
                R.id.student_location, R.id.student_budget};
        String[] values = {"小明妈妈", "13700000000", "数学", "初二", "海淀区", "200"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
        form.findViewById(R.id.male).performClick();
        RecyclerView grid = (RecyclerView) form.findViewById(R.id.curriculum);
        // Positions 9 and 27 of the curriculum grid are the cells the test expects to mean Monday
        // morning and Wednesday evening; the submit test checks these against the stored
        // study_time.
        grid.findViewHolderForAdapterPosition(9).itemView.performClick();
        // the evening row lies below the screen's end, where the form scrolls to
        grid.findViewHolderForAdapterPosition(27).itemView.performClick();
        // butterknife takes one click per main-loop turn
        shadowOf(Looper.getMainLooper()).idle();
        // The form is returned only after the main loop has run, so both grid clicks have taken
        // effect.
        return form;
    }

    @Test
    public void aBookingWithAllFieldsReachesTheListAndItsDetail() throws Exception {
        OneOnOneActivity form = filledForm();
        form.findViewById(R.id.submit_area).performClick();
        // A successful submit shows up as the form finishing.
        await(form::isFinishing);

        Activity list = Robolectric.buildActivity(OneOnOneListActivity.class).setup().get();
        // The teacher's name appearing in the list is taken as the bookings having loaded.
        await(() -> AppDriver.texts(list.getWindow().getDecorView()).contains("王静"));
        List<JsonObject> mine = bookings();
        String id = mine.get(mine.size() - 1).get("id").getAsString();
        String times = mine.get(mine.size() - 1).get("study_time").getAsString();
        // Comparing as sets makes the order of the slots, split on the enumeration comma,
        // irrelevant.
        assertEquals(new HashSet<>(Arrays.asList("周一上午", "周三晚上")), new HashSet<>(Arrays.asList(times.split("、"))));
        ((CustomPullToRefreshRecyclerView) list.findViewById(R.id.one_on_one_list)).getRefreshableView()
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        // The last booking in the store and the list's first row are expected to be the same
        // booking, so its id must travel in the intent.
        assertEquals(id, opened.getStringExtra("id"));

        Activity detail = Robolectric.buildActivity(OneOnOneDetailActivity.class, opened).setup().get();
        await(() -> AppDriver.texts(detail.getWindow().getDecorView()).contains(times));
        List<String> shown = AppDriver.texts(detail.getWindow().getDecorView());
        // The detail must show every value filledForm typed, the chosen gender and one further
        // fixed text.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("小明妈妈", "男", "数学", "初二", "海淀区", "200", "13700000000", "无")));
    }

    @Test
    public void aBookingWithAFieldMissingIsRefusedByTheScreen() throws Exception {
        // The count is taken before the form opens, so a refused submit must leave it unchanged.
        int before = bookings().size();
        OneOnOneActivity form = filledForm();
        ((EditText) form.findViewById(R.id.student_location)).setText("");
        form.findViewById(R.id.submit_area).performClick();
        // Running the main loop lets the validation toast be posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("请输入您的上课地点", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(before, bookings().size());
    }
}

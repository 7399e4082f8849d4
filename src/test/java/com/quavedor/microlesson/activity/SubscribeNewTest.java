/*
 * Checks that the subject subscription screen saves toggled subjects to the stub server and shows
 * them as checked when reopened. box finds a subject card by its visible label and returns that
 * card's check box. The test ticks two boxes, saves with the title bar button and compares the
 * store's subscriptions set with ids 102 and 202. It then verifies the check states on a freshly
 * built screen.
 */
package com.quavedor.microlesson.activity;

import static com.quavedor.microlesson.testing.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.testing.AppDriver;
import com.quavedor.microlesson.testing.StubServerRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashSet;

import stubserver.Catalogue;
import stubserver.StubServer;

@RunWith(StubServerRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SubscribeNewTest {

    /** The check box on the card of the subject named label. */
    private static CheckBox box(Activity activity, String label) throws Exception {
        // The test waits until the label is shown so that find has a view to return.
        await(() -> AppDriver.texts(activity.getWindow().getDecorView()).contains(label));
        // The label's parent is taken as the card, so the check box must lie inside that same
        // parent.
        View card = (View) AppDriver.find(activity.getWindow().getDecorView(), label).getParent();
        return (CheckBox) card.findViewById(R.id.choose_status);
    }

    @Test
    public void twoSubjectsToggledAndSavedAreSubscribedWhenOpenedAgain() throws Exception {
        JsonObject user = AppDriver.signIn("134" + String.format("%08d", System.nanoTime() % 100000000L));
        Activity first = Robolectric.buildActivity(SubscribeNewActivity.class).setup().get();
        box(first, "初中英语").performClick();
        box(first, "高中化学").performClick();
        first.findViewById(R.id.title_bar_action_button).performClick();
        // The screen finishing is the sign that the save completed.
        await(first::isFinishing);

        assertEquals(new HashSet<>(Arrays.asList("102", "202")),
                Catalogue.set(StubServer.shared().store, "subscriptions", user.get("user_id").getAsString()));
        Activity again = Robolectric.buildActivity(SubscribeNewActivity.class).setup().get();
        assertTrue(box(again, "初中英语").isChecked());
        assertTrue(box(again, "高中化学").isChecked());
        // An untouched subject must stay unchecked, which shows the screen is not simply checking
        // every box.
        assertFalse(box(again, "初中数学").isChecked());
    }
}

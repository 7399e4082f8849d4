/*
 * Runs without the stub server. It checks that an update push routes to MainActivity with its type
 * and target as extras, that an out-of-range type starts nothing, and how MessageManager's parsed
 * counts set its invitation and new-message flags.
 */
package com.quavedor.microlesson.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quavedor.microlesson.activity.MainActivity;
import com.quavedor.microlesson.notification.MessageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JumpToActionTest {

    @Test
    public void anUpdatePushOpensHomeWithItsTypeAndAnUnknownTypeOpensNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The update type opens the home screen, which receives the type and target so it can act
        // on them itself.
        JumpToAction.jumpTo(activity, JumpToAction.APP_UPDATE.ordinal(), "1", "新版本");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(JumpToAction.APP_UPDATE.ordinal(), opened.getIntExtra("jump_type", -1));
        assertEquals("1", opened.getStringExtra("jump_to"));

        // values().length is one past the last ordinal, the smallest type jumpTo does not know,
        // and it must start no activity.
        JumpToAction.jumpTo(activity, JumpToAction.values().length, "1", "新版本");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void onlyUnreadAskMessagesCountAsInvitations() {
        // The counts are strings keyed by type. Between the two calls only the count under "13"
        // changes, from 1 to 0, so that count alone decides isInvitationComing.
        MessageManager.parseMessageInfo("{\"11\":\"0\",\"12\":\"0\",\"13\":\"1\",\"16\":\"2\"}");
        assertTrue(MessageManager.isInvitationComing());
        MessageManager.parseMessageInfo("{\"11\":\"0\",\"12\":\"0\",\"13\":\"0\",\"16\":\"2\"}");
        assertFalse(MessageManager.isInvitationComing());
        // The "2" under "16" still counts as a new message even when no invitation is pending.
        assertTrue(MessageManager.isNewMessageComing());
    }
}

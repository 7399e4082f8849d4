/*
 * Calls JumpToAction.jumpTo for each screen type and then starts the screen that jumpTo asked for.
 * This way the check covers both the routing and the screen loading the named object from the stub
 * server. open captures the intent fired from a bare activity, checks that it carries jump_to, and
 * builds the target class with that same intent. shows then polls the screen's visible text until
 * the expected title appears.
 */
package com.quavedor.microlesson.jpush;

import static com.quavedor.microlesson.testing.Await.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.testing.AppDriver;
import com.quavedor.microlesson.testing.StubServerRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/**
 * A message or push of each screen type opens its screen on the object it names (the seed's
 * catalogue), as the message list routes it.
 */
@RunWith(StubServerRunner.class)
public class JumpToActionRoutingTest {

    private static Activity open(JumpToAction type, String jumpTo) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The type travels as its ordinal, so the enum's declaration order is the value jumpTo
        // switches on.
        JumpToAction.jumpTo(from, type.ordinal(), jumpTo, "消息");
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(jumpTo, intent.getStringExtra("jump_to"));
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void shows(JumpToAction type, String jumpTo, String text) throws Exception {
        Activity screen = open(type, jumpTo);
        await(() -> AppDriver.texts(screen.getWindow().getDecorView()).toString().contains(text));
    }

    @Test
    public void eachScreenTypeOpensItsScreenOnTheNamedObject() throws Exception {
        // A fresh number is signed in before any screen is opened.
        AppDriver.signIn("132" + String.format("%08d", System.nanoTime() % 100000000L));
        shows(JumpToAction.COURSE, "2001", "一元一次方程的解法");
        shows(JumpToAction.TEACHER, "502", "李明");
        shows(JumpToAction.SPECIAL, "3003", "语法入门");
        shows(JumpToAction.KNOWLEDGE, "1011", "一元一次方程的解法");
        shows(JumpToAction.SPECIAL_LIST, "2", "语法入门");
        shows(JumpToAction.LIVING_ROOM, "3", "初中英语时态直播");
        shows(JumpToAction.SUBJECT, "103", "初中物理");
        // The timeline target is given two comma-joined ids in a single jump_to.
        shows(JumpToAction.TIMELINE, "501,4001", "今天讲一元一次方程");
        shows(JumpToAction.HOME, "0", "精选");

        // The notice target is a page URL on the stub server, checked through the URL the WebView
        // last loaded rather than through visible text.
        String page = StubServer.shared().base() + "/files/notice.html";
        Activity web = open(JumpToAction.NOTICE, page);
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}

/*
 * Signs a fresh user in against the stub server, launches the app and waits until three things
 * hold together: the home screen is up, the server has a push registration for that user, and the
 * chat client is signed in. It then checks the registration's id and tags.
 */
package com.quavedor.microlesson.activity;

import static org.junit.Assert.assertEquals;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.quavedor.microlesson.http.bean.UserInfo;
import com.quavedor.microlesson.testing.AppDriver;
import com.quavedor.microlesson.testing.StubServerRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import stubserver.StubServer;

@RunWith(StubServerRunner.class)
public class BaseEasymobActivityTest {

    @Test
    public void theSignedInHomeRegistersThePushIdAndSignsInToChat() throws Exception {
        // An 11-digit number made of "133" plus the last eight digits of nanoTime, zero-padded, so
        // each run gets its own account.
        JsonObject user = AppDriver.signIn("133" + String.format("%08d", System.nanoTime() % 100000000L));
        String me = user.get("user_id").getAsString();
        Map<String, JsonObject> registrations = StubServer.shared().store.state("push_registrations", HashMap::new);
        AppDriver app = AppDriver.launch();
        // The chat user is the user id with an "s" before it, for example "s42" for id 42.
        app.until(() -> app.current() instanceof MainActivity && registrations.containsKey(me)
                && ("s" + me).equals(EMChatManager.getInstance().getCurrentUser()));

        JsonObject registration = registrations.get(me);
        assertEquals(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()),
                registration.get("reg_id").getAsString());
        // groups is an index into UserInfo.Group, and that constant's name must be the only tag.
        String group = UserInfo.Group.values()[user.get("groups").getAsInt()].name();
        assertEquals("[\"" + group + "\"]", registration.get("tags").toString());
    }
}

/*
 * Tests the account flow against the stub server. It asks for an SMS code, then registers with the
 * code the server stored, then logs in, checks the session kept on both sides, and logs out; a
 * second test checks a refused login. Each request reports through an Answer callback. The test
 * polls that callback until one of its two fields is set, so every call must be awaited before its
 * result is read.
 */
package com.quavedor.microlesson.http;

import static com.quavedor.microlesson.testing.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.quavedor.microlesson.fragment.RegisterFragment;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.UserInfo;
import com.quavedor.microlesson.testing.StubServerRunner;
import com.quavedor.microlesson.util.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(StubServerRunner.class)
public class AccountApiTest {

    /** Records the one answer a request gets. */
    private static class Answer implements HttpClient.HttpCallback {
        /**
         * At most one of these two fields is expected to be set per request; a null in the other
         * one is how the tests tell success from failure.
         */
        CommonProtocol success;
        CommonProtocol failure;

        @Override
        public void onSuccess(CommonProtocol protocol) {
            success = protocol;
        }

        @Override
        public void onFailure(CommonProtocol protocol) {
            failure = protocol;
        }

        /**
         * Polls until either callback has fired. The static import is called by its full name
         * because this method, also named await, hides it inside the class.
         */
        Answer await() throws Exception {
            com.quavedor.microlesson.testing.Await.await(() -> success != null || failure != null);
            return this;
        }
    }

    @Test
    public void registersByMobileWithTheIssuedSmsCodeThenLogsInAndOut() throws Exception {
        // Builds a fresh number from "139" and the last 8 digits of nanoTime, zero-padded. For
        // example, 1234567890123 % 100000000 = 67890123 gives "13967890123", so each run registers
        // a new user in the shared store.
        String mobile = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        Answer sms = new Answer();
        NetApi.verifyMobile(mobile, sms);
        assertNotNull(sms.await().success);
        // The code is read from the stub server's store, not from a message, which is why the
        // verifyMobile answer is awaited first.
        String code = StubServer.shared().store.smsCodes.get(mobile);

        Answer registered = new Answer();
        NetApi.register(mobile, "secret", RegisterFragment.RegisterType.MOBILE, code, registered);
        String userId = new JSONObject(registered.await().success.info).getString("uid");

        Answer login = new Answer();
        NetApi.normalLogin(mobile, "secret", login);
        UserInfo user = UserInfo.build(login.await().success.info);
        assertEquals(userId, user.uid);
        assertEquals(mobile, user.mobile);
        String token = user.token;
        // The token the client received maps to the same uid in the server's token table.
        assertEquals(userId, StubServer.shared().store.tokens.get(token));
        assertEquals(userId, SharedPreferencesUtil.getString("uid", ""));
        assertEquals(token, SharedPreferencesUtil.getString("token", ""));

        // The asserts that follow show that the local preferences and the UserInfo singleton are
        // cleared before logout returns. Removal of the token on the server is only awaited,
        // because it happens later.
        NetApi.logout();
        assertEquals("", SharedPreferencesUtil.getString("uid", ""));
        assertNull(UserInfo.getInstance().uid);
        await(() -> !StubServer.shared().store.tokens.containsKey(token));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        Answer login = new Answer();
        NetApi.normalLogin("13800000001", "not-the-password", login);
        assertNull(login.await().success);
        // The failure text comes from the server's answer and is also shown as the latest toast.
        assertEquals("密码错误", login.failure.message);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }
}

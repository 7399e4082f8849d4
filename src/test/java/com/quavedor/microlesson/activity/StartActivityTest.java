/*
 * Walks the start-up and sign-in paths through AppDriver, which launches the app and taps, types
 * and waits by visible text. The paths are mobile registration with an SMS code followed by the
 * group, subject and teacher choices; email registration; start-up with a valid or a revoked
 * token; form prompts; social login without a mobile; and the forgot-password web page. Server
 * state is read and changed directly in the stub store, under its lock wherever a test edits it or
 * reads several values together. UserInfo is cleared before each test so that no earlier session
 * carries over.
 */
package com.quavedor.microlesson.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.bean.UserInfo;
import com.quavedor.microlesson.login_init.ChooseLess;
import com.quavedor.microlesson.login_init.ChooseTeacher;
import com.quavedor.microlesson.login_init.StudentType;
import com.quavedor.microlesson.testing.AppDriver;
import com.quavedor.microlesson.testing.StubServerRunner;
import com.quavedor.microlesson.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.Collections;

import stubserver.Catalogue;
import stubserver.Store;
import stubserver.StubServer;

@RunWith(StubServerRunner.class)
public class StartActivityTest {
    /**
     * This is a per-test handle on the shared stub store that the server behind the app also uses.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        store = StubServer.shared().store;
        UserInfo.clear();
    }

    private static String newMobile() {
        return "137" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    @Test
    public void newUserRegistersByMobileThenChoosesGroupSubjectAndTeacherBeforeHome() throws Exception {
        String mobile = newMobile();
        AppDriver app = AppDriver.launch();
        assertTrue(app.current() instanceof AuthenticationActivity);

        app.tap("注册").tap("手机注册").type("请输入手机号", mobile).type("密码", "secret1").tap("获取验证码");
        // The stub records the code it issues for each mobile, so the test reads it from the store
        // instead of receiving an SMS.
        app.until(() -> store.smsCodes.containsKey(mobile));
        app.type("验证码", store.smsCodes.get(mobile)).tap("注册");

        // List equality demands exactly these three options, in this order.
        app.until(() -> app.current() instanceof StudentType && app.texts().equals(Arrays.asList("中小学生", "大学生", "英语学习者")));
        app.tap("中小学生").until(() -> app.current() instanceof ChooseLess && app.texts().containsAll(Arrays.asList("初中", "初中数学", "高中化学")));
        app.tap("初中数学").tap("下一步");
        app.until(() -> app.current() instanceof ChooseTeacher && app.texts().contains("陈晓"));
        app.tap("关注").tap("完成");

        app.until(() -> app.current() instanceof MainActivity);
        // The uid saved in shared preferences must be the id the server gave the registered
        // mobile.
        assertEquals(store.user("mobile", mobile).get("user_id").getAsString(), SharedPreferencesUtil.getString("uid", ""));
        String uid = SharedPreferencesUtil.getString("uid", "");
        // The choices reach the server asynchronously, so the test polls under the store lock
        // until groups is 1, subscriptions is exactly 101 and follows is exactly 504, the ids it
        // expects for the tapped subject and teacher.
        app.until(() -> {
            synchronized (store) {
                return store.user("user_id", uid).get("groups").getAsInt() == 1
                        && Catalogue.set(store, "subscriptions", uid).equals(Collections.singleton("101"))
                        && Catalogue.set(store, "follows", uid).equals(Collections.singleton("504"));
            }
        });
    }

    @Test
    public void theEmailTabRegistersWithoutAnSmsCodeWhenThePasswordIsDone() throws Exception {
        String email = "u" + System.nanoTime() + "@example.com";
        AppDriver app = AppDriver.launch();
        app.tap("注册").tap("邮箱注册").type("请输入邮箱", email).type("密码", "secret1");
        ((EditText) app.find("secret1")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        app.until(() -> app.current() instanceof StudentType);
        // Registration must have stored a user under that email.
        assertEquals(email, store.user("email", email).get("email").getAsString());
    }

    @Test
    public void returningUserWithAValidTokenGoesStraightHome() throws Exception {
        AppDriver.signIn(newMobile());
        AppDriver app = AppDriver.launch();
        app.until(() -> app.current() instanceof MainActivity);
    }

    @Test
    public void aTokenTheServerNoLongerAcceptsGetsTheSignInScreens() throws Exception {
        String token = AppDriver.signIn(newMobile()).get("token").getAsString();
        synchronized (store) {
            // Removing the token from the store makes the server refuse it when the app starts.
            store.tokens.remove(token);
        }
        AppDriver app = AppDriver.launch();
        assertTrue(app.current() instanceof AuthenticationActivity);
        assertTrue(app.texts().contains("登录"));
    }

    @Test
    public void emptySmsCodeOrWrongPasswordStaysOnTheFormWithThePrompt() throws Exception {
        AppDriver app = AppDriver.launch();
        app.tap("注册").tap("手机注册").type("请输入手机号", newMobile()).type("密码", "secret1").tap("注册");
        // The bracketed text is the string form of a one-element collection, so exactly one new
        // toast must have appeared.
        assertEquals("[请输入验证码]", app.newToasts().toString());
        assertTrue(app.texts().contains("获取验证码"));

        // Login uses a fixed mobile and a password the test expects the stub to reject as wrong.
        app.back().tap("登录").type("手机号/邮箱", "13800000001").type("密码", "wrong-one").tap("登录");
        app.until(() -> app.toasts().contains("密码错误"));
        assertTrue(app.current() instanceof AuthenticationActivity);
        assertTrue(app.texts().contains("忘记密码"));
    }

    @Test
    public void snsLoginOfAUserWithoutAMobileGoesToBinding() throws Exception {
        AppDriver app = AppDriver.launch();
        app.tap("登录").tap("QQ登录");
        app.until(() -> app.texts().contains("绑定手机"));
        assertTrue(app.current() instanceof AuthenticationActivity);
        // An empty mobile in UserInfo shows that the social account has none bound.
        assertEquals("", UserInfo.getInstance().mobile);

        // a code the server refuses only after the screen was left
        app.type("请输入手机号", "20000000000").find("获取验证码").performClick();
        app.back().until(() -> app.toasts().contains("手机号码格式不正确"));
    }

    @Test
    public void forgetPasswordOpensItsPageWithTheAppBridge() throws Exception {
        AppDriver app = AppDriver.launch().tap("登录").tap("忘记密码");
        assertTrue(app.current() instanceof WebViewActivity);
        assertTrue(app.texts().contains("忘记密码"));
        ShadowWebView web = shadowOf((WebView) app.current().findViewById(R.id.web_view));
        // Both the page URL and the bridge name registered on the WebView are checked through the
        // shadow.
        assertEquals("http://www.lessons.example/user/findPwd.html", web.getLastLoadedUrl());
        assertNotNull(web.getJavascriptInterface("MicroLesson"));
    }
}

/*
 * Drives the course purchase and wallet screens against the stub server. Each test uses a newly
 * signed-in user whose uid is kept so that the server's store can be queried. buy starts
 * PayActivity the way the course detail does, confirm taps the enter button of the latest
 * CustomDialog, and deliverResult feeds the intent a payment screen sends back into the same
 * PayActivity. Outcomes are checked both on screen and in the store through Catalogue.paid, so the
 * test fails if the screens and the server disagree.
 */
package com.quavedor.microlesson.payment;

import static com.quavedor.microlesson.testing.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.CourseDetailActivity;
import com.quavedor.microlesson.activity.TradeRecordActivity;
import com.quavedor.microlesson.testing.AppDriver;
import com.quavedor.microlesson.testing.StubServerRunner;
import com.quavedor.microlesson.util.SharedPreferencesUtil;
import com.quavedor.microlesson.video.player.VideoPlayerOldActivity;
import com.quavedor.microlesson.widget.view.CustomDialog;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;
import com.quavedor.microlesson.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Catalogue;
import stubserver.PayApis;
import stubserver.StubServer;

@RunWith(StubServerRunner.class)
public class PayTest {
    /** 方程应用题：行程问题, 6 元 */
    private static final String COURSE = "2002";
    /**
     * Kept from sign-in so that store lookups and coin codes refer to this test's user.
     */
    private String uid;

    @Before
    public void signIn() throws Exception {
        // signIn returns the login answer as JSON; its user_id is the uid the store is keyed by.
        uid = AppDriver.signIn("135" + String.format("%08d", System.nanoTime() % 100000000L)).get("user_id").getAsString();
    }

    /** PayActivity as CourseDetailActivity starts it, once the pay sheet shows with the balance loaded. */
    private static ActivityController<PayActivity> buy(String courseId) throws Exception {
        // pay_type is sent as the enum's ordinal.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("course_id", courseId).putExtra("pay_type", PayActivity.PayType.COURSE.ordinal());
        ActivityController<PayActivity> pay = Robolectric.buildActivity(PayActivity.class, intent).setup();
        // The sheet counts as ready once course_name exists and the latest dialog has closed.
        // getLatestDialog is read here without a null check, so a dialog is expected to have been
        // shown by then.
        await(() -> pay.get().findViewById(R.id.course_name) != null && !ShadowDialog.getLatestDialog().isShowing());
        return pay;
    }

    /** Taps the enter button of the dialog showing. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if the latest dialog is not a CustomDialog or has already closed, rather
        // than tapping a stale one.
        assertTrue(dialog instanceof CustomDialog && dialog.isShowing());
        dialog.findViewById(R.id.dialog_enter).performClick();
    }

    /** Hands the result the payment screens send back to the PayActivity showing (it is singleTop). */
    private static void deliverResult(ActivityController<PayActivity> pay, Activity from) throws Exception {
        // The result arrives asynchronously, so the test waits until an activity has been started.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent back = shadowOf(from).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), back.getComponent().getClassName());
        // newIntent delivers the result to the existing instance, as singleTop would, so its state
        // is kept.
        pay.newIntent(back);
    }

    @Test
    public void anEmptyWalletCannotPayAndLeadsToRecharge() throws Exception {
        PayActivity pay = buy(COURSE).get();
        assertEquals("方程应用题：行程问题", ((TextView) pay.findViewById(R.id.course_name)).getText().toString());
        // A new user's wallet is empty, so paying with coins brings up the insufficient-balance
        // dialog instead of a purchase.
        pay.findViewById(R.id.haoxue_coin_pay_button).performClick();
        assertEquals("好学币不足，请充值后购买 ！",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_body_text)).getText().toString());
        confirm();
        // Confirming leads to recharge, whose price grid is loaded with three options.
        await(() -> pay.findViewById(R.id.price_list) != null
                && ((android.widget.GridView) pay.findViewById(R.id.price_list)).getAdapter().getCount() == 3);
        assertFalse(Catalogue.paid(StubServer.shared().store, uid, "course", COURSE));
    }

    @Test
    public void weChatAndAlipayAnswerUnpaidAndTheCourseStaysUnbought() throws Exception {
        ActivityController<PayActivity> pay = buy(COURSE);
        // The WeChat path starts WXPayEntryActivity; here it reports the payment as cancelled,
        // finishes, and sends a result back.
        pay.get().findViewById(R.id.weichat_payment_button).performClick();
        await(() -> shadowOf(pay.get()).peekNextStartedActivity() != null);
        Intent answer = shadowOf(pay.get()).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        WXPayEntryActivity weChat = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(weChat.isFinishing());
        deliverResult(pay, weChat);
        // A cancelled payment leaves PayActivity open so the user can choose another way to pay.
        assertFalse(pay.get().isFinishing());

        pay.get().findViewById(R.id.alipay_button).performClick();
        // The Alipay result comes back from PayActivity itself, so that activity is both sender
        // and receiver.
        deliverResult(pay, pay.get());
        assertEquals("用户中途取消", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.get().isFinishing());
        assertFalse(Catalogue.paid(StubServer.shared().store, uid, "course", COURSE));
    }

    @Test
    public void aCreditedWalletBuysTheCourseWhichIsThenRecordedAndPlays() throws Exception {
        // Credits 20 coins. The course costs 6, so the wallet must later show 20 − 6 = 14.00.
        PayApis.credit(StubServer.shared().store, uid, 20);
        ActivityController<PayActivity> pay = buy(COURSE);
        pay.get().findViewById(R.id.haoxue_coin_pay_button).performClick();
        assertEquals("确认购买此课程 ？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_body_text)).getText().toString());
        confirm();
        // The coin purchase returns through the same newIntent path; success finishes PayActivity
        // with RESULT_OK.
        deliverResult(pay, pay.get());
        assertTrue(pay.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay.get()).getResultCode());
        assertTrue(Catalogue.paid(StubServer.shared().store, uid, "course", COURSE));

        TradeRecordActivity wallet = Robolectric.buildActivity(TradeRecordActivity.class).setup().get();
        RecyclerView trades = ((CustomPullToRefreshRecyclerView) wallet.findViewById(R.id.recharge_coin_list)).getRefreshableView();
        // The trade list fills asynchronously, so the test waits until row 0 is laid out before
        // reading the purchase from it.
        await(() -> trades.findViewHolderForAdapterPosition(0) != null);
        assertEquals("微课购买", ((TextView) trades.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.trade_action)).getText().toString());
        assertEquals("- 6.00", ((TextView) trades.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.trade_price)).getText().toString());
        await(() -> "14.00".equals(((TextView) wallet.findViewById(R.id.haoxue_coin_num)).getText().toString()));

        Activity detail = Robolectric.buildActivity(CourseDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class).putExtra("course_id", COURSE)).setup().get();
        Button play = (Button) detail.findViewById(R.id.test_play_button);
        // The play button's label changes to start_to_learn once the detail knows the course is
        // bought.
        await(() -> detail.getString(R.string.start_to_learn).equals(play.getText().toString()));
        // Clears the activities started so far, so the peek below sees only the player.
        shadowOf(detail).clearNextStartedActivities();
        SharedPreferencesUtil.saveBoolean("enable_mobile_watching", true); // Robolectric's network is mobile data
        play.performClick();
        // The player is started for result, so it is read from the for-result queue.
        await(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        assertEquals(VideoPlayerOldActivity.class.getName(),
                shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** Enters the code in the wallet's 兑换 dialog. */
    private static void redeem(Activity wallet, String code) {
        // The exchange button opens a CustomDialog with a text input for the code.
        wallet.findViewById(R.id.exchange).performClick();
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        dialog.getEditText().setText(code);
        dialog.findViewById(R.id.dialog_enter).performClick();
    }

    @Test
    public void aCoinCodeIsRedeemedIntoTheWalletOnceThenRefusedWithTheServersMessage() throws Exception {
        // Appending the uid makes the code unique to this user; it is worth 5 coins.
        PayApis.addCoinCode(StubServer.shared().store, "COIN" + uid, 5);
        ActivityController<TradeRecordActivity> wallet = Robolectric.buildActivity(TradeRecordActivity.class).setup();
        redeem(wallet.get(), "COIN" + uid);
        await(() -> "兑换成功，获得5.00好学币".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> "5.00".equals(((TextView) wallet.get().findViewById(R.id.haoxue_coin_num)).getText().toString()));
        // Pausing and resuming shows that the balance read again on resume still reads 5.00.
        wallet.pause().resume();
        await(() -> "5.00".equals(((TextView) wallet.get().findViewById(R.id.haoxue_coin_num)).getText().toString()));

        // The same code a second time is refused, and the toast carries the server's message.
        redeem(wallet.get(), "COIN" + uid);
        await(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));
    }
}

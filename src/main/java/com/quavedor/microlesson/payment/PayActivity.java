/*
 * Runs one purchase or recharge screen. The static show methods put a pay type ordinal and
 * optional course, special or live ids into the intent, and onCreate either builds an order and
 * opens PayFragment or opens RechargeFragment. Course and special orders are created on the
 * server, while a live order arrives ready-made in the intent. The shared order field is written
 * by those paths and by show(Order), and read when the pay fragment opens and when a success is
 * logged. Payment results come back through sendPayResultBack, which starts this activity again
 * with a status that onNewIntent handles.
 */
package com.quavedor.microlesson.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavedor.microlesson.BaseFragmentActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.fragment.PayFragment;
import com.quavedor.microlesson.fragment.RechargeFragment;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Order;
import com.quavedor.microlesson.log.Constants;
import com.quavedor.microlesson.log.LogReporter;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.MLog;
import com.quavedor.microlesson.util.ProgressUtil;

import java.util.HashMap;
import java.util.Map;

public class PayActivity extends BaseFragmentActivity {

    /**
     * Status meaning a completed payment; onNewIntent reads a missing status extra as 0, which
     * does not count as success.
     */
    public static final int PAY_STATUS_SUCCESS = 1;
    private static final String KEY_PAY_TYPE = "pay_type";
    private static final String KEY_PAY_STATUS = "pay_status";
    private static final String KEY_PAY_DATA = "pay_data";
    private static final String KEY_COURSE_ID = "course_id";
    private static final String KEY_SPECIAL_ID = "special_id";
    private static final String KEY_LIVE_ID = "live_id";
    /**
     * Intent key for a parcelable Order passed with live-course purchases.
     */
    private static final String LIVE_ORDER = "live_order";
    private Intent intent;
    private PayType payType;
    private String courseId;
    private String specialId;
    private String liveId;
    private Order order;

    /**
     * Asks the server to create an order for courseId. On success the parsed order is stored,
     * tagged with the course id and shown in PayFragment. Does nothing when courseId is empty.
     */
    private void createCourseOrder() {
        if (!TextUtils.isEmpty(courseId)) {
            ProgressUtil.show(this, "");
            NetApi.createCourseOrder(courseId, new HttpClient.HttpCallback() {
                @Override
                public void onFailure(CommonProtocol commonProtocol) {
                    ProgressUtil.dismiss();
                    // No order exists to pay, so the screen closes.
                    finish();
                }

                @Override
                public void onSuccess(CommonProtocol commonProtocol) {
                    Order order = JsonUtil.json2Bean(commonProtocol.info, Order.class);
                    // When json2Bean yields null, no fragment is shown, but the progress dialog is
                    // still dismissed below.
                    if (order != null) {
                        PayActivity.this.order = order;
                        order.course_id = courseId;
                        showPayFragment();
                        MLog.e("dang", order.toString());
                    }
                    ProgressUtil.dismiss();
                }
            });
        }
    }

    /**
     * Uses the order from the intent instead of making a request. PayFragment opens only when a
     * live id was given and the order's live_pay is "1".
     */
    private void createLiveCourseOrder(Order order) {

        if (!TextUtils.isEmpty(liveId)) {
            if (order != null) {
                if (order.live_pay.equals("1")) {
                    order.live_id = liveId;
                    showPayFragment();
                }

            }
            ProgressUtil.dismiss();
        }
    }

    /**
     * Reads all ids and the live order from the launching intent, then tries each order kind. Each
     * creator returns at once when its id is empty, so only the kinds whose ids were passed do any
     * work.
     */
    private void createOrder() {
        Intent intent = getIntent();
        if (intent != null) {
            courseId = intent.getStringExtra(KEY_COURSE_ID);
            liveId = intent.getStringExtra(KEY_LIVE_ID);
            specialId = intent.getStringExtra(KEY_SPECIAL_ID);
            order = intent.getParcelableExtra(LIVE_ORDER);
            createCourseOrder();
            createSpecialOrder();
            createLiveCourseOrder(order);
        }

    }

    /**
     * Same flow as createCourseOrder but for specialId, tagging the parsed order with special_id.
     */
    private void createSpecialOrder() {

        if (!TextUtils.isEmpty(specialId)) {
            ProgressUtil.show(this, "");
            NetApi.createSpecialOrder(specialId, new HttpClient.HttpCallback() {
                @Override
                public void onFailure(CommonProtocol commonProtocol) {
                    ProgressUtil.dismiss();
                    finish();
                }

                @Override
                public void onSuccess(CommonProtocol commonProtocol) {
                    Order order = JsonUtil.json2Bean(commonProtocol.info, Order.class);
                    if (order != null) {
                        PayActivity.this.order = order;
                        order.special_id = specialId;
                        showPayFragment();
                        MLog.e("dang", order.toString());
                    }
                    ProgressUtil.dismiss();

                }
            });
        }
    }

    /**
     * Brings a payment result back to this activity. No pay type is added, so the non-success
     * branch of onNewIntent reads ordinal 0 (COURSE) and does not reopen recharge.
     */
    public static void sendPayResultBack(Activity activity, int status, String data) {
        Intent intent = new Intent();
        intent.setClass(activity, PayActivity.class);
        intent.putExtra(KEY_PAY_STATUS, status);
        intent.putExtra(KEY_PAY_DATA, data);
        activity.startActivity(intent);
    }

    /**
     * Carries only the pay type. RECHARGE opens the recharge fragment, while course, special or
     * live types find no ids and create no order.
     */
    public static void show(Activity activity, PayType payType) {
        Intent intent = new Intent();
        intent.putExtra(KEY_PAY_TYPE, payType.ordinal());
        intent.setClass(activity, PayActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 显示支付页面
     */
    public static void show(Activity activity, String couseId, String specialId, String liveId, int requestCode, PayType payType) {
        // Started for a result, so the caller learns of success through the RESULT_OK set in
        // onNewIntent.
        Intent intent = new Intent();
        intent.setClass(activity, PayActivity.class);
        intent.putExtra(KEY_COURSE_ID, couseId);
        intent.putExtra(KEY_SPECIAL_ID, specialId);
        intent.putExtra(KEY_LIVE_ID, liveId);
        intent.putExtra(KEY_PAY_TYPE, payType.ordinal());
        activity.startActivityForResult(intent, requestCode);
    }


    public static void show(Activity activity, String couseId, String specialId, String liveId, int requestCode, PayType payType, Order order) {
        Intent intent = new Intent();
        intent.setClass(activity, PayActivity.class);
        intent.putExtra(KEY_COURSE_ID, couseId);
        intent.putExtra(KEY_SPECIAL_ID, specialId);
        intent.putExtra(KEY_LIVE_ID, liveId);
        intent.putExtra(LIVE_ORDER, order);
        intent.putExtra(KEY_PAY_TYPE, payType.ordinal());
        activity.startActivityForResult(intent, requestCode);
    }

    private void showPayFragment() {
        // Passes whatever order is current, so the order field must be set before this is called.
        PayFragment.show(PayActivity.this, order);
    }

    private void startToRecharge() {
        RechargeFragment.show(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        if (intent != null) {
            // The type travels as its ordinal, so reordering PayType constants changes how
            // launches are read. A missing extra gives 0, which is COURSE.
            payType = PayType.values()[intent.getIntExtra(KEY_PAY_TYPE, 0)];
        }
        // The layout is set before any fragment is shown.
        setContentView(R.layout.activity_pay);
        if (PayType.COURSE == payType || PayType.SPECIAL == payType || PayType.LIVE == payType) {
            createOrder();
        } else if (PayType.RECHARGE == payType) {
            startToRecharge();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent != null) {
            int payStatus = intent.getIntExtra(KEY_PAY_STATUS, 0);
            if (PAY_STATUS_SUCCESS == payStatus) {
                // The purchase event is sent only for course purchases. The id is parsed to an int
                // to build the event id, and the order number comes from the stored order.
                if (!TextUtils.isEmpty(courseId)) {
                    int courseId_int = Integer.parseInt(courseId);
                    Map<String, String> eventParam = new HashMap();
                    eventParam.put("course_id", courseId);
                    eventParam.put("order_sn", order.order_sn);
                    LogReporter.send(Constants.generateCoursePurchaseSuccessEventId(courseId_int), eventParam);
                }

                // With fragments on the back stack, a success only pops the top one. Otherwise the
                // activity ends and reports RESULT_OK to its caller.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    onBackPressed();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                // Any non-success status rereads the pay type, so a new RECHARGE launch that
                // reaches this instance reopens the recharge fragment.
                payType = PayType.values()[intent.getIntExtra(KEY_PAY_TYPE, 0)];
                if (PayType.RECHARGE == payType) {
                    startToRecharge();
                }
            }
        }
    }

    /**
     * Replaces the order that showPayFragment and the success event read, without showing
     * anything.
     */
    public void show(Order order) {
        this.order = order;
    }

    /**
     * Order matters: intents store ordinal() and are decoded with values()[i].
     */
    public enum PayType {
        COURSE, SPECIAL, RECHARGE, LIVE
    }
}

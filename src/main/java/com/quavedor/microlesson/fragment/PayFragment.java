/*
 * Shows an order's subject and price and loads the wallet balance on start. It offers three ways
 * to pay. Alipay and WeChat both go through a prepay request, then hand the filled order to the
 * matching helper. The coin button opens a dialog that either offers recharge or confirms and
 * calls a balance-pay endpoint. Shared state is the order read from the arguments, the balance
 * string set asynchronously, and the current dialog, which the listeners dismiss. Close finishes
 * the host activity.
 */
package com.quavedor.microlesson.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Order;
import com.quavedor.microlesson.log.Constants;
import com.quavedor.microlesson.log.LogReporter;
import com.quavedor.microlesson.payment.PayActivity;
import com.quavedor.microlesson.payment.alipay.AlipayHelper;
import com.quavedor.microlesson.payment.weixin.WeixinPayHelper;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.MLog;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.util.ToastUtil;
import com.quavedor.microlesson.widget.view.CustomDialog;

import java.util.HashMap;
import java.util.Map;

public class PayFragment extends Fragment implements View.OnClickListener {

    private static final String ARGS_KEY_ORDER = "order";
    private Order order;
    private View rootView;
    private TextView orderDetail;
    private TextView coursePrice;
    /**
     * Wallet balance text from the server. It is null until loadBalance succeeds, and a failure
     * leaves it unchanged.
     */
    private String balance;
    /**
     * Kept so the dialog listeners below can dismiss the dialog they were opened from.
     */
    private CustomDialog purchaseDialog;

    /**
     * The order travels as a Parcelable argument and is read back in onCreate. onCreateView then
     * reads its subject and price.
     */
    public static void show(FragmentActivity activity, Order order) {
        Fragment fragment = new PayFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARGS_KEY_ORDER, order);
        fragment.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            order = bundle.getParcelable(ARGS_KEY_ORDER);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pay, null);

        orderDetail = (TextView) rootView.findViewById(R.id.course_name);
        coursePrice = (TextView) rootView.findViewById(R.id.course_price);

        rootView.findViewById(R.id.alipay_button).setOnClickListener(this);
        rootView.findViewById(R.id.weichat_payment_button).setOnClickListener(this);
        rootView.findViewById(R.id.haoxue_coin_pay_button).setOnClickListener(this);
        rootView.findViewById(R.id.close).setOnClickListener(this);
        // Clicks on the root also reach onClick, which acts only on the four ids handled there.
        rootView.setOnClickListener(this);

        orderDetail.setText(order.subject);
        coursePrice.setText(order.getPriceString() + " 元");
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The balance is fetched again on each start.
        loadBalance();
    }

    private void loadBalance() {
        ProgressUtil.show(getActivity(), null);
        NetApi.getWalletBalance(new HttpClient.HttpCallback() {
            @Override
            public void onFailure(CommonProtocol data) {
                ProgressUtil.dismiss();
            }

            @Override
            public void onSuccess(CommonProtocol data) {
                ProgressUtil.dismiss();
                balance = data.info;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weichat_payment_button:
                // pay() only issues the request, so logPrePay runs at once, before the prepay
                // response arrives.
                pay(Order.PayMethod.WEICHAT);
                logPrePay(order);
                break;
            case R.id.alipay_button:
                pay(Order.PayMethod.ALIPAY);
                logPrePay(order);
                break;
            case R.id.haoxue_coin_pay_button:
                // Recharge is offered only when the balance is known and below the remaining cost,
                // e.g. "30.5" < 50.0. An empty or not yet loaded balance goes straight to the
                // confirm dialog.
                if (!TextUtils.isEmpty(balance) && Double.parseDouble(balance) < order.getRestCostDouble()) {
                    showPurchaseDialog("好学币不足，请充值后购买 ！", "去充值", clickToRecharge);
                } else {
                    showPurchaseDialog("确认购买此课程 ？", "确定", consumeCoin);
                }
                break;
            case R.id.close:
                getActivity().finish();
                break;
        }
    }

    /**
     * Reports a prepay event keyed by the special id, or else the course id. If the chosen id is
     * not numeric, parseInt throws before its put runs, so the event id stays 0 and only order_sn
     * is sent. For example, special_id "12" gives generatePrePayEventId(12) with special_id=12 and
     * order_sn.
     */
    private void logPrePay(Order data) {
        Map<String, String> param = new HashMap<>();
        String specialId = data.special_id;
        String courseId = data.course_id;
        int prepayEventId = 0;
        try {
            if (!TextUtils.isEmpty(specialId)) {
                prepayEventId = Integer.parseInt(specialId);
                param.put("special_id", specialId);
            } else if (!TextUtils.isEmpty(courseId)) {
                prepayEventId = Integer.parseInt(courseId);
                param.put("course_id", courseId);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        param.put("order_sn", data.order_sn);
        LogReporter.send(Constants.generatePrePayEventId(prepayEventId), param);
    }

    private void pay(final Order.PayMethod method) {
        ProgressUtil.show(getActivity(), "开始支付...");
        NetApi.prePay(order.order_sn, method, new HttpClient.HttpCallback() {
            @Override
            public void onFailure(CommonProtocol data) {
                ProgressUtil.dismiss();
            }

            @Override
            public void onSuccess(CommonProtocol data) {
                // paymentInfo is stored on the order before either helper receives it. Any method
                // other than ALIPAY goes to the WeChat helper. The progress is dismissed only
                // after pay() returns.
                order.paymentInfo = JsonUtil.json2Bean(data.info, Order.PaymentInfo.class);
                if (Order.PayMethod.ALIPAY.equals(method)) {
                    new AlipayHelper(getActivity(), order).pay();
                } else {
                    new WeixinPayHelper(getActivity(), order).pay();
                }
                ProgressUtil.dismiss();
            }
        });

    }

    /**
     * Builds a new dialog each time and replaces the field, so the listeners dismiss the most
     * recent one.
     */
    private void showPurchaseDialog(String tips, String enterText, View.OnClickListener listener) {
        purchaseDialog = new CustomDialog(getActivity());
        purchaseDialog.setOnClickListener(listener);
        purchaseDialog.setDialogBody(tips);
        purchaseDialog.setCancelText(getActivity().getResources().getString(R.string.cancel));
        purchaseDialog.setEnterText(enterText);
        purchaseDialog.show();

    }

    private View.OnClickListener clickToRecharge = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is dismissed after the recharge screen is requested.
            RechargeFragment.showForResult(getActivity());
            purchaseDialog.dismiss();
        }
    };

    private View.OnClickListener consumeCoin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MLog.d("" + order.toString());
            // Picks the balance-pay endpoint by the first non-empty id: course, then special, then
            // live. With none set, no request is made and the dialog just closes. Each success
            // shows the server message and reports result 1 through PayActivity.
            if (!TextUtils.isEmpty(order.course_id)) {
                NetApi.balancePayForCourse(order.course_id, new HttpClient.HttpCallback() {
                    @Override
                    public void onFailure(CommonProtocol data) {

                    }

                    @Override
                    public void onSuccess(CommonProtocol data) {
                        ToastUtil.show(data.message);
                        PayActivity.sendPayResultBack(getActivity(), 1, null);
                    }
                });
            } else if (!TextUtils.isEmpty(order.special_id)) {
                NetApi.balancePayForSpecial(order.special_id, new HttpClient.HttpCallback() {
                    @Override
                    public void onFailure(CommonProtocol data) {

                    }

                    @Override
                    public void onSuccess(CommonProtocol data) {
                        ToastUtil.show(data.message);
                        PayActivity.sendPayResultBack(getActivity(), 1, null);
                    }
                });
            } else if (!TextUtils.isEmpty(order.live_id)) {
                NetApi.balancePayForLiveCourse(order.live_id, new HttpClient.HttpCallback() {
                    @Override
                    public void onFailure(CommonProtocol data) {

                    }

                    @Override
                    public void onSuccess(CommonProtocol data) {
                        ToastUtil.show(data.message+"------");
                        PayActivity.sendPayResultBack(getActivity(), 1, null);
                    }
                });
            }
            // Closes the dialog right after the request is sent, without waiting for its response.
            purchaseDialog.dismiss();
        }
    };
}

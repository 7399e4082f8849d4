/*
 * Shows a grid of coin recharge options fetched from the server and starts a payment for the
 * selected one. onCreateView wires the views, highlights row 0 in PriceAdapter and calls loadData,
 * whose callback sets optionId to the first option and fills the adapter. Tapping a row moves the
 * highlight and replaces optionId, so optionId names the option the pay buttons will charge.
 * onClick picks the pay method, and pay requests an order for optionId, stores the returned
 * payment info in the shared order field and hands that order to the matching payment helper.
 */
package com.quavedor.microlesson.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.Coin;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Order;
import com.quavedor.microlesson.payment.alipay.AlipayHelper;
import com.quavedor.microlesson.payment.weixin.WeixinPayHelper;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.widget.view.ExpandGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RechargeFragment extends Fragment implements View.OnClickListener {
    private static final String KEY_PAY_STATUS = "pay_status";
    private TextView priceShowPanel;
    private TextView introducePanel;
    private ExpandGridView priceGridView;
    private PriceAdapter adapter;
    private TextView rechargeRate;

    /**
     * Reused across payments; each parsed pre-recharge response overwrites its paymentInfo and
     * order_sn before the order is passed to a helper.
     */
    private Order order = new Order();
    /**
     * Option id sent to preRecharge; it stays null until the list loads or a row is tapped.
     */
    private String optionId;

    private void loadData() {
        NetApi.getHaoXueCoinList(new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol protocol) {
                // The response info is parsed as an array of Coin; a null or empty result leaves
                // optionId and the grid unchanged, and a failed request does nothing.
                Coin[] coins = JsonUtil.json2Bean(protocol.info, Coin[].class);
                if (coins != null && coins.length > 0) {
                    // Row 0 is already highlighted by onCreateView, so its id becomes the default
                    // choice to match the highlight.
                    optionId = coins[0].option_id;
                    adapter.update(coins);
                }
            }

            @Override
            public void onFailure(CommonProtocol protocol) {

            }
        });
    }

    /**
     * 支付
     */
    private void pay(Order.PayMethod payMethod) {
        // The dialog shown here is dismissed in both the success and the failure callback.
        ProgressUtil.show(getActivity(), "开始支付...");
        NetApi.preRecharge(optionId, payMethod, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol protocol) {
                Order.PaymentInfo paymentInfo = JsonUtil.json2Bean(protocol.info, Order.PaymentInfo.class);
                if (paymentInfo != null) {
                    // Both order fields are updated only when parsing gives a result; otherwise
                    // the order keeps whatever values an earlier payment left in it.
                    order.paymentInfo = paymentInfo;
                    order.order_sn = paymentInfo.order_sn;
                }
                // Any method other than ALIPAY goes to WeixinPayHelper, which from onClick means
                // WEICHAT.
                if (Order.PayMethod.ALIPAY.equals(payMethod)) {
                    new AlipayHelper(getActivity(), order).pay();
                } else {
                    new WeixinPayHelper(getActivity(), order).pay();
                }
                // The dialog is dismissed only after the helper's pay() call has returned.
                ProgressUtil.dismiss();
            }

            @Override
            public void onFailure(CommonProtocol protocol) {
                ProgressUtil.dismiss();
            }
        });
    }

    /**
     * Replaces the contents of fragment_container without a back stack entry, so Back does not
     * return to the replaced fragment. commitAllowingStateLoss lets the commit run even after the
     * activity has saved its state, at the cost that the change can be lost when that state is
     * restored.
     */
    public static void show(FragmentActivity fragmentActivitiy) {
        RechargeFragment rechargeFragment = new RechargeFragment();
        FragmentTransaction transaction = fragmentActivitiy.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, rechargeFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Same as show but adds an unnamed back stack entry, so Back pops this fragment and brings
     * back the one it replaced.
     */
    public static void showForResult(FragmentActivity fragmentActivitiy) {
        RechargeFragment rechargeFragment = new RechargeFragment();
        FragmentTransaction transaction = fragmentActivitiy.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, rechargeFragment);
        transaction.addToBackStack("");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.weichat_payment_button:
                pay(Order.PayMethod.WEICHAT);
                break;

            case R.id.alipay_button:
                pay(Order.PayMethod.ALIPAY);
                break;

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params declared on the XML root are not applied.
        View view = inflater.inflate(R.layout.activity_recharge_coin, null);
        priceShowPanel = (TextView) view.findViewById(R.id.price);
        introducePanel = (TextView) view.findViewById(R.id.introduce);
        rechargeRate = (TextView) view.findViewById(R.id.recharge_rate);
        priceGridView = (ExpandGridView) view.findViewById(R.id.price_list);
        view.findViewById(R.id.alipay_button).setOnClickListener(this);
        view.findViewById(R.id.weichat_payment_button).setOnClickListener(this);
        adapter = new PriceAdapter(getActivity());
        priceGridView.setAdapter(adapter);
        // Highlights row 0 before any data arrives, matching the default optionId that loadData
        // picks.
        adapter.setSelection(0);
        priceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View viewPrice, int position, long l) {
                // The redraw is needed because highlight colors are applied in getView from the
                // stored selection; the price and description panels change only on a tap, not on
                // the initial load.
                adapter.setSelection(position);
                adapter.notifyDataSetChanged();
                priceShowPanel.setText(adapter.getItem(position).price);
                introducePanel.setText(adapter.getItem(position).description);
                optionId = adapter.getItem(position).option_id;
            }
        });
        // Runs on every view creation; since update appends, each load adds its rows after those
        // already in the adapter.
        loadData();
        return view;
    }

    /**
     * Grid adapter over Coin rows; clickTemp holds the highlighted position, with -1 meaning none.
     */
    public class PriceAdapter extends BaseAdapter {
        private List<Coin> coinList = new ArrayList<Coin>();
        private LayoutInflater inflater;
        private int clickTemp = -1;


        public PriceAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return coinList.size();
        }

        @Override
        public Coin getItem(int i) {
            return coinList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through a ViewHolder kept in the view tag; both color branches set
            // the background and both text colors, so a recycled row never keeps another row's
            // highlight.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.coin_recharge_item_layout, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Resources resource = getResources();
            if (clickTemp == position) {
                convertView
                        .setBackgroundResource(R.drawable.button_background_solid);
                holder.coinNum
                        .setTextColor(resource.getColor(R.color.pure_white));
                holder.unit
                        .setTextColor(resource.getColor(R.color.pure_white));
            } else {
                convertView
                        .setBackgroundResource(R.drawable.background_white_border_gray_corner_round);

                holder.coinNum.setTextColor(resource
                        .getColor(R.color.font_color_black));
                holder.unit
                        .setTextColor(resource.getColor(R.color.font_color_darkgray));
            }
            Coin coin = coinList.get(position);
            holder.coinNum.setText(coin.price);
            holder.unit.setText(coin.unit);
            // The rate label sits outside the grid and is rewritten by every row bound, so it
            // shows the exchange_rate of whichever row was rendered most recently.
            rechargeRate.setText(coin.exchange_rate);
            return convertView;
        }

        /**
         * Only stores the position; callers must call notifyDataSetChanged to redraw, as the item
         * click listener does.
         */
        public void setSelection(int position) {
            clickTemp = position;
        }

        /**
         * Appends rather than replaces: for example, two loads of three coins leave six rows.
         */
        public void update(Coin[] coins) {
            coinList.addAll(Arrays.asList(coins));
            notifyDataSetChanged();
        }
    }

    /**
     * Holds a row's two text views so getView looks them up once per inflated row instead of on
     * every bind.
     */
    class ViewHolder {
        private TextView coinNum;
        private TextView unit;

        public ViewHolder(View convertView) {
            coinNum = (TextView) convertView.findViewById(R.id.coin_num);
            unit = (TextView) convertView.findViewById(R.id.unit);
        }

    }
}

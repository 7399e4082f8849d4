/*
 * Shows the wallet balance and a paged, pull-to-refresh list of trade records, with buttons to
 * redeem an exchange code or open the recharge screen. A Fetcher loads pages through
 * NetApi.getTradeRecord into TradeRecordAdapter: page 0 replaces the list and later pages append.
 * loadBalance reads the balance string and renders it with two text sizes. onResume runs both
 * loads, and a successful code exchange runs both again so the list and the balance reflect the
 * redemption.
 */
package com.quavedor.microlesson.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.TradeRecord;
import com.quavedor.microlesson.payment.PayActivity;
import com.quavedor.microlesson.util.DensityUtil;
import com.quavedor.microlesson.util.Fetcher;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.util.ToastUtil;
import com.quavedor.microlesson.widget.view.CustomDialog;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TradeRecordActivity extends BaseActivity implements
    View.OnClickListener {

  private TradeRecordAdapter adapter;

  private TextView haoxueCoinNum;

  private CustomPullToRefreshRecyclerView refreshRecyclerView;

  private RecyclerView tradeRecordList;

  public static void show(Activity activity) {
    Intent intent = new Intent(activity, TradeRecordActivity.class);
    activity.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_trade_record);

    haoxueCoinNum = (TextView) findViewById(R.id.haoxue_coin_num);
    adapter = new TradeRecordAdapter();

    refreshRecyclerView = (CustomPullToRefreshRecyclerView) findViewById(R.id.recharge_coin_list);
    findViewById(R.id.exchange).setOnClickListener(this);
    tradeRecordList = refreshRecyclerView.getRefreshableView();
    tradeRecordList.setLayoutManager(new LinearLayoutManager(this));
    tradeRecordList.setAdapter(adapter);
    // Pull-down restarts from the first page and pull-up requests the next one. Both fetcher
    // callbacks call onRefreshComplete to stop the indicator.
    refreshRecyclerView.setRefreshCallback(new CustomPullToRefreshRecyclerView.RefreshCallback() {
      @Override
      public void onPullDownToRefresh() {
        tradeRecordFetcher.fetch();
      }

      @Override
      public void onPullUpToLoadMore() {
        tradeRecordFetcher.fetchMore();
      }
    });
    findViewById(R.id.recharge).setOnClickListener(this);
  }

  @Override
  protected void onResume() {
    // Both loads run every time the activity returns to the foreground, including after the
    // recharge screen opened from here closes.
    super.onResume();
    tradeRecordFetcher.fetch();
    loadBalance();
  }

  /**
   * load wallet balance.
   */
  private void loadBalance() {
    NetApi.getWalletBalance(new HttpClient.HttpCallback() {
      @Override
      public void onFailure(CommonProtocol protocol) {
      }

      @Override
      public void onSuccess(CommonProtocol protocol) {
        String text = protocol.info;
        // The text is split on the literal dot. For example, "12.50" gives split[0] = "12", so
        // characters 0–2 get the larger size and characters 2–5, ".50", get the smaller one.
        // Without a dot, split[0] is the whole text and the second span covers nothing.
        String[] split = text.split("\\.");
        SpannableString spannableString = new SpannableString(text);
        // The two sizes come from DensityUtil.dip2px applied to 60 and 40, so the integer part is
        // drawn larger than the dot and decimals.
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(DensityUtil.dip2px(TradeRecordActivity.this, 60));
        spannableString.setSpan(span, 0, split[0].length(), 0x21);
        span = new AbsoluteSizeSpan(DensityUtil.dip2px(TradeRecordActivity.this, 40));
        spannableString.setSpan(span, split[0].length(),
            text.length(),
            0x21);
        haoxueCoinNum.setText(spannableString);
      }
    });
  }

  /**
   * show the dialog to accept input.
   */
  private void showExchangeDialog() {
    // An input dialog for the redeem code. Its enter button runs the listener below, and the
    // dialog stays open until a redemption succeeds.
    final CustomDialog dialog = new CustomDialog(TradeRecordActivity.this);
    dialog.setTitle("好学币兑换");
    dialog.enableInput();
    dialog.setEditTextHint("请输入好学币兑换码");
    dialog.setCancelText("木有码了");
    dialog.setEnterText("兑换");
    dialog.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String etText = dialog.getEditText().getText().toString();
        // Empty input only shows a toast. The dialog stays open and no request is sent.
        if (TextUtils.isEmpty(etText)) {
          ToastUtil.show("请输入兑换码!");
        } else {
          ProgressUtil.show(TradeRecordActivity.this, "");
          NetApi.exchangeHaoXueCoin(etText, new HttpClient.HttpCallback() {
            @Override
            public void onFailure(CommonProtocol protocol) {
              // On failure only the progress indicator is closed, so the user can edit the code
              // and try again.
              ProgressUtil.dismiss();
            }

            @Override
            public void onSuccess(CommonProtocol protocol) {
              // After a successful redemption, the list is refetched from page 0 and the balance
              // is reloaded so both show the new state.
              ProgressUtil.dismiss();
              ToastUtil.show(protocol.message);
              dialog.dismiss();
              tradeRecordFetcher.fetch();
              loadBalance();
            }
          });
        }
      }
    });
    dialog.show();
  }

  class TradeRecordAdapter extends RecyclerView.Adapter<TradeRecordViewHolder> {

    private List<TradeRecord> tradeRecords = new ArrayList<>();

    @Override
    public int getItemCount() {
      return tradeRecords.size();
    }

    @Override
    public void onBindViewHolder(TradeRecordViewHolder holder,
                                 int position) {
      holder.bindData(tradeRecords.get(position));
    }

    @Override
    public TradeRecordViewHolder onCreateViewHolder(ViewGroup parent,
                                                    int viewType) {
      View inflate = LayoutInflater.from(TradeRecordActivity.this)
          .inflate(
              R.layout.trade_record_item_layout,
              parent,
              false);
      return new TradeRecordViewHolder(inflate);
    }

    /**
     * Callers pass a non-null array, since the fetcher checks the parse result first. clearFirst
     * is true only for page 0.
     */
    void update(TradeRecord[] items, boolean clearFirst) {
      if (clearFirst) {
        tradeRecords.clear();
      }
      tradeRecords.addAll(Arrays.asList(items));
      notifyDataSetChanged();
    }
  }

  /**
   * Holders are recycled across records, so every field that setAction changes is reset on each
   * bind.
   */
  static class TradeRecordViewHolder extends RecyclerView.ViewHolder {
    private TextView coinNum;

    private View itemView;

    private Resources resources;

    private TextView tradeNo;

    private TextView tradeTime;

    private TextView tradeAction;

    private TextView tradePrice;

    private ColorStateList defaultPriceColors;


    public TradeRecordViewHolder(View itemView) {
      super(itemView);
      this.itemView = itemView;
      this.resources = itemView.getResources();
      tradeNo = (TextView) itemView.findViewById(R.id.out_trade_no);
      tradeTime = (TextView) itemView.findViewById(R.id.trade_time);
      tradeAction = (TextView) itemView.findViewById(R.id.trade_action);
      tradePrice = (TextView) itemView.findViewById(R.id.trade_price);
      // The layout's original price colors are kept so setAction can restore them before applying
      // a per-action color.
      defaultPriceColors = tradePrice.getTextColors();
    }

    void bindData(TradeRecord tradeRecord) {
      tradeTime.setText(tradeRecord.create_time);
      tradePrice.setText("+" + tradeRecord.fee);
      tradeNo.setText("(交易号: " + tradeRecord.order_sn + ")");
      setAction(tradeRecord);
    }

    /**
     * Clears the label and restores the default color first, so a recycled holder never keeps the
     * previous record's label or color. Action 1 and 2 show a "- " prefix in gray, and action 3
     * shows "+ " in green. For example, fee "9.90" with action 1 becomes "- 9.90". Any other
     * action value shows the bare fee in the default color with an empty label.
     */
    void setAction(TradeRecord tradeRecord) {
      String fee = tradeRecord.fee;
      tradeAction.setText("");
      tradePrice.setText("");
      tradePrice.setTextColor(defaultPriceColors);
      if (1 == tradeRecord.action) {
        fee = "- " + fee;
        tradeAction.setText("微课购买");
        tradePrice.setTextColor(resources.getColor(R.color.font_color_gray));
      } else if (2 == tradeRecord.action) {
        fee = "- " + fee;
        tradeAction.setText("专题购买");
        tradePrice.setTextColor(resources.getColor(R.color.font_color_gray));
      } else if (3 == tradeRecord.action) {
        fee = "+ " + fee;
        tradeAction.setText("充值");
        tradePrice.setTextColor(resources.getColor(R.color.font_color_green));
      }
      tradePrice.setText(fee);
    }

  }

  @Override
  public void onClick(View v) {
    // exchange opens the code dialog. recharge starts PayActivity with the RECHARGE pay type.
    switch (v.getId()) {
      case R.id.exchange:
        showExchangeDialog();
        break;
      case R.id.recharge:
        PayActivity.show(this, PayActivity.PayType.RECHARGE);
        break;
    }
  }


  private Fetcher tradeRecordFetcher = new Fetcher(
      new Fetcher.OnFetchCallback() {
        @Override
        public int onFailure(int pageIndex, CommonProtocol protocol) {
          refreshRecyclerView.onRefreshComplete();
          return 0;
        }

        @Override
        public int onSuccess(int pageIndex, CommonProtocol protocol) {
          refreshRecyclerView.onRefreshComplete();
          // The response info is parsed as a JSON array of records. A null result reports 0 and
          // leaves the list unchanged.
          TradeRecord[] tradeRecords = JsonUtil.json2Bean(protocol.info,
              TradeRecord[].class);
          if (tradeRecords != null) {
            // Page 0 replaces the list and later pages append. The number of records is reported
            // back to the Fetcher.
            adapter.update(tradeRecords, pageIndex == 0);
            return tradeRecords.length;
          }
          return 0;
        }
      }) {
    @Override
    protected void fetchData(int pageIndex, int pageCount,
                             HttpClient.HttpCallback callback) {
      NetApi.getTradeRecord(pageIndex, pageCount, callback);
    }
  };

}

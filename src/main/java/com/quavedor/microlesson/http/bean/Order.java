/*
 * Models a purchase order whose payable amount comes from the rest_cost string or, when that is
 * empty and payment details are present, from PaymentInfo.total_fee. The getters convert that
 * amount to fen, to yuan text, or to a total that includes balance_cost. Parsed values are cached
 * in private fields that count as unset while they are zero or below. Prices go through one shared
 * DecimalFormat with thousands grouping and two decimals. Only five fields travel through a
 * Parcel, in a fixed order that both sides must keep.
 */
package com.quavedor.microlesson.http.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.quavedor.microlesson.util.DesUtil;

import java.text.DecimalFormat;

public class Order implements Parcelable {
    public enum PayMethod {DEFAULT, BALANCE, ALIPAY, WEICHAT}

    private static final String TWO_DECIMAL_PLACES_WITH_COMMA = "###,##0.00";
    /**
     * Shared by Order and PaymentInfo; 1234.5 formats as 1,234.50.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat(TWO_DECIMAL_PLACES_WITH_COMMA);

    public String order_sn;
    private double balance_cost;
    /**
     * <p/>
     * 订单后台价格,单位/元
     */
    private String rest_cost;
    public String course_id;
    public String special_id;
    public String live_id;
    public String subject;
    public String live_pay;
    public PaymentInfo paymentInfo;
    /**
     * <p/>
     * 本地缓存价格, 防止反复转型,计算
     */
    private double price = 0;
    private int restCostInFen = 0;
    private double restCost = 0;

    public Double getRestCostDouble() {
        return TextUtils.isEmpty(rest_cost) && paymentInfo != null
                ? getRestCostInFen() / 100.0 : Double.valueOf(rest_cost);
    }

    public String getBalanceCostString() {
        return decimalFormat.format(balance_cost);
    }

    public int getRestCostInFen() {
        // When rest_cost is empty the amount comes from PaymentInfo; getTotalFee is called first
        // only to fill its cached totalFee, e.g. total_fee "12.34" gives 1234 fen.
        if (TextUtils.isEmpty(rest_cost) && paymentInfo != null) {
            paymentInfo.getTotalFee();
            return (int) Math.round(100 * paymentInfo.totalFee);
        }

        // A cached value of zero or less is recomputed on every call; text that does not parse
        // counts as 0.
        if (restCostInFen <= 0) {
            double restCost;
            try {
                restCost = Double.parseDouble(rest_cost);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                restCost = 0;
            }
            restCostInFen = (int) Math.round(100 * restCost);
        }

        return restCostInFen;
    }

    public String getRestCostStringInYuan() {
        if (TextUtils.isEmpty(rest_cost) && paymentInfo != null) {
            return paymentInfo.getTotalFee();
        }

        // Parses and caches rest_cost on first use; a NumberFormatException here reaches the
        // caller.
        if (restCost <= 0) {
            restCost = Double.parseDouble(rest_cost);
        }

        return decimalFormat.format(restCost);
    }

    public String getRestCostString() {
        return rest_cost;
    }

    public String getPriceString() {
        if (price <= 0) {
            // Total shown to the user is balance_cost plus the remaining amount, e.g. a balance of
            // 5 and rest_cost "20" give 25.00; it is cached after the first positive result.
            price = balance_cost + (TextUtils.isEmpty(rest_cost) && paymentInfo != null
                    ? getRestCostInFen() / 100.0 : Double.parseDouble(rest_cost));
        }
        return decimalFormat.format(price);
    }

    public String getApiKey() {
        // Returns null when there is no key; otherwise the stored api_key is decrypted with
        // DesUtil.
        if (paymentInfo == null || TextUtils.isEmpty(paymentInfo.api_key)) {
            return null;
        }
        return DesUtil.decryptDES(paymentInfo.api_key);
    }

    public static class PaymentInfo {
        public String order_sn;
        public String order_subject;
        public String order_body;
        /**
         * <p/>
         * 单位:元
         */
        public String total_fee;
        public String notify_url;
        public String return_url;
        public String order_timeout;
        private String api_key;

        private double totalFee;

        /**
         * 有小数位的单位:元
         */
        public String getTotalFee() {
            // Parses total_fee once and keeps it; with an empty total_fee the result stays 0.00.
            if (!TextUtils.isEmpty(total_fee) && totalFee <= 0) {
                totalFee = Double.parseDouble(total_fee);
            }
            return decimalFormat.format(totalFee);
        }

    }

    public Order() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; course_id, special_id, live_id
     * and paymentInfo are not carried and come back null.
     */
    private Order(Parcel in) {
        order_sn = in.readString();
        balance_cost = in.readDouble();
        rest_cost = in.readString();
        live_pay = in.readString();
        subject = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(order_sn);
        dest.writeDouble(balance_cost);
        dest.writeString(rest_cost);
        dest.writeString(live_pay);
        dest.writeString(subject);
    }

    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    @Override
    public String toString() {
        return "Order{" +
                "order_sn='" + order_sn + '\'' +
                ", balance_cost=" + balance_cost +
                ", rest_cost='" + rest_cost + '\'' +
                ", course_id='" + course_id + '\'' +
                ", special_id='" + special_id + '\'' +
                ", live_id='" + live_id + '\'' +
                ", subject='" + subject + '\'' +
                ", live_pay='" + live_pay + '\'' +
                ", paymentInfo=" + paymentInfo +
                ", price=" + price +
                ", restCostInFen=" + restCostInFen +
                ", restCost=" + restCost +
                '}';
    }
}

package com.quavedor.microlesson.http.bean;

public class TradeRecord {
    /**
     * 支出  1微信 2支付宝 3余额
     */
    public int action;
    public String out_trade_no;
    public String order_sn;
    public String user_id;
    public String pay_status;
    public String create_time;
    public String pay_method;
    public String fee;
    public String pay_msg;
    public String unit;
    public String pay_msg_color;
    /**
     * 1:购买课程 2:购买直播间 3:购买专题 4:余额充值    5:分销返利   6:注册返利
     */
    public String type;
}

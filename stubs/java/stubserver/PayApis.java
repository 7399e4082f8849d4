package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Stand-in for the app's API server: orders (http.bean.Order), paying from the wallet of 好学币,
 * trades (http.bean.TradeRecord), recharge options (http.bean.Coin) and coin codes. The wallet is
 * the state "wallet" HomeApis answers get_wallet_balance from (course codes are HomeApis' too); it
 * starts at 0 and grows only through credit() or a coin code, both made by tests alone; WeChat Pay and
 * Alipay never report a payment here, so orders they are asked to pay stay unpaid. No coin code
 * is valid until a test adds one. Purchases (courses, specials, live classes) go to the state
 * Catalogue reads ("purchases").
 */
public final class PayApis {
    private static final int ACTION_COURSE = 1;
    private static final int ACTION_SPECIAL = 2;
    private static final int ACTION_RECHARGE = 3;

    private PayApis() {
    }

    static void register(StubServer server) {
        server.add("create_order", call -> order(call, "course", call.str("course_id")));
        server.add("create_special_order", call -> order(call, "special", call.str("special_id")));
        server.add("pre_pay", PayApis::prePay);
        server.add("do_wallet_pay", call -> walletPay(call, "course", call.str("course_id")));
        server.add("do_wallet_special_pay", call -> walletPay(call, "special", call.str("special_id")));
        server.add("do_wallet_live_pay", call -> walletPay(call, "live", call.str("live_id")));
        server.add("get_recharge_option_list", call -> call.store.list("recharge_options"));
        server.add("do_recharge", PayApis::recharge);
        server.add("get_deal_list", PayApis::deals);
        server.add("do_wallet_code_exchange", PayApis::redeem);
    }

    /** Test-only: adds coins to the user's wallet. */
    public static void credit(Store store, String uid, double amount) {
        synchronized (store) {
            wallets(store).merge(uid, amount, Double::sum);
        }
    }

    /** Test-only: makes a one-time coin code worth that many coins. */
    public static void addCoinCode(Store store, String code, double coins) {
        synchronized (store) {
            codes(store).put(code, coins);
        }
    }


    /** user id to balance, the state HomeApis answers get_wallet_balance from */
    private static Map<String, Double> wallets(Store store) {
        return store.state("wallet", HashMap::new);
    }

    /** coin code to its coins */
    private static Map<String, Double> codes(Store store) {
        return store.state("coin_codes", HashMap::new);
    }

    /** The user's purchases, as Catalogue reads them. */
    private static Set<String> purchases(Store store, String uid) {
        return Catalogue.set(store, "purchases", uid);
    }

    private static List<JsonObject> orders(Store store) {
        return store.state("orders", ArrayList::new);
    }

    private static List<JsonObject> deals(Store store) {
        return store.state("deals", ArrayList::new);
    }

    private static double balance(Store store, String uid) {
        return wallets(store).getOrDefault(uid, 0.0);
    }

    private static String money(double amount) {
        return String.format("%.2f", amount);
    }

    /** The seed's course or special as {name, price}; refuses when there is none. */
    private static JsonObject goods(Store store, String kind, String id) throws Api.Refusal {
        if ("live".equals(kind)) {
            JsonObject live = LiveApis.live(store, id);
            return item(OneOnOneApis.text(live, "title"), live.get("price").getAsDouble());
        }
        String key = "course".equals(kind) ? "course_id" : "id";
        for (JsonElement e : store.list("course".equals(kind) ? "courses" : "specials")) {
            JsonObject o = e.getAsJsonObject();
            if (OneOnOneApis.text(o, key).equals(id)) {
                return item(OneOnOneApis.text(o, "name"),
                        o.get("course".equals(kind) ? "price" : "discounted_price").getAsDouble());
            }
        }
        throw new Api.Refusal("course".equals(kind) ? "课程不存在" : "专题不存在");
    }

    private static JsonObject item(String name, double price) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("price", price);
        return o;
    }

    private static Object order(Call call, String kind, String id) throws Api.Refusal {
        String uid = OneOnOneApis.uid(call.needUser());
        JsonObject goods = goods(call.store, kind, id);
        double price = goods.get("price").getAsDouble();
        if (Catalogue.paid(call.store, uid, kind, id)) {
            throw new Api.Refusal("您已购买过了");
        }
        if (price <= 0) {
            throw new Api.Refusal("免费内容无需购买");
        }
        return newOrder(call.store, uid, kind, id, OneOnOneApis.text(goods, "name"), price);
    }

    private static JsonObject newOrder(Store store, String uid, String kind, String id, String subject, double price) {
        List<JsonObject> orders = orders(store);
        JsonObject order = new JsonObject();
        order.addProperty("order_sn", kind.substring(0, 2).toUpperCase() + System.currentTimeMillis() + orders.size());
        order.addProperty("user_id", uid);
        order.addProperty("kind", kind);
        order.addProperty("object_id", id);
        order.addProperty("subject", subject);
        order.addProperty("balance_cost", 0);
        order.addProperty("rest_cost", money(price));
        order.addProperty("pay_status", 0);
        orders.add(order);
        return order;
    }

    /** What the WeChat / Alipay helpers need to start paying the order (Order.PaymentInfo). */
    private static JsonObject paymentInfo(Store store, JsonObject order) throws Api.Refusal {
        JsonObject info = new JsonObject();
        info.addProperty("order_sn", OneOnOneApis.text(order, "order_sn"));
        info.addProperty("order_subject", OneOnOneApis.text(order, "subject"));
        info.addProperty("order_body", OneOnOneApis.text(order, "subject"));
        info.addProperty("total_fee", OneOnOneApis.text(order, "rest_cost"));
        info.addProperty("notify_url", store.url("/pay/notify"));
        info.addProperty("return_url", "");
        info.addProperty("order_timeout", "30m");
        info.addProperty("api_key", desEncrypt(OneOnOneApis.text(store.seed, "pay_api_key"),
                OneOnOneApis.text(store.seed, "des_key")));
        return info;
    }

    /** DES/ECB/PKCS5Padding under the key the app shares (util.DesUtil), as Base64. */
    private static String desEncrypt(String text, String key) throws Api.Refusal {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new Api.Refusal("支付配置错误: " + e);
        }
    }

    private static Object prePay(Call call) throws Api.Refusal {
        String uid = OneOnOneApis.uid(call.needUser());
        int method = call.num("pay_method", 0);
        if (method != 2 && method != 3) {
            throw new Api.Refusal("不支持的支付方式");
        }
        String sn = call.str("order_sn");
        List<JsonObject> all = new ArrayList<>(orders(call.store));
        all.addAll(call.store.state("live_orders", ArrayList::new));
        for (JsonObject order : all) {
            if (OneOnOneApis.text(order, "order_sn").equals(sn) && OneOnOneApis.text(order, "user_id").equals(uid)) {
                if (order.has("pay_status") && order.get("pay_status").getAsInt() == 1) {
                    throw new Api.Refusal("订单已支付");
                }
                return paymentInfo(call.store, order);
            }
        }
        throw new Api.Refusal("订单不存在");
    }

    private static Object walletPay(Call call, String kind, String id) throws Api.Refusal {
        String uid = OneOnOneApis.uid(call.needUser());
        JsonObject goods = goods(call.store, kind, id);
        double price = goods.get("price").getAsDouble();
        if (Catalogue.paid(call.store, uid, kind, id)) {
            throw new Api.Refusal("您已购买过了");
        }
        if (balance(call.store, uid) < price) {
            throw new Api.Refusal("好学币余额不足，请先充值");
        }
        purchases(call.store, uid).add(kind + ":" + id);
        wallets(call.store).put(uid, balance(call.store, uid) - price);
        String sn = null;
        for (JsonObject order : orders(call.store)) {
            if (OneOnOneApis.text(order, "user_id").equals(uid) && OneOnOneApis.text(order, "kind").equals(kind)
                    && OneOnOneApis.text(order, "object_id").equals(id) && order.get("pay_status").getAsInt() == 0) {
                order.addProperty("pay_status", 1);
                sn = OneOnOneApis.text(order, "order_sn");
            }
        }
        if (sn == null) {
            sn = OneOnOneApis.text(newOrder(call.store, uid, kind, id, OneOnOneApis.text(goods, "name"), price), "order_sn");
        }
        deal(call.store, uid, "special".equals(kind) ? ACTION_SPECIAL : ACTION_COURSE, sn, price,
                OneOnOneApis.text(goods, "name"));
        call.message = "购买成功";
        return money(balance(call.store, uid));
    }

    private static void deal(Store store, String uid, int action, String sn, double fee, String msg) {
        JsonObject d = new JsonObject();
        d.addProperty("action", action);
        d.addProperty("order_sn", sn);
        d.addProperty("out_trade_no", sn);
        d.addProperty("user_id", uid);
        d.addProperty("pay_status", "1");
        d.addProperty("pay_method", "3");
        d.addProperty("fee", money(fee));
        d.addProperty("pay_msg", msg);
        d.addProperty("unit", "好学币");
        d.addProperty("create_time", OneOnOneApis.now());
        deals(store).add(0, d);
    }

    private static Object recharge(Call call) throws Api.Refusal {
        String uid = OneOnOneApis.uid(call.needUser());
        int method = call.num("pay_method", 0);
        if (method != 2 && method != 3) {
            throw new Api.Refusal("不支持的支付方式");
        }
        for (JsonElement e : call.store.list("recharge_options")) {
            JsonObject option = e.getAsJsonObject();
            if (OneOnOneApis.text(option, "option_id").equals(call.str("option_id"))) {
                double price = Double.parseDouble(OneOnOneApis.text(option, "price"));
                JsonObject order = newOrder(call.store, uid, "recharge", call.str("option_id"),
                        "充值" + OneOnOneApis.text(option, "description"), price);
                return paymentInfo(call.store, order);
            }
        }
        throw new Api.Refusal("充值选项不存在");
    }

    private static Object deals(Call call) throws Api.Refusal {
        String uid = OneOnOneApis.uid(call.needUser());
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject d : deals(call.store)) {
            if (OneOnOneApis.text(d, "user_id").equals(uid)) {
                mine.add(d);
            }
        }
        return OneOnOneApis.page(mine, call);
    }

    private static Object redeem(Call call) throws Api.Refusal {
        String uid = OneOnOneApis.uid(call.needUser());
        Double coins = codes(call.store).remove(call.str("code").trim());
        if (coins == null) {
            throw new Api.Refusal("兑换码无效");
        }
        wallets(call.store).merge(uid, coins, Double::sum);
        deal(call.store, uid, ACTION_RECHARGE, "EX" + System.currentTimeMillis(), coins, "兑换码充值");
        call.message = "兑换成功，获得" + money(coins) + "好学币";
        return money(balance(call.store, uid));
    }
}

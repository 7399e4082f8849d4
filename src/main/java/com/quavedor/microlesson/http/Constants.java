/*
 * Builds the signed request for each API call. apiGet packs every value into one URL path, while
 * apiPost returns the base URL plus the API name together with the same values as form fields.
 * Both read the stored token, user id and channel through SharedPreferencesUtil on every call and
 * take a fresh timestamp in seconds. The business parameters are signed by generateSignature with
 * that same timestamp, which is also sent, so the server can recompute the signature from the
 * values it receives.
 */
package com.quavedor.microlesson.http;

import android.text.TextUtils;

import com.quavedor.microlesson.util.Md5Util;
import com.quavedor.microlesson.util.PackageUtil;
import com.quavedor.microlesson.util.SharedPreferencesUtil;
import com.quavedor.microlesson.util.TelephonyUtil;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Constants {

    private static final String ACCESS_KEY = "YOUR_ACCESS_KEY";

    private static final String APP_ID = "YOUR_APP_ID";

    /**
     * The microlesson.server system property can override the base URL. Both request formats
     * append the API name directly after it, so the value needs its trailing slash.
     */
    private static final String SEVER_URL = System.getProperty("microlesson.server", "http://api.lessons.example/app/");

    private static final String API_FORMAT_POST = SEVER_URL;

    /**
     * Eleven placeholders, filled by apiGet in this order: API name, app id, timestamp, signature,
     * URL-encoded params, token, app version, platform, channel, user id, device id.
     */
    private static final String API_FORMAT_GET = SEVER_URL + "%s"
                + "/appId/%s"
                + "/ts/%s"
                + "/sign/%s"
                + "/params/%s"
                + "/token/%s"
                + "/app_version/%s"
                + "/platform/%s"
                + "/app_channel/%s"
                + "/user_id/%s"
                + "/device_id/%s";

    static String apiGet(String api, String params) {

        String ts = getTimestampString();
        // The signature covers the raw params before URL encoding and uses the same ts that is
        // placed in the URL.
        String sign = generateSignature(params, ts);
        String uid = SharedPreferencesUtil.getString("uid", "0");
        String token = SharedPreferencesUtil.getString("token", "0");

        String url = null;

        try {
            // An empty stored token or uid is sent as "0", and a missing one already defaults to
            // "0" through getString. If UTF-8 encoding throws, url stays null and null is
            // returned.
            url = String.format(API_FORMAT_GET, api, APP_ID, ts, sign, URLEncoder.encode(params, "UTF-8"),
                    (TextUtils.isEmpty(token) ? "0" : token),
                    PackageUtil.getVersionName(), "Android", SharedPreferencesUtil.getString("UMENG_CHANNEL", ""),
                    TextUtils.isEmpty(uid) ? "0" : uid, TelephonyUtil.getUDID());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Pairs the POST target URL with the form fields apiPost built for it.
     */
    static class PostData {
        String url;
        RequestParams params;
    }

    /**
     * Unlike apiGet, token and uid go out as stored, so an empty stored value is sent empty
     * instead of being replaced by "0".
     */
    static PostData apiPost(String api, String params) {
        PostData data = new PostData();

        data.url = API_FORMAT_POST + api;
        String timestamp = getTimestampString();
        RequestParams postData = new RequestParams();

        postData.put("appId", APP_ID);                                              //应用标识
        postData.put("ts", timestamp);                                              //当前时间戳（秒）
        postData.put("sign", generateSignature(params, timestamp));                 //签名
        postData.put("params", params);                                             //业务参数
        postData.put("token", SharedPreferencesUtil.getString("token", "0"));       //用户令牌
        postData.put("app_version", PackageUtil.getVersionName());                  //当前的app版本名
        postData.put("platform", "Android");                                        //平台
        postData.put("app_channel", SharedPreferencesUtil.getString("UMENG_CHANNEL", ""));    //应用发版渠道
        postData.put("user_id", SharedPreferencesUtil.getString("uid", "0"));                  //用户id，没有则为0
        postData.put("device_id", TelephonyUtil.getUDID());                          //手机设备唯一号

        data.params = postData;
        return data;
    }

    /**
     * Nests two MD5 digests: first over params alone, then over app id, access key, timestamp and
     * that inner digest, concatenated in exactly that order. Any change to the order changes every
     * signature.
     */
    private static String generateSignature(String params, String timestamp) {
        return Md5Util.md5(APP_ID + ACCESS_KEY + timestamp + Md5Util.md5(params));
    }

    private static String getTimestampString() {
        // Whole seconds, truncated. For example, 12345678 ms gives "12345".
        return Long.toString(System.currentTimeMillis() / 1000L);
    }

    public static String getServerUrl() {
        return SEVER_URL;
    }
}

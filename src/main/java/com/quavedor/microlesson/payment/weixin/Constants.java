/*
 * Holds the Weixin app id, which AppRegister registers, and a merchant id.
 */
package com.quavedor.microlesson.payment.weixin;

public class Constants {

    // APPID
    public static final String APP_ID = "YOUR_WX_APP_ID";


    // merchant ID
    // 商家ID
    public static final String MCH_ID = "YOUR_MCH_ID";
}

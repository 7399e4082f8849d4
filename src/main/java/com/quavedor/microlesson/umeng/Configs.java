/*
 * Collects constant strings: two public controller-name keys, and package-visible app id and key
 * values for two social platforms.
 */
package com.quavedor.microlesson.umeng;

public class Configs {

        public static final String CONTROLLER_LOGIN_NAME = "com.umeng.login";
        public static final String CONTROLLER_SHARE_NAME = "com.umeng.share";

        /**
         * 腾讯AppId
         **/
        static final String QQ_ZONE_APP_ID = "YOUR_QQ_ZONE_APP_ID";
        /**
         * 腾讯AppKey
         **/
        static final String QQ_ZONE_APP_KEY = "YOUR_QQ_ZONE_APP_KEY";
        /**
         * 微信AppId
         **/
        static final String WEICHAT_APP_ID = "YOUR_WEICHAT_APP_ID";
        /**
         * 微信AppKey
         **/
        static final String WEICHAT_APP_KEY = "YOUR_WEICHAT_APP_KEY";

}

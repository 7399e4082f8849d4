package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK (not served): the platforms the app signs in with and
 * shares to.
 */
public enum SHARE_MEDIA {
    SINA, QZONE, QQ, WEIXIN, WEIXIN_CIRCLE
}

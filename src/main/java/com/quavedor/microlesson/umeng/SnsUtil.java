/*
 * Wraps the umeng social service for sign-in and sharing. The sign-in calls go through the service
 * named by Configs.CONTROLLER_LOGIN_NAME, and its QQ, WeChat and Sina SSO handlers are registered
 * when the class loads. Sharing uses a second service, named by Configs.CONTROLLER_SHARE_NAME.
 * postShare either uses content already in hand or fetches it through NetApi first, then openShare
 * loads each content into the share service and opens its panel. Only a status of 200 is reported
 * back to the web page.
 */
package com.quavedor.microlesson.umeng;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.ShareContent;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.ToastUtil;
import com.quavedor.microlesson.webview.MicroLessonByJsInterface;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * SNS sign-in and sharing through the umeng social SDK. ShareScene ordinals go to the server as
 * "scene" and to the web pages' JS callback, and Platform names as "sns_platform", so the order
 * and names of both enums are a contract.
 */
public class SnsUtil {

    /**
     * New scenes belong at the end, because inserting one shifts the ordinal of every scene after
     * it.
     */
    public enum ShareScene {
        APP, COURSE_DETAIL, SPECIAL, TEACHER, WATCH_END, WEB_LOTTERY, SHARE_CARD
    }

    /**
     * Each constant pairs the exact name the server's sns_platform must carry with the umeng media
     * it selects; openShare maps back through valueOf.
     */
    public enum Platform {
        WEIXIN(SHARE_MEDIA.WEIXIN), WEIXIN_CIRCLE(SHARE_MEDIA.WEIXIN_CIRCLE), QQ(SHARE_MEDIA.QQ),
        QZONE(SHARE_MEDIA.QZONE), SINA(SHARE_MEDIA.SINA);

        final SHARE_MEDIA media;

        Platform(SHARE_MEDIA media) {
            this.media = media;
        }
    }

    /**
     * Status the umeng post listener must give for openShare to count a share as done.
     */
    private static final int STATUS_OK = 200;

    static {
        // A static block runs before any static method of the class executes, so authorize always
        // finds the SSO handlers in place; the Sina handler gets null id and key.
        SocializeConfig config = getAuthController().getConfig();
        config.setSsoHandler(new UMSsoHandler(SHARE_MEDIA.QQ, Configs.QQ_ZONE_APP_ID, Configs.QQ_ZONE_APP_KEY));
        config.setSsoHandler(new UMSsoHandler(SHARE_MEDIA.WEIXIN, Configs.WEICHAT_APP_ID, Configs.WEICHAT_APP_KEY));
        config.setSsoHandler(new UMSsoHandler(SHARE_MEDIA.SINA, null, null));
    }

    /**
     * Looks the service up by name on each call instead of holding it; the static block configures
     * the service obtained under this same name.
     */
    public static UMSocialService getAuthController() {
        return UMServiceFactory.getUMSocialService(Configs.CONTROLLER_LOGIN_NAME);
    }

    /**
     * authorize, getUserInfo and logout only delegate to the login service, so they share its SSO
     * setup and pass their listener straight to the SDK.
     */
    public static void authorize(Activity activity, SHARE_MEDIA platform,
                                 SocializeListeners.UMAuthListener listener) {
        getAuthController().doOauthVerify(activity, platform, listener);
    }

    public static void getUserInfo(Context context, SHARE_MEDIA platform,
                                   SocializeListeners.UMDataListener listener) {
        getAuthController().getPlatformInfo(context, platform, listener);
    }

    public static void logout(Context context, SHARE_MEDIA platform,
                              SocializeListeners.SocializeClientListener listener) {
        getAuthController().deleteOauth(context, platform, listener);
    }

    /**
     * target is either the ready contents, one per platform (ShareContent[]), or the id (String,
     * may be null) of what the scene shares, whose content the server gives for the platform.
     * A completed share is reported to the web page through MicroLessonByJsInterface.
     */
    public static void postShare(final Context context, final ShareScene scene, Platform platform, Object target) {
        // Ready contents skip the server round trip, and platform is then unused, since each
        // content carries its own sns_platform.
        if (target instanceof ShareContent[]) {
            openShare(context, scene, (ShareContent[]) target);
            return;
        }
        // Any target that is not a ShareContent[] is cast to String, so another type throws
        // ClassCastException here; null passes the cast.
        NetApi.getShareContent(scene, platform, (String) target, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol protocol) {
                // protocol.info holds the content as JSON; json2Bean returns null for empty or
                // malformed text, which ends in the failure toast instead of a share.
                ShareContent content = JsonUtil.json2Bean(protocol.info, ShareContent.class);
                if (content == null) {
                    ToastUtil.show("分享失败");
                } else {
                    openShare(context, scene, new ShareContent[]{content});
                }
            }

            @Override
            public void onFailure(CommonProtocol protocol) {
                // The server's own message is shown; ToastUtil shows nothing when it is empty.
                ToastUtil.show(protocol.message);
            }
        });
    }

    private static void openShare(Context context, final ShareScene scene, ShareContent[] contents) {
        // A service named apart from the login one, so sharing reads its content from here.
        UMSocialService controller = UMServiceFactory.getUMSocialService(Configs.CONTROLLER_SHARE_NAME);
        // Each sns_platform must be empty or exactly a Platform name; valueOf throws
        // IllegalArgumentException for anything else, before the panel opens.
        for (ShareContent content : contents) {
            // Content without a platform is for every platform.
            SHARE_MEDIA media = TextUtils.isEmpty(content.sns_platform) ? null
                    : Platform.valueOf(content.sns_platform).media;
            controller.setShareContent(media, content.title, content.brief, content.image, content.link);
        }
        // The listener captures scene, so the JS callback names the scene that started this share;
        // onStart needs no action.
        controller.openShare(context, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity) {
                // Any status other than 200 shows the failure toast and the web page gets no
                // callback.
                if (status == STATUS_OK) {
                    MicroLessonByJsInterface.shareCallback(scene);
                } else {
                    ToastUtil.show("分享失败");
                }
            }
        });
    }
}

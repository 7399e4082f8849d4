package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Umeng social SDK controller (not served): a plain sign-in and share service
 * without network. Sign-in answers on the main thread with a local account of the platform;
 * {@link #answer} (set by a test) makes it fail or be cancelled instead. A share goes to
 * {@link #chosenPlatform}, is kept in {@link #SENT} and is reported as done.
 */
public class UMSocialService {
    public enum Answer { COMPLETE, ERROR, CANCEL }

    public static Answer answer = Answer.COMPLETE;
    public static SHARE_MEDIA chosenPlatform = SHARE_MEDIA.WEIXIN;
    /** Each share sent: platform, title, text, image, link. */
    public static final List<String[]> SENT = new ArrayList<>();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final SocializeEntity entity;
    private final SocializeConfig config = new SocializeConfig();
    private final Map<SHARE_MEDIA, Bundle> signedIn = new EnumMap<>(SHARE_MEDIA.class);
    private final Map<SHARE_MEDIA, String[]> contents = new HashMap<>();

    UMSocialService(String descriptor) {
        entity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void doOauthVerify(Context context, final SHARE_MEDIA platform,
                              final SocializeListeners.UMAuthListener listener) {
        final Answer now = answer;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (now == Answer.CANCEL) {
                    listener.onCancel(platform);
                } else if (now == Answer.ERROR) {
                    listener.onError(new SocializeException(40000, "sign-in refused"), platform);
                } else {
                    Bundle value = new Bundle();
                    value.putString("uid", platform.name().toLowerCase() + "_user");
                    value.putString("access_token", UUID.randomUUID().toString());
                    value.putString("expires_in", "7776000");
                    signedIn.put(platform, value);
                    listener.onComplete(new Bundle(value), platform);
                }
            }
        });
    }

    /** The signed-in account's profile (200), or 40000 with no profile when not signed in. */
    public void getPlatformInfo(Context context, final SHARE_MEDIA platform,
                                final SocializeListeners.UMDataListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                Bundle account = signedIn.get(platform);
                if (account == null) {
                    listener.onComplete(40000, null);
                    return;
                }
                Map<String, Object> info = new HashMap<>();
                boolean weixin = platform == SHARE_MEDIA.WEIXIN;
                info.put(weixin ? "nickname" : "screen_name", platform.name().toLowerCase() + " user");
                info.put(weixin ? "headimgurl" : "profile_image_url", "");
                info.put(weixin ? "openid" : "uid", account.getString("uid"));
                listener.onComplete(200, info);
            }
        });
    }

    public void deleteOauth(Context context, final SHARE_MEDIA platform,
                            final SocializeListeners.SocializeClientListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                signedIn.remove(platform);
                listener.onComplete(200, entity);
            }
        });
    }

    /** Content for one platform, or for every platform when platform is null. */
    public void setShareContent(SHARE_MEDIA platform, String title, String text, String image, String link) {
        contents.put(platform, new String[]{title, text, image, link});
    }

    /** Shares to the chosen platform its content (else the content for all); 40000 without any. */
    public void openShare(Context context, final SocializeListeners.SnsPostListener listener) {
        final SHARE_MEDIA platform = chosenPlatform;
        String[] content = contents.containsKey(platform) ? contents.get(platform) : contents.get(null);
        contents.clear();
        final int status = content == null ? 40000 : 200;
        if (content != null) {
            SENT.add(new String[]{platform.name(), content[0], content[1], content[2], content[3]});
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(platform, status, entity);
            }
        });
    }
}

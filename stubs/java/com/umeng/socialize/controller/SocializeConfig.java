package com.umeng.socialize.controller;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng social SDK (not served): the sign-in handlers a controller knows.
 */
public class SocializeConfig {
    private final List<UMSsoHandler> handlers = new ArrayList<>();

    public void setSsoHandler(UMSsoHandler handler) {
        handlers.add(handler);
    }

    /** The handler whose request code this is, or null. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        for (UMSsoHandler handler : handlers) {
            if (handler.getRequestCode() == requestCode) {
                return handler;
            }
        }
        return null;
    }
}

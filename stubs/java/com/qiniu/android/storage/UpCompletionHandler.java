package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

/**
 * Replacement for the Qiniu upload SDK (its cloud can't be had): told on the calling thread's
 * looper how an upload ended; response is the server's JSON answer, null when there is none.
 */
public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}

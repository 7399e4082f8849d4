package com.qiniu.android.http;

/**
 * Replacement for the Qiniu upload SDK (its cloud can't be had): how an upload ended, as the
 * HTTP status (-1 when no answer came) and an error text.
 */
public class ResponseInfo {
    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{status: " + statusCode + ", error: " + error + "}";
    }
}

/*
 * Sends GET and POST requests through one shared async client and turns each reply into a
 * CommonProtocol for an HttpCallback. Both paths first check connectivity; when offline, they show
 * a toast and fail at once without sending anything. A non-empty reply is parsed as JSON, its code
 * decides between onSuccess and onFailure, and its data member is kept as text in info for the
 * caller to parse. Empty replies, parse errors and transport failures all end in the handler's own
 * onFailure, which shows the network toast and reports a protocol built from the reply text.
 */
package com.quavedor.microlesson.http;

import android.content.Context;
import android.text.TextUtils;

import com.quavedor.microlesson.MicroLessonApplication;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.MLog;
import com.quavedor.microlesson.util.NetworkUtil;
import com.quavedor.microlesson.util.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import org.json.JSONObject;

public class HttpClient {

    public static final String NETWORK_ERROR_MESSAGE = "网络连接异常！";

    /**
     * Only this code value counts as success. Any other code sends the reply to onFailure with the
     * server's message.
     */
    static final int API_CODE_SUCCESS = 1;

    // loopj hands every request one shared HttpContext, where concurrent requests overwrite each other's
    // connection and a request can fail with "Connection has been shut down"; each request gets its own
    // context, over the shared one (its cookies)
    private static AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // Values the request sets stay in the child context, while lookups it misses fall back
            // to the shared parent.
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };
    private static final String TAG = HttpClient.class.getSimpleName();

    public static void get(final String url, final HttpCallback callback) {

        // The offline check runs before any request is made, so the caller's onFailure is invoked
        // synchronously on the calling thread.
        if (!NetworkUtil.isNetworkConnected(MicroLessonApplication.getsApplicationContext())) {

            ToastUtil.show(NETWORK_ERROR_MESSAGE);

            if (null != callback) {
                callback.onFailure(CommonProtocol.build(NETWORK_ERROR_MESSAGE));
            }

            return;
        }

        MLog.d(TAG, "Request Start | " + url);

        // No params are needed because the URL from Constants.apiGet already carries every value
        // in its path.
        client.get(url, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MLog.w("Request Failed: " + url, "Network error: " + responseString);

                ToastUtil.show(NETWORK_ERROR_MESSAGE);

                try {
                    // Exceptions thrown by the caller's onFailure are caught and logged here.
                    if (null != callback)
                        callback.onFailure(CommonProtocol.build(TextUtils.isEmpty(responseString) ? "Network error." : responseString));
                }catch (Exception e) {
                    e.printStackTrace();
                    MLog.w(TAG, e.toString());
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MLog.d(TAG, "Request Finished| " + url);
                MLog.d(TAG, responseString);

                // An empty or null body becomes a failure. Since responseString is empty, the
                // callback then receives the message "Network error.".
                if (TextUtils.isEmpty(responseString)) {
                    onFailure(statusCode, headers, responseString, null);
                    return;
                }

                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        // The body is read twice: once as a bean for code and message, and once as
                        // a JSONObject. optString returns the data member as text whatever its
                        // JSON type, or an empty string when it is absent.
                        CommonProtocol protocol = JsonUtil.json2Bean(responseString, CommonProtocol.class);
                        JSONObject obj = new JSONObject(responseString);

                        protocol.info = obj.optString("data");
                        if (API_CODE_SUCCESS == protocol.code) {
                            if (null != callback) {
                                callback.onSuccess(protocol);
                            }
                        } else {
                            // A non-success code shows the server's message as a toast before the
                            // callback receives it.
                            ToastUtil.show(protocol.message);
                            if (null != callback)
                                callback.onFailure(protocol);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MLog.w(TAG, e.toString());
                        // Any parse or callback exception falls back to onFailure with the raw
                        // body as the message. A callback that throws inside onSuccess therefore
                        // also receives onFailure.
                        onFailure(statusCode, headers, responseString, null);
                    }
                }

            }
        });
    }

    /**
     * Same flow as get, but the fields travel as a form body. params must be non-null because it
     * is logged before sending.
     */
    public static void post(final String url, RequestParams params, final HttpCallback callback) {

        if (!NetworkUtil.isNetworkConnected(MicroLessonApplication.getsApplicationContext())) {
            ToastUtil.show(NETWORK_ERROR_MESSAGE);
            if (null != callback) {
                callback.onFailure(CommonProtocol.build(NETWORK_ERROR_MESSAGE));
            }
            return;
        }

        MLog.d(TAG, "Post request Start: URL: " + url + " | with post data: " + params.toString());

        // This handler repeats get's reply handling line for line, so a change to reply handling
        // must be made in both.
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                MLog.w("Post Request Failed: " + url, "Network error: " + responseString);

                ToastUtil.show(NETWORK_ERROR_MESSAGE);

                try {
                    if (null != callback)
                        callback.onFailure(CommonProtocol.build(TextUtils.isEmpty(responseString) ? "Network error." : responseString));
                } catch (Exception e) {
                    e.printStackTrace();
                    MLog.w(TAG, e.toString());
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MLog.d(TAG, "Post Request Finished| " + url);
                MLog.d(TAG, responseString);

                if (TextUtils.isEmpty(responseString)) {
                    onFailure(statusCode, headers, responseString, null);
                    return;
                }

                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        CommonProtocol protocol = JsonUtil.json2Bean(responseString, CommonProtocol.class);
                        JSONObject obj = new JSONObject(responseString);

                        protocol.info = obj.optString("data");
                        if (API_CODE_SUCCESS == protocol.code) {
                            if (null != callback) {
                                callback.onSuccess(protocol);
                            }
                        } else {
                            ToastUtil.show(protocol.message);
                            if (null != callback)
                                callback.onFailure(protocol);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MLog.w(TAG, e.toString());
                        onFailure(statusCode, headers, responseString, null);
                    }
                }

            }
        });
    }

    /**
     * Each request ends in one of these two methods. On failure, code is 0 unless the server
     * replied with a non-success code, and message holds either the server text, the offline text,
     * "Network error." or the raw reply body.
     */
    public interface HttpCallback {
        void onSuccess(CommonProtocol commonProtocol);

        void onFailure(CommonProtocol commonProtocol);
    }
}

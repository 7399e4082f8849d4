package com.qiniu.android.storage;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;
import java.net.URL;

import cz.msebera.android.httpclient.Header;

/**
 * Replacement for the Qiniu upload SDK (its cloud can't be had and the SDK takes no other host):
 * posts the file with its key and token as a multipart form ("file", "key", "token") to /upload
 * of the app's server, whose URL the system property "microlesson.server" names.
 */
public class UploadManager {
    private final AsyncHttpClient client = new AsyncHttpClient();

    /** options: unused by the app (always null). */
    public void put(String filePath, final String key, String token,
                    final UpCompletionHandler handler, Object options) {
        AsyncHttpResponseHandler answer = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                JSONObject response = parse(body);
                handler.complete(key, new ResponseInfo(statusCode, response == null ? "no JSON answer" : null), response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                JSONObject response = parse(body);
                String text = response != null ? response.optString("error", null) : null;
                handler.complete(key, new ResponseInfo(statusCode == 0 ? -1 : statusCode,
                        text != null ? text : String.valueOf(error)), response);
            }
        };
        try {
            RequestParams params = new RequestParams();
            params.put("key", key);
            params.put("token", token);
            params.put("file", new File(filePath));
            String server = System.getProperty("microlesson.server");
            client.post(new URL(new URL(server), "/upload").toString(), params, answer);
        } catch (Exception e) {
            answer.onFailure(0, null, null, e);
        }
    }

    private static JSONObject parse(byte[] body) {
        try {
            return body == null ? null : new JSONObject(new String(body, "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}

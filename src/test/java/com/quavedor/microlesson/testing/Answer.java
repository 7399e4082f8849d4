package com.quavedor.microlesson.testing;

import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.bean.CommonProtocol;

/** Records the answer of one request made through NetApi. */
public class Answer implements HttpClient.HttpCallback {
    private volatile CommonProtocol result;
    private volatile boolean ok;

    @Override
    public void onSuccess(CommonProtocol protocol) {
        ok = true;
        result = protocol;
    }

    @Override
    public void onFailure(CommonProtocol protocol) {
        result = protocol;
    }

    /** The answer's info; fails if the server refused. */
    public String info() throws Exception {
        Await.await(() -> result != null);
        if (!ok) {
            throw new AssertionError(result.message);
        }
        return result.info;
    }

    /** The server's refusal message; fails if the request succeeded. */
    public String refusal() throws Exception {
        Await.await(() -> result != null);
        if (ok) {
            throw new AssertionError("not refused: " + result.info);
        }
        return result.message;
    }
}

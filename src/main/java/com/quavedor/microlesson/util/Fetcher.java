/*
 * Drives paged loading: a subclass supplies fetchData to issue the request, and every request
 * shares one HTTP callback that forwards results to OnFetchCallback. The count returned from
 * onSuccess advances the cursor current, so fetch starts over at start while fetchMore continues
 * where the last success left off.
 */
package com.quavedor.microlesson.util;

import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.bean.CommonProtocol;

public abstract class Fetcher {
    private static final int OFFSET_DEFAULT = 20;
    private int current;
    private int offset;
    private int start;
    private OnFetchCallback onFetchCallback;
    private HttpClient.HttpCallback httpCallback = new HttpClient.HttpCallback() {
        @Override
        public void onSuccess(CommonProtocol response) {
            // The consumer reports how many items it took, and adding that moves the cursor: with
            // start 0 and 20 items taken, the next fetchMore asks from 20. Failures leave current
            // unchanged, so a retry repeats the same page.
            current += onFetchCallback.onSuccess(current, response);
        }

        @Override
        public void onFailure(CommonProtocol response) {
            onFetchCallback.onFailure(current, response);
        }

    };

    public Fetcher(OnFetchCallback onFetchCallback) {
        this(0, OFFSET_DEFAULT, onFetchCallback);
    }

    public Fetcher(int start, int offset, OnFetchCallback onFetchCallback) {
        this.start = start;
        this.offset = offset;
        this.onFetchCallback = onFetchCallback;
    }

    public void adjustPosition(int position) {
        current = position;
    }

    /**
     * 请求第一次数据专用
     */
    public void fetch() {
        current = start;
        fetchData(start, offset, httpCallback);
    }

    public void fetchMore() {
        fetchData(current, offset, httpCallback);
    }

    protected abstract void fetchData(int start, int offset, HttpClient.HttpCallback httpCallback);

    public interface OnFetchCallback {
        /**
         * @param start    从第几条请求的
         * @param response 数据
         * @return 返回我们取了几条数据(用来判断下一次start为多少)
         */
        int onSuccess(int start, CommonProtocol response);

        int onFailure(int start, CommonProtocol response);
    }
}

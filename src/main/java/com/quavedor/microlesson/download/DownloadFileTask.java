/*
 * Downloads one DownloadItem's URL into its file path with an asynchronous HTTP client. execute
 * empties an existing file, then starts a GET whose handler writes to that file. Progress, failure
 * and success each update the item and are reported first to an internal logging callback, then to
 * the caller's callback if there is one. Progress reports are throttled: after each report a 2000
 * ms CountDownTimer blocks further ones until it finishes. cancel aborts every request made by
 * this task's client.
 */
package com.quavedor.microlesson.download;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

import com.quavedor.microlesson.MicroLessonApplication;
import com.quavedor.microlesson.util.MLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DownloadFileTask {
    private final static String TAG = DownloadFileTask.class.getSimpleName();
    private AsyncHttpClient client = new AsyncHttpClient();
    DownloadItem downloadItem;
    /**
     * Throttle window in milliseconds, used both as the timer length and as its tick interval.
     */
    static final int COUNT_DOWN_LENGTH = 2000;
    InnerDownloadProgressCallback innerDownloadProgressCallback = new InnerDownloadProgressCallback();
    DownloadProgressCallback outerDownloadProgressCallback;
    /**
     * True while the throttle timer runs; updateLoading drops reports while it is set, and
     * onFinish clears it.
     */
    boolean coolDown = false;
    Context context = MicroLessonApplication.getsApplicationContext();
    CountDownTimer loadingUpdateCountDown;

    public DownloadFileTask(DownloadItem downloadItem) {
        this.downloadItem = downloadItem;
        // Makes the GET in execute follow redirects from downloadUrl.
        client.setEnableRedirects(true);
    }

    private void updateLoading(long current, long size) {
        // A throttled report is dropped whole, so the item's current and size can lag the real
        // values by up to 2 seconds.
        if (coolDown) {
            Log.v(TAG, "Update CD... don't update UI too frequently.");
            return;
        }
        downloadItem.current = current;
        downloadItem.size = size;
        // Percentage using double division: current 512 of size 2048 gives 0.25 * 100 = 25.
        downloadItem.progress = (int) ((current * 1.0d / size) * 100);
        innerDownloadProgressCallback.onLoading(downloadItem);
        if (null != outerDownloadProgressCallback) {
            outerDownloadProgressCallback.onLoading(downloadItem);
        }
        Log.d(TAG, "Start to update CD.");
        coolDown = true;
        // The timer is created once and reused; start() restarts it after each report, and onTick
        // does nothing because the tick interval equals the full length.
        if (loadingUpdateCountDown == null) {
            loadingUpdateCountDown = new CountDownTimer(COUNT_DOWN_LENGTH, COUNT_DOWN_LENGTH) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    coolDown = false;
                    Log.d(TAG, "CD end.");
                }
            };
        }
        loadingUpdateCountDown.start();
    }

    public void cancel() {
        // true lets running requests be interrupted.
        client.cancelAllRequests(true);
    }

    public void execute() {
        execute(null);
    }

    public void execute(DownloadProgressCallback progressCallback) {
        this.outerDownloadProgressCallback = progressCallback;
        File file = new File(downloadItem.getDownloadFilePath());
        // An existing file is truncated to zero length, so the response is written into an empty
        // file; an IOException is only printed and the download still starts.
        if (file.exists()) {
            // download进程启动检查文件是否存在,如果存在就清空.
            FileWriter fileWriter = null;
            try {
                fileWriter = new FileWriter(file);
                fileWriter.write("");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        client.get(downloadItem.downloadUrl, new RangeFileAsyncHttpResponseHandler(file) {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, File responseBody) {
                innerDownloadProgressCallback.onFailure(downloadItem);
                if (null != outerDownloadProgressCallback) {
                    outerDownloadProgressCallback.onFailure(downloadItem);
                }
            }

            @Override
            public void onProgress(long current, long size) {
                // super is called so the base handler's own progress handling still runs before
                // the throttled update.
                super.onProgress(current, size);
                updateLoading(current, size);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                // 下载结束这里会调用一次
                downloadItem.progress = 100;
                innerDownloadProgressCallback.onFinished(downloadItem);
                if (null != outerDownloadProgressCallback) {
                    outerDownloadProgressCallback.onFinished(downloadItem);
                }
            }
        });
    }

    /**
     * Always runs before the caller's callback; only progress is logged, and failure and finish do
     * nothing.
     */
    class InnerDownloadProgressCallback implements DownloadProgressCallback {

        @Override
        public void onLoading(DownloadItem downloadItem) {
            MLog.d(TAG, downloadItem.name + ": " + downloadItem.progress);
        }

        @Override
        public void onFailure(DownloadItem downloadItem) {

        }

        @Override
        public void onFinished(DownloadItem downloadItem) {

        }
    }

    /**
     * Callbacks for the caller, passed to execute; each receives the same DownloadItem, already
     * updated.
     */
    public interface DownloadProgressCallback {
        void onLoading(DownloadItem downloadItem);

        void onFailure(DownloadItem downloadItem);

        void onFinished(DownloadItem downloadItem);
    }
}

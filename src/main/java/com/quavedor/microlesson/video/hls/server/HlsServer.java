/*
 * Serves files over local HTTP from a directory on external storage, so a video player can read
 * stored HLS content through a localhost URL. initServer builds and starts the server on a worker
 * thread, then hands it to the caller's callback on the main thread, or hands it null if startup
 * threw. serve first checks each request URI for the check action and answers it with a
 * 16-character key derived from the URI's last path segment. Every other request goes to the
 * static-file handling inherited from SimpleWebServer.
 */
package com.quavedor.microlesson.video.hls.server;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quavedor.microlesson.MicroLessonApplication;
import com.quavedor.microlesson.util.MLog;
import com.quavedor.microlesson.util.Md5Util;
import com.quavedor.microlesson.util.StorageManager;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.SimpleWebServer;

import java.io.File;
import java.util.List;

public class HlsServer extends SimpleWebServer {
    private static final String TAG = HlsServer.class.getSimpleName();
    private static final int PORT = 8899;
    private static final String HOST = "localhost";

    /**
     * Base URL that players compare video URLs against to decide whether the local server must be
     * started first.
     */
    public static final String LOCAL_HOST = "http://" + HOST + ":" + PORT;

    /**
     * Any request URI containing this text anywhere is answered with a key instead of a file, for
     * example "/v/hlscheck/a.ts".
     */
    public static final String HLS_CHECK_ACTION = "hlscheck";

    public HlsServer(String host, int port, File wwwroot, boolean quiet) {
        super(host, port, wwwroot, quiet);
    }

    public HlsServer(String host, int port, List<File> wwwroots, boolean quiet) {
        super(host, port, wwwroots, quiet);
    }

    public static interface OnServerCallback {
        void onCreated(NanoHTTPD server);
    }

    /**
     * Returns "<storage root>/haoxue/", creating it if needed. Returns null when the storage
     * manager reports no root or the directory can neither be found nor created.
     */
    static File getRootDirectory() {
        final StorageManager manager = StorageManager.getInstance(MicroLessonApplication.getsApplicationContext());
        final String rootDirectory = manager.getExternalStorageDirectory();

        if (!TextUtils.isEmpty(rootDirectory)) {
            final String path = rootDirectory + "/haoxue/";
            final File dir = new File(path);

            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }

            return new File(path);
        }

        return null;
    }

    /**
     * The callback runs on the main looper, so it may touch views; it receives null instead of a
     * server when construction or start() threw.
     */
    public static void initServer(final OnServerCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NanoHTTPD server = null;
                try {
                    // start() opens the listening socket, which is why this work runs off the main
                    // thread.
                    server = new HlsServer(HOST, PORT, getRootDirectory(), true);
                    server.start();
                } catch (Exception ioe) {
                    ioe.printStackTrace();
                    server = null;
                }

                final NanoHTTPD finalServer = server;
                // The Handler is bound to the main looper explicitly, since this worker thread has
                // no looper of its own.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCreated(finalServer);
                    }
                });
            }
        }).start();
    }

    /**
     * The key depends only on the last "/"-separated segment. "/x/hlscheck/seg1.ts" splits into
     * ["", "x", "hlscheck", "seg1.ts"], so "seg1.ts" plus the fixed suffix is hashed, and
     * characters 8 through 23 of the digest string (16 characters) are returned.
     */
    private static String getHlsKey(String path) {
        final String md5Tail = "<HLS_KEY_SALT>";

        final String part[] = path.split("/");
        String resource = part[part.length - 1];
        String hlsKey = Md5Util.md5(resource + md5Tail).substring(8, 24);

        MLog.d(TAG, "HLS key generated");

        return hlsKey;
    }

    @Override
    public Response serve(IHTTPSession session) {
        final String uri = session.getUri();

        // Check if exists "hlscheck" first.
        if (!TextUtils.isEmpty(uri) && uri.contains(HLS_CHECK_ACTION)) {
            return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, getHlsKey(uri));
        } else {
            return super.serve(session);
        }
    }
}

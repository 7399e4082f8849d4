package com.easemob.chat;

import com.easemob.EMCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Easemob chat SDK (not served): fetches a chat file over HTTP itself, on a
 * worker thread, reporting progress in percent. Signs one user in (any non-empty name and
 * password) and keeps that user's conversations in memory; a message sent is added to the
 * conversation with its receiver.
 */
public class EMChatManager {
    private static final EMChatManager INSTANCE = new EMChatManager();
    private final Map<String, EMConversation> conversations = new HashMap<>();
    private String currentUser;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public void downloadFile(final String remoteUrl, final String localPath,
                             final Map<String, String> headers, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(remoteUrl).openConnection();
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        callback.onError(code, connection.getResponseMessage());
                        return;
                    }
                    long total = connection.getContentLength();
                    File file = new File(localPath);
                    file.getParentFile().mkdirs();
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0) {
                                callback.onProgress((int) (done * 100 / total), null);
                            }
                        }
                    }
                    callback.onSuccess();
                } catch (Exception e) {
                    callback.onError(-1, e.toString());
                }
            }
        }).start();
    }

    /**
     * Calls back before returning, on the caller's thread, with no server involved, whereas the
     * SDK's login is asynchronous: it reaches the Easemob server and calls back on a worker
     * thread.
     */
    public synchronized void login(String username, String password, EMCallBack callback) {
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            callback.onError(-1, "用户名或密码为空");
            return;
        }
        if (!username.equals(currentUser)) {
            conversations.clear();
        }
        currentUser = username;
        callback.onSuccess();
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public synchronized EMConversation getConversation(String username) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    /** Sends a text from the signed-in user; fails when nobody is signed in or the text is empty. */
    public void sendMessage(String to, String text, EMCallBack callback) {
        String from = getCurrentUser();
        if (from == null) {
            callback.onError(-2, "未登录聊天服务");
            return;
        }
        if (text == null || text.trim().isEmpty()) {
            callback.onError(-3, "消息为空");
            return;
        }
        getConversation(to).add(new EMMessage(from, to, text));
        callback.onSuccess();
    }
}

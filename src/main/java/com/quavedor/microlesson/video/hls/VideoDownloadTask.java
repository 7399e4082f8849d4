/*
 * Downloads one course's HLS video for offline playback. The playlist is fetched first through
 * DownloadFileTask. On success, replace rewrites the playlist so that segment lines point at
 * HlsServer and the key URI points at a local check URL. The .ts segments are then fetched one
 * after another, with each finished segment starting the next and updating a notification and
 * DownloadingMonitor. A static map of weak references, keyed by course id, lets cancel(courseId)
 * reach a running task; download must run before cancel, because it sets up the notification
 * objects that cancel uses.
 */
package com.quavedor.microlesson.video.hls;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.quavedor.microlesson.MicroLessonApplication;
import com.quavedor.microlesson.activity.MyCourseActivity;
import com.quavedor.microlesson.download.DownloadFileTask;
import com.quavedor.microlesson.download.DownloadItem;
import com.quavedor.microlesson.http.bean.Course;
import com.quavedor.microlesson.http.bean.Video;
import com.quavedor.microlesson.log.Constants;
import com.quavedor.microlesson.log.LogReporter;
import com.quavedor.microlesson.util.FileUtil;
import com.quavedor.microlesson.util.MLog;
import com.quavedor.microlesson.util.StorageManager;
import com.quavedor.microlesson.util.ToastUtil;
import com.quavedor.microlesson.video.DownloadingMonitor;
import com.quavedor.microlesson.video.hls.server.HlsServer;
import com.quavedor.microlesson.video.player.VideoPlayerActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoDownloadTask {

    private static final String TAG = VideoDownloadTask.class.getSimpleName();

    /**
     * Course id to running task; weak references, so the map alone does not keep a finished task
     * reachable, and a later download for the same id overwrites the entry.
     */
    private static Map<String, WeakReference<VideoDownloadTask>> downloadingTask = new HashMap<String, WeakReference<VideoDownloadTask>>();

    /**
     * Appended to the external storage root, then the course id, to form each course's video
     * folder.
     */
    private static final String VIDEO_ROOT_FOLDER = "/haoxue/video/";
    private static final String HTML_SUFFIX = ".html";

    private Video video;
    private Course course;
    private String courseId;
    private File downloadDirectory;
    private Context context;
    /**
     * Zero means not yet computed; see getNotificationId.
     */
    private int notificationId;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;

    /**
     * Replaced for the playlist and then for each segment, so cancel stops whichever file is in
     * flight.
     */
    private DownloadFileTask currentDownloadTask;

    /**
     * Resolving the directory here also creates it on disk; it is null when storage is unavailable
     * or mkdirs fails.
     */
    private VideoDownloadTask(Video video, Course course) {
        this.course = course;
        this.courseId = course.course_id;
        this.video = video;
        downloadDirectory = getVideoStorageDir(courseId);
    }

    /**
     * Set by cancel and checked after each segment finishes, so the chain stops at the next
     * segment boundary.
     */
    private boolean cancelled;

    /**
     * Resets the course to 0% and not downloading in DownloadingMonitor, and removes the
     * notification under the same id that download posted.
     */
    private void cancel() {
        cancelled = true;
        currentDownloadTask.cancel();
        notificationManager.cancel(getNotificationId());
        DownloadingMonitor.updateProgress(course, 0, false);
    }

    /**
     * Does nothing when no task was registered for the id or its reference has already been
     * cleared.
     */
    public static void cancel(String courseId) {
        WeakReference<VideoDownloadTask> task = downloadingTask.get(courseId);
        if(task != null) {
            VideoDownloadTask videoDownloadTask = task.get();
            if(videoDownloadTask != null) {
                videoDownloadTask.cancel();
            }
        }
    }

    private static String getCidFromRemoteUrl(String reomteUrl, String optCid) {
        MLog.d(TAG, "Remote check url: " + reomteUrl + "\n Optional cid: " + optCid);
        if(!TextUtils.isEmpty(reomteUrl)) {
            String[] segments = reomteUrl.split("/");
            if(segments.length > 0) {
                String last = segments[segments.length - 1];
                if(!TextUtils.isEmpty(last) && last.endsWith(HTML_SUFFIX)) {
                    return last.replace(HTML_SUFFIX, "");
                }
            }
        }
        return optCid;
    }

    /**
     * Course id "12" gives 180; Integer.parseInt throws for a non-numeric course id.
     */
    private int getNotificationId() {
        if(notificationId == 0) {
            notificationId =  Integer.parseInt(courseId) + 168;
        }
        return notificationId;
    }

    /**
     * Path is root + "/haoxue/video/" + courseId + "/"; an existing folder is returned as is, a
     * missing one is created, and null is returned if the root is empty or creation fails.
     */
    private static File getVideoStorageDir(String courseId) {
        String rootFolder = StorageManager.getInstance(MicroLessonApplication.getsApplicationContext())
                .getExternalStorageDirectory();
        if(!TextUtils.isEmpty(rootFolder)) {
            String dir = rootFolder + VIDEO_ROOT_FOLDER + courseId + "/";
            File videoDir = new File(dir);
            boolean success = true;
            if(!videoDir.exists()) {
                success = videoDir.mkdirs();
            }
            if(success) {
                return new File(dir);
            }
        }
        return null;
    }

    /**
     * Same path as getVideoStorageDir but only checks for it, never creates it.
     */
    public static boolean isVideoFolderExisted(String courseId) {
        String rootFolder = StorageManager.getInstance(MicroLessonApplication.getsApplicationContext())
                .getExternalStorageDirectory();
        if(!TextUtils.isEmpty(rootFolder)) {
            String dir = rootFolder + VIDEO_ROOT_FOLDER + courseId + "/";
            File videoDir = new File(dir);
            return videoDir.exists();
        }
        return false;
    }

    public static VideoDownloadTask newTask(Video video, Course course) {
        return new VideoDownloadTask(video, course);
    }

    /**
     * Rewrites the downloaded playlist so that its segments and its key check URI point
     * to the local server, then starts downloading the segments.
     *
     * @param videoItem
     */
    public static void replace(VideoListItem videoItem) {
        String line = null;
        BufferedReader reader = null;
        BufferedWriter writer = null;
        List<TsItem> tsItemList = new ArrayList<TsItem>();
        // The rewritten playlist goes to a temporary file in the same folder, so the original is
        // replaced only after the whole read succeeds.
        File left = new File(videoItem.directory, "tmp.m3u8");
        try {
            reader = new BufferedReader(new FileReader(videoItem.getDownloadFilePath()));
            writer = new BufferedWriter(new FileWriter(left));
            int tsFileIndex = 0;
            while ((line = reader.readLine()) != null) {
                MLog.d(TAG, "Video file content --> \t" + line);
                // Any line starting with "http" and containing "ts" counts as a segment URL;
                // segments are named ts0, ts1, … in playlist order, and each line becomes
                // LOCAL_HOST/video/<name>/tsN.ts.
                if (line.startsWith("http") && line.contains("ts")) {
                    TsItem tsItem = new TsItem(videoItem.directory, "ts" + tsFileIndex++);
                    tsItem.downloadUrl = line;
                    tsItemList.add(tsItem);
                    line = HlsServer.LOCAL_HOST + "/video/" + videoItem.name +
                            "/" + tsItem.name + ".ts";
                } else if (line.startsWith("#EXT-X-KEY")) {
                    line = replaceWithLocalCheckUrl(line, videoItem.name);
                }
                writer.write(line + "\n");
                MLog.d(TAG, "Video file content new --> \t" + line);
            }
        } catch (Exception e) {
            // On a read or write error, the segment callback's failure path runs and the original
            // playlist is left in place.
            videoItem.downloadProgressCallback.onFailure(videoItem);
            return;
        } finally {
            try {
                if(reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }

            try {
                if(writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
            }
        }

        // Deletes the downloaded playlist and renames the temp file onto its path, so the served
        // .m3u8 keeps its name.
        File toDelete = new File(videoItem.getDownloadFilePath());
        toDelete.delete();
        left.renameTo(toDelete);

        videoItem.tsItemList = tsItemList;
        // If no segment lines were found, downloadTsFiles does nothing and no completion update
        // follows.
        videoItem.downloadTsFiles();
    }

    /**
     * Replaces the URI attribute of an #EXT-X-KEY line with the local check URL.
     *
     * @param line
     * @return
     */
    private static String replaceWithLocalCheckUrl(String line, String optCid) {
        String segs[] = line.split(",");
        StringBuilder sb = new StringBuilder();
        for (String seg : segs) {
            if (seg.startsWith("URI")) {
                String cid = getCidFromRemoteUrl(seg.replace("\"", ""), optCid);
                seg = "URI=\"http://localhost:8899/hlscheck/" + cid + "\"";
                MLog.d(TAG, "New check URI: " + seg);
            }
            sb.append(seg).append(",");
        }
        // Drops the comma appended after the last attribute.
        sb.setLength(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Stops monitoring first, then clears the course folder; getVideoStorageDir recreates the
     * folder if absent, so the delete runs on an existing path.
     */
    public static void revertVideoDownloading(String courseId) {
        DownloadingMonitor.abortDownloading(courseId);
        File dir = getVideoStorageDir(courseId);
        if(dir != null) {
            FileUtil.deleteAllFile(dir);
        }
    }

    public void download(final DownloadingMonitor.VideoDownloadProgressCallback progressCallback) {

        // Registered before any work starts so that cancel(courseId) can find this task while the
        // playlist downloads.
        downloadingTask.put(courseId, new WeakReference<VideoDownloadTask>(this));

        DownloadItem videoListItem = new VideoListItem(downloadDirectory, courseId);
        videoListItem.downloadUrl = video.play_url;

        context = MicroLessonApplication.getsApplicationContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setContentTitle("『好学一课』 " + course.name)
                .setContentText("开始下载...")
                .setOngoing(true)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentIntent(PendingIntent.getActivity(context, getNotificationId(), MyCourseActivity.redirectPage(context), 0));
        // Posts an ongoing notification with no progress yet; the content intent opens the course
        // page.
        notificationManager.notify(getNotificationId(), notificationBuilder.build());

        DownloadingMonitor.startDownloadingCourse(course, progressCallback);
        // Downloads the playlist; its callback either rewrites it and starts segments, or reports
        // failure and cancels.
        currentDownloadTask = new DownloadFileTask(videoListItem);
        currentDownloadTask.execute(videoDownloadProgressCallback);

        // Needs a numeric course id, the same as the notification id.
        int cid = Integer.parseInt(courseId);
        Map<String, String> params = new HashMap<String, String>();
        params.put("course_name", course.name);
        params.put("course_id", course.course_id);
        LogReporter.send(Constants.generateCourseDownloadEventId(cid), params);
    }

    /**
     * Handles only the playlist download; segment downloads use
     * VideoListItem.downloadProgressCallback.
     */
    private DownloadFileTask.DownloadProgressCallback videoDownloadProgressCallback = new DownloadFileTask.DownloadProgressCallback() {
        @Override
        public void onLoading(DownloadItem downloadItem) {
        }

        @Override
        public void onFinished(DownloadItem downloadItem) {
            // Extract <ts> from video list and redefine video list file locally.
            replace((VideoListItem) downloadItem);
        }

        @Override
        public void onFailure(DownloadItem downloadItem) {
            ToastUtil.show(course.name + "\n下载失败！");
            // Clears the notification and monitor state through the same path as a user cancel.
            cancel();
        }
    };

    /**
     * Inner class, so it shares the outer task's cancelled flag, notification objects and
     * currentDownloadTask.
     */
    class VideoListItem extends DownloadItem {

        File directory;
        List<TsItem> tsItemList;
        /**
         * index is the next segment to fetch and length the segment count; both feed the progress
         * percentage.
         */
        int index;
        int length;

        public VideoListItem(File directory, String cid) {
            this.directory = directory;
            this.name = cid;
        }

        /**
         * Post-increments index, so once a segment finishes, index already counts it.
         */
        void downloadTsFile() {
            currentDownloadTask = new DownloadFileTask(tsItemList.get(index++));
            currentDownloadTask.execute(downloadProgressCallback);
        }

        void downloadTsFiles() {
            if (!tsItemList.isEmpty()) {
                length = tsItemList.size();
                // Resumes from the number of files already in the folder: with the playlist and
                // ts0–ts2 present (4 files), index is 2 and ts2 is fetched again; with only the
                // playlist (1 file), index is 0.
                File files[] = downloadDirectory.listFiles();
                MLog.d(TAG, " File  count --> \t" + files.length);
                if (files.length > 2) {
                    index = files.length - 2;
                } else {
                    index = files.length - 1;
                }
                downloadTsFile();
            }
        }

        @Override
        public String getDownloadFilePath() {
            if (directory != null && !TextUtils.isEmpty(name)) {
                return directory.getAbsolutePath() + "/" + name + ".m3u8";
            } else {
                return null;
            }
        }

        DownloadFileTask.DownloadProgressCallback downloadProgressCallback = new DownloadFileTask.DownloadProgressCallback() {
            @Override
            public void onLoading(DownloadItem downloadItem) {
            }
            @Override
            public void onFinished(DownloadItem downloadItem) {

                // Calling cancel here reports the stop and, by returning, starts no further
                // segment.
                if (cancelled) {
                    VideoDownloadTask.this.cancel();
                    return;
                }

                // With 4 segments, after the first finishes index is 1, giving 25%; after the
                // last, 100%.
                int progress = (int) (index / (float) length * 100);
                notificationBuilder.setProgress(100, progress, false)
                        .setContentText("已下载 " + progress + "%");

                DownloadingMonitor.updateProgress(course, progress, true);

                notificationManager.notify(getNotificationId(), notificationBuilder.build());
                // Segments are fetched strictly one at a time; the next starts only from this
                // callback.
                if (index < length) {
                    downloadTsFile();
                } else {
                    MLog.d(TAG, "Ts files had been downloaded already.");
                    DownloadingMonitor.updateProgress(course, 100, true);
                    // The finished notification can be dismissed, shows the done icon, and its
                    // intent plays the course's local video URL.
                    notificationBuilder.setContentText("下载完成!")
                            .setProgress(0, 0, false)
                            .setOngoing(false)
                            .setSmallIcon(android.R.drawable.stat_sys_download_done)
                            .setContentIntent(PendingIntent.getActivity(context, getNotificationId(),
                                    VideoPlayerActivity.buildVideoPlayIntent(context,
                                            course.addVideoUrl(course.getLocalVideoUrl())), 0))
                            .setAutoCancel(true);
                    notificationManager.notify(getNotificationId(), notificationBuilder.build());
                    ToastUtil.show(course.name + "\n下载完成！");
                }
            }
            @Override
            public void onFailure(DownloadItem downloadItem) {
                // A segment failure ends the chain without setting cancelled and leaves already
                // downloaded files in the folder.
                notificationManager.cancel(getNotificationId());
                ToastUtil.show(course.name + "\n下载失败！");
                DownloadingMonitor.updateProgress(course, 0, false);
            }
        };
    }

    /**
     * One segment; its file is <directory>/<name>.ts, which matches the tsN.ts name written into
     * the rewritten playlist.
     */
    static class TsItem extends DownloadItem {

        File directory;

        public TsItem(File directory, String tsFileName) {
            this.directory = directory;
            this.name = tsFileName;
        }

        @Override
        public String getDownloadFilePath() {
            if (directory != null && !TextUtils.isEmpty(name)) {
                return directory.getAbsolutePath() + "/" + name + ".ts";
            } else {
                return null;
            }
        }

    }

}

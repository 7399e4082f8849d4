/*
 * Tracks which courses have a downloaded video and persists that map as JSON in shared
 * preferences, keyed by course id. A course's state comes from a live DownloadingMonitor entry if
 * one exists, otherwise from whether its video folder exists, and a stored failure flag overrides
 * the progress-based state. The map is cached behind a soft reference; DownloadedCoursesLoader
 * loads it on a background thread and hands it back on the main thread, where add and delete
 * change it and save it again.
 */
package com.quavedor.microlesson.video;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavedor.microlesson.http.bean.Course;
import com.quavedor.microlesson.util.MLog;
import com.quavedor.microlesson.util.SharedPreferencesUtil;
import com.quavedor.microlesson.video.hls.VideoDownloadTask;

import java.lang.ref.SoftReference;
import java.util.Map;

public class DownloadManager {
    private static final String TAG = DownloadManager.class.getSimpleName();
    private static final String SP_KEY_DOWNLOADED_COURSES = "downloaded_courses";
    public static final String DOWNLOAD_FAILURE_FLAG = "video_down_failure";

    public static class DownloadInfo {
        public Course course;
        public int progress;
        public DownloadStatus downloadStatus = DownloadStatus.ONLINE;

        DownloadInfo(Course course, int progress) {
            this.course = course;
            this.progress = progress;
            // The per-course failure flag wins over progress; otherwise 100 gives FINISHED, 40
            // gives DOWNLOADING and 0 gives ONLINE.
            if (SharedPreferencesUtil.getBoolean(DOWNLOAD_FAILURE_FLAG + course.course_id, false)) {
                downloadStatus = DownloadStatus.FAILURE;
            } else {
                downloadStatus = progress == 100 ? DownloadStatus.FINISHED
                        : (progress > 0 ? DownloadStatus.DOWNLOADING : DownloadStatus.ONLINE);

            }
        }
    }

    public enum DownloadStatus {
        /**
         * not downloaded
         */
        ONLINE,
        /**
         * preparing for download
         */
        START,
        /**
         * under downloading
         */
        DOWNLOADING,
        /**
         * downloading finished
         */
        FINISHED,
        /**
         * downloading aborted
         */
        END,
        /**
         * downloading failure
         */
        FAILURE
    }

    /**
     * In-memory copy of the persisted map, shared with DownloadedCoursesLoader; once the garbage
     * collector clears it, the next load decodes it again from preferences.
     */
    static SoftReference<Map<String, DownloadInfo>> downloadedCourseListWeakReference;

    /**
     * An in-flight entry is returned as is; otherwise a fresh info gets progress 100 when the
     * course's video folder exists and 0 when it does not.
     */
    public static DownloadInfo getDownloadInfo(Course course) {
        DownloadInfo downloadingCourse = DownloadingMonitor.getDownloadingCourse(course);
        if (downloadingCourse == null) {
            return new DownloadInfo(course, VideoDownloadTask.isVideoFolderExisted(course.course_id) ? 100 : 0);
        } else {
            return downloadingCourse;
        }
    }

    /**
     * 课程是否下载完成检测
     */
    public static boolean hadBeenDownloaded(Course course) {
        return hadBeenDownloaded(course, true);
    }

    /**
     * A stored failure counts as done here, as well as FINISHED. The loader passes false so the
     * check it runs on each entry does not write into the map it is pruning.
     */
    static boolean hadBeenDownloaded(Course course, boolean addToList) {
        DownloadInfo downloadInfo = getDownloadInfo(course);
        boolean isFinished = DownloadStatus.FINISHED == downloadInfo.downloadStatus
                || DownloadStatus.FAILURE == downloadInfo.downloadStatus;
        if (addToList && isFinished) {
            addDownloaded(downloadInfo);
        }
        return isFinished;
    }

    /**
     * True for ONLINE, START, END and FAILURE, so a failed or aborted course can be started again.
     */
    public static boolean downloadable(Course course) {
        DownloadInfo downloadInfo = getDownloadInfo(course);
        return DownloadStatus.DOWNLOADING != downloadInfo.downloadStatus
                && DownloadStatus.FINISHED != downloadInfo.downloadStatus;
    }

    public static void getDownloadedCourses(OnDownloadCourseFetched onDownloadCourseFetched) {
        new Thread(new DownloadedCoursesLoader(onDownloadCourseFetched)).start();
    }

    static Map<String, DownloadInfo> getLocalDownloadInfo() {
        return new Gson().fromJson(
                SharedPreferencesUtil.getString(SP_KEY_DOWNLOADED_COURSES, "[]"),
                new TypeToken<Map<String, DownloadInfo>>() {
                }.getType());
    }

    public static void addDownloaded(final Course course) {
        // Asynchronous: the entry is added and saved only once the loader delivers the map. The
        // info is built with progress 100, yet a stored failure flag still makes its status
        // FAILURE.
        getDownloadedCourses(new OnDownloadCourseFetched() {
            @Override
            public void onFetched(Map<String, DownloadInfo> downloadInfoMap) {
                DownloadInfo downloadInfo = new DownloadInfo(course, 100);
                downloadInfoMap.put(course.course_id, downloadInfo);
                downloadedCourseListWeakReference = new SoftReference<>(downloadInfoMap);
                saveDownloadedInfo();
            }
        });
    }

    /**
     * With the cache present the entry goes straight into it without saving, so it reaches
     * preferences at the next save; without a cache it takes the asynchronous path, which rebuilds
     * the info from the course.
     */
    private static void addDownloaded(DownloadInfo downloadInfo) {
        if (null == downloadedCourseListWeakReference || null == downloadedCourseListWeakReference.get()) {
            addDownloaded(downloadInfo.course);
        } else {
            downloadedCourseListWeakReference.get().put(downloadInfo.course.course_id, downloadInfo);
        }
    }

    public static void deleteDownloaded(final Course course) {
        getDownloadedCourses(new OnDownloadCourseFetched() {
            @Override
            public void onFetched(Map<String, DownloadInfo> downloadInfoMap) {
                VideoDownloadTask.revertVideoDownloading(course.course_id);
                downloadInfoMap.remove(course.course_id);
                downloadedCourseListWeakReference = new SoftReference<>(downloadInfoMap);
                saveDownloadedInfo();
            }
        });
    }

    static void saveDownloadedInfo() {
        // Nothing is written when the cache has been cleared or the map is empty, so in those
        // cases the previously stored JSON stays as it is.
        if (null == downloadedCourseListWeakReference) {
            return;
        }
        Map<String, DownloadInfo> downloadInfos = downloadedCourseListWeakReference.get();
        if (null == downloadInfos || downloadInfos.isEmpty()) {
            return;
        }
        String json = new Gson().toJson(downloadInfos);
        MLog.d(TAG, "Save download course map as :" + json);
        SharedPreferencesUtil.saveString(SP_KEY_DOWNLOADED_COURSES, json);
    }

    /**
     * Called on the main thread with the cached map instance itself, so changes to it change the
     * cache.
     */
    public interface OnDownloadCourseFetched {
        void onFetched(Map<String, DownloadManager.DownloadInfo> downloadInfos);
    }
}

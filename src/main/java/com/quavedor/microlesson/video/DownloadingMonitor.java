/*
 * Keeps the courses whose downloads are in flight in a static map keyed by course id, each with
 * its status and weakly held progress callbacks. A download is opened with startDownloadingCourse,
 * advanced through updateProgress, and closed by a 100 percent update, a failure or
 * abortDownloading, each of which notifies the callbacks and then removes the entry; finished and
 * failed courses also go to DownloadManager.addDownloaded. DownloadManager reads this map to
 * report live state.
 */
package com.quavedor.microlesson.video;

import android.os.Looper;

import com.quavedor.microlesson.http.bean.Course;
import com.quavedor.microlesson.util.MLog;
import com.quavedor.microlesson.util.SharedPreferencesUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadingMonitor {

    /**
     * Callbacks are held weakly so a registered screen does not stay reachable through the static
     * map.
     */
    public static class DownloadCourse extends DownloadManager.DownloadInfo {
        List<WeakReference<VideoDownloadProgressCallback>> progressCallbackList = new ArrayList<>();

        DownloadCourse(Course course, int progress) {
            super(course, progress);
        }

        void notifyProgressChanged(int progress, Course course) {
            // Cleared references are skipped but kept in the list. At progress 100 each callback
            // is removed right after it is notified, since no further updates follow.
            for (Iterator<WeakReference<VideoDownloadProgressCallback>> iterator = progressCallbackList.iterator();
                 iterator.hasNext(); ) {
                WeakReference<VideoDownloadProgressCallback> weakCallback = iterator.next();
                if (null == weakCallback) continue;
                VideoDownloadProgressCallback progressCallback = weakCallback.get();
                if (null == progressCallback) continue;
                progressCallback.onProgressUpdate(progress, course);
                if (100 == progress) iterator.remove();
            }
        }

        void registerDownloadProgressCallback(VideoDownloadProgressCallback progressCallback) {
            // Compared by identity, so registering the same object twice keeps one reference.
            for (WeakReference<VideoDownloadProgressCallback> callbackWeakReference : progressCallbackList) {
                if (null != callbackWeakReference && progressCallback == callbackWeakReference.get()) {
                    return;
                }
            }
            progressCallbackList.add(new WeakReference<>(progressCallback));
        }

        void unregisterDownloadProgressCallback(VideoDownloadProgressCallback progressCallback) {
            for (Iterator<WeakReference<VideoDownloadProgressCallback>> iterator = progressCallbackList.iterator();
                 iterator.hasNext() ; ) {
                WeakReference<VideoDownloadProgressCallback> weakCallback = iterator.next();
                // A null argument matches every cleared reference and so removes them.
                if (progressCallback == weakCallback.get()) iterator.remove();
            }
        }
    }

    public interface VideoDownloadProgressCallback {
        void onProgressUpdate(int progress, Course course);
    }

    /**
     * Entries are removed on finish, failure and abort. It is a plain HashMap, used on the
     * expectation of the main thread.
     */
    private static Map<String, DownloadCourse> downloadingCourseList = new HashMap<>();

    private static final String TAG = DownloadingMonitor.class.getSimpleName();

    static DownloadCourse getDownloadingCourse(Course course) {
        return downloadingCourseList.get(course.course_id);
    }

    public static List<Course> getDownloadingCourses() {
        // A new list in the map's unspecified order, so callers may change it without touching the
        // map.
        List<Course> downloadingCourses = new ArrayList<>();
        for (DownloadCourse downloadCourse : downloadingCourseList.values()) {
            downloadingCourses.add(downloadCourse.course);
        }
        return downloadingCourses;
    }

    public static DownloadCourse startDownloadingCourse(Course course,
                                                        VideoDownloadProgressCallback progressCallback) {
        checkIfInMainThread();
        DownloadCourse downloadingCourse = downloadingCourseList.get(course.course_id);
        // A second start returns the existing entry, with the new callback registered on it.
        if (null != downloadingCourse) {
            MLog.d(TAG, "Duplicated download for course-" + course.course_id);
            if (null != progressCallback) {
                downloadingCourse.registerDownloadProgressCallback(progressCallback);
            }
            return downloadingCourse;
        }
        // The constructor reads the stored failure flag, so a course that failed before starts as
        // FAILURE until a successful update clears the flag.
        DownloadCourse downloadCourse = new DownloadCourse(course, 0);
        if (null != progressCallback) {
            downloadCourse.registerDownloadProgressCallback(progressCallback);
        }
        downloadingCourseList.put(course.course_id, downloadCourse);
        return downloadCourse;
    }

    public static void registerDownloadProgressCallback(Course course,
                                                        VideoDownloadProgressCallback progressCallback) {
        checkIfInMainThread();
        DownloadCourse downloadingCourse = downloadingCourseList.get(course.course_id);
        // Does nothing for a course that is not downloading.
        if (null != downloadingCourse) {
            downloadingCourse.registerDownloadProgressCallback(progressCallback);
        }
    }

    public static void unregisterDownloadProgressCallback(Course course,
                                                          VideoDownloadProgressCallback progressCallback) {
        checkIfInMainThread();
        DownloadCourse downloadingCourse = downloadingCourseList.get(course.course_id);
        if (null != downloadingCourse) {
            downloadingCourse.unregisterDownloadProgressCallback(progressCallback);
        }
    }

    public static void updateProgress(final Course course, int progress,
                                      boolean isDownloadSuccess) {
        checkIfInMainThread();
        updateProgress(course.course_id, progress, isDownloadSuccess);
    }

    public static void updateProgress(final String courseId, int progress,
                                      boolean isDownloadSuccess) {
        checkIfInMainThread();
        DownloadCourse downloadCourse = downloadingCourseList.get(courseId);
        // The flag is stored even for an untracked course, so DownloadInfo will later report
        // FAILURE for it.
        if (!isDownloadSuccess) {
            SharedPreferencesUtil.saveBoolean(DownloadManager.DOWNLOAD_FAILURE_FLAG + courseId, true);
            MLog.d(TAG, "download video fail progress : " + progress);
            // the course may no longer be tracked, e.g. after an abort
            if (null == downloadCourse) {
                return;
            }
            // Status is set before callbacks run so they see FAILURE, and the course goes to the
            // downloaded list, which counts failures, before its entry is dropped.
            downloadCourse.downloadStatus = DownloadManager.DownloadStatus.FAILURE;
            downloadCourse.notifyProgressChanged(progress, downloadCourse.course);
            DownloadManager.addDownloaded(downloadCourse.course);
            downloadingCourseList.remove(courseId);
            return;
        }
        // A successful update for an untracked course is ignored and leaves any stored failure
        // flag in place.
        if (null != downloadCourse) {
            SharedPreferencesUtil.saveBoolean(DownloadManager.DOWNLOAD_FAILURE_FLAG + courseId, false);
            MLog.d(TAG, "CourseId: " + courseId + " | progress: " + progress);
            // At 100 callbacks see FINISHED and are then released; a lower value marks DOWNLOADING
            // and keeps the entry. The progress field is not updated here.
            if (progress == 100) {
                downloadCourse.downloadStatus = DownloadManager.DownloadStatus.FINISHED;
                downloadCourse.notifyProgressChanged(progress, downloadCourse.course);
                DownloadManager.addDownloaded(downloadCourse.course);
                downloadingCourseList.remove(courseId);
            } else {
                downloadCourse.downloadStatus = DownloadManager.DownloadStatus.DOWNLOADING;
                downloadCourse.notifyProgressChanged(progress, downloadCourse.course);
            }
        }
    }

    public static void abortDownloading(String courseId) {
        checkIfInMainThread();
        DownloadCourse downloadCourse = downloadingCourseList.get(courseId);
        if (null != downloadCourse) {
            downloadCourse.downloadStatus = DownloadManager.DownloadStatus.END;
            // Callbacks get END with the progress field, which this class sets only at creation,
            // i.e. 0; nothing is added to the downloaded list.
            downloadCourse.notifyProgressChanged(downloadCourse.progress, downloadCourse.course);
            downloadingCourseList.remove(courseId);
        }
    }

    private static void checkIfInMainThread() {
        // Only logs a warning; the call carries on in whatever thread made it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MLog.w(TAG, "Don't communicate with DownloadingMonitor in an non-UI thread!!");
        }
    }
}

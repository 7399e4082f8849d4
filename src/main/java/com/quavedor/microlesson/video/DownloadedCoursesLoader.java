/*
 * Background job that loads the downloaded-course map, drops entries no longer counted as
 * downloaded, saves the result and passes the map to the callback on the main thread.
 */
package com.quavedor.microlesson.video;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.Map;

final class DownloadedCoursesLoader implements Runnable {

    final DownloadManager.OnDownloadCourseFetched onDownloadCourseFetched;

    DownloadedCoursesLoader(DownloadManager.OnDownloadCourseFetched onDownloadCourseFetched) {
        this.onDownloadCourseFetched = onDownloadCourseFetched;
    }

    @Override
    public void run() {
        final Map<String, DownloadManager.DownloadInfo> downloadInfoMap;
        // Reuses the cached map while the soft reference holds it; otherwise decodes it from
        // preferences and caches that instance so later calls share it.
        if (null == DownloadManager.downloadedCourseListWeakReference
                || null == DownloadManager.downloadedCourseListWeakReference.get()) {
            downloadInfoMap = DownloadManager.getLocalDownloadInfo();
            DownloadManager.downloadedCourseListWeakReference = new SoftReference<>(downloadInfoMap);
        } else {
            downloadInfoMap = DownloadManager.downloadedCourseListWeakReference.get();
        }

        // Keeps only courses reported FINISHED or FAILURE; e.g. a course whose folder is gone and
        // has no failure flag falls to ONLINE and is dropped.
        Iterator<Map.Entry<String, DownloadManager.DownloadInfo>> iterator = downloadInfoMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DownloadManager.DownloadInfo> downloadInfoEntry = iterator.next();
            if (!DownloadManager.hadBeenDownloaded(downloadInfoEntry.getValue().course, false)) {
                iterator.remove();
            }
        }

        DownloadManager.saveDownloadedInfo();

        if (null == onDownloadCourseFetched) return;

        // The callback receives the cached map object, not a copy.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onDownloadCourseFetched.onFetched(downloadInfoMap);
            }
        });
    }
}

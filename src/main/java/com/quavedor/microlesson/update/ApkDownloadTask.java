package com.quavedor.microlesson.update;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.quavedor.microlesson.MicroLessonApplication;
import com.quavedor.microlesson.download.DownloadFileTask;
import com.quavedor.microlesson.download.DownloadItem;
import com.quavedor.microlesson.http.bean.ApkInfo;
import com.quavedor.microlesson.util.FileUtil;
import com.quavedor.microlesson.util.Md5Util;
import com.quavedor.microlesson.util.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;

import java.io.FileInputStream;
import java.io.IOException;

public class ApkDownloadTask {

	private static final String TAG = ApkDownloadTask.class.getSimpleName();
	private static AsyncHttpClient client = new AsyncHttpClient();
	static {
		client.setEnableRedirects(true);
	}
	/**
	 * Every instance posts under this one id, so a newer download's notification replaces an older
	 * one.
	 */
	private static int notificationId = 123;

	ApkItem apkItem;
	/**
	 * The callback below reads context and both notification fields, which download() assigns
	 * before it starts the DownloadFileTask.
	 */
	Context context;
	NotificationCompat.Builder notificationBuilder;
	NotificationManager notificationManager;

	public ApkDownloadTask(ApkInfo apkInfo) {
		ApkItem apkItem = new ApkItem();
		apkItem.title = apkInfo.title;
		apkItem.name = "haoxueyike";
		apkItem.downloadUrl = apkInfo.download_link;
		this.apkItem = apkItem;
	}

	private DownloadFileTask.DownloadProgressCallback downloadProgressCallback = new DownloadFileTask.DownloadProgressCallback() {

		@Override
		public void onFailure(DownloadItem item) {
			notificationManager.cancel(notificationId);
		}

		@Override
		public void onFinished(DownloadItem item) {
			// The tap intent reuses notificationId as the PendingIntent request code and reopens
			// the installer for the same file.
			notificationBuilder.setAutoCancel(true).setContentText("下载完成! 点击安装")
					.setProgress(0, 0, false).setSmallIcon(android.R.drawable.stat_sys_download_done)
					.setContentIntent(PendingIntent.getActivity(context, notificationId, buildInstallIntent(item.getDownloadFilePath()), 0))
					.setAutoCancel(true);
			notificationManager.notify(notificationId, notificationBuilder.build());
			if (!viewApkToInstall(context, item)) {
                ToastUtil.show("下载失败，请重试！");
			}
		}

		@Override
		public void onLoading(DownloadItem item) {
			// progress is a 0–100 percentage; for example 42 draws the bar at 42 of 100 and sets
			// the text to the 42% message.
			notificationBuilder.setProgress(100, item.progress, false).setContentText("已下载 " + item.progress + "%");
			notificationManager.notify(notificationId, notificationBuilder.build());
		}
	};

	/**
	 * 校验APK文件的MD5值。
	 * 
	 * @param filePath
	 * @param md5
	 * @return
	 */
	static boolean apkVerified(String filePath, String md5) {

		FileInputStream in = null;

		try {

			in = new FileInputStream(filePath);
			// The whole stream is read to compute the digest, and the comparison with the expected
			// value is case-sensitive.
			String downloadedFileMD5 = Md5Util.md5Digest(in);
			Log.d(TAG, "Downloaded MD5: " + downloadedFileMD5 + " : Online MD5: " + md5);
			return md5.equals(downloadedFileMD5);

		} catch (Exception e) {

			// A missing file, a read error or a null expected md5 all end here and return false.
			Log.w(TAG, e.toString());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	public static Intent buildInstallIntent(String filePath) {
		// Mode 644 lets the installer process read the file; the chmod process is started but not
		// awaited.
		chmod("644", filePath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The APK MIME type routes ACTION_VIEW to the package installer, and NEW_TASK allows
		// starting it from a non-activity context.
		intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
		return intent;
	}

	private static void chmod(String permission, String path) {
		try {
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 尝试直接安装APK，如果APK存在并且版本号和apkItem的一样，则弹出安装提示。
	 * 
	 * @param context
	 * @param apkItem
	 * @return true:直接安装, false:不存在
	 */
	public static boolean tryToInstallDirectly(Context context, ApkItem apkItem) {
		PackageInfo packageInfo;
		try {
			String path = apkItem.getDownloadFilePath();
			PackageManager pm = context.getPackageManager();
			// getPackageArchiveInfo parses the file at path and returns null when it is not a
			// readable package.
			packageInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_META_DATA);
		} catch (NullPointerException e) {
			// A null context or a null path ends up here and is treated as having no installable
			// file.
			return false;
		}
		// The file is used only when its versionName equals the item's: for example "1.2" against
		// "1.2" opens the installer, while "1.1" returns false.
		if (packageInfo != null && packageInfo.versionName.equals(apkItem.versionName)) {
			return viewApkToInstall(context, apkItem);
		} else {
			return false;
		}
	}

	/**
	 * 安装APK，并且不校验MD5。
	 * 
	 * @param context
	 * @param downloadItem
	 * @return true 已启动安装，false 安装失败。
	 */
	public static boolean viewApkToInstall(Context context, DownloadItem downloadItem) {
		return viewApkToInstall(context, downloadItem, false);
	}

	/**
	 * 安装APK。在需要校验MD5的时候，当APK文件过大时，可能会耗时，所以此方法尽可能放在非UI线程中运行。
	 * 
	 * @param context
	 * @param downloadItem
	 * @param verifyMD5
	 *            是否校验MD5值
	 * @return true 已启动安装，false 校验失败。
	 */
	public static boolean viewApkToInstall(Context context, DownloadItem downloadItem, boolean verifyMD5) {
		// MD5 checking is opt-in and reads the whole file before the installer starts.
		if (verifyMD5 && !ApkDownloadTask.apkVerified(downloadItem.getDownloadFilePath(), downloadItem.md5)) {
			return false;
		}
		context.startActivity(buildInstallIntent(downloadItem.getDownloadFilePath()));
		return true;
	}

	public void download() {
		if (tryToInstallDirectly(context, apkItem)) {
			return;
		}
		context = MicroLessonApplication.getsApplicationContext();
		notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
		notificationBuilder = new NotificationCompat.Builder(context);
		// The ongoing notification is posted before the task starts, so onLoading only updates its
		// progress and text.
		notificationBuilder.setContentTitle(apkItem.title).setContentText("开始下载...").setOngoing(true).setSmallIcon(android.R.drawable.stat_sys_download);
		notificationManager.notify(notificationId, notificationBuilder.build());
		new DownloadFileTask(apkItem).execute(downloadProgressCallback);
	}

	static class ApkItem extends DownloadItem {

		public int versionCode;
		public String versionName;
		public String packageName;
		public String md5;

		@Override
		public String getDownloadFilePath() {
			// The path is computed once and cached in downloadFilePath.
			if (TextUtils.isEmpty(downloadFilePath)) {
				// For example, title "App" with versionName "1.2" gives "App_1_2.apk", because
				// dots are replaced across the whole name.
				String fileName = (title + "_" + versionName).replace(".", "_") + ".apk";
				try {
					downloadFilePath = FileUtil.generateSaveFile(MicroLessonApplication.getsApplicationContext(), fileName, null, 0L);
				} catch (FileUtil.GenerateSaveFileException e) {
					// Status 498 shows the storage toast; any failure leaves the path null for
					// callers.
					if (498 == e.getStatus()) {
						ToastUtil.show("没有足够的存储空间!");
					}
					downloadFilePath = null;
					e.printStackTrace();
				}
			}
			return downloadFilePath;
		}
	}
}

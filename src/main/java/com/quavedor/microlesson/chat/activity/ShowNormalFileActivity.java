/*
 * Downloads a chat file attachment and then opens it. The FileMessageBody in the "msgbody" extra
 * supplies the remote URL, the local path and an optional secret. EMChatManager.downloadFile
 * reports back through a callback, and every callback moves to the UI thread before touching
 * views. Progress moves the bar, success opens the file and closes the screen, and failure deletes
 * the local file, shows a toast and closes the screen.
 */
package com.quavedor.microlesson.chat.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.easemob.util.FileUtils;
import com.quavedor.microlesson.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShowNormalFileActivity extends EasymobActivity {
	private ProgressBar progressBar;
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_file);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		FileMessageBody messageBody = (FileMessageBody) getIntent().getParcelableExtra("msgbody");
		file = new File(messageBody.getLocalUrl());
		Map<String, String> maps = new HashMap<String, String>();
		// The share-secret header is added only when the message carries a non-empty secret;
		// otherwise the header map is sent empty.
		if(!TextUtils.isEmpty(messageBody.getSecret())){
			maps.put("share-secret", messageBody.getSecret());
		}

		// 下载附件
		EMChatManager.getInstance().downloadFile(messageBody.getRemoteUrl(), messageBody.getLocalUrl(), maps,
				new EMCallBack() {
					@Override
					public void onError(int code, final String message) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Deletes whatever the failed download left at the local path,
								// checking first that it is an existing regular file.
								if (file != null && file.exists() && file.isFile())
									file.delete();
								String st4 = getResources().getString(R.string.Failed_to_download_file);
								Toast.makeText(ShowNormalFileActivity.this, st4 + message, Toast.LENGTH_SHORT).show();
								finish();
							}
						});
						
					}

					@Override
					public void onProgress(final int progress, final String status) {
						runOnUiThread(new Runnable() {
							public void run() {
								progressBar.setProgress(progress);
							}
						});
					}

					@Override
					public void onSuccess() {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								FileUtils.openFile(file, ShowNormalFileActivity.this);
								finish();
							}
						});
						
					}
				});
	}
}

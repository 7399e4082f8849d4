/*
 * Carries out the actions a page shown in an Android Activity asks for on a push message:
 * cancelling its notification, opening URLs or files, starting activities, showing messages or
 * toasts, reporting actions, and closing the Activity. Each handler keeps the Activity only
 * through a weak reference and re-reads it on every call, so most methods return or do nothing
 * once the Activity has been collected. The message data is shared by all methods, and
 * openNotification may fill in its extras. handleNotificationClick chains the steps in a fixed
 * order: cancel the notification, open it, report action 0, then finish.
 */
package cn.jpush.android.web.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.CommandHelper;
import cn.jpush.android.data.AppMessage;
import cn.jpush.android.data.CustomMessage;
import cn.jpush.android.helpers.InstallChecker;
import cn.jpush.android.helpers.MessageHelper;
import cn.jpush.android.data.MessageData;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.ui.PopWinActivity;
import cn.jpush.android.ui.PushActivity;
import cn.jpush.android.util.Logger2;
import cn.jpush.android.util.StringUtils;
import cn.jpush.android.util.AppInfo;
import cn.jpush.android.AppResources;

import java.lang.ref.WeakReference;

/**
 * 处理网页点击的响应事件
 *
 */
public final class PushActionHandler {
	/**
	 * Held weakly so the handler does not keep a finished Activity in memory; every use must
	 * re-check get() for null.
	 */
	private final WeakReference<Activity> activityRef;
	/**
	 * The message all actions apply to; openNotification may write extras into it, so later calls
	 * see that value.
	 */
	private final MessageData pushEntity;

	public PushActionHandler(final Context ctx, final MessageData entity) {
		// The cast throws ClassCastException when ctx is a Context that is not an Activity, so
		// only an Activity may be passed in.
		this.activityRef = new WeakReference<Activity>((Activity) ctx);
		this.pushEntity = entity;
	}

	/**
	 * 取消notification
	 * 
	 * @param nidStr
	 */
	private void cancelNotification(final String nidStr) {
		// Fallback id used when nidStr is null or not a number, e.g. "abc" gives 1100 and "7"
		// gives 7.
		int nId = 1100;
		try {
			nId = Integer.parseInt(nidStr);
		} catch (final Exception e) {
			new StringBuilder(__stringArray[13]).append(nidStr);
			Logger2.error();
		}

		MessageHelper.cancelNotification(pushEntity.messageId, nId, activityRef.get());

	}

	/**
	 * 关闭自己
	 */
	public final void finishActivity() {
		if (null != this.activityRef.get()) {

			Logger2.debug();
			this.activityRef.get().finish();

		}
	}

	/**
	 * 打开url
	 * 
	 * @param url
	 *            : 要打开的url
	 */
	public final void openUrl(final String url) {
		final Activity activity = this.activityRef.get();
		if (activity == null) {

			return;
		}

		// Returns above without any log when the Activity is gone, so the URL is silently dropped.
		AppInfo.openUrl(activity,__stringArray[12],url);
	}


	/**
	 * 根据类名启动Activity，并附带message
	 * 
	 * @param className
	 * @param message
	 */
	public final void startActivityByName(final String className,
			final String message) {
		new StringBuilder(__stringArray[17]).append(className);
		Logger2.debug();
		// The error is only logged and execution continues; an empty or null name then fails in
		// Class.forName below, that failure is caught, clz stays null and nothing is started.
		if (StringUtils.isEmpty(className)) {
			Logger2.logError(__stringArray[8],__stringArray[19]);
		}

		final Activity activity = this.activityRef.get();

		if (activity == null) {

			return;
		}

		Class<?> clz = null;
		try {
			clz = Class.forName(className);
		} catch (final Exception e) {
			Logger2.logError(__stringArray[8],__stringArray[16]);
		}
		if (clz != null) {
			// The message text is attached under a fixed extra key, and the new-task flag is set
			// before launching the class that was found.
			final Intent intent = new Intent(activity, clz);
			intent.putExtra(__stringArray[18], message);
			intent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			return;
		}

	}

	/**
	 * 显示showmessage的信息
	 * 
	 * @param message
	 * @param title
	 * @param builderId
	 */
	public final void showMessage(final String message, final String title,
			final String builderId) {
		// Builder id 0 is used when builderId does not parse, e.g. "3" gives 3, while null or "x"
		// gives 0, which is then passed to CommandHelper.getBuilder.
		int nBuilderId = 0;
		try {
			nBuilderId = Integer.parseInt(builderId);
		} catch (final Exception e) {
			new StringBuilder(__stringArray[5]).append(builderId);
			Logger2.debug();
		}

		if (null != this.activityRef.get()) {
			new StringBuilder(__stringArray[6]).append(message).append(__stringArray[7]).append(title);
			Logger2.debug();

			AppInfo.showMessage(activityRef.get(), message, title,CommandHelper.getBuilder(nBuilderId));

		}
	}
	
	/**
	 * 弹出PopWin message
	 * @param title
	 */
	public final void showPopWinMessage(final String title){
		// Does nothing unless the live Activity is a PopWinActivity.
		if (null != this.activityRef.get()&& activityRef.get() instanceof PopWinActivity) {
			((PopWinActivity)activityRef.get()).showMessage(title);
		}
	}

	/**
	 * 刷新push窗口的内容
	 */
	public final void refreshPushActivity() {
		// Does nothing unless the live Activity is a PushActivity.
		if (null != this.activityRef.get()
				&& activityRef.get() instanceof PushActivity) {
			((PushActivity) this.activityRef.get()).refresh();
		}
	}

	/**
	 * 处理跳转url数据，之后关闭自己
	 * 
	 * @param url
	 */
	public final void handleRedirect(final String url) {
		final Activity activity = this.activityRef.get();

		if (activity == null) {

			return;
		}

		try {
			AppInfo.openRedirectUrl(activity, url);

			// The Activity is finished only if openRedirectUrl returns normally; on an exception
			// it stays open and the error is logged.
			activity.finish();
		} catch (final Exception e) {
			Logger2.logError(__stringArray[8],__stringArray[9]);
		}
	}

	/**
	 * 根据action启动Intent，一个普通的界面跳转
	 * 
	 * @param actionStr
	 * @param extras
	 */
	public final void startActionIntent(final String actionStr, String extras){
		final Activity activity = this.activityRef.get();
		if(activity == null){
			return;
		}
		
		try{
			final Intent intent = new Intent(actionStr);
			// An implicit intent matches only activities whose filters declare every category it
			// carries, so the target must declare the app's package name as a category; if none
			// does, the resulting exception is caught below and logged with the action.
			intent.addCategory(activity.getPackageName());
			intent.putExtra(__stringArray[10], extras);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}catch(final Exception e){
			Logger2.logError(__stringArray[8], new StringBuilder(__stringArray[11]).append(actionStr).toString());
		}
		
	}
	
	
	/**
	 * 处理展开通知事件
	 * 
	 * @param extras
	 */
	public final void openNotification(String extras) {
		if (null != this.activityRef.get()) {
			new StringBuilder(__stringArray[15]).append(extras);
			Logger2.debug();
			
			Context context = activityRef.get();
			MessageData messageData = pushEntity;
			
			// Values already in the message win; the extras argument only fills an empty field.
			// App messages with a file path open that file and report actions 0 and 1; otherwise
			// they, and custom messages without an intent URI, go to
			// ServiceInterface.handleMessage.
			if (messageData.isAppMessage()) {
				AppMessage appMessage = (AppMessage)messageData;
				if (TextUtils.isEmpty(appMessage.extras)) {
					appMessage.extras = extras;
				}
				if (!TextUtils.isEmpty(appMessage.filePath)) {
					AppInfo.openFile(context, appMessage.filePath);
					CommandHelper.reportAction(context, appMessage, 0);
					CommandHelper.reportAction(context, appMessage, 1);				
				} else {
					ServiceInterface.handleMessage(context, appMessage);
				}
			} else	if(messageData.isCustomMessage()){
				
				CustomMessage customMessage = (CustomMessage)messageData;
				if (TextUtils.isEmpty(customMessage.extras)) {
					customMessage.extras = extras;
				}
				if (!TextUtils.isEmpty(customMessage.intentUri)) {
					// A custom message carrying an intent URI is turned into an Intent and started
					// directly from the Activity context instead of going through the service.
					Intent intent = AppInfo.buildIntent(context, customMessage,false);
					context.startActivity(intent);				
				} else {
					ServiceInterface.handleMessage(context, customMessage);
				}
			}else{
				// Messages that are neither app nor custom messages are only logged with their
				// type.
				new StringBuilder(__stringArray[14]).append(messageData.messageType);
				Logger2.warn();
			}
		
		}
	}

	/**
	 * 处理notification的条目点击事件
	 * 
	 * @param nidStr
	 * @param extras
	 */
	public final void handleNotificationClick(final String nidStr, final String extras) {
		if (null == this.activityRef.get()) {
			return;
		}
		
		// The notification is cancelled before the message is opened, then action 0 is reported
		// and the Activity is closed last.
		cancelNotification(nidStr);
		openNotification(extras);
		CommandHelper.reportAction(activityRef.get(),pushEntity, 0);
		activityRef.get().finish();

	}

	/**
	 * 处理按钮点击事件：取消notification，
	 * bShowStr为true时关闭自己
	 * @param nidStr
	 * @param bShowStr
	 * @param bClearStr
	 */
	public final void handleButtonClick(final String nidStr, final String bShowStr, final String bClearStr) {
		if (null != this.activityRef.get()) {
			
			new StringBuilder(__stringArray[0]).append(nidStr).append(__stringArray[2]).append(bShowStr).append(__stringArray[1]).append(bClearStr);
			Logger2.debug();
			
			// The notification is cancelled whatever the two flag strings hold.
			cancelNotification(nidStr);
			
			boolean bShow = false;
			boolean bClear = false;
			
			try{
				// Boolean.parseBoolean does not throw; it yields true only for "true" in any case,
				// so "TRUE" gives true while "yes", "1" or null give false.
				bShow = Boolean.parseBoolean(bShowStr);
				bClear = Boolean.parseBoolean(bClearStr);
			}catch(Exception e){
				
			}
			
			// Action 0 is reported only when the clear flag is true, and the Activity is closed
			// only when the show flag is true; both can happen on one click.
			if(bClear){
				CommandHelper.reportAction(activityRef.get(),pushEntity, 0);	
			}	
			
			if(bShow){
				activityRef.get().finish();
			}

		}
	}

	/**
	 * 显示toast的信息
	 * 
	 * @param message
	 */
	public final void showToast(final String message) {
		if (null != this.activityRef.get()) {
			
			new StringBuilder(__stringArray[3]).append(message);
			Logger2.debug();
			
			// A short toast shown on the live Activity.
			Toast.makeText(this.activityRef.get(), message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示debug的信息
	 * 
	 * @param message
	 */
	public final void showDebugMessage(final String message) {
		// Outside debug mode nothing happens; in debug mode the message is logged even when the
		// Activity is already gone.
		if (AppResources.debugMode) {

			new StringBuilder(__stringArray[4]).append(message);
			Logger2.debug();
			
			if (this.activityRef.get() == null) {
				return;
			}

			InstallChecker.showDebugInfo(this.activityRef.get(), message);
			
		}
	}
	
	/**
	 * Twenty constant strings used as log texts and intent extra keys, filled once by the static
	 * block below.
	 */
	private static final String[] __stringArray;
	// 解密字符串常量
	static {
		String[] stringArray = new String[20];
		String buffer = "";
		// Slot counter that starts at -1, so the first string goes to slot 0 through the default
		// branch and each later pass fills the next slot up to 19.
		int bufferPos = -1;
		decoding:
		while (true) {
			char[] charArray = buffer.toCharArray();
			int length = charArray.length;
			boolean decode = length <= 1;
			int pos = 0;
			while (true) {
				if (decode) {
					int index = pos;
					while (true) {
						int key;
						// Each character is XORed with one of five keys picked by its position
						// modulo 5, so the key pattern repeats every five characters.
						switch (pos % 5) {
							case 0:
								key = 108;
								break;
							case 1:
								key = 7;
								break;
							case 2:
								key = 78;
								break;
							case 3:
								key = 34;
								break;
							default:
								key = 97;
								break;
						}
						charArray[index] = (char) (charArray[index] ^ key);
						pos++;
						if (length != 0) {
							decode = false;
							break;
						}
						index = length;
					}
				}
				if (length <= pos) {
					break;
				}
				decode = true;
			}
			// The result is interned and stored in the slot chosen by bufferPos, which then moves
			// on by one.
			buffer = new String(charArray).intern();
			switch (bufferPos) {
				case 0:
					stringArray[1] = buffer;
					bufferPos = 1;
					buffer = "";
					break;
				case 1:
					stringArray[2] = buffer;
					bufferPos = 2;
					buffer = "";
					break;
				case 2:
					stringArray[3] = buffer;
					bufferPos = 3;
					buffer = "";
					break;
				case 3:
					stringArray[4] = buffer;
					bufferPos = 4;
					buffer = "";
					break;
				case 4:
					stringArray[5] = buffer;
					bufferPos = 5;
					buffer = "";
					break;
				case 5:
					stringArray[6] = buffer;
					bufferPos = 6;
					buffer = "";
					break;
				case 6:
					stringArray[7] = buffer;
					bufferPos = 7;
					buffer = "";
					break;
				case 7:
					stringArray[8] = buffer;
					bufferPos = 8;
					buffer = "";
					break;
				case 8:
					stringArray[9] = buffer;
					bufferPos = 9;
					buffer = "";
					break;
				case 9:
					stringArray[10] = buffer;
					bufferPos = 10;
					buffer = "";
					break;
				case 10:
					stringArray[11] = buffer;
					bufferPos = 11;
					buffer = "";
					break;
				case 11:
					stringArray[12] = buffer;
					bufferPos = 12;
					buffer = "";
					break;
				case 12:
					stringArray[13] = buffer;
					bufferPos = 13;
					buffer = "";
					break;
				case 13:
					stringArray[14] = buffer;
					bufferPos = 14;
					buffer = "";
					break;
				case 14:
					stringArray[15] = buffer;
					bufferPos = 15;
					buffer = "";
					break;
				case 15:
					stringArray[16] = buffer;
					bufferPos = 16;
					buffer = "";
					break;
				case 16:
					stringArray[17] = buffer;
					bufferPos = 17;
					buffer = "";
					break;
				case 17:
					stringArray[18] = buffer;
					bufferPos = 18;
					buffer = "";
					break;
				case 18:
					stringArray[19] = buffer;
					// Filling slot 19 leaves the labelled outer loop, so all 20 slots are set
					// before the array is published below.
					break decoding;
				default:
					stringArray[0] = buffer;
					bufferPos = 0;
					buffer = "";
					break;
			}
		}
		__stringArray = stringArray;
	}
}

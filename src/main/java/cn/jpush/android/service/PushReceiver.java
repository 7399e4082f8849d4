/*
 * Routes each broadcast the receiver gets to one handler, chosen by comparing the intent's action
 * with entries of the static string table filled when the class loads. Package-data actions strip
 * a fixed prefix from the data URI, tell the service about the package and, for one action, replay
 * a stored record. Other actions restart the service, open a downloaded file, turn a message into
 * a notification, show a toast, forward extras as a category broadcast, or track connectivity.
 * Connectivity handling writes the shared static flag b.b and then reports whether the network is
 * active.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.util.ae;
import cn.jpush.android.util.aq;

import java.io.File;

public class PushReceiver extends BroadcastReceiver {
	public static cn.jpush.android.data.c a = null;
	/**
	 * Lookup table read by index throughout onReceive; it is filled once in the static block
	 * before any instance exists, so every index used below must stay under 52.
	 */
	private static final String strings[];
	static {
		// Each entry is stored XOR-encoded with a repeating five-value key.
		String[] encoded = new String[] {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "" };
		// Sized to match the 52 literals above, five rows of ten plus two.
		String[] byteStrings = new String[52];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				// The key cycles with the character index, so index 7 gives 7 % 5 = 2 and is XORed
				// with 38, while index 10 wraps back to 93.
				switch (i % 5) {
					case 0:
						key = 93;
						break;
					case 1:
						key = 31;
						break;
					case 2:
						key = 38;
						break;
					case 3:
						key = 76;
						break;
					default:
						key = 40;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			// Interned so the equals comparisons on actions compare against shared instances.
			byteStrings[n] = new String(chars).intern();
		}
		strings = byteStrings;
	}
	public PushReceiver() {
		super();
	}

	/**
	 * Handles one action per call; each branch returns or falls to the end, and the connectivity
	 * branch is the only one that ends with a status report.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
		    // A null intent is logged and dropped before getAction is touched.
		    ae.d(strings[47], strings[30]);
		    return;
		}

		String action;
		try {
			action = intent.getAction();
			ae.b(strings[47], new StringBuilder(strings[21]).append(action).toString());
		} catch (NullPointerException e) {
			ae.d(strings[47], strings[33]);
			return;
		}

	    // Nothing is handled when the application-context check fails or the action is null, so
	    // every branch below can call action methods freely.
	    if (!cn.jpush.android.e.a(context.getApplicationContext()) || action == null) {
	        return;
        }

        if (action.equals(strings[26])) {
	        cn.jpush.android.util.p.c(context);
            // Asks the service layer to act after a 500 delay, once the util.p call has run.
            ServiceInterface.c(context, 500);
	    } else if (action.equals(strings[35])) {
            String appPkgName = intent.getDataString();
	        if (appPkgName == null) {
	            ae.d(strings[47], action + strings[31]);
	            return;
	        }
	        // Data strings of 8 trimmed characters or fewer, or ones without the expected prefix,
	        // are logged and rejected; this guarantees the substring(8) below leaves a non-empty
	        // name.
	        if (appPkgName.trim().length() <= 8 || !appPkgName.startsWith(strings[32])) {
                ae.d(strings[47], new StringBuilder(strings[3]).append(appPkgName).toString());
                return;
	        }
	        appPkgName = appPkgName.substring(8);
	        // Read before the service calls that follow, so the stored record for this package is
	        // taken as it was before they run.
	        String stored = cn.jpush.android.data.b.a(context, appPkgName);
	        cn.jpush.android.helpers.k.a(context, o.a(appPkgName));
	        ServiceInterface.b(context.getApplicationContext(), appPkgName);
	        try {
	            if (!TextUtils.isEmpty(stored)) {
	                String[] parts = stored.split("");
	                if (parts.length <= 0) {
	                    return;
	                }
	                // The first field is the message id and is reported with code 1002; missing
	                // second and third fields default to empty.
	                String messageId = parts[0];
	                cn.jpush.android.helpers.k.a(messageId, 1002, context);
	                String secondField = "";
	                if (parts.length >= 2) {
	                    secondField = parts[1];
	                }
	                String thirdField = "";
	                if (parts.length >= 3) {
	                    thirdField = parts[2];
	                }
	                ae.e();
	                // Code 1100 is reported when the second field is not the table value and the
	                // util.b check for this package and field returns false.
	                if (!secondField.equals(strings[15])
	                        && !cn.jpush.android.util.b.a(context, appPkgName, secondField)) {
	                    ae.b();
	                    cn.jpush.android.helpers.k.a(messageId, 1100, context);
	                }
	                // A non-empty third field replaces the id handed to api.n.a.
	                if (!aq.a(thirdField)) {
	                    messageId = thirdField;
	                }
	                cn.jpush.android.api.n.a(context, messageId);
	            }
	        } catch (Exception e) {
	            e.getMessage();
	            ae.e();
	            return;
	        }
	    } else if (action.equals(strings[13])) {
	        String appPkgName = intent.getDataString();
	        if (appPkgName == null) {
	            ae.d(strings[47], action + strings[31]);
	            return;
	        }
	        if (appPkgName.trim().length() <= 8 || !appPkgName.startsWith(strings[32])) {
                ae.d(strings[47], new StringBuilder(strings[3]).append(appPkgName).toString());
                return;
	        }
	        appPkgName = appPkgName.substring(8);
	        // Same prefix rules as the branch above, but reports o.b for the package and replays
	        // no stored record.
	        cn.jpush.android.helpers.k.a(context, o.b(appPkgName));
	        ServiceInterface.b(context.getApplicationContext(), appPkgName);
	    } else if (action.equals(strings[43])) {
	        ServiceInterface.b(context);
	    } else if (action.equals(strings[6])) {
	        cn.jpush.android.data.c message = (cn.jpush.android.data.c) intent.getSerializableExtra(strings[39]);
	        // Messages that are absent or fail their own a() check are ignored; the cast below
	        // requires the extra to be of type i.
	        if (message == null || !message.a()) {
	            return;
	        }
			cn.jpush.android.helpers.k.a(message.c, 1015, context);
			cn.jpush.android.data.i appMsg = (cn.jpush.android.data.i) message;

            Intent startMain = new Intent();
            startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startMain.setAction(strings[18]);
            // Opens the file whose path is the message's P field, with the MIME type from the
            // table, in a new task because a receiver context has no task of its own.
            startMain.setDataAndType(Uri.fromFile(new File(appMsg.P)), strings[28]);
            context.startActivity(startMain);
	    } else if (action.startsWith(strings[40])) {
	        int appProcessId = intent.getIntExtra(strings[23], 0);
			new StringBuilder(strings[38]).append(appProcessId);
			ae.b();
			// A process id of 0, the default when the extra is missing, is handled only if
			// ServiceInterface.e is false and util.b.o is true.
			if (appProcessId == 0) {
				if (ServiceInterface.e(context)) {
					ae.c();
					return;
				}
				if (!cn.jpush.android.util.b.o(context)) {
					ae.c();
					return;
				}
			}
	        String msgContent = intent.getStringExtra(strings[50]);
	        if (aq.a(msgContent)) {
	            ae.d(strings[47], strings[51]);
                return;
	        }

	        String extra = intent.getStringExtra(strings[10]);
	        String contentType = intent.getStringExtra(strings[14]);
	        String title = intent.getStringExtra(strings[9]);

	        cn.jpush.android.data.a_2 notification = cn.jpush.android.helpers.h.a(context, msgContent, contentType, extra, title);
	        if (notification != null) {
	            notification.h_2 = true;
	            cn.jpush.android.helpers.h.a(context, notification);
                // Once a notification is built and shown, abortBroadcast keeps lower-priority
                // receivers of an ordered broadcast from also handling it.
                abortBroadcast();
	        } else {
                ae.d();
	        }
	    } else if (action.startsWith(strings[7])) {
	        boolean updateSelf = intent.getBooleanExtra(strings[22], false);
	        if (updateSelf) {
	            String title = intent.getStringExtra(strings[12]);
	            int notificationBuilderId = intent.getIntExtra(strings[19], -1);
	            // A builder id of -1, the default, skips the styled toast and uses the plain one
	            // below; any other id with an empty title shows nothing.
	            if (notificationBuilderId != -1) {
	                if (!aq.a(title)) {
	                    String prefix = strings[4];
	                    String middle = strings[20];
	                    String separator = strings[0];
	                    String suffix = strings[46];
	                    // Ids 1 and 2 pick other middle and suffix parts; every other id keeps the
	                    // defaults.
	                    switch (notificationBuilderId) {
	                        case 1:
	                            middle = strings[37];
	                            separator = strings[0];
	                            suffix = strings[36];
	                            break;
	                        case 2:
	                            middle = strings[45];
	                            separator = strings[0];
	                            suffix = strings[5];
	                            break;
	                        default:
	                            break;
	                    }
	                    StringBuilder builder = new StringBuilder();
	                    builder.append(prefix).append(title).append(middle)
	                            .append(separator).append(suffix).append(strings[2]);
	                    SpannableStringBuilder styled = new SpannableStringBuilder(builder);
	                    // Highlight the title, the middle part and the suffix.
	                    int start = prefix.length();
	                    int end = start + title.length();
	                    // All three spans share one color and use flag 33,
	                    // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
	                    styled.setSpan(new ForegroundColorSpan(-13527041), start, end, 33);
	                    // The middle span skips the first two characters of middle: with prefix 3
	                    // and title 4 the title covers 3 to 7, a middle of 6 covers 9 to 13, and
	                    // after a separator of 1 a suffix of 5 covers 14 to 19.
	                    start = end + 2;
	                    end = start + middle.length() - 2;
	                    styled.setSpan(new ForegroundColorSpan(-13527041), start, end, 33);
	                    start = end + separator.length();
	                    end = start + suffix.length();
	                    styled.setSpan(new ForegroundColorSpan(-13527041), start, end, 33);
	                    Toast toast = Toast.makeText(context, title, Toast.LENGTH_LONG);
	                    View toastView = toast.getView();
	                    // The styled text and smaller size apply only when the toast view is a
	                    // LinearLayout whose first child is a TextView; otherwise the title shows
	                    // as given.
	                    if (toastView instanceof LinearLayout) {
	                        View v = ((LinearLayout) toastView).getChildAt(0);
	                        if (v instanceof TextView) {
	                            TextView msgView = (TextView) v;
	                            if (styled != null) {
	                                msgView.setText(styled);
	                            }
	                            msgView.setTextSize(13);
	                        }
	                    }
	                    toast.show();
	                    return;
	                }
	                return;
	            }
	            String contents = intent.getStringExtra(strings[34]);
	            // Shows the title, replaced by the contents extra when that is non-empty.
	            Toast toast = Toast.makeText(context, title, Toast.LENGTH_LONG);
	            View toastView = toast.getView();
	            if (toastView instanceof LinearLayout) {
	                LinearLayout toastLayout = (LinearLayout) toastView;
	                View v = toastLayout.getChildAt(0);
	                if (v instanceof TextView) {
	                    TextView msgView = (TextView) v;
	                    if (!aq.a(contents)) {
	                        msgView.setText(contents);
	                    }
	                    msgView.setTextSize(13);
	                }
	            }
	            toast.show();
	            return;
	        }

            String toastContent = intent.getStringExtra(strings[42]);

            if (!aq.a(toastContent)) {
                String debugInfo = intent.getStringExtra(strings[44]);
                new StringBuilder(strings[24]).append(debugInfo);
                ae.b();
                boolean isDebugInfo = false;
                if (debugInfo != null && "".equals(debugInfo))
                    isDebugInfo = true;

                if (true != isDebugInfo) {
                    // Reports code 1000 for a non-empty toast content unless the debug extra
                    // matches the comparison value.
                    cn.jpush.android.helpers.k.a(toastContent, 1000, context);
                }
            }
            // The util.b check decides whether to forward the extras; if it fails, the receiver
            // logs and calls util.b.e instead.
            boolean isSameHost = cn.jpush.android.util.b.a(context, strings[25], true);

            if (!isSameHost) {
                ae.b(strings[47], strings[41]);
                cn.jpush.android.util.b.e(context);
            } else {
                Intent i = new Intent(strings[25]);
                i.putExtras(intent.getExtras());
                String category = intent.getStringExtra(strings[16]);
                // With no category extra the app's own package name is used, and the broadcast
                // requires that category plus a table suffix as its permission.
                if (aq.a(category))
                    category = context.getPackageName();
                i.addCategory(category);

                new StringBuilder(strings[29]).append(category);
                ae.c();
                context.sendBroadcast(i, category + strings[8]);
            }
	    } else if (action.equalsIgnoreCase(strings[49])) {
		    NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(strings[48]);
	        if (networkInfo == null) {
                ae.d();
	            return;
		    }
			new StringBuilder(strings[1]).append(networkInfo.toString());
			ae.b();
			// Types 2 and 3 are ConnectivityManager's MMS and SUPL mobile types, which never
			// change the state tracked here.
			if (2 == networkInfo.getType() || 3 == networkInfo.getType()) {
				ae.b();// Ignore mobile type
				return;
			}

			boolean change = false;
			boolean isNetactive = false;

			change = intent.getBooleanExtra(strings[17], false);


			// When the boolean extra is true the network is treated as gone whatever its state;
			// otherwise CONNECTED and DISCONNECTED update b.b and the service, and other states
			// are only logged.
			if (!change) {
				if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
					ae.b();
                    ServiceInterface.f(context);
                    isNetactive = true;
					b.b = true;
                    // Pending downloads resume only when DownloadService.a() reports there is
                    // work.
                    if (DownloadService.a()) {
                        DownloadService.a(context);
                    }
				} else if (NetworkInfo.State.DISCONNECTED == networkInfo.getState()) {
					ae.b();
					b.b = false;
                    ServiceInterface.g(context);
				} else {
					new StringBuilder(strings[27]).append(networkInfo.getState()).append(strings[11]);
					ae.b();
				}
			} else {
				ae.b();
				b.b = false;
                ServiceInterface.g(context);
			}
		    // Runs for every network event that is not ignored above, passing true only on a
		    // CONNECTED state with the boolean extra false.
		    cn.jpush.android.util.b.a(context, isNetactive);
	    }
	}

}

/*
 * Answers network questions for the app through ConnectivityManager, TelephonyManager and
 * WifiManager: whether a connection, Wi‑Fi or mobile link is up, what kind of link it is, local IP
 * and MAC addresses, the carrier, and whether Wi‑Fi is a phone hotspot. allowMobileDownloading
 * combines a stored preference with the mobile check and, when it blocks, shows a dialog leading
 * to SettingsActivity. A static flag set by setUsbReverseProxyState makes isNetworkConnected
 * report a connection and makes a missing active network be named "PC". Several results are enum
 * ordinals, so the order of AccessType and Operation defines the returned codes.
 */
package com.quavedor.microlesson.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.quavedor.microlesson.MicroLessonApplication;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.SettingsActivity;
import com.quavedor.microlesson.widget.view.CustomDialog;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public final class NetworkUtil {

    /**
     * Codes returned by getNetworkType and parseNetworkType; NONE covers both having no active
     * network and having one that is not connected.
     */
    public static final int NETWORK_TYPE_MOBILE = 0;
    public static final int NETWORK_TYPE_NONE = -1;
    public static final int NETWORK_TYPE_WIFI = 1;

    /**
     * Gateway addresses compared by checkWifiIsHotSpot; a Wi‑Fi gateway equal to either one is
     * treated as a phone hotspot.
     */
    private static final String ANDROID_HOTSPOT_IP_ADDRESS = "192.168.43.1";
    private static final String IOS_HOTSPOT_IP_ADDRESS = "172.20.10.1";

    /**
     * Shared by all callers and changed only through setUsbReverseProxyState; while it is true,
     * isNetworkConnected returns true.
     */
    private static boolean reverseProxyOn = false;

    private NetworkUtil() {
    }

    /**
     * The reason string is both the branch selector and the SharedPreferences key, defaulting to
     * false. When that switch is off and mobile data is connected, the progress indicator is
     * dismissed, a dialog offering the settings screen is shown and false is returned. When the
     * switch is on and mobile is connected, a toast warns about mobile use. Without a mobile
     * connection, or for any other reason string, the result is true.
     */
    public static boolean allowMobileDownloading(final Context context, String reason) {
        if (reason.equals("enable_mobile_downloading")) {
            if (!SharedPreferencesUtil.getBoolean(reason, false)
                    && NetworkUtil.isMobileNetworkConnected(context)) {
                ProgressUtil.dismiss();
                showGoSettingDialog(context, context.getResources().getString(R.string.set_mobile_download_switch),
                        context.getResources().getString(R.string.cancel),
                        context.getResources().getString(R.string.go_setting));
                return false;
            } else if (NetworkUtil.isMobileNetworkConnected(context)) {
                ToastUtil.show(context.getResources().getString(R.string.mobile_download));
            }
        } else if (reason.equals("enable_mobile_watching")) {
            if (!SharedPreferencesUtil.getBoolean(reason, false)
                    && NetworkUtil.isMobileNetworkConnected(context)) {
                ProgressUtil.dismiss();
                showGoSettingDialog(context, context.getResources().getString(R.string.set_mobile_watch_switch),
                        context.getResources().getString(R.string.cancel),
                        context.getResources().getString(R.string.go_setting));
                return false;
            } else if (NetworkUtil.isMobileNetworkConnected(context)) {
                ToastUtil.show(context.getResources().getString(R.string.mobile_watch));
            }
        }
        return true;
    }

    /**
     * Reads the DHCP gateway of the current Wi‑Fi link and compares its text form with the two
     * hotspot gateway constants; a missing manager, missing DHCP info or failed address conversion
     * yields false.
     */
    public static boolean checkWifiIsHotSpot(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) return false;
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo == null) return false;
        InetAddress inetAddress = intToInetAddress(dhcpInfo.gateway);
        if (inetAddress == null) return false;
        String hostAddress = inetAddress.getHostAddress();
        if (TextUtils.equals(hostAddress, ANDROID_HOTSPOT_IP_ADDRESS) || TextUtils.equals(hostAddress,
                IOS_HOTSPOT_IP_ADDRESS)) return true;
        return false;
    }

    /**
     * accessType 0：未知 1：WIFI 2: 2G 3: 3G 4: 4G
     */
    public static int getAccessType() {
        // Starts as UNKNOWN, so a missing ConnectivityManager or any exception while classifying
        // returns 0.
        AccessType accessType = AccessType.UNKNOWN;
        Context appContext = MicroLessonApplication.getsApplicationContext();
        ConnectivityManager connectMgr = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectMgr != null) {
            try {
                NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
                // With no active network, getActiveNetworkInfo returns null and getType throws
                // inside the helper; the catch below turns that into UNKNOWN.
                accessType = getAccessType(networkInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The ordinal is the returned code, following the order UNKNOWN, WIFI, SECOND_G, THIRD_G,
        // FOURTH_G in AccessType; an LTE link, for example, returns 4.
        return accessType.ordinal();
    }

    private static AccessType getAccessType(NetworkInfo networkInfo) {
        int type = networkInfo.getType();
        AccessType accessType = AccessType.UNKNOWN;

        if (ConnectivityManager.TYPE_WIFI == type) {
            accessType = AccessType.WIFI;
        } else if (ConnectivityManager.TYPE_MOBILE == type) {
            // 如果是移动网络下，再详细的区分各种网络类型
            TelephonyManager telManager = (TelephonyManager) MicroLessonApplication.getsApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            int subtype = telManager.getNetworkType();

            // Only the listed mobile subtypes are classified; others such as 1xRTT, HSUPA, HSPA or
            // HSPA+ fall to default and stay UNKNOWN.
            switch (subtype) {
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    accessType = AccessType.SECOND_G;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    accessType = AccessType.THIRD_G;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    accessType = AccessType.FOURTH_G;
                    break;
                default:
                    break;
            }
        }
        return accessType;
    }

    /**
     * Walks every interface and address, skipping loopback, and returns the first address of the
     * requested family in upper case. For IPv6 any zone suffix after '%' is cut, so
     * "FE80::1%WLAN0" becomes "FE80::1". Finding nothing, or any exception, gives an empty string.
     */
    public static String getIPAddress(boolean isIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4Address = InetAddressUtils.isIPv4Address(sAddr);
                        if (isIPv4) {
                            if (isIPv4Address) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4Address) {
                                int delim = sAddr.indexOf('%');
                                return delim < 0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        } 
        return "";
    }

    /**
     * Returns the MAC address of the current Wi‑Fi connection, or an empty string when there is no
     * WifiManager or no connection info.
     */
    public static String getMacAddress() {
        WifiManager wifiManager = (WifiManager) MicroLessonApplication.getsApplicationContext().getSystemService(
                Context.WIFI_SERVICE);

        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                return wifiInfo.getMacAddress();
            }
        }
        return "";
    }

    /**
     * 返回当前活动网络的信息
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Only a NullPointerException, such as from a missing ConnectivityManager, is caught and
     * mapped to NETWORK_TYPE_NONE; the active network is then classified by parseNetworkType.
     */
    @SuppressWarnings("deprecation")
    public static int getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info;
        try {
            info = connectivityManager.getActiveNetworkInfo();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return NETWORK_TYPE_NONE;
        }
        return parseNetworkType(info);
    }

    /**
     * Maps a TelephonyManager subtype to a readable name; unlisted subtypes give "UNKNOWN". Unlike
     * getAccessType, this also covers 1xRTT, HSUPA, HSPA, iDEN, eHRPD and HSPA+.
     */
    private static String getNetworkTypeName(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "CDMA - EvDo rev. 0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "CDMA - EvDo rev. A";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "CDMA - 1xRTT";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "iDEN";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "CDMA - EvDo rev. B";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "CDMA - eHRPD";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPA+";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Returns null when there is no ConnectivityManager or when the lookup throws; otherwise it
     * defers to the NetworkInfo overload.
     */
    public static String getNetworkTypeName(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return null;
        }
        try {
            return getNetworkTypeName(context, connectivityManager.getActiveNetworkInfo());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null network is named "PC" only while the reverse-proxy flag is on; mobile links get their
     * subtype name, and every other type is reported as "WIFI".
     */
    public static String getNetworkTypeName(Context context, NetworkInfo networkInfo) {
        if (networkInfo == null) {
            if (reverseProxyOn) {
                return "PC";
            }
            return null;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return getNetworkTypeName(telManager.getNetworkType());
        }
        return "WIFI";
    }

    /**
     * Returns the Operation ordinal: 0 UNKNOWN, 1 TELECOM, 2 UNICOM, 3 MOBILE. It is chosen by the
     * prefix of the string from TelephonyUtil.getSubscriberId(), and unmatched prefixes give 0.
     */
    public static int getOperationType() {
        // Prefix matching picks the enum value: 46000 or 46002 gives MOBILE, 46001 gives UNICOM
        // and 46003 gives TELECOM. The result is the ordinal, so a string starting with "46001"
        // returns 2.
        String imsi = TelephonyUtil.getSubscriberId();
        Operation operationType = Operation.UNKNOWN;
        if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
            operationType = Operation.MOBILE;
        } else if (imsi.startsWith("46001")) {
            operationType = Operation.UNICOM;
        } else if (imsi.startsWith("46003")) {
            operationType = Operation.TELECOM;
        }
        return operationType.ordinal();
    }

    /**
     * The int holds the address low byte first, so the bytes are taken in that order: 0x0100A8C0
     * gives C0, A8, 00, 01, which is 192.168.0.1. A conversion failure is printed and returns
     * null.
     */
    private static InetAddress intToInetAddress(int hostAddress) {
        byte[] addressBytes = { (byte) (0xff & hostAddress), (byte) (0xff & (hostAddress >> 8)),
                (byte) (0xff & (hostAddress >> 16)), (byte) (0xff & (hostAddress >> 24)) };

        try {
            return InetAddress.getByAddress(addressBytes);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Looks only at the mobile network entry, whether or not it is the active one; no entry means
     * false.
     */
    public static boolean isMobileNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobNetInfo != null) {
            return mobNetInfo.isConnected();
        } else {
            return false;
        }
    }

    /**
     * With the reverse-proxy flag on, this reports true without querying the system; otherwise it
     * needs an active network that is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        if (reverseProxyOn) {
            return true;
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null) {
                return networkInfo.isConnected();
            } else {
                return false;
            }
        }
    }

    public static boolean isReverseProxyOn() {
        return reverseProxyOn;
    }

    /**
     * Same check as isMobileNetworkConnected but for the Wi‑Fi entry; here a missing
     * ConnectivityManager returns false.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetInfo != null) {
            return wifiNetInfo.isConnected();
        } else {
            return false;
        }
    }

    /**
     * 返回网络类型 <br>
     * 如果当前没有联网, 返回-1 <br>
     * 如果当前是联网状态, 返回{@link #NETWORK_TYPE_WIFI} or
     * {@link #NETWORK_TYPE_MOBILE}
     */
    public static int parseNetworkType(NetworkInfo networkInfo) {
        // noinspection deprecation
        if (networkInfo == null || !networkInfo.isConnected()) {
            return NETWORK_TYPE_NONE;
        } else {
            // Any connected non-mobile type, such as Ethernet, is also reported as
            // NETWORK_TYPE_WIFI.
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NETWORK_TYPE_MOBILE;
            }
            return NETWORK_TYPE_WIFI;
        }
    }

    public static void setUsbReverseProxyState(boolean b) {
        reverseProxyOn = b;
    }

    /**
     * No title is set. The confirm button opens SettingsActivity and then dismisses the dialog,
     * and a failed dismiss is only printed.
     */
    private static void showGoSettingDialog(final Context context, String body, String cancelText, String enterText) {
        final CustomDialog dialog = new CustomDialog(context);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, SettingsActivity.class));
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setCancelText(cancelText);
        dialog.setEnterText(enterText);
        dialog.setDialogBody(body);
        dialog.show();
    }

    /**
     * Ordinals are the codes returned by getAccessType, so reordering the constants changes the
     * returned values.
     */
    static enum AccessType {
        UNKNOWN, WIFI, SECOND_G, THIRD_G, FOURTH_G
    }

    /**
     * Ordinals are the codes returned by getOperationType, in the order its Javadoc lists.
     */
    static enum Operation {
        UNKNOWN, TELECOM, UNICOM, MOBILE
    }
}

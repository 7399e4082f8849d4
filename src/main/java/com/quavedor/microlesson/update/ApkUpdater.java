package com.quavedor.microlesson.update;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.ApkInfo;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.PackageUtil;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.util.SharedPreferencesUtil;
import com.quavedor.microlesson.util.ToastUtil;
import com.quavedor.microlesson.widget.view.CustomDialog;

public class ApkUpdater {
    private static final String TIME_STAMP = "last_check_update_timestamp";
    private static final long ONE_DAY_TIME_MILLIS = 24 * 3600 * 1000L;

    private Activity context;
    private View.OnClickListener onClickListener;
    private CustomDialog updateDialog;

    /**
     * check update info from server and show the update dialog
     * 
     * @param activity Activity
     * @param forceUpdate boolean
     */
    private void doCheckToUpdate(Activity activity, final boolean forceUpdate) {
        context = activity;

        NetApi.getUpdateInfo(new HttpClient.HttpCallback() {

            @Override
            public void onFailure(CommonProtocol protocol) {
                ProgressUtil.dismiss();
            }

            @Override
            public void onSuccess(CommonProtocol protocol) {
                ProgressUtil.dismiss();
                final ApkInfo apkInfo = JsonUtil.json2Bean(protocol.info, ApkInfo.class);
                showUpdateDialog(apkInfo, forceUpdate);
                SharedPreferencesUtil.saveString(TIME_STAMP,
                        String.valueOf(System.currentTimeMillis()));
            }
        });
    }

    private boolean noCheckForOneDay() {

        Long timeStamp = 0L;
        try {
            timeStamp = Long.parseLong(SharedPreferencesUtil.getString(TIME_STAMP, "0"));
        } catch (NumberFormatException e) {

            e.printStackTrace();
        }

        if (System.currentTimeMillis() - timeStamp > ONE_DAY_TIME_MILLIS) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * Safely dismiss the dialog. Not only it guarantees the
     * Activity is not null, it Catches all exceptions.
     */
    private void safeDismissingDialog(Dialog dialog) {
        if (dialog == null || context == null) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Safely show the dialog. Not only it guarantees the Activity is not null,
     * it Catches all exceptions.
     */
    private void safeShowingDialog(Dialog dialog) {
        if (dialog == null || context == null) {
            return;
        }
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows information about the Updating, including whether to start a
     * download or not.
     * 
     * @param forceUpdate Whether to show the dialog even when no newer
     *            version exists.
     */
    private void showUpdateDialog(final ApkInfo apkInfo, final boolean forceUpdate) {

        updateDialog = new CustomDialog(context);

        final boolean isNewVersionFlag =
                (Integer.parseInt(apkInfo.version_code) > PackageUtil.getVersionCode());
        /*
         * Don't Show update dialog when current version is newest.
         */
        if (!forceUpdate && !isNewVersionFlag) {
            return;
        }
        if (!isNewVersionFlag) { // current version is newest.

            onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    safeDismissingDialog(updateDialog);
                }
            };

            updateDialog.setDialogBody(context.getResources().getString(R.string.new_version_tip));
        } else { // A new version is ready.
            onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    /* update the apk */
                    new ApkDownloadTask(apkInfo).download();
                    ToastUtil.show("开始下载...");

                    safeDismissingDialog(updateDialog);
                }
            };
            updateDialog.setCancelText(context.getResources().getString(R.string.cancel));
            updateDialog.setDialogBody(apkInfo.message);
        }
        updateDialog.setTitle(apkInfo.title);
        updateDialog.setEnterText(context.getResources().getString(R.string.sure));
        updateDialog.setOnClickListener(onClickListener);

        safeShowingDialog(updateDialog);
    }

    /**
     * check update info
     * 
     * @param context Activity
     * @param forceUpdate boolean
     */
    public void checkToUpdate(Activity context, boolean forceUpdate) {
        this.context = context;

        if (!forceUpdate) {
            if (!noCheckForOneDay()) {
                return;
            }
        }

        doCheckToUpdate(context, forceUpdate);
    }
}

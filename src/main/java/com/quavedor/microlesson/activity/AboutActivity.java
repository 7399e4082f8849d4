/*
 * Shows the app version, a contact footer and an update check, and after repeated taps on the icon
 * a dialog of diagnostic values. The update button shows a progress dialog and asks ApkUpdater to
 * check, passing true. The diagnostic text is built once in onCreate from the package info and
 * stored preferences.
 */
package com.quavedor.microlesson.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.Constants;
import com.quavedor.microlesson.update.ApkUpdater;
import com.quavedor.microlesson.util.PackageUtil;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.util.SharedPreferencesUtil;
import com.quavedor.microlesson.widget.view.CustomDialog;

public class AboutActivity extends BaseActivity{
    private TextView version;
    private TextView footTip;
    /**
     * Taps on the about icon since the dialog last opened; it lives only as long as this activity
     * instance.
     */
    private int time;
    private TextView checkUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        version = (TextView) findViewById(R.id.version);
        footTip = (TextView) findViewById(R.id.footer_tip);
        checkUpdate =  (TextView) findViewById(R.id.check_update);

        String text =
                "用户交流QQ群:<font color=#FF6765>100000000</font>,"
                        + "  暗号 : 好好学,天天向上"
                        + "<br>客服电话 : <font color=#FF6765>400-000-0000</font>"
                        + "<br>官方网站 : <font color=#FF6765>www.app.example</font>";

        // Html.fromHtml turns the font tags into colored spans and each br into a line break.
        footTip.setText(Html.fromHtml(text));
        version.setText("V "+PackageUtil.getVersionName());
        checkUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressUtil.show(AboutActivity.this, "");
                new ApkUpdater().checkToUpdate(AboutActivity.this,true);
            }
        });

        // Built once here, so preference values that change while the screen is open show only
        // after it is recreated.
        final StringBuilder builder = new StringBuilder("Wohahaha...\n");
        builder.append("version_code: ").append(PackageUtil.getVersionCode()).append("\n")
                .append("url: ").append(Constants.getServerUrl()).append("\n")
            .append("version_name: ").append(PackageUtil.getVersionName()).append("\n")
            .append("uid: ").append(SharedPreferencesUtil.getString("uid","")).append("\n")
            .append("token: ").append(SharedPreferencesUtil.getString("token","")).append("\n")
            .append("channel: ").append(SharedPreferencesUtil.getString("UMENG_CHANNEL","")).append("\n")
            .append("media: ").append(SharedPreferencesUtil.getString("media_id","")).append("\n")
            .append("udid: ").append(SharedPreferencesUtil.getString("device_id","")).append("\n")
            .append("jpush_id: ").append(SharedPreferencesUtil.getString("jpush_register_id",""));

        findViewById(R.id.about_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time++;
                // The count must exceed 10, so the dialog opens on the 11th tap; resetting to 0
                // means another 11 taps are needed to open it again.
                if(time>10){
                    time = 0;

                    CustomDialog dialog = new CustomDialog(AboutActivity.this);
                    dialog.setDialogBody(builder.toString());
                    dialog.setEnterText("确定");
                    dialog.show();
                }
            }
        });


    }
}

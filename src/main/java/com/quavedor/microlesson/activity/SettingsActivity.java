/*
 * Shows the settings screen: the user's avatar and nickname, two switches for using mobile data to
 * watch or download, the cache size with a clear action, and entries for feedback, sharing,
 * profile, about and logout. onCreate binds views, restores the switches from shared preferences
 * and fills the cache label, then onClick dispatches each tapped row. Switch changes and their
 * startup values both pass through switchMobileDataLoading, so the stored flag and the button stay
 * in step. Logout finishes the screen with RESULT_OK for the activity that opened it through show.
 */
package com.quavedor.microlesson.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.MicroLessonApplication;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.UserInfo;
import com.quavedor.microlesson.umeng.SnsUtil;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.util.SharedPreferencesUtil;
import com.quavedor.microlesson.util.ToastUtil;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 设置界面
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private SimpleDraweeView userAvatar;

    private TextView nickname;

    private ToggleButton mobileWatchingSwitch;

    private ToggleButton mobileDownloadingSwitch;

    private TextView cacheSize;

    private UserInfo userInfo;

    /**
     * Deletes the whole app cache directory tree, then recomputes the label from what is left. Any
     * exception while deleting is printed and swallowed, so the label is still refreshed. The
     * success toast is posted on the label view 300 ms later.
     */
    private void clearCache() {

        try {
            File dir = getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cacheSize.setText(getCache());
        cacheSize.postDelayed(new Runnable() {

            @Override
            public void run() {
                ToastUtil.show(getString(R.string.clear_cache_successfully));
            }
        }, 300);
    }

    /**
     * Deletes depth-first: each child is removed recursively before its parent, and the walk stops
     * and returns false at the first child that fails. A plain file skips the loop and is deleted
     * directly, and null yields false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir != null ? dir.delete() : false;
    }

    /**
     * Binary size units: MEGA is 1,048,576 and GIGA is 1,073,741,824, which still fits in an int.
     */
    static final class StorageSize {
        public static final int KILO = 1024;

        public static final int MEGA = KILO * KILO;

        public static final int GIGA = KILO * KILO * KILO;
    }

    /**
     * Converts bytes to megabytes with one decimal and no unit suffix, e.g. 1,572,864 bytes /
     * 1,048,576 = 1.5, giving "1.5".
     */
    static String formatSizeInfo(double size) {
        DecimalFormat df = new DecimalFormat("0.0");
        double MB = (double) size / StorageSize.MEGA;
        return df.format(MB);
    }

    /**
     * Clears the local login state first, then shows a progress dialog and sends the logout
     * request. After a fixed one-second delay on the main looper it closes the dialog and finishes
     * with RESULT_OK, without waiting for the request's outcome.
     */
    private void logout() {
        MicroLessonApplication.logout(null);
        ProgressUtil.show(this, "登出中...");
        NetApi.logout();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ProgressUtil.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        }, 1000);
    }

    /**
     * Request code used by show, so the caller can recognise this screen's result in its own
     * onActivityResult.
     */
    public static final int REQUEST_CODE_SETTINGS = 7;

    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingsActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE_SETTINGS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        userInfo = UserInfo.getInstance();
        userAvatar = (SimpleDraweeView) findViewById(R.id.user_avatar);
        nickname = (TextView) findViewById(R.id.nickname);

        mobileWatchingSwitch = (ToggleButton) findViewById(R.id.mobile_watching_switch);
        mobileDownloadingSwitch = (ToggleButton) findViewById(R.id.mobile_download_switch);

        mobileWatchingSwitch.setOnCheckedChangeListener(this);
        mobileDownloadingSwitch.setOnCheckedChangeListener(this);
        // Listeners are attached before this, so a setChecked that changes the state also runs
        // onCheckedChanged, which saves the same value again. Both flags default to false when
        // never stored.
        boolean mobileWatchingEnabled = SharedPreferencesUtil.getBoolean(
                "enable_mobile_watching", false);
        switchMobileDataLoading(mobileWatchingSwitch,
                "enable_mobile_watching",
                mobileWatchingEnabled);

        boolean mobileDownloadingEnabled = SharedPreferencesUtil.getBoolean(
                "enable_mobile_downloading", false);
        switchMobileDataLoading(mobileDownloadingSwitch,
                "enable_mobile_downloading",
                mobileDownloadingEnabled);

        cacheSize = (TextView) findViewById(R.id.cache_size);
        cacheSize.setText(getCache());

        // about_item is registered twice, and the second call simply replaces the same listener.
        findViewById(R.id.profile_panel).setOnClickListener(this);
        findViewById(R.id.feedback_item).setOnClickListener(this);
        findViewById(R.id.about_item).setOnClickListener(this);
        findViewById(R.id.clear_item).setOnClickListener(this);
        findViewById(R.id.logout_button).setOnClickListener(this);
        findViewById(R.id.share_app).setOnClickListener(this);
        findViewById(R.id.about_item).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-reads avatar and nickname from shared preferences each time the screen becomes
        // visible, so values saved elsewhere in the meantime are shown on return.
        ImageLoader.loadImageAsync(userAvatar,
                SharedPreferencesUtil.getString("avatar", ""));
        nickname.setText(SharedPreferencesUtil.getString(
                "nickname", ""));
    }

    /**
     * Adds up length() of each direct entry of the cache directory, without descending into
     * subdirectories, and formats the total in megabytes.
     */
    public String getCache() {
        long cacheSize = 0;
        for (File f : getCacheDir().listFiles()) {
            cacheSize += f.length();
        }
        return formatSizeInfo(cacheSize);
    }

    /**
     * Handed to FeedbackActivity to supply its title, hint and footer, and to handle the text the
     * user submits.
     */
    FeedbackActivity.FeedbackDelegate discussDelegate = new FeedbackActivity.FeedbackDelegate() {

        @Override
        public void onSubmit(Activity activity, final String content) {
            // Null or empty text is rejected with a toast, and no request is sent.
            if (TextUtils.isEmpty(content)) {
                ToastUtil.show(getString(R.string.invalid_submit_content));
                return;
            }
            NetApi.postAdvise(content, new HttpClient.HttpCallback() {

                // A failed post shows nothing to the user.
                @Override
                public void onFailure(CommonProtocol resp) {
                }

                @Override
                public void onSuccess(CommonProtocol resp) {
                    ToastUtil.show(resp.message);
                }
            });
        }

        @Override
        public String hint() {
            return getResources().getString(R.string.advise);
        }

        @Override
        public Spanned foot() {
            // Fixed HTML footer with highlighted contact details, rendered into styled text.
            return Html.fromHtml("示例用户交流QQ群:<font color=#FF6765>100000000</font>, 暗号:学习进步<br>官方微信公众号 : <font color=#FF6765>lessons_official</font><br>官方网站 : <font color=#FF6765>www.lessons.example</font>");
        }

        @Override
        public String title() {
            return getString(R.string.comments_label);
        }
    };

    private void switchMobileDataLoading(ToggleButton button, String prefKey, boolean enable) {
        SharedPreferencesUtil.saveBoolean(prefKey, enable);
        button.setChecked(enable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results from the social sign-in flow to the matching SSO handler. Request codes
        // without a handler, including this screen's own, are ignored here.
        UMSsoHandler ssoHandler = SnsUtil.getAuthController().getConfig()
                .getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        String key;
        // Only the download switch maps to the download key, and any other button is treated as
        // the watching switch.
        if (mobileDownloadingSwitch == button) {
            key = "enable_mobile_downloading";
        } else {
            key = "enable_mobile_watching";
        }
        switchMobileDataLoading((ToggleButton) button, key, isChecked);
    }

    @Override
    public void onClick(View v) {
        // Views not listed here fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.share_app:
                SnsUtil.postShare(this, SnsUtil.ShareScene.APP, null,
                        null);
                break;

            case R.id.feedback_item:
                FeedbackActivity.show(this, discussDelegate);
                break;

            case R.id.clear_item:
                clearCache();
                break;

            case R.id.profile_panel:
                ProfileActivity.show(this);
                break;

            case R.id.about_item:
                startActivity(new Intent(this, AboutActivity.class));
                break;

            case R.id.logout_button:
                logout();
                break;

            default:
                break;
        }

    }
}

/*
 * Registers an account either by mobile number with an SMS code or by email, and also signs in
 * through a social platform. The static currentType decides which tab switchTab sets up and
 * whether register demands a code; because it is static, a new fragment opens on the last chosen
 * tab. Sending a code starts a 60-second countdown that keeps the send button disabled until it
 * finishes, the request fails, or the view is destroyed. Social sign-in chains three async steps:
 * platform authorize, platform user info, then server snsLogin. Each failure along that chain goes
 * through abortSnsAuth, which clears the progress dialog and notifies the activity.
 */
package com.quavedor.microlesson.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.AuthenticationActivity;
import com.quavedor.microlesson.activity.WebViewActivity;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.UserInfo;
import com.quavedor.microlesson.umeng.SnsUtil;
import com.quavedor.microlesson.util.MLog;
import com.quavedor.microlesson.util.NetworkUtil;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.util.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterFragment extends Fragment implements View.OnClickListener {
    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final int MAX_PASSWORD_LENGTH = 18;
    private static final String REGISTER_PROTOCOL = "http://www.microlesson.example/about/agreement.html";

    public enum RegisterType {MOBILE, EMAIL}

    private ImageView reg_back;
    private TextView alr_user_login;
    /**
     * Static, so the chosen tab is shared by every instance and kept when the fragment is
     * recreated within the same process.
     */
    private static RegisterType currentType = RegisterType.MOBILE;
    private EditText accountInput, passwordInput, smsInput;
    private Button sendSmsButton;
    private View rootView;
    private View tabEmail, tabMobile;
    /**
     * Attached to the last visible field of each tab so the keyboard's Done action submits without
     * tapping the register button; any other action returns false and keeps the default handling.
     */
    private TextView.OnEditorActionListener registerEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (EditorInfo.IME_ACTION_DONE == actionId) {
                register();
                return true;
            }
            return false;
        }
    };

    /**
     * Counts down 60 seconds in 1-second ticks and is re-enabled only in onFinish or resetCD.
     */
    private CountDownTimer sendVerifyCodeCountDown = new CountDownTimer(60000L, 1000L) {
        @Override
        public void onTick(long millisUntilFinished) {
            // The cast applies to the millisecond value before the division, so integer division
            // truncates: 42900 ms shows 42.
            sendSmsButton.setText(getString(R.string.send_sms_in_seconds, (int) millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            sendSmsButton.setEnabled(true);
            sendSmsButton.setText(getString(R.string.resend_verify_sms));
        }
    };

    /**
     * Shared exit for every social sign-in failure or cancel. It tells the activity that auth
     * ended, dismisses the progress dialog shown in onClick, and toasts the reason.
     */
    private void abortSnsAuth(String tipMessage) {
        AuthenticationActivity.notifySnsAuthFinished(getActivity());
        ProgressUtil.dismiss();
        ToastUtil.show(tipMessage);
    }

    /**
     * check 11 length only
     */
    private boolean checkMobileLocally(String mobile) {
        boolean result = false;
        // TextUtils.isEmpty also treats null as empty, so a null number returns false.
        if (!TextUtils.isEmpty(mobile) && mobile.length() == 11) {
            result = true;
        }
        return result;
    }

    /**
     * Checks run in a fixed order and stop at the first problem with a toast: empty account, empty
     * password, a password shorter than 6, a password longer than 18, then a missing code in
     * mobile mode only. For example, a 5-character password is refused and 6 through 18 characters
     * pass. In email mode the request still sends whatever the hidden code field holds.
     */
    private void register() {
        String userName = accountInput.getText().toString();

        if (TextUtils.isEmpty(userName)) {
            ToastUtil.show(getString(R.string.prompt_account_is_empty));
            return;
        }

        String passWord = passwordInput.getText().toString();

        if (TextUtils.isEmpty(passWord)) {
            ToastUtil.show(getString(R.string.prompt_password_is_empty));
            return;
        } else if (passWord.length() < MIN_PASSWORD_LENGTH) {
            ToastUtil.show(getString(R.string.less_than_min_pass_word));
            return;
        } else if (passWord.length() > MAX_PASSWORD_LENGTH) {
            ToastUtil.show(getString(R.string.more_than_min_pass_word));
            return;
        }

        String smsCode = smsInput.getText().toString();
        if (RegisterType.MOBILE == currentType && TextUtils.isEmpty(smsCode)) {
            ToastUtil.show(getString(R.string.prompt_verify_is_empty));
            return;
        }

        NetApi.register(userName, passWord, currentType, smsCode, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol protocol) {
                // The session is built from the response before the activity is told that login is
                // ready.
                UserInfo.build(protocol.info);
                ToastUtil.show(protocol.message);
                AuthenticationActivity.notifyLoginReady(getActivity());
            }

            @Override
            public void onFailure(CommonProtocol protocol) {
                ToastUtil.show(protocol.message);
            }

        });

    }

    /**
     * Called when the code request fails, so the user can retry at once instead of waiting out the
     * countdown.
     */
    private void resetCD() {
        sendVerifyCodeCountDown.cancel();
        sendSmsButton.setEnabled(true);
        sendSmsButton.setText(R.string.resend_verify_sms);
    }

    /**
     * send verify sms
     */
    private void sendSms() {
        String mobile = accountInput.getText().toString();
        //request sms
        if (checkMobileLocally(mobile)) {
            if (NetworkUtil.isNetworkConnected(getActivity())) {
                sendVerifyCode(mobile);
            } else {
                ToastUtil.show(getString(R.string.network_error));
            }
        } else if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show(getString(R.string.prompt_mobile_is_empty));
            accountInput.requestFocus();
        } else {
            ToastUtil.show(getString(R.string.prompt_mobile_invalid_length));
            accountInput.requestFocus();
        }
    }

    private void sendVerifyCode(String mobile) {
        // The countdown starts before the request is sent, so the button is disabled at once and
        // repeated taps cannot send duplicate requests; after a successful send it runs the full
        // 60 seconds.
        startSendingVerifyCodeCD();
        NetApi.verifyMobile(mobile, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol protocol) {
                ToastUtil.show(protocol.message);
            }

            @Override
            public void onFailure(CommonProtocol protocol) {
                resetCD();
            }

        });

    }

    /**
     * Adds a named back stack entry, so popBackStack from the back arrow in onClick returns to the
     * replaced fragment.
     */
    static void show(FragmentActivity activity) {
        RegisterFragment registerFragment = new RegisterFragment();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, registerFragment);
        transaction.addToBackStack("start-register");
        transaction.commitAllowingStateLoss();
    }

    /**
     * start count down before sending
     */
    private void startSendingVerifyCodeCD() {
        // Cancelling first makes a repeat start count again from 60 seconds, even if an earlier
        // countdown is still running.
        sendVerifyCodeCountDown.cancel();
        sendVerifyCodeCountDown.start();
        sendSmsButton.setEnabled(false);
    }

    private void switchTab(RegisterType registerType) {
        // Settings shared by both tabs are applied first; each branch then sets only the fields
        // that differ.
        smsInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        accountInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        accountInput.setNextFocusDownId(passwordInput.getId());
        switch (registerType) {
            case EMAIL:
                tabEmail.setSelected(true);
                tabMobile.setSelected(false);
                // INVISIBLE keeps the space of the code field and its button, so the layout does
                // not shift between tabs.
                smsInput.setVisibility(View.INVISIBLE);
                sendSmsButton.setVisibility(View.INVISIBLE);
                accountInput.setHint(R.string.email_input_hint);
                accountInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                // In email mode the password is the last field, so its Done action submits.
                passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                passwordInput.setOnEditorActionListener(registerEditorActionListener);
                break;
            case MOBILE:
                tabMobile.setSelected(true);
                tabEmail.setSelected(false);
                smsInput.setVisibility(View.VISIBLE);
                sendSmsButton.setVisibility(View.VISIBLE);
                accountInput.setHint(R.string.mobile_input_hint);
                accountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                // In mobile mode Next on the password moves to the code field, whose Done action
                // submits.
                passwordInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                passwordInput.setNextFocusDownId(smsInput.getId());
                smsInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                smsInput.setOnEditorActionListener(registerEditorActionListener);
                break;
        }

    }

    /**
     * Checks the mobile of the user just stored by UserInfo.build after a social sign-in; an
     * account without an 11-character number is sent to binding instead of being logged in.
     */
    private boolean verifyMobile() {
        return checkMobileLocally(UserInfo.getInstance().mobile);
    }

    public boolean isEmail(String email) {
        String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.qq_login:
            case R.id.weichat_login:
            case R.id.weibo_login:
                // The three social buttons share one case; the tag set in onCreateView holds the
                // SHARE_MEDIA ordinal, which values() turns back into the platform. The dialog
                // shown here is dismissed either in snsLogin's success callback or by
                // abortSnsAuth.
                ProgressUtil.show(getActivity(), "");
                snsAuth(SHARE_MEDIA.values()[(Integer) view.getTag()]);
                break;
            case R.id.reg_back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.register_statement:
                WebViewActivity.showWebView(getActivity(), "好学一课－注册协议", REGISTER_PROTOCOL, null, null);
                break;
            case R.id.send_sms:
                sendSms();
                break;
            case R.id.register_button:
                register();
                break;
            case R.id.alr_user_login:
                LoginFragment.show(getActivity());
                break;
            case R.id.tab_mobile:
                // currentType is set before switchTab so that register later applies the matching
                // validation.
                currentType = RegisterType.MOBILE;
                switchTab(currentType);
                break;
            case R.id.tab_email:
                currentType = RegisterType.EMAIL;
                switchTab(currentType);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_register, null);
        View qqLoginView = rootView.findViewById(R.id.qq_login);
        // The tags store ordinals as Integer, which the cast in onClick relies on.
        qqLoginView.setTag(SHARE_MEDIA.QQ.ordinal());
        qqLoginView.setOnClickListener(this);
        View weiboLoginView = rootView.findViewById(R.id.weibo_login);
        weiboLoginView.setTag(SHARE_MEDIA.SINA.ordinal());
        weiboLoginView.setOnClickListener(this);
        View weichatLoginView = rootView.findViewById(R.id.weichat_login);
        weichatLoginView.setTag(SHARE_MEDIA.WEIXIN.ordinal());
        weichatLoginView.setOnClickListener(this);
        accountInput = (EditText) rootView.findViewById(R.id.account_input);
        passwordInput = (EditText) rootView.findViewById(R.id.password_input);
        smsInput = (EditText) rootView.findViewById(R.id.verify_input);
        alr_user_login = (TextView) rootView.findViewById(R.id.alr_user_login);
        alr_user_login.setOnClickListener(this);
        sendSmsButton = (Button) rootView.findViewById(R.id.send_sms);
        reg_back = (ImageView) rootView.findViewById(R.id.reg_back);
        reg_back.setOnClickListener(this);
        rootView.findViewById(R.id.send_sms).setOnClickListener(this);
        rootView.findViewById(R.id.register_button).setOnClickListener(this);
        rootView.findViewById(R.id.register_statement).setOnClickListener(this);
        tabMobile = rootView.findViewById(R.id.tab_mobile);
        tabMobile.setOnClickListener(this);
        tabEmail = rootView.findViewById(R.id.tab_email);
        tabEmail.setOnClickListener(this);
        // Restores the tab from the static currentType, which may no longer be MOBILE if a tab was
        // chosen earlier.
        switchTab(currentType);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown so later ticks do not update a button whose view is gone.
        sendVerifyCodeCountDown.cancel();
    }

    /**
     * auth with SNS platform
     */
    public void snsAuth(SHARE_MEDIA snsPlatform) {
        // Marks auth as in progress with the activity; every failure branch below reverses this
        // through abortSnsAuth.
        AuthenticationActivity.notifyInSnsAuth(getActivity());
        SnsUtil.authorize(getActivity(), snsPlatform, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(final Bundle value, final SHARE_MEDIA platform) {
                // A non-empty uid in the returned bundle is required before the profile is
                // fetched; otherwise authorization is treated as failed.
                if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
                    SnsUtil.getUserInfo(getActivity(), platform, new SocializeListeners.UMDataListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onComplete(int status, final Map<String, Object> info) {
                            // Only status 200 with a non-null profile map proceeds; the server
                            // login then receives both the auth bundle and the profile.
                            if (status == 200 && info != null) {
                                NetApi.snsLogin(platform, value, info, new HttpClient.HttpCallback() {
                                    @Override
                                    public void onSuccess(CommonProtocol protocol) {
                                        // auth bundle and user info may carry tokens, so only the platform is logged
                                        MLog.d("SNS auth", "platform: " + platform);
                                        ProgressUtil.dismiss();
                                        UserInfo.build(protocol.info);
                                        // A new session whose mobile has 11 characters is ready at
                                        // once; any other must first bind a number.
                                        if (verifyMobile()) {
                                            AuthenticationActivity.notifyLoginReady(getActivity());
                                        } else {
                                            BindingFragment.show(getActivity());
                                        }

                                    }

                                    @Override
                                    public void onFailure(CommonProtocol protocol) {
                                        abortSnsAuth(protocol.message);
                                    }
                                });

                            } else {
                                abortSnsAuth("授权失败");
                            }
                        }
                    });
                } else {
                    abortSnsAuth("授权失败");
                }
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA share_media) {
                abortSnsAuth("授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                abortSnsAuth("授权取消");
            }
        });
    }
}

/*
 * Drives the login screen: account and password fields, plus QQ, Weibo and WeChat sign-in buttons,
 * all routed through one onClick switch. Password login trims and checks both fields, calls
 * NetApi.normalLogin, and on success fills the shared UserInfo and tells AuthenticationActivity
 * that login is ready. Social login shows a progress indicator and tells the activity that SNS
 * auth has started. It then authorizes through SnsUtil, fetches the platform profile, and posts
 * both to NetApi.snsLogin. A user without an 11-character mobile is sent to BindingFragment, and
 * every social failure or cancel path ends in abortSnsAuth.
 */
package com.quavedor.microlesson.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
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
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.util.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

public class LoginFragment extends Fragment implements View.OnClickListener {

    /**
     * Page opened in WebViewActivity when the forgot-password link is tapped.
     */
    private static final String FORGET_PASSWORD_URL = "http://www.lessons.example/user/findPwd.html";

    private View rootView;

    private EditText accountInput;

    private EditText passwordInput;

    private ImageView login_back;

    private View loginButton;

    private View registerLink;

    private View forgetPasswordLink;

    /**
     * One watcher is shared by both inputs and re-checks both fields on any edit, so the selected
     * state, which the layout can use for styling, always matches each field's current content.
     */
    private TextWatcher inputTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Selected means non-empty, e.g. typing "a" selects the field and deleting it back to
            // "" clears the selection.
            accountInput.setSelected(!accountInput.getText().toString().isEmpty());
            passwordInput.setSelected(!passwordInput.getText().toString().isEmpty());
        }
    };

    /**
     * Replaces whatever is in fragment_container; the "start-login" back-stack entry lets Back or
     * popBackStack return to the previous screen, and commitAllowingStateLoss lets the commit run
     * even after the activity saved its state.
     */
    static void show(FragmentActivity activity) {
        LoginFragment fragment = new LoginFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack("start-login")
                .commitAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout params are not applied against
        // the container.
        rootView = inflater.inflate(R.layout.fragment_login, null);

        accountInput = (EditText) rootView.findViewById(R.id.account_input);
        passwordInput = (EditText) rootView.findViewById(R.id.password_input);
        login_back = (ImageView)rootView.findViewById(R.id.back);
        login_back.setOnClickListener(this);
        // Masks the typed password.
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        accountInput.addTextChangedListener(inputTextWatcher);
        passwordInput.addTextChangedListener(inputTextWatcher);

        View qqLogin = rootView.findViewById(R.id.qq_login);
        // The tag holds the enum ordinal, and onClick turns it back into a SHARE_MEDIA with
        // values()[tag], so one branch serves all three buttons.
        qqLogin.setTag(SHARE_MEDIA.QQ.ordinal());
        qqLogin.setOnClickListener(this);

        View weiboLogin = rootView.findViewById(R.id.weibo_login);
        weiboLogin.setTag(SHARE_MEDIA.SINA.ordinal());
        weiboLogin.setOnClickListener(this);

        View weichatLogin = rootView.findViewById(R.id.weichat_login);
        weichatLogin.setTag(SHARE_MEDIA.WEIXIN.ordinal());
        weichatLogin.setOnClickListener(this);

        // The keyboard's Done action on the password field submits like the login button;
        // returning true consumes the action, and any other action falls through to default
        // handling.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    login();
                    return true;
                }
                return false;
            }
        });

        loginButton = rootView.findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);

        registerLink = rootView.findViewById(R.id.register);
        registerLink.setOnClickListener(this);

        forgetPasswordLink = rootView.findViewById(R.id.forget_password);
        forgetPasswordLink.setOnClickListener(this);

        return rootView;
    }

    /**
     * Watches layout passes on the activity view with id activity_root_view and hides the login
     * button and both links while the keyboard seems open; that view must exist in the activity
     * layout.
     */
    private void detectSoftKeyboardVisibility() {
        final View activityRootView = getActivity().findViewById(R.id.activity_root_view);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The gap between the window root height and this view's height approximates the
                // keyboard; e.g. 1920 minus 1100 gives 820, over 100, so the controls are hidden.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                    loginButton.setVisibility(View.GONE);
                    registerLink.setVisibility(View.GONE);
                    forgetPasswordLink.setVisibility(View.GONE);
                } else {
                    loginButton.setVisibility(View.VISIBLE);
                    registerLink.setVisibility(View.VISIBLE);
                    forgetPasswordLink.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One handler serves all clickable views, told apart by view id.
        switch (v.getId()) {
            case R.id.forget_password:
                WebViewActivity.showWebView(getActivity(), "忘记密码", FORGET_PASSWORD_URL, null, null);
                break;

            case R.id.register:
                RegisterFragment.show(getActivity());
                break;

            case R.id.weichat_login:
            case R.id.weibo_login:
            case R.id.qq_login:
            	// Progress is shown before auth starts and is dismissed either on SNS login
            	// success or in abortSnsAuth.
            	ProgressUtil.show(getActivity(), "");
                snsAuth(SHARE_MEDIA.values()[(Integer) v.getTag()]);
                break;

            case R.id.login_button:
                login();
                break;
            case R.id.back:
               // Pops the back stack, undoing the transaction added in show.
               getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    /**
     * Only checks length, not digits: "13800138000" (11 chars) passes, "1380013800" (10) fails,
     * and null or empty fails.
     */
    private boolean checkMobileLocally(String mobile) {
        return !TextUtils.isEmpty(mobile) && mobile.length() == 11;
    }

    /**
     * Check mobile from UserInfo.
     */
    private boolean verifyMobile() {
        // Reads the shared UserInfo singleton, so it is only meaningful after UserInfo.build has
        // run with the login response.
        return checkMobileLocally(UserInfo.getInstance().mobile);
    }

    private void login() {
        // Trimming makes a whitespace-only account such as "   " count as empty and stop here with
        // a toast.
        final String account = accountInput.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {//若用户名为空
            ToastUtil.show(getString(R.string.prompt_account_is_empty));
            return;
        }

        final String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {//若密码为空
            ToastUtil.show(getString(R.string.prompt_password_is_empty));
            return;
        }

        // Unlike SNS login, no progress indicator is shown; failures just toast the server
        // message.
        NetApi.normalLogin(account, password, new HttpClient.HttpCallback() {
            @Override
            public void onFailure(CommonProtocol protocol) {
                ToastUtil.show(protocol.message);
            }

            @Override
            public void onSuccess(CommonProtocol protocol) {
                // UserInfo is built before the activity is notified, so whatever it does next sees
                // the logged-in user.
                UserInfo.build(protocol.info);
                AuthenticationActivity.notifyLoginReady(getActivity());
            }
        });
    }

    /**
     * Auth by third party sns, e.g. WeChat, WeiBo and QQ, then logs in
     * with the sns user info.
     */
    public void snsAuth(final SHARE_MEDIA platform) {
        // Tells the activity that SNS auth is in progress; abortSnsAuth later reports it finished.
        AuthenticationActivity.notifyInSnsAuth(getActivity());
        SnsUtil.authorize(getActivity(), platform, new SocializeListeners.UMAuthListener() {


            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onComplete(final Bundle value, final SHARE_MEDIA platform) {
                // A missing bundle or an empty uid means authorization gave no usable identity.
                if (value == null || TextUtils.isEmpty(value.getString("uid"))) {
                    abortSnsAuth("授权失败");
                    return;
                }

                SnsUtil.getUserInfo(getActivity(), platform, new SocializeListeners.UMDataListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(int status, final Map<String, Object> info) {
                        // The profile counts only with status 200 and a non-null map; anything
                        // else aborts.
                        if (status == 200 && info != null) {
                            // The server receives both the auth bundle, which holds the uid, and
                            // the platform profile map.
                            NetApi.snsLogin(platform, value, info, new HttpClient.HttpCallback() {
                                @Override
                                public void onFailure(CommonProtocol protocol) {
                                    abortSnsAuth(protocol.message);
                                }

                                @Override
                                public void onSuccess(CommonProtocol protocol) {
                                    MLog.d("SNS auth", "platform: " + platform);
                                    // On success the progress is dismissed here directly;
                                    // notifySnsAuthFinished is not called on this path.
                                    ProgressUtil.dismiss();
                                    UserInfo.build(protocol.info);
                                    // A user whose stored mobile fails the 11-character check must
                                    // bind a phone before continuing.
                                    if (verifyMobile()) {
                                        AuthenticationActivity.notifyLoginReady(getActivity());
                                    } else {
                                        BindingFragment.show(getActivity());
                                    }
                                }
                            });
                        } else {
                            abortSnsAuth("授权失败");
                        }
                    }
                });
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                abortSnsAuth("授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                abortSnsAuth("授权取消");
            }
        });
    }

    /**
     * Shared exit for every failed or cancelled SNS step: it notifies the activity, hides progress
     * and shows the given hint.
     */
    private void abortSnsAuth(String hint) {
        AuthenticationActivity.notifySnsAuthFinished(getActivity());
        ProgressUtil.dismiss();
        ToastUtil.show(hint);
    }
}

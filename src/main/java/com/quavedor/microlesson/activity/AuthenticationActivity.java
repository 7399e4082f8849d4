package com.quavedor.microlesson.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quavedor.microlesson.BaseFragmentActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.fragment.StartFragment;
import com.quavedor.microlesson.http.bean.UserInfo;
import com.quavedor.microlesson.login_init.StudentType;
import com.quavedor.microlesson.umeng.SnsUtil;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * The sign-in screens: StartFragment first, then register, login and binding replace it in
 * R.id.fragment_container. A finished sign-in opens the home screen, after the login steps
 * (StudentType, ChooseLess, ChooseTeacher) for a user who has not chosen a group.
 */
public class AuthenticationActivity extends BaseFragmentActivity {

    private boolean inSnsAuth;

    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, AuthenticationActivity.class));
    }

    /**
     * The user is signed in: home replaces every sign-in screen, the caller's included. A user
     * without a group goes through the login steps first; ChooseTeacher's finish comes back here.
     */
    public static void notifyLoginReady(Activity activity) {
        if (!UserInfo.getInstance().identified()) {
            StudentType.showStudentType(activity);
            activity.finish();
            return;
        }
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void notifyInSnsAuth(Activity activity) {
        if (activity instanceof AuthenticationActivity) {
            ((AuthenticationActivity) activity).inSnsAuth = true;
        }
    }

    public static void notifySnsAuthFinished(Activity activity) {
        if (activity instanceof AuthenticationActivity) {
            ((AuthenticationActivity) activity).inSnsAuth = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new StartFragment())
                    .commit();
        }
    }

    /**
     * The SNS app's answer goes back to the sign-in SDK while an SNS sign-in runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (inSnsAuth) {
            UMSsoHandler ssoHandler = SnsUtil.getAuthController().getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }
}

/*
 * Shows the mobile-binding screen and decides when to open it. checkToShowBinding reads the shared
 * UserInfo instance and starts this activity only when the stored mobile fails a local length
 * check. onCreate then places BindingFragment into the container.
 */
package com.quavedor.microlesson.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavedor.microlesson.BaseFragmentActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.fragment.BindingFragment;
import com.quavedor.microlesson.http.bean.UserInfo;

public class BindingActivity extends BaseFragmentActivity{

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_container);

    // Add the fragment only on first creation, because after recreation the fragment manager
    // restores it and adding it again would stack a second copy.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
              .add(R.id.fragment_container, new BindingFragment(), "mobile-bind")
              .commitAllowingStateLoss();
    }

  }

  private static boolean checkMobileLocally(String mobile) {
    // Only the length is checked: any 11 characters pass, and null, empty or any other length
    // fail.
    return !TextUtils.isEmpty(mobile) && mobile.length() == 11;
  }

  public static void checkToShowBinding(Activity activity) {
    if (!verifyMobile()){
      activity.startActivity(new Intent(activity, BindingActivity.class));
    }
  }


  private static boolean verifyMobile() {
    UserInfo userInfo = UserInfo.getInstance();
    return checkMobileLocally(userInfo.mobile);
  }

}

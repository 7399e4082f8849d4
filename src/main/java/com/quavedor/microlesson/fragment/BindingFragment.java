/*
 * Lets the user bind a mobile number to their account. One button asks the server to send an SMS
 * code for the entered number and starts a 60-second countdown that disables that button. The
 * other button sends the number and the code to the server; on success it stores the number in the
 * shared UserInfo and tells AuthenticationActivity that login is ready. Clicks on both buttons go
 * through onClick, which picks the action by view id. The views are looked up in onCreateView, so
 * both click paths rely on it having run first.
 */
package com.quavedor.microlesson.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.AuthenticationActivity;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.UserInfo;
import com.quavedor.microlesson.util.NetworkUtil;
import com.quavedor.microlesson.util.ToastUtil;

public class BindingFragment extends Fragment implements
		View.OnClickListener {

	private EditText mobileInput;
	private EditText verifyInput;

	private TextView sendVerifyButton;

	private View rootView;

	/**
	 * Ticks once a second for 60 seconds and shows the whole seconds left on the send button;
	 * onFinish re-enables the button for a resend.
	 */
	private CountDownTimer sendVerifyCodeCountDown = new CountDownTimer(60000, 1000) {

		public void onTick(long millisUntilFinished) {
			// The cast applies before the division, so 42950 ms left becomes 42950 / 1000 = 42,
			// and integer division truncates 59999 to 59.
			sendVerifyButton.setText(getString(R.string.send_sms_in_seconds,
					(int) millisUntilFinished / 1000));
		}

		public void onFinish() {
			sendVerifyButton.setEnabled(true);
			sendVerifyButton.setText(getString(R.string.resend_verify_sms));
		}
	};

	/**
	 * Only checks that the number is non-empty and exactly 11 characters long; the characters
	 * themselves are not checked.
	 */
	private boolean checkMobileLocally(String mobile) {
		return !TextUtils.isEmpty(mobile)
				&& mobile.length() == 11;
	}

	/**
	 * Used when the code request fails: it stops the countdown and restores the button at once
	 * instead of making the user wait out 60 seconds.
	 */
	private void resetCD() {
		sendVerifyCodeCountDown.cancel();
		sendVerifyButton.setEnabled(true);
		sendVerifyButton.setText(R.string.resend_verify_sms);
	}

	/**
	 * The local format check runs before the connectivity check. An empty number and a number of
	 * the wrong length get different messages, and both return focus to the number field.
	 */
	private void sendSms() {
		final String mobile = mobileInput.getText().toString();
		if (checkMobileLocally(mobile)) {
			if (NetworkUtil.isNetworkConnected(getActivity())) {
				sendVerifyCode(mobile);
			} else {
				ToastUtil.show(getString(R.string.network_error));
			}
		} else {
			if (TextUtils.isEmpty(mobile)) {
				ToastUtil.show(getString(R.string.prompt_mobile_is_empty));
				mobileInput.requestFocus();
			} else {
				ToastUtil.show(getString(R.string.prompt_mobile_invalid_length));
				mobileInput.requestFocus();
			}
		}
	}

	private void sendVerifyCode(final String mobile) {
		// The countdown starts before the request is sent, so the button is already disabled while
		// the request is in flight. A failure undoes this through resetCD; a success leaves the
		// countdown running.
		startSendingVerifyCodeCD();

		NetApi.verifyMobile(mobile, new HttpClient.HttpCallback() {

			@Override
			public void onFailure(CommonProtocol result) {
				resetCD();
			}

			@Override
			public void onSuccess(CommonProtocol result) {
				ToastUtil.show(result.message);
			}
		});
	}

	/**
	 * Replaces whatever is in the container and adds the change to the back stack under a name, so
	 * Back returns to the previous fragment. commitAllowingStateLoss still commits after the
	 * activity has saved its state.
	 */
	static void show(FragmentActivity activity) {
		FragmentManager manager = activity.getSupportFragmentManager();
		manager.beginTransaction().replace(R.id.fragment_container,
				new BindingFragment()).addToBackStack("mobile-binding")
				.commitAllowingStateLoss();
	}

	private void startSendingVerifyCodeCD() {
		// Cancelling first makes a repeated start begin again from 60 seconds on the same timer
		// instance.
		sendVerifyCodeCountDown.cancel();
		sendVerifyCodeCountDown.start();

		sendVerifyButton.setEnabled(false);
	}

	/**
	 * Unlike sendSms, this only checks that the fields are non-empty; the number's length is not
	 * checked here.
	 */
	private void verify() {
		final String mobile = mobileInput.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			ToastUtil.show(getString(R.string.prompt_mobile_is_empty));
			return;
		}
		final String verifyCode = verifyInput.getText().toString();
		if (TextUtils.isEmpty(verifyCode)) {
			ToastUtil.show(getString(R.string.prompt_verify_is_empty));
			return;
		}

		NetApi.bindMobile(mobile, verifyCode, new HttpClient.HttpCallback() {

			@Override
			public void onFailure(CommonProtocol result) {
				ToastUtil.show(result.message);
			}

			@Override
			public void onSuccess(CommonProtocol result) {
				// The number is put on the shared UserInfo and persisted before the activity is
				// notified.
				UserInfo.getInstance().mobile = mobile;
				UserInfo.save();
				ToastUtil.show(result.message);
				AuthenticationActivity.notifyLoginReady(getActivity());
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_verify_button:
			sendSms();
			break;
		case R.id.verify_button:
			verify();
			break;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_mobile_binding, null);
		mobileInput = (EditText) rootView.findViewById(R.id.mobile_input);
		verifyInput = (EditText) rootView.findViewById(R.id.verify_input);

		sendVerifyButton = (TextView) rootView
				.findViewById(R.id.send_verify_button);
		sendVerifyButton.setOnClickListener(this);

		View verifyButton = rootView.findViewById(R.id.verify_button);
		verifyButton.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Stops the timer so its ticks don't keep updating a button whose view has been torn down.
		sendVerifyCodeCountDown.cancel();
	}

}

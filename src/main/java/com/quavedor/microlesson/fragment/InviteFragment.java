/*
 * Lets the user enter a name and turns it into share posts inviting others to study a given
 * course. show() stores the Course in the arguments, onCreate reads it back, and onCreateView
 * wires the name field, the invite button and the rule panel toggles. Tapping invite, or pressing
 * the keyboard's send action, runs inviteToStudyTogether. That method asks NetApi for the share
 * content and, on success, posts one copy of it per SnsUtil.Platform through SnsUtil.postShare.
 */
package com.quavedor.microlesson.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Course;
import com.quavedor.microlesson.http.bean.ShareContent;
import com.quavedor.microlesson.umeng.SnsUtil;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InviteFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = InviteFragment.class.getSimpleName();
    private static final String ARGS_KEY_COURSE = "course";
    private View rootView;
    /**
     * The send action hides the keyboard and then clicks the invite button, so it follows the same
     * path as a tap. Other actions return false and are left to the default handling.
     */
    private TextView.OnEditorActionListener changeListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if(actionId == EditorInfo.IME_ACTION_SEND) {
                hideSoftKeyboard();
                inviteButton.performClick();
                return true;
            }
            return false;
        }
    };
    private Course course;
    private EditText nameInput;
    private View inviteButton;
    private View showRuleButton;
    private View hideRuleButton;
    private View rulePanel;

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // course stays null when no arguments were set, yet onCreateView and
            // inviteToStudyTogether both dereference it, so the fragment is to be created through
            // show().
            course = bundle.getParcelable(ARGS_KEY_COURSE);
        }
    }

    private void inviteToStudyTogether() {
        // Surrounding whitespace is trimmed, so a name of only spaces counts as empty: it gets a
        // toast and no request is sent.
        final String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show("你的大名嘞!?");
            return;
        }
        ProgressUtil.show(getActivity(), "");
        NetApi.getInvitationContent(name, course.course_id, new HttpClient.HttpCallback() {
            @Override
            public void onFailure(CommonProtocol protocol) {
                ProgressUtil.dismiss();
                ToastUtil.show("邀请失败!");
            }

            @Override
            public void onSuccess(CommonProtocol protocol) {
                final ShareContent shareContent = JsonUtil.json2Bean(protocol.info, ShareContent.class);
                if (shareContent == null) {
                    ToastUtil.show("邀请失败!");
                } else {
                    // Each platform gets its own ShareContent carrying the server's title, brief,
                    // image and link, with sns_platform set to the enum constant's name; two
                    // platforms would give a two-element array.
                    List<SnsUtil.Platform> platformList = new ArrayList<>(Arrays.asList(SnsUtil.Platform.values()));
                    final List<ShareContent> contentList = new ArrayList<>();
                    for (SnsUtil.Platform platform : platformList) {
                        ShareContent content = new ShareContent();
                        content.title = shareContent.title;
                        content.brief = shareContent.brief;
                        content.image = shareContent.image;
                        content.link = shareContent.link;
                        content.sns_platform = platform.name();
                        contentList.add(content);
                    }
                    SnsUtil.postShare(getActivity(), null, null,
                            contentList.toArray(new ShareContent[contentList.size()]));
                }
                // Dismissed after both branches, so the progress dialog closes whether or not the
                // content parsed.
                ProgressUtil.dismiss();
            }
        });
    }

    public static void show(FragmentActivity fragmentActivity, Course course) {
        Fragment fragment = new InviteFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARGS_KEY_COURSE, course);
        fragment.setArguments(bundle);
        // Unlike the other fragments here, this one is added on top of whatever is in the
        // container rather than replacing it, and no back stack entry is made.
        fragmentActivity.getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, fragment, TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_button:
                inviteToStudyTogether();
                break;
            case R.id.show_rule_button:
                // Showing the rules also reveals the hide button. The show button stays visible,
                // and hiding reverts only the panel and the hide button.
                rulePanel.setVisibility(View.VISIBLE);
                hideRuleButton.setVisibility(View.VISIBLE);
                break;
            case R.id.hide_rule_button:
                rulePanel.setVisibility(View.GONE);
                hideRuleButton.setVisibility(View.GONE);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_invite, null);
        nameInput = (EditText) rootView.findViewById(R.id.name_input);
        inviteButton = rootView.findViewById(R.id.invite_button);
        rulePanel = rootView.findViewById(R.id.activity_description);
        showRuleButton = rootView.findViewById(R.id.show_rule_button);
        hideRuleButton = rootView.findViewById(R.id.hide_rule_button);
        inviteButton.setOnClickListener(this);
        showRuleButton.setOnClickListener(this);
        hideRuleButton.setOnClickListener(this);
        nameInput.setOnEditorActionListener(changeListener);
        // The rules start collapsed each time the view is created.
        rulePanel.setVisibility(View.GONE);
        hideRuleButton.setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.course_label)).setText("『" + course.name + "』");
        return rootView;
    }
}

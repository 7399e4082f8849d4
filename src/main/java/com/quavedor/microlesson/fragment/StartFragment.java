/*
 * First screen offering registration, login, offline viewing of downloaded courses, and a button
 * that only shows a toast.
 */
package com.quavedor.microlesson.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.MyCourseActivity;
import com.quavedor.microlesson.util.ToastUtil;

public class StartFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private TextView offline_see, see_around;

    /**
     * RegisterFragment.show replaces this fragment and adds a back stack entry, so Back returns
     * here. Offline viewing opens MyCourseActivity with the DOWNLOADED type.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register:
                RegisterFragment.show(getActivity());
                break;
            case R.id.login:
                LoginFragment.show(getActivity());
                break;
            case R.id.offline_see:
                MyCourseActivity.show(getActivity(), MyCourseActivity.CourseType.DOWNLOADED);
                break;
            case R.id.see_around:
                ToastUtil.show("再等等，哈哈！");
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params declared on the XML root are ignored.
        rootView = inflater.inflate(R.layout.fragment_start, null);
        rootView.findViewById(R.id.login).setOnClickListener(this);
        rootView.findViewById(R.id.register).setOnClickListener(this);
        offline_see = (TextView) rootView.findViewById(R.id.offline_see);
        offline_see.setOnClickListener(this);
        see_around = (TextView) rootView.findViewById(R.id.see_around);
        see_around.setOnClickListener(this);
        return rootView;
    }

}

/*
 * Shows one teacher's avatar, name, seniority and introduction in a tab titled by getTitle. The
 * Teacher comes only from the constructor and is read once in onCreateView, and setTeacherId
 * ignores its argument.
 */
package com.quavedor.microlesson.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gensee.entity.UserInfo;
import com.gensee.view.GSImplChatView;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.bean.Teacher;
import com.quavedor.microlesson.util.ImageLoader;

public class LiveInfoFragment extends FragmentDelegate {
    private View mView;
    private GSImplChatView mGSImplChatView;
    private UserInfo mUserInfo;
    private Teacher teacher;
    private SimpleDraweeView teacher_avater;
    private TextView teacher_name, teacher_introduct,teacher_year;

    /**
     * The framework uses this constructor when it rebuilds the fragment, so in that case teacher
     * is null and the profile views stay blank.
     */
    public LiveInfoFragment() {
    }

    /**
     * When teacher is null, onCreateView leaves the profile views empty.
     */
    public LiveInfoFragment(Teacher teacher) {
        this.teacher = teacher;
    }

    @Override
    public String getTitle() {
        return "教师信息";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_liveinfo, null);
        teacher_avater = (SimpleDraweeView) mView.findViewById(R.id.teacher_avatar);
        teacher_introduct = (TextView) mView.findViewById(R.id.teacher_introduce);
        teacher_name = (TextView) mView.findViewById(R.id.teacher_name);
        teacher_year = (TextView) mView.findViewById(R.id.teacher_year);
        if (teacher != null) {
            // The avatar loads asynchronously through ImageLoader, while the three text fields are
            // filled at once.
            ImageLoader.loadImageAsync(teacher_avater, teacher.avatar);
            teacher_name.setText(teacher.nickname);
            teacher_year.setText(teacher.seniority);
            teacher_introduct.setText(teacher.introduce);
        }
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setTeacherId(String teacherId) {
    }
}

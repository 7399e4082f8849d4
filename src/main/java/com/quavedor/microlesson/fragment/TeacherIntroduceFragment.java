/*
 * Shows a teacher's nickname, tags, introduction and years of teaching in a page titled "介绍". The
 * owner must call setTeacherId first, since onStart sends that id with NetApi.getTeacherInfo. The
 * request is sent each time the fragment starts and runs under a progress dialog. On success the
 * JSON info is parsed into a Teacher that fills the text views created in onCreateView.
 */
package com.quavedor.microlesson.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Teacher;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.ProgressUtil;

public class TeacherIntroduceFragment extends FragmentDelegate {
	private TextView nickname;
	private TextView goodTag;
	private TextView introduction;
	private TextView teachYear;

	Teacher teacher;
	String teacherId;
	String tagsString;

	@Override
	public String getTitle() {
		return "介绍";
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_introduce, null);

		nickname = (TextView) rootView.findViewById(R.id.nickname);
		goodTag = (TextView) rootView.findViewById(R.id.good);
		introduction = (TextView) rootView.findViewById(R.id.introduction);

		teachYear = (TextView) rootView.findViewById(R.id.teach_year);

		return rootView;
	}

	@Override
	public void onStart() {
		// The request goes out on every start, not just the first, so the fields are reloaded
		// whenever the fragment becomes visible again.
		super.onStart();

		ProgressUtil.show(getActivity(), null);
		NetApi.getTeacherInfo(teacherId, new HttpClient.HttpCallback() {
			@Override
			public void onFailure(CommonProtocol protocol) {
				ProgressUtil.dismiss();
			}

			@Override
			public void onSuccess(CommonProtocol protocol) {
				ProgressUtil.dismiss();
				// The parsed teacher is kept in a field as well as shown; seniority is shown as
				// the number followed by " 年".
				teacher = JsonUtil.json2Bean(protocol.info, Teacher.class);

				nickname.setText(teacher.nickname);
				goodTag.setText(teacher.tags);
				introduction.setText(teacher.introduce);
				teachYear.setText(teacher.seniority + " 年");
			}
		});
	}

	@Override
	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}
}

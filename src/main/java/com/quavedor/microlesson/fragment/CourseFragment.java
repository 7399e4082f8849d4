/*
 * Shows one teacher's courses in a pull-to-refresh RecyclerView and loads them page by page
 * through a Fetcher. onStart calls fetch, pull-down calls fetch, and pull-up calls fetchMore. The
 * anonymous fetchData sends the request with teacherId, so setTeacherId must be called before the
 * fragment starts. Each response is parsed into a Course array; page 0 replaces the list and later
 * pages are appended. The fetcher callback uses recyclerView and courseAdapter, which are created
 * in onCreateView.
 */
package com.quavedor.microlesson.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.CourseDetailActivity;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Course;
import com.quavedor.microlesson.util.Fetcher;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 课程
 */
public class CourseFragment extends FragmentDelegate {

	private CustomPullToRefreshRecyclerView recyclerView;
	private RecyclerView courseListView;
	private CourseAdapter courseAdapter;
	/**
	 * Passed as-is to getTeacherCourseList; it is null if setTeacherId was never called.
	 */
	private String teacherId;

	class CourseAdapter extends RecyclerView.Adapter<CourseViewHolder> {

		List<Course> courseList = new ArrayList<Course>();

		@Override
		public int getItemCount() {
			return courseList.size();
		}

		@Override
		public void onBindViewHolder(CourseViewHolder holder, int position) {
			holder.bindData(courseList.get(position));
		}

		@Override
		public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(getActivity())
					.inflate(R.layout.fragment_course_item_layout, parent, false);
			return new CourseViewHolder(view);
		}

		/**
		 * When checkExists is true the list is cleared first. With 10 courses shown, an update of
		 * 5 with true leaves 5, and with false leaves 15.
		 */
		void update(Course[] courses, boolean checkExists) {
			if(checkExists){
				courseList.clear();
			}

			courseList.addAll(Arrays.asList(courses));

			notifyDataSetChanged();
		}
	}

	class CourseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		/**
		 * Kept so that a click opens the course this reused holder currently shows.
		 */
		private Course course;

		private TextView playDuration;
		private TextView studyNum;
		private TextView courseName;
		private TextView coursePrice;

		public CourseViewHolder(View itemView) {
			super(itemView);

			playDuration = (TextView) itemView.findViewById(R.id.play_duration);
			studyNum = (TextView) itemView.findViewById(R.id.learn_count);
			courseName = (TextView) itemView.findViewById(R.id.course_name);
			coursePrice = (TextView) itemView.findViewById(R.id.course_price);

			itemView.setOnClickListener(this);
		}

		public void bindData(Course course) {
			this.course = course;
			courseName.setText(course.name);
			// Builds a small HTML string so that Html.fromHtml can color the study count and its
			// label differently.
			String text = "<font color=#2BCAD9>" + course.study_num + "</font>"
					+ " <font color=#666666>" + "人学过" + "</font>"
					+ " <font color=#2BCAD9>";
			studyNum.setText(Html.fromHtml(text));
			playDuration.setText(course.duration);

			// The text is cleared first because holders are reused. A free course shows only a
			// badge drawable, while a paid one drops the background (resource 0) and shows the
			// price text.
			coursePrice.setText("");
			if (course.isFree()) {
				coursePrice.setBackgroundResource(R.drawable.icon_cost_free);
			} else {
				coursePrice.setBackgroundResource(0);
				coursePrice.setText(course.getPriceString());
			}
		}

		@Override
		public void onClick(View v) {
			CourseDetailActivity.show(getActivity(), course.course_id, course.name);
		}
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	@Override
	public String getTitle() {
		return "课程";
	}

	@Override
	public void onCreate(@Nullable Bundle bundle) {
		super.onCreate(bundle);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
		// The inflated root is the pull-to-refresh widget itself, so it is cast directly, and the
		// inner RecyclerView comes from getRefreshableView.
		View view = inflater.inflate(R.layout.fragment_course_list, null);
		recyclerView = (CustomPullToRefreshRecyclerView) view;
		courseListView = recyclerView.getRefreshableView();
		courseListView.setHasFixedSize(true);
		courseListView.setLayoutManager(new LinearLayoutManager(getActivity()));
		courseAdapter = new CourseAdapter();
		courseListView.setAdapter(courseAdapter);
		recyclerView.setRefreshCallback(new CustomPullToRefreshRecyclerView.RefreshCallback() {

			@Override
			public void onPullDownToRefresh() {
				courseFetcher.fetch();
			}

			@Override
			public void onPullUpToLoadMore() {
				courseFetcher.fetchMore();
			}
		});
		return view;
	}

	/**
	 * The callback returns the number of courses received, or 0 when the request failed or the
	 * info did not parse into a course array. Both outcomes stop the refresh indicator first.
	 */
	private Fetcher courseFetcher = new Fetcher(new Fetcher.OnFetchCallback() {

		@Override
		public int onSuccess(int pageIndex, CommonProtocol response) {
			recyclerView.onRefreshComplete();

			Course[] courses = JsonUtil.json2Bean(response.info, Course[].class);
			if (courses != null) {
				// Page 0 passes true, so a fresh first page replaces the list instead of adding to
				// it.
				courseAdapter.update(courses, pageIndex == 0);
				return courses.length;
			}
			return 0;
		}

		@Override
		public int onFailure(int pageIndex, CommonProtocol response) {
			recyclerView.onRefreshComplete();
			return 0;
		}
	}) {

		@Override
		protected void fetchData(int pageIndex, int pageSize, HttpClient.HttpCallback callback) {
			NetApi.getTeacherCourseList(teacherId, pageIndex, pageSize, callback);
		}

	};

	@Override
	public void onStart() {
		super.onStart();
		// Fetches every time the fragment starts, so coming back to it reloads the list.
		courseFetcher.fetch();
	}
}

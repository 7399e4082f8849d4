/*
 * Shows a pull-to-refresh list of courses from followed teachers, grouped under date headers. A
 * Fetcher drives loading: fetch refreshes and fetchMore pages on, both calling getAttentionList
 * and passing the parsed Course array to EventAdapter.update, which either replaces or extends the
 * list. The success callback hands back the number of courses received, and the failure callback
 * hands back 0. The adapter marks an item as the start of a date section by comparing its date
 * string with the previous item's, and EventViewHolder shows the header only there.
 */
package com.quavedor.microlesson.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.HotTeacherListActivity;
import com.quavedor.microlesson.activity.TeacherHomeActivity;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Course;
import com.quavedor.microlesson.http.bean.Teacher;
import com.quavedor.microlesson.search.SearchActivity;
import com.quavedor.microlesson.util.Fetcher;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.widget.CourseItemViewHolder;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventsFragment extends Fragment implements View.OnClickListener {

    private View rootView;

    private View emptyView;
    private RecyclerView courseListView;
    private CustomPullToRefreshRecyclerView refreshRecyclerView;

    /**
     * Each callback first stops the refresh indicator, then returns the count of courses received,
     * or 0 when the request fails or parsing yields null.
     */
    private Fetcher eventFetcher = new Fetcher(new Fetcher.OnFetchCallback() {
        @Override
        public int onSuccess(int fetchType, CommonProtocol data) {
            // Stopped before parsing, so the indicator ends even when the data cannot be read.
            refreshRecyclerView.onRefreshComplete();

            Course[] events = JsonUtil.json2Bean(data.info, Course[].class);
            if (events != null) {
                // fetchType 0 表示刷新
                if (fetchType == 0 && events.length <= 0) {
                    // The empty view appears only when a refresh returns nothing; an empty
                    // load-more keeps the items already shown and hides the empty view.
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

                // A refresh replaces the list and a load-more appends: 10 items plus a load-more
                // of 5 gives 15, while a refresh of 5 leaves 5.
                adapter.update(events, fetchType == 0);
                return events.length;
            }
            return 0;
        }

        @Override
        public int onFailure(int fetchType, CommonProtocol data) {

            refreshRecyclerView.onRefreshComplete();
            return 0;
        }
    }) {
        @Override
        protected void fetchData(int fetchType, int offset, HttpClient.HttpCallback callback) {
            // fetchType and offset from the Fetcher are passed straight to the request.
            NetApi.getAttentionList(fetchType, offset, callback);
        }
    };

    EventAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_events, null);

        TextView titleLabel = (TextView) rootView.findViewById(R.id.title_label);
        titleLabel.setText("关注教师的动态");

        emptyView = rootView.findViewById(R.id.empty_view);

        rootView.findViewById(R.id.find_hot_teachers).setOnClickListener(this);
        rootView.findViewById(R.id.search_item).setOnClickListener(this);
        rootView.findViewById(R.id.add_item).setOnClickListener(this);

        refreshRecyclerView = (CustomPullToRefreshRecyclerView) rootView.findViewById(R.id.event_list);
        // The inner RecyclerView of the pull-to-refresh wrapper; layout manager and adapter go on
        // it, not on the wrapper.
        courseListView = refreshRecyclerView.getRefreshableView();
        courseListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new EventAdapter();
        courseListView.setAdapter(adapter);

        // Pull-down runs a refresh and pull-up loads the next page through the same Fetcher.
        refreshRecyclerView.setRefreshCallback(new CustomPullToRefreshRecyclerView.RefreshCallback() {
            @Override
            public void onPullDownToRefresh() {
                eventFetcher.fetch();
            }

            @Override
            public void onPullUpToLoadMore() {
                eventFetcher.fetchMore();
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs a refresh on every start, so returning to the fragment reloads the list from the
        // top.
        eventFetcher.fetch();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        eventFetcher.fetch();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_hot_teachers:
            case R.id.add_item:
                HotTeacherListActivity.show(getActivity());
                break;
            case R.id.search_item:
                // Opens search with the teacher tab preselected and an empty query.
                SearchActivity.show(getActivity(), "", SearchActivity.TAB_INDEX_TEACHER);
                break;
        }
    }

    static class EventViewHolder extends CourseItemViewHolder {

        TextView date;
        TextView teacherName;
        TextView teacherBrief;
        TextView updateTime;
        View divider;
        SimpleDraweeView teacherAvatarInHeader;

        public EventViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The date header and divider show only on the first item of a date section. The header
         * teacher fields are cleared when the course has no teacher.
         */
        void bindData(boolean isFirstInSection, Course course) {
            // Date and divider are toggled on every bind because holders are recycled and may
            // carry a previous item's visibility.
            if (isFirstInSection) {
                date.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                date.setText(course.getDateString(true));
            } else {
                date.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }

            Teacher teacher = course.teacher;
            if (teacher != null) {
                ImageLoader.loadImageAsync(teacherAvatarInHeader, teacher.avatar);
                teacherName.setText(teacher.nickname);
                teacherBrief.setText(teacher.teach_item);
            } else {
                // The Uri cast picks that overload and clears the avatar, so a recycled holder
                // does not show a previous teacher's image.
                teacherAvatarInHeader.setImageURI((Uri) null);
                teacherName.setText("");
                teacherBrief.setText("");
            }
            updateTime.setText(course.getTimeString());

            // The base binding runs last; course is read in onClick, so it is assumed to be stored
            // by this call.
            super.bindData(course);
        }

        @Override
        protected void initViews(View rootView) {
            super.initViews(rootView);
            date = (TextView) itemView.findViewById(R.id.date_header);
            teacherName = (TextView) itemView.findViewById(R.id.teacher_name);
            teacherBrief = (TextView) itemView.findViewById(R.id.teacher_brief);
            updateTime = (TextView) itemView.findViewById(R.id.update_time);
            divider = itemView.findViewById(R.id.course_divider);
            teacherAvatarInHeader = (SimpleDraweeView) itemView.findViewById(R.id.teacher_avatar_in_header);

            // Keeps the course title to one line and sizes its width to the text.
            courseLabel.setSingleLine(true);
            courseLabel.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Hides the base item's avatar, since the teacher header above already shows it.
            teacherAvatar.setVisibility(View.GONE);

            // Routes header taps to this holder's onClick, which handles teacher_header itself.
            rootView.findViewById(R.id.teacher_header).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.teacher_header:
                    // A course without a teacher ignores header taps.
                    if (course.teacher != null) {
                        TeacherHomeActivity.showTeacherPage((Activity) v.getContext(), course.teacher.user_id);
                    }
                    break;
                default:
                    // Any other id falls through to the base holder's click handling.
                    super.onClick(v);
                    break;
            }
        }
    }

    class EventAdapter extends RecyclerView.Adapter<EventViewHolder> {

        private List<Course> courseList = new ArrayList<>();

        @Override
        public int getItemCount() {
            return courseList.size();
        }

        /**
         * Position 0 always starts a section; others start one when their date differs from the
         * previous item's, e.g. dates A, A, B give true, false, true.
         */
        private boolean isFirstInSection(int position) {

            if (position > 0) {
                Course course = courseList.get(position);
                Course lastCourse = courseList.get(position - 1);
                return !course.getDateString(false).equals(lastCourse.getDateString(false));
            }

            return true;
        }

        @Override
        public void onBindViewHolder(EventViewHolder holder, int position) {
            holder.bindData(isFirstInSection(position), courseList.get(position));
        }

        @Override
        public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new EventViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.course_item_with_header, parent, false));
        }

        void update(Course[] courses, boolean isRefresh) {
            if (isRefresh)
                courseList.clear();
            // Appends after the optional clear, so order follows the server response and section
            // starts are recomputed at bind time.
            courseList.addAll(Arrays.asList(courses));
            notifyDataSetChanged();
        }
    }
}

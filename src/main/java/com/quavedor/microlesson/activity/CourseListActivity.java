/*
 * Shows a pull-to-refresh list of courses for either a subject id or a featured course type, with
 * a title and a line of counts above it. The static showCourseList overloads put the extras, and
 * onCreate reads them. For a "jump_to" id it may also request the subject detail, then fills the
 * title bar and label and starts the first fetch. courseFetcher picks the endpoint from subjectId
 * or courseType. Its callback parses each page into CourseAdapter, replacing the rows when the
 * offset is 0 and appending them otherwise.
 */
package com.quavedor.microlesson.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Course;
import com.quavedor.microlesson.http.bean.Subject;
import com.quavedor.microlesson.util.Fetcher;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.widget.CourseItemViewHolder;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;
import com.quavedor.microlesson.widget.view.TitleBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CourseListActivity extends BaseActivity {
    private static final String KEY_SUBJECT_ID = "subject_id";
    private static final String KEY_COURSE_TYPE = "course_type";
    private static final String KEY_TITLE = "title";
    private static final String KEY_CATEGORY_INFO = "category_info";
    private static final String KEY_SUBJECT = "subject";

    private CustomPullToRefreshRecyclerView refreshRecyclerView;
    /**
     * Holds the RecyclerView taken from refreshRecyclerView, so item clicks must be wired inside
     * each item's view holder.
     */
    private RecyclerView courseList;//使用RecyclerView的后果，就是无法设置OnItemClickListener，只能在每个Item的逻辑中自己想办法
    CourseAdapter adapter;
    private String subjectId;
    private int courseType;
    private CategoryInfo categoryInfo;
    private Subject subject;
    private String title;
    private TitleBar titleBar;
    private TextView subjectLabel;

    /**
     * Both callbacks end the refresh animation first, so it stops even when parsing fails. Each
     * returns to Fetcher the number of courses received, which is 0 on failure or on an unparsable
     * body.
     */
    private Fetcher courseFetcher = new Fetcher(new Fetcher.OnFetchCallback() {
        @Override
        public int onSuccess(int offset, CommonProtocol protocol) {
            refreshRecyclerView.onRefreshComplete();
            Course[] courses = JsonUtil.json2Bean(protocol.info, Course[].class);
            if (courses != null) {
                // A pull-down refresh runs at offset 0 and replaces the old rows. A later page at
                // a nonzero offset is appended after the rows already shown.
                adapter.update(courses, offset == 0);
                return courses.length;
            }

            return 0;
        }

        @Override
        public int onFailure(int offset, CommonProtocol protocol) {
            refreshRecyclerView.onRefreshComplete();
            return 0;
        }
    }) {
        // subjectId takes priority over courseType. If subjectId is empty and courseType is not
        // above 0 (its default is -1), no request is made and neither callback runs.
        @Override
        protected void fetchData(int offset, int size, HttpClient.HttpCallback httpCallback) {
            if (!TextUtils.isEmpty(subjectId)) {
                NetApi.getCourseList(subjectId, offset, size, httpCallback);
            } else if (courseType > 0) {
                NetApi.getMoreFeaturedCourses(courseType, offset, size, httpCallback);
            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_course_list);

        titleBar = (TitleBar) findViewById(R.id.subject_title);

        Intent intent = getIntent();
        if (intent != null) {
            subjectId = intent.getStringExtra(KEY_SUBJECT_ID);
            // Falls back to the "jump_to" extra when no subject id was passed. The title and
            // counts are then filled in when the detail response arrives, not here.
            if (TextUtils.isEmpty(subjectId) && !TextUtils.isEmpty(intent.getStringExtra("jump_to"))) {
                subjectId = intent.getStringExtra("jump_to");
                NetApi.getKnowledgeDetail(subjectId, new HttpClient.HttpCallback(){

                    @Override
                    public void onSuccess(CommonProtocol protocol) {
                        Subject subject = JsonUtil.json2Bean(protocol.info, Subject.class);
                        if (subject == null) return;
                        titleBar.setTitle(subject.name);
                        subjectLabel.setVisibility(View.VISIBLE);
                        // Builds HTML that shows the course count and the study count with the
                        // numbers in the accent colour. The same markup is built again for the
                        // Subject and CategoryInfo cases below.
                        String content = "<font color=#2BCAD9>" + subject.course_num + "</font> <font color=#666666>个微课,</font>"
                                + " <font color=#2BCAD9>" + subject.study_num + "</font> <font color=#666666>次学习</font>";
                        subjectLabel.setText(Html.fromHtml(content));
                    }

                    @Override
                    public void onFailure(CommonProtocol protocol) {

                    }
                });
            }
            // A missing course type reads as -1, which fetchData treats as absent.
            courseType = intent.getIntExtra(KEY_COURSE_TYPE, -1);
            title = intent.getStringExtra(KEY_TITLE);
            categoryInfo = intent.getParcelableExtra(KEY_CATEGORY_INFO);
            subject = intent.getParcelableExtra(KEY_SUBJECT);
        }
        subjectLabel = (TextView) findViewById(R.id.subject_info);
        // Sets the title from the extra first. The Subject or CategoryInfo branch below then
        // overrides it, and Subject wins when both are present.
        titleBar.setTitle(title);
        if (null != subject) {
            subjectLabel.setVisibility(View.VISIBLE);
            // The Subject's id replaces any id read from the extras, so fetchData loads that
            // subject's courses.
            subjectId = subject.id;
            titleBar.setTitle(subject.name);
            String content = "<font color=#2BCAD9>" + subject.course_num + "</font> <font color=#666666>个微课,</font>"
                    + " <font color=#2BCAD9>" + subject.study_num + "</font> <font color=#666666>次学习</font>";
            subjectLabel.setText(Html.fromHtml(content));
        }
        else if (categoryInfo != null) {
            titleBar.setTitle(categoryInfo.label);
            String content = "<font color=#2BCAD9>" + categoryInfo.courseCount + "</font> <font color=#666666>个微课,</font>"
                    + " <font color=#2BCAD9>" + categoryInfo.learntCount + "</font> <font color=#666666>次学习</font>";
            subjectLabel.setText(Html.fromHtml(content));
        }

        refreshRecyclerView = (CustomPullToRefreshRecyclerView) findViewById(R.id.course_list);
        courseList = refreshRecyclerView.getRefreshableView();
        courseList.setHasFixedSize(true);
        courseList.setLayoutManager(new LinearLayoutManager(this));

        adapter = new CourseAdapter();
        courseList.setAdapter(adapter);
        refreshRecyclerView.setRefreshCallback(new CustomPullToRefreshRecyclerView.RefreshCallback() {
            @Override
            public void onPullDownToRefresh() {
                courseFetcher.fetch();
            }

            @Override
            public void onPullUpToLoadMore() {
                courseFetcher.fetchMore();
            }
        });
        // Initial load at offset 0. It runs after the adapter is attached, because the callback
        // writes into that adapter.
        courseFetcher.fetch();
    }


    /**
     * Opens the list for a subject id, with optional category info for the title and counts.
     */
    public static void showCourseList(Activity activityContext, String subjectId, CategoryInfo categoryInfo) {
        Intent intent = new Intent();
        intent.setClass(activityContext, CourseListActivity.class);
        intent.putExtra(KEY_SUBJECT_ID, subjectId);
        intent.putExtra(KEY_CATEGORY_INFO, categoryInfo);
        activityContext.startActivity(intent);
    }

    /**
     * Opens the list for a featured course type, with category info for the title and counts.
     */
    public static void showCourseList(Activity activityContext, int courseType, CategoryInfo categoryInfo) {
        Intent intent = new Intent();
        intent.setClass(activityContext, CourseListActivity.class);
        intent.putExtra(KEY_COURSE_TYPE, courseType);
        intent.putExtra(KEY_CATEGORY_INFO, categoryInfo);
        activityContext.startActivity(intent);
    }

    /**
     * Opens the list for a course type with a plain title and no counts.
     */
    public static void showCourseList(Activity activityContext, int courseType, String title) {
        Intent intent = new Intent();
        intent.setClass(activityContext, CourseListActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_COURSE_TYPE, courseType);
        activityContext.startActivity(intent);
    }
    /**
     * Opens the list from a full Subject, whose id, name and counts onCreate uses directly.
     */
    public static void showCourseList(Activity activityContext, Subject subject) {
        Intent intent = new Intent();
        intent.setClass(activityContext, CourseListActivity.class);
        intent.putExtra(KEY_SUBJECT, subject);
        activityContext.startActivity(intent);
    }

    class CourseAdapter extends RecyclerView.Adapter<CourseItemViewHolderWithSingleLineLabel> {
        /**
         * This list of courses shadows the activity's RecyclerView field of the same name inside
         * the adapter.
         */
        List<Course> courseList;

        public CourseAdapter() {
            courseList = new ArrayList<>();
        }

        @Override
        public CourseItemViewHolderWithSingleLineLabel onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CourseItemViewHolderWithSingleLineLabel(LayoutInflater.from(CourseListActivity.this).inflate(R.layout.course_list_item_view, parent, false));
        }

        @Override
        public void onBindViewHolder(CourseItemViewHolderWithSingleLineLabel holder, int position) {
            holder.bindData(courseList.get(position));
        }

        /**
         * Passing set as true clears the list before adding. notifyDataSetChanged then rebinds
         * every visible row.
         */
        void update(Course[] courses, boolean set) {
            if (set) this.courseList.clear();
            this.courseList.addAll(Arrays.asList(courses));
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return courseList.size();
        }
    }

    /**
     * Same course row as CourseItemViewHolder, but the label is forced onto one line and sized to
     * its text.
     */
    static class CourseItemViewHolderWithSingleLineLabel extends CourseItemViewHolder {

        public CourseItemViewHolderWithSingleLineLabel(View view) {
            super(view);
        }

        @Override
        protected void initViews(View view) {
            super.initViews(view);
            courseLabel.setSingleLine(true);
            // Changes the existing layout params in place, before the view is laid out, so no
            // setLayoutParams call is needed.
            courseLabel.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

    }

    /**
     * Title and counts passed through the intent. The parcel constructor must read the fields in
     * the same order writeToParcel writes them: label, courseCount, then learntCount.
     */
    public static class CategoryInfo implements Parcelable {
        public String label;
        public int courseCount;
        public int learntCount;

        public CategoryInfo() {
        }

        private CategoryInfo(Parcel in) {
            label = in.readString();
            courseCount = in.readInt();
            learntCount = in.readInt();
        }

        public static final Creator<CategoryInfo> CREATOR = new Creator<CategoryInfo>() {
            @Override
            public CategoryInfo createFromParcel(Parcel in) {
                return new CategoryInfo(in);
            }

            @Override
            public CategoryInfo[] newArray(int size) {
                return new CategoryInfo[size];
            }
        };

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(label);
            dest.writeInt(courseCount);
            dest.writeInt(learntCount);
        }
    }
}

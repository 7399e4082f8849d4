/*
 * Shows a paged list of hot teachers with pull-down to reload and pull-up to load more, both
 * driven by a Fetcher that calls getHotTeachers. Page 0 replaces the adapter's array and later
 * pages are merged onto it. Each row binds one Teacher, opens that teacher's page on tap and can
 * follow the teacher through a network call that updates the shared Teacher object.
 */
package com.quavedor.microlesson.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Teacher;
import com.quavedor.microlesson.util.Fetcher;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;

public class HotTeacherListActivity extends BaseActivity {
    private CustomPullToRefreshRecyclerView refreshRecyclerView;
    private RecyclerView hotTeacherListView;
    private TeacherAdapter teacherAdapter;
    /**
     * onSuccess returns how many teachers were received, and 0 when the response is empty or the
     * request failed. An empty or null first page empties the list; a later one leaves it.
     */
    private Fetcher hotTeacherFetcher = new Fetcher(new Fetcher.OnFetchCallback() {
        @Override
        public int onSuccess(int page, CommonProtocol protocol) {
            refreshRecyclerView.onRefreshComplete();
            Teacher[] teachers = JsonUtil.json2Bean(protocol.info, Teacher[].class);
            if (teachers != null && teachers.length > 0) {
                // Any page above 0 is a load-more and is merged behind the current rows; page 0 is
                // a refresh and replaces them.
                if (page > 0) {
                    teacherAdapter.append(teachers);
                } else {
                    teacherAdapter.update(teachers);
                }
                return teachers.length;
            } else {
                if (page == 0) {
                    teacherAdapter.update(new Teacher[0]);
                }
                return 0;
            }
        }

        @Override
        public int onFailure(int page, CommonProtocol protocol) {
            // A failed page leaves the rows already shown untouched.
            refreshRecyclerView.onRefreshComplete();
            return 0;
        }
    }) {
        @Override
        protected void fetchData(int page, int pageSize, HttpClient.HttpCallback callback) {
            NetApi.getHotTeachers(page, pageSize, callback);
        }
    };

    static class TeacherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SimpleDraweeView teacherAvatar;
        TextView teacherLabel;
        TextView courseLabel;
        TextView followButton;
        View rootView;
        /**
         * The teacher currently bound; it changes whenever RecyclerView recycles this holder for
         * another row.
         */
        Teacher teacher;

        public TeacherViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            teacherAvatar = (SimpleDraweeView) itemView.findViewById(R.id.teacher_avatar);
            teacherLabel = (TextView) itemView.findViewById(R.id.teacher_name);
            courseLabel = (TextView) itemView.findViewById(R.id.courses);
            followButton = (TextView) itemView.findViewById(R.id.follow_button);
            followButton.setOnClickListener(this);
            this.rootView.setOnClickListener(this);
        }

        void bindItem(Teacher teacher) {
            this.teacher = teacher;
            ImageLoader.loadImageAsync(teacherAvatar, teacher.avatar);
            teacherLabel.setText(teacher.nickname);
            courseLabel.setText(teacher.teach_item);
            // The icon is reset on every bind, so a recycled holder never keeps the previous
            // teacher's follow state.
            followButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, this.teacher.isFollowed() ? R.drawable.icon_followed : R.drawable.icon_follow, 0);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.follow_button:
                    // Only an unfollowed teacher triggers a request; tapping an already followed
                    // teacher does nothing.
                    if (!teacher.isFollowed()) {
                        // Captured because the holder may be rebound to another teacher before the
                        // response arrives; the result is written to the teacher that was tapped.
                        final Teacher followed = teacher;
                        ProgressUtil.show(view.getContext(), "");
                        NetApi.followUser(followed.user_id, new HttpClient.HttpCallback() {
                            @Override
                            public void onFailure(CommonProtocol protocol) {
                                ProgressUtil.dismiss();
                            }

                            @Override
                            public void onSuccess(CommonProtocol protocol) {
                                followed.followed = 1;
                                // The icon is changed only if this holder still shows that
                                // teacher; otherwise the next bind picks up followed = 1 from the
                                // shared object.
                                if (teacher == followed) followButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_followed, 0);
                                ProgressUtil.dismiss();
                            }
                        });
                    }
                    break;
                default:
                    // Any click other than the follow button, which here is the row itself, opens
                    // the teacher page; the cast holds because rows are inflated with this
                    // activity as their context.
                    TeacherHomeActivity.showTeacherPage((Activity) rootView.getContext(), teacher.user_id);
                    break;
            }
        }
    }

    class TeacherAdapter extends RecyclerView.Adapter<TeacherViewHolder> {
        Teacher[] teachers;

        @Override
        public int getItemCount() {
            // The array is null until the first page arrives, which counts as an empty list.
            return teachers == null ? 0 : teachers.length;
        }

        @Override
        public void onBindViewHolder(TeacherViewHolder holder, int position) {
            holder.bindItem(this.teachers[position]);
        }

        @Override
        public TeacherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(HotTeacherListActivity.this).inflate(R.layout.hot_teacher_list_item_with_following_layout, parent, false);
            return new TeacherViewHolder(v);
        }

        void update(Teacher[] newTeachers) {
            this.teachers = newTeachers;
            this.notifyDataSetChanged();
        }

        void append(Teacher[] moreTeachers) {
            if (this.teachers == null) {
                update(moreTeachers);
                return;
            }
            // With 20 rows and 10 more, copyOf gives a 30-slot array holding the first 20, and
            // arraycopy fills slots 20 to 29.
            Teacher[] merged = Arrays.copyOf(this.teachers, this.teachers.length + moreTeachers.length);
            System.arraycopy(moreTeachers, 0, merged, this.teachers.length, moreTeachers.length);
            this.teachers = merged;
            this.notifyDataSetChanged();
        }
    }

    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, HotTeacherListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_teacher_list);
        refreshRecyclerView = (CustomPullToRefreshRecyclerView) findViewById(R.id.hot_teacher_list);
        hotTeacherListView = refreshRecyclerView.getRefreshableView();
        hotTeacherListView.setLayoutManager(new LinearLayoutManager(this));
        teacherAdapter = new TeacherAdapter();
        hotTeacherListView.setAdapter(teacherAdapter);
        refreshRecyclerView.setRefreshCallback(new CustomPullToRefreshRecyclerView.RefreshCallback() {
            @Override
            public void onPullDownToRefresh() {
                hotTeacherFetcher.fetch();
            }

            @Override
            public void onPullUpToLoadMore() {
                hotTeacherFetcher.fetchMore();
            }
        });
        // Loads page 0 when the screen opens; later loads come from the pull gestures.
        hotTeacherFetcher.fetch();
    }
}

/*
 * Shows the user's courses of one type in a pull-to-refresh list, with per-row download,
 * unfavorite, teacher-page and course-detail actions. show() stores the type's ordinal in the
 * fragment arguments, onCreate turns it back into the type field, and onCreateView wires the list
 * and its refresh gestures to courseFetcher. onStart and each pull gesture make courseFetcher ask
 * the server for the list, or for the DOWNLOADED type build it from DownloadManager and
 * DownloadingMonitor. Either way the result arrives as JSON, is parsed into Course[] and is given
 * to CourseAdapter, whose view holders read the same type field to decide what each row shows.
 */
package com.quavedor.microlesson.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.CourseDetailActivity;
import com.quavedor.microlesson.activity.MyCourseActivity;
import com.quavedor.microlesson.activity.TeacherHomeActivity;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Course;
import com.quavedor.microlesson.http.bean.Video;
import com.quavedor.microlesson.util.Fetcher;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.NetworkUtil;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.util.ToastUtil;
import com.quavedor.microlesson.video.DownloadManager;
import com.quavedor.microlesson.video.DownloadingMonitor;
import com.quavedor.microlesson.video.hls.VideoDownloadTask;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MyCoursesFragment extends Fragment {

    /**
     * Argument key under which show() stores the course type as its ordinal, read back in
     * onCreate.
     */
    public static final String KEY_TYPE = "course_type";
    /**
     * Sent as the second argument to NetApi.favorite when the cancel-favorite button is tapped.
     */
    private static final int CANCEL_FAVORITE = 1;

    /**
     * Stays NONE until onCreate finds arguments. fetchData and every view holder branch on it, so
     * it must be set before the views are built.
     */
    private MyCourseActivity.CourseType type = MyCourseActivity.CourseType.NONE;
    private CustomPullToRefreshRecyclerView refreshRecyclerView;
    private RecyclerView courseListView;
    CourseAdapter adapter;

    /**
     * Swaps a new instance into R.id.container. commitAllowingStateLoss does not throw if the
     * activity has already saved its state, but the change can then be lost on restore.
     */
    public static void show(FragmentActivity fragmentActivity, MyCourseActivity.CourseType type) {
        Fragment fragment = new MyCoursesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type.ordinal());
        fragment.setArguments(bundle);
        fragmentActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key falls back to ordinal 0, the first CourseType constant. An ordinal
            // outside the enum's range would throw ArrayIndexOutOfBoundsException.
            type = MyCourseActivity.CourseType.values()[bundle.getInt(KEY_TYPE, 0)];
        }
    }

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout_ attributes on the layout's root are not
        // applied here.
        rootView = inflater.inflate(R.layout.recycler_view, null);
        refreshRecyclerView = (CustomPullToRefreshRecyclerView) rootView.findViewById(R.id.recycler_view);
        courseListView = refreshRecyclerView.getRefreshableView();

        // Tells RecyclerView that adapter changes never resize the list itself, which lets it skip
        // relayout of the whole view.
        courseListView.setHasFixedSize(true);
        courseListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new CourseAdapter();
        courseListView.setAdapter(adapter);
        // Pull-down runs fetch, which reloads from the first page, and pull-up runs fetchMore for
        // the next batch. Both report back through the Fetcher callbacks below, which end the
        // refresh indicator.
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

        return rootView;
    }

    /**
     * Holds the course rows in memory. Every change redraws the whole list through
     * notifyDataSetChanged rather than single-row notifications.
     */
    class CourseAdapter extends RecyclerView.Adapter<MyCourseViewHolder> {
        private List<Course> courseList = new ArrayList<>();

        @Override
        public int getItemCount() {
            return courseList.size();
        }

        @Override
        public void onBindViewHolder(MyCourseViewHolder holder, int position) {
            holder.bindData(courseList.get(position));
        }

        @Override
        public MyCourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyCourseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.course_mine_card_item_view, parent, false));
        }

        /**
         * Drops the first entry equal to the given course. A course not in the list leaves it
         * unchanged, but the list is still redrawn.
         */
        void remove(Course course) {
            courseList.remove(course);
            notifyDataSetChanged();
        }

        /**
         * With reset true the list is replaced, otherwise the courses are appended. For example,
         * 10 rows plus a later page of 5 gives 15, while a reset with 5 gives 5.
         */
        void update(Course[] courses, boolean reset) {
            if (reset) {
                courseList.clear();
            }
            courseList.addAll(Arrays.asList(courses));
            notifyDataSetChanged();
        }
    }

    /**
     * One course row. Visibility that depends only on the fragment's type is set once at
     * construction, and bindData fills in per-course content each time the holder is reused.
     */
    class MyCourseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView courseLabel;
        TextView playTime;
        TextView courseCostLabel;
        TextView learnCount;
        TextView downloadButton;
        ProgressWheel progressWheel;
        TextView cancelFavorite;
        SimpleDraweeView teacherAvatar;
        View learnCountLabel;
        View orderSnLabel;
        TextView orderSn;
        private DownloadManager.DownloadInfo downloadInfo;
        private Course course;
        View rootView;

        public MyCourseViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            courseLabel = (TextView) itemView.findViewById(R.id.course_label);
            playTime = (TextView) itemView.findViewById(R.id.play_time);
            courseCostLabel = (TextView) itemView.findViewById(R.id.course_cost);
            learnCount = (TextView) itemView.findViewById(R.id.learnt_count);
            progressWheel = (ProgressWheel) itemView.findViewById(R.id.progress_wheel);
            downloadButton = (TextView) itemView.findViewById(R.id.download_button);
            cancelFavorite = (TextView) itemView.findViewById(R.id.cancel_favorite);
            teacherAvatar = (SimpleDraweeView) itemView.findViewById(R.id.teacher_avatar);
            learnCountLabel = itemView.findViewById(R.id.learn_count_label);
            orderSnLabel = itemView.findViewById(R.id.order_sn_label);
            orderSn = (TextView) itemView.findViewById(R.id.order_sn);

            // Purchased rows show the order number in place of the learn count. INVISIBLE keeps
            // the learn-count space in the layout, while GONE removes the order-number views in
            // the other types.
            if (MyCourseActivity.CourseType.PURCHASED == type) {
                learnCountLabel.setVisibility(View.INVISIBLE);
                learnCount.setVisibility(View.INVISIBLE);
                orderSnLabel.setVisibility(View.VISIBLE);
                orderSn.setVisibility(View.VISIBLE);
            } else {
                learnCountLabel.setVisibility(View.VISIBLE);
                learnCount.setVisibility(View.VISIBLE);
                orderSnLabel.setVisibility(View.GONE);
                orderSn.setVisibility(View.GONE);
            }

            // Favorite rows get a cancel-favorite button and no download button; every other type
            // shows the download button.
            cancelFavorite.setVisibility(MyCourseActivity.CourseType.FAVORITE == type ? View.VISIBLE : View.GONE);
            downloadButton.setVisibility(MyCourseActivity.CourseType.FAVORITE == type ? View.GONE : View.VISIBLE);
            teacherAvatar.setOnClickListener(this);
            cancelFavorite.setOnClickListener(this);
            downloadButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * Except in the DOWNLOADED list, the status is forced to ONLINE, so rows elsewhere always
         * show the plain download button. A progress callback is registered only while a download
         * is running and removed otherwise, so a reused holder stops listening for its previous
         * course.
         */
        private void bindDownloadStatus() {
            downloadInfo = DownloadManager.getDownloadInfo(course);
            if (MyCourseActivity.CourseType.DOWNLOADED != type) {
                downloadInfo.downloadStatus = DownloadManager.DownloadStatus.ONLINE;
            }

            switch (downloadInfo.downloadStatus) {
                case DOWNLOADING:
                    DownloadingMonitor.registerDownloadProgressCallback(course, videoDownloadProgressCallback);
                    break;
                default:
                    DownloadingMonitor.unregisterDownloadProgressCallback(course, videoDownloadProgressCallback);
                    break;
            }

            updateDownloadUI(downloadInfo.downloadStatus, downloadInfo.progress);
        }

        /**
         * Everything is reset to the default look before the switch because holders are reused,
         * and a row that was downloading would otherwise keep its dark background and white text.
         * ONLINE and any other status not listed fall to default.
         */
        private void updateDownloadUI(DownloadManager.DownloadStatus downloadStatus, int progress) {
            rootView.setBackgroundColor(getResources().getColor(R.color.pure_white));
            downloadButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            progressWheel.setVisibility(View.GONE);
            Resources resources = getResources();
            courseLabel.setTextColor(resources.getColor(R.color.font_color_black));
            downloadButton.setTextColor(resources.getColor(R.color.font_color_black));

            switch (downloadStatus) {
                default:
                    downloadButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_download_inactive, 0, 0, 0);
                    downloadButton.setText(R.string.download);
                    break;
                case FAILURE:
                    downloadButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_download_inactive, 0, 0, 0);
                    downloadButton.setText(R.string.continue_download);
                    break;
                case DOWNLOADING:
                    // A downloading row gets a translucent dark overlay with white text and a
                    // visible progress wheel.
                    rootView.setBackgroundColor(Color.parseColor("#AA000000"));
                    downloadButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    courseLabel.setTextColor(resources.getColor(R.color.font_color_white));
                    downloadButton.setTextColor(resources.getColor(R.color.font_color_white));
                    downloadButton.setText(R.string.cancel_download);
                    progressWheel.setVisibility(View.VISIBLE);
                    // Progress arrives as a percentage and the wheel takes a fraction, so 45
                    // becomes 0.45.
                    progressWheel.setProgress(progress / 100.0f);
                    break;
                case FINISHED:
                    downloadButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    downloadButton.setText(R.string.delete_downloaded2);
                    break;
            }
        }

        /**
         * Fills the row from a course, then refreshes its download state. Ordering matters because
         * bindDownloadStatus reads this.course.
         */
        public void bindData(Course course) {
            this.course = course;
            courseLabel.setText(course.name);
            playTime.setText(course.duration);
            // Appending "" turns the int into text, so setText does not treat the number as a
            // string resource id.
            learnCount.setText(course.study_num + "");
            if (course.isFree()) {
                courseCostLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_cost_free, 0, 0, 0);
                courseCostLabel.setText("");
            } else {
                // Paid courses clear the free icon that a reused row may still carry and show the
                // price string.
                courseCostLabel.setCompoundDrawables(null, null, null, null);
                courseCostLabel.setText(course.getPriceString());
            }

            cancelFavorite.setTag(course);
            if (course.teacher != null) {
                ImageLoader.loadImageAsync(teacherAvatar, course.teacher.avatar);
            } else {
                // Clears the avatar when there is no teacher, so a reused row does not keep the
                // previous course's picture.
                teacherAvatar.setImageURI((Uri) null);
            }
            bindDownloadStatus();
            orderSn.setText(this.course.order_sn);
        }

        /**
         * Shared by the monitor registration and by downloads started from this row. The course_id
         * check ignores updates for a course this holder no longer shows. The null-activity check
         * stops updateDownloadUI, which calls getResources, from running after the fragment is
         * detached.
         */
        DownloadingMonitor.VideoDownloadProgressCallback videoDownloadProgressCallback = new DownloadingMonitor.VideoDownloadProgressCallback() {
            @Override
            public void onProgressUpdate(int progress, Course course) {
                if (MyCourseViewHolder.this.course.course_id.equals(course.course_id)) {
                    downloadInfo = DownloadManager.getDownloadInfo(course);
                    if (getActivity() == null) return;
                    updateDownloadUI(downloadInfo.downloadStatus, progress);
                }
            }
        };

        /**
         * Handles taps on the avatar, cancel-favorite button, download button and the row itself.
         * The download action is chosen by matching the button's current text to string resources,
         * so the text set in updateDownloadUI decides what a tap does.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.download_button:
                    String str = ((TextView) v).getText().toString();
                    // A finished download is deleted. In the DOWNLOADED list its row is also
                    // removed; in other lists the redraw just turns the button back to the
                    // download state.
                    if (getString(R.string.delete_downloaded2).equals(str)) {
                        DownloadManager.deleteDownloaded(course);
                        if (MyCourseActivity.CourseType.DOWNLOADED == type) {
                            adapter.courseList.remove(course);
                        }
                        adapter.notifyDataSetChanged();
                    } else if (getString(R.string.cancel_download).equals(str)) {
                        // Cancels the running task for this course. The row is redrawn when the
                        // monitor reports the new status.
                        VideoDownloadTask.cancel(course.course_id);
                    } else if (getString(R.string.continue_download).equals(str)) {
                        // Stops here when the network check does not allow downloading on the
                        // current connection.
                        if (!NetworkUtil.allowMobileDownloading(getActivity(), "enable_mobile_downloading"))
                            return;

                        // Resuming a failed download fetches the video info again and starts a new
                        // task that reports through this row's callback. Success or failure, the
                        // progress dialog is dismissed.
                        NetApi.getVideoDownloadInfo(getActivity(), course.course_id, new HttpClient.HttpCallback() {
                            @Override
                            public void onFailure(CommonProtocol protocol) {
                                ProgressUtil.dismiss();
                            }

                            @Override
                            public void onSuccess(CommonProtocol protocol) {
                                Video video = JsonUtil.json2Bean(protocol.info, Video.class);
                                if (video != null) {
                                    ToastUtil.show("下载开始...");
                                    VideoDownloadTask.newTask(video, course).download(videoDownloadProgressCallback);
                                }
                                ProgressUtil.dismiss();
                            }
                        });

                    } else {

                        // A fresh download is refused, with a toast, when DownloadManager says the
                        // course cannot be downloaded again. The network check and server request
                        // then follow the same path as resuming.
                        if (!DownloadManager.downloadable(course)) {
                            ToastUtil.show("您已经下载该课程了...");
                            return;
                        }

                        if (!NetworkUtil.allowMobileDownloading(getActivity(), "enable_mobile_downloading"))
                            return;

                        NetApi.getVideoDownloadInfo(getActivity(), course.course_id, new HttpClient.HttpCallback() {
                            @Override
                            public void onFailure(CommonProtocol protocol) {
                                ProgressUtil.dismiss();
                            }

                            @Override
                            public void onSuccess(CommonProtocol protocol) {
                                Video video = JsonUtil.json2Bean(protocol.info, Video.class);
                                if (video != null) {
                                    ToastUtil.show("下载开始...");
                                    VideoDownloadTask.newTask(video, course).download(videoDownloadProgressCallback);
                                }
                                ProgressUtil.dismiss();
                            }
                        });
                    }
                    break;
                case R.id.cancel_favorite:
                    // The row is removed only after the server confirms the unfavorite. A failure
                    // leaves the list unchanged with no message.
                    NetApi.favorite(course.course_id, CANCEL_FAVORITE, new HttpClient.HttpCallback() {
                        @Override
                        public void onFailure(CommonProtocol protocol) {

                        }

                        @Override
                        public void onSuccess(CommonProtocol protocol) {
                            adapter.remove(course);
                        }
                    });
                    break;
                case R.id.teacher_avatar:
                    if (course.teacher != null)
                        TeacherHomeActivity.showTeacherPage(((Activity) v.getContext()), course.teacher.user_id);
                    break;
                default:
                    // Reached by taps on the row itself, which open the course detail page.
                    if (course != null)
                        CourseDetailActivity.show(getActivity(), course.course_id, course.name);
                    break;
            }

        }
    }

    /**
     * Parses each result as Course[] and returns the number of courses to Fetcher, or 0 when the
     * request failed or the JSON did not parse. reqCode 0 marks a first-page load, so the adapter
     * replaces its rows; any other code appends.
     */
    private Fetcher courseFetcher = new Fetcher(new Fetcher.OnFetchCallback() {
        @Override
        public int onFailure(int reqCode, CommonProtocol protocol) {
            ProgressUtil.dismiss();
            refreshRecyclerView.onRefreshComplete();
            return 0;
        }

        @Override
        public int onSuccess(int reqCode, CommonProtocol protocol) {
            ProgressUtil.dismiss();
            refreshRecyclerView.onRefreshComplete();
            Course[] courseList = JsonUtil.json2Bean(protocol.info, Course[].class);
            if (courseList != null) {
                adapter.update(courseList, reqCode == 0);
                return courseList.length;
            }
            return 0;
        }
    }) {
        @Override
        protected void fetchData(int reqCode, int length, final HttpClient.HttpCallback callback) {
            // Shown for every request. Both callbacks above dismiss it and end the pull-to-refresh
            // animation.
            ProgressUtil.show(getActivity(), "");
            if (MyCourseActivity.CourseType.DOWNLOADED == type) {
                // Downloaded courses are all local, so there is no further page to load
                if (reqCode > 0) {
                    // The null protocol is never read, because onFailure above only dismisses the
                    // dialog and stops the refresh animation.
                    callback.onFailure(null);
                } else {
                    // Builds the list locally, with courses still downloading first and then the
                    // finished ones from the map. The list is turned into JSON inside a
                    // CommonProtocol, so it goes through the same onSuccess parsing as server
                    // data.
                    DownloadManager.getDownloadedCourses(new DownloadManager.OnDownloadCourseFetched() {
                        @Override
                        public void onFetched(Map<String,DownloadManager.DownloadInfo> videoInfoMap) {
                            List<Course> courses = new ArrayList<>();
                            courses.addAll(DownloadingMonitor.getDownloadingCourses());
                            for(DownloadManager.DownloadInfo videoInfo: videoInfoMap.values()) {
                                courses.add(videoInfo.course);
                            }
                            String courseStr = new Gson().toJson(courses.toArray());
                            CommonProtocol protocol = new CommonProtocol();
                            protocol.info = courseStr;
                            callback.onSuccess(protocol);
                        }
                    });
                }
            } else {
                // Other types are requested from the server with the page code and length Fetcher
                // supplies.
                NetApi.getMyCourses(type, reqCode, length, callback);
            }

        }
    };

    private void getDownloadCourses(HttpClient.HttpCallback callback) {}

    @Override
    public void onStart() {
        super.onStart();
        courseFetcher.fetch();
    }


}

/*
 * Shows a paged list of one teacher's timeline posts inside a pull-to-refresh list. A Fetcher
 * requests pages through NetApi using the stored teacher id. Its callback parses the JSON into
 * Timeline objects and hands them to TimelineAdapter, which replaces the rows on page 0 and
 * appends them otherwise. Each TimelineViewHolder fills in the author, the text, an optional
 * course block and a grid of pictures; the grid's height comes from the cell size worked out in
 * onCreate. Pull-down calls fetch, pull-up calls fetchMore, and tapping a row opens the detail
 * screen.
 */
package com.quavedor.microlesson.timeline;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.fragment.FragmentDelegate;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Course;
import com.quavedor.microlesson.http.bean.Timeline;
import com.quavedor.microlesson.util.Fetcher;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimelineListFragment extends FragmentDelegate {
    private int screenHeight;
    private int screenWidth;
    private CustomPullToRefreshRecyclerView refreshRecyclerView;
    private RecyclerView recyclerView;
    private TimelineAdapter adapter;
    private String teacherId;
    /**
     * Column count of each row's picture grid. It also divides the available width when cells are
     * sized, so changing it changes both.
     */
    public static final int CATEGORY_SPAN_COUNT = 3;
    private int categoryItemWidth;
    /**
     * Height of one picture-grid row in pixels. Cells are square, so it equals categoryItemWidth.
     */
    private int categoryHeightOnce;

    /**
     * Drives paging: fetchData supplies the request, and the callback turns each response into
     * adapter updates. Both callbacks end the refresh indicator, so it stops after a success and
     * after a failure.
     */
    Fetcher timelineFetch = new Fetcher(new Fetcher.OnFetchCallback() {
        // Returns how many posts the page held, or 0 when the info JSON does not parse, so the
        // Fetcher gets the count for that page. Page 0 is a fresh load, so the adapter drops the
        // old rows before adding the new ones.
        @Override
        public int onSuccess(int page, CommonProtocol protocol) {
            refreshRecyclerView.onRefreshComplete();
            Timeline[] timelines = JsonUtil.json2Bean(protocol.info, Timeline[].class);
            if (timelines != null) {
                adapter.updateData(timelines, page == 0);
                return timelines.length;
            }
            return 0;
           }

        @Override
        public int onFailure(int page, CommonProtocol protocol) {
            refreshRecyclerView.onRefreshComplete();
            return 0;
        }
    }) {
        // Reads teacherId when each request is made. setTeacherId has to run before the first
        // fetch in onCreateView for the right teacher's posts to load.
        @Override
        protected void fetchData(int page, int pageSize, HttpClient.HttpCallback callback) {
            NetApi.getTimelineList(teacherId,page,pageSize, callback);
        }
    };


    @Override
    public String getTitle() {
        return "动态";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        screenWidth = point.x;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        Resources resources = getResources();
        // Width of one grid column: the screen width minus a border on each side, split into
        // three. For example, a 1080 px screen with a 15 px border gives (1080 - 30) / 3 = 350 px.
        // Integer division drops any remainder.
        categoryItemWidth = (screenWidth - resources.getDimensionPixelSize(R.dimen.timeline_border_width) * 2) / CATEGORY_SPAN_COUNT;
        categoryHeightOnce = categoryItemWidth;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_timeline, null);
        refreshRecyclerView = (CustomPullToRefreshRecyclerView) view.findViewById(R.id.timeline_list_view);
        recyclerView = refreshRecyclerView.getRefreshableView();
        recyclerView.setHasFixedSize(true);
        // Rows are stacked vertically; each nested picture grid uses its own GridLayoutManager.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TimelineAdapter();
        recyclerView.setAdapter(adapter);
        // Pull-down restarts paging from the first page through fetch, and pull-up asks for the
        // next page through fetchMore.
        refreshRecyclerView.setRefreshCallback(new CustomPullToRefreshRecyclerView.RefreshCallback() {
            @Override
            public void onPullDownToRefresh() {
                timelineFetch.fetch();
            }

            @Override
            public void onPullUpToLoadMore() {
                timelineFetch.fetchMore();
            }
        });
            // Loads the first page as soon as the view exists, before any pull gesture.
            timelineFetch.fetch();
        return view;
    }

    @Override
    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    /**
     * Holds the posts gathered across pages. Rows reach it only through updateData, which the
     * Fetcher callback calls.
     */
    class TimelineAdapter extends RecyclerView.Adapter<TimelineViewHolder> {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        List<Timeline> timelineItemList = new ArrayList<>();

        @Override
        public int getItemCount() {
            return timelineItemList.size();
        }

        @Override
        public void onBindViewHolder(TimelineViewHolder holder, int position) {
            Timeline timeline = timelineItemList.get(position);
            holder.bindData(timeline);
        }

        @Override
        public TimelineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = layoutInflater.inflate(R.layout.teacher_timeline_item, parent, false);
            TimelineViewHolder holder = new TimelineViewHolder(v);
            return holder;
        }

        /**
         * When isFirstPage is true the old rows are cleared first, so a refresh replaces the rows
         * instead of duplicating them; otherwise the new page is appended. notifyDataSetChanged
         * redraws the whole list in both cases.
         */
        void updateData(Timeline[] timelines, boolean isFirstPage) {
            if (isFirstPage) {
                timelineItemList.clear();
            }
            timelineItemList.addAll(Arrays.asList(timelines));
            notifyDataSetChanged();
        }
    }

    /**
     * Holds one post row's views. They are looked up once in the constructor, and bindData resets
     * per-post state because the holder is reused for other posts as the list scrolls.
     */
    class TimelineViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView createTime;
        SimpleDraweeView teacherAvatar;
        TextView teacherName;
        TextView comments;
        TextView likes;
        TextView timelineText;
        View itemView;
        private View courseLayout;
        TextView courseDuration;
        TextView courseTitle;
        TextView coursePrice;
        RecyclerView recyclerView;

        /**
         * The post bound last; onClick reads it to build the detail request.
         */
        Timeline timeline;

        public TimelineViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            courseLayout = itemView.findViewById(R.id.course_layout);
            createTime = (TextView) itemView.findViewById(R.id.create_time);
            teacherAvatar = (SimpleDraweeView) itemView.findViewById(R.id.teacher_avatar);
            teacherName = (TextView) itemView.findViewById(R.id.teacher_name);
            comments = (TextView) itemView.findViewById(R.id.timeline_comment_num);
            likes = (TextView) itemView.findViewById(R.id.timeline_like_num);
            timelineText = (TextView) itemView.findViewById(R.id.timeline_text);
            courseDuration = (TextView) itemView.findViewById(R.id.course_duration);
            courseTitle = (TextView) itemView.findViewById(R.id.course_name);
            coursePrice = (TextView) itemView.findViewById(R.id.course_price);
            recyclerView=(RecyclerView)itemView.findViewById(R.id.timeline_picture_list);
            // The picture grid gets its layout manager once here; its adapter is replaced on every
            // bind.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),CATEGORY_SPAN_COUNT));
        }

        public void bindData(Timeline timeline) {
            this.timeline = timeline;
            // Hidden first so a course block from a post bound earlier does not linger. It is
            // shown again below only when this post has a course.
            courseLayout.setVisibility(View.GONE);
            Timeline.Teacher teacher = timeline.teacher;
            if (teacher != null) {
                ImageLoader.loadImageAsync(teacherAvatar, teacher.avatar);
                teacherName.setText(teacher.nickname);
            }
            createTime.setText(timeline.create_time);
            comments.setText(timeline.comment_num);
            likes.setText(timeline.like_num);
            // A post with no text shows a fixed share-picture string instead of an empty line.
            if(!TextUtils.isEmpty(timeline.tweet_text)){
                timelineText.setText(timeline.tweet_text);
            }else{
                timelineText.setText(getActivity().getString(R.string.share_picture));
            }

            if(timeline.course!=null){
                courseLayout.setVisibility(View.VISIBLE);
                Course course=timeline.course;
                courseDuration.setText(course.duration);
                courseTitle.setText(course.name);
                // A free course shows a badge drawable with no text; a paid course clears the
                // background and shows the formatted price.
                if (course.isFree()) {
                    coursePrice.setText("");
                    coursePrice.setBackgroundResource(R.drawable.icon_cost_free);
                } else {
                    coursePrice.setBackgroundResource(0);
                    coursePrice.setText(course.getPriceString());
                }
            }
            if(timeline.tweet_pictures!=null) {
                String[] pictureUrls = timeline.tweet_pictures;
                // number of grid rows needed for the pictures
                int lineCount=pictureUrls.length % CATEGORY_SPAN_COUNT == 0 ? pictureUrls.length / CATEGORY_SPAN_COUNT :
                        pictureUrls.length / CATEGORY_SPAN_COUNT + 1;
                // A new picture adapter is created on every bind, so the grid shows only this
                // post's URLs.
                TimelinePictureAdapter adapter = new TimelinePictureAdapter(getActivity());
                recyclerView.setAdapter(adapter);
                adapter.update(pictureUrls);
                // Sets the grid height to rows times one square cell. For example, 4 pictures give
                // 4 % 3 = 1, so 4 / 3 + 1 = 2 rows, which is 2 * 350 = 700 px at the width above.
                recyclerView.getLayoutParams().height=lineCount*categoryHeightOnce;
            } else {
                // clear pictures left over from a recycled item
                recyclerView.setAdapter(null);
                recyclerView.getLayoutParams().height=0;
            }
            itemView.setOnClickListener(this);
        }

        /**
         * Opens the post's detail screen with the post's own teacher id, or with the fragment's
         * teacherId when the post has no teacher object.
         */
        @Override
        public void onClick(View v) {
            TimelineDetailActivity.show(getActivity(),
                    timeline.teacher != null ? timeline.teacher.teacher_id : teacherId, timeline.tweet_id);
        }
    }
}

/*
 * Shows a pull-to-refresh feed of timeline posts, loaded page by page from the attention list
 * endpoint, with a date header above the first post of each day. The Fetcher subclass issues each
 * request with an offset and limit. Its callback stops the refresh spinner and parses the page. It
 * then either shows the empty view or hands the posts to EventAdapter, which replaces the list for
 * offset 0 and appends otherwise. EventAdapter owns the post list and decides where sections
 * start, while EventViewHolder binds one post and routes its clicks. Sizes computed in onCreate
 * set the height of each post's three-column picture grid, and a fetch starts on every onStart.
 */
package com.quavedor.microlesson.fragment;

import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.HotTeacherListActivity;
import com.quavedor.microlesson.activity.TeacherHomeActivity;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Course;
import com.quavedor.microlesson.http.bean.Timeline;
import com.quavedor.microlesson.search.SearchActivity;
import com.quavedor.microlesson.timeline.TimelineDetailActivity;
import com.quavedor.microlesson.timeline.TimelinePictureAdapter;
import com.quavedor.microlesson.util.Fetcher;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 关注教师的动态
 */
public class EventsFragmentNew extends Fragment implements View.OnClickListener {

    /**
     * Columns in each post's picture grid; it also divides the usable width into cell widths in
     * onCreate and counts rows in bindData.
     */
    public static final int CATEGORY_SPAN_COUNT = 3;
    EventAdapter adapter;
    private int screenWidth;
    /**
     * Height of one picture row, set equal to categoryItemWidth so that the cells are square.
     */
    private int categoryHeightOnce;
    private int categoryItemWidth;
    private int screenHeight;
    private RecyclerView courseListView;
    private View emptyView;
    private View rootView;
    private CustomPullToRefreshRecyclerView refreshRecyclerView;
    /**
     * Requests and pages the feed; the callback methods return how many posts the page delivered,
     * and that count goes back to the Fetcher.
     */
    private Fetcher eventFetcher = new Fetcher(new Fetcher.OnFetchCallback() {
        @Override
        public int onFailure(int offset, CommonProtocol protocol) {
            // The pull animation also ends on failure, otherwise the spinner would stay up; the
            // loaded list is left as it was.
            refreshRecyclerView.onRefreshComplete();
            return 0;
        }

        @Override
        public int onSuccess(int offset, CommonProtocol protocol) {
            // Stopped before parsing so the indicator clears even when the payload yields nothing.
            refreshRecyclerView.onRefreshComplete();
            Timeline[] timelines = JsonUtil.json2Bean(protocol.info, Timeline[].class);
            // A null parse result leaves the views untouched and reports zero items.
            if (timelines != null) {
                courseListView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                // Only an empty first page switches to the empty view; an empty later page falls
                // through to update, which appends nothing and keeps the loaded posts.
                if (offset == 0 && timelines.length == 0) {
                    courseListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    return 0;
                } else {
                    // Offset 0 comes from a fresh fetch, so the adapter clears before adding, and
                    // any other offset appends; the returned length is this page's size.
                    adapter.update(timelines, offset == 0);
                    return timelines.length;
                }
            }
            return 0;
        }
    }) {
        @Override
        protected void fetchData(int offset, int limit, HttpClient.HttpCallback callback) {
            // Only the network call is defined here; offset and limit come from the Fetcher.
            NetApi.getAttentionListNew(offset, limit, callback);
        }
    };

    @Override
    public void onClick(View v) {
        // Two ids lead to the hot teacher list; the search item opens search on the teacher tab
        // with an empty query.
        switch (v.getId()) {
            case R.id.find_hot_teachers:
            case R.id.add_item:
                HotTeacherListActivity.show(getActivity());
                break;
            case R.id.search_item:
                SearchActivity.show(getActivity(), "", SearchActivity.TAB_INDEX_TEACHER);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DisplayMetrics width assigned afterwards is the value that the cell size below
        // actually uses.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        screenWidth = point.x;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        Resources resources = getResources();
        // Cell width is the screen width minus a border on each side, split into three columns,
        // with integer division dropping the remainder; for example, 1080 px wide with a 15 px
        // border gives (1080 - 30) / 3 = 350 px.
        categoryItemWidth = (screenWidth - resources.getDimensionPixelSize(R.dimen.timeline_border_width) * 2) / CATEGORY_SPAN_COUNT;
        categoryHeightOnce = categoryItemWidth;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not resolved against a
        // container.
        rootView = inflater.inflate(R.layout.fragment_events, null);
        TextView textView = (TextView) rootView.findViewById(R.id.title_label);
        textView.setText("关注教师的动态");
        emptyView = rootView.findViewById(R.id.empty_view);

        rootView.findViewById(R.id.find_hot_teachers).setOnClickListener(this);
        rootView.findViewById(R.id.search_item).setOnClickListener(this);
        rootView.findViewById(R.id.add_item).setOnClickListener(this);

        refreshRecyclerView = (CustomPullToRefreshRecyclerView) rootView.findViewById(R.id.event_list);
        courseListView = refreshRecyclerView.getRefreshableView();
        // The pull-to-refresh widget wraps this RecyclerView, and posts stack vertically in it.
        courseListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new EventAdapter();
        courseListView.setAdapter(adapter);
        // Pull down restarts through fetch; pull up calls fetchMore for the following page.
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
        // Requests the feed every time the fragment starts, not only the first time, so coming
        // back to the screen fetches again.
        eventFetcher.fetch();
    }

    /**
     * Owns the post list, which is replaced or extended only through update.
     */
    class EventAdapter extends RecyclerView.Adapter<EventViewHolder> {
        private List<Timeline> timelineList = new ArrayList<>();

        /**
         * A post starts a section when its short date string differs from the post above it, and
         * position 0 always does; posts dated A, A, B give true, false, true, and A, B, A gives
         * three sections, because only neighbours are compared.
         */
        private boolean isFirstInSection(int position) {
            boolean result = true;
            if (position > 0) {
                Timeline currentTimeline = timelineList.get(position);
                Timeline preTimeline = timelineList.get(position - 1);
                return !currentTimeline.getDateString(false).equals(preTimeline.getDateString(false));
            } else {
                return result;
            }
        }

        @Override
        public int getItemCount() {
            return timelineList.size();
        }

        @Override
        public void onBindViewHolder(EventViewHolder holder, int position) {
            // Section state is recomputed from the neighbour on every bind, so an appended page
            // joins the previous day's section when the dates match.
            holder.bindData(isFirstInSection(position), timelineList.get(position));
        }

        @Override
        public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.timeline_item_with_header, parent, false);
            return new EventViewHolder(rootView);
        }

        void update(Timeline[] timelines, boolean refresh) {
            if (refresh) {
                timelineList.clear();
            }
            // Posts are added in server order with no duplicate removal; notifyDataSetChanged then
            // rebinds every row.
            timelineList.addAll(Arrays.asList(timelines));
            notifyDataSetChanged();
        }
    }

    /**
     * Binds one post row; holders are recycled, so each optional part is reset on every bind.
     */
    class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView date;
        TextView teacherName;
        TextView updateTime;
        View divider;
        SimpleDraweeView teacherAvatar;
        private View courseLayout;
        TextView createTime;
        TextView comments;
        TextView likes;
        TextView timelineText;
        TextView courseDuration;
        TextView courseTitle;
        TextView coursePrice;
        RecyclerView recyclerView;
        View itemView;
        /**
         * The post last bound, which onClick reads so that a click acts on the row's current
         * content.
         */
        Timeline timeline;

        public EventViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        void bindData(boolean first, Timeline timeline) {
            this.timeline = timeline;
            // The header shows the long date form, while isFirstInSection compares the short one;
            // rows that are not first hide both the header and the divider.
            if (first) {
                date.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                date.setText(timeline.getDateString(true));
            } else {
                date.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }

            Timeline.Teacher teacher = timeline.teacher;
            if (teacher != null) {
                ImageLoader.loadImageAsync(teacherAvatar, teacher.avatar);
                teacherName.setText(teacher.nickname);
            } else {
                // A null Uri clears the avatar so a recycled row does not keep the previous
                // teacher's image.
                teacherAvatar.setImageURI((Uri) null);
            }
            // Hidden first and shown again below only when the post carries a course.
            courseLayout.setVisibility(View.GONE);
            // An empty name is used when there is no teacher, clearing any name left from a
            // recycled row.
            teacherName.setText(teacher != null ? teacher.nickname : "");
            createTime.setText(timeline.getTimeString());
            comments.setText(timeline.comment_num);
            likes.setText(timeline.like_num);
            // Posts without text show a fixed picture-sharing string in its place.
            if (!TextUtils.isEmpty(timeline.tweet_text)) {
                timelineText.setText(timeline.tweet_text);
            } else {
                timelineText.setText(getActivity().getString(R.string.share_picture));
            }
            if (timeline.course != null) {
                courseLayout.setVisibility(View.VISIBLE);
                Course course = timeline.course;
                courseDuration.setText(course.duration);
                courseTitle.setText(course.name);
                // Free courses show an icon as the background with no text; paid ones clear that
                // background with 0 and show the price, so a recycled row never mixes the two.
                if (course.isFree()) {
                    coursePrice.setBackgroundResource(R.drawable.icon_cost_free);
                    coursePrice.setText("");
                } else {
                    coursePrice.setBackgroundResource(0);
                    coursePrice.setText(course.getPriceString());
                }
            }
            // The picture grid is hidden by default and shown only when the post has at least one
            // picture.
            recyclerView.setVisibility(View.GONE);
            if (timeline.tweet_pictures != null && timeline.tweet_pictures.length > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                String[] pictures = timeline.tweet_pictures;
                // Rows are the picture count divided by three, rounded up: 4 pictures give 4 / 3 =
                // 1, plus 1 for the remainder, so 2 rows.
                int rows = pictures.length / CATEGORY_SPAN_COUNT + (pictures.length % CATEGORY_SPAN_COUNT != 0 ? 1 : 0);
                // A new picture adapter is made on every bind, so no pictures from the previous
                // post carry over.
                TimelinePictureAdapter adapter = new TimelinePictureAdapter(getActivity());
                recyclerView.setAdapter(adapter);
                adapter.update(pictures);
                ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                // Height is set to rows times the square cell height; 2 rows of 350 px give 700
                // px.
                layoutParams.height = rows * (categoryHeightOnce);
            }
            // Taps anywhere on the row open the detail, but taps on the avatar are taken by the
            // avatar's own listener set in initViews.
            itemView.setOnClickListener(this);
        }

        protected void initViews(View itemView) {
            this.itemView = itemView;
            date = (TextView) itemView.findViewById(R.id.date_header);
            teacherName = (TextView) itemView.findViewById(R.id.teacher_name);
            updateTime = (TextView) itemView.findViewById(R.id.update_time);
            divider = itemView.findViewById(R.id.course_divider);
            teacherAvatar = (SimpleDraweeView) itemView.findViewById(R.id.teacher_avatar);
            courseLayout = itemView.findViewById(R.id.course_layout);
            createTime = (TextView) itemView.findViewById(R.id.create_time);
            teacherName = (TextView) itemView.findViewById(R.id.teacher_name);
            comments = (TextView) itemView.findViewById(R.id.timeline_comment_num);
            likes = (TextView) itemView.findViewById(R.id.timeline_like_num);
            timelineText = (TextView) itemView.findViewById(R.id.timeline_text);
            courseDuration = (TextView) itemView.findViewById(R.id.course_duration);
            courseTitle = (TextView) itemView.findViewById(R.id.course_name);
            coursePrice = (TextView) itemView.findViewById(R.id.course_price);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.timeline_picture_list);
            // Three columns, matching the span used to size the cells in onCreate.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), CATEGORY_SPAN_COUNT));

            teacherAvatar.setOnClickListener(this);
        }

        /**
         * The avatar opens the teacher's home page. Any other view, that is the whole row, opens
         * the timeline detail. Both read timeline.teacher, so a timeline without one opens neither.
         */
        @Override
        public void onClick(View v) {
            if (timeline.teacher == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.teacher_avatar:
                    TeacherHomeActivity.showTeacherPage(getActivity(), timeline.teacher.teacher_id);
                    break;
                default:
                    TimelineDetailActivity.show(getActivity(), timeline.teacher.teacher_id, timeline.tweet_id);
                    break;
            }
        }
    }
}

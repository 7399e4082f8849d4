/*
 * Shows one timeline post with its comments and lets the user like it, comment on it or reply to a
 * comment. onCreate reads the teacher and timeline ids and builds the list, then
 * loadTimelineDetail fetches the post. On success it stores the Timeline, sets the like state,
 * inserts the post as the header row and starts commentFetcher, whose results rebuild the rows
 * behind that header. Comments and replies are posted through FeedbackActivity using delegates,
 * and onActivityResult refetches the comments when it returns.
 */
package com.quavedor.microlesson.timeline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.CourseDetailActivity;
import com.quavedor.microlesson.activity.FeedbackActivity;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Course;
import com.quavedor.microlesson.http.bean.Timeline;
import com.quavedor.microlesson.util.Fetcher;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.util.ToastUtil;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class TimelineDetailActivity extends BaseActivity implements View.OnClickListener {

    private CustomPullToRefreshRecyclerView refreshRecyclerView;
    private RecyclerView recyclerView;
    private TextView likeView;
    private ImageView likeIcon;

    private String timelineId;
    private String teacherId;

    /**
     * Set by loadTimelineDetail; update reads it to put the header back after a reload clears the
     * list.
     */
    private Timeline timeline;

    /**
     * Each CommentItem stores its own view type. 0 is also the int default, so parsed comments
     * must be given type 1 before they are bound.
     */
    private static final int VIEW_TYPE_TIMELINE_DETAIL_HEADER = 0;
    private static final int VIEW_TYPE_COMMENT_CONTENT = 1;

    private static final String PARAM_TIMELINE_ID = "timeline_id";
    private static final String PARAM_TEACHER_ID = "teacher_id";

    private static final int REQUEST_CODE_COMMENT = 1;

    /**
     * The like state sent to the server. When the post loads, 1 counts as liked; after a
     * successful like request, 0 becomes 1 and any other value becomes 0.
     */
    private int likeStatus;

    private TimelineDetailAdapter adapter;

    /**
     * Number of columns in the header's picture grid, and also the divisor used to work out that
     * grid's height.
     */
    private static final int CATEGORY_SPAN_COUNT = 3;

    /**
     * Found once from the root view on the first like, then reused.
     */
    private View animatingLikeView;

    /**
     * Starts this screen with both ids as extras; onCreate uses the jump_to extra only when the
     * timeline id is empty.
     */
    public static void show(Activity activity, String teacherId, String timelineId) {
        Intent intent = new Intent(activity, TimelineDetailActivity.class);
        intent.putExtra(PARAM_TIMELINE_ID, timelineId);
        intent.putExtra(PARAM_TEACHER_ID, teacherId);
        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for the comment request, including a cancel, refetches the comments so a
        // newly posted comment or reply appears.
        switch (requestCode) {
            case REQUEST_CODE_COMMENT:
                commentFetcher.fetch();
                break;
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {

            // Opens the comment editor with commentDelegate, which posts a top-level comment on
            // this timeline.
            case R.id.timeline_comment:
                FeedbackActivity.show(TimelineDetailActivity.this, commentDelegate, REQUEST_CODE_COMMENT);
                break;

            case R.id.like_panel:
                // The current state is sent before it is toggled. likeStatus and the UI change
                // only after the server reports success, so a failure leaves both as they were.
                NetApi.timelineLike(teacherId, timelineId, likeStatus, new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(CommonProtocol proto) {
                        if (likeStatus == 0) {
                            likeStatus = 1;
                            likeView.setTextColor(getResources().getColor(R.color.light_red));
                            likeIcon.setSelected(true);
                            // Only the change from not liked to liked plays the animation.
                            animateToLike(v);
                        } else {
                            likeView.setTextColor(getResources().getColor(R.color.font_color_gray));
                            likeStatus = 0;
                            likeIcon.setSelected(false);
                        }
                    }

                    @Override
                    public void onFailure(CommonProtocol proto) {

                    }
                });
                break;

            case R.id.course_layout:
                // The course id comes from the tag that bindData sets when the header shows a
                // course.
                CourseDetailActivity.show(TimelineDetailActivity.this, (String) v.getTag(), null);
                break;
        }
    }

    /**
     * Makes the overlay view visible, runs the like animation on it, and posts a task that hides
     * it again 1000 ms later.
     */
    private void animateToLike(View view) {
        if (animatingLikeView == null) {
            animatingLikeView = view.getRootView().findViewById(R.id.animating_like_view);
        }
        animatingLikeView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.like_animation);
        animatingLikeView.startAnimation(animation);

        Handler mainHandler = new Handler();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animatingLikeView.setVisibility(View.GONE);
            }
        }, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_timeline_detail);

        Intent intent = getIntent();
        timelineId = intent.getStringExtra(PARAM_TIMELINE_ID);
        teacherId = intent.getStringExtra(PARAM_TEACHER_ID);
        // With no timeline_id extra, the ids come from jump_to as teacher id then timeline id,
        // split on the comma; for "a,b", teacherId becomes "a" and timelineId "b".
        if (TextUtils.isEmpty(timelineId)) {
            ids = intent.getStringExtra("jump_to");
            String[] idStr = ids.split(",");
            teacherId = idStr[0];
            timelineId = idStr[1];
        }

        likeView = (TextView) findViewById(R.id.timeline_like_text);
        likeIcon = (ImageView) findViewById(R.id.icon_like);
        findViewById(R.id.like_panel).setOnClickListener(this);
        findViewById(R.id.timeline_comment).setOnClickListener(this);
        refreshRecyclerView = (CustomPullToRefreshRecyclerView) findViewById(R.id.timeline_comment_list);

        recyclerView = refreshRecyclerView.getRefreshableView();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TimelineDetailAdapter();
        recyclerView.setAdapter(adapter);
        // Pulling down refreshes the comments; pulling up has no action.
        refreshRecyclerView.setRefreshCallback(new CustomPullToRefreshRecyclerView.RefreshCallback() {
            @Override
            public void onPullDownToRefresh() {
                commentFetcher.fetch();
            }

            @Override
            public void onPullUpToLoadMore() {

            }
        });
        // The detail load has to come first: it sets timeline, which a comment reload needs to
        // rebuild its header row.
        loadTimelineDetail();
    }

    /**
     * Shows a progress dialog for the detail request and dismisses it on both success and failure.
     */
    private void loadTimelineDetail() {
        ProgressUtil.show(this, null);
        NetApi.timelineDetail(teacherId, timelineId, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol response) {
                ProgressUtil.dismiss();

                timeline = JsonUtil.json2Bean(response.info, Timeline.class);
                // Only 1 marks the post as liked here; any other value keeps the default colour
                // and an unselected icon.
                likeStatus = timeline.like_status;
                if (likeStatus == 1) {
                    likeView.setTextColor(getResources().getColor(R.color.light_red));
                    likeIcon.setSelected(true);
                }
                adapter.insertHeader(timeline);

                // Comments are fetched only after a successful detail load, once the header is in
                // place.
                commentFetcher.fetch();
            }

            @Override
            public void onFailure(CommonProtocol response) {
                ProgressUtil.dismiss();
            }
        });
    }

    private String ids;

    /**
     * Loads comments through Fetcher. onSuccess parses info into a CommentItem array, reloads the
     * list when page is 0 and appends otherwise, and returns how many items were parsed. A null
     * parse or a failure returns 0, and both paths end the pull-to-refresh spinner.
     */
    Fetcher commentFetcher = new Fetcher(new Fetcher.OnFetchCallback() {
        @Override
        public int onSuccess(int page, CommonProtocol proto) {
            refreshRecyclerView.onRefreshComplete();
            CommentItem[] commentItems = JsonUtil.json2Bean(proto.info, CommentItem[].class);
            if (commentItems != null) {
                adapter.update(commentItems, page == 0);
                return commentItems.length;
            }
            return 0;
        }

        @Override
        public int onFailure(int page, CommonProtocol proto) {
            refreshRecyclerView.onRefreshComplete();
            return 0;
        }
    }) {
        @Override
        protected void fetchData(int page, int comment_num, HttpClient.HttpCallback httpCallback) {
            // The request carries only the teacher and timeline ids; page and comment_num are not
            // passed on.
            NetApi.getTimelineComments(teacherId, timelineId, httpCallback);
        }
    };


    class TimelineDetailAdapter extends RecyclerView.Adapter<TimelineDetailViewHolder> {

        /**
         * The rows in display order: once the post has loaded, the header item sits at index 0,
         * followed by comments in response order.
         */
        List<CommentItem> commentItemList = new ArrayList<>();

        @Override
        public TimelineDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = null;
            switch (viewType) {
                case VIEW_TYPE_TIMELINE_DETAIL_HEADER:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_detail_header_layout, parent, false);
                    break;
                case VIEW_TYPE_COMMENT_CONTENT:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_detail_comment_item_layout, parent, false);
                    break;

            }

            return new TimelineDetailViewHolder(itemView, viewType);
        }

        @Override
        public void onBindViewHolder(TimelineDetailViewHolder holder, int position) {
            holder.bindData(commentItemList.get(position));
        }

        @Override
        public int getItemCount() {
            return commentItemList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The type comes from the item itself, so onCreateViewHolder chooses the layout from
            // each item's stored viewType.
            return commentItemList.get(position).viewType;
        }

        /**
         * This removes the old header if one sits at index 0 and then inserts the header at index
         * 0. With a null timeline, nothing is added back.
         */
        void insertHeader(Timeline timeline) {// header
            if (!commentItemList.isEmpty() && commentItemList.get(0).viewType == VIEW_TYPE_TIMELINE_DETAIL_HEADER) {
                CommentItem item = commentItemList.get(0);
                commentItemList.remove(item);
            }
            CommentItem newItem = new CommentItem(VIEW_TYPE_TIMELINE_DETAIL_HEADER);
            if (timeline != null) {
                newItem.timeline = timeline;
                commentItemList.add(0, newItem);
                notifyDataSetChanged();
            }
        }

        /**
         * With reload, the list is cleared and the header is rebuilt from the activity's timeline.
         * Without it, the new comments are added after the existing rows.
         */
        void update(CommentItem[] comments, boolean reload) {
            if (reload) {// when reload, we should reset the comment list
                commentItemList.clear();
                insertHeader(timeline);
            }
            for (CommentItem item : comments) {
                // Parsed items keep viewType 0 unless the JSON sets it, and 0 would bind them as
                // header rows.
                item.viewType = VIEW_TYPE_COMMENT_CONTENT;
                commentItemList.add(item);
            }
            notifyDataSetChanged();
        }

    }

    class TimelineDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView createTime;

        View itemView;
        RecyclerView recyclerView;
        View courseLayout;

        TextView timelineText;

        SimpleDraweeView teacherAvatarInHeader;

        TextView teacherName;

        TextView comments;

        TextView likes;

        TextView courseDuration;

        TextView courseTitle;

        TextView coursePrice;

        /**
         * The item bound most recently; comment rows also store it as the itemView tag for
         * onClick.
         */
        CommentItem commentItem;

        SimpleDraweeView senderAvatar;
        TextView senderName;
        TextView content;

        /**
         * Only the views of the given layout are looked up and the other type's fields stay null,
         * so bindData must be given an item of the same type.
         */
        public TimelineDetailViewHolder(View itemView, int viewType) {
            super(itemView);
            this.itemView = itemView;
            createTime = (TextView) itemView.findViewById(R.id.create_time);
            switch (viewType) {
                case VIEW_TYPE_TIMELINE_DETAIL_HEADER:
                    courseLayout = itemView.findViewById(R.id.course_layout);
                    // Taps on the course go to the activity's onClick, which reads the course id
                    // from the tag.
                    courseLayout.setOnClickListener(TimelineDetailActivity.this);
                    teacherName = (TextView) itemView.findViewById(R.id.teacher_name);
                    teacherAvatarInHeader = (SimpleDraweeView) itemView.findViewById(R.id.teacher_avatar);
                    comments = (TextView) itemView.findViewById(R.id.timeline_comment_num);
                    likes = (TextView) itemView.findViewById(R.id.timeline_like_num);

                    timelineText = (TextView) itemView.findViewById(R.id.timeline_text);

                    courseDuration = (TextView) itemView.findViewById(R.id.course_duration);
                    courseTitle = (TextView) itemView.findViewById(R.id.course_name);
                    coursePrice = (TextView) itemView.findViewById(R.id.course_price);


                    recyclerView = (RecyclerView) itemView.findViewById(R.id.timeline_picture_list);
                    // The picture grid has CATEGORY_SPAN_COUNT columns; bindData sets its height
                    // explicitly.
                    recyclerView.setLayoutManager(new GridLayoutManager(TimelineDetailActivity.this, CATEGORY_SPAN_COUNT));

                    break;
                case VIEW_TYPE_COMMENT_CONTENT:
                    senderAvatar = (SimpleDraweeView) itemView.findViewById(R.id.sender_avatar);
                    senderName = (TextView) itemView.findViewById(R.id.sender_name);
                    content = (TextView) itemView.findViewById(R.id.content);
                    // Tapping a comment row opens a reply to that comment through this holder's
                    // onClick.
                    itemView.setOnClickListener(this);
                    break;
            }
        }

        public void bindData(CommentItem commentItem) {
            this.commentItem = commentItem;
            switch (commentItem.viewType) {
                case VIEW_TYPE_TIMELINE_DETAIL_HEADER:
                    // Hidden first so that a rebound header without a course does not keep an
                    // earlier course panel; it is shown again below when a course exists.
                    courseLayout.setVisibility(View.GONE);
                    Timeline timeline = commentItem.timeline;
                    ImageLoader.loadImageAsync(teacherAvatarInHeader, timeline.teacher.avatar);
                    teacherName.setText(timeline.teacher.nickname);
                    createTime.setText(timeline.create_time);
                    comments.setText("评论 " + timeline.comment_num);
                    likes.setText("赞 " + timeline.like_num);

                    if (!TextUtils.isEmpty(timeline.tweet_text)) {
                        timelineText.setText(timeline.tweet_text);
                    } else {
                        timelineText.setText(getString(R.string.share_picture));
                    }

                    if (timeline.course != null) {
                        courseLayout.setVisibility(View.VISIBLE);
                        courseLayout.setTag(timeline.course.course_id);
                        Course course = timeline.course;

                        courseDuration.setText(course.duration);
                        courseTitle.setText(course.name);
                        // A free course shows the free badge as the background. Any other course
                        // clears the background with 0 and shows the price text instead.
                        if (course.isFree()) {
                            coursePrice.setBackgroundResource(R.drawable.icon_cost_free);
                        } else {
                            coursePrice.setBackgroundResource(0);
                            coursePrice.setText(course.getPriceString());
                        }
                    }

                    if (timeline.tweet_pictures != null) {
                        String[] urls = timeline.tweet_pictures;
                        // Rows round up: 7 pictures give 7/3 = 2 plus 1 for the remainder, so 3
                        // rows, while 6 give exactly 2. The grid height is rows times the height
                        // of one item.
                        int rows = (urls.length / CATEGORY_SPAN_COUNT) + (urls.length % CATEGORY_SPAN_COUNT != 0 ? 1 : 0);
                        // A new picture adapter is created each time the header is bound.
                        TimelinePictureAdapter adapter = new TimelinePictureAdapter(TimelineDetailActivity.this);
                        recyclerView.setAdapter(adapter);
                        adapter.update(urls);
                        recyclerView.getLayoutParams().height = rows * adapter.getItemHeight();
                    }

                    break;
                case VIEW_TYPE_COMMENT_CONTENT:
                    // Stored so onClick can find out which comment was tapped.
                    itemView.setTag(commentItem);
                    ImageLoader.loadImageAsync(senderAvatar, commentItem.sender_avatar);
                    createTime.setText(commentItem.create_time);
                    senderName.setText(commentItem.sender_nickname);
                    // When there is a receiver, the content is preceded by the sender and receiver
                    // names in colour around a grey label and rendered through Html.fromHtml.
                    // Otherwise the plain content is shown.
                    if (!TextUtils.isEmpty(commentItem.receiver_nickname)) {
                        String colorText = "<font color=#2BCAD9>" + commentItem.sender_nickname + "</font> <font color=#666666>回复</font> <font color=#2BCAD9>" + commentItem.receiver_nickname + "</font>: " + commentItem.content;
                        content.setText(Html.fromHtml(colorText));
                    } else {
                        content.setText(commentItem.content);
                    }
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Reads the tag set in bindData, which holds the comment bound to this row.
            CommentItem commentItem = (CommentItem) v.getTag();
            FeedbackActivity.show(TimelineDetailActivity.this, getReplyCommentDelegate(commentItem), REQUEST_CODE_COMMENT);
        }

        /**
         * Builds a delegate tied to one comment. It posts a reply using that comment's sender and
         * receiver ids and puts the sender's nickname in the editor title and hint.
         */
        FeedbackActivity.FeedbackDelegate getReplyCommentDelegate(final CommentItem commentItem) {
            return new FeedbackActivity.FeedbackDelegate() {

                @Override
                public void onSubmit(final Activity activity, String feedback) {
                    // Null, empty or all-whitespace input only shows a toast; nothing is sent and
                    // the editor is not finished.
                    if (TextUtils.isEmpty(feedback) || TextUtils.isEmpty(feedback.trim())) {
                        ToastUtil.show(getString(R.string.invalid_submit_content));
                    } else {
                        ProgressUtil.show(TimelineDetailActivity.this, null);
                        NetApi.postTimelineReplyComment(commentItem.sender_id, commentItem.receiver_id, timelineId, feedback, new HttpClient.HttpCallback() {
                            @Override
                            public void onSuccess(CommonProtocol response) {
                                ProgressUtil.dismiss();
                                // Finishing the editor returns to this activity, whose
                                // onActivityResult then refetches the comments.
                                activity.finish();
                            }

                            @Override
                            public void onFailure(CommonProtocol response) {
                                // On failure the progress dialog closes but the editor is not
                                // finished.
                                ProgressUtil.dismiss();
                            }
                        });
                    }
                }

                @Override
                public String title() {
                    return "回复" + commentItem.sender_nickname;
                }

                @Override
                public Spanned foot() {
                    return null;
                }

                @Override
                public String hint() {
                    return "回复" + commentItem.sender_nickname + " :";
                }
            };
        }

    }


    /**
     * Delegate for a new top-level comment. It uses the same validation and finish-on-success
     * steps as replies, but posts with the teacher and timeline ids.
     */
    FeedbackActivity.FeedbackDelegate commentDelegate = new FeedbackActivity.FeedbackDelegate() {

        @Override
        public void onSubmit(final Activity activity, String feedback) {

            if (TextUtils.isEmpty(feedback) || TextUtils.isEmpty(feedback.trim())) {
                ToastUtil.show(getString(R.string.invalid_submit_content));
            } else {
                ProgressUtil.show(TimelineDetailActivity.this, null);
                NetApi.postTimelineComment(teacherId, timelineId, feedback, new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(CommonProtocol response) {
                        ProgressUtil.dismiss();
                        activity.finish();
                    }

                    @Override
                    public void onFailure(CommonProtocol response) {
                        ProgressUtil.dismiss();
                    }
                });
            }

        }

        @Override
        public String title() {
            return "写评论...";
        }

        @Override
        public Spanned foot() {
            return null;
        }

        @Override
        public String hint() {
            return "回复评论";
        }
    };

    /**
     * One row of the list. The comment fields are filled by JSON parsing, while the adapter sets
     * viewType and, for the header row, timeline.
     */
    public class CommentItem {
        public int viewType;
        public String id;
        public String sender_id;
        public String receiver_id;
        public String sender_nickname;
        public String receiver_nickname;
        public String create_time;
        Timeline timeline;
        public String comment;
        public String content;
        public String sender_avatar;

        /**
         * Used in insertHeader to create the header row.
         */
        public CommentItem(int viewType) {
            this.viewType = viewType;
        }
    }

}

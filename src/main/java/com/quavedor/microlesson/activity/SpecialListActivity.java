/*
 * Shows a paged, pull-to-refresh list of specials, optionally narrowed to one group that is taken
 * from the launching intent. The Fetcher requests pages through NetApi. Its callbacks parse each
 * page into a Special array and pass it to SpecialListAdapter, which replaces the rows on page 0
 * and appends them on later pages. Each row shows the price, course count and poster, puts the
 * first course in a header line, and keeps the remaining courses in a nested list that slides open
 * when the header is tapped. onCreate must create the refresh view and the adapter before loadData
 * runs, because both fetch callbacks use them.
 */
package com.quavedor.microlesson.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Course;
import com.quavedor.microlesson.http.bean.Special;
import com.quavedor.microlesson.util.DensityUtil;
import com.quavedor.microlesson.util.Fetcher;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;
import com.quavedor.microlesson.widget.view.TitleBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Launched through showSpecialList or by an intent carrying plain "jump_to" and "title" extras;
 * either way onCreate tries to end up with a specialSubject naming the group to list.
 */
public class SpecialListActivity extends Activity{

    /**
     * Extra key that showSpecialList writes and onCreate reads back with getParcelableExtra.
     */
    private static final String KEY_SPECIAL = "special";
    private CustomPullToRefreshRecyclerView refreshRecyclerView;
    private RecyclerView specialList;
    private Special specialSubject;
    /**
     * Holds only the most recently parsed page; the accumulated rows live in the adapter.
     */
    private Special[] specials;
    private SpecialListAdapter specialListAdapter;
    private TitleBar titleBar;
    /**
     * fetch() loads page 0 and fetchMore() the following page; each callback hands Fetcher the
     * number of items the page produced, or 0 when nothing arrived.
     */
    private Fetcher specialsFetcher = new Fetcher(new Fetcher.OnFetchCallback() {
        @Override
        public int onFailure(int pageNumber, CommonProtocol protocol) {
            // The spinner is stopped on failure too, so a failed pull does not leave the list
            // stuck refreshing.
            refreshRecyclerView.onRefreshComplete();
            return 0;
        }

        @Override
        public int onSuccess(int pageNumber, CommonProtocol protocol) {
            refreshRecyclerView.onRefreshComplete();
            specials = JsonUtil.json2Bean(protocol.info, Special[].class);
            if (specials != null && specials.length > 0) {
                // Page 0 comes from the initial load or a pull-down, so it replaces the rows;
                // later pages are appended, e.g. 10 rows plus a second page of 10 gives 20.
                specialListAdapter.update(specials, pageNumber == 0);
                return specials.length;
            }
            // An empty first page empties the list; an empty later page leaves the rows shown.
            if (pageNumber == 0) {
                specialListAdapter.update(new Special[0], true);
            }
            return 0;
        }
    }) {
        @Override
        protected void fetchData(int pageStart, int pageSize, HttpClient.HttpCallback callback) {
            // Without a subject, the list is requested with an empty group id.
            if (specialSubject != null) {
                NetApi.getSpecialList(specialSubject.group_id, pageStart, pageSize, callback);
            } else {
                NetApi.getSpecialList("", pageStart, pageSize, callback);
            }
        }
    };

    /**
     * The initial load takes the same path as a pull-down refresh, so it starts at page 0.
     */
    private void loadData() {
        specialsFetcher.fetch();
    }

    /**
     * Starts this screen for one group; the subject travels as a parcelable under KEY_SPECIAL.
     */
    public static void showSpecialList(Context context, Special specialSubject) {
        Intent intent = new Intent();
        intent.setClass(context, SpecialListActivity.class);
        intent.putExtra(KEY_SPECIAL, specialSubject);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.quavedor.microlesson.R.layout.activity_special_list);

        titleBar = (TitleBar) findViewById(com.quavedor.microlesson.R.id.special_list_title);

        // The title bar is changed only when a non-empty name is known; otherwise it keeps its
        // layout default.
        Intent data = getIntent();
        if (data != null) {
            specialSubject = data.getParcelableExtra(KEY_SPECIAL);
            if (specialSubject == null) {// no parcelable subject: build one from the plain extras
                specialSubject = new Special();
                specialSubject.group_id = data.getStringExtra("jump_to");
                specialSubject.name = data.getStringExtra("title");
            }
        }

        if (specialSubject != null && !TextUtils.isEmpty(specialSubject.name)) {
            StringBuilder title = new StringBuilder(specialSubject.name);
            // For example, name "Math" with special_num 12 gives "Math ( 12 )", while a count of 0
            // shows the name alone.
            if (specialSubject.special_num > 0) {
                title.append(" ( ").append(specialSubject.special_num).append(" )");
            }
            titleBar.setTitle(title.toString());
        }
        refreshRecyclerView = (CustomPullToRefreshRecyclerView) findViewById(com.quavedor.microlesson.R.id.special_list);
        specialList = refreshRecyclerView.getRefreshableView();
        specialList.setLayoutManager(new LinearLayoutManager(SpecialListActivity.this));
        specialList.setHasFixedSize(true);

        specialListAdapter = new SpecialListAdapter();
        specialList.setAdapter(specialListAdapter);
        // Pulling down restarts at page 0 and replaces the rows; pulling up asks for the next page
        // and appends it.
        refreshRecyclerView.setRefreshCallback(new CustomPullToRefreshRecyclerView.RefreshCallback() {
            @Override
            public void onPullDownToRefresh() {
                specialsFetcher.fetch();
            }

            @Override
            public void onPullUpToLoadMore() {
                specialsFetcher.fetchMore();
            }
        });
        loadData();
    }

    /**
     * Nested adapter for one special's courses, starting from the second course; a tap on any of
     * its rows opens the special whose id was last passed to update.
     */
    class SpecialItemListAdapter extends RecyclerView.Adapter<SpecialViewItemHolder>
            implements View.OnClickListener {

        private List<Course> courseList = new ArrayList<>();
        private String specialId;

        @Override
        public int getItemCount() {
            return courseList.size();
        }

        @Override
        public void onBindViewHolder(SpecialViewItemHolder holder, int position) {
            // The header shows course 1 and list position 0 holds course 2, so the displayed
            // number is position + 2; position 0 shows "2.".
            holder.bindData(courseList.get(position), position + 2);
        }

        @Override
        public void onClick(View v) {
            SpecialActivityNew.show(SpecialListActivity.this, specialId);
        }

        @Override
        public SpecialViewItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(SpecialListActivity.this).inflate(com.quavedor.microlesson.R.layout.special_course_list_item_mini, parent, false);
            // One listener serves every nested row, and onClick ignores which row was tapped, so
            // all rows open the same special.
            itemView.setOnClickListener(this);
            return new SpecialViewItemHolder(itemView);
        }

        void update(Course[] item, String pecialId) {
            specialId = pecialId;

            if (item != null) {
                courseList.clear();
            }

            // the first course is shown in the header row, so the list starts at the second
            for (int i = 1; i < item.length; i++) {
                courseList.add(item[i]);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Outer adapter holding every special fetched so far, in page order.
     */
    class SpecialListAdapter extends RecyclerView.Adapter<SpecialViewHolder>{
        private List<Special> specialsList = new ArrayList<>();

        @Override
        public int getItemCount() {
            return specialsList.size();
        }

        @Override
        public void onBindViewHolder(SpecialViewHolder holder, int position) {
            holder.bindData(specialsList.get(position));
        }

        @Override
        public SpecialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView =  LayoutInflater.from(SpecialListActivity.this).inflate(com.quavedor.microlesson.R.layout.special_list_item_layout, parent ,false);
            return new SpecialViewHolder(itemView);
        }

        @Override
        public void onViewDetachedFromWindow(SpecialViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            // Collapsing on detach means a row scrolled off screen comes back closed, rather than
            // expanded over another special's courses after recycling.
            holder.hideList();
        }

        /**
         * With refresh true the old rows are dropped first; an empty array with refresh true
         * therefore clears the list.
         */
        void update(Special[] specials, boolean refresh) {
            if (refresh) {
                specialsList.clear();
            }
            specialsList.addAll(Arrays.asList(specials));
            notifyDataSetChanged();
        }
    }

    /**
     * One special row: the price block, the poster, the first-course header, and an expandable
     * list of the remaining courses.
     */
    class SpecialViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView courseNum;
        private TextView fullPrice;
        private TextView discountPrice;
        private SimpleDraweeView specialPoster;
        private Special special;
        private Course[] courses;
        private ImageView expandIcon;
        private TextView firstCourseItem;
        private RecyclerView courseListView;
        /**
         * True while the course list is collapsed, so the next header tap expands it; expandList
         * flips it.
         */
        private boolean expandable = true;
        private SpecialItemListAdapter specialItemListAdapter;
        private TextView specialListItemTitle;

        public SpecialViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        /**
         * The list's height is fixed at 32dp per course after the first, e.g. 5 courses gives 4 ×
         * 32 = 128dp converted to pixels, and the icon turns from 0 to -45 degrees on open and
         * back on close.
         */
        private void expandList(boolean show) {
            if (show) {
                expandable = false;
                startRotation(expandIcon, 0, -45);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, (courses.length - 1) * DensityUtil.dip2px(SpecialListActivity.this, 32));
                courseListView.setLayoutParams(layoutParams);
                courseListView.setVisibility(View.VISIBLE);
                // The layout animation plays on the children the next time the list lays them out.
                courseListView.setLayoutAnimation(getListAnim());
            } else {
                expandable = true;
                startRotation(expandIcon, -45, 0);
                courseListView.setVisibility(View.GONE);
            }
        }

        /**
         * Each child fades in while sliding down from one height above its place over 100ms; the
         * 0.5 delay starts each next child half an animation (50ms) after the previous one.
         */
        private LayoutAnimationController getListAnim() {
            AnimationSet set = new AnimationSet(true);
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(100);
            set.addAnimation(animation);

            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
            );
            animation.setDuration(100);
            set.addAnimation(animation);

            LayoutAnimationController controller =
                    new LayoutAnimationController(set, 0.5f);
            controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
            return controller;
        }

        private void initView(View item) {
            courseListView = (RecyclerView) item.findViewById(com.quavedor.microlesson.R.id.special_course_list);
            courseListView.setLayoutManager(new LinearLayoutManager(SpecialListActivity.this));
            courseListView.setHasFixedSize(true);
            specialItemListAdapter = new SpecialItemListAdapter();
            courseListView.setAdapter(specialItemListAdapter);

            courseNum = (TextView) item.findViewById(com.quavedor.microlesson.R.id.course_num);
            firstCourseItem = (TextView) item.findViewById(com.quavedor.microlesson.R.id.first_special_course);
            expandIcon = (ImageView) item.findViewById(com.quavedor.microlesson.R.id.special_list_expand_icon);
            specialPoster = (SimpleDraweeView) item.findViewById(com.quavedor.microlesson.R.id.special_course_poster);
            specialListItemTitle = (TextView) item.findViewById(com.quavedor.microlesson.R.id.special_list_item_title);
            fullPrice = (TextView) item.findViewById(com.quavedor.microlesson.R.id.full_price);
            discountPrice = (TextView) item.findViewById(com.quavedor.microlesson.R.id.discount_price);

            item.findViewById(com.quavedor.microlesson.R.id.first_special_course_layout).setOnClickListener(this);
            item.setOnClickListener(this);
        }

        private void startRotation(View v, float from, float to) {
            RotateAnimation animation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(200);
            // fillAfter keeps the icon at its end angle, because a view animation otherwise snaps
            // back when it finishes.
            animation.setFillAfter(true);
            v.startAnimation(animation);
        }

        void bindData(Special special) {
            this.special = special;

            // The count is drawn in red through Html.fromHtml and followed by the literal unit
            // text.
            String html = "<font color=#FF6765>" + special.course_num + "</font> 课时";
            courseNum.setText(Html.fromHtml(html));

            courses = special.courses;
            // The nested adapter gets every course and skips the first itself, because the header
            // line below already shows it as "1.".
            specialItemListAdapter.update(special.courses, special.id);
            firstCourseItem.setText("  " + 1 + ". " + special.courses[0].s_name);

            // Holders are recycled, so the background is cleared first; otherwise a row that last
            // showed a free special would keep the free icon.
            discountPrice.setBackgroundResource(0);
            if (special.isFree()) {
                fullPrice.setVisibility(View.GONE);
                discountPrice.setText("");
                discountPrice.setBackgroundResource(com.quavedor.microlesson.R.drawable.icon_cost_free);
            } else if (special.isDiscount()) {
                fullPrice.setVisibility(View.VISIBLE);
                fullPrice.setText("¥ " + special.full_price);
                // The full price is struck through next to the discounted price.
                fullPrice.getPaint().setFlags(fullPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                discountPrice.setText("¥ " + special.discounted_price);
            } else {
                fullPrice.setVisibility(View.GONE);
                discountPrice.setText("¥ " + special.discounted_price);
            }

            ImageLoader.loadImageAsync(specialPoster, special.poster);
            specialListItemTitle.setText(special.slogan);

        }

        /**
         * Called from onViewDetachedFromWindow to collapse the course list.
         */
        public void hideList() {
            expandList(false);
        }

        @Override
        public void onClick(View v) {
            // A tap on the first-course header only toggles the course list; a tap elsewhere on
            // the row opens the special.
            switch (v.getId()) {
                case com.quavedor.microlesson.R.id.first_special_course_layout:
                    expandList(expandable);
                    break;
                default:
                    SpecialActivityNew.show(SpecialListActivity.this, special.id);
            }
        }
    }

    /**
     * Holder for one nested course line; it holds only the course name.
     */
    class SpecialViewItemHolder extends RecyclerView.ViewHolder {
        private TextView courName;
        private Course course;

        public SpecialViewItemHolder(View itemView) {
            super(itemView);

            initView(itemView);
        }

        private void initView(View item) {
            courName = (TextView) item.findViewById(com.quavedor.microlesson.R.id.course_name);
        }

        void bindData(Course courseItem, int index) {
            course = courseItem;

            // Numbers up to 9 get two leading spaces so they line up with two-digit numbers, e.g.
            // "  9. name" and "10. name", matching the header's "  1. ".
            if (index <= 9) {
                courName.setText("  " + index + ". " + course.s_name);
            } else {
                courName.setText(index + ". " + course.s_name);
            }
        }
    }
}

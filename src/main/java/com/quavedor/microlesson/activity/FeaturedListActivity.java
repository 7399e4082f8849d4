/*
 * Shows one scrolling list of featured specials followed by featured courses, both loaded from the
 * network. loadData clears the shared item list with the specials and only then chains
 * loadFeaturedCourse, which appends the courses, so specials always come first. The progress
 * dialog and pull-to-refresh indicator are ended on a failure at either step or once the courses
 * arrive. Each bound row stores its Course or Special as the view tag, which onClick reads to open
 * the matching detail screen.
 */
package com.quavedor.microlesson.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Course;
import com.quavedor.microlesson.http.bean.Special;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FeaturedListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared by the loaders and the adapter; adapter positions map straight onto this list, so it
     * must only be changed on the main thread, followed by a notify.
     */
    List<FeaturedItem> featuredItemList = new ArrayList<FeaturedItem>();
    private CustomPullToRefreshRecyclerView refreshRecyclerView;
    private RecyclerView featuredList;
    FeaturedAdapter featuredAdapter;

    /**
     * Returned by getItemViewType and switched on in onCreateViewHolder and the holder, so the two
     * values must stay distinct.
     */
    static final int VIEW_TYPE_FEATURED_SPECIAL = 4;
    static final int VIEW_TYPE_FEATURED_COURSE = 5;

    /**
     * Only the field matching itemType is filled: course for course rows, special for special
     * rows; the other stays null.
     */
    static class FeaturedItem {
        int itemType;
        Course course;
        Special special;

        FeaturedItem(int itemType) {
            this.itemType = itemType;
        }
    }

    private void loadData() {
        // Shown before the first request and dismissed only in the callbacks, so each exit path of
        // the two-step load must dismiss it.
        ProgressUtil.show(this, null);
        NetApi.getFeaturedSpecial(new HttpClient.HttpCallback() {
            @Override
            public void onFailure(CommonProtocol protocol) {
                // If the specials fail, the course request is never sent and the list keeps
                // whatever it showed before.
                refreshRecyclerView.onRefreshComplete();
                ProgressUtil.dismiss();
            }

            @Override
            public void onSuccess(CommonProtocol protocol) {
                Special[] specials = JsonUtil.json2Bean(protocol.info, Special[].class);
                // This clears the list before adding specials, so a refresh replaces the old rows
                // instead of appending to them. The adapter is notified as soon as the specials
                // are in.
                addSpecialList(specials);
                // Started only after the specials are in, so courses are appended behind them;
                // with 3 specials and 5 courses, positions 0 to 2 are specials and 3 to 7 are
                // courses.
                loadFeaturedCourse();
            }
        });
    }

    private void loadFeaturedCourse() {
        NetApi.getHomeFeaturedCourses(new HttpClient.HttpCallback() {
            @Override
            public void onFailure(CommonProtocol protocol) {
                // The specials already added stay on screen when only the course request fails.
                refreshRecyclerView.onRefreshComplete();
                ProgressUtil.dismiss();
            }

            @Override
            public void onSuccess(CommonProtocol protocol) {
                // Ends both the refresh indicator and the progress dialog started in loadData,
                // closing the whole two-step load.
                refreshRecyclerView.onRefreshComplete();
                ProgressUtil.dismiss();
                Course[] courses = JsonUtil.json2Bean(protocol.info, Course[].class);
                addCourseList(courses);
            }
        });
    }

    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, FeaturedListActivity.class));
    }

    void addCourseList(Course[] courseList) {
        // Appends without clearing, relying on addSpecialList having reset the list earlier in the
        // same load.
        for (Course course : courseList) {
            FeaturedItem item = new FeaturedItem(VIEW_TYPE_FEATURED_COURSE);
            item.course = course;
            this.featuredItemList.add(item);
        }
        featuredAdapter.notifyDataSetChanged();
    }

    /**
     * This must run before addCourseList on each load, because it clears the whole list, courses
     * included. It notifies the adapter itself.
     */
    void addSpecialList(Special[] specialList) {
        this.featuredItemList.clear();
        for (Special special : specialList) {
            FeaturedItem item = new FeaturedItem(VIEW_TYPE_FEATURED_SPECIAL);
            item.special = special;
            this.featuredItemList.add(item);
        }
        featuredAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The tag read here is set by setCourseItem or setSpecialItem when the row is bound, so it
        // always matches the row's current data.
        switch (v.getId()) {
            case R.id.home_course_item:
                Course course = (Course) v.getTag();
                if (course != null) {
                    CourseDetailActivity.show(FeaturedListActivity.this, course.course_id, course.name);
                }
                break;
            case R.id.home_special_item:
                Special special = (Special) v.getTag();
                SpecialActivityNew.show(this, special.id);
                break;
        }
    }

    /**
     * Reads featuredItemList directly, so its counts and types reflect the list as of the last
     * notifyDataSetChanged.
     */
    class FeaturedAdapter extends RecyclerView.Adapter<FeaturedViewHolder> {

        @Override
        public int getItemCount() {
            return featuredItemList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return featuredItemList.get(position).itemType;
        }

        @Override
        public void onBindViewHolder(FeaturedViewHolder holder, int position) {
            holder.bindItem(featuredItemList.get(position));
        }

        @Override
        public FeaturedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = null;
            // viewType is the itemType of the row from getItemViewType, which picks the special or
            // course row layout.
            switch (viewType) {
                case VIEW_TYPE_FEATURED_SPECIAL:
                    view = LayoutInflater.from(FeaturedListActivity.this).inflate(R.layout.home_featured_special_list_item_layout, parent, false);
                    break;
                case VIEW_TYPE_FEATURED_COURSE:
                    view = LayoutInflater.from(FeaturedListActivity.this).inflate(R.layout.home_featured_course_list_item_layout, parent, false);
                    break;
                default:
                    break;
            }
            return new FeaturedViewHolder(view, viewType);
        }
    }

    /**
     * Only the views for the type it was created with are looked up, and the rest stay null;
     * RecyclerView reuses a holder only for rows of the same view type, so bindItem always reaches
     * filled fields.
     */
    class FeaturedViewHolder extends RecyclerView.ViewHolder {
        TextView specialDiscountPrice;
        TextView specialFullPrice;
        TextView specialTitle;
        TextView specialNum;
        TextView courseTitle;
        TextView courseDuration;
        TextView courseLearned;
        TextView coursePrice;
        SimpleDraweeView teacherAvatar;
        View itemView;
        SimpleDraweeView specialIcon;

        public FeaturedViewHolder(View itemView, int viewType) {
            super(itemView);
            initView(itemView, viewType);
        }

        void bindItem(FeaturedItem item) {
            switch (item.itemType) {
                case VIEW_TYPE_FEATURED_COURSE:
                    setCourseItem(item);
                    break;
                case VIEW_TYPE_FEATURED_SPECIAL:
                    setSpecialItem(item);
                    break;
                default:
                    break;
            }
        }

        void initView(View itemView, int viewType) {
            this.itemView = itemView;
            switch (viewType) {
                case VIEW_TYPE_FEATURED_COURSE:
                    courseLearned = (TextView) itemView.findViewById(R.id.course_learned);
                    courseDuration = (TextView) itemView.findViewById(R.id.featured_course_duration);
                    courseTitle = (TextView) itemView.findViewById(R.id.featured_course_title);
                    coursePrice = (TextView) itemView.findViewById(R.id.course_cost);
                    teacherAvatar = (SimpleDraweeView) itemView.findViewById(R.id.teacher_avatar);
                    // The whole row is clickable and goes to the activity's onClick, which acts
                    // only when the clicked view's id is one of the two ids it checks.
                    itemView.setOnClickListener(FeaturedListActivity.this);
                    break;
                case VIEW_TYPE_FEATURED_SPECIAL:
                    specialDiscountPrice = (TextView) itemView.findViewById(R.id.discount_price);
                    specialFullPrice = (TextView) itemView.findViewById(R.id.full_price);
                    specialNum = (TextView) itemView.findViewById(R.id.course_num);
                    specialTitle = (TextView) itemView.findViewById(R.id.special_list_item_title);
                    itemView.setOnClickListener(FeaturedListActivity.this);
                    break;
            }
        }

        void setCourseItem(FeaturedItem item) {
            Course course = item.course;
            // Adding an empty string turns the count into text before it is passed to setText.
            courseLearned.setText(course.study_num + "");
            courseDuration.setText(course.duration);
            courseTitle.setText(course.name);
            // Cleared first so a reused holder drops the previous row's background before one of
            // the two is chosen.
            coursePrice.setBackgroundResource(0);
            if (course.isFree()) {
                coursePrice.setText("免费");
                coursePrice.setBackgroundResource(R.drawable.green_round_backgtound);
            } else {
                coursePrice.setText(course.getPriceString());
                coursePrice.setBackgroundResource(R.drawable.red_round_background);
            }
            // The avatar is loaded only when the course has a teacher; otherwise it is cleared.
            if (course.teacher != null) {
                ImageLoader.loadImageAsync(teacherAvatar, course.teacher.avatar);
            } else {
                // Clearing matters because holders are recycled; without it a course without a
                // teacher would show the avatar of an earlier row.
                teacherAvatar.setImageURI((Uri) null);
            }
            itemView.setTag(course);
        }

        void setSpecialItem(FeaturedItem item) {
            Special special = item.special;
            // Every branch below sets the full-price visibility and the discount background, since
            // a recycled holder may carry state from a free, discounted or plain special.
            specialDiscountPrice.setBackgroundResource(0);
            if (special.isFree()) {
                specialFullPrice.setVisibility(View.GONE);
                specialDiscountPrice.setText("免费");
                specialDiscountPrice.setBackgroundResource(R.drawable.green_round_backgtound);
            } else {
                specialDiscountPrice.setBackgroundResource(R.drawable.red_round_background);
                if (special.isDiscount()) {
                    specialFullPrice.setVisibility(View.VISIBLE);
                    specialFullPrice.setText("¥ " + special.full_price);
                    // The strike-through marks the full price as replaced by the discounted price
                    // shown beside it.
                    specialFullPrice.getPaint().setFlags(specialFullPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    specialDiscountPrice.setText("¥ " + special.discounted_price);
                } else {
                    specialFullPrice.setVisibility(View.GONE);
                    specialDiscountPrice.setText("¥ " + special.discounted_price);
                }
            }
            specialNum.setText(special.course_num + "课时");
            specialTitle.setText(special.slogan);
            // Read back by onClick to open the special.
            itemView.setTag(special);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_featured_list);
        refreshRecyclerView = (CustomPullToRefreshRecyclerView) findViewById(R.id.featured_list);
        featuredList = refreshRecyclerView.getRefreshableView();
        featuredList.setLayoutManager(new LinearLayoutManager(this));
        // Item size does not depend on adapter contents, so RecyclerView can skip relayout on data
        // changes.
        featuredList.setHasFixedSize(true);
        featuredAdapter = new FeaturedAdapter();
        featuredList.setAdapter(featuredAdapter);
        refreshRecyclerView.setRefreshCallback(new CustomPullToRefreshRecyclerView.RefreshCallback() {
            @Override
            public void onPullDownToRefresh() {
                loadData();
            }

            @Override
            public void onPullUpToLoadMore() {

            }
        });
        // The first load runs on creation; later loads come only from pull-down.
        loadData();
    }
}

/*
 * Shows a pull-to-refresh list of specials for one course type, each row with poster, price,
 * lesson count and a collapsible list of its courses. A paging fetcher calls the network with the
 * type, parses the JSON array and feeds the outer adapter. Pull-down calls fetch and pull-up calls
 * fetchMore. Each row holder owns a nested adapter for the courses after the first, and toggles it
 * with a rotating icon and slide animations. Taps on a row or on a nested course row open the
 * special's detail screen by id.
 */
package com.quavedor.microlesson.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
import com.quavedor.microlesson.activity.MyCourseActivity;
import com.quavedor.microlesson.activity.SpecialActivityNew;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Course;
import com.quavedor.microlesson.http.bean.Special;
import com.quavedor.microlesson.util.DensityUtil;
import com.quavedor.microlesson.util.Fetcher;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;
import com.quavedor.microlesson.widget.view.TitleBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MySpecialListFragment extends Fragment {

    /**
     * Shared pager for the list. Both callbacks dismiss the progress shown in fetchData and end
     * the pull-to-refresh indicator, so neither is left showing after a response of either kind.
     */
    private Fetcher specialsFetcher = new Fetcher(new Fetcher.OnFetchCallback() {
        @Override
        public int onFailure(int code, CommonProtocol protocol) {
            ProgressUtil.dismiss();
            refreshRecyclerView.onRefreshComplete();
            return 0;
        }

        @Override
        public int onSuccess(int code, CommonProtocol protocol) {
            ProgressUtil.dismiss();
            refreshRecyclerView.onRefreshComplete();
            // The first page replaces the list shown; a later page is added after it.
            specials = JsonUtil.json2Bean(protocol.info, Special[].class);
            if (specials != null) {
                specialListAdapter.update(specials, code == 0);
                // Returns how many specials were parsed, and 0 when parsing yields null.
                return specials.length;
            }
            return 0;
        }
    }) {
        @Override
        protected void fetchData(int requestPage, int pageSize, HttpClient.HttpCallback callback) {
            // Progress is shown before each request and dismissed in either callback above.
            ProgressUtil.show(MySpecialListFragment.this.getActivity(), "");
            NetApi.getSpecialList(type, requestPage, pageSize, callback);
        }
    };

    private void loadData() {
        specialsFetcher.fetch();
    }

    private static final String ARGS_KEY_TYPE = "type";
    private CustomPullToRefreshRecyclerView refreshRecyclerView;
    private RecyclerView specialList;
    private SpecialListAdapter specialListAdapter;
    private Special[] specials;
    private TitleBar titleBar;
    private MyCourseActivity.CourseType type;

    /**
     * The type is passed as its enum ordinal because the Bundle holds an int, and onCreate maps it
     * back. This replaces whatever is in R.id.container, and commitAllowingStateLoss lets the
     * commit go through even after state has been saved.
     */
    public static void show(FragmentActivity activity, MyCourseActivity.CourseType type) {
        Fragment fragment = new MySpecialListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARGS_KEY_TYPE, type.ordinal());
        fragment.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key gives 0, which is the first CourseType constant. An ordinal stored by
            // show() maps back to the same constant, e.g. ordinal 2 → values()[2].
            int index = bundle.getInt(ARGS_KEY_TYPE, 0);
            type = MyCourseActivity.CourseType.values()[index];
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_special_list, null);
        titleBar = (TitleBar) root.findViewById(R.id.special_list_title);
        titleBar.setVisibility(View.GONE);
        refreshRecyclerView = (CustomPullToRefreshRecyclerView) root.findViewById(R.id.special_list);
        specialList = refreshRecyclerView.getRefreshableView();
        specialList.setLayoutManager(new LinearLayoutManager(getActivity()));
        specialList.setHasFixedSize(true);
        // The adapter must exist before the fetcher's first success calls update on it. loadData
        // runs in onStart, which comes after this view is built.
        specialListAdapter = new SpecialListAdapter();
        specialList.setAdapter(specialListAdapter);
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

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so the list is fetched again each time the fragment is
        // started.
        loadData();
    }

    class SpecialListAdapter extends RecyclerView.Adapter<SpecialViewHolder> {

        /**
         * Backing list in display order. Only update() replaces or extends it.
         */
        private List<Special> specialsList;

        public SpecialListAdapter() {
            specialsList = new ArrayList<Special>();
        }

        @Override
        public SpecialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(getActivity()).inflate(R.layout.special_list_item_layout, parent, false);
            return new SpecialViewHolder(root);
        }

        /**
         * With refresh=true the list is cleared before appending, so a refetch replaces the rows.
         * With false the page is appended. Either way notifyDataSetChanged rebinds every row.
         */
        void update(Special[] data, boolean refresh) {
            if (refresh) {
                specialsList.clear();
            }
            specialsList.addAll(Arrays.asList(data));
            this.notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(SpecialViewHolder holder, int position) {
            holder.bindData(specialsList.get(position));
        }

        @Override
        public int getItemCount() {
            return specialsList.size();
        }
    }


    /**
     * Holder for one special row. Holders are recycled across specials, so bindData resets the
     * per-row state it uses: the expand flag, any pending hide, the list visibility and the icon
     * rotation.
     */
    class SpecialViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView courseFee;
        private TextView courseNum;
        private RecyclerView courseListView;
        private TextView firstCourseItem;
        private ImageView expandIcon;
        private SimpleDraweeView specialPoster;
        private Special special;
        private Course[] courses;
        private TextView specialListItemTitle;
        private TextView discountPrice;
        private TextView fullPrice;
        private SpecialItemListAdapter specialItemListAdapter;

        /**
         * True while the course list is collapsed. A header tap expands the list when this is true
         * and collapses it when it is false.
         */
        private boolean expandable = true;

        private final Handler handler = new Handler(Looper.getMainLooper());

        /**
         * Posted 700 ms after a collapse starts, the same as the slide-out duration, so the list
         * is hidden only once it has slid away.
         */
        private final Runnable hideCourseList = new Runnable() {
            @Override
            public void run() {
                courseListView.setVisibility(View.GONE);
            }
        };

        public SpecialViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        /**
         * Each child fades in and slides down from one own height above, over 100 ms. A delay of
         * 0.5 starts each next child 50 ms (half of 100 ms) after the previous one, from top to
         * bottom.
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
            LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
            controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
            return controller;
        }

        private void initView(View root) {
            courseListView = (RecyclerView) root.findViewById(R.id.special_course_list);
            courseListView.setLayoutManager(new LinearLayoutManager(getActivity()));
            specialList.setHasFixedSize(true);
            specialItemListAdapter = new SpecialItemListAdapter();
            courseListView.setAdapter(specialItemListAdapter);

            courseNum = (TextView) root.findViewById(R.id.course_num);
            firstCourseItem = (TextView) root.findViewById(R.id.first_special_course);

            expandIcon = (ImageView) root.findViewById(R.id.special_list_expand_icon);
            specialPoster = (SimpleDraweeView) root.findViewById(R.id.special_course_poster);
            specialListItemTitle = (TextView) root.findViewById(R.id.special_list_item_title);

            fullPrice = (TextView) root.findViewById(R.id.full_price);
            discountPrice = (TextView) root.findViewById(R.id.discount_price);

            root.findViewById(R.id.first_special_course_layout).setOnClickListener(this);
            root.setOnClickListener(this);
        }

        private void startRotation(View view, float degrees, float toDegrees) {
            // The pivot is the view's centre. fillAfter keeps the end angle after the 200 ms run,
            // which is how the icon stays at -45° while the list is expanded.
            RotateAnimation rotateAnimation = new RotateAnimation(degrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(200);
            rotateAnimation.setFillAfter(true);
            view.startAnimation(rotateAnimation);

        }

        void bindData(final Special data) {
            special = data;
            expandable = true;
            // Cancels a hide still pending from this holder's previous special, then starts
            // collapsed. clearAnimation drops the held -45° rotation.
            handler.removeCallbacks(hideCourseList);
            courseListView.setVisibility(View.GONE);
            expandIcon.clearAnimation();
            // The lesson count is shown in red through an HTML font tag, followed by the unit
            // text.
            String numData = "<font color=#FF6765>" + data.course_num + "</font> 课时";
            courseNum.setText(Html.fromHtml(numData));

            courses = data.courses;

            // The nested adapter receives every course but drops index 0, which is shown in
            // firstCourseItem instead. With no courses, firstCourseItem is cleared.
            specialItemListAdapter.update(courses, data.id);
            if (data.courses.length > 0) {
                firstCourseItem.setText("1. " + data.courses[0].s_name);
            } else {
                firstCourseItem.setText("");
            }

            ImageLoader.loadImageAsync(specialPoster, data.poster);

            // Clears the free badge a recycled row may still carry, before the three price cases
            // below.
            discountPrice.setBackgroundResource(0);
            if (data.isFree()) {
                fullPrice.setVisibility(View.GONE);
                discountPrice.setText("");
                discountPrice.setBackgroundResource(R.drawable.icon_cost_free);
            } else if (data.isDiscount()) {
                fullPrice.setVisibility(View.VISIBLE);
                fullPrice.setText("¥ " + data.full_price);
                // Adds strike-through to the original price and keeps the other paint flags.
                fullPrice.getPaint().setFlags(fullPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                discountPrice.setText("¥ " + data.discounted_price);
            } else {
                fullPrice.setVisibility(View.GONE);
                discountPrice.setText("¥ " + data.discounted_price);
            }
            specialListItemTitle.setText(data.slogan);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.first_special_course_layout:
                    if (expandable) {
                        expandable = false;
                        handler.removeCallbacks(hideCourseList);
                        startRotation(expandIcon, 0.0f, -45.0f);
                        // The height gives 32 dp per course after the first, e.g. 5 courses → 4 ×
                        // 32 dp = 128 dp, converted to px by DensityUtil. Removing the pending
                        // hide first keeps a quick collapse-then-expand from hiding the list 700
                        // ms later.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                DensityUtil.dip2px(getActivity(), 32) * (courses.length - 1)
                        );
                        courseListView.setLayoutParams(layoutParams);
                        courseListView.setVisibility(View.VISIBLE);
                        // The staggered entry from getListAnim is set while the list becomes
                        // visible, so it plays on the list's next layout.
                        courseListView.setLayoutAnimation(getListAnim());
                    } else {
                        expandable = true;
                        startRotation(expandIcon, -45.0f, 0.0f);
                        // Slides the list left by its parent's width over 700 ms. The list stays
                        // visible until hideCourseList runs after the same delay.
                        TranslateAnimation animation =
                                new TranslateAnimation(
                                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
                                );
                        animation.setDuration(700);
                        courseListView.startAnimation(animation);
                        handler.postDelayed(hideCourseList, 700);
                    }
                    break;
                default:
                    // Any other click, i.e. one on the row root, opens the special's detail screen
                    // by id.
                    SpecialActivityNew.show(getActivity(), special.id);
                    break;
            }
        }
    }

    /**
     * Nested adapter for one special's courses after the first. Each row view gets this adapter as
     * its click listener, so any course row opens the owning special rather than the course.
     */
    class SpecialItemListAdapter extends RecyclerView.Adapter<SpecialViewItemHolder> implements View.OnClickListener {

        private List<Course> courseList;
        private String specialId;


        public SpecialItemListAdapter() {
            courseList = new ArrayList<>();
        }

        @Override
        public SpecialViewItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(getActivity()).inflate(R.layout.special_course_list_item_mini, parent, false);
            root.setOnClickListener(this);
            return new SpecialViewItemHolder(root);
        }

        @Override
        public void onBindViewHolder(SpecialViewItemHolder holder, int position) {
            // Position 0 holds courses[1], so the label number is position + 2. The row at
            // position 0 reads "2. …", following the "1." on firstCourseItem.
            holder.bindData(courseList.get(position), position + 2);
        }

        @Override
        public int getItemCount() {
            return courseList.size();
        }

        // The first course is shown separately, so the list starts at the second one
        void update(Course[] courses, String id) {
            // specialId is kept for the click handler. Rows are rebuilt from index 1, so a special
            // with one course gives an empty list.
            specialId = id;
            if (courses != null) {
                courseList.clear();
            }
            for (int i = 1; i < courses.length; i++) {
                courseList.add(courses[i]);
            }
            notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
            SpecialActivityNew.show(getActivity(), specialId);
        }
    }

    /**
     * Shows one course as its number and name.
     */
    class SpecialViewItemHolder extends RecyclerView.ViewHolder {

        private TextView courName;
        private Course course;

        public SpecialViewItemHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View root) {
            courName = (TextView) root.findViewById(R.id.course_name);
        }

        void bindData(Course data, int pos) {
            course = data;
            courName.setText(pos + ". " + course.s_name);
        }
    }
}

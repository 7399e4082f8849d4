/*
 * Builds a scrolling home feed with a banner carousel, a grid of special categories, a rotating
 * tip line, featured specials and courses, and a footer with two buttons. featuredItemList holds
 * one FeaturedItem per row. FeaturedAdapter turns each row into a FeaturedViewHolder and picks its
 * layout and binding by itemType. refreshData fires four network requests; their callbacks either
 * fill the fixed banner, category and tip rows in place or rebuild the special and course rows,
 * then call notifyDataSetChanged. Holders created for the banner, category and tip rows store
 * their views in fragment fields, which lifecycle methods use to start, stop or cancel banner
 * scrolling and tip rotation. Most clicks come back to the fragment's onClick, which reads the
 * bound object from the clicked view's tag to choose the screen to open.
 */
package com.quavedor.microlesson.fragment;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.CourseDetailActivity;
import com.quavedor.microlesson.activity.CourseListActivity;
import com.quavedor.microlesson.activity.MainActivity;
import com.quavedor.microlesson.activity.SpecialActivity;
import com.quavedor.microlesson.activity.SpecialListActivity;
import com.quavedor.microlesson.control.JumpTo;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.BannerItem;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Course;
import com.quavedor.microlesson.http.bean.Special;
import com.quavedor.microlesson.http.bean.SpecialCategory;
import com.quavedor.microlesson.http.bean.Tip;
import com.quavedor.microlesson.search.SearchActivity;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.MLog;
import com.quavedor.microlesson.util.SharedPreferencesUtil;
import com.quavedor.microlesson.widget.InfinitePagerAdapter;
import com.quavedor.microlesson.widget.view.BannerLayout;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;
import com.quavedor.microlesson.widget.view.SecretTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the shared click listener for the search panel, tips, banners, course and special rows,
 * section headers and footer buttons. Views it listens to carry in their tag the object that
 * onClick casts for that view id.
 */
public class FeaturedFragmentNew extends Fragment implements View.OnClickListener {

    private static final String TAG = FeaturedFragmentNew.class.getSimpleName();


    /**
     * Row types for FeaturedAdapter. Each FeaturedItem's itemType holds one of these, and the same
     * value picks the layout in onCreateViewHolder and the bind method in bindItem. Section
     * headers also carry the special or course value as their tag, so onClick knows which list to
     * open.
     */
    static final int VIEW_TYPE_BANNER = 1;
    static final int VIEW_TYPE_CATEGORY = 2;
    static final int VIEW_TYPE_TIP = 3;
    static final int VIEW_TYPE_FEATURED_SPECIAL = 4;
    static final int VIEW_TYPE_FEATURED_COURSE = 5;
    static final int VIEW_TYPE_FOOTER = 6;

    /**
     * Fixed positions in featuredItemList as laid out by initFeatureItems: banner, category, tip,
     * then the footer at 3. Network callbacks index the list by these values. Special and course
     * rows are inserted at index 3, which pushes the footer to the end.
     */
    static final int FEATURE_LIST_INDEX_BANNER = 0;
    static final int FEATURE_LIST_INDEX_CATEGORY = 1;
    static final int FEATURE_LIST_INDEX_TIP = 2;
    static final int FEATURE_LIST_INDEX_SPECIAL_COURSE = 3;

    /**
     * Columns in the category grid. This is also the number of cells shown when the grid is
     * collapsed, and the expand cell goes at index 3, the last slot of that first row.
     */
    private static final int CATEGORY_SPAN_COUNT = 4;

    private int screenWidth;

    private static final int TYPE_DISCOVERY_FRAGMENT = 0x1;
    private static final int TYPE_FREE_COURSE = 0x2;
    private static final int TYPE_MORE_COURSE = 0x4;

    private static final int JUMP_TO_COURSE_LIST = 0;
    private static final int JUMP_TO_SPECIAL_LIST = 1;

    private View rootView;

    private CustomPullToRefreshRecyclerView refreshRecyclerView;
    private RecyclerView featuredList;
    FeaturedAdapter featuredAdapter;
    private View backgroundTitle;
    /**
     * Pixel side of one square category cell and the height of one grid row (cell plus gap), both
     * computed once in onCreate.
     */
    private int categoryItemWidth;
    private int categoryHeightOnce;
    BannerAdapter bannerAdapter;
    BannerLayout bannerLayout;
    CategoryAdapter categoryAdapter;
    RecyclerView categoryPanel;
    /**
     * Holder of the tip row, kept so onDestroyView can cancel its pending rotation messages.
     */
    FeaturedViewHolder tipHolder;
    List<FeaturedItem> featuredItemList = new ArrayList<FeaturedItem>();
    /**
     * Special rows followed by course rows, kept apart so a refresh can take the previous batch
     * out of featuredItemList with removeAll before inserting new rows.
     */
    private List<FeaturedItem> specialCourseList = new ArrayList<FeaturedItem>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen width drives the category cell size, so it is read here, before any holder
        // inflates a cell.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point sizePoint = new Point();
        display.getSize(sizePoint);
        screenWidth = sizePoint.x;

        Resources r = getResources();
        // The screen width minus both side borders and the three gaps between columns is split
        // over four cells and truncated. Example: width 1080, border 16 and gap 8 give (1080 - 32
        // - 24) / 4 = 256, so one row is 256 + 8 = 264 pixels tall.
        categoryItemWidth = (int) ((screenWidth - 2 * r.getDimensionPixelSize(R.dimen.home_page_border_width) -
                (CATEGORY_SPAN_COUNT - 1) * r.getDimensionPixelSize(R.dimen.home_page_item_gap)) /
                (float) CATEGORY_SPAN_COUNT);
        categoryHeightOnce = categoryItemWidth + r.getDimensionPixelSize(R.dimen.home_page_item_gap);
        MLog.d(TAG, "Category item's width: " + categoryItemWidth);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout attributes on the layout's root are not turned
        // into layout params here.
        rootView = inflater.inflate(R.layout.fragment_featured, null);

        rootView.findViewById(R.id.search_panel).setOnClickListener(this);

        refreshRecyclerView = (CustomPullToRefreshRecyclerView) rootView.findViewById(R.id.featured_list);
        // The pull-to-refresh widget wraps the actual RecyclerView, so the layout manager, adapter
        // and scroll listener go on the inner view.
        featuredList = refreshRecyclerView.getRefreshableView();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        featuredList.setLayoutManager(layoutManager);
        featuredAdapter = new FeaturedAdapter();
        featuredList.setAdapter(featuredAdapter);
        backgroundTitle = rootView.findViewById(R.id.background_title);
        // Clears the title bar background while the list sits at its very top and makes it blue
        // otherwise. findViewByPosition(0) returns null once the first row is off screen, and that
        // case also takes the blue branch.
        featuredList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                View view = recyclerView.getLayoutManager().findViewByPosition(0);
                if (view != null && view.getTop() == 0) {
                    backgroundTitle.setBackgroundResource(0);
                } else {
                    backgroundTitle.setBackgroundResource(R.color.base_color_blue);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // Pull-down reloads every section; pull-up has no action.
        refreshRecyclerView.setRefreshCallback(new CustomPullToRefreshRecyclerView.RefreshCallback() {
            @Override
            public void onPullDownToRefresh() {
                refreshData();
            }

            @Override
            public void onPullUpToLoadMore() {
            }
        });
        // Both adapters must exist before any row is bound, because binding the banner and
        // category rows hands them to their views.
        bannerAdapter = new BannerAdapter();
        categoryAdapter = new CategoryAdapter();
        // The fixed rows must be in featuredItemList before refreshData runs, because its
        // callbacks fetch rows by the FEATURE_LIST_INDEX positions.
        initFeatureItems();
        refreshData();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A flag in shared preferences asks for a reload when the fragment starts again. It is
        // cleared after use, so one set flag causes one reload.
        String key = "identity_changedfeatured";
        if (SharedPreferencesUtil.getBoolean(key, false)) {
            refreshData();
            SharedPreferencesUtil.saveBoolean(key, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // bannerLayout is set in initView when the banner holder is created, so it can still be
        // null on the first resume.
        if (bannerLayout != null) {
            bannerLayout.startAutoScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerLayout != null) {
            bannerLayout.stopAutoScroll();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes all queued toggle and next messages so the tip rotation stops updating views of
        // a destroyed layout. tipHolder stays null if the tip row was never created.
        if (tipHolder != null) {
            tipHolder.tipsUiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Resets the feed to its four fixed rows. The banner, category and tip rows start without
     * data; refreshData callbacks fill them in.
     */
    private void initFeatureItems() {
        featuredItemList.clear();
        FeaturedItem bannerItem = new FeaturedItem(VIEW_TYPE_BANNER);
        featuredItemList.add(bannerItem);
        FeaturedItem categoryItem = new FeaturedItem(VIEW_TYPE_CATEGORY);
        featuredItemList.add(categoryItem);
        FeaturedItem tipItem = new FeaturedItem(VIEW_TYPE_TIP);
        featuredItemList.add(tipItem);
        FeaturedItem footerItem = new FeaturedItem(VIEW_TYPE_FOOTER);
        featuredItemList.add(footerItem);
        featuredAdapter.notifyDataSetChanged();
    }

    /**
     * Sends four independent requests whose callbacks may arrive in any order. The featured
     * special callback starts loadFeaturedCourse, so the course request goes out only after the
     * specials have been staged.
     */
    private void refreshData() {
        NetApi.getAdBanner(new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol result) {
                // Stores the parsed banners on the fixed banner row; the row's holder passes them
                // to bannerAdapter on the next bind.
                BannerItem[] bannerItems = JsonUtil.json2Bean(result.info, BannerItem[].class);
                FeaturedItem featuredItem = featuredItemList.get(FEATURE_LIST_INDEX_BANNER);
                featuredItem.banners = bannerItems;
                featuredAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(CommonProtocol result) {
                // Ends the refresh spinner when the banner request fails; the special and course
                // callbacks also end it.
                refreshRecyclerView.onRefreshComplete();
            }
        });
        NetApi.getSpecialCategories(new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol result) {
                SpecialCategory[] categories = JsonUtil.json2Bean(result.info, SpecialCategory[].class);
                // Category data lands on the fixed category row; setCategoryData hands it to the
                // grid adapter when the row is bound.
                FeaturedItem featuredItem = featuredItemList.get(FEATURE_LIST_INDEX_CATEGORY);
                featuredItem.categories = categories;
                featuredAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(CommonProtocol result) {
            }
        });
        NetApi.getFeaturedSpecial(new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol result) {
                Special[] specials = JsonUtil.json2Bean(result.info, Special[].class);
                // Special rows are only staged here. They reach the feed when the course callback
                // calls addCourseList.
                addSpecialList(specials);
                loadFeaturedCourse();
            }

            @Override
            public void onFailure(CommonProtocol result) {
                refreshRecyclerView.onRefreshComplete();
            }
        });
        NetApi.getTips(0, 20, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol result) {
                Tip[] tips = JsonUtil.json2Bean(result.info, Tip[].class);
                // Tips go on the fixed tip row; binding that row restarts the rotation from the
                // first tip.
                FeaturedItem featuredItem = featuredItemList.get(FEATURE_LIST_INDEX_TIP);
                featuredItem.tips = tips;
                featuredAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(CommonProtocol result) {
            }
        });
    }

    /**
     * Takes the previous special and course rows out of the feed, then rebuilds specialCourseList
     * from the fetched specials. Only the first special gets hasHeader and the section title, so
     * the header appears once above the group. The new rows are not added to featuredItemList
     * here; addCourseList inserts them together with the courses.
     */
    void addSpecialList(Special[] specials) {
        // Must run before specialCourseList is cleared, because removeAll matches against the rows
        // currently in that list.
        featuredItemList.removeAll(specialCourseList);
        featuredAdapter.notifyDataSetChanged();

        specialCourseList.clear();
        int index = 0;
        for (Special special : specials) {
            FeaturedItem itemH = new FeaturedItem(VIEW_TYPE_FEATURED_SPECIAL);
            if (index++ == 0) {
                itemH.hasHeader = true;
                itemH.categoryTitle = "专题精选";
            }
            itemH.special = special;
            specialCourseList.add(itemH);
        }

    }

    /**
     * Keeps the staged special rows, drops old course rows and appends the new ones, then inserts
     * the whole list at index 3 so the specials come first and the footer stays last. Example: 2
     * specials and 3 courses give banner, category, tip, 2 special rows, 3 course rows, footer.
     */
    void addCourseList(Course[] courses) {
        // Removing the rows first stops them from appearing twice after the addAll below.
        featuredItemList.removeAll(specialCourseList);
        // Walks backwards so that removing by index does not shift entries still to be checked.
        for (int i = specialCourseList.size() - 1; i >= 0; i--) {
            if (specialCourseList.get(i).itemType == VIEW_TYPE_FEATURED_COURSE) {
                specialCourseList.remove(i);
            }
        }
        int index = 0;
        for (Course course : courses) {
            FeaturedItem itemH = new FeaturedItem(VIEW_TYPE_FEATURED_COURSE);
            // Only the first course row carries the section header and title.
            if (index++ == 0) {
                itemH.hasHeader = true;
                itemH.categoryTitle = "微课精选";
            }
            itemH.course = course;
            specialCourseList.add(itemH);
        }
        featuredItemList.addAll(FEATURE_LIST_INDEX_SPECIAL_COURSE, specialCourseList);
        featuredAdapter.notifyDataSetChanged();
    }

    /**
     * Requested after the specials arrive; it ends the refresh spinner whether it succeeds or
     * fails.
     */
    private void loadFeaturedCourse() {
        NetApi.getHomeFeaturedCourses(new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol result) {
                refreshRecyclerView.onRefreshComplete();
                Course[] courses = JsonUtil.json2Bean(result.info, Course[].class);
                addCourseList(courses);
            }

            @Override
            public void onFailure(CommonProtocol result) {
                refreshRecyclerView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. For item views, the tag set during binding holds
        // the banner, tip, course, special or header type.
        switch (v.getId()) {
            case R.id.search_panel:
                SearchActivity.show(getActivity(), "");
                break;
            case R.id.tip_content: {
                Tip tip = (Tip) v.getTag();
                if (tip != null) {
                    // Tip type 0 opens the course list for the tip's knowledge, and type 1 opens
                    // the special list for its special. Other types, or a missing target, do
                    // nothing.
                    if (tip.type == 0) {
                        if (tip.knowledge != null) {
                            CourseListActivity.showCourseList(getActivity(), tip.knowledge);
                        }
                    } else if (1 == tip.type) {
                        if (tip.special != null) {
                            SpecialListActivity.showSpecialList(getActivity(), tip.special);
                        }
                    }
                }
                break;
            }
            case R.id.home_course_item: {
                //跳详情页
                Course course = (Course) v.getTag();
                if (course != null) {
                    CourseDetailActivity.show(getActivity(), course.course_id, course.name);
                }
                break;
            }
            case R.id.home_special_item: {
                //跳详情页
                Special special = (Special) v.getTag();
                SpecialActivity.show(getActivity(), special.id);
                break;
            }
            case R.id.home_banner_item_view: {
                BannerItem bannerItem = (BannerItem) v.getTag();
                JumpTo.jumpTo(getActivity(), bannerItem.type, bannerItem.object_id, bannerItem.name);
                break;
            }
            case R.id.category_header: {
                // The tag is the row's view type, set in initSpecialCourseHeader, which tells
                // whether this header sits above courses or specials.
                int type = (Integer) v.getTag();
                if (VIEW_TYPE_FEATURED_COURSE == type) {
                    // The course header opens the course list in TYPE_MORE_COURSE mode; the
                    // special header opens the special list with a null category.
                    CourseListActivity.showCourseList(getActivity(), TYPE_MORE_COURSE, "精选微课");
                } else if (VIEW_TYPE_FEATURED_SPECIAL == type) {
                    SpecialListActivity.showSpecialList(getActivity(), null);
                }
            }
            break;
            case R.id.free_course_button:
                CourseListActivity.showCourseList(getActivity(), TYPE_FREE_COURSE, "免费微课");
                break;
            case R.id.all_course_button:
                MainActivity.show(getActivity(), 1);
                break;
            default:
                break;
        }
    }

    /**
     * Attaches the shared categoryAdapter to the grid view the category holder stored in
     * categoryPanel, then loads this row's categories into it.
     */
    void setCategoryData(FeaturedItem featuredItem) {
        categoryPanel.setAdapter(categoryAdapter);
        categoryAdapter.update(featuredItem.categories);
    }

    /**
     * Feeds the category grid and adds two extra cells: an expand cell (itemType 0x1) and a
     * collapse cell (0x2). Clicks on these extra cells call expand or collapse, which set the
     * grid's height to one row or to all rows.
     */
    class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

        List<SpecialCategory> categoryList = new ArrayList<SpecialCategory>();
        /**
         * Both extra cells are created once and reused across updates and toggles.
         */
        private SpecialCategory expandItem = new SpecialCategory();
        private SpecialCategory collapseItem;

        CategoryAdapter() {
            expandItem.itemType = 0x1;
            expandItem.name = "更多 >>";
            collapseItem = new SpecialCategory();
            collapseItem.itemType = 0x2;
            collapseItem.name = "收起 <<";
        }

        /**
         * Replaces the list and resets the grid to one row. With more than four categories, it
         * appends the collapse cell at the end and then collapses, which puts the expand cell at
         * index 3. Example: 6 categories become 3 categories, expand cell, 3 categories, collapse
         * cell, and only the first four cells fit in the visible row. A null array keeps the
         * previous contents.
         */
        void update(SpecialCategory[] categories) {
            if (categories != null) {
                categoryList.clear();
                categoryList.addAll(Arrays.asList(categories));
                // The grid's layout-param height decides how many rows are visible; cells past
                // that height fall outside the view.
                categoryPanel.getLayoutParams().height = categoryHeightOnce;
                // Four or fewer categories fit in one row, so no expand or collapse cells are
                // added.
                if (categoryList.size() > CATEGORY_SPAN_COUNT) {
                    addCollapseItem();
                    collapse();
                } else {
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Rounds the item count up to whole rows of four. Example: 7 items give 1 full row plus 1
         * partial row, so 2 rows.
         */
        private int getRowCount() {
            int count = categoryList.size();
            int initRow = count / CATEGORY_SPAN_COUNT;
            return initRow + (count % CATEGORY_SPAN_COUNT == 0 ? 0 : 1);
        }

        /**
         * Drops the expand cell and grows the grid to fit every row, collapse cell included.
         * Example: 6 categories plus the collapse cell make 7 items, so 2 rows, 2 *
         * categoryHeightOnce tall.
         */
        void expand() {
            removeExpandItem();
            categoryPanel.getLayoutParams().height = categoryHeightOnce * getRowCount();
            notifyDataSetChanged();
        }

        /**
         * Puts the expand cell back as the fourth cell, so the single visible row ends with it.
         */
        void collapse() {
            addExpandItem();
            categoryPanel.getLayoutParams().height = categoryHeightOnce;
            notifyDataSetChanged();
        }

        private void addExpandItem() {
            // Needs at least three entries before index 3; update reaches this only with more than
            // four categories.
            categoryList.add(CATEGORY_SPAN_COUNT - 1, expandItem);
        }

        private void addCollapseItem() {
            categoryList.add(collapseItem);
        }

        private void removeExpandItem() {
            categoryList.remove(expandItem);
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Forces each cell to a square of the width computed in onCreate, overriding the
            // layout's own size.
            View iconItem = LayoutInflater.from(getActivity()).inflate(R.layout.special_category_item_layout, parent, false);
            ViewGroup.LayoutParams params = iconItem.getLayoutParams();
            params.width = categoryItemWidth;
            params.height = categoryItemWidth;
            return new CategoryViewHolder(iconItem);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            holder.bindCategory(getItem(position));
        }

        private SpecialCategory getItem(int position) {
            return categoryList.get(position);
        }

        @Override
        public int getItemCount() {
            return categoryList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Uses the cell kind as the view type, so recycled holders are reused only for cells
            // of the same kind.
            SpecialCategory item = getItem(position);
            return item.itemType;
        }
    }

    /**
     * Binds one grid cell and routes its click by the bound category's itemType.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        SpecialCategory category;
        SimpleDraweeView icon;
        TextView label;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.category_icon);
            label = (TextView) itemView.findViewById(R.id.category_label);
            itemView.setOnClickListener(this);
        }

        /**
         * Category cells (itemType 0x0) load their cover asynchronously; the expand and collapse
         * cells show local icons as a background instead.
         */
        void bindCategory(SpecialCategory category) {
            this.category = category;
            label.setText(category.name);
            switch (category.itemType) {
                case 0x0:
                    ImageLoader.loadImageAsync(icon, category.cover);
                    break;
                case 0x1:
                    icon.setBackgroundResource(R.drawable.icon_expand);
                    break;
                case 0x2:
                    icon.setBackgroundResource(R.drawable.icon_collapse);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Category cells open the special list for that category; the expand and collapse
            // cells toggle the grid through the shared categoryAdapter.
            switch (category.itemType) {
                case 0x0:
                    SpecialListActivity.showSpecialList(getActivity(), category);
                    break;
                case 0x1:
                    categoryAdapter.expand();
                    break;
                case 0x2:
                    categoryAdapter.collapse();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Serves banner pages to BannerLayout. It reports the real banner count separately from a very
     * large page count, so the pager can keep scrolling in one direction.
     */
    class BannerAdapter extends PagerAdapter implements InfinitePagerAdapter {

        List<BannerItem> bannerItemList = new ArrayList<BannerItem>();

        void update(BannerItem[] bannerItems) {
            if (bannerItems != null) {
                bannerItemList.clear();
                bannerItemList.addAll(Arrays.asList(bannerItems));
                notifyDataSetChanged();
            }
        }

        @Override
        public int getRealCount() {
            return bannerItemList.size();
        }

        @Override
        public int getCount() {
            // One banner gives a single page. Zero or several banners report Integer.MAX_VALUE
            // pages, and getItem wraps positions with a modulo.
            return getRealCount() == 1 ? 1 : Integer.MAX_VALUE;
        }

        private BannerItem getItem(int position) {
            // Example: 3 banners and position 7 give 7 % 3 = 1, the second banner.
            return bannerItemList.get(position % bannerItemList.size());
        }

        @Override
        public View instantiateItem(ViewGroup view, int position) {
            View banner = LayoutInflater.from(view.getContext()).inflate(R.layout.banner_item_layout, view, false);
            // With no banners, the page is inflated but not added to the container, so the modulo
            // by zero in getItem is not reached.
            if (bannerItemList.size() != 0) {
                view.addView(banner);
                BannerItem item = getItem(position);
                ImageLoader.loadImageAsync((SimpleDraweeView) banner, item.images);
                // The tag carries the banner so onClick can read its type, object id and name.
                banner.setTag(item);
                banner.setOnClickListener(FeaturedFragmentNew.this);
            }
            return banner;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Adds a gap above every grid cell and to the right of every cell except those in the last
     * column. Example: with 4 columns, adapter position 7 gives 7 % 4 = 3, the last column, so it
     * gets no right gap.
     */
    class CategoryItemSpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;
        private int spanCount;

        public CategoryItemSpacesItemDecoration(int space, int spanCount) {
            this.space = space;
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int commonCourseAdapterPosition = parent.getChildAdapterPosition(view);
            outRect.top = space;
            outRect.right = (commonCourseAdapterPosition % spanCount == spanCount - 1) ? 0 : space;
        }
    }

    /**
     * Maps each FeaturedItem to a holder by view type. The footer buttons get their click listener
     * once, when the footer is inflated.
     */
    class FeaturedAdapter extends RecyclerView.Adapter<FeaturedViewHolder> {

        @Override
        public FeaturedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case VIEW_TYPE_BANNER:
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.home_banner_layout, parent, false);
                    break;
                case VIEW_TYPE_CATEGORY:
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.home_category_panel_layout, parent, false);
                    break;
                case VIEW_TYPE_TIP:
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.home_tip_layout, parent, false);
                    break;
                case VIEW_TYPE_FEATURED_SPECIAL:
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.home_featured_special_list_item_layout, parent, false);
                    break;
                case VIEW_TYPE_FEATURED_COURSE:
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.home_featured_course_list_item_layout, parent, false);
                    break;
                case VIEW_TYPE_FOOTER:
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.home_footer_layout, parent, false);
                    view.findViewById(R.id.free_course_button).setOnClickListener(FeaturedFragmentNew.this);
                    view.findViewById(R.id.all_course_button).setOnClickListener(FeaturedFragmentNew.this);
                    break;
                default:
                    break;
            }
            return new FeaturedViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(FeaturedViewHolder holder, int position) {
            holder.bindItem(featuredItemList.get(position));
        }

        @Override
        public int getItemViewType(int position) {
            return featuredItemList.get(position).itemType;
        }

        @Override
        public int getItemCount() {
            return featuredItemList.size();
        }
    }

    /**
     * One holder class serves every row type. initView fills only the fields for its type, and
     * that type's bind method reads those same fields. The tip row also owns a main-thread handler
     * that cycles through the tips.
     */
    class FeaturedViewHolder extends RecyclerView.ViewHolder {

        TextView courseLearned;
        TextView courseDuration;
        TextView courseTitle;
        TextView coursePrice;
        View header;
        TextView categoryLabel;
        FeaturedItem featuredItem;
        SimpleDraweeView teacherAvatar;

        SimpleDraweeView specialIcon;
        TextView specialTitle;
        TextView specialNum;
        TextView specialFullPrice;
        TextView specialDiscountPrice;
        View headerMargin;

        Tip[] tips;
        int index;
        int length;
        SecretTextView tipContent;
        Tip tip;
        View itemView;

        public FeaturedViewHolder(View itemView, int viewType) {
            super(itemView);
            initView(itemView, viewType);
        }

        /**
         * The banner, category and tip cases also store their views in fragment fields, so
         * lifecycle methods and setCategoryData act on the most recently created instance.
         */
        void initView(View itemView, int viewType) {
            this.itemView = itemView;
            switch (viewType) {
                case VIEW_TYPE_BANNER:
                    bannerLayout = (BannerLayout) itemView;
                    break;
                case VIEW_TYPE_CATEGORY:
                    categoryPanel = (RecyclerView) itemView;
                    categoryPanel.setLayoutManager(new GridLayoutManager(getActivity(), CATEGORY_SPAN_COUNT));
                    categoryPanel.addItemDecoration(new CategoryItemSpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.home_page_item_gap), CATEGORY_SPAN_COUNT));
                    categoryPanel.getLayoutParams().height = categoryHeightOnce;
                    break;
                case VIEW_TYPE_TIP:
                    tipContent = (SecretTextView) itemView.findViewById(R.id.tip_content);
                    // The text fade is set to 1000 ms, the same value as TIP_ANIMATION_TIME used
                    // in the rotation delays.
                    tipContent.setDuration(1000);
                    tipContent.setIsVisible(true);
                    tipContent.setOnClickListener(FeaturedFragmentNew.this);
                    tipHolder = this;
                    break;
                case VIEW_TYPE_FEATURED_COURSE:
                    initSpecialCourseHeader(itemView, viewType);
                    courseLearned = (TextView) itemView.findViewById(R.id.course_learned);
                    courseDuration = (TextView) itemView.findViewById(R.id.featured_course_duration);
                    courseTitle = (TextView) itemView.findViewById(R.id.featured_course_title);
                    coursePrice = (TextView) itemView.findViewById(R.id.course_cost);
                    teacherAvatar = (SimpleDraweeView) itemView.findViewById(R.id.teacher_avatar);
                    itemView.setOnClickListener(FeaturedFragmentNew.this);
                    break;
                case VIEW_TYPE_FEATURED_SPECIAL:
                    initSpecialCourseHeader(itemView, viewType);
                    specialDiscountPrice = (TextView) itemView.findViewById(R.id.discount_price);
                    specialFullPrice = (TextView) itemView.findViewById(R.id.full_price);
                    specialIcon = (SimpleDraweeView) itemView.findViewById(R.id.special_course_poster);
                    specialNum = (TextView) itemView.findViewById(R.id.course_num);
                    specialTitle = (TextView) itemView.findViewById(R.id.special_list_item_title);
                    itemView.setOnClickListener(FeaturedFragmentNew.this);
                    break;
                default:
                    break;
            }
        }

        /**
         * Tags the header with the row's view type so onClick can tell course headers from special
         * headers. A layout without a header view is left untouched.
         */
        private void initSpecialCourseHeader(View itemView, int viewType) {
            header = itemView.findViewById(R.id.category_header);
            categoryLabel = (TextView) itemView.findViewById(R.id.category_label);
            if (header != null) {
                header.setTag(viewType);
                header.setOnClickListener(FeaturedFragmentNew.this);
            }
        }

        void bindItem(FeaturedItem featuredItem) {
            switch (featuredItem.itemType) {
                case VIEW_TYPE_BANNER:
                    setBannerData(featuredItem);
                    break;
                case VIEW_TYPE_CATEGORY:
                    setCategoryData(featuredItem);
                    break;
                case VIEW_TYPE_TIP:
                    setTipsData(featuredItem);
                    break;
                case VIEW_TYPE_FEATURED_SPECIAL:
                    setSpecialItem(featuredItem);
                    break;
                case VIEW_TYPE_FEATURED_COURSE:
                    setCourseItem(featuredItem);
                    break;
                default:
                    break;
            }
        }

        /**
         * On each bind, updates the shared adapter and then reattaches it to the banner layout.
         */
        void setBannerData(FeaturedItem featuredItem) {
            BannerItem[] bannerItems = featuredItem.banners;
            bannerAdapter.update(bannerItems);
            bannerLayout.setAdapter(bannerAdapter);
        }

        /**
         * Rotation timing: a tip stays 3000 ms, and each show or hide animation is given 1000 ms.
         */
        private static final int TIP_ACTION_MESSAGE_TOGGLE = 0x0;
        private static final int TIP_ACTION_MESSAGE_NEXT = 0x1;
        private static final int TIP_STAY_TIME = 3000;
        private static final int TIP_ANIMATION_TIME = 1000;
        /**
         * Two messages alternate. NEXT hides the tip and advances index; one animation later,
         * TOGGLE binds and shows the next tip and queues NEXT after stay plus animation time. So
         * each later tip is on screen 4000 ms including its fade-in, and one full cycle takes 5000
         * ms.
         */
        Handler tipsUiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case TIP_ACTION_MESSAGE_TOGGLE:
                        bindTip();
                        tipContent.show();
                        tipsUiHandler.sendEmptyMessageDelayed(TIP_ACTION_MESSAGE_NEXT, TIP_STAY_TIME + TIP_ANIMATION_TIME);
                        break;
                    case TIP_ACTION_MESSAGE_NEXT:
                        tipContent.hide();
                        index++;
                        tipsUiHandler.sendEmptyMessageDelayed(TIP_ACTION_MESSAGE_TOGGLE, TIP_ANIMATION_TIME);
                        break;
                    default:
                        break;
                }
            }
        };

        private Tip getCurrentTip() {
            // Wraps the ever-growing index into the array. Example: 3 tips and index 4 give tip 1.
            return tips[index % length];
        }

        /**
         * Puts the tip on the view's tag for onClick and renders the text as HTML, so the keyword
         * shows in color inside corner brackets.
         */
        private void bindTip() {
            tip = getCurrentTip();
            String tipText = tip.name;
            String keyword = tip.keyword;
            // highlight the keyword as literal text
            tipText = tipText.replace(keyword, "<font color='#52CC5C'>『" + keyword + "』</font>");
            tipContent.setText(Html.fromHtml(tipText));
            tipContent.setTag(tip);
        }

        /**
         * Missing or empty tips leave any running rotation as it is. Otherwise both pending
         * messages are removed before restarting, so repeated binds never run two rotations. The
         * first tip shows at once, and the first NEXT follows after the stay time alone.
         */
        void setTipsData(FeaturedItem featuredItem) {
            Tip[] newTips = featuredItem.tips;
            if (newTips == null || newTips.length == 0) {
                return;
            }
            tipsUiHandler.removeMessages(TIP_ACTION_MESSAGE_NEXT);
            tipsUiHandler.removeMessages(TIP_ACTION_MESSAGE_TOGGLE);
            tips = featuredItem.tips;
            length = tips.length;
            index = 0;
            bindTip();
            tipsUiHandler.sendEmptyMessageDelayed(TIP_ACTION_MESSAGE_NEXT, TIP_STAY_TIME);
        }

        /**
         * The header shows only on a row flagged hasHeader. Every view is reset on each bind,
         * because a recycled holder may still show the previous row's state.
         */
        void setCourseItem(FeaturedItem featuredItem) {
            if (featuredItem.hasHeader) {
                header.setVisibility(View.VISIBLE);
                categoryLabel.setText(featuredItem.categoryTitle);
            } else {
                header.setVisibility(View.GONE);
            }
            Course course = featuredItem.course;
            courseLearned.setText(course.study_num + "");
            courseDuration.setText(course.duration + "");
            courseTitle.setText(course.name);
            // Clears a free badge left from an earlier bind before the price is chosen.
            coursePrice.setBackgroundResource(0);
            if (course.isFree()) {
                coursePrice.setText("");
                coursePrice.setBackgroundResource(R.drawable.icon_cost_free);
            } else {
                coursePrice.setText(course.getPriceString());
            }
            if (course.teacher != null) {
                ImageLoader.loadImageAsync(teacherAvatar, course.teacher.avatar);
            } else {
                teacherAvatar.setImageURI((Uri) null);
            }
            // The tag carries the course so onClick can open its detail screen.
            itemView.setTag(course);
        }

        /**
         * Three price cases. A free special shows the badge and hides the full price. Equal full
         * and discounted prices show one price. Otherwise the full price is struck through next to
         * the discounted one.
         */
        void setSpecialItem(FeaturedItem featuredItem) {
            if (featuredItem.hasHeader) {
                header.setVisibility(View.VISIBLE);
                categoryLabel.setText(featuredItem.categoryTitle);
            } else {
                header.setVisibility(View.GONE);
            }
            Special special = featuredItem.special;
            specialDiscountPrice.setBackgroundResource(0);
            if (special.isFree()) {
                specialFullPrice.setVisibility(View.GONE);
                specialDiscountPrice.setText("");
                specialDiscountPrice.setBackgroundResource(R.drawable.icon_cost_free);
            } else if (special.full_price == special.discounted_price) {
                specialFullPrice.setVisibility(View.GONE);
                specialDiscountPrice.setText("¥ " + special.full_price);
            } else {
                specialFullPrice.setVisibility(View.VISIBLE);
                specialFullPrice.setText("¥ " + special.full_price);
                // Adds strike-through by OR-ing the flag into the paint's current flags, so the
                // other flags are kept.
                specialFullPrice.getPaint().setFlags(specialFullPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                specialDiscountPrice.setText("¥ " + special.discounted_price);
            }
            ImageLoader.loadImageAsync(specialIcon, special.poster);
            specialNum.setText(special.course_num + "课时");
            specialTitle.setText(special.slogan);
            itemView.setTag(special);
        }
    }

    /**
     * Model for one feed row. itemType decides which data fields the holder reads: banners,
     * categories, tips, or a single course or special with an optional header.
     */
    static class FeaturedItem {

        int itemType;

        /**
         * Set on the first row of the special group and the first row of the course group, where
         * categoryTitle is shown.
         */
        boolean hasHeader;

        BannerItem[] banners;

        SpecialCategory[] categories;

        Tip[] tips;

        Course course;

        String categoryTitle;

        int learntCount;

        Special special;

        FeaturedItem(int itemType) {
            this.itemType = itemType;
        }
    }


}

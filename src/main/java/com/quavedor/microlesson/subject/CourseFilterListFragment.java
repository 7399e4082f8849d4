/*
 * Shows the course list for one knowledge id, with a sort dropdown and an all/free filter tab
 * pair. courseFetcher reads the orderBy and filter fields on every request. Clicks update those
 * fields, then fetch again from the start. Pulling down fetches again, and pulling up fetches
 * more. Results flow into CourseAdapter, which replaces its list when the offset is 0 and appends
 * otherwise. The sort dropdown is a PopupWindow that holds a ViewLeft list. A backdrop view is
 * shown while it is open, and it is dismissed whenever the fragment stops being visible to the
 * user.
 */
package com.quavedor.microlesson.subject;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Course;
import com.quavedor.microlesson.util.Fetcher;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.widget.CourseItemViewHolder;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;
import com.quavedor.microlesson.widget.view.ViewLeft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CourseFilterListFragment extends Fragment implements
        View.OnClickListener {
    private TextView defaultSort;
    private TextView allSort;
    private TextView freeSort;
    /**
     * Backdrop shown while the sort popup is open. hidePopWindow, the dismiss listener and the
     * toggle in showFilterList all hide it again.
     */
    private TextView bg_showPop;

    private PopupWindow popupWindow;
    private ViewLeft viewLeft;
    private RelativeLayout layout;

    /**
     * Resolved in onCreate and used by switchTab to mark the active filter tab.
     */
    int fontGray;
    int fontBlue;

    /**
     * Sort labels given to ViewLeft. The position it reports for a selection is stored in orderBy
     * as is, and the text before the colon becomes the sort button's label.
     */
    private String[] items = {"默认排序", "学习次数：由多到少", "发布时间：由新到旧", "价格：由高到低",
            "价格：由低到高"};

    private static final String KEY_KNOWLEDGE_ID = "knowledge_id";
    private CustomPullToRefreshRecyclerView refreshRecyclerView;
    private RecyclerView recyclerView;
    private CourseAdapter adapter;

    /**
     * Both start at 1, which for filter is ALL_SPECIALS. Both are sent with each request.
     */
    private int orderBy = 1;
    private int filter = 1;
    private static final int ALL_SPECIALS = 1;
    private static final int FREE_SPECIALS = 2;

    private String knowledgeId;

    /**
     * Acts only on a popup that is showing. Dismissing also fires the dismiss listener, which
     * resets the arrow icon.
     */
    private void hidePopWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            bg_showPop.setVisibility(View.GONE);
        }
    }

    /**
     * Both callbacks end the refresh indicator. onSuccess returns the number of courses received,
     * or 0 when parsing fails, and onFailure returns 0.
     */
    private Fetcher courseFetcher = new Fetcher(new Fetcher.OnFetchCallback() {
        @Override
        public int onFailure(int offset, CommonProtocol failureMsg) {
            refreshRecyclerView.onRefreshComplete();
            return 0;
        }

        @Override
        public int onSuccess(int offset, CommonProtocol info) {
            refreshRecyclerView.onRefreshComplete();
            Course[] result = JsonUtil.json2Bean(info.info,
                    Course[].class);
            if (result != null) {
                // Offset 0 means the first page, so the list is replaced. Any other offset
                // appends.
                adapter.update(result, offset == 0);
                return result.length;
            }
            return 0;
        }
    }) {
        @Override
        protected void fetchData(int offset, int limit, HttpClient.HttpCallback callback) {
            // Reads knowledgeId, orderBy and filter at request time, so changing them just before
            // fetch takes effect on that request.
            NetApi.getCourseListInSubject(knowledgeId, orderBy, filter, offset, limit, callback);
        }
    };

    /**
     * Returns the text before the first ':' or '：', for example "a:b" gives "a". Null or empty input
     * comes back unchanged.
     */
    private String getOrderLabel(String s) {
        if (!TextUtils.isEmpty(s)) {
            // The split is on either an ASCII or a full-width colon. Input without a colon comes
            // back whole as the only element. ":x" yields "" because split keeps a leading empty
            // string. A string made only of colons splits to an empty array and is returned
            // unchanged.
            String[] result = s.split("[:：]");
            if (result != null && result.length > 0) {
                return result[0];
            }
        }
        return s;
    }


    /**
     * fetch, not fetchMore, so the request starts from the first page and the adapter's list is
     * replaced.
     */
    private void loadDate() {
        courseFetcher.fetch();
    }

    /**
     * The id is stored in a field that courseFetcher reads on every request.
     */
    public static CourseFilterListFragment newInstance(String id) {
        CourseFilterListFragment fragment = new CourseFilterListFragment();
        fragment.setKnowledgeId(id);
        return fragment;
    }

    private void setKnowledgeId(String knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    /**
     * Toggles the dropdown. When closed, it opens below the sort button with an up arrow and the
     * backdrop. When open, it is dismissed and the arrow points down. Choosing an entry sets
     * orderBy, closes the popup, fetches from the start and shows the entry's short label.
     */
    private void showFilterList() {
        viewLeft = new ViewLeft(getActivity());
        viewLeft.setItems(items);
        viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

            @Override
            public void getValue(int position, String key) {
                orderBy = position;
                hidePopWindow();
                courseFetcher.fetch();
                defaultSort.setText(getOrderLabel(key));
            }
        });

        layout = new RelativeLayout(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(viewLeft, layoutParams);
        layout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.pure_white));
        // The PopupWindow is built once and then reused by later toggles.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(layout,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            // Runs however the popup closes, so the backdrop and arrow are reset in every case.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    bg_showPop.setVisibility(View.GONE);
                    defaultSort.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.icon_filter_down, 0);
                }
            });
        }

        if (!(popupWindow.isShowing())) {
            showPopup();
            defaultSort.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.icon_filter_up, 0);
        } else {
            popupWindow.dismiss();
            defaultSort.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.icon_filter_down, 0);
            bg_showPop.setVisibility(View.GONE);
        }
    }

    private void showPopup() {
        popupWindow.showAsDropDown(defaultSort);
        bg_showPop.setVisibility(View.VISIBLE);
    }

    /**
     * The active tab is blue and the other is gray. Any other value leaves both gray.
     */
    private void switchTab(int tab) {
        allSort.setTextColor(tab == ALL_SPECIALS ? fontBlue : fontGray);
        freeSort.setTextColor(tab == FREE_SPECIALS ? fontBlue : fontGray);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.default_sort:
                showFilterList();
                break;
            case R.id.all_sort:
                // filter is set before loadDate so the new request carries it. The popup is closed
                // first.
                filter = ALL_SPECIALS;
                switchTab(ALL_SPECIALS);
                hidePopWindow();
                loadDate();
                break;
            case R.id.free_sort:
                filter = FREE_SPECIALS;
                switchTab(FREE_SPECIALS);
                hidePopWindow();
                loadDate();
                break;
        }
    }

    /**
     * Closes the sort popup when the page becomes invisible to the user. hidePopWindow does
     * nothing when no popup exists, so this can run before onCreateView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(!isVisibleToUser) {
            hidePopWindow();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The colors need the activity, so they are read here rather than at field initialization.
        fontGray = ContextCompat.getColor(getActivity(), R.color.font_color_gray);
        fontBlue = ContextCompat.getColor(getActivity(), R.color.font_color_blue);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_special_filter, null);

        defaultSort = (TextView) rootView.findViewById(R.id.default_sort);
        allSort = (TextView) rootView.findViewById(R.id.all_sort);
        freeSort = (TextView) rootView.findViewById(R.id.free_sort);
        bg_showPop = (TextView) rootView.findViewById(R.id.bg_showPop);
        defaultSort.setOnClickListener(this);
        allSort.setOnClickListener(this);
        freeSort.setOnClickListener(this);
        // The initial highlight matches filter's starting value of ALL_SPECIALS.
        switchTab(ALL_SPECIALS);

        refreshRecyclerView = (CustomPullToRefreshRecyclerView) rootView.findViewById(R.id.list);
        recyclerView = refreshRecyclerView.getRefreshableView();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new CourseAdapter();
        recyclerView.setAdapter(adapter);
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
        // Each time the view is created, the first page is loaded with the current orderBy and
        // filter.
        loadDate();
        return rootView;
    }


    /**
     * Holds the courses on screen. Its only mutation is update, which redraws the whole list.
     */
    class CourseAdapter extends RecyclerView.Adapter<CourseItemViewHolder> {

        List<Course> courseList = new ArrayList<>();

        @Override
        public int getItemCount() {
            return courseList.size();
        }

        @Override
        public void onBindViewHolder(CourseItemViewHolder holder, int position) {
            holder.bindData(courseList.get(position));
        }

        @Override
        public CourseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CourseItemViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.course_list_item_view, parent, false));
        }

        /**
         * courses must be non-null. Example: with 10 items, update(five courses, false) leaves 15,
         * while update(five courses, true) leaves 5. addAll copies the elements into courseList.
         */
        void update(Course[] courses, boolean refresh) {
            if (refresh) {
                courseList.clear();
            }
            courseList.addAll(Arrays.asList(courses));
            notifyDataSetChanged();
        }

    }
}

/*
 * Shows a pull-to-refresh list of live classes for one subject. The list is fetched through a
 * Fetcher whose request reads the fragment's subjectId, orderBy and filter at the moment the
 * request is made. The sort popup writes orderBy and the two filter tabs write filter, and each
 * change starts a new fetch. The success callback then replaces or appends rows in LivingAdapter
 * and toggles the empty view, while pull down calls fetch and pull up calls fetchMore.
 * setSubjectId has to be called before the view is created, because onCreateView starts the first
 * load, and the host can send back presses to onPressBack so an open popup closes first.
 */
package com.quavedor.microlesson.subject;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Live;
import com.quavedor.microlesson.http.bean.Special;
import com.quavedor.microlesson.live.LivingDetailActivity;
import com.quavedor.microlesson.util.Fetcher;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;
import com.quavedor.microlesson.widget.view.ViewLeft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LivingClassFragment extends Fragment implements View.OnClickListener {
    /**
     * ALL_SPECIALS is the filter code for all classes and also the starting orderBy value.
     * FREE_SPECIALS is the filter code for free classes. Both values are passed straight into the
     * list request.
     */
    private static final int ALL_SPECIALS = 1;
    private static final int FREE_SPECIALS = 2;
    private TextView emptyLayout;
    private LivingAdapter livingAdapter;
    private RecyclerView recyclerView;
    private CustomPullToRefreshRecyclerView refreshRecyclerView;
    private PopupWindow popupWindow;

    /**
     * Starts at 1. After a pick in the popup it holds the chosen row's position, from 0 for the
     * first item to 4 for the last.
     */
    private int orderBy = ALL_SPECIALS;
    private int filter = ALL_SPECIALS;
    private String subjectId;
    private TextView defaultSort;
    private TextView allSort;
    private TextView freeSort;
    private RelativeLayout layout;

    private ViewLeft viewLeft;
    int fontBlue;
    int fontGray;

    private View rootView;
    private Special[] specials;

    /**
     * Holds the paging for this list. Its callbacks use refreshRecyclerView and livingAdapter, and
     * every fetch is started from onCreateView or later, after both are assigned.
     */
    private Fetcher liverFetcher = new Fetcher(new Fetcher.OnFetchCallback() {
        @Override
        public int onFailure(int page, CommonProtocol commonProtocol) {    //加载数据失败时的回调
            // Stops the pull indicator and the progress dialog and leaves the rows already shown
            // untouched. Returning 0 reports that no items arrived.
            refreshRecyclerView.onRefreshComplete();
            ProgressUtil.dismiss();
            return 0;
        }


        @Override
        public int onSuccess(int page, CommonProtocol commonProtocol) {    //加载数据成功时的回调
            refreshRecyclerView.onRefreshComplete();
            // info is parsed as a JSON array of Live. A null result takes the same path as an
            // empty array.
            Live[] lives = JsonUtil.json2Bean(commonProtocol.info, Live[].class);
            if (lives != null && lives.length > 0) {
                // Page 0 replaces the rows and later pages append. An empty or missing first page
                // clears the rows and shows the empty view; a later one leaves the list as it was.
                livingAdapter.update(lives,page == 0); //清除并更新
                emptyLayout.setVisibility(View.GONE);
                ProgressUtil.dismiss();
                // The number of rows in this page is handed back to the Fetcher.
                return lives.length;
            }
            if (page == 0) {
                livingAdapter.update(new Live[0], true);
                emptyLayout.setVisibility(View.VISIBLE);
            }
            ProgressUtil.dismiss();
            return 0;
        }
    }) {
        @Override
        protected void fetchData(int page, int pageSize, HttpClient.HttpCallback callback) {    //加载数据时的回调
            // subjectId, orderBy and filter are read here when the request starts, so callers set
            // them before calling fetch or fetchMore.
            NetApi.getLiveListInSubject(page, pageSize, subjectId, orderBy, filter, callback);
        }
    };


    // 数据
    private String[] items = {"默认排序", "报名人数 : 由多到少", "发布时间 : 由新到旧", "价格 : 由高到低", "价格 : 由低到高"};

    // 取选项中冒号前的排序名称
    private String getOrderLabel(String selectedItem) {
        // Keeps the text before the first colon, trailing space included. For example, "价格 : 由高到低"
        // gives "价格 ", while "默认排序" has no colon and comes back whole. Null or empty input is
        // returned unchanged.
        if (!TextUtils.isEmpty(selectedItem)) {
            String[] orderNameArray = selectedItem.split(":");
            if (orderNameArray != null && orderNameArray.length > 0) {
                return orderNameArray[0];
            }
        }
        return selectedItem;
    }

    /**
     * Does nothing when the popup was never built or is already closed. Closing it runs the
     * dismiss listener set in showFilterList.
     */
    private void hidePopWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Used for loads that show the blocking progress dialog. Both Fetcher callbacks dismiss the
     * dialog on every path, while the popup pick and the pull gestures call the Fetcher without
     * showing it.
     */
    private void loadDate() {
        ProgressUtil.show(getActivity(), null);
        liverFetcher.fetch();
    }

    // 显示列表弹窗
    private void showFilterList() {

        // A new ViewLeft and wrapper layout are built on each call, but the popup below is only
        // constructed once, around the layout from the first call.
        viewLeft = new ViewLeft(getActivity());
        // 设置按钮的点击事件
        viewLeft.setItems(items);
        viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

            @Override
            public void getValue(int position, String showText) {
                // Stores the row position as the sort code, closes the popup and fetches again.
                // For example, picking "发布时间 : 由新到旧" sets orderBy to 2 and the button text to
                // "发布时间 ".
                orderBy = position;
                hidePopWindow();
                liverFetcher.fetch();
                defaultSort.setText(getOrderLabel(showText));
            }
        });

        layout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(viewLeft, layoutParams);
        layout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.pure_white));

        if (popupWindow == null) {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving full width and content height.
            // The focusable flag passed here is switched off on the next line.
            popupWindow = new PopupWindow(layout, -1, -2, true);
            popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
            // A non-focusable popup does not take the back key, so the key reaches the host, and
            // onPressBack lets the host close the popup with it.
            popupWindow.setFocusable(false);
            // 点击屏幕popupWindow消失
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            // Runs on every close, including outside touches and hidePopWindow, so the arrow is
            // reset even when the toggle below is not used.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    defaultSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_filter_down, 0);
                }
            });
        }
        // 没有显示
        if (!popupWindow.isShowing()) {
            // 显示在原界面
            showPopup();
            // An open popup shows the up arrow and a closed one the down arrow.
            defaultSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_filter_up, 0);
        } else {
            // 隐藏
            popupWindow.dismiss();
            defaultSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_filter_down, 0);
        }
    }

    private void showPopup() {
        popupWindow.showAsDropDown(defaultSort);
    }

    private void switchTab(int filterMode) {
        // Colours the active tab blue and the other one gray. fontBlue and fontGray are set in
        // onCreate, which runs before onCreateView first calls this.
        allSort.setTextColor(filterMode == ALL_SPECIALS ? fontBlue : fontGray);
        freeSort.setTextColor(filterMode == FREE_SPECIALS ? fontBlue : fontGray);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.default_sort:
                showFilterList();
                break;

            case R.id.all_sort:
                // Each tab changes only filter and keeps the current orderBy. It then closes the
                // popup and reloads with the progress dialog.
                this.filter = ALL_SPECIALS;
                this.switchTab(ALL_SPECIALS);
                hidePopWindow();
                loadDate();
                break;

            case R.id.free_sort:
                this.filter = FREE_SPECIALS;
                this.switchTab(FREE_SPECIALS);
                hidePopWindow();
                loadDate();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The colours are resolved once here and reused by switchTab on every tab change.
        fontGray = ContextCompat.getColor(getActivity(), R.color.font_color_gray);
        fontBlue = ContextCompat.getColor(getActivity(), R.color.font_color_blue);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout params of the XML root are not applied.
        rootView = inflater.inflate(R.layout.fragment_special_filter, null);
        emptyLayout = (TextView) rootView.findViewById(R.id.empty_view);
        defaultSort = (TextView) rootView.findViewById(R.id.default_sort);
        allSort = (TextView) rootView.findViewById(R.id.all_sort);
        freeSort = (TextView) rootView.findViewById(R.id.free_sort);

        defaultSort.setOnClickListener(this);
        allSort.setOnClickListener(this);
        freeSort.setOnClickListener(this);

        // Highlights the tab that matches the starting filter value.
        switchTab(ALL_SPECIALS);

        refreshRecyclerView = (CustomPullToRefreshRecyclerView) rootView.findViewById(R.id.list);
        recyclerView = refreshRecyclerView.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        livingAdapter = new LivingAdapter();
        recyclerView.setAdapter(livingAdapter);
        // Both gestures end in the Fetcher callbacks, which call onRefreshComplete on success and
        // on failure.
        refreshRecyclerView.setRefreshCallback(new CustomPullToRefreshRecyclerView.RefreshCallback() {
            @Override
            public void onPullDownToRefresh() {
                liverFetcher.fetch();    //下拉刷新
            }

            @Override
            public void onPullUpToLoadMore() {
                liverFetcher.fetchMore();    //上拉加载
            }
        });

        // The first load runs last, once the adapter and refresh view that the callbacks use both
        // exist. subjectId must already be set by this point.
        loadDate();

        return rootView;
    }

    /**
     * Returns true when an open popup was closed, so the caller can treat the back press as
     * handled. Returns false otherwise.
     */
    public boolean onPressBack() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Read by every request, so it must be set before onCreateView starts the first load.
     */
    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // May be called before the view exists. hidePopWindow only touches popupWindow and checks
        // it for null, so it works in that case.
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            hidePopWindow();
        }
    }

    /**
     * Binds one Live to a row and keeps it, so a tap opens that class's detail screen by its id.
     */
    class LivingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Live liveInfo;
        SimpleDraweeView teacher_avatar;
        TextView title_living_class;
        TextView courese_num;
        TextView time_LivingClass;
        TextView personNum_current;
        TextView course_cost;

        public LivingViewHolder(View itemView) {
            super(itemView);
            teacher_avatar = (SimpleDraweeView) itemView.findViewById(R.id.teacher_avatar);
            title_living_class = (TextView) itemView.findViewById(R.id.title_living_class);
            courese_num = (TextView) itemView.findViewById(R.id.courese_num);
            time_LivingClass = (TextView) itemView.findViewById(R.id.time_LivingClass);
            personNum_current = (TextView) itemView.findViewById(R.id.personNum_current);
            course_cost = (TextView) itemView.findViewById(R.id.course_cost);
            itemView.setOnClickListener(this);
        }

        void bindData(Live liveMessage) {
            liveInfo = liveMessage;
            // The avatar image is only requested when its URL is not null.
            if (liveMessage.teacher.avatar != null) {
                ImageLoader.loadImageAsync(teacher_avatar, liveMessage.teacher.avatar);
            }
            title_living_class.setText(liveMessage.title);
            courese_num.setText(liveMessage.course_num + "次直播");
            // Shows the formatted start date followed by the period from start to end, both built
            // by Live.
            time_LivingClass.setText(Live.formatDate(liveMessage.start_time) + Live.timePeriod(liveMessage.start_time, liveMessage.end_time));
            personNum_current.setText("" + liveMessage.order_num); //获取到的数据是Int型，setText();期望传递的是一个int类型的资源多国际化

            // The price becomes a Double. A value of 0 shows "免费", and anything else shows a yen
            // sign followed by Double's text, so 19.9 gives "¥19.9" and 20 gives "¥20.0".
            Double cost = Double.valueOf(liveMessage.price);
            if (cost.doubleValue() == 0) {
                course_cost.setText("免费");
            } else {
                course_cost.setText("¥" + cost);
            }
        }

        @Override
        public void onClick(View v) {
            // liveInfo is the last item bound to this row, so after recycling a tap opens whatever
            // the row shows now.
            LivingDetailActivity.show(getActivity(), liveInfo.id);
        }
    }

    /**
     * Keeps the rows in the order they were fetched. Within this file, update is the only method
     * that changes them.
     */
    class LivingAdapter extends RecyclerView.Adapter<LivingViewHolder> {

        List<Live> LiveList = new ArrayList<>();

        @Override
        public int getItemCount() {
            return LiveList.size();
        }

        @Override
        public void onBindViewHolder(LivingViewHolder holder, int position) {
            holder.bindData(LiveList.get(position));
        }

        @Override
        public LivingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.living_item_layout, parent, false);
            return new LivingViewHolder(view);
        }

        /**
         * With clear set to true the list is emptied first, so page 0 replaces the rows and later
         * pages append. For example, two pages of 10 give 20 rows, and a new page 0 of 5 leaves 5.
         * The array's items are then added and the whole list is redrawn.
         */
        void update(Live[] lives, boolean clear) {
            if (clear) {
                LiveList.clear();
            }
            LiveList.addAll(Arrays.asList(lives));
            notifyDataSetChanged();
        }
    }
}

/*
 * Shows a pull-to-refresh list of special courses for one subject, with the same sort popup and
 * all/free tabs as the live-class list. Requests read subjectId, orderBy and filter when they are
 * made. The success callback stores the parsed page in specials and then hands it to
 * SpecialListAdapter. The shadow view bg_showPop is visible only while the sort popup is open:
 * showPopup shows it, and the dismiss listener and each close path hide it. Pull down calls fetch,
 * pull up calls fetchMore, and setSubjectId must be called before onCreateView starts the first
 * load.
 */
package com.quavedor.microlesson.subject;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.SpecialActivityNew;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Special;
import com.quavedor.microlesson.util.Fetcher;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;
import com.quavedor.microlesson.widget.view.ViewLeft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpecialFilterFragment extends Fragment implements View.OnClickListener {
    /**
     * These are the filter codes for all specials and for free specials. ALL_SPECIALS is also the
     * starting value of orderBy.
     */
    private static final int ALL_SPECIALS = 1;
    private static final int FREE_SPECIALS = 2;
    private TextView emptyLayout;
    private SpecialListAdapter specialListAdapter;
    private RecyclerView recyclerView;
    private CustomPullToRefreshRecyclerView refreshRecyclerView;
    private PopupWindow popupWindow;
    /**
     * Starts at 1. A pick in the popup replaces it with the chosen row's position, from 0 to 4.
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
    /**
     * Holds the most recently parsed page. After a success callback it is never null, and it is
     * empty when the reply had no items.
     */
    private Special[] specials;
    private TextView bg_showPop;    //弹出列表下面的阴影


    /**
     * The callbacks use refreshRecyclerView, emptyLayout and the adapter, so fetches are only
     * started from onCreateView onward.
     */
    Fetcher specialsFetcher = new Fetcher(new Fetcher.OnFetchCallback() {
        @Override
        public int onFailure(int requestId, CommonProtocol commonProtocol) {    //加载数据失败时的回调
            // Leaves both the rows and the empty view as they were. Returning 0 reports that no
            // items arrived.
            ProgressUtil.dismiss();
            refreshRecyclerView.onRefreshComplete();
            return 0;
        }

        @Override
        public int onSuccess(int requestId, CommonProtocol commonProtocol) {    //加载数据成功时的回调
            ProgressUtil.dismiss();
            refreshRecyclerView.onRefreshComplete();
            // A null parse result becomes an empty array, so the checks and update below never
            // receive null.
            specials = JsonUtil.json2Bean(commonProtocol.info, Special[].class);
            if (specials == null) {
                specials = new Special[0];
            }
            // An empty first page shows the empty view, hides the whole list and returns without
            // calling update, so the adapter keeps its old rows behind the hidden list. An empty
            // later page falls through and appends nothing.
            if (requestId == 0 && (specials == null || specials.length <= 0)) {
                emptyLayout.setVisibility(View.VISIBLE);
                refreshRecyclerView.setVisibility(View.GONE);
                return 0;
            } else {
                emptyLayout.setVisibility(View.GONE);
                refreshRecyclerView.setVisibility(View.VISIBLE);
            }
            // The length of this page is handed back to the Fetcher.
            specialListAdapter.update(specials, requestId == 0); //清除并更新
            return specials.length;
        }
    }) {
        @Override
        protected void fetchData(int requestId, int pageSize, HttpClient.HttpCallback callback) {    //加载数据时的回调
            // requestId is sent as the page argument, after subjectId, orderBy and filter, and all
            // of them are read when the request starts.
            NetApi.getSpecialListInSubject(subjectId, orderBy, filter, requestId, pageSize, callback);
        }
    };

    // 数据
    private String[] items = {"默认排序", "学习次数 : 由多到少", "发布时间 : 由新到旧", "价格 : 由高到低", "价格 : 由低到高"};

    // 取选项中冒号前的排序名称
    private String getOrderLabel(String selectedItem) {
        // Keeps the text before the first colon. For example, "学习次数 : 由多到少" gives "学习次数 " with the
        // space before the colon kept, while "默认排序" has no colon and is returned whole. Null or
        // empty input is also returned unchanged.
        if (!TextUtils.isEmpty(selectedItem)) {
            String[] orderNameArray = selectedItem.split(":");
            if (orderNameArray != null && orderNameArray.length > 0) {
                return orderNameArray[0];
            }
        }
        return selectedItem;
    }

    /**
     * Hides the shadow directly as well as through the dismiss listener, and only when the popup
     * was open.
     */
    private void hidePopWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            bg_showPop.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the blocking progress dialog before fetching. Both Fetcher callbacks dismiss the
     * dialog first thing.
     */
    private void loadDate() {
        ProgressUtil.show(getActivity(), null);
        specialsFetcher.fetch();
    }

    // 显示列表弹窗
    private void showFilterList() {

        // A new ViewLeft and layout are made on every call, but the popup is constructed only
        // once, around the layout from the first call.
        viewLeft = new ViewLeft(getActivity());
        // 设置按钮的点击事件
        viewLeft.setItems(items);
        viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

            @Override
            public void getValue(int position, String showText) {
                // For example, picking "价格 : 由低到高" sets orderBy to 4, closes the popup and the
                // shadow, and fetches again without the progress dialog. The button text then
                // becomes "价格 ".
                orderBy = position;
                hidePopWindow();
                specialsFetcher.fetch();
                defaultSort.setText(getOrderLabel(showText));
            }
        });

        layout = new RelativeLayout(getActivity());
        // Inside the full-width wrapper, the list's height follows its content.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(viewLeft, layoutParams);
        layout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.pure_white));

        if (popupWindow == null) {
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. Focus is switched off
            // right after, so back presses go to the host, which can call onPressBack.
            popupWindow = new PopupWindow(layout, -1, -2, true);
            popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
            popupWindow.setFocusable(false);
            // 点击屏幕popupWindow消失
            popupWindow.setOutsideTouchable(true);
            // Runs on every close, including outside touches, and resets both the shadow and the
            // down arrow.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    bg_showPop.setVisibility(View.GONE);
                    defaultSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_filter_down, 0);
                }
            });
            popupWindow.setTouchable(true);
        }
        // 没有显示
        if (!popupWindow.isShowing()) {
            // 显示在原界面
            showPopup();
            // While the popup is open the arrow points up. Closing it turns the arrow down and
            // hides the shadow.
            defaultSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_filter_up, 0);
        } else {
            // 隐藏
            popupWindow.dismiss();
            defaultSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_filter_down, 0);
            bg_showPop.setVisibility(View.GONE);
        }
    }

    private void showPopup() {
        popupWindow.showAsDropDown(defaultSort);
        // The shadow is paired with the popup. Its dismiss listener hides the shadow on every
        // close.
        bg_showPop.setVisibility(View.VISIBLE);
    }

    private void switchTab(int filterMode) {
        // fontBlue and fontGray are set in onCreate, which runs before onCreateView first calls
        // this.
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
                // Each tab changes only filter and keeps orderBy. It then closes the popup and
                // shadow and reloads with the progress dialog.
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
        // Inflated without a parent, so the layout params of the XML root are dropped. Both
        // fragments inflate this same layout.
        rootView = inflater.inflate(R.layout.fragment_special_filter, null);
        // bg_showPop must be assigned before the popup can first open, because every show and
        // close path touches it.
        bg_showPop = (TextView) rootView.findViewById(R.id.bg_showPop);
        emptyLayout = (TextView) rootView.findViewById(R.id.empty_view);
        defaultSort = (TextView) rootView.findViewById(R.id.default_sort);
        allSort = (TextView) rootView.findViewById(R.id.all_sort);
        freeSort = (TextView) rootView.findViewById(R.id.free_sort);

        defaultSort.setOnClickListener(this);
        allSort.setOnClickListener(this);
        freeSort.setOnClickListener(this);

        switchTab(ALL_SPECIALS);

        refreshRecyclerView = (CustomPullToRefreshRecyclerView) rootView.findViewById(R.id.list);
        recyclerView = refreshRecyclerView.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        specialListAdapter = new SpecialListAdapter();
        recyclerView.setAdapter(specialListAdapter);
        // Pull gestures go straight to the Fetcher without the progress dialog. The callbacks call
        // onRefreshComplete on success and on failure.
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

        // The first load runs last, once every view the callbacks use has been assigned.
        loadDate();
        return rootView;
    }

    /**
     * Closes an open popup and its shadow and returns true, so the caller can treat the back press
     * as handled. Returns false otherwise.
     */
    public boolean onPressBack() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            bg_showPop.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Every request reads this value, so it has to be set before the view is created.
     */
    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // May be called before onCreateView. hidePopWindow only reaches bg_showPop when the popup
        // exists and is showing, and that can only happen after the view was created.
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            hidePopWindow();
        }
    }

    /**
     * Binds one Special to a row and keeps it, so a tap can open that special by its id.
     */
    class SpecialViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Special special;
        private TextView discountPrice;
        private TextView courseNum;
        private SimpleDraweeView specialPoster;
        private TextView specialListItemTitle;
        private TextView fullPrice;


        public SpecialViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View view) {
            courseNum = (TextView) view.findViewById(R.id.course_num);
            specialPoster = (SimpleDraweeView) view.findViewById(R.id.special_course_poster);
            specialListItemTitle = (TextView) view.findViewById(R.id.special_list_item_title);
            fullPrice = (TextView) view.findViewById(R.id.full_price);
            discountPrice = (TextView) view.findViewById(R.id.discount_price);

            view.setOnClickListener(this);
        }

        void bindData(Special originalSpecial) {
            this.special = originalSpecial;
            // Builds HTML with the lesson count in red. For course_num 12, a null or "0" live_num
            // gives "12 课时", and live_num "3" gives "12 课时，含3次直播".
            String strLess = originalSpecial.live_num == null || originalSpecial.live_num.equals("0") ? "<font color=#FF6765>" + originalSpecial.course_num + "</font> 课时" : "<font color=#FF6765>" + originalSpecial.course_num + "</font> 课时，含" + originalSpecial.live_num + "次直播";
            courseNum.setText(Html.fromHtml(strLess));
            // Rows are recycled, so any free badge left from an earlier item is cleared before a
            // price style is chosen.
            discountPrice.setBackgroundResource(0);
            // A free special shows only the badge, with no price text and no full price. A
            // discounted one shows the struck-through full price plus the discounted price. Any
            // other shows only the discounted price.
            if (originalSpecial.isFree()) {
                fullPrice.setVisibility(View.GONE);
                discountPrice.setText("");
                discountPrice.setBackgroundResource(R.drawable.icon_cost_free);
            } else if (originalSpecial.isDiscount()) {
                fullPrice.setVisibility(View.VISIBLE);
                fullPrice.setText("¥ " + originalSpecial.full_price);
                // Adds the strike-through flag to the paint and keeps its other flags. The other
                // branches hide the full price.
                fullPrice.getPaint().setFlags(fullPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                discountPrice.setText("¥ " + originalSpecial.discounted_price);
            } else {
                fullPrice.setVisibility(View.GONE);
                discountPrice.setText("¥ " + originalSpecial.discounted_price);
            }
            specialListItemTitle.setText(originalSpecial.slogan);
            // The poster image is requested on every bind.
            ImageLoader.loadImageAsync(specialPoster, originalSpecial.poster);

        }

        @Override
        public void onClick(View v) {
            // The listener is only attached to the row view and the switch has only a default
            // branch, so a tap anywhere on the row opens the bound special.
            switch (v.getId()) {
                default:
                    SpecialActivityNew.show(getActivity(), special.id);
            }
        }
    }

    /**
     * Keeps the rows in the order they arrived. Within this file, update is the only method that
     * writes to them.
     */
    class SpecialListAdapter extends RecyclerView.Adapter<SpecialViewHolder> {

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
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.special_item_header, parent, false);
            return new SpecialViewHolder(view);
        }

        /**
         * With clear set to true the list is emptied first, so page 0 replaces the rows and later
         * pages append. For example, two pages of 10 give 20 rows, and a new page 0 of 5 leaves 5.
         * The items are then copied in and the whole list is redrawn.
         */
        void update(Special[] specials, boolean clear) {
            if (clear) {
                specialsList.clear();
            }
            specialsList.addAll(Arrays.asList(specials));
            notifyDataSetChanged();
        }

    }
}

/*
 * Shows a paged, pull-to-refresh list of welfare specials fetched with
 * NetApi.getWelfareSpecialList, with a row per special showing price, course count, slogan and
 * poster. The Fetcher's callbacks parse each page into a Special array and hand it to
 * SpecialListAdapter, which replaces the rows on page 0 and appends them on later pages. loadData
 * shows a progress dialog for the first load, and either callback dismisses it. Tapping a row
 * opens SpecialActivityNew for that special's id.
 */
package com.quavedor.microlesson.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
import com.quavedor.microlesson.http.bean.Special;
import com.quavedor.microlesson.util.Fetcher;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 福利专辑列表
 */
public class SpecialWelfareListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private CustomPullToRefreshRecyclerView refreshRecyclerView;
    private SpecialListAdapter specialListAdapter;
    /**
     * Holds only the last parsed page; the adapter keeps the accumulated rows.
     */
    private Special[] specials;
    /**
     * fetch() asks for page 0 and fetchMore() for the next page; each callback returns the number
     * of items the page produced so Fetcher can track paging.
     */
    Fetcher specialsFetcher = new Fetcher(new Fetcher.OnFetchCallback() {
        @Override
        public int onFailure(int pageNumber, CommonProtocol protocol) {
            // Both callbacks dismiss the progress and stop the spinner, so neither a failure nor a
            // success leaves them showing.
            ProgressUtil.dismiss();
            refreshRecyclerView.onRefreshComplete();
            return 0;
        }

        @Override
        public int onSuccess(int pageNumber, CommonProtocol protocol) {
            ProgressUtil.dismiss();
            refreshRecyclerView.onRefreshComplete();
            specials = JsonUtil.json2Bean(protocol.info, Special[].class);

            // A page that does not parse returns 0 and leaves the rows as they are, while a parsed
            // empty page 0 still goes to update and clears the list.
            if (specials == null) {
                return 0;
            } else {
                // Page 0 replaces the rows and later pages append, e.g. 10 rows plus a second page
                // of 8 gives 18.
                specialListAdapter.update(specials, pageNumber == 0);
                return specials.length;
            }
        }
    }) {
        @Override
        protected void fetchData(int pageStart, int pageSize, HttpClient.HttpCallback callback) {
            NetApi.getWelfareSpecialList(pageStart, pageSize, callback);
        }
    };

    private void loadData() {
        // Only the initial load shows the progress dialog; pull-down and pull-up rely on the
        // refresh view's own indicator.
        ProgressUtil.show(this, null);
        specialsFetcher.fetch();
    }

    /**
     * Launch helper; the screen needs no extras.
     */
    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, SpecialWelfareListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_welfare_list);

        refreshRecyclerView = (CustomPullToRefreshRecyclerView) findViewById(R.id.special_list);
        recyclerView = refreshRecyclerView.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(SpecialWelfareListActivity.this));
        recyclerView.setHasFixedSize(true);
        specialListAdapter = new SpecialListAdapter();
        recyclerView.setAdapter(specialListAdapter);
        // Pulling down restarts at page 0 and replaces the rows; pulling up requests the following
        // page and appends it.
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
     * Adapter holding every welfare special fetched so far, in page order.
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
            // Every row uses the special_item_header layout; there is a single view type.
            View itemView = LayoutInflater.from(SpecialWelfareListActivity.this)
                    .inflate(R.layout.special_item_header, parent, false);
            return new SpecialViewHolder(itemView);
        }

        /**
         * With showLatest true the old rows are cleared before the new page is added.
         */
        void update(Special[] specials, boolean showLatest) {
            if (showLatest) {
                specialsList.clear();
            }
            specialsList.addAll(Arrays.asList(specials));
            notifyDataSetChanged();
        }
    }

    /**
     * One welfare row; any tap on the row opens the bound special.
     */
    class SpecialViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView fullPrice;
        private Special special;
        private TextView discountPrice;
        private TextView courseNum;
        private TextView specialListItemTitle;
        private SimpleDraweeView specialPoster;

        public SpecialViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View item) {
            courseNum = (TextView) item.findViewById(com.quavedor.microlesson.R.id.course_num);
            specialPoster = (SimpleDraweeView) item.findViewById(com.quavedor.microlesson.R.id.special_course_poster);
            specialListItemTitle = (TextView) item.findViewById(com.quavedor.microlesson.R.id.special_list_item_title);
            fullPrice = (TextView) item.findViewById(com.quavedor.microlesson.R.id.full_price);
            discountPrice = (TextView) item.findViewById(com.quavedor.microlesson.R.id.discount_price);

            item.setOnClickListener(this);
        }

        void bindData(Special item) {
            special = item;

            // The course count is drawn in red through Html.fromHtml and followed by the literal
            // unit text.
            String html = "<font color=#FF6765>" + special.course_num + "</font> 课时";
            courseNum.setText(Html.fromHtml(html));

            // Holders are recycled, so the free icon background is cleared before the price branch
            // runs; otherwise a paid row could keep a previous row's free icon.
            discountPrice.setBackgroundResource(0);
            if (special.isFree()) {
                fullPrice.setVisibility(View.GONE);
                discountPrice.setText("");
                discountPrice.setBackgroundResource(com.quavedor.microlesson.R.drawable.icon_cost_free);
            } else if (special.isDiscount()) {
                fullPrice.setVisibility(View.VISIBLE);
                fullPrice.setText("¥ " + special.full_price);
                // In the discount branch, the original price is struck through and shown beside
                // the discounted price.
                fullPrice.getPaint().setFlags(fullPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                discountPrice.setText("¥ " + special.discounted_price);
            } else {
                fullPrice.setVisibility(View.GONE);
                discountPrice.setText("¥ " + special.discounted_price);
            }

            specialListItemTitle.setText(special.slogan);
            // The poster loads asynchronously, so the row is laid out before the image arrives.
            ImageLoader.loadImageAsync(specialPoster, special.poster);
        }

        @Override
        public void onClick(View v) {
            // The switch has only a default branch, so every click on the row opens the special
            // bound last.
            switch (v.getId()) {
                default:
                    SpecialActivityNew.show(SpecialWelfareListActivity.this, special.id);
            }
        }
    }
}

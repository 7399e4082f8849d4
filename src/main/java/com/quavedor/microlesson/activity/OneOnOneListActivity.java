/*
 * Shows a paged, pull-to-refresh list of one-on-one appointments and opens a detail screen when a
 * row is tapped. onCreate wires the pull-down and pull-up gestures to the fetcher's fetch and
 * fetchMore, and starts the first load itself. The fetcher asks NetApi for a page of a given size.
 * Its success callback parses the response info into an array, hands it to the adapter and returns
 * how many items arrived. The adapter holds the rows in order, and each view holder binds one row
 * and keeps it for its click handler.
 */
package com.quavedor.microlesson.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.OneOnOne;
import com.quavedor.microlesson.util.Fetcher;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OneOnOneListActivity extends BaseActivity {

    @Bind(R.id.one_on_one_list)
    CustomPullToRefreshRecyclerView refreshRecyclerView;

    private RecyclerView recyclerView;
    private OneOnOneAdapter adapter;

    /**
     * Both callbacks stop the refresh indicator before doing anything else, so it also stops when
     * parsing yields nothing or the request fails.
     */
    Fetcher fetcher = new Fetcher(new Fetcher.OnFetchCallback() {
        @Override
        public int onSuccess(int page, CommonProtocol commonProtocol) {
            refreshRecyclerView.onRefreshComplete();
            OneOnOne[] data = JsonUtil.json2Bean(commonProtocol.info, OneOnOne[].class);
            // A response that does not parse into an array leaves the current rows untouched and
            // reports zero items.
            if (data == null) return 0;

            // page 0 is the first page: replace the list instead of appending
            adapter.update(data,page == 0);

            return data.length;
        }

        @Override
        public int onFailure(int code, CommonProtocol commonProtocol) {
            refreshRecyclerView.onRefreshComplete();
            return 0;
        }
    }) {

        @Override
        protected void fetchData(int page, int count, final HttpClient.HttpCallback callback) {
            NetApi.getOneOnOneList(page,count,callback);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_on_one_list);
        ButterKnife.bind(this);
        // The pull-to-refresh widget wraps the real RecyclerView, so setup goes to the inner view
        // and can only happen after ButterKnife.bind has filled refreshRecyclerView.
        recyclerView = refreshRecyclerView.getRefreshableView();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new OneOnOneAdapter();
        recyclerView.setAdapter(adapter);
        refreshRecyclerView.setRefreshCallback(new CustomPullToRefreshRecyclerView.RefreshCallback() {
            @Override
            public void onPullDownToRefresh() {
                fetcher.fetch();
            }

            @Override
            public void onPullUpToLoadMore() {
                fetcher.fetchMore();
            }
        });
        // The first page is loaded as soon as the screen is created, without waiting for a pull
        // gesture.
        fetcher.fetch();
    }

    class OneOnOneAdapter extends RecyclerView.Adapter<OneOnOneItemViewHolder>{

        private List<OneOnOne> oneOnOneList = new ArrayList<>();

        public OneOnOneAdapter() {
        }

        @Override
        public int getItemCount() {
            return oneOnOneList.size();
        }

        @Override
        public void onBindViewHolder(OneOnOneItemViewHolder holder, int position) {
            holder.bindData(oneOnOneList.get(position));
        }

        @Override
        public OneOnOneItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Passing the parent without attaching gives the row layout params from the
            // RecyclerView, which then attaches the row itself.
            View view = LayoutInflater.from(OneOnOneListActivity.this).inflate(R.layout.one_on_one_item_layout,parent,false);
            return new OneOnOneItemViewHolder(view);
        }

        /**
         * On page 0 the list is cleared before appending; later pages are added at the end in the
         * order received. For example, pages of 10 and then 10 more give 20 rows, and pulling down
         * to reload page 0 leaves 10 again. notifyDataSetChanged redraws every row.
         */
        void update(OneOnOne[] data,boolean firstPage){
            if (firstPage) oneOnOneList.clear();
            oneOnOneList.addAll(Arrays.asList(data));
            notifyDataSetChanged();
        }
    }

    class OneOnOneItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        SimpleDraweeView avatar;
        TextView name;
        TextView order;
        TextView createtime;
        TextView appointmentStatus;
        OneOnOne oneOnOne;
        /**
         * Indexed by status minus one, so status 1 uses the first color and status 5 the last.
         */
        int[] colors = {R.color.font_color_darkgray,R.color.font_color_yellow,R.color.light_red,R.color.weixin_green,R.color.light_red};

        public OneOnOneItemViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.teacher_name);
            order = (TextView) itemView.findViewById(R.id.order_sn);
            createtime = (TextView) itemView.findViewById(R.id.create_time);
            appointmentStatus = (TextView) itemView.findViewById(R.id.appointment_status);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.teacher_avatar);
            itemView.setOnClickListener(this);
        }

        void bindData(OneOnOne oneOnOne){
            // Keeping the bound row lets onClick open the detail for whichever item this recycled
            // holder currently shows.
            this.oneOnOne = oneOnOne;
            name.setText(oneOnOne.nickname);
            order.setText("订单号 : "+oneOnOne.order_sn);
            appointmentStatus.setText(oneOnOne.status_value);
            createtime.setText(oneOnOne.getDateString(false));
            // getColor turns the color resource id picked by status into the actual color value.
            appointmentStatus.setTextColor(getResources().getColor(colors[oneOnOne.status-1]));
            ImageLoader.loadImageAsync(avatar,oneOnOne.avatar);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                default:
                    // Any tap on the row opens the detail screen with the bound item's id.
                    OneOnOneDetailActivity.show(OneOnOneListActivity.this,oneOnOne.id);
                    break;
            }
        }
    }

}

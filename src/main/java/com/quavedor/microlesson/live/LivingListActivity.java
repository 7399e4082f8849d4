/*
 * Shows a paged, pull-to-refresh list of live courses. A Fetcher subclass requests each page
 * through NetApi.getLiveList. Pull-down calls fetch and pull-up calls fetchMore, and the callback
 * passes each page to LivesAdapter, clearing the list only for page 0. Tapping a row opens
 * LivingDetailActivity with that row's id.
 */
package com.quavedor.microlesson.live;

import android.app.Activity;
import android.content.Intent;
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
import com.quavedor.microlesson.http.bean.Live;
import com.quavedor.microlesson.util.Fetcher;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;
import com.quavedor.microlesson.widget.view.TitleBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LivingListActivity extends BaseActivity {

    private TitleBar titleBar;
    private CustomPullToRefreshRecyclerView refreshRecyclerView;

    private RecyclerView appList;
    LivesAdapter adapter;

    public static void show(Activity activity) {
        Intent intent = new Intent(activity, LivingListActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Both callbacks stop the refresh indicator first. onSuccess returns how many items it parsed,
     * which is 0 for an empty or unparsable page, and onFailure returns 0.
     */
    private Fetcher liverFetcher = new Fetcher(new Fetcher.OnFetchCallback() {
        @Override
        public int onFailure(int page, CommonProtocol protocol) {
            refreshRecyclerView.onRefreshComplete();
            return 0;
        }

        @Override
        public int onSuccess(int page, CommonProtocol protocol) {
            refreshRecyclerView.onRefreshComplete();
            Live[] listTeacher = JsonUtil.json2Bean(protocol.info, Live[].class);
            if (listTeacher == null || listTeacher.length <= 0) {
                // An empty first page clears old rows, so a refresh with no results shows an empty
                // list; an empty later page leaves the list unchanged.
                if (page == 0) {
                    adapter.update(new Live[0], true);
                }
                return 0;
            }
            // Page 0 replaces the list and any later page is appended. For example, 10 rows
            // followed by a page 1 of 10 gives 20 rows.
            adapter.update(listTeacher, page == 0 ? true : false);
            return listTeacher.length;
        }
    }) {
        @Override
        protected void fetchData(int page, int size, HttpClient.HttpCallback httpCallback) {
            NetApi.getLiveList(page, size, httpCallback);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_living_list);
        titleBar = (TitleBar) findViewById(R.id.list_title);
        titleBar.setTitle("直播课堂");
        refreshRecyclerView = (CustomPullToRefreshRecyclerView) findViewById(R.id.hot_teacher_list);
        appList = refreshRecyclerView.getRefreshableView();
        appList.setHasFixedSize(true);
        appList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LivesAdapter();
        appList.setAdapter(adapter);
        refreshRecyclerView.setRefreshCallback(new CustomPullToRefreshRecyclerView.RefreshCallback() {
            @Override
            public void onPullDownToRefresh() {
                liverFetcher.fetch();
            }

            @Override
            public void onPullUpToLoadMore() {
                liverFetcher.fetchMore();
            }
        });

        // Initial load, taking the same path as a pull-down refresh.
        liverFetcher.fetch();
    }


    class LivesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        SimpleDraweeView teacher_avatar;
        TextView title_living_class;
        TextView course_num;
        TextView time_LivingClass;
        TextView personNum_current;
        TextView course_cost;
        /**
         * Stored by bindData so that onClick opens the course currently bound to this row.
         */
        Live liveInfo;

        public LivesViewHolder(View itemView) {
            super(itemView);
            teacher_avatar = (SimpleDraweeView) itemView.findViewById(R.id.teacher_avatar);
            title_living_class = (TextView) itemView.findViewById(R.id.title_living_class);
            course_num = (TextView) itemView.findViewById(R.id.courese_num);
            time_LivingClass = (TextView) itemView.findViewById(R.id.time_LivingClass);
            personNum_current = (TextView) itemView.findViewById(R.id.personNum_current);
            course_cost = (TextView) itemView.findViewById(R.id.course_cost);

            itemView.setOnClickListener(this);
        }

        void bindData(Live data) {
            liveInfo = data;
            // The avatar is requested only when both the teacher and the avatar are present.
            if (data.teacher != null && data.teacher.avatar != null) {
                ImageLoader.loadImageAsync(teacher_avatar, data.teacher.avatar);
            }
            title_living_class.setText(data.title);//直播标题
            course_num.setText(data.course_num + "次直播");//共（course_num）次直播
            // Date and start time are joined with no separator, then "-" and the end time follow.
            time_LivingClass.setText(Live.formatDate(data.start_time) +  Live.formatTime(data.start_time) + "-" + Live.formatTime(data.end_time));//开始日期+开始时间-结束时间
            personNum_current.setText("" + data.order_num);//当前报班人数
            // A zero price shows the free label; any other value is shown with the yuan sign, so
            // 12.5 becomes "¥12.5".
            Double price = Double.valueOf(data.price);
            if (price == 0.0) {
                course_cost.setText("免费");
            } else {
                course_cost.setText("¥" + price);// 价格
            }
        }

        @Override
        public void onClick(View v) {
            LivingDetailActivity.show(LivingListActivity.this,liveInfo.id);
        }
    }

    class LivesAdapter extends RecyclerView.Adapter<LivesViewHolder> {
        List<Live> LiveList;

        public LivesAdapter() {
            LiveList = new ArrayList<>();
        }

        @Override
        public LivesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LivesViewHolder(LayoutInflater.from(LivingListActivity.this).inflate(R.layout.living_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(LivesViewHolder holder, int position) {
            Live data = LiveList.get(position);
            holder.bindData(data);

        }

        @Override
        public int getItemCount() {
            return LiveList.size();
        }

        /**
         * With refresh true the list is cleared first; otherwise the new items are appended after
         * the existing ones.
         */
        void update(Live[] data, boolean refresh) {
            if (refresh) {
                LiveList.clear();
            }
            LiveList.addAll(Arrays.asList(data));
            notifyDataSetChanged();
        }
    }
}

/*
 * Shows a teacher's live sessions as a pull-to-refresh list and opens a session's detail screen
 * when a row is tapped. The Fetcher built in the liveFetcher field does the loading: onStart and a
 * pull-down call fetch, and a pull-up calls fetchMore. Each request goes through fetchData to
 * NetApi.getTeacherLiveList with the teacherId stored by setTeacherId, so that id should be set
 * before the fragment starts. onSuccess parses the response's info JSON into Live objects and
 * passes them to CourseAdapter, and LiveViewHolder draws each one.
 */
package com.quavedor.microlesson.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Live;
import com.quavedor.microlesson.live.LivingDetailActivity;
import com.quavedor.microlesson.util.Fetcher;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LiveFragment extends FragmentDelegate {

    private RecyclerView courseListView;
    private CustomPullToRefreshRecyclerView recyclerView;
    private CourseAdapter courseAdapter;
    private String teacherId;

    @Override
    public String getTitle() {
        return "直播";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout_ attributes on the root are not applied; the root
        // itself must be the pull-to-refresh view, because it is cast directly below.
        View view = inflater.inflate(R.layout.fragment_course_list, null);
        recyclerView = (CustomPullToRefreshRecyclerView) view;
        courseListView = recyclerView.getRefreshableView();
        courseListView.setHasFixedSize(true);
        courseListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        courseAdapter = new CourseAdapter();
        courseListView.setAdapter(courseAdapter);
        // Pull-down and pull-up both go to the same Fetcher, so paging state stays in one object.
        recyclerView.setRefreshCallback(new CustomPullToRefreshRecyclerView.RefreshCallback() {
            @Override
            public void onPullDownToRefresh() {
                liveFetcher.fetch();
            }

            @Override
            public void onPullUpToLoadMore() {
                liveFetcher.fetchMore();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so the list is requested again each time the
        // fragment comes back to the foreground.
        liveFetcher.fetch();

    }

    @Override
    public void setTeacherId(String teacherId) {
        // Only stored here; fetchData reads it when a request is built, so a fetch that runs
        // before this call sends whatever the field holds at that moment, initially null.
        this.teacherId = teacherId;
    }

    class CourseAdapter extends RecyclerView.Adapter<LiveViewHolder> {
        List<Live> liveList = new ArrayList<>();

        @Override
        public int getItemCount() {
            return liveList.size();
        }

        @Override
        public void onBindViewHolder(LiveViewHolder holder, int position) {
            holder.bindData(liveList.get(position));
        }

        @Override
        public LiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.teacher_home_live_item_layout, parent, false);
            return new LiveViewHolder(view);
        }

        /**
         * With isClearData true the array replaces the list, otherwise it is appended: a 10-item
         * first page gives 10 rows, and a following 5-item page gives 15. buys must not be null,
         * and the caller checks for that before calling.
         */
        void update(Live[] buys, boolean isClearData) {
            if (isClearData) {
                liveList.clear();
            }
            liveList.addAll(Arrays.asList(buys));
            notifyDataSetChanged();
        }
    }

    class LiveViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Live live;
        private TextView dateLive, timeLive, liveTitle, livePrice;
        private LinearLayout llIsLiving;

        public LiveViewHolder(View view) {
            super(view);
            dateLive = (TextView) view.findViewById(R.id.date_live);
            timeLive = (TextView) view.findViewById(R.id.time_live);
            liveTitle = (TextView) view.findViewById(R.id.live_title);
            livePrice = (TextView) view.findViewById(R.id.live_price);
            llIsLiving = (LinearLayout) view.findViewById(R.id.ll_isliving);
            view.setOnClickListener(this);
        }

        public void bindData(Live live) {
            this.live = live;
            // The living badge uses INVISIBLE rather than GONE, so it keeps its space and rows
            // stay aligned whether or not a session is in progress.
            if (Live.isLiving(live.start_time, live.end_time)) {
                llIsLiving.setVisibility(View.VISIBLE);
            } else {
                llIsLiving.setVisibility(View.INVISIBLE);
            }
            dateLive.setText(Live.formatDate(live.start_time));
            timeLive.setText(Live.timePeriod(live.start_time, live.end_time));
            liveTitle.setText(live.title);
            // Both branches set the text and the background, because holders are reused and a
            // recycled row would otherwise keep the previous item's style; a price of 30 shows
            // "￥30" on the red background, and 0 shows the free label on blue.
            if (live.price != 0) {
                livePrice.setText("￥" + live.price);
                livePrice.setBackgroundResource(R.drawable.red_round_background);
            } else {
                livePrice.setText("免费");
                livePrice.setBackgroundResource(R.drawable.blue_round_background);
            }
        }

        @Override
        public void onClick(View v) {
            LivingDetailActivity.show(getActivity(), live.id);
        }
    }


    /**
     * Built when the fragment is constructed, but its callbacks use recyclerView and
     * courseAdapter, which exist only after onCreateView, so fetches must start after the view is
     * created, as onStart does.
     */
    private Fetcher liveFetcher = new Fetcher(new Fetcher.OnFetchCallback() {
        @Override
        public int onSuccess(int offset, CommonProtocol commonProtocol) {
            // Stops the refresh indicator before parsing, so it also stops when the JSON yields no
            // array.
            recyclerView.onRefreshComplete();
            Live[] lives = JsonUtil.json2Bean(commonProtocol.info, Live[].class);
            if (lives != null) {
                // the first page replaces the list, later pages are appended
                courseAdapter.update(lives, offset == 0);
                // The number of rows received is handed back to Fetcher; a null parse and a
                // failure both return 0.
                return lives.length;
            }
            return 0;
        }

        @Override
        public int onFailure(int offset, CommonProtocol commonProtocol) {
            recyclerView.onRefreshComplete();
            return 0;
        }
    }) {
        @Override
        protected void fetchData(int offset, int count, HttpClient.HttpCallback httpCallback) {
            NetApi.getTeacherLiveList(offset, count, teacherId, httpCallback);
        }
    };
}

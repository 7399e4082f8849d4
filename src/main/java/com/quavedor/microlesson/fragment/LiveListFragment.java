/*
 * Shows the current user's live sessions as a paged pull-to-refresh list in the host activity's
 * R.id.container. show() places a new instance there with a CourseType stored as its ordinal, and
 * onCreate turns that back into the enum. onStart and pull-down call livelistFetcher.fetch, and
 * pull-up calls fetchMore. Each request shows a progress dialog and calls NetApi.getUserLiveList.
 * onSuccess records the page offset in lastOffset before LiveListAdapter.update reads it to choose
 * between replacing and appending rows. Taps on a row open either the teacher's home page or the
 * session detail.
 */
package com.quavedor.microlesson.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.MyCourseActivity;
import com.quavedor.microlesson.activity.TeacherHomeActivity;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Live;
import com.quavedor.microlesson.live.LivingDetailActivity;
import com.quavedor.microlesson.util.Fetcher;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;
import com.quavedor.microlesson.widget.view.TitleBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LiveListFragment extends Fragment {


    private static final String ARGS_KEY_TYPE = "type";
    private RecyclerView liveList;
    private TitleBar titleBar;
    private LiveListAdapter liveListAdapter;
    private MyCourseActivity.CourseType type;
    private CustomPullToRefreshRecyclerView refreshRecyclerView;
    private Live[] lives;
    private int lastOffset;

    public static void show(FragmentActivity activity, MyCourseActivity.CourseType type) {
        Fragment fragment = new LiveListFragment();
        Bundle bundle = new Bundle();
        // Only the enum's position is stored, so reordering CourseType's constants changes which
        // type onCreate reads back.
        bundle.putInt(ARGS_KEY_TYPE, type.ordinal());
        fragment.setArguments(bundle);
        // commitAllowingStateLoss lets this run even after the activity has saved its state, at
        // the cost that the replacement can be lost if that state is restored.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If the key is absent the default of 0 selects the first CourseType constant; if no
            // arguments are set at all, type stays null.
            type = MyCourseActivity.CourseType.values()[bundle.getInt(ARGS_KEY_TYPE, 0)];
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_special_list, null);
        titleBar = (TitleBar) view.findViewById(R.id.special_list_title);
        // The shared layout's title bar is hidden, so only the list shows.
        titleBar.setVisibility(View.GONE);
        refreshRecyclerView = (CustomPullToRefreshRecyclerView) view.findViewById(R.id.special_list);
        liveList = refreshRecyclerView.getRefreshableView();
        liveList.setLayoutManager(new LinearLayoutManager(getActivity()));
        liveList.setHasFixedSize(true);
        liveListAdapter = new LiveListAdapter();
        liveList.setAdapter(liveListAdapter);
        refreshRecyclerView.setRefreshCallback(new CustomPullToRefreshRecyclerView.RefreshCallback() {

            @Override
            public void onPullDownToRefresh() {
                livelistFetcher.fetch();
            }

            @Override
            public void onPullUpToLoadMore() {
                livelistFetcher.fetchMore();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        loadData();
    }

    private void loadData() {
        livelistFetcher.fetch();
    }

    class LiveListAdapter extends RecyclerView.Adapter<LiveViewHolder> {
        private List<Live> livesList = new ArrayList<>();

        @Override
        public int getItemCount() {
            return livesList.size();
        }

        @Override
        public void onBindViewHolder(LiveViewHolder holder, int position) {
            holder.bindData(livesList.get(position));
        }

        @Override
        public LiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.buy_live_item_layout, parent, false);
            return new LiveViewHolder(view);
        }

        /**
         * Depends on lastOffset, which onSuccess assigns just before calling this method: offset 0
         * clears and refills the list, and offset 20 appends the new page after the existing rows.
         */
        void update(Live[] lives) {
            if (lastOffset == 0) {
                this.livesList.clear();
            }
            livesList.addAll(Arrays.asList(lives));
            notifyDataSetChanged();
        }
    }

    class LiveViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SimpleDraweeView teacherAvatar;
        private Live live;
        private TextView titlelive, datelive;
        private ImageView buttonEnterLive;

        public LiveViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        /**
         * The avatar and four other regions all report to this holder's onClick, which tells them
         * apart by view id.
         */
        private void initView(View itemView) {
            teacherAvatar = (SimpleDraweeView) itemView.findViewById(R.id.teacher_avatar);
            teacherAvatar.setOnClickListener(this);
            titlelive = (TextView) itemView.findViewById(R.id.title_live);
            datelive = (TextView) itemView.findViewById(R.id.date_live);
            buttonEnterLive = (ImageView) itemView.findViewById(R.id.button_enter_live);
            buttonEnterLive.setOnClickListener(this);
            itemView.findViewById(R.id.rl_enterlive).setOnClickListener(this);
            itemView.findViewById(R.id.title_live).setOnClickListener(this);
            itemView.findViewById(R.id.ll_enter_live).setOnClickListener(this);
            itemView.findViewById(R.id.button_enter_live).setOnClickListener(this);
        }

        void bindData(Live live) {
            this.live = live;
            // Assumes each Live carries a non-null teacher, because its avatar is read here and
            // its user_id is read on click.
            ImageLoader.loadImageAsync(teacherAvatar, live.teacher.avatar);
            titlelive.setText(live.title);
            // The date text and start time are joined with no separator, followed by a dash and
            // the end time.
            datelive.setText(Live.formatDate(live.start_time) + Live.formatTime(live.start_time) + "-" + Live.formatTime(live.end_time));

        }

        @Override
        public void onClick(View v) {
            // The avatar opens the teacher's home page by teacher user_id, the four enter-live
            // regions open the detail screen by live id, and any other id does nothing.
            switch (v.getId()) {
                case R.id.teacher_avatar:
                    TeacherHomeActivity.showTeacherPage(getActivity(),live.teacher.user_id);
                    break;

                case R.id.rl_enterlive:
                case R.id.title_live:
                case R.id.ll_enter_live:
                case R.id.button_enter_live:
                    LivingDetailActivity.show(getActivity(), live.id);
                    break;
            }
        }
    }

    /**
     * Created with the fragment, but its callbacks touch refreshRecyclerView and liveListAdapter,
     * so requests must not start before onCreateView; lives keeps only the latest parsed page.
     */
    private Fetcher livelistFetcher = new Fetcher(new Fetcher.OnFetchCallback() {

        @Override
        public int onSuccess(int offset, CommonProtocol commonProtocol) {
            ProgressUtil.dismiss();
            refreshRecyclerView.onRefreshComplete();
            lives = JsonUtil.json2Bean(commonProtocol.info, Live[].class);
            if (lives != null) {
                // Must be set before update(), because the adapter reads lastOffset to decide
                // whether to clear the list first.
                lastOffset = offset;
                liveListAdapter.update(lives);
                return lives.length;
            }

            return 0;
        }

        @Override
        public int onFailure(int offset, CommonProtocol commonProtocol) {
            // The failure path mirrors success: it closes the progress dialog and the refresh
            // indicator, and reports 0 items.
            ProgressUtil.dismiss();
            refreshRecyclerView.onRefreshComplete();
            return 0;
        }
    }) {
        @Override
        protected void fetchData(int offset, int count, HttpClient.HttpCallback httpCallback) {
            // The progress dialog opens for every request, including pull-to-refresh and
            // load-more, and each callback dismisses it.
            ProgressUtil.show(getActivity(), "");
            NetApi.getUserLiveList(offset, count, httpCallback);
        }
    };
}

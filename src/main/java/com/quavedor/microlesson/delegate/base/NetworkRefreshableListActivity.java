/*
 * A generic pull-to-refresh list screen. onCreate sets up the title bar and RecyclerView from the
 * Settings parcel in the intent, asks the subclass for a delegate, and starts the first fetch.
 * Pulling down calls fetcher.fetch and pulling up calls fetchMore. The Fetcher's fetchData shows a
 * progress dialog and lets the delegate make the request. Its callbacks dismiss the progress, end
 * the refresh animation and, on success, pass the parsed models to the adapter. The adapter holds
 * the model list and leaves the choice of view type and holder to the models and the delegate.
 */
package com.quavedor.microlesson.delegate.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.util.Fetcher;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;
import com.quavedor.microlesson.widget.view.TitleBar;
import com.quavedor.pulltorefreshlibrary.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class NetworkRefreshableListActivity<BD extends BusinessLogicDelegate<VH, M>, VH extends DataBindingViewHolder<M>, M extends TypedViewModel>
        extends BaseActivity {


    private final static String PARAM_KEY_SETTINGS = "settings";

    private CustomPullToRefreshRecyclerView refreshRecyclerView;
    private RecyclerView recyclerView;

    protected static final String PARAM_KEY_DATA = "data";

    /**
     * Holds all rows loaded so far; pages are appended to it, and a fetch from the start replaces
     * it.
     */
    protected class DataListAdapter extends RecyclerView.Adapter<VH> {

        List<M> dataList = new ArrayList<>();

        /**
         * data must not be null because Arrays.asList would fail; onSuccess only calls this with a
         * non-empty array.
         */
        void bindData(M[] data, boolean clear) {
            if (clear) {
                dataList.clear();
            }
            dataList.addAll(Arrays.asList(data));
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The model picks its own view type, and the same value is passed to createViewHolder
            // and bindData.
            return dataList.get(position).viewType();
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            holder.bindData(dataList.get(position), position, getItemViewType(position));
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return businessLogicDelegate.createViewHolder(parent, viewType);
        }

    }

    /**
     * onSuccess and onFailure return the number of items taken from the response to the Fetcher: 0
     * on failure or an empty page, otherwise the array length.
     */
    private Fetcher fetcher = new Fetcher(new Fetcher.OnFetchCallback() {

        @Override
        public int onFailure(int nextRequestStartId, CommonProtocol commonProtocol) {
            ProgressUtil.dismiss();
            refreshRecyclerView.onRefreshComplete();
            return 0;
        }

        @Override
        public int onSuccess(int nextRequestStartId, CommonProtocol commonProtocol) {
            ProgressUtil.dismiss();
            refreshRecyclerView.onRefreshComplete();
            M[] data = businessLogicDelegate.transformData(nextRequestStartId, commonProtocol);
            if (data != null && data.length > 0) {
                // A request start id of 0 means the first page, so the old rows are cleared; any
                // other id appends. For example, 0 with 10 items gives 10 rows, and a later id
                // with 10 more gives 20.
                adapter.bindData(data, nextRequestStartId == 0);
                return data.length;
            }
            return 0;
        }

    }) {
        @Override
        protected void fetchData(int requestStartId, int lastPageStartItemId, HttpClient.HttpCallback callback) {
            // The progress dialog opened here is closed in both Fetcher callbacks above.
            ProgressUtil.show(NetworkRefreshableListActivity.this, "");
            businessLogicDelegate.doFetch(requestStartId,lastPageStartItemId,callback);
        }
    };

    private TitleBar titleBar;

    /**
     * Assigned in onCreate before the first fetch; the adapter and fetchData both use it.
     */
    BD businessLogicDelegate;
    DataListAdapter adapter;


    /**
     * Starts a subclass screen; the settings and data extras are read back from the intent in
     * onCreate and setDelegate.
     */
    public static void show(Context context, Class clz, Settings settings, Parcelable data) {
        Intent intent = new Intent();
        intent.setClass(context, clz);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(PARAM_KEY_SETTINGS, settings);
        intent.putExtra(PARAM_KEY_DATA, data);
        context.startActivity(intent);
    }




    /**
     * 每个继承自本Activity的子类可以基于本方法配置自身
     */
    protected abstract BD setDelegate(Intent intent, Settings settings);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_layout_with_header);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        refreshRecyclerView = (CustomPullToRefreshRecyclerView) findViewById(R.id.content_list);
        recyclerView = refreshRecyclerView.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DataListAdapter();
        recyclerView.setAdapter(adapter);
        // The pull callbacks only fetch; setMode below decides which pull directions are enabled.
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

        Intent intent = getIntent();
        Settings settings = intent.getParcelableExtra(PARAM_KEY_SETTINGS);
        // With no settings the title bar keeps its layout visibility and the refresh view keeps
        // its default mode, and setDelegate receives null.
        if (settings != null) {
            if (settings.showTitle) {
                titleBar.setVisibility(View.VISIBLE);
            }else{
                titleBar.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(settings.title)) {
                titleBar.setTitle(settings.title);
            }
            refreshRecyclerView.setMode(settings.mode);
        }
        // Must come before fetcher.fetch, because fetchData calls the delegate to make the
        // request.
        businessLogicDelegate = setDelegate(intent, settings);
        fetcher.fetch();
    }

    /**
     * Launch options passed as a Parcelable: whether the title bar is shown, its title, and the
     * pull-to-refresh mode.
     */
    public static class Settings implements Parcelable {

        boolean showTitle;
        String title;
        PullToRefreshBase.Mode mode;

        /**
         * 构造器
         */
        private Settings() {
        }

        /**
         * The only public way to create Settings; it sets the mode to BOTH, so writeToParcel has a
         * non-null mode unless setRefreshMode is given null.
         */
        public static Settings build() {
            Settings settings = new Settings();
            settings.setRefreshMode(PullToRefreshBase.Mode.BOTH);
            return settings;
        }

        /**
         * 设置标题栏标题
         */
        public Settings setTitle(String title) {
            // Setting a title also makes the title bar visible.
            this.showTitle = true;
            this.title = title;
            return this;
        }

        /**
         * 设置刷新模式
         */
        public Settings setRefreshMode(PullToRefreshBase.Mode refreshMode) {
            this.mode = refreshMode;
            return this;
        }
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (this.showTitle ? 1 : 0));
            dest.writeString(this.title);
            // Written as its ordinal, so the mode must be non-null; the order of writes must match
            // the reads in Settings(Parcel).
            dest.writeInt(this.mode.ordinal());
        }

        protected Settings(Parcel in) {
            this.showTitle = in.readByte() != 0;
            this.title = in.readString();
            // Reverses writeToParcel: byte to boolean, then title, then the ordinal looked up in
            // Mode.values().
            this.mode= PullToRefreshBase.Mode.values()[in.readInt()];

        }

        public static final Creator<Settings> CREATOR = new Creator<Settings>() {
            @Override
            public Settings createFromParcel(Parcel source) {
                return new Settings(source);
            }

            @Override
            public Settings[] newArray(int size) {
                return new Settings[size];
            }
        };
    }

}

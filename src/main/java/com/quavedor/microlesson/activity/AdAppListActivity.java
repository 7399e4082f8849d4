/*
 * Lists apps from a paged server feed, with pull-down reload and pull-up load more. appFetcher
 * issues each page request through NetApi.getAdAppList and, on success, parses the reply into
 * ApkInfo entries that AppItemAdapter replaces on page 0 or appends otherwise. Each bound row
 * reports a view event to LogReporter, and taps open the app's promotion or download url in an
 * external viewer and report a click event.
 */
package com.quavedor.microlesson.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.quavedor.microlesson.http.bean.ApkInfo;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.log.LogReporter;
import com.quavedor.microlesson.util.Fetcher;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;
import com.quavedor.microlesson.widget.view.TitleBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdAppListActivity extends BaseActivity{


    /**
     * Holds the rows of every loaded page; created in onCreate before the first fetch.
     */
    AppItemAdapter adapter;
    private TitleBar titleBar;
    private RecyclerView appList;
    private CustomPullToRefreshRecyclerView refreshRecyclerView;


    public static void show(Activity activity){
        activity.startActivity(new Intent(activity,AdAppListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        titleBar = (TitleBar) findViewById(R.id.list_title);
        titleBar.setTitle("精选应用");

        refreshRecyclerView = (CustomPullToRefreshRecyclerView) findViewById(R.id.listview);
        appList = refreshRecyclerView.getRefreshableView();
        appList.setHasFixedSize(true);
        appList.setLayoutManager(new LinearLayoutManager(this));

        adapter = new AppItemAdapter();
        appList.setAdapter(adapter);

        refreshRecyclerView.setRefreshCallback(new CustomPullToRefreshRecyclerView.RefreshCallback() {
            @Override public void onPullDownToRefresh() {
                appFetcher.fetch();
            }

            @Override public void onPullUpToLoadMore() {
                appFetcher.fetchMore();
            }
        });

        // The first load runs only after adapter and refreshRecyclerView exist, since appFetcher's
        // callbacks use both.
        appFetcher.fetch();


    }


    /**
     * Built at construction, before onCreate, but fetch is only called from onCreate and the
     * refresh callbacks, by which time the views it touches are set.
     */
    Fetcher appFetcher = new Fetcher(new Fetcher.OnFetchCallback() {
        // Ends the refresh animation and reports 0 items for a failed page.
        @Override public int onFailure(int page,CommonProtocol data) {
            refreshRecyclerView.onRefreshComplete();
            return 0;
        }

        @Override public int onSuccess(int page,CommonProtocol data) {
            refreshRecyclerView.onRefreshComplete();
            // When parsing yields null, the page counts as 0 items and the adapter is not touched.
            ApkInfo[] apkInfoList = JsonUtil.json2Bean(data.info,ApkInfo[].class);
            if(apkInfoList!=null){
                // Page 0 replaces the list; any later page is appended to what is already shown.
                adapter.update(apkInfoList,page==0);
                // The count goes back to Fetcher, e.g. 20 for a page holding 20 apps.
                return apkInfoList.length;
            }
            return 0;
        }
    }) {
        // Fetcher supplies the page size and page number; this only forwards them to the server
        // call.
        @Override protected void fetchData(int pageSize,int page,HttpClient.HttpCallback callback) {
            NetApi.getAdAppList(pageSize,page,callback);
        }
    };


    /**
     * Static, so it holds no reference to the activity; the context for starting intents comes
     * from the clicked view.
     */
    static class AppItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ApkInfo apkInfo;
        SimpleDraweeView icon;
        TextView name,brief,appSize;

        public AppItemViewHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            brief = (TextView) itemView.findViewById(R.id.brief);
            appSize = (TextView) itemView.findViewById(R.id.app_size);
            itemView.findViewById(R.id.download_button).setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * Sends "ad_app_view" on every bind, so a row scrolled out and back in is reported again.
         */
        void bindData(ApkInfo apkInfo){
            this.apkInfo = apkInfo;
            ImageLoader.loadImageAsync(icon,apkInfo.icon);
            name.setText(apkInfo.name);
            brief.setText(apkInfo.brief);
            appSize.setText(apkInfo.size);

            Map<String,String> map = new HashMap<>();
            map.put("ad_app_name",apkInfo.name);
            LogReporter.send("ad_app_view",map);
        }

        /**
         * The download button and the whole row share this listener; the button's id picks the
         * download url, any other id the promotion url.
         */
        @Override public void onClick(View v) {
            String url;
            String eventName;
            switch (v.getId()){
                case R.id.download_button:
                    url = apkInfo.download_url;
                    eventName = "ad_app_download_click";
                    break;
                default:
                    url = apkInfo.promotion_url;
                    eventName = "ad_app_body_click";
            }
            // If the url cannot be opened, for example with no app to handle it, the exception is
            // printed and no click event is sent, because send comes after startActivity.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                v.getContext().startActivity(intent);

                Map<String,String> map = new HashMap<>();
                map.put("ad_app_name",apkInfo.name);
                LogReporter.send(eventName,map);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    class AppItemAdapter extends RecyclerView.Adapter<AppItemViewHolder>{

        List<ApkInfo> apkInfoList = new ArrayList<>();

        @Override
        public AppItemViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
            return new AppItemViewHolder(LayoutInflater.from(AdAppListActivity.this).inflate(R.layout.app_list_item_layout,parent,false));
        }

        @Override
        public void onBindViewHolder(AppItemViewHolder holder,int position) {
            holder.bindData(apkInfoList.get(position));
        }

        @Override
        public int getItemCount() {
            return apkInfoList.size();
        }

        /**
         * Replaces or extends the rows, then redraws every row, not only the new ones.
         */
        void update(ApkInfo[] appList,boolean clearData){
            if(clearData){
                apkInfoList.clear();
            }
            apkInfoList.addAll(Arrays.asList(appList));
            notifyDataSetChanged();
        }
    }
}

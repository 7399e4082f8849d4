/*
 * Shows paged search results for one kind of item. A SearchDelegate supplies the request, the
 * parsing of the response, the row views and an optional hot-search panel. Pull-down and showing
 * the fragment call searchFetcher.fetch, and pull-up calls fetchMore. The Fetcher subclass sends
 * the trimmed keyword to the delegate, and its callback replaces the list on page 0 and appends to
 * it on later pages. The hot-search panel appears only while the list is empty and the delegate
 * reported that it filled one. Instances must come from initFragment, since the delegate is set
 * there and onCreateView uses it.
 */
package com.quavedor.microlesson.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.util.Fetcher;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.util.ToastUtil;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment {
    /**
     * Suffixed with the tag passed to initFragment.
     */
    private String TAG = SearchFragment.class.getSimpleName();
    private SearchDelegate searchDelegate;
    private String keyword = "";
    private View rootView;
    private ViewGroup hotSearchResult;
    private View hotSearchLabel;
    private CustomPullToRefreshRecyclerView refreshRecyclerView;
    private RecyclerView searchResultList;
    private List<Object> searchItemList = new ArrayList<>();
    private SearchAdapter adapter;
    /**
     * True when the delegate's showHotSearchResult returned false, which keeps the hot panel
     * hidden.
     */
    private boolean noHotSearch;
    private Fetcher searchFetcher = new Fetcher(new Fetcher.OnFetchCallback() {
        @Override
        public int onSuccess(int pageIndex, CommonProtocol commonProtocol) {
            ProgressUtil.dismiss();
            refreshRecyclerView.onRefreshComplete();
            List dataList = searchDelegate.transformData(commonProtocol.info);
            // Page 0 is a new search, so old results are dropped; later pages add to them.
            if (pageIndex == 0) {
                searchItemList.clear();
            }
            if (dataList != null) {
                searchItemList.addAll(dataList);
            }
            // Runs after the new items are added, so the toast shows only when this search left
            // the list empty.
            if (checkToShowEmptyView()) {
                ToastUtil.show("未找到查询结果 !");
            }
            adapter.notifyDataSetChanged();
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public int onFailure(int pageIndex, CommonProtocol commonProtocol) {
            ProgressUtil.dismiss();
            refreshRecyclerView.onRefreshComplete();
            // Failure reports 0 items and leaves the current list as it is.
            return 0;
        }
    }) {
        @Override
        protected void fetchData(int pageIndex, int pageSize, HttpClient.HttpCallback callback) {
            // Clears the list and shows the hot panel right away when the keyword is empty, before
            // any request.
            checkToShowEmptyView();

            if (!TextUtils.isEmpty(keyword)) {
                ProgressUtil.show(getActivity(), "搜索中...");
                searchDelegate.fetchData(keyword, pageIndex, pageSize, callback);
            } else {
                // No request is made for an empty keyword; only the pull-to-refresh indicator is
                // stopped.
                refreshRecyclerView.onRefreshComplete();
            }
        }
    };

    /**
     * Returns whether the list is empty and sets hot-panel visibility to match. For example,
     * keyword "" clears the list and shows the panel unless noHotSearch is set.
     */
    private boolean checkToShowEmptyView() {
        if (TextUtils.isEmpty(keyword)) {
            searchItemList.clear();
            adapter.notifyDataSetChanged();
        }
        boolean isEmpty = searchItemList.isEmpty();
        switchHotSearchView(noHotSearch ? false : isEmpty);
        return isEmpty;
    }

    public static SearchFragment initFragment(FragmentActivity activity, String tag, SearchDelegate searchDelegate) {
        SearchFragment fragment = new SearchFragment();
        fragment.searchDelegate = searchDelegate;
        // For example, tag "course_search" gives "SearchFragment-course_search".
        fragment.TAG = fragment.TAG + "-" + tag;
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Every instance goes into R.id.fragment_container under its tag, so the host switches
        // between them by hiding and showing.
        transaction.add(R.id.fragment_container, fragment, tag).commitAllowingStateLoss();
        return fragment;
    }

    private void switchHotSearchView(boolean isShow) {
        hotSearchLabel.setVisibility(isShow ? View.VISIBLE : View.GONE);
        hotSearchResult.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_search, null);
        hotSearchLabel = rootView.findViewById(R.id.hot_search_label);
        hotSearchResult = (ViewGroup) rootView.findViewById(R.id.hot_search_result);
        refreshRecyclerView = (CustomPullToRefreshRecyclerView) rootView.findViewById(R.id.search_result_list);
        searchResultList = refreshRecyclerView.getRefreshableView();
        searchResultList.setHasFixedSize(true);
        LinearLayoutManager menuLayoutManager = new LinearLayoutManager(getActivity());
        searchResultList.setLayoutManager(menuLayoutManager);
        adapter = new SearchAdapter();
        searchResultList.setAdapter(adapter);
        // The delegate fills the hot views itself, and its return value says whether there is a
        // panel.
        noHotSearch = !searchDelegate.showHotSearchResult((TextView) hotSearchLabel, hotSearchResult);
        refreshRecyclerView.setRefreshCallback(new CustomPullToRefreshRecyclerView.RefreshCallback() {
            @Override
            public void onPullDownToRefresh() {
                searchFetcher.fetch();
            }

            @Override
            public void onPullUpToLoadMore() {
                searchFetcher.fetchMore();
            }
        });

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Shows the panel first; the fetch that follows recomputes its visibility from the
            // list.
            switchHotSearchView(!noHotSearch);
            searchFetcher.fetch();
        }
    }

    public void refresh(String key) {
        // Null or empty text becomes "", and "  java " matches "java" after trimming.
        key = TextUtils.isEmpty(key) ? "" : key.trim();
        if (this.keyword.equals(key)) {
            return;
        } else {
            this.keyword = key;
        }
        // A hidden fragment only stores the keyword; onHiddenChanged fetches once it is shown.
        if (isVisible()) {
            searchFetcher.fetch();
        }
    }

    public interface SearchDelegate<T> {
        boolean showHotSearchResult(TextView hotSearchTip, ViewGroup hotSearchContainer);

        View inflateItemView(ViewGroup parent);

        SearchItemDelegate<T> getItemDelegate();

        void fetchData(String keyword, int pageIndex, int pageSize, HttpClient.HttpCallback callback);

        List<T> transformData(String info);
    }

    public interface SearchItemDelegate<T> {
        void onItemViewCreated(View itemView);

        void bindItemView(T data);
    }

    /**
     * getItemDelegate is called once per holder, and the holder keeps the returned object for all
     * later binds.
     */
    class SearchItemViewHolder<T> extends RecyclerView.ViewHolder {
        private SearchItemDelegate<T> searchItemDelegate;

        public SearchItemViewHolder(View itemView) {
            super(itemView);
            searchItemDelegate = searchDelegate.getItemDelegate();
            searchItemDelegate.onItemViewCreated(itemView);
        }

        void bindData(T t) {
            searchItemDelegate.bindItemView(t);
        }
    }

    /**
     * Uses a single view type; items are Objects passed unchecked to the delegate's generic bind.
     */
    class SearchAdapter extends RecyclerView.Adapter<SearchItemViewHolder> {
        @Override
        public int getItemCount() {
            return searchItemList.size();
        }

        @Override
        public void onBindViewHolder(final SearchItemViewHolder holder, int position) {
            Object item = searchItemList.get(position);
            holder.bindData(item);
        }

        @Override
        public SearchItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = searchDelegate.inflateItemView(parent);
            return new SearchItemViewHolder<>(itemView);
        }

    }
}

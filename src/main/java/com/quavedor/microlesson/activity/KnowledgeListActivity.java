/*
 * Shows the knowledge entries of one Subject, received through the launching Intent, as a
 * pull-to-refresh list whose first row is the subject's poster. onCreate reads the Subject, sets
 * the title and starts the first fetch. fetchData asks NetApi for one page of that subject's
 * entries. The success callback parses the reply into Subject[] and passes it to
 * KnowledgeAdapter.update, which rebuilds the list for the first page and appends rows for later
 * pages. Tapping an entry opens its course list.
 */
package com.quavedor.microlesson.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.quavedor.microlesson.http.bean.Subject;
import com.quavedor.microlesson.util.Fetcher;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;
import com.quavedor.microlesson.widget.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeListActivity extends BaseActivity {

    private CustomPullToRefreshRecyclerView refreshRecyclerView;
    private RecyclerView knowledgeList;
    private KnowledgeAdapter adapter;

    /**
     * Set from the Intent in onCreate; it must be set before any fetch, because fetchData reads
     * subject.id.
     */
    private Subject subject;
    private TitleBar subjectTitle;

    /**
     * The extra under this key carries the whole parcelable Subject, not just an id.
     */
    private static final String KEY_SUBJECT_ID = "subject_id";

    public static void show(Activity activity, Subject subject) {
        Intent intent = new Intent(activity, KnowledgeListActivity.class);
        intent.putExtra(KEY_SUBJECT_ID, subject);
        activity.startActivity(intent);
    }

    /**
     * Both callbacks end the refresh animation, whether or not data arrived.
     */
    private Fetcher knowledgeFetcher = new Fetcher(new Fetcher.OnFetchCallback() {

        @Override
        public int onSuccess(int page, CommonProtocol response) {
            int data_num = 0;
            refreshRecyclerView.onRefreshComplete();
            Subject[] knowledges = JsonUtil.json2Bean(response.info, Subject[].class);
            if (knowledges != null && knowledges.length > 0) {
                data_num = knowledges.length;
                adapter.update(page <= 0 ? subject : null, knowledges);
            }
            return data_num;
        }

        @Override
        public int onFailure(int page, CommonProtocol response) {
            refreshRecyclerView.onRefreshComplete();
            return 0;
        }

    }) {

        @Override
        protected void fetchData(int page, int pageSize, HttpClient.HttpCallback mcallback) {
            NetApi.getKnowledgeList(subject.id, page, pageSize, mcallback);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_list);
        refreshRecyclerView = (CustomPullToRefreshRecyclerView) findViewById(R.id.knowledge_list);
        knowledgeList = refreshRecyclerView.getRefreshableView();
        knowledgeList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new KnowledgeAdapter();
        knowledgeList.setAdapter(adapter);
        Intent intent = getIntent();
        // Without an Intent no subject is set and no fetch starts, so the list stays empty.
        if (intent != null) {
            subject = intent.getParcelableExtra(KEY_SUBJECT_ID);
            subjectTitle = (TitleBar) findViewById(R.id.subject_title);
            subjectTitle.setTitle(subject.name);
            knowledgeFetcher.fetch();
        }

        // Pulling down reloads through fetch(); pulling up asks for the next page through
        // fetchMore().
        refreshRecyclerView.setRefreshCallback(new CustomPullToRefreshRecyclerView.RefreshCallback() {
            @Override
            public void onPullDownToRefresh() {
                knowledgeFetcher.fetch();
            }

            @Override
            public void onPullUpToLoadMore() {
                knowledgeFetcher.fetchMore();
            }
        });

        // The title bar is hidden while the poster header is on screen and shown again once the
        // header scrolls away.
        refreshRecyclerView.setOnHeaderVisibilityChangeListener(new CustomPullToRefreshRecyclerView.OnHeaderVisibilityChangeListener() {
            @Override
            public void onHeaderVisibilityChanged(boolean isHeaderVisible) {
                subjectTitle.setVisibility(isHeaderVisible ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * One list row: itemType tells the poster header apart from an entry, and subject holds the
     * data to display.
     */
    static class Knowledge {
        Knowledge(int itemType, Subject subject) {
            this.itemType = itemType;
            this.subject = subject;
        }

        int itemType;
        Subject subject;
    }

    static class KnowledgeViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        Knowledge knowledge;
        TextView knowledgeLabel;
        TextView knowledgeInfo;
        SimpleDraweeView subjectPoster;

        public KnowledgeViewHolder(View itemView) {
            super(itemView);
            subjectPoster = (SimpleDraweeView) itemView.findViewById(R.id.subject_poster);
            knowledgeLabel = (TextView) itemView.findViewById(R.id.knowledge_label);
            knowledgeInfo = (TextView) itemView.findViewById(R.id.knowledge_info);
            itemView.setOnClickListener(this);
        }

        /**
         * Header rows only load the poster image. Entry rows show the name and one HTML-coloured
         * line; for example, course_num 5 and study_num 120 give "5 个微课, 120 次学习", with the
         * numbers in the accent colour.
         */
        void bindData(Knowledge knowledge) {
            this.knowledge = knowledge;
            Subject subject = knowledge.subject;
            if (ITEM_TYPE_KNOWLEDGE == knowledge.itemType) {
                knowledgeLabel.setText(subject.name);
                String info = "<font color=#2BCAD9>" + subject.course_num
                        + "</font> <font color=#666666>个微课,</font> <font color=#2BCAD9>"
                        + subject.study_num + "</font> <font color=#666666>次学习</font>";
                knowledgeInfo.setText(Html.fromHtml(info));
            } else {
                ImageLoader.loadImageAsync(subjectPoster, subject.poster);
            }
        }

        @Override
        public void onClick(View v) {
            // Only entry rows respond to taps. The view's context is cast to Activity.
            if (ITEM_TYPE_KNOWLEDGE == knowledge.itemType) {
                CourseListActivity.showCourseList((Activity)(v.getContext()), knowledge.subject);
            }
        }
    }

    /**
     * Returned by getItemViewType and tested when holders are created and bound.
     */
    static final int ITEM_TYPE_HEADER = 0;
    static final int ITEM_TYPE_KNOWLEDGE = 1;

    class KnowledgeAdapter extends RecyclerView.Adapter<KnowledgeViewHolder> {

        private List<Knowledge> knowledgeList = new ArrayList<Knowledge>();

        @Override
        public int getItemCount() {
            return knowledgeList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return knowledgeList.get(position).itemType;
        }

        @Override
        public void onBindViewHolder(KnowledgeViewHolder holder, int position) {
            holder.bindData(knowledgeList.get(position));
        }

        /**
         * Header rows get the poster layout, and every other type gets the item layout.
         */
        @Override
        public KnowledgeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(KnowledgeListActivity.this).inflate(
                    R.layout.knowledge_item_layout, parent, false);
            if (ITEM_TYPE_HEADER == viewType) {
                convertView = LayoutInflater.from(KnowledgeListActivity.this).inflate(
                        R.layout.subject_poster_layout, parent, false);
            }
            return new KnowledgeViewHolder(convertView);
        }

        /**
         * A non-null subject marks a first page: the list is cleared and the header is placed at
         * position 0. With null, the new rows are added after the existing ones. subjects is
         * iterated directly, so it must not be null.
         */
        void update(Subject subject, Subject[] subjects) {
            if (null != subject) {
                knowledgeList.clear();
                Knowledge knowledge = new Knowledge(ITEM_TYPE_HEADER, subject);
                knowledgeList.add(knowledge);
            }
            for (Subject course : subjects) {
                Knowledge knowledge = new Knowledge(ITEM_TYPE_KNOWLEDGE, course);
                knowledgeList.add(knowledge);
            }
            notifyDataSetChanged();
        }
    }
}

/*
 * Fetches the user's subscribed subject groups and shows them as a sectioned grid. loadSubjects
 * sends the request, and dataCallback parses the reply into a Subject array. It hands that array
 * to SubjectAdapter.updateData, which flattens each group that has children into a header row
 * followed by its child cards. The superslim LayoutManager reads per-item GridSLM parameters set
 * during binding, so each section becomes a four-column grid under its header. Tapping a card's
 * icon opens SubjectListActivity for that subject's id, taken from the view holder's current
 * model.
 */
package com.quavedor.microlesson.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.quavedor.microlesson.subject.SubjectListActivity;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.widget.view.TitleBar;
import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LayoutManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MySubscribeActivity extends BaseActivity {
    private TitleBar titleBar;
    private RecyclerView subjectListView;
    SubjectAdapter subjectAdapter;

    /**
     * Both branches dismiss the progress indicator. A null or empty parsed array leaves the
     * adapter's current items on screen, because updateData is only called with at least one
     * element.
     */
    HttpClient.HttpCallback dataCallback = new HttpClient.HttpCallback() {
        @Override
        public void onSuccess(CommonProtocol result) {
            Subject[] subjects = JsonUtil.json2Bean(result.info, Subject[].class);
            if (subjects != null && subjects.length > 0) {
                subjectAdapter.updateData(subjects);
            }
            ProgressUtil.dismiss();
        }

        @Override
        public void onFailure(CommonProtocol result) {
            ProgressUtil.dismiss();
        }
    };

    /**
     * The reply is delivered to dataCallback, which fills subjectAdapter, so the adapter must
     * exist before this is called.
     */
    private void loadSubjects() {
        NetApi.getMyDiscoverySubjects(dataCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subsribe_new);
        subjectListView = (RecyclerView) findViewById(R.id.subject_list);
        // This layout manager groups rows into sections using the GridSLM layout params that
        // onBindViewHolder puts on every item view.
        final LayoutManager lm = new LayoutManager(this);
        subjectListView.setLayoutManager(lm);
        // The adapter is created and attached before loadSubjects runs, so dataCallback never
        // finds subjectAdapter null.
        subjectAdapter = new SubjectAdapter();
        subjectListView.setAdapter(subjectAdapter);
        loadSubjects();
        titleBar = (TitleBar) findViewById(R.id.title);
        titleBar.setTitle("我的订阅");
        titleBar.hideActionButton();
    }

    public static void show(Context context) {
        Intent intent = new Intent(context, MySubscribeActivity.class);
        context.startActivity(intent);
    }


    /**
     * Each SubjectItem is one row of the flat adapter list. sectionFirstPosition is the adapter
     * index of the header that starts its section, which the grid section layout needs for every
     * row, the header included.
     */
    static class SubjectItem {
        int viewType;
        int sectionFirstPosition;
        Subject model;

        SubjectItem(int type, Subject model) {
            this.viewType = type;
            this.model = model;
        }
    }


    /**
     * These are the values getItemViewType returns; onCreateViewHolder and bindItem compare
     * against them to choose the layout and whether to load a cover image.
     */
    static final int VIEW_TYPE_HEADER = 0x01;
    static final int VIEW_TYPE_CONTENT = 0;
    /**
     * updateData fills this with the ids of children whose subscription_status is 1. updateData
     * clears items but not this set, so ids from earlier loads remain.
     */
    Set<String> subscribedIds = new HashSet<>();


    /**
     * Complex adapter with logic to create headers and content items.
     */
    class SubjectAdapter extends RecyclerView.Adapter<SubjectViewHolder> {

        /**
         * The list index equals the adapter position, and updateData rebuilds it.
         */
        List<SubjectItem> items = new ArrayList<>();

        SubjectAdapter() {

        }


        @Override
        public int getItemViewType(int position) {
            return items.get(position).viewType;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(SubjectViewHolder holder, int position) {
            final SubjectItem item = items.get(position);
            final View itemView = holder.itemView;
            holder.bindItem(item.viewType, item.model);
            // Every row, header or card, gets the same grid section settings. firstPosition ties
            // the row to its section header, so the layout manager draws the four-column grid
            // under the right header.
            final GridSLM.LayoutParams lp
                    = GridSLM.LayoutParams.from(itemView.getLayoutParams());
            lp.setSlm(GridSLM.ID);
            lp.setNumColumns(4);
            lp.setFirstPosition(item.sectionFirstPosition);

            itemView.setLayoutParams(lp);
        }

        @Override
        public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            final LayoutInflater inflater = LayoutInflater.from(MySubscribeActivity.this);
            // Headers use the category title layout and all other view types use the card layout;
            // both must contain the views looked up in SubjectViewHolder.
            if(VIEW_TYPE_HEADER == viewType){
                view = inflater
                        .inflate(R.layout.category_title_layout, parent,
                                false);
            }else {
                view = inflater
                        .inflate(R.layout.subject_card_item_layout, parent,
                                false);
            }

            return new SubjectViewHolder(view);
        }


        void updateData(Subject[] subjects) {
            // The list is rebuilt from scratch on every call, so a reload replaces the previous
            // sections rather than appending to them.
            items.clear();
            int currentPosition = 0;
            for (Subject subject : subjects) {
                // Null groups and groups with no children are skipped entirely and get no header
                // row.
                if (subject == null) continue;
                if (subject._child == null || subject._child.length == 0)
                    continue;
                SubjectItem item = new SubjectItem(VIEW_TYPE_HEADER, subject);
                item.viewType = VIEW_TYPE_HEADER;
                // every item of a section points at the position of its header
                final int sectionFirstPosition = currentPosition++;
                item.sectionFirstPosition = sectionFirstPosition;
                items.add(item);
                final int actualSize = subject._child.length;
                // pad the section with empty cards up to the next full row
                final int totalSize = actualSize + (4 - actualSize % 4) % 4;
                // Example: 5 children give 5 + (4 - 1) % 4 = 8 cards, 3 of them blank. 4 children give
                // 4 + (4 - 0) % 4 = 4, so no blank row is added.
                for (int i = 0; i < totalSize; i++) {
                    final Subject model;
                    if (i >= actualSize) {
                        // Padding cells are new Subject objects with an empty cover string, so the
                        // row fills out with blank cards.
                        model = new Subject();
                        model.cover_c = "";
                    } else {
                        model = subject._child[i];
                    }
                    if(1 == model.subscription_status){
                        subscribedIds.add(model.id);
                    }
                    item = new SubjectItem(VIEW_TYPE_CONTENT, model);
                    item.sectionFirstPosition = sectionFirstPosition;
                    items.add(item);
                    // currentPosition counts every row added, so the next header gets the correct
                    // index. For example, a first group with 5 children fills positions 0 (header)
                    // and 1–8 (cards), and the next header lands at 9.
                    currentPosition += 1;
                }
            }
            // The whole list may have changed shape, so a full refresh is requested instead of
            // item-level notifications.
            notifyDataSetChanged();
        }
    }


    /**
     * The holder keeps the last bound Subject in a field, so a click on a recycled view opens the
     * item currently shown rather than the one it was created for.
     */
    class SubjectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SimpleDraweeView icon;

        TextView label;
        Subject subject;

        public SubjectViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.subject_label);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.subject_icon);
        }


        /**
         * Both layouts must contain subject_label, while icon may be absent. The click listener is
         * attached only for a non-empty id and is removed otherwise. The image is loaded only for
         * content cards.
         */
        void bindItem(int itemType, Subject subject) {
            this.subject = subject;
            label.setText(subject.name);
            if (icon != null && !TextUtils.isEmpty(subject.id)) {
                icon.setOnClickListener(this);
            } else if (icon != null) {
                icon.setOnClickListener(null);
            }

            if (itemType == VIEW_TYPE_CONTENT) {
                ImageLoader.loadImageAsync(icon, subject.cover_c);
            }

        }

        @Override
        public void onClick(View v) {
            SubjectListActivity.show(v.getContext(), subject.id);
        }
    }


}

/*
 * Grid screen for choosing subscriptions. Fetched categories are flattened into a list of header
 * rows and subject cards, laid out by SuperSLiM's GridSLM in four columns. While the list is
 * built, subjects with subscription_status 1 seed subscribedIds. Card checkboxes then add or
 * remove ids in that shared set. The title bar's click listener posts the comma-joined ids behind
 * a progress dialog and goes back on success, and tapping a card icon opens SubjectListActivity
 * for that subject.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class SubscribeNewActivity extends BaseActivity {
    /**
     * View types that pick the card or header layout in onCreateViewHolder.
     */
    static final int VIEW_TYPE_CONTENT = 0;
    static final int VIEW_TYPE_HEADER = 1;
    private RecyclerView subjectListView;
    SubjectAdapter subjectAdapter;
    /**
     * Status value that means "subscribed"; subjects with it are preselected when data loads.
     */
    private static final int DEFAULT_CHECKED_STATUS = 1; // 0: unchecked 1: checked
    /**
     * Shared by the adapter, which seeds it, and the view holders, which edit it; it is what the
     * title bar click submits.
     */
    Set<String> subscribedIds = new HashSet<>();
    StringBuilder subscribedIdsStringBuilder = new StringBuilder();
    private TitleBar titleBar;

    private void loadSubjects() {
        NetApi.getSubscriptions(dataCallback);
    }

    /**
     * Dismisses the progress dialog on both paths. A null or empty result leaves the current list
     * unchanged.
     */
    HttpClient.HttpCallback dataCallback = new HttpClient.HttpCallback() {
        @Override
        public void onFailure(CommonProtocol result) {
            ProgressUtil.dismiss();
        }

        @Override
        public void onSuccess(CommonProtocol result) {
            Subject[] subjects = JsonUtil.json2Bean(result.info, Subject[].class);
            if (subjects != null && subjects.length > 0) {
                subjectAdapter.updateData(subjects);
            }
            ProgressUtil.dismiss();
        }
    };

    public static void show(Context context){
        context.startActivity(new Intent(context, SubscribeNewActivity.class));
    }

    /**
     * Joins the ids with commas and drops the trailing one, for example {"7","9"} becomes "7,9" in
     * set iteration order. An empty set gives an empty string.
     */
    String asArrayString(Set<String> subscribedIds) {
        subscribedIdsStringBuilder.setLength(0);
        for (String id : subscribedIds) {
            subscribedIdsStringBuilder.append(id).append(",");
        }
        int length = subscribedIdsStringBuilder.length();
        if (length > 0) {
            subscribedIdsStringBuilder.setLength(length - 1);
        }
        return subscribedIdsStringBuilder.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subsribe_new);
        subjectListView = (RecyclerView) findViewById(R.id.subject_list);
        // SuperSLiM's LayoutManager is required for the GridSLM layout params set on every item in
        // onBindViewHolder.
        subjectListView.setLayoutManager(new LayoutManager(this));
        subjectAdapter = new SubjectAdapter();
        subjectListView.setAdapter(subjectAdapter);

        loadSubjects();

        titleBar = (TitleBar) findViewById(R.id.title);
        titleBar.setTitleBarOnClickListener(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressUtil.show(SubscribeNewActivity.this, null);
                NetApi.subscribingSubjects(asArrayString(subscribedIds), new HttpClient.HttpCallback() {
                    @Override
                    public void onFailure(CommonProtocol result) {
                        ProgressUtil.dismiss();
                    }

                    @Override
                    public void onSuccess(CommonProtocol result) {
                        ProgressUtil.dismiss();
                        onBackPressed();
                    }
                });
            }
        });
    }


    /**
     * One row of the flattened list: a header or card plus the adapter position of its section's
     * header.
     */
    static class SubjectItem {
        SubjectItem(int viewType, Subject model) {
            this.viewType = viewType;
            this.model = model;
        }

        int viewType;
        Subject model;
        int sectionFirstPosition;
    }

    class SubjectAdapter extends RecyclerView.Adapter<SubjectViewHolder> {
        List<SubjectItem> items = new ArrayList<>();

        @Override
        public void onBindViewHolder(SubjectViewHolder holder, int position) {
            SubjectItem item = items.get(position);
            View view = holder.itemView;
            holder.bindItem(item.viewType, item.model);
            // Every item, header included, is tagged as part of a four-column grid section that
            // starts at its header's position, so SuperSLiM can group the rows.
            GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(view.getLayoutParams());
            lp.setSlm(GridSLM.ID);
            lp.setNumColumns(4);
            lp.setFirstPosition(item.sectionFirstPosition);
            view.setLayoutParams(lp);
        }

        @Override
        public SubjectViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View inflate;
            if (VIEW_TYPE_HEADER == viewType) {
                inflate = LayoutInflater.from(SubscribeNewActivity.this).inflate(R.layout.category_title_layout, viewGroup, false);
            } else {
                inflate = LayoutInflater.from(SubscribeNewActivity.this).inflate(R.layout.subject_card_item_layout, viewGroup, false);
            }
            return new SubjectViewHolder(inflate);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            SubjectItem item = items.get(position);
            return item.viewType;
        }

        /**
         * Skips categories with no children. With two categories of 5 and 4 subjects, the first
         * header sits at 0 and its cards at 1–8 (5 real plus 3 padding), the second header at 9,
         * and its cards at 10–13.
         */
        void updateData(Subject[] subjects) {
            items.clear();
            int indexOffSet = 0;
            for (Subject s : subjects) {
                if (s == null || s._child == null || s._child.length == 0) {
                    continue;
                }
                int sectionFirstPosition = indexOffSet;
                SubjectItem header = new SubjectItem(VIEW_TYPE_HEADER, s);
                header.viewType = VIEW_TYPE_HEADER;
                header.sectionFirstPosition = sectionFirstPosition;
                items.add(header);
                indexOffSet++;
                int cardSize = s._child.length;
                // pad the section with empty cards so the last row is full
                int fakeUpToNumCols = (cardSize % 4) != 0 ? (4 - cardSize % 4) + cardSize : cardSize;
                for (int i = 0; i < fakeUpToNumCols; i++) {
                    Subject course;
                    if (i >= cardSize) {
                        // Padding cards have no id, so bindItem leaves them without a click action
                        // or a checkbox.
                        course = new Subject();
                        course.cover_c = "";
                    } else {
                        course = s._child[i];
                    }
                    if (DEFAULT_CHECKED_STATUS == course.subscription_status) {
                        subscribedIds.add(course.id);
                    }
                    SubjectItem item = new SubjectItem(VIEW_TYPE_CONTENT, course);
                    item.sectionFirstPosition = sectionFirstPosition;
                    items.add(item);
                    indexOffSet++;
                }
            }
            notifyDataSetChanged();
        }
    }

    class SubjectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        TextView label;
        SimpleDraweeView icon;
        CheckBox chooseStatus;
        Subject subject;

        public SubjectViewHolder(View itemView) {
            super(itemView);
            this.label = (TextView) itemView.findViewById(R.id.subject_label);
            this.icon = (SimpleDraweeView) itemView.findViewById(R.id.subject_icon);
            this.chooseStatus = (CheckBox) itemView.findViewById(R.id.choose_status);
        }

        /**
         * Headers and cards share this holder. The header layout may lack the icon or checkbox,
         * hence the null checks.
         */
        void bindItem(int type, Subject s) {
            this.subject = s;
            this.label.setText(s.name);
            if (icon != null) {
                // Only cards with a real id open a subject list when tapped.
                icon.setOnClickListener(TextUtils.isEmpty(s.id) ? null : this);
            }
            if (chooseStatus != null) {
                // sync the checked state with the bound subject without firing the listener
                chooseStatus.setOnCheckedChangeListener(null);
                chooseStatus.setChecked(1 == s.subscription_status);
                chooseStatus.setOnCheckedChangeListener(this);
            }
            if (type == VIEW_TYPE_CONTENT) {
                // The checkbox starts hidden and is shown only for real subjects whose
                // eternal_status is not 1, with the drawable matching the current status.
                chooseStatus.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(s.id)) {
                    if (1 != subject.eternal_status) {
                        chooseStatus.setVisibility(View.VISIBLE);
                        chooseStatus.setButtonDrawable(1 == s.subscription_status ? (R.drawable.icon_chosen_status) : R.drawable.icon_unchosen_status);
                    }
                } else {
                    chooseStatus.setVisibility(View.GONE);
                }
                // Cover images are loaded only for cards, not headers.
                ImageLoader.loadImageAsync(icon, s.cover_c);
            }
        }

        @Override
        public void onClick(View v) {
            // Opens the subject list for the bound card's id.
            SubjectListActivity.show(v.getContext(), subject.id);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            itemView.setSelected(isChecked);
            subject.subscription_status = isChecked ? 1 : 0;
            if (isChecked) {
                subscribedIds.add(subject.id);
                chooseStatus.setButtonDrawable(R.drawable.icon_chosen_status);
            } else {
                subscribedIds.remove(subject.id);
                chooseStatus.setButtonDrawable(R.drawable.icon_unchosen_status);
            }
        }
    }
}

/*
 * Screen for editing subject subscriptions, with a category list on one side and the chosen
 * category's subjects on the other. loadSubjects fetches categories whose _child arrays hold
 * subjects carrying a status flag. updateSubscribeInfo passes them to CategoryAdapter, which
 * selects the first category and pushes its children into SubjectAdapter, and to SubscribeInfo,
 * which collects the ids with status 1. Checkbox changes in SubjectViewHolder add or remove ids
 * through SubscribeInfo, which enforces the maximum and refreshes the title count. The title bar's
 * click listener posts the joined id list and closes the screen on success.
 */
package com.quavedor.microlesson.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Subject;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.SharedPreferencesUtil;
import com.quavedor.microlesson.util.ToastUtil;
import com.quavedor.microlesson.widget.view.TitleBar;

import java.util.HashSet;
import java.util.Set;

public class SubscribeActivity extends BaseActivity {

    private TitleBar titleBar;
    RecyclerView categoryList;
    RecyclerView subjectList;
    CategoryAdapter categoryAdapter;
    SubjectAdapter subjectAdapter;
    SubscribeInfo subscribeInfo;

    /**
     * Fallback limit used when the "subscribe_max" preference is absent. It also feeds the title
     * text and the overflow toast.
     */
    private int subscribeMaxNumber = 20;


    /**
     * Parses the response as SubjectItem[] rather than Subject[], so each category also carries
     * the isSelected flag the category list needs.
     */
    private void loadSubjects() {
        NetApi.getSubjectsWithSubscribeStatus(new HttpClient.HttpCallback() {
            @Override
            public void onFailure(CommonProtocol result) {

            }

            @Override
            public void onSuccess(CommonProtocol result) {
                SubjectItem[] subjects = JsonUtil.json2Bean(result.info, SubjectItem[].class);
                updateSubscribeInfo(subjects);
            }
        });
    }





    /**
     * A null parse result leaves both lists as they were. The same Subject objects reach both the
     * adapters and SubscribeInfo, so later status edits in a view holder change the data that
     * SubscribeInfo counted.
     */
    private void updateSubscribeInfo(SubjectItem[] subjects) {
        if (subjects != null) {
            categoryAdapter.update(subjects);
            subscribeInfo.update(subjects);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);

        titleBar = (TitleBar) findViewById(R.id.subscribe_title);
        categoryList = (RecyclerView) findViewById(R.id.category_list);
        categoryList.setHasFixedSize(true);
        categoryList.setLayoutManager(new LinearLayoutManager(this));
        categoryAdapter = new CategoryAdapter();
        categoryList.setAdapter(categoryAdapter);

        subjectList = (RecyclerView) findViewById(R.id.subject_list);
        subjectList.setHasFixedSize(true);
        subjectList.setLayoutManager(new LinearLayoutManager(this));
        subjectAdapter = new SubjectAdapter();
        subjectList.setAdapter(subjectAdapter);

        // A stored preference overrides the default before SubscribeInfo is built with it.
        subscribeMaxNumber = SharedPreferencesUtil.getInt("subscribe_max", subscribeMaxNumber);
        // SubscribeInfo must exist before loadSubjects, because the network callback calls
        // subscribeInfo.update.
        subscribeInfo = new SubscribeInfo(subscribeMaxNumber);
        loadSubjects();

        titleBar.setTitleBarOnClickListener(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends every currently selected id as one comma-joined string, for example "a,b",
                // then leaves the screen once the server accepts it.
                NetApi.subscribingSubjects(subscribeInfo.asArrayString(), new HttpClient.HttpCallback() {
                    @Override
                    public void onFailure(CommonProtocol result) {

                    }

                    @Override
                    public void onSuccess(CommonProtocol result) {
                        onBackPressed();
                    }
                });
            }
        });

        // Shows "selected / max" in the title after each change. Only the set size is used;
        // totalCount is ignored here.
        subscribeInfo.onSubscribedInfoUpdateListener = new OnSubscribedInfoUpdateListener() {
            @Override
            public void onUpdate(int totalCount, Set<String> subscribedIds) {
                    titleBar.setTitle(getString(R.string.subscribe_info, subscribedIds.size(), subscribeMaxNumber));
            }
        };
    }

    /**
     * Left-hand category list. A row click reads the position that bindData stored as the row's
     * tag and makes that category the only selected one.
     */
    class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> implements View.OnClickListener {
        SubjectItem[] categories;

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            holder.bindData(categories[position], position);
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SubscribeActivity.this).inflate(R.layout.subscribe_category_item, parent, false);
            view.setOnClickListener(this);
            return new CategoryViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return categories == null ? 0 : categories.length;
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            selectCategory(position);
        }

        /**
         * Replaces the categories and, when at least one exists, selects the first, which also
         * fills the subject list.
         */
        void update(SubjectItem[] subjects) {
            categories = subjects;
            if (subjects.length > 0) {
                selectCategory(0);
            }
        }

        /**
         * Clears every flag first so exactly one category is highlighted. It then shows that
         * category's children and redraws all rows so the old highlight goes away.
         */
        private void selectCategory(int position) {
            for (SubjectItem c : categories) {
                c.isSelected = false;
            }
            SubjectItem c = categories[position];
            c.isSelected = true;
            // _child may be null; SubjectAdapter then reports zero items, so the subject list
            // empties.
            subjectAdapter.update(c._child);
            notifyDataSetChanged();
        }
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView categoryLabel;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            categoryLabel = (TextView) itemView;
        }

        /**
         * The position stored as the tag is what CategoryAdapter.onClick reads back.
         */
        void bindData(SubjectItem category, int position) {
            categoryLabel.setTag(position);
            categoryLabel.setSelected(category.isSelected);
            categoryLabel.setText(category.name);
        }
    }

    class SubjectAdapter extends RecyclerView.Adapter<SubjectViewHolder> {
        Subject[] subjects;

        @Override
        public void onBindViewHolder(SubjectViewHolder holder, int position) {
            holder.bindData(subjects[position]);
        }

        @Override
        public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SubjectViewHolder(LayoutInflater.from(SubscribeActivity.this).inflate(R.layout.subscribe_subject_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return subjects == null ? 0 : subjects.length;
        }

        void update(Subject[] data) {
            subjects = data;
            notifyDataSetChanged();
        }
    }

    /**
     * One subject row. The checkbox owns the checked state, and a click anywhere on the row just
     * toggles the checkbox, which then runs onCheckedChanged.
     */
    class SubjectViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

        TextView subjectLabel;
        TextView subjectInfo;
        CheckBox checkBox;
        View itemView;
        Subject subject;

        public SubjectViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            subjectLabel = (TextView) itemView.findViewById(R.id.subject_title);
            subjectInfo = (TextView) itemView.findViewById(R.id.subject_info);
            checkBox = (CheckBox) itemView.findViewById(R.id.subject_check);

            checkBox.setOnCheckedChangeListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * subject is assigned before setChecked. If the recycled checkbox changes state, the
         * still-attached listener fires for this subject, and re-adding or removing its id matches
         * its existing status.
         */
        void bindData(Subject subject) {
            this.subject = subject;
            subjectLabel.setText(subject.name);
            // Builds coloured rich text showing the subject's knowledge-point count and
            // micro-lesson count.
            String html = "<font color=#2BCAD9>" + subject.knowledge_point_num + "</font> <font color=#666666>个知识点," + "</font> <font color=#2BCAD9>" + subject.course_num + "</font> <font color=#666666>个微课</font>";
            subjectInfo.setText(Html.fromHtml(html));
            // A status of 1 means subscribed; it drives both the row highlight and the checkbox.
            boolean isSelected = (1 == subject.status);
            itemView.setSelected(isSelected);
            checkBox.setChecked(isSelected);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            //cb选中状态和item 选中状态由checkbox来控制， 其他的都使用item
            itemView.setSelected(isChecked);
            // Writes the choice back into the shared Subject, so a row rebound after scrolling
            // shows it again.
            subject.status = isChecked ? 1 : 0;
            if (isChecked) {
                // add refuses once the limit would be exceeded. For example, with max 20 and 20
                // ids already selected, checking a 21st shows the limit toast and reverts the row,
                // the subject status and the id set to unchecked.
                if (!subscribeInfo.add(subject.id)) {
                    ToastUtil.show(getString(R.string.subscribe_number_overflow, subscribeMaxNumber));
                    checkBox.setChecked(false);
                    onCheckedChanged(buttonView, false);
                }
            } else {
                subscribeInfo.remove(subject.id);
            }
        }

        @Override
        public void onClick(View v) {
            //这里只需要checkbox 选中状态，其他自动联动
            checkBox.setChecked(!checkBox.isChecked());
        }
    }

    /**
     * Callback fired with the total subject count and the current id set after each add, remove or
     * full update that reports.
     */
    interface OnSubscribedInfoUpdateListener {
        void onUpdate(int totalCount, Set<String> subscribedIds);
    }

    /**
     * Tracks which subject ids are subscribed, up to max. sum holds the total number of subjects
     * across all categories from the last update.
     */
    static class SubscribeInfo {
        OnSubscribedInfoUpdateListener onSubscribedInfoUpdateListener;
        int sum;
        Set<String> subscribedIds = new HashSet<>();//已经关注的id索引
        StringBuilder subscribedIdsStringBuilder = new StringBuilder();
        int max;

        SubscribeInfo(int max) {
            this.max = max;
        }

        /**
         * Adds the id first and rolls it back if the set grows past max. For example, with max 2
         * and {a,b}, adding c gives size 3, so c is removed and false is returned. Re-adding an id
         * already present does not grow the set and returns true.
         */
        boolean add(String id) {
            subscribedIds.add(id);
            if (subscribedIds.size() > max) { //超过最大订阅数
                subscribedIds.remove(id);
                return false;
            } else {
                if (onSubscribedInfoUpdateListener != null) {
                    onSubscribedInfoUpdateListener.onUpdate(sum, subscribedIds);
                }
                return true;
            }
        }

        /**
         * Reuses one builder and trims the trailing comma. An empty set gives an empty string, and
         * the order follows HashSet iteration, not selection order.
         */
        String asArrayString() {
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

        /**
         * Removing an absent id is harmless; it still notifies the listener and returns true.
         */
        boolean remove(String id) {
            subscribedIds.remove(id);
            if (onSubscribedInfoUpdateListener != null) {
                onSubscribedInfoUpdateListener.onUpdate(sum, subscribedIds);
            }
            return true;
        }

        /**
         * Rebuilds the state from the server data by counting all children and collecting those
         * with status 1. Null or empty input returns after the reset without notifying the
         * listener.
         */
        void update(Subject[] subjects) {
            sum = 0;
            subscribedIds.clear();
            if (subjects == null || subjects.length == 0) {
                return;
            }

            for (Subject c : subjects) {
                if (c._child != null) {
                    sum += c._child.length;
                    for (Subject s : c._child) {
                        if (s.status == 1) {
                            subscribedIds.add(s.id);
                        }
                    }
                }
            }
            if (onSubscribedInfoUpdateListener != null) {
                onSubscribedInfoUpdateListener.onUpdate(sum, subscribedIds);
            }
        }
    }

    /**
     * Category element parsed from JSON, adding the highlight flag that CategoryAdapter toggles.
     */
    static class SubjectItem extends Subject {
        boolean isSelected;
    }
}

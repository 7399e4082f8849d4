/*
 * Subject picker shown in the teacher-list popup. It fetches subject categories as it is
 * constructed, flattens them into a sectioned list and lays them out with SuperSLiM's grid, four
 * columns per section. A single "全部" header with id "0" comes first. After it, each category that
 * has children becomes a header, then a "全部" entry carrying the category id, then its child
 * subjects. Content rows read the selected id from the preference key owned by
 * FindTeacherActivity, and a tap reports the id and label through OnSelectListener, which must be
 * set before any tap.
 */
package com.quavedor.microlesson.teacher;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Subject;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.SharedPreferencesUtil;
import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：选科目
 */
public class TeacherFilterView extends RelativeLayout {

    /**
     * Id of the top "全部" header; among the headers, only the one with this id responds to taps.
     */
    private static final String FILTER_ALL_TEACHER = "0";
    private Context context;
    private RecyclerView recyclerView;
    private SubjectAdapter adapter;
    /**
     * Values returned by getItemViewType, used to choose between the header layout and the content
     * layout.
     */
    static final int VIEW_TYPE_CONTENT = 0;
    static final int VIEW_TYPE_HEADER = 1;

    private Subject[] categories;

    public TeacherFilterView(Context context) {
        super(context);
        init(context);
    }

    public TeacherFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TeacherFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor ends here, so each new instance inflates its layout and sends its own
     * subject request.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_teacher_filter, this, true);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LayoutManager(context));
        adapter = new SubjectAdapter();
        recyclerView.setAdapter(adapter);
        loadDate();
    }

    private void loadDate() {
        NetApi.getDiscoverySubjects(new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol response) {
                // A null or empty result leaves the adapter as it was, which is empty on the first
                // load.
                categories = JsonUtil.json2Bean(response.info, Subject[].class);
                if (categories != null && categories.length > 0) {
                    adapter.updateData(categories);
                }
            }

            @Override
            public void onFailure(CommonProtocol response) {

            }
        });
    }


    /**
     * One flattened row: the subject, whether the row is a header or content, and the index of its
     * section header, which SuperSLiM uses to group rows.
     */
    static class SubjectItem {
        Subject model;
        int viewType;
        int sectionFirstPosition;

        SubjectItem(int viewType, Subject model) {
            this.viewType = viewType;
            this.model = model;
        }
    }

    class SubjectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View itemView;
        TextView label;
        Subject subject;
        String checkedId;

        public SubjectViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            label = (TextView) itemView.findViewById(R.id.subject_label);
        }


        /**
         * Content rows are first reset to gray with black text and then turned blue with white
         * text when their id matches the saved one, because a recycled holder may still carry
         * another row's highlight. Only the "0" header gets a click listener, and other headers
         * have theirs cleared so that a recycled holder stops responding.
         */
        void bindItem(int viewType, Subject model) {
            subject = model;
            if (viewType == VIEW_TYPE_CONTENT) {
                label.setBackgroundResource(R.color.background_color_gray_disable);
                label.setTextColor(itemView.getResources().getColor(R.color.pure_black));
                if (subject.id.equals(SharedPreferencesUtil.getString(FindTeacherActivity.KEY_CHECKED_SUBJECT_ID, ""))) {
                    label.setBackgroundResource(R.color.background_color_blue);
                    label.setTextColor(itemView.getResources().getColor(R.color.pure_white));
                }
                label.setOnClickListener(this);
            } else {
                if (subject.id.equals(FILTER_ALL_TEACHER)) {
                    label.setOnClickListener(this);
                } else {
                    label.setOnClickListener(null);
                }
            }
            label.setText(model.name);
        }


        /**
         * The listener runs first, and FindTeacherActivity's listener saves the id, so the full
         * rebind that follows highlights the new choice; picking the "0" header gets no immediate
         * highlight.
         */
        @Override
        public void onClick(View v) {
            checkedId = subject.id;
            mOnSelectListener.getValue(checkedId, subject.name);
            if (!checkedId.equals(FILTER_ALL_TEACHER)) {
                label.setBackgroundResource(R.color.background_color_blue);
                label.setTextColor(itemView.getResources().getColor(R.color.pure_white));
            }
            adapter.notifyDataSetChanged();
        }
    }

    class SubjectAdapter extends RecyclerView.Adapter<SubjectViewHolder> {
        List<SubjectItem> items = new ArrayList<>();

        @Override
        public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            if (VIEW_TYPE_HEADER == viewType) {
                itemView = LayoutInflater.from(context).inflate(R.layout.view_teacher_filter_header, parent, false);
            } else {
                itemView = LayoutInflater.from(context).inflate(R.layout.view_teacher_filter_content, parent, false);
            }
            SubjectViewHolder pvh = new SubjectViewHolder(itemView);
            return pvh;
        }

        @Override
        public void onBindViewHolder(SubjectViewHolder holder, int position) {
            SubjectItem item = items.get(position);
            View itemView = holder.itemView;
            holder.bindItem(item.viewType, item.model);

            // Reuses the row's layout params as SuperSLiM grid params; isHeader is read from them,
            // and only content rows get 16-pixel side margins.
            final GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemView.getLayoutParams());
            lp.setSlm(GridSLM.ID);
            lp.setNumColumns(4);
            if (!lp.isHeader) {
                lp.leftMargin = 16;
                lp.rightMargin = 16;
            }
            // Tells SuperSLiM which header this row belongs to; the value must equal that header's
            // own index in items.
            lp.setFirstPosition(item.sectionFirstPosition);
            itemView.setLayoutParams(lp);
        }


        @Override
        public int getItemCount() {
            return items.size();
        }


        @Override
        public int getItemViewType(int position) {
            return items.get(position).viewType;
        }

        /**
         * Rebuilds the list from scratch; categories that are null or have no children are
         * skipped, header included.
         */
        void updateData(Subject[] subjects) {
            items.clear();
            Subject model = new Subject();
            model.name = "全部";
            model.id = "0";
            SubjectItem allSubjectItem = new SubjectItem(VIEW_TYPE_HEADER, model);
            allSubjectItem.viewType = VIEW_TYPE_HEADER;
            allSubjectItem.sectionFirstPosition = 0;
            items.add(allSubjectItem);
            // Equals items.size() at the start of each category, so it is the index that the
            // category's header takes. Example: a first category with 3 children puts its header
            // at 1, "全部" at 2 and the children at 3 to 5, leaving 6 for the next header.
            int sectionManager = 1;
            for (Subject category : subjects) {
                if (category != null && category._child != null && category._child.length != 0) {
                    int sectionFirstPosition = sectionManager;
                    // header
                    SubjectItem headerItem = new SubjectItem(VIEW_TYPE_HEADER, category);
                    headerItem.viewType = VIEW_TYPE_HEADER;
                    headerItem.sectionFirstPosition = sectionFirstPosition;
                    items.add(headerItem);

                    // quanbu
                    Subject subSubject = new Subject();
                    // Takes the category's own id, so picking this entry reports the category
                    // rather than one of its children.
                    subSubject.id = category.id;
                    subSubject.name = "全部";
                    SubjectItem allSubSubjectItem = new SubjectItem(VIEW_TYPE_CONTENT, subSubject);
                    allSubSubjectItem.sectionFirstPosition = sectionFirstPosition;
                    items.add(allSubSubjectItem);
                    // This increment and the next one count the header and the "全部" row just
                    // added.
                    sectionManager++;

                    // sub category
                    sectionManager++;
                    for (Subject subject : category._child) {
                        SubjectItem subjectItem = new SubjectItem(VIEW_TYPE_CONTENT, subject);
                        subjectItem.sectionFirstPosition = sectionFirstPosition;
                        items.add(subjectItem);
                        sectionManager++;
                    }

                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Receives the picked subject id and its display name.
     */
    public interface OnSelectListener {
        void getValue(String checkedId, String showText);
    }

    private OnSelectListener mOnSelectListener;

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }
}

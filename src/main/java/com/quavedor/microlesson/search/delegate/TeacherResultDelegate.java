/*
 * Supplies the teacher-specific behaviour for the search screen. It searches with the teacher
 * search type and parses each response into a SearchTeacher. From that it keeps the keywords and
 * returns the teachers as a list. Rows show the avatar, the nickname with keywords highlighted,
 * and the teaching item, and a row click opens that teacher's home page. No hot teachers are
 * offered: showHotSearchResult hides the panel and returns false.
 */
package com.quavedor.microlesson.search.delegate;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.TeacherHomeActivity;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.SearchTeacher;
import com.quavedor.microlesson.http.bean.Teacher;
import com.quavedor.microlesson.search.SearchFragment;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;

import java.util.Arrays;
import java.util.List;

public class TeacherResultDelegate implements SearchFragment.SearchDelegate<Teacher> {

    /**
     * Keywords from the latest successfully parsed response. Every TeacherItemDelegate reads this
     * field while binding, so a response must be transformed before any row is bound.
     */
    private String[] keywords;

    @Override
    public void fetchData(String keyword, int page, int pageSize, HttpClient.HttpCallback callback) {
        NetApi.search(page, pageSize, keyword, NetApi.SEARCH_TYPE_TEACHER, callback);
    }

    /**
     * Each call returns a fresh item delegate, declared here with the raw SearchItemDelegate type.
     */
    @Override
    public SearchFragment.SearchItemDelegate getItemDelegate() {
        return new TeacherItemDelegate();
    }

    @Override
    public View inflateItemView(ViewGroup container) {
        return LayoutInflater.from(container.getContext()).inflate(R.layout.teacher_list_item, container, false);
    }

    /**
     * Hides the label and panel right away, with no request, and returns false, unlike the course
     * delegate, which returns true while its request is pending.
     */
    @Override
    public boolean showHotSearchResult(TextView label, ViewGroup hotSearchPanel) {
        // 不显示热门老师
        label.setVisibility(View.GONE);
        hotSearchPanel.setVisibility(View.GONE);
        return false;
    }

    @Override
    public List<Teacher> transformData(String info) {
        // Returns null when parsing fails, and leaves keywords from the previous response in
        // place.
        SearchTeacher searchTeacher = JsonUtil.json2Bean(info, SearchTeacher.class);
        if(searchTeacher != null) {
            keywords = searchTeacher.keywords;
            return Arrays.asList(searchTeacher.teachers);
        }
        return null;
    }

    /**
     * Binds one teacher row. It keeps the views found in onItemViewCreated and the teacher last
     * bound, whose user_id onClick uses.
     */
    class TeacherItemDelegate implements SearchFragment.SearchItemDelegate<Teacher>, View.OnClickListener {

        private SimpleDraweeView teacherAvatar;
        private TextView teacherLabel;
        private TextView teacherBrief;

        Teacher teacher;

        @Override
        public void onItemViewCreated(View itemView) {
            teacherAvatar = (SimpleDraweeView) itemView.findViewById(R.id.teacher_avatar);
            teacherLabel = (TextView) itemView.findViewById(R.id.teacher_name);
            teacherBrief = (TextView) itemView.findViewById(R.id.teacher_brief);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindItemView(Teacher teacher) {
            this.teacher = teacher;
            String label = teacher.nickname;
            ImageLoader.loadImageAsync(teacherAvatar, teacher.avatar);
            // For example, keyword "ab" in the nickname "abc" yields "<font
            // color=#2ACBD8>ab</font>c".
            for (String keyword : keywords) {
                // Each keyword is matched literally, and every match is wrapped in a
                // font tag for Html.fromHtml.
                label = label.replace(keyword, "<font color=#2ACBD8>" + keyword + "</font>");
            }
            // The whole nickname goes through Html.fromHtml, so any markup characters in it are
            // read as HTML as well.
            teacherLabel.setText(Html.fromHtml(label));

            // A null or empty teach_item clears the brief, so text from an earlier bind does not
            // remain.
            if(!TextUtils.isEmpty(teacher.teach_item)) {
                teacherBrief.setText(teacher.teach_item);
            } else {
                teacherBrief.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            TeacherHomeActivity.showTeacherPage((Activity) v.getContext(), teacher.user_id);
        }
    }
}

/*
 * Supplies the course-specific behaviour for a search screen. It requests course results through
 * NetApi.search with the course search type, parses each JSON response into a list of Course
 * beans, and fills course list rows. transformData stores the response's keywords in a field that
 * every item delegate from getItemDelegate reads while binding, so a response must be transformed
 * before any row is bound. Before a search, showHotSearchResult asks for hot courses and fills a
 * panel with keyword tags. Clicking a tag opens a new search for that tag's text.
 */
package com.quavedor.microlesson.search.delegate;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.CourseDetailActivity;
import com.quavedor.microlesson.activity.TeacherHomeActivity;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Course;
import com.quavedor.microlesson.http.bean.HotCourse;
import com.quavedor.microlesson.http.bean.SearchCourse;
import com.quavedor.microlesson.search.SearchActivity;
import com.quavedor.microlesson.search.SearchFragment;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CourseResultDelegate implements SearchFragment.SearchDelegate<Course> {

    /**
     * Keywords from the latest successfully parsed response. Every CourseItemDelegate created by
     * this object reads this field when it highlights a course name.
     */
    private String[] keywords;

    /**
     * One listener serves all hot tags. Each tag carries its keyword as its view tag, and that
     * keyword is passed to SearchActivity.show. The cast requires the tag's context to be a
     * FragmentActivity.
     */
    private View.OnClickListener onTagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SearchActivity.show((FragmentActivity) v.getContext(), (String) v.getTag());
        }
    };

    @Override
    public void fetchData(String keyword, int page, int pageSize, HttpClient.HttpCallback callback) {
        // page and pageSize are passed through unchanged, and the callback receives the raw
        // protocol response.
        NetApi.search(page, pageSize, keyword, NetApi.SEARCH_TYPE_COURSE, callback);
    }

    @Override
    public SearchFragment.SearchItemDelegate<Course> getItemDelegate() {
        // Each call returns a fresh instance that holds its own row views and bound course.
        return new CourseItemDelegate();
    }

    @Override
    public View inflateItemView(ViewGroup container) {
        // attachToRoot is false, so the caller adds the view, and the container only supplies
        // layout parameters.
        return LayoutInflater.from(container.getContext()).inflate(R.layout.course_list_item_view, container, false);
    }

    /**
     * Returns true at once, before the request completes. The label and panel are shown later only
     * if at least one hot course arrives, and hidden on an empty, unparsable or failed response.
     * New tags are appended after any views the panel already holds.
     */
    @Override
    public boolean showHotSearchResult(final TextView label, final ViewGroup hotSearchPanel) {
        NetApi.getHotCourses(new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol response) {
                HotCourse[] courses = JsonUtil.json2Bean(response.info, HotCourse[].class);
                if(courses != null && courses.length > 0) {
                    for(HotCourse course: courses) {
                        TextView tag = (TextView) LayoutInflater.from(hotSearchPanel.getContext()).inflate(R.layout.course_candidate_tag_view, hotSearchPanel, false);
                        hotSearchPanel.addView(tag);

                        String keyword = course.keyword;
                        tag.setText(keyword);
                        // The keyword is stored as the view tag so the shared onTagClickListener
                        // can read it back without per-tag listeners.
                        tag.setTag(keyword);
                        tag.setOnClickListener(onTagClickListener);
                    }
                    label.setVisibility(View.VISIBLE);
                    hotSearchPanel.setVisibility(View.VISIBLE);
                } else {
                    label.setVisibility(View.GONE);
                    hotSearchPanel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(CommonProtocol response) {
                label.setVisibility(View.GONE);
                hotSearchPanel.setVisibility(View.GONE);
            }
        });
        return true;
    }

    @Override
    public List<Course> transformData(String info) {
        // Returns null when parsing fails, and keeps the keywords from the previous response.
        // Arrays.asList gives a fixed-size list backed by the parsed array.
        SearchCourse course = JsonUtil.json2Bean(info, SearchCourse.class);
        if(course != null) {
            keywords = course.keywords;
            return Arrays.asList(course.courses);
        }
        return null;
    }

    /**
     * Binds one course row. onItemViewCreated must run before bindItemView because binding writes
     * into the views it looks up. The course kept by bindItemView is what onClick later opens.
     */
    class CourseItemDelegate implements SearchFragment.SearchItemDelegate<Course>, View.OnClickListener {

        protected TextView courseLabel;
        private TextView duration;
        private TextView costView;
        private TextView likedCount;
        private TextView favoriteCount;
        private TextView commentCount;
        private TextView viewCount;
        private SimpleDraweeView teacherAvatar;

        protected Course course;

        @Override
        public void onItemViewCreated(View itemView) {
            courseLabel = (TextView) itemView.findViewById(R.id.course_label);
            duration = (TextView) itemView.findViewById(R.id.play_time);
            costView = (TextView) itemView.findViewById(R.id.course_cost);
            likedCount = (TextView) itemView.findViewById(R.id.liked_button);
            favoriteCount = (TextView) itemView.findViewById(R.id.favorite_button);
            commentCount = (TextView) itemView.findViewById(R.id.comment_button);
            viewCount = (TextView) itemView.findViewById(R.id.view_count);

            teacherAvatar = (SimpleDraweeView) itemView.findViewById(R.id.teacher_avatar);
            teacherAvatar.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindItemView(Course item) {
            course = item;

            String label = course.name;
            // Each keyword is matched literally, and every match is wrapped in
            // a font tag that Html.fromHtml then renders.
            for(String keyword: keywords) {
                // Matcher.quoteReplacement keeps a '$' or '\' in the keyword from being read as a
                // group reference in the replacement. For example, keyword "ab" in the name "abc"
                // yields "<font color=#2ACBD8>ab</font>c".
                label = label.replaceAll(Pattern.quote(keyword), Matcher.quoteReplacement("<font color=#2ACBD8>" + keyword + "</font>"));
            }
            courseLabel.setText(Html.fromHtml(label));
            duration.setText(course.duration);
            // Appending "" turns each count into a String, so setText takes the CharSequence
            // overload.
            commentCount.setText(course.comment_num + "");
            favoriteCount.setText(course.collect_num + "");
            likedCount.setText(course.praise_num + "");
            viewCount.setText(course.study_num + "");

            // Free courses show only the free icon with empty text. Paid courses first clear any
            // icon left by an earlier bind of the same row, then show the price string.
            if(course.isFree()) {
                costView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_cost_free, 0, 0, 0);
                costView.setText("");
            } else {
                costView.setCompoundDrawables(null, null, null, null);
                costView.setText(course.getPriceString());
            }

            // A course without a teacher gets its avatar cleared, so an image from an earlier bind
            // does not stay on the row.
            if(teacherAvatar != null && course.teacher != null) {
                ImageLoader.loadImageAsync(teacherAvatar, course.teacher.avatar);
            } else if (teacherAvatar != null) {
                teacherAvatar.setImageURI((Uri) null);
            }
        }

        @Override
        public void onClick(View v) {
            // Assumes the clicked view's context is an Activity. A click on the avatar opens the
            // teacher page only when the course has a teacher. Any other click, that is on the row
            // itself, opens the course detail with its id and name.
            Activity context = (Activity) v.getContext();
            switch (v.getId()) {
                case R.id.teacher_avatar:
                    if(course.teacher != null) {
                        TeacherHomeActivity.showTeacherPage(context, course.teacher.user_id);
                    }
                    break;
                default:
                    CourseDetailActivity.show(context, course.course_id, course.name);
                    break;
            }
        }
    }
}

/*
 * Shows one course in a RecyclerView row and opens the course or teacher page when tapped. The
 * constructor calls initViews, which finds the child views and registers this holder as click
 * listener on the row and, when the layout has one, the teacher avatar. bindData fills the views
 * and keeps the Course that onClick reads. Subclasses can override initViews and call
 * hideTeacherAvatar or showCourseLabelInSingleLine to adjust the row.
 */
package com.quavedor.microlesson.widget;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.CourseDetailActivity;
import com.quavedor.microlesson.activity.TeacherHomeActivity;
import com.quavedor.microlesson.http.bean.Course;
import com.quavedor.microlesson.util.ImageLoader;

public class CourseItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected TextView courseLabel;
    protected SimpleDraweeView teacherAvatar;
    private View rootView;
    private TextView duration;

    private TextView likedCount;
    private TextView favoriteCount;
    private TextView commentCount;
    private TextView costView;
    private TextView viewCount;

    private Activity activity;
    /**
     * Null until bindData runs, and replaced on each bind as RecyclerView reuses the holder.
     */
    protected Course course;

    public CourseItemViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    public void bindData(Course course) {
        this.course = course;
        courseLabel.setText(course.name);
        duration.setText(course.duration);
        // Appending "" turns each count into a String; setText with a bare int would treat it as a
        // string resource id.
        commentCount.setText(course.comment_num + "");
        favoriteCount.setText(course.collect_num + "");
        likedCount.setText(course.praise_num + "");
        viewCount.setText(course.study_num + "");
        // Free courses show only the free icon with empty text. Paid courses clear the icons and
        // show the price. Both branches set the icon and the text because a reused holder may
        // still hold the other branch's state.
        if (course.isFree()) {
            costView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_cost_free, 0, 0, 0);
            costView.setText("");
        } else {
            costView.setCompoundDrawables(null, null, null, null);
            costView.setText(course.getPriceString());
        }
        // The avatar view is looked up by id and may be absent from the layout, so it is checked
        // before loading.
        if (teacherAvatar != null && course.teacher != null) {
            ImageLoader.loadImageAsync(teacherAvatar, course.teacher.avatar);
        }
    }

    protected void hideTeacherAvatar() {
        if (teacherAvatar != null) {
            teacherAvatar.setVisibility(View.GONE);
        }
    }

    protected void initViews(View rootView) {
        // The cast requires the item view to have been inflated with an Activity context.
        activity = (Activity) rootView.getContext();
        this.rootView = rootView;
        courseLabel = (TextView) rootView.findViewById(R.id.course_label);
        duration = (TextView) rootView.findViewById(R.id.play_time);
        costView = (TextView) rootView.findViewById(R.id.course_cost);
        likedCount = (TextView) rootView.findViewById(R.id.liked_button);
        favoriteCount = (TextView) rootView.findViewById(R.id.favorite_button);
        commentCount = (TextView) rootView.findViewById(R.id.comment_button);
        viewCount = (TextView) rootView.findViewById(R.id.view_count);
        teacherAvatar = (SimpleDraweeView) rootView.findViewById(R.id.teacher_avatar);
        if (teacherAvatar != null) {
            teacherAvatar.setOnClickListener(this);
        }
        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A tap on the avatar opens the teacher page; any other id, meaning the row itself, opens
        // the course detail.
        switch (view.getId()) {
            case R.id.teacher_avatar:
                if (course.teacher != null) {
                    TeacherHomeActivity.showTeacherPage(activity, course.teacher.user_id);
                }
                break;
            default:
                if (course != null) {
                    CourseDetailActivity.show(activity, course.course_id, course.name);
                }
                break;
        }
    }

    protected void showCourseLabelInSingleLine() {
        if (courseLabel != null) {
            courseLabel.setSingleLine(true);
            // Changes the existing layout params in place, so the label must already have params
            // from being inflated in a parent.
            courseLabel.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

    }
}

/*
 * Renders one row of the hot list, which holds either a course or an album (special). The
 * constructor looks up the views of both panels once. bindData shows the rank, then uses viewType
 * to fill and show one panel while hiding the other. onClick opens the detail screen for the item
 * kept from the last bind.
 */
package com.quavedor.microlesson.delegate;

import android.app.Activity;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.CourseDetailActivity;
import com.quavedor.microlesson.activity.SpecialActivityNew;
import com.quavedor.microlesson.delegate.base.DataBindingViewHolder;
import com.quavedor.microlesson.http.bean.Course;
import com.quavedor.microlesson.http.bean.HotCourseItem;
import com.quavedor.microlesson.http.bean.Special;
import com.quavedor.microlesson.util.ImageLoader;

public class HotSpecialOrCourseListItemViewHolder extends DataBindingViewHolder<HotCourseItem> implements View.OnClickListener {

    /**
     * These are the viewType values handled by bindData and matched against
     * hotCourseItem.viewType() on click; any other value leaves both panels as they were.
     */
    public static final int VIEW_TYPE_COURSE_ITEM = 1;
    public static final int VIEW_TYPE_SPECIAL_ITEM = 2;

    private View coursePanel;
    private View specialPanel;
    private TextView rankLabel;
    private int rankIconResourceId;
    private HotCourseItem hotCourseItem;

    // held views
    private TextView hotDescription;
    private TextView courseTitle;
    private TextView courseDuration;
    private TextView courseCost;
    private SimpleDraweeView teacherAvatar;

    // held data
    private Course course;
    /**
     * course and special hold the model of the last matching bind; onClick reads only the one that
     * matches the item's type.
     */
    private Special special;

    private SimpleDraweeView specialPicture;
    private TextView specialTitle;
    private TextView courseCount;
    private TextView specialFullPrice;
    private TextView specialDiscountPrice;

    public HotSpecialOrCourseListItemViewHolder(View itemView) {
        super(itemView);
        rankLabel = (TextView) itemView.findViewById(R.id.rank_label);
        hotDescription = (TextView) itemView.findViewById(R.id.hot_description);

        coursePanel = itemView.findViewById(R.id.course_panel);
        courseTitle = (TextView) itemView.findViewById(R.id.course_title);
        courseDuration = (TextView) itemView.findViewById(R.id.course_duration);
        courseCost = (TextView) itemView.findViewById(R.id.course_cost);
        teacherAvatar = (SimpleDraweeView) itemView.findViewById(R.id.teacher_avatar);

        specialPanel = itemView.findViewById(R.id.special_panel);
        specialPicture = (SimpleDraweeView) itemView.findViewById(R.id.special_picture);
        specialTitle = (TextView) itemView.findViewById(R.id.special_title);
        courseCount = (TextView) itemView.findViewById(R.id.course_count);
        specialFullPrice = (TextView) itemView.findViewById(R.id.full_price);
        specialDiscountPrice = (TextView) itemView.findViewById(R.id.discount_price);

        itemView.setOnClickListener(this);
    }

    private void bindHotDescription(int studyNum) {
        // Builds HTML so the count and its suffix get different colours; for example, studyNum 120
        // renders "120" in #FF6868 followed by " 人学过" in #333333.
        String hotText = "<font color=#FF6868>" + studyNum + "</font><font color=#333333> 人学过</font>";
        hotDescription.setText(Html.fromHtml(hotText));
    }

    @Override
    public void bindData(HotCourseItem hotCourseItem, int rank, int viewType) {
        this.hotCourseItem = hotCourseItem;

        // rank is zero-based. Ranks 0, 1 and 2 get medal icons with empty text, and later ranks
        // show rank + 1, so rank 3 shows "4".
        if (rank < 3) {
            switch (rank) {
                case 0:
                    rankIconResourceId = R.drawable.icon_hotlist_no1;
                    break;
                case 1:
                    rankIconResourceId = R.drawable.icon_hotlist_no2;
                    break;
                case 2:
                    rankIconResourceId = R.drawable.icon_hotlist_no3;
                    break;
            }

            // Clearing the text here and the icon in the else branch matters because a recycled
            // holder may still carry the other state from an earlier row.
            rankLabel.setText("");
            rankLabel.setCompoundDrawablesWithIntrinsicBounds(rankIconResourceId, 0, 0, 0);
        } else {
            rankLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // The additions run left to right, so rank 5 gives 6 before the string is appended,
            // producing "6" rather than "51".
            rankLabel.setText(rank + 1 + "");
        }

        switch (viewType) {
            case VIEW_TYPE_COURSE_ITEM:
                course = this.hotCourseItem.course;
                coursePanel.setVisibility(View.VISIBLE);
                specialPanel.setVisibility(View.GONE);
                bindHotDescription(course.study_num);
                courseTitle.setText(course.name);
                courseDuration.setText(course.duration);

                // A free course shows the free icon instead of price text; a paid course clears
                // the icon and prints getPriceString().
                if (course.isFree()) {
                    courseCost.setText("");
                    courseCost.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_cost_free, 0, 0, 0);
                } else {
                    courseCost.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    courseCost.setText(course.getPriceString());
                }

                if (course.teacher != null) {
                    ImageLoader.loadImageAsync(teacherAvatar, course.teacher.avatar);
                } else {
                    // Clears the avatar when there is no teacher, so a recycled row does not keep
                    // another teacher's picture.
                    teacherAvatar.setImageURI((Uri) null);
                }
                break;
            case VIEW_TYPE_SPECIAL_ITEM:
                special = this.hotCourseItem.special;
                coursePanel.setVisibility(View.GONE);
                specialPanel.setVisibility(View.VISIBLE);
                bindHotDescription(special.study_num);

                // A discounted album shows its full price struck through beside the discounted
                // price; otherwise the full-price view is hidden.
                if (special.isDiscount()) {
                    specialFullPrice.setVisibility(View.VISIBLE);
                    specialFullPrice.setPaintFlags(specialFullPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    specialFullPrice.setText(special.getPriceString(special.full_price));
                } else {
                    specialFullPrice.setVisibility(View.GONE);
                }

                if (special.isFree()) {
                    specialDiscountPrice.setText("");
                    specialDiscountPrice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_cost_free, 0, 0, 0);
                } else {
                    specialDiscountPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    specialDiscountPrice.setText(special.getPriceString(special.discounted_price));
                }

                ImageLoader.loadImageAsync(specialPicture, special.poster);
                // For example, course_num 12 shows "12课时".
                courseCount.setText(special.course_num + "课时");
                specialTitle.setText(special.slogan);

                break;
        }
    }

    @Override
    public void onClick(View view) {
        // This switches on the item's own viewType(), not on the viewType passed to bindData, so
        // the two must agree for the matching course or special field to be set.
        switch (hotCourseItem.viewType()) {
            case VIEW_TYPE_COURSE_ITEM:
                // Casts the view's context to Activity, so this row must be hosted in an activity.
                CourseDetailActivity.show((Activity)(view.getContext()), this.course.course_id, this.course.name);
                break;
            case VIEW_TYPE_SPECIAL_ITEM:
                SpecialActivityNew.show(view.getContext(), this.special.id);
                break;
        }
    }
}

/*
 * Renders one hot-teacher row. bindData turns the zero-based position into a medal icon for the
 * top three or a rank number, then fills the avatar, nickname, teach_item, study total and a
 * recommend mark that shows only for ads. Clicking the row opens the home page of the teacher from
 * the last bind.
 */
package com.quavedor.microlesson.delegate;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.TeacherHomeActivity;
import com.quavedor.microlesson.delegate.base.DataBindingViewHolder;
import com.quavedor.microlesson.http.bean.TeacherInfo;
import com.quavedor.microlesson.util.ImageLoader;

public class HotTeacherListItemViewHolder extends DataBindingViewHolder<TeacherInfo> implements View.OnClickListener {
    private TextView rankLabel;
    private int rankIconResourceId;
    private SimpleDraweeView teacherAvatar;
    private TextView teacherName;
    private TextView teacherTag;
    private TextView hotRate;
    private TeacherInfo teacher;
    private ImageView adFlag;

    public HotTeacherListItemViewHolder(View itemView) {
        super(itemView);
        rankLabel = (TextView) itemView.findViewById(R.id.rank_label);
        teacherAvatar = (SimpleDraweeView) itemView.findViewById(R.id.teacher_avatar);
        teacherName = (TextView) itemView.findViewById(R.id.teacher_name);
        teacherTag = (TextView) itemView.findViewById(R.id.teacher_tag);
        hotRate = (TextView) itemView.findViewById(R.id.hot_rate_value);
        adFlag = (ImageView) itemView.findViewById(R.id.mark_recommend);
        itemView.setOnClickListener(this);
    }


    @Override
    public void bindData(TeacherInfo data, int position, int viewType) {
        teacher = data;

        // Positions 0 to 2 get medal icons with cleared text. From position 3 on, the icon is
        // cleared and the text is position + 1, so position 9 shows "10".
        if (position < 3) {
            switch (position) {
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

            rankLabel.setText("");
            rankLabel.setCompoundDrawablesWithIntrinsicBounds(rankIconResourceId, 0, 0, 0);
        } else {
            rankLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            rankLabel.setText(position + 1 + "");
        }

        ImageLoader.loadImageAsync(teacherAvatar, teacher.avatar);
        teacherName.setText(teacher.nickname);
        teacherTag.setText(teacher.teach_item);
        // Appending "" turns the int into text, because setText(int) would treat the number as a
        // string resource id.
        hotRate.setText(teacher.study_total + "");
        adFlag.setVisibility(teacher.isAd() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Uses the teacher stored by the last bindData; the cast means the row must be hosted in
        // an activity.
        TeacherHomeActivity.showTeacherPage((Activity) view.getContext(), teacher.user_id);
    }
}

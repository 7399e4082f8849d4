/*
 * Fills one subject's grid with child lessons, showing each lesson's name and cover image, which
 * loads asynchronously. Tapping a cover opens ChooseChaptersActivity with that lesson's id and
 * name. The parent adapter creates this adapter and feeds it with setData.
 */
package com.quavedor.microlesson.ExerciseFactory.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.ExerciseFactory.ChooseChaptersActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.bean.SubjectExerciseFactory;
import com.quavedor.microlesson.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SecondLessonAdapter extends RecyclerView.Adapter<SecondLessonAdapter.ClassViewHolder> {
    private Activity mActivty;
    private Context mContext;
    /**
     * Starts empty so the grid shows no cells before setData; after that it holds the caller's
     * list.
     */
    private List<SubjectExerciseFactory.ChildBean> mChildBeanList = new ArrayList<>();

    public SecondLessonAdapter(Activity activty, Context context) {
        mActivty = activty;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mChildBeanList.size();
    }

    @Override
    public void onBindViewHolder(ClassViewHolder holder, int position) {
        // Declared final so the click listener keeps the item bound at this position; rebinding
        // the holder replaces the listener with one for the new item.
        final SubjectExerciseFactory.ChildBean childBean = mChildBeanList.get(position);

        holder.tvClassTitle.setText(childBean.getName());

        String imgUrl = childBean.getCover_e();
        ImageLoader.loadImageAsync(holder.imgDefault, imgUrl);

        // Only the cover image responds to taps; the title does not.
        holder.imgDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseChaptersActivity.show(mActivty,childBean.getId(),childBean.getName());
            }
        });

    }

    @Override
    public ClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent the root layout parameters of item_second_lesson are not applied to
        // the cell.
        return new ClassViewHolder(View.inflate(parent.getContext(), R.layout.item_second_lesson, null));
    }

    class ClassViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imgDefault;
        TextView tvClassTitle;

        public ClassViewHolder(View itemView) {
            super(itemView);
            imgDefault = (SimpleDraweeView) itemView.findViewById(R.id.img_default);
            tvClassTitle = (TextView) itemView.findViewById(R.id.tv_class_title);
        }

    }


    public void setData(List<SubjectExerciseFactory.ChildBean> childBeanList) {
        // Keeps the given list reference and redraws every cell.
        mChildBeanList = childBeanList;
        notifyDataSetChanged();
    }

}

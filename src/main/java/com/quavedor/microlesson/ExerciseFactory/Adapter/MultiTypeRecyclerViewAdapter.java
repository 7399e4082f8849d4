/*
 * Shows a vertical list of subjects, each row holding a title and a nested three-column grid of
 * that subject's child lessons, which a SecondLessonAdapter supplies. setData replaces the list
 * and redraws every row. mContext is first set in onCreateViewHolder and then used in
 * onBindViewHolder, so binding relies on RecyclerView creating a holder before it binds one.
 */
package com.quavedor.microlesson.ExerciseFactory.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.bean.SubjectExerciseFactory;

import java.util.ArrayList;

public class MultiTypeRecyclerViewAdapter extends RecyclerView.Adapter<MultiTypeRecyclerViewAdapter.MyViewHolder> {
    private Activity mActivty;
    private Context mContext;

    /**
     * Starts empty, so getItemCount is 0 until setData runs; setData swaps in the caller's list
     * rather than copying it.
     */
    ArrayList<SubjectExerciseFactory> mSubjectExerciseFactoryArrayList = new ArrayList<>();
    private SecondLessonAdapter mSecondLessonAdapter;

    public MultiTypeRecyclerViewAdapter(Activity activty) {
        mActivty = activty;
    }


    @Override
    public int getItemCount() {
        return mSubjectExerciseFactoryArrayList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.tvTitle.setText(mSubjectExerciseFactoryArrayList.get(position).getName());

        // A new child adapter is built on every bind, and the field keeps only the most recent
        // one.
        mSecondLessonAdapter = new SecondLessonAdapter(mActivty, mContext);

        // Converts 8dp to pixels for the current screen; at a density of 2.0 this gives 16 px.
        int spacingInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources().getDisplayMetrics());

        holder.mRecyclerViewItemLesson.setLayoutManager(new GridLayoutManager(mContext, 3));
        // Holders are recycled, so adding the decoration on every bind would stack the spacing
        // again each time; the flag limits it to one decoration per holder.
        if (!holder.mDecorated) {
            holder.mRecyclerViewItemLesson.addItemDecoration(new GridSpacingItemDecoration(3, spacingInPixels));
            holder.mDecorated = true;
        }
        holder.mRecyclerViewItemLesson.setAdapter(mSecondLessonAdapter);
        mSecondLessonAdapter.setData(mSubjectExerciseFactoryArrayList.get(position).get_child());

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        return new MyViewHolder(View.inflate(parent.getContext(), R.layout.item_content, null));
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        RecyclerView mRecyclerViewItemLesson;
        TextView tvTitle;
        /**
         * Per-holder flag, false on creation, that records whether the grid spacing decoration has
         * been added.
         */
        boolean mDecorated;

        public MyViewHolder(View itemView) {
            super(itemView);
            mRecyclerViewItemLesson = (RecyclerView) itemView.findViewById(R.id.recyclerview_item_lesson);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_lesson_title);
        }
    }

    public void setData(ArrayList<SubjectExerciseFactory> subjectExerciseFactoryArrayList) {
        // Later changes to the caller's list appear only after another notify call.
        mSubjectExerciseFactoryArrayList = subjectExerciseFactoryArrayList;
        notifyDataSetChanged();
    }
}

/*
 * Shows a vertical list of subjects, each row holding a title and its own nested RecyclerView of
 * child lessons. setData swaps in the subject list and refreshes. onCreateViewHolder inflates a
 * row and captures the parent's Context. onBindViewHolder then uses that Context to build the
 * nested layout manager and a fresh BookmarksSecondLessonAdapter, fed with that subject's
 * get_child() list.
 */
package com.quavedor.microlesson.ExerciseFactory.bookmarks.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavedor.microlesson.ExerciseFactory.bookmarks.bean.BookmarksSujectExerciseFactory;
import com.quavedor.microlesson.R;

import java.util.ArrayList;

public class BookmarksMultiTypeRecyclerViewAdapter extends RecyclerView.Adapter<BookmarksMultiTypeRecyclerViewAdapter.MyViewHolder> {

    /**
     * Holds only the nested adapter made by the latest bind; each bind replaces it, so it does not
     * follow any particular row.
     */
    private BookmarksSecondLessonAdapter mBookmarksSecondLessonAdapter;
    private Activity mActivty;
    /**
     * Null until the first onCreateViewHolder; RecyclerView creates a holder before binding it, so
     * binds see this set.
     */
    private Context mContext;
    ArrayList<BookmarksSujectExerciseFactory> mSubjectExerciseFactoryArrayList = new ArrayList<>();

    public BookmarksMultiTypeRecyclerViewAdapter(Activity activity) {
        this.mActivty = activity;
    }

    @Override
    public int getItemCount() {
        return mSubjectExerciseFactoryArrayList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.tvTitle.setText(mSubjectExerciseFactoryArrayList.get(position).getName());

        // A new nested adapter and layout manager per bind, so a recycled row drops the previous
        // subject's children instead of showing them.
        mBookmarksSecondLessonAdapter = new BookmarksSecondLessonAdapter(mActivty, mContext);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        holder.mRecyclerViewItemLesson.setLayoutManager(linearLayoutManager);
        holder.mRecyclerViewItemLesson.setAdapter(mBookmarksSecondLessonAdapter);
        mBookmarksSecondLessonAdapter.setData(mSubjectExerciseFactoryArrayList.get(position).get_child());

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup group, int position) {
        mContext = group.getContext();
        MyViewHolder viewHoler = new MyViewHolder(View.inflate(group.getContext(),
                R.layout.item_content_bookmarks, null));

        return viewHoler;
    }

    /**
     * Keeps the caller's list itself rather than a copy, then redraws every row.
     */
    public void setData(ArrayList<BookmarksSujectExerciseFactory> arrayList) {
        mSubjectExerciseFactoryArrayList = arrayList;
        notifyDataSetChanged();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        RecyclerView mRecyclerViewItemLesson;
        TextView tvTitle;

        public MyViewHolder(View mMultiTypeViewHolder) {
            super(mMultiTypeViewHolder);
            mRecyclerViewItemLesson = (RecyclerView) mMultiTypeViewHolder.findViewById(R.id.recyclerview_item_lesson);
            tvTitle = (TextView) mMultiTypeViewHolder.findViewById(R.id.tv_lesson_title);
        }
    }
}

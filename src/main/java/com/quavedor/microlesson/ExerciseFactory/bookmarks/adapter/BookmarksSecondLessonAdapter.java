/*
 * Lists one subject's child lessons as rows, each with a title and an asynchronously loaded cover
 * image. Tapping a row whose id is non-empty asks NetApi for that bookmark's detail. The
 * response's info string is parsed into a BookmarksDetailEntity with Gson, and
 * FragmentMainActivity opens with the entity and the same id. The outer subject adapter creates
 * one instance per bound row and fills it through setData.
 */
package com.quavedor.microlesson.ExerciseFactory.bookmarks.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavedor.microlesson.ExerciseFactory.bookmarks.bean.BookmarksDetailEntity;
import com.quavedor.microlesson.ExerciseFactory.bookmarks.bean.BookmarksSujectExerciseFactory;
import com.quavedor.microlesson.ExerciseFactory.bookmarks.fragment.FragmentMainActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BookmarksSecondLessonAdapter extends RecyclerView.Adapter<BookmarksSecondLessonAdapter.ClassViewHolder> {
    private List<BookmarksSujectExerciseFactory.ChildBean> mChildBeanList = new ArrayList<>();
    private Activity mActivty;
    private Context mContext;

    /**
     * The Activity is what FragmentMainActivity.show receives once a row's detail arrives.
     */
    public BookmarksSecondLessonAdapter(Activity activity, Context context) {
        this.mActivty = activity;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        return mChildBeanList.size();
    }

    @Override
    public void onBindViewHolder(ClassViewHolder holder, int position) {
        // Final so the click listener and the network callbacks below can capture this row's bean.
        final BookmarksSujectExerciseFactory.ChildBean childBean = mChildBeanList.get(position);
        holder.tvClassTitle.setText(childBean.getName());
        ImageLoader.loadImageAsync(holder.imgDefault, childBean.getCover_e());

        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TextUtils.isEmpty treats null and "" alike, so either makes the tap do nothing
                // and sends no request.
                if (!TextUtils.isEmpty(childBean.getId())) {
                    NetApi.getBookmarksExerciseFactoryDetail(childBean.getId(), new HttpClient.HttpCallback() {
                        @Override
                        public void onSuccess(CommonProtocol commonProtocol) {
                            Gson gson = new Gson();
                            // The TypeToken gives Gson the target type, so fields are filled from
                            // info's JSON keys of the same spelling, such as collect_code.
                            final BookmarksDetailEntity bookmarksDetailEntity = (BookmarksDetailEntity) gson.fromJson(commonProtocol.info, new TypeToken<BookmarksDetailEntity>() {
                            }.getType());
                            FragmentMainActivity.show(mActivty, bookmarksDetailEntity, childBean.getId());
                        }

                        // A failed request is ignored: no message is shown and no screen opens.
                        @Override
                        public void onFailure(CommonProtocol commonProtocol) {

                        }
                    });

                }
            }
        });

    }

    @Override
    public BookmarksSecondLessonAdapter.ClassViewHolder onCreateViewHolder(ViewGroup group, int position) {
        return new BookmarksSecondLessonAdapter.ClassViewHolder(View.inflate(group.getContext(), R.layout.item_second_lesson_bookmarks, null));
    }

    /**
     * Replaces the list reference wholesale and redraws every row; a null list makes the next
     * getItemCount throw.
     */
    public void setData(List<BookmarksSujectExerciseFactory.ChildBean> bean) {
        mChildBeanList = bean;
        notifyDataSetChanged();
    }

    class ClassViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imgDefault;
        TextView tvClassTitle;
        RelativeLayout relativeLayout;

        /**
         * Views are looked up once per holder, so each bind only sets content and listeners.
         */
        public ClassViewHolder(View itemView) {
            super(itemView);
            imgDefault = (SimpleDraweeView) itemView.findViewById(R.id.img_default);
            tvClassTitle = (TextView) itemView.findViewById(R.id.tv_class_title);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.rl_bookmarks);
        }
    }
}

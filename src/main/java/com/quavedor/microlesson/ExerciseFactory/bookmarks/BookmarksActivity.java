/*
 * Fetches the user's bookmarked exercises from the server and lists them with
 * BookmarksMultiTypeRecyclerViewAdapter. The work runs from onStart, so the list is rebuilt and
 * requested again each time the activity becomes visible. A progress indicator is shown before the
 * request and dismissed in both callbacks. An empty info field switches to an empty state whose
 * button opens ChooseTimeActivity and closes this screen.
 */
package com.quavedor.microlesson.ExerciseFactory.bookmarks;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.ExerciseFactory.ChooseTimeActivity;
import com.quavedor.microlesson.ExerciseFactory.bookmarks.adapter.BookmarksMultiTypeRecyclerViewAdapter;
import com.quavedor.microlesson.ExerciseFactory.bookmarks.bean.BookmarksSujectExerciseFactory;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.util.ProgressUtil;
import com.tonicartos.superslim.LayoutManager;

import java.util.ArrayList;
import java.util.List;

public class BookmarksActivity extends BaseActivity{
    private BookmarksMultiTypeRecyclerViewAdapter bookmarksMultiTypeRecyclerViewAdapter;
    @Bind(R.id.tv_bookmarks_exercise_back_button)
    TextView tvCourseExerciseBackButton;
    @Bind(R.id.iv_exercise_factory_bookmarks_no)
    ImageView ivExerciseFactoryBookmarksNo;
    @Bind(R.id.bt_exercise_factory_bookmarks_start)
    Button btExerciseFactoryBookmarksStart;
    @Bind(R.id.rv_exercise_factory_bookmarks_time)
    RecyclerView rvExerciseFactoryBookmarksTime;

    /**
     * Replaced wholesale by each successful parse; not merged with earlier results.
     */
    private ArrayList<BookmarksSujectExerciseFactory> bookmarksSujectExerciseFactories = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);
        ButterKnife.bind(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from another screen, so it builds a fresh
        // adapter and reloads the data each time.
        initData();
    }

    private void initData() {
        rvExerciseFactoryBookmarksTime.setLayoutManager(new LayoutManager(BookmarksActivity.this));
        bookmarksMultiTypeRecyclerViewAdapter = new BookmarksMultiTypeRecyclerViewAdapter(this);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(BookmarksActivity.this);

        mLinearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        rvExerciseFactoryBookmarksTime.setLayoutManager(mLinearLayoutManager);
        rvExerciseFactoryBookmarksTime.setAdapter(bookmarksMultiTypeRecyclerViewAdapter);

        tvCourseExerciseBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        // Called last so the adapter is already attached when the callback hands it data.
        loadBookmarksSubjects();
    }

    //获取错题本中所有题目
    private void loadBookmarksSubjects() {
        // Dismissed in both onSuccess and onFailure below.
        ProgressUtil.show(BookmarksActivity.this,"正在加载中....");

        NetApi.getBookmarksExerciseFactorySubject(dataCallback);

    }

    /**
     * Field initialized when the activity is constructed; it touches views only when invoked,
     * which happens after initData has bound and set them up.
     */
    HttpClient.HttpCallback dataCallback = new HttpClient.HttpCallback() {
        @Override
        public void onSuccess(CommonProtocol commonProtocol) {
            // A non-empty info string is treated as a JSON array.
            if (!TextUtils.isEmpty(commonProtocol.info)) {

                Gson gson = new Gson();
                // The TypeToken supplies the full List<BookmarksSujectExerciseFactory> type that
                // Gson needs, since a plain List class carries no element type.
                bookmarksSujectExerciseFactories = gson.fromJson(commonProtocol.info, new TypeToken<List<BookmarksSujectExerciseFactory>>() {
                }.getType());
                bookmarksMultiTypeRecyclerViewAdapter.setData(bookmarksSujectExerciseFactories);
            }else if (TextUtils.isEmpty(commonProtocol.info)){
                rvExerciseFactoryBookmarksTime.setVisibility(View.GONE);
                ivExerciseFactoryBookmarksNo.setVisibility(View.VISIBLE);
                btExerciseFactoryBookmarksStart.setVisibility(View.VISIBLE);
                btExerciseFactoryBookmarksStart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(BookmarksActivity.this,ChooseTimeActivity.class);
                        startActivity(intent);
                        // Finishing here means pressing back from ChooseTimeActivity does not
                        // return to this empty screen.
                        finish();
                    }
                });
            }
            // Runs after either branch, so the indicator closes whether or not data came back.
            ProgressUtil.dismiss();
        }

        @Override
        public void onFailure(CommonProtocol commonProtocol) {
            // On failure only the indicator closes: the freshly built adapter stays empty and the
            // empty-state views stay as they were.
            ProgressUtil.dismiss();

        }
    };
}

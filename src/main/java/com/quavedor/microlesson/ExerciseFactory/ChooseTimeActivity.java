/*
 * Loads the list of exercise subjects from the server and shows it in a vertical RecyclerView
 * through MultiTypeRecyclerViewAdapter. onCreate binds the views and calls initData. initData
 * installs the layout manager and the adapter before loadSubjects starts the request, so
 * dataCallback always finds the adapter ready. The callback parses the response and passes it to
 * the adapter, and both callback paths hide the loading dialog.
 */
package com.quavedor.microlesson.ExerciseFactory;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.ExerciseFactory.Adapter.MultiTypeRecyclerViewAdapter;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.SubjectExerciseFactory;
import com.quavedor.microlesson.util.ProgressUtil;
import com.tonicartos.superslim.LayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ChooseTimeActivity extends BaseActivity {
    @Bind(R.id.rv_exercise_factory_choose_time)
    RecyclerView rvExerciseFactoryChooseTime;
    @Bind(R.id.tv_exercise_factory_back_button)
    TextView tvExerciseFactoryBackButton;
    private Context mContext;
    private MultiTypeRecyclerViewAdapter multiTypeRecyclerViewAdapter;
    ArrayList<SubjectExerciseFactory> subjectExerciseFactoryArrayList = new ArrayList<>();

    private void initData() {
        // This SuperSLiM layout manager is replaced a few lines below; only the vertical
        // LinearLayoutManager set last is in effect.
        rvExerciseFactoryChooseTime.setLayoutManager(new LayoutManager(this));
        multiTypeRecyclerViewAdapter = new MultiTypeRecyclerViewAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvExerciseFactoryChooseTime.setLayoutManager(linearLayoutManager);
        rvExerciseFactoryChooseTime.setAdapter(multiTypeRecyclerViewAdapter);
        loadSubjects();
        tvExerciseFactoryBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadSubjects() {
        ProgressUtil.show(this, "正在加载中....");
        NetApi.getExerciseFactorySubject(dataCallback);
    }

    /**
     * The field initialiser runs when the activity is constructed, before onCreate, so the
     * callback exists by the time loadSubjects passes it on.
     */
    HttpClient.HttpCallback dataCallback = new HttpClient.HttpCallback() {
        @Override
        public void onSuccess(CommonProtocol result) {
            Gson gson = new Gson();
            // Gson builds an ArrayList for a List type, which lets the result be stored in this
            // ArrayList field.
            subjectExerciseFactoryArrayList = gson.fromJson(result.info, new TypeToken<List<SubjectExerciseFactory>>() {
            }.getType());
            multiTypeRecyclerViewAdapter.setData(subjectExerciseFactoryArrayList);
            ProgressUtil.dismiss();
        }

        @Override
        public void onFailure(CommonProtocol result) {
            // On failure the adapter keeps whatever data it had, which is none on the first load.
            ProgressUtil.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_time);
        mContext = this;
        ButterKnife.bind(this);
        initData();
    }
}

/*
 * Shows the chapters of one lesson as an expandable list and opens a chapter's exercise screen
 * when a sub-chapter is tapped. onCreate binds the views and calls initData, which stores the
 * lesson id and name from the launching intent and requests the chapter list. The network callback
 * parses the response and posts to handler, which fills the group-name list and the
 * name-to-children map and then installs the adapter. The adapter reads only parent and map, while
 * isOpen, updated by the expand and collapse listeners, decides which arrow icon each group row
 * draws. Tapping a child requests that sub-chapter's exercise data and starts
 * ChooseChapterExerciseActivity with it.
 */
package com.quavedor.microlesson.ExerciseFactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.ChaptersExerciseFactory;
import com.quavedor.microlesson.http.bean.ChaptersExerciseFactoryStartEntity;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseChaptersActivity extends BaseActivity {
    @Bind(R.id.tv_exercise_factory_chapters_back_button)
    TextView tvExerciseFactoryChaptersBackButton;
    @Bind(R.id.el_exercise_factory_chapters_list_view)
    ExpandableListView elExerciseFactoryChaptersListView;
    @Bind(R.id.tv_exercise_factory_chapters_title)
    TextView tvExerciseFactoryChaptersTitle;
    /**
     * Holds the parsed chapter list; a successful response replaces it rather than adding to it.
     */
    private List<ChaptersExerciseFactory> chaptersExerciseFactoryList = new ArrayList<>();
    /**
     * Group names in display order; a group position is an index into this list, and each entry is
     * also a key of map.
     */
    private List<String> parent = new ArrayList<>();
    /**
     * Maps a group name to its children. Two chapters with the same name share one key, so the
     * later chapter's children replace the earlier one's while parent still lists the name twice.
     */
    private Map<String, List<ChaptersExerciseFactory.ChildBean>> map = new HashMap<String, List<ChaptersExerciseFactory.ChildBean>>();
    private String lessonId;
    /**
     * One flag per group, true while that group is expanded; sized in the handler and read by
     * getGroupView to pick the arrow icon.
     */
    private boolean[] isOpen;

    private void initData() {
        tvExerciseFactoryChaptersBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both extras come from show; saving them keeps the current lesson id and name in shared
        // preferences beyond this activity's intent.
        lessonId = getIntent().getStringExtra("lesson_id");
        String lesson_name = getIntent().getStringExtra("lesson_name");
        SharedPreferencesUtil.saveString("lesson_id",lessonId);
        SharedPreferencesUtil.saveString("lesson_name",lesson_name);
        // A null or empty name leaves the layout's default title.
        if (!TextUtils.isEmpty(lesson_name)){
            tvExerciseFactoryChaptersTitle.setText(lesson_name);
        }
        // The success path parses result.info as a JSON array of chapters and hands off to
        // handler; the failure path only hides the progress dialog, so the list stays empty.
        NetApi.getExerciseFactoryChapters(lessonId, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol result) {
                Gson gson = new Gson();
                chaptersExerciseFactoryList = gson.fromJson(result.info, new TypeToken<List<ChaptersExerciseFactory>>() {
                }.getType());
                // handler was built without an explicit Looper while the activity was being
                // constructed on the main thread, so the list is filled on that thread.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(CommonProtocol result) {
                ProgressUtil.dismiss();
            }
        });
    }

    /**
     * The message's contents are not inspected: any message rebuilds the groups from
     * chaptersExerciseFactoryList and attaches a new adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With an empty list isOpen stays unset and parent stays empty, so the adapter reports
            // zero groups and draws no group rows.
            if (chaptersExerciseFactoryList.size() > 0) {
                isOpen = new boolean[chaptersExerciseFactoryList.size()]; //初始化boolean数组
                for (int i = 0; i < chaptersExerciseFactoryList.size(); i++) {
                    // Example: chapters A with two children and B with one give parent = [A, B]
                    // and map = {A: 2 children, B: 1 child}, so group 1 shows B with one child
                    // row.
                    parent.add(chaptersExerciseFactoryList.get(i).getName());
                    map.put(chaptersExerciseFactoryList.get(i).getName(), chaptersExerciseFactoryList.get(i).get_child());
                }
            }
            elExerciseFactoryChaptersListView.setAdapter(new MyBaseExpandableListAdapter());
            // Expand and collapse events keep isOpen in step with the list, and the list then
            // redraws the group row with the matching icon.
            elExerciseFactoryChaptersListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {
                    isOpen[groupPosition] = false;
                }
            });
            elExerciseFactoryChaptersListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    isOpen[groupPosition] = true;
                }
            });
            // The default group arrow is removed because getGroupView draws its own expanded or
            // collapsed icon.
            elExerciseFactoryChaptersListView.setGroupIndicator(null);
            // Hides the dialog shown in onCreate once the list is in place.
            ProgressUtil.dismiss();
        }
    };

    /**
     * Start helper; the extra keys must match the ones initData reads.
     */
    public static void show(Activity activity, String lesson_id, String lesson_name) {
        Intent intent = new Intent();
        intent.setClass(activity, ChooseChaptersActivity.class);
        intent.putExtra("lesson_id", lesson_id);
        intent.putExtra("lesson_name", lesson_name);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_chapters);
        ButterKnife.bind(this);
        initData();
        // handler runs on this same thread, so even though initData has already started the
        // request, the response cannot be handled before this dialog is shown.
        ProgressUtil.show(this, "正在加载中...");
    }

    /**
     * Adapter over parent and map: group i is parent.get(i), its children are
     * map.get(parent.get(i)), and the ids are plain positions.
     */
    private class MyBaseExpandableListAdapter extends BaseExpandableListAdapter {
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            String key = parent.get(groupPosition);
            return map.get(key).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            View view = null;
            // The parameter named parent shadows the activity field, so the field is reached
            // through ChooseChaptersActivity.this.
            String key = ChooseChaptersActivity.this.parent.get(groupPosition);// 获取key
            final ChaptersExerciseFactory.ChildBean childBean = map.get(key).get(childPosition);
            // A recycled row is reused when the list offers one, so every view state below is set
            // on each call rather than only after inflation.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_exercise_factory_children, null);
            } else {
                view = convertView;
            }

            View viewUp = view.findViewById(R.id.view_up);
            // view_up is hidden on a group's first child and view_down on its last, so both show
            // only between neighbouring rows; a group with one child hides both.
            if (childPosition == 0) {
                viewUp.setVisibility(View.GONE);
            } else {
                viewUp.setVisibility(View.VISIBLE);
            }

            TextView viewDown = (TextView) view.findViewById(R.id.view_down);
            if (isLastChild) {
                viewDown.setVisibility(View.GONE);
            } else {
                viewDown.setVisibility(View.VISIBLE);
            }

            TextView tvContent = (TextView) view.findViewById(R.id.tv_exercise_factory_children_content);
            // An empty name leaves whatever text the inflated or recycled row already holds.
            if (!TextUtils.isEmpty(childBean.getName())){
                tvContent.setText(childBean.getName());
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Children without an id ignore the tap.
                    if (!TextUtils.isEmpty(childBean.getId())) {
                        NetApi.getExerciseFactoryChaptersTest(childBean.getId(), new HttpClient.HttpCallback() {
                            @Override
                            public void onSuccess(CommonProtocol result) {
                                // Parses the sub-chapter's exercise data and forwards its count
                                // and URLs, with the child's name and id as title and tags_id, to
                                // ChooseChapterExerciseActivity.
                                ChaptersExerciseFactoryStartEntity chaptersExerciseFactoryStartEntity = JsonUtil.json2Bean(result.info, ChaptersExerciseFactoryStartEntity.class);
                                Intent intent = new Intent(ChooseChaptersActivity.this, ChooseChapterExerciseActivity.class);
                                    intent.putExtra("exam_count",chaptersExerciseFactoryStartEntity.getExam_count());
                                    intent.putExtra("index_url",chaptersExerciseFactoryStartEntity.getIndex_url());
                                    intent.putExtra("title",childBean.getName());
                                    intent.putExtra("tags_id",childBean.getId());
                                    intent.putExtra("detail_url",chaptersExerciseFactoryStartEntity.getDetail_url());
                                    intent.putExtra("result_url",chaptersExerciseFactoryStartEntity.getResult_url());
                                    // putExtra accepts the whole entity only because its class is
                                    // Serializable or Parcelable.
                                    intent.putExtra("chaptersExerciseFactoryStartEntity",chaptersExerciseFactoryStartEntity);
                                    intent.putExtra("analysis_url",chaptersExerciseFactoryStartEntity.getAnalysis_url());
                                    intent.putExtra("error_url",chaptersExerciseFactoryStartEntity.getError_url());
                                startActivity(intent);
                            }

                            // A failed request leaves the user on this screen with no message.
                            @Override
                            public void onFailure(CommonProtocol result) {

                            }
                        });
                    }
                }
            });
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            String key = parent.get(groupPosition);
            return map.get(key).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return parent.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return parent.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Draws the group name with a 70 by 70 pixel arrow on its left and 50 pixels of padding;
         * the arrow is chosen from isOpen, not from the isExpanded argument.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if(convertView == null){
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_exercise_factory_parent, null);
            }
            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_exercise_factory_parent_content);
            if (isOpen[groupPosition]){
                Drawable drawable = getResources().getDrawable(R.drawable.icon_exercise_factory_chapters_expanded);
                drawable.setBounds(0, 0, 70, 70);
                tvContent.setCompoundDrawablePadding(50);
                tvContent.setCompoundDrawables(drawable, null, null, null);
            } else{
                Drawable drawable = getResources().getDrawable(R.drawable.icon_exercise_factory_chapters_unexpanded);
                drawable.setBounds(0, 0, 70, 70);
                tvContent.setCompoundDrawablePadding(50);
                tvContent.setCompoundDrawables(drawable, null, null, null);
            }
            tvContent.setText(ChooseChaptersActivity.this.parent.get(groupPosition));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }
}

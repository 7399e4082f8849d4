/*
 * Shows a subject's collected exercises grouped by chapter in an expandable list, or a tips image
 * when there is nothing to show. Each time the fragment starts, initData reads the arguments and,
 * when the collect code is "1", requests the chapters over the network. The parsed reply is stored
 * in a field, and a message to the handler rebuilds the group names and the name-to-children map
 * that the inner adapter reads. The handler also keeps an isOpen flag per group, updated by expand
 * and collapse listeners, which the group view uses to pick its arrow icon. Tapping a child
 * fetches that exercise's detail and opens it in a detail activity.
 */
package com.quavedor.microlesson.ExerciseFactory.bookmarks.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavedor.microlesson.ExerciseFactory.ExerciseDetailAllActivity;
import com.quavedor.microlesson.ExerciseFactory.bookmarks.bean.BookmarksDetailEntity;
import com.quavedor.microlesson.ExerciseFactory.bookmarks.bean.BookmarksExerciseDetailEntity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.ChaptersExerciseFactory;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.ProgressUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectLatestFragment extends Fragment {


    @Bind(R.id.iv_collect_tips)
    ImageView ivCollectTips;
    @Bind(R.id.el_collect_tips_list_view)
    ExpandableListView elCollectTipsListView;
    /**
     * Holds the last parsed server reply. onSuccess replaces it whole, and only the handler reads
     * it.
     */
    private List<ChaptersExerciseFactory> chaptersExerciseFactoryList = new ArrayList<>();
    /**
     * Group names in display order, so group position i shows parent.get(i).
     */
    private List<String> parent = new ArrayList<String>();
    /**
     * Children keyed by group name. If two chapters share a name, the later chapter's children
     * replace the earlier one's under the one key, and both groups then show the same children.
     */
    private Map<String, List<ChaptersExerciseFactory.ChildBean>> map = new HashMap<String, List<ChaptersExerciseFactory.ChildBean>>();
    /**
     * One flag per group, true while that group is expanded, indexed by the same positions as
     * parent.
     */
    private boolean[] isOpen;
    private String subject_id;
    /**
     * Any message triggers a full rebuild, because the message's what and contents are never read.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // ButterKnife unbinds the views in onDestroyView, and a reply can still arrive after
            // that, so the handler stops here before touching them.
            if (elCollectTipsListView == null) {
                return;
            }
            // Each reply replaces the groups shown, so the old groups are dropped first.
            // Without this, each reload would add the groups again.
            if (map!=null){
                // Clearing first matters because onStart reloads on every visit, and without it
                // each reply would add its groups again.
                map.clear();
            }
            if (parent!=null){
                parent.clear();
            }
            // If the reply is an empty list, parent stays empty, so the adapter reports zero
            // groups and isOpen is never read.
            if (chaptersExerciseFactoryList.size()>0){
                // A fresh array sets every group to collapsed, which matches the new adapter,
                // where all groups also start collapsed.
                isOpen = new boolean[chaptersExerciseFactoryList.size()];
                for (int i = 0; i < chaptersExerciseFactoryList.size(); i++) {
                    parent.add(chaptersExerciseFactoryList.get(i).getName());
                    map.put(chaptersExerciseFactoryList.get(i).getName(), chaptersExerciseFactoryList.get(i).get_child());
                }
            }
            elCollectTipsListView.setAdapter(new MyBaseExpandableListAdapter());
            elCollectTipsListView.setVisibility(View.VISIBLE);
            ivCollectTips.setVisibility(View.GONE);
            elCollectTipsListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {
                    // The index lines up with isOpen because both come from the same list order.
                    isOpen[groupPosition] = false;
                }
            });
            elCollectTipsListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    isOpen[groupPosition] = true;
                }
            });
            // Removes the default indicator, because the group view draws its own arrow from
            // isOpen.
            elCollectTipsListView.setGroupIndicator(null);
            // On this path the progress indicator is dismissed after a successful rebuild;
            // onFailure dismisses it on the error path.
            ProgressUtil.dismiss();
        }
    };


    /**
     * Code "1" fetches the chapters and "0" shows the tips image. Any other value leaves both
     * views as they are.
     */
    private void initData() {
        BookmarksDetailEntity bookmarksDetailEntity = getArguments().getParcelable("bookmarksDetailEntity");
        if (bookmarksDetailEntity.getCollect_code().equals("1")){
            subject_id = getArguments().getString("subject_id");
            NetApi.getcollcetChapters(subject_id, "2", new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(CommonProtocol commonProtocol) {
                    Gson gson = new Gson();
                    // Gson reads info as a JSON array of chapters. A null or JSON-null info yields
                    // null, which takes the else branch and shows the tips image.
                    chaptersExerciseFactoryList = gson.fromJson(commonProtocol.info, new TypeToken<List<ChaptersExerciseFactory>>() {
                    }.getType());
                    if (chaptersExerciseFactoryList !=null){
                        // The rebuild is handed to the handler rather than done inside the
                        // callback.
                        handler.sendEmptyMessage(1);
                    }else{
                        elCollectTipsListView.setVisibility(View.GONE);
                        ivCollectTips.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(CommonProtocol commonProtocol) {
                    ProgressUtil.dismiss();
                    if (elCollectTipsListView != null) {
                        elCollectTipsListView.setVisibility(View.GONE);
                        ivCollectTips.setVisibility(View.VISIBLE);
                    }
                }
            });
        }else if (bookmarksDetailEntity.getCollect_code().equals("0")){
            elCollectTipsListView.setVisibility(View.GONE);
            ivCollectTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The adapter reads parent and map when each method is called rather than copying them, so it
     * shows whatever the handler last stored. Group and child ids are plain positions.
     */
    private class MyBaseExpandableListAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return parent.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            String groupName = parent.get(groupPosition);
            // Expects every name in parent to have a matching entry in map, which the handler puts
            // in at the same time as the name.
            return map.get(groupName).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return parent.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            String groupName = parent.get(groupPosition);
            return map.get(groupName).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            if (view == null) {
                LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = mLayoutInflater.inflate(R.layout.item_exercise_factory_parent, null);
            }
            TextView tv_exercise_factory_parent_content = (TextView) view.findViewById(R.id.tv_exercise_factory_parent_content);
            // The icon comes from isOpen, which the expand and collapse listeners set, not from
            // the isExpanded parameter.
            if (isOpen[groupPosition]) {
                Drawable drawable = getResources().getDrawable(R.drawable.icon_exercise_factory_chapters_expanded);
                // setCompoundDrawables draws the drawable at the bounds it is given, so the bounds
                // are set here to a 70 by 70 pixel square.
                drawable.setBounds(0, 0, 70, 70);
                tv_exercise_factory_parent_content.setCompoundDrawablePadding(50);
                tv_exercise_factory_parent_content.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.icon_exercise_factory_chapters_unexpanded);
                drawable.setBounds(0, 0, 70, 70);
                tv_exercise_factory_parent_content.setCompoundDrawablePadding(50);
                tv_exercise_factory_parent_content.setCompoundDrawables(drawable, null, null, null);
            }
            tv_exercise_factory_parent_content.setText(parent.get(groupPosition));
            return view;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View view, final ViewGroup viewGroup) {
            String groupName = parent.get(groupPosition);
            final ChaptersExerciseFactory.ChildBean childBean = map.get(groupName).get(childPosition);
            if (view == null) {
                LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = mLayoutInflater.inflate(R.layout.item_exercise_factory_children, null);
            }
            View view_up = view.findViewById(R.id.view_up);
            // The connector above is hidden for the first child. Together with the lower one, a
            // group with a single child shows neither connector, and a group with three children
            // shows the upper one on children 1 and 2 and the lower one on children 0 and 1.
            if (childPosition==0){
                view_up.setVisibility(View.GONE);
            }else{
                view_up.setVisibility(View.VISIBLE);
            }
            TextView view_down = (TextView) view.findViewById(R.id.view_down);
            // The connector below is hidden for the last child.
            if (isLastChild){
                view_down.setVisibility(View.GONE);
            }else{
                view_down.setVisibility(View.VISIBLE);
            }
            TextView tv_exercise_factory_children_content = (TextView) view.findViewById(R.id.tv_exercise_factory_children_content);
            if (!TextUtils.isEmpty(childBean.getName())) {
                tv_exercise_factory_children_content.setText(childBean.getName());
            } else {
                // The text is set even when the name is empty, because a recycled row would
                // otherwise keep the previous child's name.
                tv_exercise_factory_children_content.setText("");
            }
            // A new listener is set on every bind and replaces the one on the recycled row, so
            // each tap uses this row's childBean.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A child with no id ignores the tap, and a failed detail request has an empty
                    // handler, so nothing visible happens in either case.
                    if (!TextUtils.isEmpty( childBean.getId())){
                        NetApi.getBookmarksExerciseDetail(childBean.getId(), new HttpClient.HttpCallback() {
                            @Override
                            public void onSuccess(CommonProtocol commonProtocol) {
                                BookmarksExerciseDetailEntity bookmarksExerciseDetailEntity = JsonUtil.json2Bean(commonProtocol.info, BookmarksExerciseDetailEntity.class);
                                Intent intent = new Intent(getActivity(), ExerciseDetailAllActivity.class);
                                intent.putExtra("title",bookmarksExerciseDetailEntity.getCollect_title());
                                intent.putExtra("detail_url",bookmarksExerciseDetailEntity.getCollect_url());
                                intent.putExtra("visible","1");
                                startActivity(intent);
                            }

                            @Override
                            public void onFailure(CommonProtocol commonProtocol) {

                            }
                        });
                    }
                }
            });
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collect_latest, container, false);
        // Binds the annotated fields. onStart runs after onCreateView, so the views exist by the
        // time initData uses them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any rebuild message still queued, so the handler no longer runs for this fragment.
        handler.removeCallbacksAndMessages(null);
        map.clear();
        parent.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound views are gone, which is why the handler checks
        // elCollectTipsListView before using it.
        ButterKnife.unbind(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        initData();
    }

}

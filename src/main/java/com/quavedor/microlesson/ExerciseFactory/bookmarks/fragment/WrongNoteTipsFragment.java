/*
 * Shows the chapters of a subject's wrong-answer bookmarks as a two-level list, or a tip image
 * when there are none. initData reads subject_id and a BookmarksDetailEntity from the arguments,
 * and only a wrong code of "1" requests the chapters. The reply is parsed and handed to the
 * handler, which rebuilds parent, map and isOpen and sets a new adapter. The adapter reads group
 * names from parent and each group's children from map by that name, and draws its own arrow from
 * isOpen, which the expand and collapse listeners keep current. Tapping a child requests that
 * exercise's detail and opens ExerciseDetailAllActivity with its title and url.
 */
package com.quavedor.microlesson.ExerciseFactory.bookmarks.fragment;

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

public class WrongNoteTipsFragment extends Fragment {

    @Bind(R.id.iv_wrong_note_tips)
    ImageView ivWrongNoteTips;
    @Bind(R.id.el_wrong_note_tips_list_view)
    ExpandableListView elWrongNoteTipsListView;
    /**
     * Parsed reply of the last chapters request; it is replaced before the message is sent, so the
     * handler always reads the newest reply.
     */
    private List<ChaptersExerciseFactory> chaptersExerciseFactoryList = new ArrayList<>();
    /**
     * Group names in display order; a group position indexes both this list and isOpen.
     */
    private List<String> parent = new ArrayList<>();
    /**
     * Children per group, keyed by group name rather than position, so two chapters with the same
     * name both show the children of whichever was put last.
     */
    private Map<String, List<ChaptersExerciseFactory.ChildBean>> map = new HashMap<>();
    /**
     * 判断父条目   是否 收  伸状态
     */
    private boolean[] isOpen;
    /**
     * 科目id
     */
    private String subject_id;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_wrong_note_tips,container,false);
        ButterKnife.bind(this,root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any update already queued; a message sent later is stopped by the null view check
        // in handleMessage.
        handler.removeCallbacksAndMessages(null);
        map.clear();
        parent.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so returning to this fragment requests the chapters again.
        // Each reply clears parent and map before adding, so groups are not appended twice.
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //删除之前的数据
        if(map!=null){
            map.clear();
        }
        if(parent!=null){
            parent.clear();
        }
        // Once the lists are emptied the adapter reports zero groups, so it is notified to stop
        // the view drawing stale rows while the new request is pending.
        if(elWrongNoteTipsListView!=null && elWrongNoteTipsListView.getExpandableListAdapter()!=null){
            ((BaseExpandableListAdapter) elWrongNoteTipsListView.getExpandableListAdapter()).notifyDataSetChanged();
        }
        // The creator must supply both argument keys; a missing entity fails at getWrong_code
        // below.
        subject_id = getArguments().getString("subject_id");
        BookmarksDetailEntity bookmarksDetailEntity = getArguments().getParcelable("bookmarksDetailEntity");
        // Only "1" requests chapters and "0" shows the tip image; any other code leaves the views
        // as they are.
        if(bookmarksDetailEntity.getWrong_code().equals("1")){
            NetApi.getcollcetChapters(subject_id, "1", new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(CommonProtocol commonProtocol) {
                    Gson gson = new Gson();
                    // Gson returns null for a null or empty info, which takes the else branch and
                    // shows the tip image instead of the list.
                    chaptersExerciseFactoryList = gson.fromJson(commonProtocol.info,new TypeToken<List<ChaptersExerciseFactory>>(){
                    }.getType());
                    if(chaptersExerciseFactoryList!=null){
                        // The parse runs in the callback, but the views are updated through the
                        // handler, which is bound to the looper of the thread that constructed the
                        // fragment.
                        handler.sendEmptyMessage(1);
                    }else{
                        elWrongNoteTipsListView.setVisibility(View.GONE);
                        ivWrongNoteTips.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(CommonProtocol commonProtocol) {
                    // Guarded because ButterKnife.unbind in onDestroyView clears the bound views
                    // when the reply comes late.
                    if(elWrongNoteTipsListView!=null){
                        elWrongNoteTipsListView.setVisibility(View.GONE);
                        ivWrongNoteTips.setVisibility(View.VISIBLE);
                    }
                    ProgressUtil.dismiss();
                }
            });
        }else if(bookmarksDetailEntity.getWrong_code().equals("0")) {
            elWrongNoteTipsListView.setVisibility(View.GONE);
            ivWrongNoteTips.setVisibility(View.VISIBLE);
        }

    }

    /**
     * handler 更新数据
     */
    private Handler handler = new Handler(){
        // The message content is ignored; every message rebuilds the list from
        // chaptersExerciseFactoryList.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The view is null once onDestroyView has unbound it, so a late message is dropped.
            if(elWrongNoteTipsListView==null){
                return;
            }
            // An empty reply skips the rebuild; initData already cleared map, so map.size() below
            // is 0 and the views are not changed.
            if(chaptersExerciseFactoryList.size()>0)
            {
                map.clear();
                parent.clear();
                // A fresh array is all false, so every group starts with the collapsed arrow; its
                // length matches parent because both come from the same loop, e.g. 3 chapters give
                // 3 names and indexes 0 to 2.
                isOpen = new boolean[chaptersExerciseFactoryList.size()];
                for(int i=0;i<chaptersExerciseFactoryList.size();i++)
                {
                    parent.add(chaptersExerciseFactoryList.get(i).getName());
                    map.put(chaptersExerciseFactoryList.get(i).getName(),
                            chaptersExerciseFactoryList.get(i).get_child());
                }
            }
            if(map.size()>0){
                // A new adapter makes the list read parent and map again, which were just rebuilt.
                elWrongNoteTipsListView.setAdapter(new MyBaseExpandableListAdapter());
                elWrongNoteTipsListView.setVisibility(View.VISIBLE);
                ivWrongNoteTips.setVisibility(View.GONE);
                //二级条目 关闭状态
                elWrongNoteTipsListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                    @Override
                    public void onGroupCollapse(int groupPosition) {
                        isOpen[groupPosition] = false;
                    }
                });
                //二级条目 展开状态
                elWrongNoteTipsListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        isOpen[groupPosition] = true;
                    }
                });
                //去掉默认箭头
                elWrongNoteTipsListView.setGroupIndicator(null);
                ProgressUtil.dismiss();
            }


        }
    };


    //构造适配器
    private class MyBaseExpandableListAdapter extends BaseExpandableListAdapter {
        /**
         * The adapter reads parent and map directly instead of copying them, so clearing those
         * lists in initData changes what it reports at once.
         */
        @Override
        public int getGroupCount() {
            //组元素个数
            return parent.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            //子元素的个数
            String parentName = parent.get(groupPosition);
            //获得某一个组对应的二级条目列表
            List<ChaptersExerciseFactory.ChildBean> childBeans = map.get(parentName);
            return childBeans.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return parent.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            String parentName = parent.get(groupPosition);
            List<ChaptersExerciseFactory.ChildBean> childBeans = map.get(parentName);
            return childBeans.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Positions serve as ids, so a child id is unique only within its group.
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
            if(convertView == null){
                // The inflater comes from the hosting activity, so this runs only while the
                // fragment is attached.
                convertView  = ((LayoutInflater) (getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE)))
                        .inflate(R.layout.item_exercise_factory_parent,null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.tv_exercise_factory_parent_content);
            //判断 是否为 展开 状态
            if(isOpen[groupPosition]){
                Drawable drawable = getResources().getDrawable(R.drawable.icon_exercise_factory_chapters_expanded);
                // setCompoundDrawables uses the drawable's own bounds, here a 70 by 70 pixel
                // square, with 50 pixels between icon and text.
                drawable.setBounds(0,0,70,70);
                tv.setCompoundDrawablePadding(50);
                // 这一步必须要做,否则不会显示.
                tv.setCompoundDrawables(drawable,null,null,null);
            }else{
                Drawable drawable = getResources().getDrawable(R.drawable.icon_exercise_factory_chapters_unexpanded);
                drawable.setBounds(0,0,70,70);
                tv.setCompoundDrawablePadding(50);
                tv.setCompoundDrawables(drawable,null,null,null);
            }
            tv.setText(parent.get(groupPosition));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
            String parentName = parent.get(groupPosition);
            //获得某一个组对应的二级条目列表
            final ChaptersExerciseFactory.ChildBean childBean = map.get(parentName).get(childPosition);
            View view = convertView;
            if(view==null){
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_exercise_factory_children,null);
            }
            View topline = view.findViewById(R.id.view_up);
            // Only the first child hides its top divider; with the isLastChild check below, a
            // group with a single child shows neither line.
            if(childPosition==0){
                topline.setVisibility(View.GONE);
            }else {
                topline.setVisibility(View.VISIBLE);
            }

            TextView bottomLine = (TextView) view.findViewById(R.id.view_down);
            // The last child of a group hides its bottom divider.
            if(isLastChild){
                bottomLine.setVisibility(View.GONE);
            }else {
                bottomLine.setVisibility(View.VISIBLE);
            }
            TextView textView = (TextView) view.findViewById(R.id.tv_exercise_factory_children_content);
            // Recycled views keep their old text, so an empty name is cleared explicitly.
            if(!TextUtils.isEmpty(childBean.getName()))
                textView.setText(childBean.getName());
            else
                textView.setText("");

            // The listener is set on every bind so a recycled row captures the childBean it now
            // shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Children without an id do nothing when tapped.
                    if(!TextUtils.isEmpty(childBean.getId())){
                        NetApi.getBookmarksExerciseDetail(childBean.getId(), new HttpClient.HttpCallback() {
                            @Override
                            public void onSuccess(CommonProtocol commonProtocol) {
                                BookmarksExerciseDetailEntity bookmarksExerciseDetailEntity = JsonUtil.json2Bean(commonProtocol.info, BookmarksExerciseDetailEntity.class);
                                // The detail screen is started from inside the request callback
                                // using the parsed title and url; a failed request opens nothing.
                                Intent intent = new Intent(getActivity(), ExerciseDetailAllActivity.class);
                                intent.putExtra("title",bookmarksExerciseDetailEntity.getWrong_title());
                                intent.putExtra("detail_url",bookmarksExerciseDetailEntity.getWrong_url());
                                intent.putExtra("visible","2");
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
}

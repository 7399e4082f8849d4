/*
 * Builds the home featured screen: a looping banner, a grid of recommended subjects that ends in a
 * fixed more tile, and buttons that open other screens. refreshData requests banners and subjects
 * and sets the gender icon. It runs once from onCreateView, and again from onResume whenever the
 * stored identity_changedfeatured flag is true, after which the flag is cleared. Banner results
 * pass through setBannerData to BannerAdapter, and subject results pass through dataCallback to
 * SubjectAdapter. Clicks come back to this fragment's onClick by view id, or are handled in
 * SubjectViewHolder, while banner auto scrolling follows onResume and onPause.
 */
package com.quavedor.microlesson.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.ExerciseFactory.ChooseTimeActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.AskingActivity;
import com.quavedor.microlesson.activity.FeaturedListActivity;
import com.quavedor.microlesson.activity.SubscribeNewActivity;
import com.quavedor.microlesson.control.JumpTo;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.BannerItem;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Subject;
import com.quavedor.microlesson.http.bean.Tip;
import com.quavedor.microlesson.search.SearchActivity;
import com.quavedor.microlesson.subject.SubjectListActivity;
import com.quavedor.microlesson.teacher.FindTeacherActivity;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.MLog;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.util.SharedPreferencesUtil;
import com.quavedor.microlesson.widget.InfinitePagerAdapter;
import com.quavedor.microlesson.widget.view.BannerLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeaturedFragment extends Fragment implements View.OnClickListener {

    /**
     * Values of Subject.itemType, which getItemViewType returns as view types; MORE marks the
     * appended tile that leads to the subscription screen.
     */
    public static final int CATEGORY_ITEM_TYPE_NORMAL = 0;
    public static final int CATEGORY_ITEM_TYPE_MORE = 1;
    private static final int CATEGORY_SPAN_COUNT = 3;
    private static final int TIP_ANIMATION_TIME = 1000;
    private BannerAdapter bannerAdapter;
    private BannerLayout bannerLayout;
    private SubjectAdapter subjectAdapter;
    /**
     * The last parsed subject array; it may be null when the payload does not parse, and the grid
     * then keeps its old items.
     */
    private Subject[] categories;
    private RecyclerView recyclerView;
    private ImageView homeUserSexIcon;
    private int screenWidth;
    int index;
    int length;
    Tip tip;
    Tip[] tips;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_banner_item_view:
                // The tag is the BannerItem set in instantiateItem, so each page carries its own
                // jump target.
                BannerItem item = (BannerItem) v.getTag();
                JumpTo.jumpTo(getActivity(), item.type, item.object_id, item.name);
                break;
            case R.id.find_teacher:
                FindTeacherActivity.show(getActivity());
                break;
            case R.id.search_answer:
                SearchActivity.show(getActivity(), "");
                break;
            case R.id.ll_exercise_factory_start:
                Intent intent = new Intent();
                intent.setClass(getActivity(), ChooseTimeActivity.class);
                startActivity(intent);
                break;
            case R.id.featured_week:
                FeaturedListActivity.show(getActivity());
                break;
            case R.id.asking_panel:
                AskingActivity.show(getActivity(), true, null, 1);
                break;
        }
    }

    /**
     * Shared callback for the subject request; the progress shown in loadSubjects is dismissed on
     * both outcomes.
     */
    HttpClient.HttpCallback dataCallback = new HttpClient.HttpCallback() {
        @Override
        public void onSuccess(CommonProtocol protocol) {
            ProgressUtil.dismiss();
            categories = JsonUtil.json2Bean(protocol.info, Subject[].class);
            // update ignores null, so a failed parse keeps the previous grid.
            subjectAdapter.update(categories);
        }

        @Override
        public void onFailure(CommonProtocol protocol) {
            ProgressUtil.dismiss();
        }
    };


    private void loadBanner() {
        NetApi.getBannerList(new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol protocol) {

                // Each banner type is logged; items may be null, and the loop condition guards
                // against it.
                BannerItem[] items = JsonUtil.json2Bean(protocol.info, BannerItem[].class);
                BannerItem bannerItem=null;
                for(int i=0;items!=null&&i<items.length;i++){
                    bannerItem=items[i];
                    MLog.e("dang",bannerItem.type+"");
                }
                // Called even with null, in which case the adapter keeps its old items but is
                // still attached again.
                setBannerData(items);

            }

            // A failed request leaves the banner as it was.
            @Override
            public void onFailure(CommonProtocol protocol) {

            }
        });
    }

    private void loadSubjects() {
        // The progress shown here is closed by dataCallback.
        ProgressUtil.show(getActivity(), null);
        NetApi.getHomeRecommendSubjectListIcon(dataCallback);
    }

    private void refreshData() {
        loadBanner();
        loadSubjects();
        // A stored sex of 1, which is also the default when unset, picks the boy icon; any other
        // value picks the girl icon.
        homeUserSexIcon.setBackgroundResource(SharedPreferencesUtil.getInt("sex", 1) == 1 ? R.drawable.icon_featured_boy : R.drawable.icon_featured_girl);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_featured, null);
        homeUserSexIcon = (ImageView) rootView.findViewById(R.id.home_user_sex);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.subject_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), CATEGORY_SPAN_COUNT));
        subjectAdapter = new SubjectAdapter();
        recyclerView.setAdapter(subjectAdapter);
        bannerLayout = (BannerLayout) rootView.findViewById(R.id.featured_banner);
        bannerAdapter = new BannerAdapter();
        rootView.findViewById(R.id.featured_week).setOnClickListener(this);
        rootView.findViewById(R.id.find_teacher).setOnClickListener(this);
        rootView.findViewById(R.id.search_answer).setOnClickListener(this);
        rootView.findViewById(R.id.asking_panel).setOnClickListener(this);
        llExerciseFactoryStart= (LinearLayout) rootView.findViewById(R.id.ll_exercise_factory_start);

        // Runs only after the icon, adapters and banner layout that it and its callbacks use have
        // been assigned above; calling it earlier would reach null fields.
        refreshData();

        llExerciseFactoryStart.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerLayout != null) {
            bannerLayout.stopAutoScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerLayout != null) {
            bannerLayout.startAutoScroll();
        }
        // When this stored flag is true the screen reloads once, then the flag is reset to false.
        if (SharedPreferencesUtil.getBoolean("identity_changedfeatured", false)) {
            refreshData();
            SharedPreferencesUtil.saveBoolean("identity_changedfeatured", false);
        }
    }

    void setBannerData(BannerItem[] items) {
        bannerAdapter.update(items);
        // update runs before setAdapter, so the layout receives an adapter that already holds the
        // new items.
        bannerLayout.setAdapter(bannerAdapter);
    }

    class BannerAdapter extends PagerAdapter implements InfinitePagerAdapter {

        List<BannerItem> bannerItemList = new ArrayList<>();

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // One banner gives a single page with no wrapping; any other size, zero included,
            // reports Integer.MAX_VALUE pages so that swiping appears endless.
            if (getRealCount() == 1) {
                return 1;
            }
            return Integer.MAX_VALUE;
        }

        /**
         * The true item count, as opposed to the virtual page count returned by getCount.
         */
        @Override
        public int getRealCount() {
            return bannerItemList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.banner_item_layout, container, false);
            // With no items, the view is returned without being added to the container, and it
            // gets no image or click target.
            if (bannerItemList.size() == 0) {
                return rootView;
            }
            container.addView(rootView);
            BannerItem item = getItem(position);
            ImageLoader.loadImageAsync((SimpleDraweeView) rootView, item.images);
            rootView.setTag(item);
            rootView.setOnClickListener(FeaturedFragment.this);
            return rootView;
        }

        private BannerItem getItem(int index) {
            // Maps a virtual page position onto the list: with 3 banners, position 7 gives 7 % 3 =
            // 1, the second banner; an empty list would divide by zero, which instantiateItem
            // avoids.
            index = index % bannerItemList.size();
            return bannerItemList.get(index);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        void update(BannerItem[] items) {
            // Null leaves the current items unchanged.
            if (items == null) {
                return;
            }
            bannerItemList.clear();
            bannerItemList.addAll(Arrays.asList(items));
            notifyDataSetChanged();
        }
    }

    class SubjectAdapter extends RecyclerView.Adapter<SubjectViewHolder> {
        List<Subject> categoryList = new ArrayList<>();
        /**
         * The trailing more tile, created once and appended after the server subjects on every
         * update.
         */
        private Subject expandItem;

        SubjectAdapter() {
            expandItem = new Subject();
            expandItem.itemType = CATEGORY_ITEM_TYPE_MORE;
            expandItem.name = "更多";
        }

        @Override
        public int getItemCount() {
            return categoryList.size();
        }

        private Subject getItem(int position) {
            return categoryList.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Every type inflates the same layout; the type only keeps normal tiles and more tiles
            // in separate recycle pools.
            return getItem(position).itemType;
        }

        @Override
        public void onBindViewHolder(SubjectViewHolder holder, int position) {
            holder.bindCategory(getItem(position));
        }

        @Override
        public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.featured_subject_item_layout, parent, false);
            return new SubjectViewHolder(rootView);
        }

        void update(Subject[] subjects) {
            if (subjects == null) {
                return;
            }
            categoryList.clear();
            categoryList.addAll(Arrays.asList(subjects));
            // Always added last, so the grid shows the parsed subjects plus one; 5 subjects give 6
            // cells, which is two full rows of three.
            categoryList.add(expandItem);
            notifyDataSetChanged();
        }
    }

    static class SubjectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SimpleDraweeView icon;
        TextView label;
        Subject category;

        public SubjectViewHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.featured_subject_icon);
            label = (TextView) itemView.findViewById(R.id.featured_subject_label);
            itemView.setOnClickListener(this);
        }

        /**
         * Stores the bound subject so that onClick acts on this tile's current data.
         */
        void bindCategory(Subject subject) {
            category = subject;
            label.setText(subject.name);
            // Normal tiles load their cover image, while the more tile uses a fixed icon as its
            // background.
            switch (subject.itemType) {
                default:
                    ImageLoader.loadImageAsync(icon, subject.cover_w);
                    break;
                case CATEGORY_ITEM_TYPE_MORE:
                    icon.setBackgroundResource(R.drawable.icon_more);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Normal subjects open their own list by id; the more tile and any unknown type open
            // the subscription screen.
            switch (category.itemType) {
                case CATEGORY_ITEM_TYPE_NORMAL:
                    SubjectListActivity.show(v.getContext(), category.id);
                    break;
                case CATEGORY_ITEM_TYPE_MORE:
                default:
                    SubscribeNewActivity.show(v.getContext());
                    break;
            }
        }
    }
    /**
     * Set in onCreateView; its click reaches onClick and starts ChooseTimeActivity.
     */
    LinearLayout llExerciseFactoryStart;

}

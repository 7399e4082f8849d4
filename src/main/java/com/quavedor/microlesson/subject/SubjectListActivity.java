/*
 * Shows one subject as three pages in a NoSwipingViewPager, and the user moves between pages only
 * by tapping three tab labels. onCreate reads the subject id from the launching intent, starts the
 * subject requests and hands the id to each of the three fragments. It fills the shared fragments
 * list before the pager adapter is attached, because CategoryAdapter reads that list for its page
 * count and pages. The tab constants serve both as selection flags for the labels and as pager
 * positions, so their values must follow the order in which the fragments are added.
 */
package com.quavedor.microlesson.subject;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Subject;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.widget.view.NoSwipingViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：分类列表
 */
public class SubjectListActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Extra key that show writes and that onCreate reads first.
     */
    private static final String PARAM_KEY_SUBJECT_ID = "subject_id";

    /**
     * Launches this screen with the subject id stored under PARAM_KEY_SUBJECT_ID.
     */
    public static void show(Context context, String subjectId) {
        Intent intent = new Intent(context, SubjectListActivity.class);
        intent.putExtra(PARAM_KEY_SUBJECT_ID, subjectId);
        context.startActivity(intent);
    }

    /**
     * Tab indices that equal the pager positions of the fragments added in onCreate: 0 is the
     * special filter page, 1 the knowledge tab and 2 the living class page.
     */
    private static final int LEFT_TAB = 0;
    private static final int CENTER_TAB = 1;
    private static final int RIGHT_TAB = 2;
    private TextView categoryLeft;
    private TextView categoryCenter;
    private TextView categoryRight;

    private SpecialFilterFragment specialFilterFragment;
    private KnowledgeTabFragment knowledgeTabFragment;
    private LivingClassFragment livingClassFragment;
    private NoSwipingViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private CategoryAdapter categoryAdapter;
    private String subjectId;

    /**
     * Marks exactly one label as selected so that its selected-state styling shows; a value
     * outside 0 to 2 clears all three.
     */
    private void switchCategoryTab(int tab) {
        categoryLeft.setSelected(tab == LEFT_TAB);
        categoryCenter.setSelected(tab == CENTER_TAB);
        categoryRight.setSelected(tab == RIGHT_TAB);
    }

    /**
     * Public and taking a View so that it can be bound as a click handler; it only closes the
     * screen.
     */
    public void onBack(View view) {
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without an intent no request is sent, and the fragments receive a null subject id.
        if (intent != null) {
            subjectId = intent.getStringExtra(PARAM_KEY_SUBJECT_ID);
            // Falls back to the "jump_to" extra when "subject_id" is missing or empty; if both are
            // absent, subjectId stays null.
            if (TextUtils.isEmpty(subjectId)) {
                subjectId = intent.getStringExtra("jump_to");
            }

            NetApi.getSubjectInfo(subjectId, subjectInfoCallback);
            // Requests the knowledge list with arguments 0 and 20, then uses its first entry to
            // request that entry's course list.
            NetApi.getKnowledgeList(subjectId, 0, 20, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(CommonProtocol response) {
                    Subject[] subjectList = JsonUtil.json2Bean(response.info, Subject[].class);
                    // A failed parse or an empty array skips the follow-up request.
                    if (subjectList != null && subjectList.length > 0) {
                        NetApi.getCourseListInSubject(subjectList[0].id, 1, 1, 0, 20, null);
                    }
                }

                @Override
                public void onFailure(CommonProtocol response) {

                }
            });
        }
        setContentView(R.layout.activity_subject);

        categoryLeft = (TextView) findViewById(R.id.category_left);
        categoryCenter = (TextView) findViewById(R.id.category_center);
        categoryRight = (TextView) findViewById(R.id.category_right);
        categoryLeft.setOnClickListener(this);
        categoryCenter.setOnClickListener(this);
        categoryRight.setOnClickListener(this);

        // Each fragment gets the subject id before it is added, and the add order sets the pager
        // positions that the tab constants rely on.
        specialFilterFragment = new SpecialFilterFragment();
        specialFilterFragment.setSubjectId(subjectId);
        knowledgeTabFragment = new KnowledgeTabFragment();
        knowledgeTabFragment.setSubjectId(subjectId);
        livingClassFragment = new LivingClassFragment();
        livingClassFragment.setSubjectId(subjectId);
        fragments.add(specialFilterFragment);
        fragments.add(knowledgeTabFragment);
        fragments.add(livingClassFragment);

        // Created after the list is filled, because getCount and getItem read fragments directly.
        categoryAdapter = new CategoryAdapter(getSupportFragmentManager());

        viewPager = (NoSwipingViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(categoryAdapter);
        // Selects the left label to match the pager's initial page, 0.
        switchCategoryTab(LEFT_TAB);
    }

    @Override
    public void onClick(View v) {
        // Each case updates the labels and moves the pager to the same index, which keeps the
        // highlighted tab and the visible page in step; taps on other views do nothing.
        switch (v.getId()) {
            case R.id.category_left:
                switchCategoryTab(LEFT_TAB);
                viewPager.setCurrentItem(LEFT_TAB);
                break;
            case R.id.category_center:
                switchCategoryTab(CENTER_TAB);
                viewPager.setCurrentItem(CENTER_TAB);
                break;
            case R.id.category_right:
                switchCategoryTab(RIGHT_TAB);
                viewPager.setCurrentItem(RIGHT_TAB);
                break;
        }
    }

    HttpClient.HttpCallback subjectInfoCallback = new HttpClient.HttpCallback() {
        @Override
        public void onSuccess(CommonProtocol response) {

        }

        @Override
        public void onFailure(CommonProtocol response) {

        }
    };

    /**
     * Serves pages straight from the activity's fragments list, so the count is 3 after onCreate
     * and each position maps one-to-one onto the list.
     */
    class CategoryAdapter extends FragmentPagerAdapter {

        public CategoryAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}

/*
 * Shows the user's courses for one CourseType, which arrives as an ordinal extra, across three
 * tabs: course, special and live. The type sets the title, which tabs are visible and the center
 * tab's background. Each tab click goes through selectTab to move the highlight, then swaps in a
 * list fragment for the type through that fragment's static show method. The right tab shows the
 * live list only for PURCHASED and the special list for any other type.
 */
package com.quavedor.microlesson.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavedor.microlesson.BaseFragmentActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.fragment.LiveListFragment;
import com.quavedor.microlesson.fragment.MyCoursesFragment;
import com.quavedor.microlesson.fragment.MySpecialListFragment;
import com.quavedor.microlesson.widget.view.TitleBar;

/**
 * 我的购买，已学，收藏，下载的课程列表页面
 */
public class MyCourseActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Tab positions understood by selectTab: COURSE is the left tab, SPECIAL the center and LIVE
     * the right.
     */
    private static final int COURSE = 0;
    private static final int SPECIAL = 1;
    private static final int LIVE = 2;

    private TitleBar titleBar;
    private TextView leftButton;
    private TextView centerButton;
    private TextView rightButton;

    /**
     * Decoded once in onCreate and passed unchanged to every fragment show call.
     */
    private CourseType type;
    private static final String PARAM_KEY_TYPE = "type";

    /**
     * Sent between activities by ordinal, so reordering these constants changes what existing
     * intent extras decode to.
     */
    public static enum CourseType {NONE, LEARNED, FAVORITE, DOWNLOADED, PURCHASED}

    private boolean isSpecial;

    /**
     * Returns the intent without starting it, so the caller decides how to launch it; the type is
     * always DOWNLOADED.
     */
    public static Intent redirectPage(Context context) {
        Intent intent = new Intent(context, MyCourseActivity.class);
        intent.putExtra(PARAM_KEY_TYPE, CourseType.DOWNLOADED.ordinal());
        return intent;
    }

    public static void show(Context context, CourseType type) {
        Intent intent = new Intent(context, MyCourseActivity.class);
        intent.putExtra(PARAM_KEY_TYPE, type.ordinal());
        context.startActivity(intent);
    }

    /**
     * Passing isSpecial as true opens the page on the center tab instead of the left one.
     */
    public static void show(Context context, CourseType type, boolean isSpecial) {
        Intent intent = new Intent(context, MyCourseActivity.class);
        intent.putExtra(PARAM_KEY_TYPE, type.ordinal());
        intent.putExtra("isSpecial", isSpecial);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_course);

        Intent intent = getIntent();

        // With no extra the default 0 maps to NONE; a value outside 0–4 makes the values() lookup
        // throw ArrayIndexOutOfBoundsException.
        type = CourseType.values()[intent.getIntExtra(PARAM_KEY_TYPE, 0)];

        isSpecial = getIntent().getBooleanExtra("isSpecial", false);

        titleBar = (TitleBar) findViewById(R.id.title);
        leftButton = (TextView) findViewById(R.id.left_tab);
        centerButton = (TextView) findViewById(R.id.center_tab);
        rightButton = (TextView) findViewById(R.id.right_tab);

        switch (type) {
            case LEARNED:
                titleBar.setTitle(getString(R.string.courses_learned));
                break;

            case DOWNLOADED:
                titleBar.setTitle(getString(R.string.courses_downloaded));
                // DOWNLOADED hides the whole tab row, so only the course fragment is reachable.
                findViewById(R.id.tab).setVisibility(View.GONE);
                MyCoursesFragment.show(MyCourseActivity.this, CourseType.DOWNLOADED);
                break;

            case FAVORITE:
                titleBar.setTitle(getString(R.string.courses_favorites));
                // FAVORITE hides the right tab, and the center tab, now the last visible one, gets
                // background_right_solid_green.
                rightButton.setVisibility(View.GONE);
                centerButton.setBackgroundResource(R.drawable.background_right_solid_green);
                break;

            case PURCHASED:
                titleBar.setTitle(getString(R.string.courses_purchased));
                // PURCHASED shows the right tab, which onClick maps to the live list for this
                // type.
                rightButton.setVisibility(View.VISIBLE);
                centerButton.setBackgroundResource(R.drawable.background_center_solid_green);
                break;

            // NONE sets no title and keeps the layout defaults.
            default:
                break;
        }
        leftButton.setOnClickListener(this);
        centerButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // Chooses the starting tab; the highlight and the fragment are always set together.
        if (isSpecial) {
            selectTab(SPECIAL);
            showSpecialCourseFragment();
        } else {
            selectTab(COURSE);
            showCourseFragment();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_tab:
                selectTab(COURSE);
                showCourseFragment();
                break;
            case R.id.center_tab:
                selectTab(SPECIAL);
                showSpecialCourseFragment();
                break;
            case R.id.right_tab:
                selectTab(LIVE);
                // For types other than PURCHASED, the right tab is highlighted but shows the
                // special list.
                if (type.equals(CourseType.PURCHASED)) {
                    showLiveCourseFragment();
                } else {
                    showSpecialCourseFragment();
                }
                break;
            default:
                break;
        }
    }

    private void showCourseFragment() {
        MyCoursesFragment.show(MyCourseActivity.this, type);
    }

    private void showSpecialCourseFragment() {
        MySpecialListFragment.show(MyCourseActivity.this, type);
    }

    private void showLiveCourseFragment() {
        LiveListFragment.show(MyCourseActivity.this, type);
    }

    /**
     * Clears all three tabs, then selects one; an unknown position leaves none selected.
     */
    private void selectTab(int position) {
        leftButton.setSelected(false);
        centerButton.setSelected(false);
        rightButton.setSelected(false);

        switch (position) {
            case COURSE:
                leftButton.setSelected(true);
                break;

            case SPECIAL:
                centerButton.setSelected(true);
                break;

            case LIVE:
                rightButton.setSelected(true);
                break;

            default:
                break;
        }
    }
}

/*
 * Switches one container between four fragments, chosen by two flags: the active tab and whether
 * the all-questions view is on. Each click changes a flag and then rebuilds the visible state in
 * showFragment; back ends the screen without touching fragments. Every fragment gets the same
 * arguments: the bookmark detail and subject id, copied from the intent that show builds.
 */
package com.quavedor.microlesson.ExerciseFactory.bookmarks.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.quavedor.microlesson.BaseFragmentActivity;
import com.quavedor.microlesson.ExerciseFactory.bookmarks.bean.BookmarksDetailEntity;
import com.quavedor.microlesson.R;

/**
 * The wrong-notes and favourites of one exercise book: two tabs (wrong questions, favourites),
 * each either by chapter (WrongNoteTipsFragment, CollectLatestFragment) or as one page of all
 * questions (WrongNoteFragment, CollectFragment).
 */
public class FragmentMainActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * The same keys name the intent extras and the keys in each fragment's argument bundle.
     */
    private static final String KEY_DETAIL = "bookmarksDetailEntity";
    private static final String KEY_SUBJECT_ID = "subject_id";
    /**
     * Tag prefix + i marks slot i, so a fragment added earlier can be found again.
     */
    private static final String TAG_PREFIX = "bookmarks-";

    /**
     * Both flags start false, so the first screen is slot 0, the wrong-question tab by chapter.
     */
    private boolean collectTab;
    private boolean showAll;

    public static void show(Activity activity, BookmarksDetailEntity bookmarksDetailEntity, String subjectId) {
        Intent intent = new Intent(activity, FragmentMainActivity.class);
        intent.putExtra(KEY_DETAIL, bookmarksDetailEntity);
        intent.putExtra(KEY_SUBJECT_ID, subjectId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_main);
        findViewById(R.id.tv_fragment_main_back_button).setOnClickListener(this);
        findViewById(R.id.tv_fragment_main_wrong_tab).setOnClickListener(this);
        findViewById(R.id.tv_fragment_main_collect_tab).setOnClickListener(this);
        findViewById(R.id.tv_fragment_main_mode).setOnClickListener(this);
        showFragment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fragment_main_back_button:
                finish();
                return;
            case R.id.tv_fragment_main_wrong_tab:
                collectTab = false;
                break;
            case R.id.tv_fragment_main_collect_tab:
                collectTab = true;
                break;
            case R.id.tv_fragment_main_mode:
                showAll = !showAll;
                break;
        }
        // Every tab or mode click goes through showFragment, even one that reselects the current
        // tab; that simply shows the same slot again.
        showFragment();
    }

    /**
     * The four fragments are added once and then shown or hidden, so a list still loading keeps
     * its views.
     */
    private void showFragment() {
        // Slot index: the wrong tab gives 0 or 1, favourites give 2 or 3, plus one in
        // all-questions mode; favourites with showAll gives 2 + 1 = 3, CollectFragment.
        int shown = (collectTab ? 2 : 0) + (showAll ? 1 : 0);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Slots that are neither chosen nor added are left alone, so each fragment is created only
        // on its first selection.
        for (int i = 0; i < 4; i++) {
            Fragment fragment = manager.findFragmentByTag(TAG_PREFIX + i);
            if (i != shown && fragment != null) {
                transaction.hide(fragment);
            } else if (i == shown && fragment != null) {
                transaction.show(fragment);
            } else if (i == shown) {
                // The order matches the slot arithmetic: 0 and 1 are the wrong-question views, 2
                // and 3 the favourites.
                fragment = i == 0 ? new WrongNoteTipsFragment() : i == 1 ? new WrongNoteFragment()
                        : i == 2 ? new CollectLatestFragment() : new CollectFragment();
                Bundle args = new Bundle();
                args.putParcelable(KEY_DETAIL, getIntent().getParcelableExtra(KEY_DETAIL));
                args.putString(KEY_SUBJECT_ID, getIntent().getStringExtra(KEY_SUBJECT_ID));
                fragment.setArguments(args);
                transaction.add(R.id.fl_fragment_main, fragment, TAG_PREFIX + i);
            }
        }
        // Allowing state loss lets a click that comes after the state is saved still switch
        // fragments instead of throwing.
        transaction.commitAllowingStateLoss();
        // The highlighted tab follows collectTab, and the mode button shows the name of the other
        // mode.
        findViewById(R.id.tv_fragment_main_wrong_tab).setSelected(!collectTab);
        findViewById(R.id.tv_fragment_main_collect_tab).setSelected(collectTab);
        ((TextView) findViewById(R.id.tv_fragment_main_mode)).setText(showAll ? R.string.bookmarks_by_chapter : R.string.bookmarks_all);
    }
}

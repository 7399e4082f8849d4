/*
 * Hosts a search box and two tabs, course and teacher, each backed by a SearchFragment with its
 * own result delegate. Only one fragment is shown at a time, and currentFragment tracks which one.
 * The typed text is kept in the static keyWord. Every search trigger (a 2-second pause after
 * typing, the enter key, clearing, switching tabs or a new intent) hands keyWord to the current
 * fragment's refresh. Views must be found and fragments added before listeners are set, and the
 * handler must exist before the text watcher can fire.
 */
package com.quavedor.microlesson.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.search.delegate.CourseResultDelegate;
import com.quavedor.microlesson.search.delegate.TeacherResultDelegate;

public class SearchActivity extends FragmentActivity implements View.OnClickListener {

    public static final int TAB_INDEX_COURSE = 0;
    public static final int TAB_INDEX_TEACHER = 1;
    private static final int MESSAGE_WHAT_GO_SEARCHING = 1;
    private static final String PARAM_KEY_SEARCH_KEY_WORD = "search_keyword";
    private static final String PARAM_KEY_SEARCH_INDEX = "search_index";
    /**
     * Static, so it is shared by every instance; it is reset to empty in onCreate.
     */
    public static String keyWord;
    private EditText searchInput;
    private View clearButton;
    private View coursesTab;
    private View teachersTab;
    private View cancel;
    private SearchFragment courseFragment;
    private SearchFragment teacherFragment;
    private SearchFragment currentFragment;

    /**
     * Main-thread handler used to debounce typing.
     */
    private Handler mHandler;

    private void initView() {
        coursesTab = findViewById(R.id.courses);
        teachersTab = findViewById(R.id.teachers);
        clearButton = findViewById(R.id.clear_button);
        cancel = findViewById(R.id.cancel);
        searchInput = (EditText) findViewById(R.id.search_input);

        courseFragment = SearchFragment.initFragment(this, "course_search", new CourseResultDelegate());
        teacherFragment = SearchFragment.initFragment(this, "teacher_search", new TeacherResultDelegate());

        Intent intent = getIntent();
        // A missing extra selects the course tab. Index 0 selects course, and any positive index
        // selects teacher.
        int initTabIndex = 0;
        if (intent != null) {
            initTabIndex = intent.getIntExtra(PARAM_KEY_SEARCH_INDEX, TAB_INDEX_COURSE);
        }
        selectTab(initTabIndex == TAB_INDEX_COURSE, initTabIndex > TAB_INDEX_COURSE);
    }

    /**
     * The fragment ignores a keyword equal to its current one, so repeated calls here with
     * unchanged text do not search again.
     */
    private void refreshToSearch() {
        currentFragment.refresh(keyWord);
    }

    private void selectTab(boolean isSelectCourseTab, boolean isSelectTeacherTab) {
        coursesTab.setSelected(isSelectCourseTab);
        teachersTab.setSelected(isSelectTeacherTab);
        // refreshToSearch runs before the commit. While the chosen fragment is still hidden, its
        // refresh only stores the keyword, and the fetch happens when onHiddenChanged sees it
        // shown.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (isSelectCourseTab) {
            transaction.hide(teacherFragment);
            transaction.show(courseFragment);

            currentFragment = courseFragment;
        } else {
            transaction.hide(courseFragment);
            transaction.show(teacherFragment);
            currentFragment = teacherFragment;
        }
        refreshToSearch();
        transaction.commitAllowingStateLoss();
    }

    private void setListener() {
        coursesTab.setOnClickListener(this);
        teachersTab.setOnClickListener(this);
        cancel.setOnClickListener(this);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                keyWord = s.toString();
                // Removing the pending message before posting a new one restarts the 2-second
                // wait. Typing "abc" quickly gives one search, about 2 s after the last key.
                mHandler.removeMessages(MESSAGE_WHAT_GO_SEARCHING);
                mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_GO_SEARCHING, 2000);
                if (TextUtils.isEmpty(keyWord)) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public static void show(FragmentActivity activity, String keyword) {
        show(activity, keyword, TAB_INDEX_COURSE);
    }

    public static void show(FragmentActivity activity, String keyword, int tabIndex) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra(PARAM_KEY_SEARCH_KEY_WORD, keyword);
        intent.putExtra(PARAM_KEY_SEARCH_INDEX, tabIndex);
        activity.startActivity(intent);
    }

    public void clickClearSearch(View view) {
        // setText("") also fires the watcher and schedules a delayed search. That later call finds
        // the keyword unchanged and does nothing.
        searchInput.setText("");
        refreshToSearch();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter arrives as both a down and an up event, so this runs twice, and the second refresh
        // is a no-op. Consuming the key keeps the input from handling Enter.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            refreshToSearch();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.courses:
                selectTab(true, false);
                break;
            case R.id.teachers:
                selectTab(false, true);
                break;
            case R.id.cancel:
                SearchActivity.this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Reset here because the static value outlives earlier instances.
        keyWord = "";
        // Created before setListener, since afterTextChanged posts to it.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_WHAT_GO_SEARCHING:
                        refreshToSearch();
                        break;
                }
            }
        };
        initView();
        setListener();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A launch without a keyword leaves keyWord null; the box is untouched, and
        // SearchFragment.refresh later treats null as empty.
        keyWord = intent.getStringExtra(PARAM_KEY_SEARCH_KEY_WORD);
        if (!TextUtils.isEmpty(keyWord)) {
            searchInput.setText(keyWord);
            refreshToSearch();
        }
    }
}

/*
 * Lists teachers in a pull-to-refresh recycler, filtered by a subject id and ordered by a sort
 * mode that are both sent with each request. teacherFetcher reads the subjectId and orderBy fields
 * on every request, so each popup changes one field and then calls loadDate to fetch again. The
 * subject choice is also stored in SharedPreferences under KEY_CHECKED_SUBJECT_ID. That stored
 * value seeds subjectId on start and lets TeacherFilterView highlight the current pick. At most
 * one of the two popups is open at a time, because each button click hides the other popup first.
 */
package com.quavedor.microlesson.teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.TeacherHomeActivity;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Teacher;
import com.quavedor.microlesson.util.Fetcher;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.util.SharedPreferencesUtil;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;
import com.quavedor.microlesson.widget.view.ViewLeft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 描述：找名师页面
 */
public class FindTeacherActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private CustomPullToRefreshRecyclerView refreshRecyclerView;
    private TeacherAdapter adapter;
    private TextView teacherOrder;
    private TextView teacherSort;
    private PopupWindow popupWindow;// 排序下拉取框
    /**
     * Made visible under the order popup while it is open, and hidden on every path that closes
     * it.
     */
    private TextView bg_showPop;
    private PopupWindow sortPopupWindow;// 科目组合下拉取框
    private RelativeLayout filterLayout;
    private RelativeLayout sortLayout;
    /**
     * Preference key shared with TeacherFilterView, which reads it to mark the selected subject;
     * it stores a subject id and reads as "0" here when nothing is saved.
     */
    public static final String KEY_CHECKED_SUBJECT_ID = "checked_subject_id";
    private TeacherFilterView teacherSortView;
    private ViewLeft viewLeft;
    /**
     * Subject filter sent with each request; it starts from the saved preference and changes when
     * a subject is picked.
     */
    private String subjectId;
    /**
     * Sort mode sent to the server. After a pick in the order popup it holds the position that
     * ViewLeft reports (1 to 4).
     */
    private int orderBy = 1;
    /**
     * Sort labels passed to ViewLeft, in the order shown in the order popup.
     */
    private String[] items = {"默认排序", "按人气高低", "按课程多少", "按教龄长短"};

    public static void show(Activity context) {
        context.startActivity(new Intent(context, FindTeacherActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_activity);
        // Defaults to "0", the same id that TeacherFilterView gives its top "全部" entry.
        subjectId = SharedPreferencesUtil.getString(KEY_CHECKED_SUBJECT_ID, "0");
        teacherSort = (TextView) findViewById(R.id.teacher_sort);
        teacherSort.setOnClickListener(this);
        bg_showPop = (TextView) findViewById(R.id.bg_showPop);
        teacherOrder = (TextView) findViewById(R.id.teacher_order);
        teacherOrder.setOnClickListener(this);
        refreshRecyclerView = (CustomPullToRefreshRecyclerView) findViewById(R.id.list);
        recyclerView = refreshRecyclerView.getRefreshableView();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TeacherAdapter();
        recyclerView.setAdapter(adapter);

        // Pulling down restarts the list with fetch, and pulling up asks the Fetcher for the next
        // page with fetchMore; both end in onFetchCallback.
        refreshRecyclerView.setRefreshCallback(new CustomPullToRefreshRecyclerView.RefreshCallback() {
            @Override
            public void onPullDownToRefresh() {
                teacherFetcher.fetch();
            }

            @Override
            public void onPullUpToLoadMore() {
                teacherFetcher.fetchMore();
            }
        });
        loadDate();
    }

    /**
     * Shows the progress dialog and then starts a fresh fetch; the callback dismisses the dialog
     * on both success and failure.
     */
    private void loadDate() {
        ProgressUtil.show(this, null);
        teacherFetcher.fetch();
    }

    private Fetcher.OnFetchCallback onFetchCallback = new Fetcher.OnFetchCallback() {
        @Override
        public int onSuccess(int page, CommonProtocol response) {
            ProgressUtil.dismiss();
            refreshRecyclerView.onRefreshComplete();
            // Page 0 replaces the adapter contents and later pages append to them; the return
            // value is the number of teachers parsed, or 0 when the body does not parse.
            Teacher[] teachers = JsonUtil.json2Bean(response.info, Teacher[].class);
            if (teachers != null) {
                adapter.update(teachers, page == 0);
                return teachers.length;
            }
            return 0;
        }

        @Override
        public int onFailure(int page, CommonProtocol response) {
            // A failure leaves the list as it is and only ends the progress and refresh
            // indicators.
            ProgressUtil.dismiss();
            refreshRecyclerView.onRefreshComplete();
            return 0;
        }
    };

    /**
     * Must stay declared after onFetchCallback, because field initializers run in order and an
     * earlier position would pass a null callback; each request reads the current subjectId and
     * orderBy, so changing them before loadDate filters the next load.
     */
    Fetcher teacherFetcher = new Fetcher(onFetchCallback) {
        @Override
        protected void fetchData(int page, int pageSize, HttpClient.HttpCallback callback) {
            NetApi.getTeacherListInSort(subjectId, orderBy, page, pageSize, callback);
        }
    };


    @Override
    public void onClick(View view) {
        // Each button hides the other button's popup before it toggles its own.
        switch (view.getId()) {
            case R.id.teacher_order:// 排序列表显示
                hideSortPopWindow();
                showFilterList();
                break;
            case R.id.teacher_sort:// 科目组合显示
                hideFilterPopWindow();
                showSortList();
                break;
        }
    }

    /**
     * Does nothing when the subject popup was never created or is already closed.
     */
    private void hideSortPopWindow() {
        if (sortPopupWindow != null && sortPopupWindow.isShowing()) {
            sortPopupWindow.dismiss();
        }
    }

    /**
     * Same check for the order popup, which also hides the backdrop view.
     */
    private void hideFilterPopWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            bg_showPop.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh ViewLeft with the sort labels on each call; picking an entry stores the
     * reported position in orderBy, closes the popup, shows the label on the button and reloads.
     */
    private void showFilterList() {
        viewLeft = new ViewLeft(this);
        viewLeft.setItems(items);
        viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {
            @Override
            public void getValue(int position, String showText) {
                orderBy = position;
                hideFilterPopWindow();
                teacherOrder.setText(showText);
                loadDate();
            }
        });
        filterLayout = new RelativeLayout(this);
        LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        filterLayout.addView(viewLeft, menuParams);
        filterLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.pure_white));

        // The window is created on the first open and reused for later toggles.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(filterLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
            popupWindow.setFocusable(false);
            // Outside touches close the window, and the dismiss listener then hides bg_showPop and
            // turns the arrow back down, so every way of closing the popup restores the button.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    bg_showPop.setVisibility(View.GONE);
                    teacherOrder.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.icon_filter_down, 0);
                }
            });
        }
        // A second tap on the button closes an open popup instead of opening it again; the arrow
        // icon points up while the popup is open and down while it is closed.
        if (!popupWindow.isShowing()) {
            showPopup();
            teacherOrder.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.icon_filter_up, 0);
        } else {
            popupWindow.dismiss();
            teacherOrder.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.icon_filter_down, 0);
            bg_showPop.setVisibility(View.GONE);
        }
    }

    /**
     * show list popup window
     */
    private void showPopup() {
        // Anchors the list below the order button and reveals bg_showPop while it is open.
        popupWindow.showAsDropDown(teacherOrder);
        bg_showPop.setVisibility(View.VISIBLE);
    }


    /**
     * Builds a new TeacherFilterView on each call, and the view loads subjects as it is
     * constructed. A pick saves its id first, so the view highlights it when it next binds. It
     * then switches subjectId, relabels the button and reloads.
     */
    private void showSortList() {
        teacherSortView = new TeacherFilterView(this);
        teacherSortView.setOnSelectListener(new TeacherFilterView.OnSelectListener() {
            @Override
            public void getValue(String checkedId, String showText) {
                SharedPreferencesUtil.saveString(KEY_CHECKED_SUBJECT_ID, checkedId);
                hideSortPopWindow();
                subjectId = checkedId;
                teacherSort.setText(showText);
                loadDate();
            }
        });
        sortLayout = new RelativeLayout(this);
        LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        sortLayout.addView(teacherSortView, menuParams);
        sortLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.pure_white));

        // Created on the first open and reused; unlike the order popup, it leaves bg_showPop
        // untouched.
        if (sortPopupWindow == null) {
            sortPopupWindow = new PopupWindow(sortLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            sortPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
            sortPopupWindow.setFocusable(false);
            sortPopupWindow.setOutsideTouchable(true);
            sortPopupWindow.setTouchable(true);
            sortPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    teacherSort.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.icon_filter_down, 0);
                }
            });
        }
        // Toggles like the order popup: it either opens and points the arrow up, or closes and
        // points the arrow down.
        if (!sortPopupWindow.isShowing()) {
            showSortPopup();
            teacherSort.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.icon_filter_up, 0);
        } else {
            hideSortPopWindow();
            teacherSort.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.icon_filter_down, 0);
        }
    }

    private void showSortPopup() {
        sortPopupWindow.showAsDropDown(teacherSort);
    }

    /**
     * Holds every teacher shown so far across pages; the rows are replaced on refresh and appended
     * to on load-more.
     */
    class TeacherAdapter extends RecyclerView.Adapter<TeacherViewHolder> {
        List<Teacher> teacherList = new ArrayList<>();

        @Override
        public TeacherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(FindTeacherActivity.this).inflate(R.layout.find_teacher_item_layput, parent, false);
            TeacherViewHolder holder = new TeacherViewHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(TeacherViewHolder holder, int position) {
            holder.bindItem(teacherList.get(position));
        }

        @Override
        public int getItemCount() {
            return teacherList.size();
        }

        /**
         * teachers must be non-null, which onSuccess checks first. Example: page 0 with 20
         * teachers gives 20 rows, and a following page of 20 makes 40.
         */
        void update(Teacher[] teachers, boolean refresh) {
            if (refresh) {
                teacherList.clear();
            }
            teacherList.addAll(Arrays.asList(teachers));
            notifyDataSetChanged();
        }

    }

    class TeacherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View rootView;
        String brief;
        SimpleDraweeView teacherAvatar;
        TextView teacherLabel;
        TextView teacherBrief;
        TextView courseNum;
        TextView freeCourseNum;
        /**
         * The teacher last bound to this holder; a recycled holder overwrites it, so a click opens
         * the row currently shown.
         */
        Teacher teacher;

        public TeacherViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            teacherAvatar = (SimpleDraweeView) itemView.findViewById(R.id.teacher_avatar);
            teacherLabel = (TextView) itemView.findViewById(R.id.teacher_name);
            teacherBrief = (TextView) itemView.findViewById(R.id.teacher_brief);
            courseNum = (TextView) itemView.findViewById(R.id.course_num);
            freeCourseNum = (TextView) itemView.findViewById(R.id.free_course_num);
            itemView.setOnClickListener(this);
        }

        /**
         * Example: teach_item "Math" with seniority 5 gives "Math , 5 年教龄", and an empty
         * teach_item gives "5 年教龄".
         */
        void bindItem(Teacher item) {
            this.teacher = item;
            ImageLoader.loadImageAsync(teacherAvatar, item.avatar);
            teacherLabel.setText(item.nickname);
            // Reset on every bind, because the holder is reused for other teachers.
            brief = "";
            if (!TextUtils.isEmpty(teacher.teach_item)) {
                brief += teacher.teach_item + " , ";
            }
            brief += teacher.seniority + " 年教龄";
            teacherBrief.setText(brief);
            courseNum.setText("课程 : " + teacher.course_num + " , ");
            freeCourseNum.setText("免费课 : " + teacher.free_course);
        }

        @Override
        public void onClick(View v) {
            // Opens the home page for the user_id of the bound teacher.
            TeacherHomeActivity.showTeacherPage(FindTeacherActivity.this, teacher.user_id);
        }
    }


}

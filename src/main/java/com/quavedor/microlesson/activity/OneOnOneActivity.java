/*
 * Collects a student's request for one-on-one tutoring with a teacher whose id arrives as an
 * intent extra. ButterKnife binds the form views and routes clicks on the two sex toggles and the
 * submit area to onClick. A RecyclerView with eight columns shows the 32 entries of items as a
 * timetable: the first row holds headers, and each later row starts with a period label followed
 * by seven empty, selectable cells. Tapping an empty cell flips its checkbox and adds or removes
 * the entry of selectedTime at the same index in saveSelectedTime. Submit checks the required
 * fields and then sends everything through NetApi.doOneOnOneInfo, closing the screen on success.
 */
package com.quavedor.microlesson.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.util.ToastUtil;
import com.quavedor.microlesson.widget.view.DrawableCenterTextView;

import java.util.HashSet;
import java.util.Set;

public class OneOnOneActivity extends BaseActivity {

    @Bind(R.id.student_name)
    EditText studentName;
    @Bind(R.id.student_sex)
    TextView studentSex;
    @Bind(R.id.student_mobile)
    EditText studentMobile;
    @Bind(R.id.student_tutorial_subject)
    EditText studentTutorialSubject;
    @Bind(R.id.student_grade)
    EditText studentGrade;
    @Bind(R.id.student_location)
    EditText studentLocation;
    @Bind(R.id.curriculum)
    RecyclerView curriculum;
    @Bind(R.id.student_budget)
    EditText studentBudget;
    @Bind(R.id.student_supplement)
    EditText studentSupplement;
    @Bind(R.id.male)
    DrawableCenterTextView male;
    @Bind(R.id.female)
    DrawableCenterTextView female;
    @Bind(R.id.submit_area)
    TextView submitArea;

    /**
     * The same key is written by show and read in onCreate; without the extra, teacherId is null.
     */
    private static final String PARAMS_TEACHER_ID = "teacher_id";

    private String teacherId;

    /**
     * With eight columns these 32 entries form four rows of eight. Non-empty strings are fixed
     * labels, and only the empty strings become clickable slots in bindData.
     */
    private String[] items = {"星期", "一", "二", "三", "四", "五", "六", "日", "上午", "", "", "", "", "", "", "", "下午", "", "", "", "", "", "", "", "晚上", "", "", "", "", "", "", ""};
    /**
     * This array runs parallel to items, index for index. A tap on position p stores
     * selectedTime[p]; for example, position 9 is row 1, column 1, the first day of the first
     * period.
     */
    private String[] selectedTime = {"星期", "一", "二", "三", "四", "五", "六", "日", "上午","周一上午","周二上午","周三上午","周四上午","周五上午","周六上午","周日上午", "下午","周一下午","周二下午","周三下午","周四下午","周五下午","周六下午","周日下午","晚上","周一晚上","周二晚上","周三晚上","周四晚上","周五晚上","周六晚上","周日晚上"};

    /**
     * As a HashSet, it cannot hold a slot twice, so a second tap removes it; the order of chosen
     * slots is not kept.
     */
    private Set<String> saveSelectedTime = new HashSet<>();

    private CurriculumAdapter adapter;
    /**
     * 0 means not chosen yet, and submit rejects it. The male toggle sets 1 and the female toggle
     * sets 2.
     */
    private int sex;


    public static void show(Activity activity, String teacherId) {
        Intent intent = new Intent(activity, OneOnOneActivity.class);
        intent.putExtra(PARAMS_TEACHER_ID, teacherId);
        activity.startActivity(intent);
    }


    @OnClick({R.id.male, R.id.female, R.id.submit_area})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.male:
                // Both toggles are updated together, so only one shows as selected at a time.
                sex = 1;
                male.setSelected(true);
                female.setSelected(false);
                break;
            case R.id.female:
                sex = 2;
                male.setSelected(false);
                female.setSelected(true);
                break;
            case R.id.submit_area:
                String studentNameString = studentName.getText().toString().trim();
                String studentMobileString = studentMobile.getText().toString().trim();
                String studentTutorialSubjectString = studentTutorialSubject.getText().toString().trim();
                String studentGradeString = studentGrade.getText().toString().trim();
                String studentLocationString = studentLocation.getText().toString().trim();
                String studentBudgetString = studentBudget.getText().toString().trim();
                String studentSupplementString = studentSupplement.getText().toString().trim();
                // The checks run in a fixed order and return at the first empty field, so only one
                // toast is shown per tap. The supplement field is never checked and may be sent
                // empty.
                if (TextUtils.isEmpty(studentNameString)) {
                    ToastUtil.show("请输入您的称谓");
                    return;
                }
                if (TextUtils.isEmpty(studentMobileString)) {
                    ToastUtil.show("请输入您的联系方式");
                    return;
                }
                if (TextUtils.isEmpty(studentTutorialSubjectString)) {
                    ToastUtil.show("请输入您的补习科目");
                    return;
                }

                if (TextUtils.isEmpty(studentGradeString)) {
                    ToastUtil.show("请输入您的年级");
                    return;
                }

                if (TextUtils.isEmpty(studentBudgetString)) {
                    ToastUtil.show("请输入您的预算费用");
                    return;
                }

                if (TextUtils.isEmpty(studentLocationString)) {
                    ToastUtil.show("请输入您的上课地点");
                    return;
                }

                if (saveSelectedTime.size() == 0) {
                    ToastUtil.show("请勾选上课时间");
                    return;
                }
                if (sex == 0) {
                    ToastUtil.show("请选择您的性别");
                    return;
                }

                // On failure the callback does nothing, so the screen stays open with the form
                // unchanged.
                NetApi.doOneOnOneInfo(teacherId, studentNameString, studentMobileString, studentTutorialSubjectString, studentGradeString, sex, studentLocationString, studentBudgetString, saveSelectedTime, studentSupplementString, new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(CommonProtocol result) {
                        ToastUtil.show(result.message);
                        // The server's message is shown before the screen closes.
                        finish();
                    }

                    @Override
                    public void onFailure(CommonProtocol result) {

                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_to_one);
        teacherId = getIntent().getStringExtra(PARAMS_TEACHER_ID);
        // Binding must follow setContentView, because the annotated views are looked up in the
        // inflated layout.
        ButterKnife.bind(this);

        // A span count of 8 makes each row of items one grid row: a label column plus seven day
        // columns.
        curriculum.setLayoutManager(new GridLayoutManager(this, 8));
        adapter = new CurriculumAdapter();
        curriculum.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding drops the view references once the activity is destroyed.
        ButterKnife.unbind(this);
    }


    class CurriculumAdapter extends RecyclerView.Adapter<CurriculumViewHolder> {

        @Override
        public int getItemCount() {
            return items.length;
        }

        @Override
        public void onBindViewHolder(CurriculumViewHolder holder, int position) {
            // The position is passed along so the holder can tag the view and map a tap back to
            // selectedTime.
            holder.bindData(items[position], position);
        }

        @Override
        public CurriculumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CurriculumViewHolder vh = new CurriculumViewHolder(LayoutInflater.from(OneOnOneActivity.this).inflate(R.layout.curriculum_item_layout, parent, false));
            return vh;
        }
    }


    class CurriculumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView textView;
        private View itemView;
        private CheckBox selectedStatus;


        public CurriculumViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        public void bindData(String data, int position) {
            textView.setText(data);
            // only the empty cells are selectable time slots
            if(TextUtils.isEmpty(data)){
                itemView.setOnClickListener(this);
                itemView.setTag(position);
            }
        }


        protected void initViews(View itemView) {
            this.itemView = itemView;
            textView = (TextView) itemView.findViewById(R.id.time_order);
            selectedStatus = (CheckBox) itemView.findViewById(R.id.selected_status);
        }

        @Override
        public void onClick(View v){
            // The new state is the inverse of the checkbox, and the set and the checkbox are
            // updated from the same value so they stay in step.
            boolean status = !selectedStatus.isChecked();
            // The tag holds the boxed position set in bindData, and unboxing gives the index into
            // selectedTime.
            int position = (int) v.getTag();
            if(status){
                saveSelectedTime.add(selectedTime[position]);
            }else {
                saveSelectedTime.remove(selectedTime[position]);
            }
            selectedStatus.setChecked(status);

        }
    }


}

/*
 * Shows one "special", a bundle of courses, whose id comes from the launching Intent, and lets the
 * user pay for it, favourite it, share it or open its courses. onCreate wires the views and calls
 * loadData, which fetches the special and fills the price bar and the SpecialAdapter list: a
 * poster row, then one teachers row, then one row per course. Rows are built from SpecialItem
 * objects and bound by SpecialViewHolder. The teachers row nests a horizontal list whose adapter,
 * and the course-count label, are held in activity fields set when that row is inflated. Payment
 * and course-detail screens that return RESULT_OK trigger loadData again.
 */
package com.quavedor.microlesson.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Course;
import com.quavedor.microlesson.http.bean.Special;
import com.quavedor.microlesson.http.bean.Teacher;
import com.quavedor.microlesson.payment.PayActivity;
import com.quavedor.microlesson.umeng.SnsUtil;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.widget.view.TitleBar;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class SpecialActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Held per instance: the value from this instance's onCreate is what loading, paying,
     * favouriting and sharing use in this instance.
     */
    private String specialId;
    /**
     * Intent extra key that show writes and onCreate reads first.
     */
    private static final String SPECIAL_ID = "special_id";
    private static final int REQUEST_CODE_PAYMENT = 1;
    private static final int REQUEST_CODE_PLAY_VIDEO = 1;
    private static final int REQUEST_CODE_COURSE_DETAIL = 2;

    /**
     * Row types returned by getItemViewType; list order is always poster at position 0, teachers
     * at 1, then courses.
     */
    static final int VIEW_TYPE_POSTER = 0;
    static final int VIEW_TYPE_TEACHERS = 1;
    static final int VIEW_TYPE_COURSES = 2;
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    /**
     * Adapter for the outer list; it is kept for the whole activity and reused on each reload.
     */
    SpecialAdapter specialAdapter;
    private TextView freeSpecialIcon;
    private TextView discountPrice;
    private TextView fullPrice;
    private TextView courseNum;

    private TextView favourite;
    private TextView share;
    private ImageView purchase;
    private Button toLearn;
    /**
     * Favourite state as the server reports it, 1 meaning favourited; onClick sends it and toggles
     * it after a successful request.
     */
    private int isCollected;

    /**
     * Assigned each time a teachers row is inflated in createTeachersView, so it points at the
     * adapter of the most recently created teachers row.
     */
    SpecialTeachersAdapter specialTeachersAdapter;
    /**
     * Last loaded special; null until the first successful load, and read by onClick and by course
     * rows when they bind.
     */
    private Special special;

    /**
     * Starts this screen for the given special id; the id is later passed unchanged to the detail,
     * pay, favourite and share calls.
     */
    public static void show(Context context, String special_id) {
        Intent intent = new Intent(context, SpecialActivity.class);
        intent.putExtra(SPECIAL_ID, special_id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The id falls back to the "jump_to" extra when SPECIAL_ID is missing or empty; if both
        // are absent, specialId stays empty and the purchase click does nothing.
        specialId = intent.getStringExtra(SPECIAL_ID);
        if (TextUtils.isEmpty(specialId)) {
            specialId = intent.getStringExtra("jump_to");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);
        titleBar = (TitleBar) findViewById(R.id.special_detail_title);
        recyclerView = (RecyclerView) findViewById(R.id.special_detail_list);

        toLearn = (Button) findViewById(R.id.to_learn);
        toLearn.setOnClickListener(this);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        specialAdapter = new SpecialAdapter();
        recyclerView.setAdapter(specialAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The title bar is transparent only while the poster row is on screen with its top
                // exactly at the list top. Once the list scrolls even a pixel, or the poster is
                // recycled so findViewByPosition returns null, the bar gets the blue background.
                View viewByPosition = recyclerView.getLayoutManager().findViewByPosition(0);
                if (viewByPosition != null && viewByPosition.getTop() == 0) {
                    titleBar.setBackgroundResource(0);
                } else {
                    titleBar.setBackgroundResource(R.color.base_color_blue);
                }
            }
        });
        freeSpecialIcon = (TextView) findViewById(R.id.free_course_icon);
        discountPrice = (TextView) findViewById(R.id.discount_price);
        fullPrice = (TextView) findViewById(R.id.full_price);
        favourite = (TextView) findViewById(R.id.special_favourite);
        share = (TextView) findViewById(R.id.special_share);
        purchase = (ImageView) findViewById(R.id.special_purchase);
        favourite.setOnClickListener(this);
        share.setOnClickListener(this);
        purchase.setOnClickListener(this);

        loadData();
    }

    /**
     * Shows a progress dialog and requests the special; both callbacks dismiss it. Failure leaves
     * the screen as it was. Success parses response.info into a Special and refreshes every view
     * that depends on it, so it can run again after a payment.
     */
    private void loadData() {
        ProgressUtil.show(this, null);
        NetApi.getSpecialDetail(specialId, new HttpClient.HttpCallback() {
            @Override
            public void onFailure(CommonProtocol response) {
                ProgressUtil.dismiss();
            }

            @Override
            public void onSuccess(CommonProtocol response) {
                ProgressUtil.dismiss();
                // Stored in the field before the adapter is touched, because course rows read
                // special.hadBeenPurchased() and isFree() while binding.
                special = JsonUtil.json2Bean(response.info, Special.class);
                isCollected = special.is_collect;
                titleBar.setTitle(special.slogan);
                favourite.setSelected(isCollected == 1);
                showPrice(special);
                // Header and teachers are inserted before update appends the course rows. update
                // does not notify the adapter itself, so these two notifyDataSetChanged calls come
                // before the rows appear.
                specialAdapter.insertHeader(special);
                specialAdapter.insertTeachers(special);
                specialAdapter.update(special);
                // The layout animation is set after the data, so the rows animate in on the next
                // layout pass.
                recyclerView.setLayoutAnimation(getListAnim());
            }
        });
    }

    /**
     * Free specials show only the free badge and the learn button; the purchase icon is made
     * INVISIBLE, not GONE, so it keeps its space. Paid specials always show the discounted price.
     * The full price is shown struck through only when isDiscount() is true.
     */
    private void showPrice(Special special) {
        if (special.isFree()) {
            freeSpecialIcon.setVisibility(View.VISIBLE);
            fullPrice.setVisibility(View.GONE);
            discountPrice.setVisibility(View.GONE);
            purchase.setVisibility(View.INVISIBLE);
            toLearn.setVisibility(View.VISIBLE);
            return;
        }

        // A special that was already bought keeps its purchase icon but cannot be tapped again.
        purchase.setEnabled(special.hadBeenPurchased() ? false : true);
        discountPrice.setText(special.getPriceString(special.discounted_price));
        if (!special.isDiscount()) {
            fullPrice.setVisibility(View.GONE);
        } else {
            fullPrice.setText(special.getPriceString(special.full_price));
            // The strike-through flag is ORed into the existing paint flags, so other flags on
            // that paint are kept.
            fullPrice.getPaint().setFlags(fullPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, including cancelled payments.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_PAYMENT:
                // After a payment or a return from a course detail, the special is fetched again
                // so that purchase, watched and paid states are current.
                case REQUEST_CODE_COURSE_DETAIL:
                    loadData();
                    break;

                default: {
                    // Any other request code is passed to the Umeng SSO handler registered for
                    // that code, used for the share login flow; codes without a handler are
                    // dropped.
                    UMSsoHandler ssoHandler = SnsUtil.getAuthController().getConfig().getSsoHandler(requestCode);
                    if (ssoHandler != null) {
                        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(final View v) {
        Course firstCourse = null;
        switch (v.getId()) {
            case R.id.special_purchase:
                if (!TextUtils.isEmpty(specialId)) {
                    PayActivity.show(this, null, specialId, null, REQUEST_CODE_PAYMENT, PayActivity.PayType.SPECIAL);
                }
                break;
            // Reads special, so it depends on a completed load. Courses are checked in list order;
            // the first with is_watched == 0 is opened. Example: with watched flags [1, 0, 0], the
            // second course opens. With [1, 1], the first course opens.
            case R.id.to_learn:
                // open the first unwatched course, or the first course if all were watched
                firstCourse = special.courses[0];
                Course aCourse;
                for (Course course : special.courses) {
                    if (course.is_watched == 0) {
                        aCourse = course;
                        CourseDetailActivity.show(this, aCourse.course_id, null);
                        return;
                    }
                }
                CourseDetailActivity.show(this, firstCourse.course_id, null);
                break;
            case R.id.special_favourite:

                // Sends the current state to the server rather than the wanted one. The local flag
                // and icon change only on success, and a failure leaves both as they were.
                NetApi.specialFavorite(specialId, isCollected, new HttpClient.HttpCallback() {
                    @Override
                    public void onFailure(CommonProtocol response) {

                    }

                    @Override
                    public void onSuccess(CommonProtocol response) {
                        if (isCollected == 0) {
                            isCollected = 1;
                            v.setSelected(true);
                            // Only the change to favourited plays the pop animation; removing a
                            // favourite just clears the selected state.
                            animateToFavorite(v);
                        } else {
                            isCollected = 0;
                            v.setSelected(false);
                        }
                    }
                });
                break;
            case R.id.special_share:
                SnsUtil.postShare(this, SnsUtil.ShareScene.SPECIAL, null, specialId);
                break;
        }
    }

    private void animateToFavorite(View v) {
        // Grows the view from nothing to 1.4 times its size around its centre over one second.
        // Since fill-after is not set, the view returns to normal size when the animation ends.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0F, 1.4F, 0.0F, 1.4F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        scaleAnimation.setDuration(1000);
        v.startAnimation(scaleAnimation);
    }

    /**
     * Holds all rows in specialItemList. insertHeader, insertTeachers and update keep the poster
     * at index 0, the teachers row at index 1 and courses after them.
     */
    class SpecialAdapter extends RecyclerView.Adapter<SpecialViewHolder> {
        List<SpecialItem> specialItemList = new ArrayList<SpecialItem>();

        @Override
        public int getItemCount() {
            return specialItemList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return specialItemList.get(position).itemType;
        }

        /**
         * Replaces whatever sits at index 0 with a new poster row. On an empty list it just adds
         * the row.
         */
        void insertHeader(Special special) {
            if (!specialItemList.isEmpty()) {
                SpecialItem headerItem = specialItemList.get(0);
                specialItemList.remove(headerItem);
            }

            SpecialItem specialItem = new SpecialItem(VIEW_TYPE_POSTER);
            specialItem.poster = special.poster;
            specialItem.description = special.description;
            specialItemList.add(0, specialItem);
            notifyDataSetChanged();
        }

        /**
         * Replaces index 1 with a new teachers row when the list already has at least two rows,
         * otherwise inserts it. This assumes insertHeader has already put a row at index 0, or
         * add(1, …) would throw.
         */
        void insertTeachers(Special special) {
            if (specialItemList.size() >= 2) {
                SpecialItem teacherItem = specialItemList.get(1);
                specialItemList.remove(teacherItem);
            }

            SpecialItem specialItem = new SpecialItem(VIEW_TYPE_TEACHERS);
            specialItem.teachers = special.teachers;
            specialItem.courseNum = special.course_num;
            specialItemList.add(1, specialItem);
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(SpecialViewHolder holder, int position) {
            // Passes position + 1, which bindData turns into a 1-based course number: the first
            // course is at position 2, so 3 - 2 = 1.
            holder.bindData(specialItemList.get(position), position + 1);
        }

        /**
         * Only the three row types are handled; any other viewType would give the holder a null
         * view.
         */
        @Override
        public SpecialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = null;
            switch (viewType) {
                case VIEW_TYPE_POSTER:
                    rootView = createPosterView(parent);
                    break;
                case VIEW_TYPE_TEACHERS:
                    rootView = createTeachersView(parent);
                    break;
                case VIEW_TYPE_COURSES:
                    rootView = LayoutInflater.from(SpecialActivity.this).inflate(R.layout.special_course_list_item, parent, false);
                    break;
            }
            return new SpecialViewHolder(rootView);
        }

        /**
         * On a reload the list already holds header, teachers and the old courses (three or more
         * rows), so it is cleared and rebuilt to drop the old course rows. Example: with 2 courses
         * the list is 4 rows, is cleared to 0, gets 2 fixed rows back, then 2 course rows, back to
         * 4.
         */
        void update(Special special) {
            if (specialItemList.size() >= 3) {
                specialItemList.clear();
                insertHeader(special);
                insertTeachers(special);
            }

            Course[] courses = special.courses;
            SpecialItem specialItem;
            for (Course course : courses) {
                specialItem = new SpecialItem(VIEW_TYPE_COURSES);
                specialItem.course = course;
                specialItem.courseId = course.course_id;
                specialItem.courseName = course.s_name;
                specialItemList.add(specialItem);
            }
        }
    }

    private View createPosterView(ViewGroup parent) {
        return LayoutInflater.from(this).inflate(R.layout.special_item_poster_layout, parent, false);
    }

    /**
     * Inflates the teachers row and builds its nested horizontal list. It also overwrites the
     * activity's specialTeachersAdapter and courseNum fields, which the teachers-row bind then
     * writes to. This works because a holder is created before it is bound.
     */
    private View createTeachersView(ViewGroup parent) {
        View rootView = LayoutInflater.from(this).inflate(R.layout.special_item_teachers_layout, parent, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.special_teachers_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        specialTeachersAdapter = new SpecialTeachersAdapter();
        recyclerView.setAdapter(specialTeachersAdapter);
        courseNum = (TextView) rootView.findViewById(R.id.course_num);
        return rootView;
    }

    /**
     * One class for every row type; only the fields that match itemType are filled in by the
     * adapter.
     */
    static class SpecialItem {

        int itemType;
        private String poster;
        private String description;
        Teacher[] teachers;
        private String courseNum;

        Course[] courses;

        Course course;
        private String courseName;
        private String courseId;


        SpecialItem(int itemType) {
            this.itemType = itemType;
        }
    }


    /**
     * Serves all three row types. initView looks up every id, and those missing from the inflated
     * layout stay null, so each bind method only touches the views of its own type.
     */
    class SpecialViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private SimpleDraweeView headerImage;
        private TextView headerDescription;
        private View rootView;
        private TextView courseName;
        private TextView courseDuration;
        private TextView courseIndex;
        private SpecialItem specialItem;
        private ImageView playButton;
        private ImageView freeStateIcon;
        private ImageView courseBoughtIcon;

        public SpecialViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        /**
         * itemCount is the adapter position plus one; course rows subtract 2 to get their number.
         */
        private void bindData(SpecialItem specialItem, int itemCount) {
            switch (specialItem.itemType) {
                case VIEW_TYPE_POSTER:
                    bindHeader(specialItem);
                    break;
                case VIEW_TYPE_TEACHERS:
                    specialTeachersAdapter.update(specialItem);
                    break;
                case VIEW_TYPE_COURSES:
                    // Only course rows get this holder as a click listener, so onClick only ever
                    // runs with a course item stored.
                    rootView.setOnClickListener(this);
                    bindSpecialCourse(specialItem, itemCount - 2);
                    break;
            }

        }

        private void bindHeader(SpecialItem specialItem) {
            this.specialItem = specialItem;
            ImageLoader.loadImageAsync(headerImage, specialItem.poster);
            headerDescription.setText(specialItem.description);
        }

        /**
         * Every badge and colour is reset first because holders are recycled. Otherwise a row
         * reused from a bought or watched course would keep that look.
         */
        private void bindSpecialCourse(SpecialItem specialItem, int index) {
            this.specialItem = specialItem;
            Course course = specialItem.course;
            courseIndex.setText(index + "");
            courseName.setText(specialItem.courseName);
            courseDuration.setText(course.s_duration);
            freeStateIcon.setVisibility(View.GONE);
            courseBoughtIcon.setVisibility(View.GONE);
            playButton.setBackgroundResource(R.drawable.course_duration);

            courseName.setTextColor(getResources().getColor(R.color.font_color_black));
            courseIndex.setTextColor(getResources().getColor(R.color.font_color_black));

            // A purchased special marks every course as bought. For a paid special the free badge
            // wins over the bought badge. Courses in a free special show neither badge.
            if (special.hadBeenPurchased()) {
                //专辑已购买
                courseBoughtIcon.setVisibility(View.VISIBLE);
            } else if (!special.isFree()) {
                //专辑没有免费，判断课程是否免费
                if (course.isSpecialFree()) {
                    freeStateIcon.setVisibility(View.VISIBLE);
                } else if (1 == course.is_pay) {
                    //课程购买
                    courseBoughtIcon.setVisibility(View.VISIBLE);
                }
            }

            // Watched courses get dark gray name and number; others keep the black set above.
            if (1 == course.is_watched) {
                //已学
                courseName.setTextColor(getResources().getColor(R.color.font_color_darkgray));
                courseIndex.setTextColor(getResources().getColor(R.color.font_color_darkgray));
            }
        }

        private void initView(View rootView) {
            this.rootView = rootView;
            headerImage = (SimpleDraweeView) rootView.findViewById(R.id.special_poster);
            headerDescription = (TextView) rootView.findViewById(R.id.special_introduce);
            courseName = (TextView) rootView.findViewById(R.id.course_name);
            courseDuration = (TextView) rootView.findViewById(R.id.course_duration);
            freeStateIcon = (ImageView) rootView.findViewById(R.id.free_state_icon);
            playButton = (ImageView) rootView.findViewById(R.id.play_button);
            courseBoughtIcon = (ImageView) rootView.findViewById(R.id.course_bought_state);
            courseIndex = (TextView) rootView.findViewById(R.id.course_index);
        }

        /**
         * Opens the bound course with a request code so that a RESULT_OK return reloads the
         * special.
         */
        @Override
        public void onClick(View v) {
            CourseDetailActivity.show(SpecialActivity.this, specialItem.courseId, REQUEST_CODE_COURSE_DETAIL);
        }
    }

    /**
     * Shows the teachers of the latest bound teachers row; a null array counts as zero items.
     */
    class SpecialTeachersAdapter extends RecyclerView.Adapter<SpecialTeachersViewHolder> {

        Teacher[] teachers;

        @Override
        public int getItemCount() {
            return teachers != null ? teachers.length : 0;
        }

        @Override
        public void onBindViewHolder(SpecialTeachersViewHolder holder, int position) {
            holder.bindData(teachers[position]);
        }

        @Override
        public SpecialTeachersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SpecialTeachersViewHolder(LayoutInflater.from(SpecialActivity.this).inflate(R.layout.special_teacher_item, parent, false));
        }

        /**
         * Replaces the teacher array and writes the course count into the shared courseNum label.
         * The count is wrapped in a font tag, so only the number is coloured. Example: a courseNum
         * of "8" is rendered with just "8" highlighted.
         */
        void update(SpecialItem courseListItem) {
            teachers = courseListItem.teachers;
            String prefix = "共 <font color=#FF6765>";
            String suffix = "</font> 课时";
            courseNum.setText(Html.fromHtml(prefix + courseListItem.courseNum + suffix));
            notifyDataSetChanged();
        }


    }

    class SpecialTeachersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Teacher teacher;
        private View rootView;
        private SimpleDraweeView teacherAvatar;
        private TextView teacherName;

        public SpecialTeachersViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        /**
         * Keeps the teacher so a tap can open that teacher's page by user_id.
         */
        private void bindData(Teacher teacher) {
            this.teacher = teacher;
            ImageLoader.loadImageAsync(teacherAvatar, teacher.avatar);
            teacherName.setText(teacher.nickname);
        }

        private void initView(View rootView) {
            this.rootView = rootView;
            teacherAvatar = (SimpleDraweeView) rootView.findViewById(R.id.teacher_avatar);
            teacherName = (TextView) rootView.findViewById(R.id.teacher_name);
            // The listener is set once here rather than on each bind; onClick reads whichever
            // teacher was bound last.
            rootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            TeacherHomeActivity.showTeacherPage(SpecialActivity.this, teacher.user_id);
        }
    }

    /**
     * Each row fades in from transparent and slides down from one row height above over 100 ms.
     * The 0.5 delay means each next row starts 50 ms after the previous one, from first to last.
     */
    private LayoutAnimationController getListAnim() {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(100);
        set.addAnimation(animation);

        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(100);
        set.addAnimation(animation);

        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        return controller;
    }

}

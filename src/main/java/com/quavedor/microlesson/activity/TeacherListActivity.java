/*
 * Shows the user's followed teachers in a pull-to-refresh list and lets each row be opened or
 * unfollowed. A Fetcher loads pages through NetApi.getAttentionTeacherList and hands each parsed
 * page to TeacherAdapter. Page 0 replaces the adapter's list and later pages append. The empty
 * view is toggled from the first page's size and shown again when removals empty the list. Each
 * row's TeacherViewHolder puts an OnSwipeTouchListener on the row: a tap opens the teacher's page,
 * a left swipe slides in an unfollow button and a right swipe slides it out. Tapping unfollow
 * calls NetApi.unFollowUser and, on success, removes that teacher from the adapter.
 */
package com.quavedor.microlesson.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.BaseActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.FollowedTeachers;
import com.quavedor.microlesson.http.bean.Teacher;
import com.quavedor.microlesson.util.Fetcher;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.MLog;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TeacherListActivity extends BaseActivity implements
    View.OnClickListener {

  private TeacherAdapter adapter;

  private View emptyView;

  private CustomPullToRefreshListView refreshListView;

  private ListView teacherList;

  private TextView title;

  public static void show(Activity activity) {
    Intent intent = new Intent(activity, TeacherListActivity.class);
    activity.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_teacher_list);

    title = (TextView) findViewById(R.id.title_label);
    title.setText("关注的教师");

    // The shared title bar's search entry is hidden here, while its add entry is wired to the same
    // handler as the hot-teachers link.
    findViewById(R.id.search_item).setVisibility(View.GONE);
    findViewById(R.id.add_item).setOnClickListener(this);
    findViewById(R.id.find_hot_teachers).setOnClickListener(this);

    emptyView = findViewById(R.id.empty_view);

    refreshListView = (CustomPullToRefreshListView) findViewById(R.id.teacher_list);
    teacherList = refreshListView.getRefreshableView();
    adapter = new TeacherAdapter();
    teacherList.setAdapter(adapter);
    // Pull-down restarts loading from the first page through fetch, and pull-up asks for the next
    // page through fetchMore. Both paths end in the fetcher callbacks, which call
    // onRefreshComplete to stop the list's refresh indicator.
    refreshListView.setRefreshCallback(new CustomPullToRefreshListView.RefreshCallback() {
      @Override
      public void onPullDownToRefresh() {
        teacherFetcher.fetch();
      }

      @Override
      public void onPullUpToLoadMore() {
        teacherFetcher.fetchMore();
      }
    });
  }

  @Override
  public void onClick(View v) {
    // add_item and find_hot_teachers fall through to the same case, so both open
    // HotTeacherListActivity.
    switch (v.getId()) {
      case R.id.add_item:
      case R.id.find_hot_teachers:
        HotTeacherListActivity.show(TeacherListActivity.this);
        break;
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Reloading in onStart rather than onCreate refetches the first page every time the screen
    // becomes visible again, including on return from screens opened here.
    teacherFetcher.fetch();
  }

  /**
   * Owns the row data. Inside this class the name teacherList means the List of Teacher, not the
   * activity's ListView field of the same name.
   */
  class TeacherAdapter extends BaseAdapter {

    List<Teacher> teacherList = new ArrayList<Teacher>();

    @Override
    public int getCount() {
      return teacherList.size();
    }

    @Override
    public Teacher getItem(int position) {
      return teacherList.get(position);
    }

    @Override
    public long getItemId(int position) {
      // Ids are just positions, so they change whenever a row is removed or the list is replaced.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A view is inflated only when ListView offers none to recycle. The holder is kept in the
      // tag so a recycled view is rebound rather than searched again with findViewById.
      if (convertView == null) {
        convertView = LayoutInflater.from(TeacherListActivity.this).inflate(
            R.layout.teacher_list_item, parent, false);
        convertView.setTag(new TeacherViewHolder(convertView));
      }
      ((TeacherViewHolder) convertView.getTag()).bindItem(position);
      return convertView;
    }

    /**
     * remove the specified teacher from the list.
     *
     * @param position position of the teacher in the list
     */
    void remove(int position) {
      // The position must be in range for the current list. This method only ever shows the empty
      // view; hiding it again is left to the fetcher's success callback.
      teacherList.remove(position);
      notifyDataSetChanged();
      if (teacherList.isEmpty()) {
        emptyView.setVisibility(View.VISIBLE);
      }
    }

    /**
     * update the teacher list.
     *
     * @param teachers   teachers to append
     * @param clearFirst whether to clear the list before appending
     */
    void update(Teacher[] teachers, boolean clearFirst) {
      if (clearFirst) {
        teacherList.clear();
      }
      // Arrays.asList needs a non-null array, which the fetcher checks before calling. For
      // example, page 0 with 3 teachers after a list of 10 leaves 3 rows, and page 1 with 3
      // teachers leaves 13.
      teacherList.addAll(Arrays.asList(teachers));
      notifyDataSetChanged();
    }
  }

  /**
   * One holder lives per inflated row view and is rebound to different teachers as rows scroll.
   * The teacher and index fields therefore always describe the most recent bindItem call.
   */
  class TeacherViewHolder implements View.OnClickListener, HttpClient.HttpCallback {

    TextView teacherBrief;

    SimpleDraweeView teacherAvatar;

    TextView teacherLabel;

    /**
     * the position of the item in the list.
     */
    int index;

    /**
     * the teacher data.
     */
    Teacher teacher;

    /**
     * the view that contains all views..
     */
    private View rootView;

    /**
     * value holder for the width of the operation panel.
     */
    private int operationPanelWidth;

    /**
     * the view that shows the teacher info, it is translated along the x axis
     * to reveal the operation panel.
     */
    private View contentView;

    View unFollowButton;

    /**
     * a OnTouch listener for "SWIPE" action on touch screen.
     */
    private OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener() {
      // Reads the teacher field at tap time, so it opens whichever teacher is currently bound to
      // this recycled row.
      @Override
      public void onSingleTap() {
        TeacherHomeActivity.showTeacherPage(TeacherListActivity.this, teacher.user_id);
      }

      @Override
      public void onSwipeLeft() {
        showOperationPanel();
      }

      @Override
      public void onSwipeRight() {
        dismissOperationPanel();
      }
    };

    public TeacherViewHolder(View rootView) {
      this.rootView = rootView;
      this.rootView.setOnTouchListener(onSwipeTouchListener);

      // The unfollow button and the content view both move by this width, so the button ends up
      // exactly in the space the content vacates.
      operationPanelWidth = getResources().getDimensionPixelSize(R.dimen.teacher_item_operation_panel_width);
      contentView = rootView.findViewById(R.id.teacher_content_view);
      teacherAvatar = (SimpleDraweeView) rootView.findViewById(R.id.teacher_avatar);
      teacherLabel = (TextView) rootView.findViewById(R.id.teacher_name);
      teacherBrief = (TextView) rootView.findViewById(R.id.teacher_brief);

      unFollowButton = rootView.findViewById(R.id.un_follow_button);
      unFollowButton.setOnClickListener(this);
    }

    /**
     * dismiss the operation panel.
     */
    private void dismissOperationPanel() {
      // The button slides right from 0 to the panel width while the content returns to 0 at the
      // same time. Only this animation carries slideOutAnimatorListener, which hides the button
      // once it is off-screen.
      ObjectAnimator slideOutAnmi = ObjectAnimator.ofFloat(unFollowButton, "translationX", 0, operationPanelWidth);
      slideOutAnmi.addListener(slideOutAnimatorListener);
      AnimatorSet animatorSet = new AnimatorSet();
      ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "translationX", 0);
      animatorSet.playTogether(slideOutAnmi, animator);
      animatorSet.start();
    }

    /**
     * reset the default view
     */
    private void resetNormalView() {
      // Hides the button at once instead of animating it, because this runs when a recycled row is
      // rebound and must not show another row's open panel.
      unFollowButton.setVisibility(View.GONE);
      ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "translationX", 0);
      animator.start();
    }

    /**
     * show operation panel with animation.
     */
    private void showOperationPanel() {
      // The button must be made visible before sliding in, since the dismiss listener leaves it
      // GONE. The content moves left by the panel width while the button moves from the panel
      // width to 0.
      unFollowButton.setVisibility(View.VISIBLE);
      ObjectAnimator animator = ObjectAnimator.ofFloat(unFollowButton, "translationX", operationPanelWidth, 0);
      AnimatorSet animatorSet = new AnimatorSet();
      ObjectAnimator slideOutAnmi = ObjectAnimator.ofFloat(contentView, "translationX", -operationPanelWidth);
      animatorSet.playTogether(animator, slideOutAnmi);
      animatorSet.start();
    }

    private Animator.AnimatorListener slideOutAnimatorListener = new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        unFollowButton.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    };

    /**
     * bind data to views.
     *
     * @param index position of the item in the teacher list.
     */
    void bindItem(int index) {
      // Recycled rows may have been swiped open for their previous teacher, so the panel is closed
      // before the new data is bound.
      resetNormalView();
      // Saved as this row's position in the list.
      this.index = index;
      teacher = adapter.getItem(index);
      ImageLoader.loadImageAsync(teacherAvatar, teacher.avatar);
      teacherLabel.setText(teacher.nickname);
      teacherBrief.setText(teacher.teach_item);
    }

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.un_follow_button:
          // The teacher is captured now because the holder may be rebound to another teacher
          // before the response arrives.
          final Teacher target = teacher;
          NetApi.unFollowUser(target.user_id, new HttpClient.HttpCallback() {
            @Override
            public void onFailure(CommonProtocol protocol) {

            }

            @Override
            public void onSuccess(CommonProtocol protocol) {
              // The position is looked up again at response time, because refreshes or other
              // removals may have shifted or replaced the list. A result of -1, meaning the
              // teacher is no longer in the list, leaves it untouched.
              int position = adapter.teacherList.indexOf(target);
              if (position >= 0) {
                adapter.remove(position);
              }
            }
          });
          break;
      }
    }

    @Override
    public void onFailure(CommonProtocol protocol) {

    }

    @Override
    public void onSuccess(CommonProtocol protocol) {
      // Removes the row at the position saved by the last bindItem call, not the position looked
      // up by the unfollow handler.
      adapter.remove(index);
    }

  }

  //==================
  // Swipe detecting
  //==================

  static class OnSwipeTouchListener implements View.OnTouchListener {
    /**
     * The threshold is compared against MotionEvent coordinate deltas, so it is in pixels. It is
     * static, so it applies to every listener instance.
     */
    private static int min_distance = 100;
    private float downX, downY, moveX, moveY;
    private boolean swiped;


    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    public void onSingleTap() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      int action = MotionEventCompat.getActionMasked(event);
      switch (action) {
        // Returning true for the down event keeps this view receiving the rest of the gesture. The
        // swiped flag is reset so each new touch can fire one swipe.
        case MotionEvent.ACTION_DOWN:
          downX = event.getX();
          downY = event.getY();
          swiped = false;
          return true;
        case MotionEvent.ACTION_MOVE:
          moveX = event.getX();
          moveY = event.getY();

          // The deltas are down minus current. For example, a press at x=300 moving to x=150 gives
          // deltaX=150, which exceeds 100 and is positive, so onSwipeLeft fires. Moving to x=450
          // gives -150 and fires onSwipeRight.
          float deltaX = downX - moveX;
          float deltaY = downY - moveY;

          // horizontal swipe
          if (Math.abs(deltaX) > Math.abs(deltaY)) {
            // The swiped flag limits each gesture to a single swipe callback, however far the
            // finger keeps moving.
            if (!swiped && Math.abs(deltaX) > min_distance) {
              if (deltaX < 0) {
                this.onSwipeRight();
              } else {
                this.onSwipeLeft();
              }
              swiped = true;
            }
            // vertical swipe
          } else {
            if (!swiped && Math.abs(deltaY) > min_distance) {
              if (deltaY < 0) {
                this.onSwipeBottom();
              } else {
                this.onSwipeTop();
              }
              swiped = true;
            }
          }
          // Moves are consumed only once a swipe has fired, so shorter moves are left unhandled by
          // this listener.
          return swiped;
        case MotionEvent.ACTION_UP:
          // Any release without a recognised swipe counts as a tap, including moves shorter than
          // min_distance in both directions.
          if (!swiped) {
            onSingleTap();
            return true;
          }
          break;
        default:
          MLog.d("Event Action:", action + " | " + event.toString());
          break;
      }
      return false;
    }

  }


  //===============================
  // Fetcher for Teacher info list.
  //===============================

  private Fetcher teacherFetcher = new Fetcher(new Fetcher.OnFetchCallback() {
    @Override
    public int onFailure(int pageIndex, CommonProtocol protocol) {
      refreshListView.onRefreshComplete();
      return 0;
    }

    @Override
    public int onSuccess(int pageIndex, CommonProtocol protocol) {
      refreshListView.onRefreshComplete();
      FollowedTeachers followedTeachers = JsonUtil.json2Bean(protocol.info, FollowedTeachers.class);
      if (followedTeachers != null && followedTeachers.teachers != null) {
        // The empty view is shown only for an empty first page. A non-empty page hides it, and a
        // failed parse leaves it as it was.
        if (pageIndex == 0 && followedTeachers.teachers.length <= 0) {
          emptyView.setVisibility(View.VISIBLE);
        } else {
          emptyView.setVisibility(View.GONE);
        }
        adapter.update(followedTeachers.teachers, pageIndex == 0);
        // The number of teachers received goes back to the Fetcher. A parse failure or missing
        // array reports 0, the same as an empty page.
        return followedTeachers.teachers.length;
      }
      return 0;
    }
  }) {
    @Override
    protected void fetchData(int pageIndex, int pageCount, HttpClient.HttpCallback callback) {
      // The page index and page size chosen by the Fetcher are passed straight to the request, and
      // the Fetcher's callback receives the response.
      NetApi.getAttentionTeacherList(pageIndex, pageCount, callback);
    }
  };

}

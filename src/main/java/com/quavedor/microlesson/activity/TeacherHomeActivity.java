/*
 * Shows a teacher's profile page. onCreate reads the teacher id from the launching intent, binds
 * the header views and builds a four-tab pager whose fragments each receive that id, then requests
 * the profile to fill the name, counts, tags, gender icon and avatar. Every tap goes through the
 * one onClick switch. teacherInfo is shared state that stays null until the profile request
 * succeeds, and the avatar and follow taps do nothing before then. Back first closes the
 * request-type popup if it is open, and only then leaves the page.
 */
package com.quavedor.microlesson.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quavedor.microlesson.BaseFragmentActivity;
import com.quavedor.microlesson.Configs;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.chat.activity.ChatActivity;
import com.quavedor.microlesson.fragment.CourseFragment;
import com.quavedor.microlesson.fragment.FragmentDelegate;
import com.quavedor.microlesson.fragment.LiveFragment;
import com.quavedor.microlesson.fragment.TeacherIntroduceFragment;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Teacher;
import com.quavedor.microlesson.http.bean.TeacherInfo;
import com.quavedor.microlesson.timeline.TimelineListFragment;
import com.quavedor.microlesson.umeng.SnsUtil;
import com.quavedor.microlesson.util.DensityUtil;
import com.quavedor.microlesson.util.DialogUtil;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.ProgressUtil;
import com.quavedor.microlesson.widget.view.ViewMiddle;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class TeacherHomeActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * Used as the length of both zoom animations and as the delay before the picture zone is
	 * hidden, so the zone disappears just as the shrink ends.
	 */
	private static final int ANIMATION_DURATION = 300;

	/**
	 * The extra written by showTeacherPage and read first in onCreate.
	 */
	private static final String KEY_TEACHER_ID = "teacher_id";

	private SimpleDraweeView avatar;
	private TextView teacherName;
	private TextView teacherBrief;
	SimpleDraweeView teacherPicture;
	private View teacherPictureZone;
	private String teacherId;

	private TextView teacherTag;

	private TextView courseNum;

	private TextView askingNum;

	private TextView fansNum;

	private ImageView sex;

	private String tagsString;

	/**
	 * List order is tab order, since the adapter reads count, titles and pages from it. It is
	 * filled once in onCreate before the adapter is attached.
	 */
	private List<FragmentDelegate> fragmentList = new ArrayList<FragmentDelegate>();

	private TextView share;

	private TextView followButton;

	private PagerSlidingTabStrip tabs;

	private ViewPager pager;

	private ProfileAdapter adapter;

	private TextView askingButton;

	private ViewMiddle viewMiddle;

	private RelativeLayout layout;

	private PopupWindow popupWindow;

	/**
	 * Null until getTeacherInfo succeeds. After that, the follow callbacks update its attention
	 * and fans_num in place so the UI can be refreshed without refetching.
	 */
	private TeacherInfo teacherInfo;

	/**
	 * Labels handed to ViewMiddle. The chosen position decides which page opens in showFilterList.
	 */
	private String[] items = { "约讲题答疑", "约学习方法指导", "约1对1辅导" };

	private static final int ONE_TO_ONE_TEACH = 3;

	
	private void chat() {
		ProgressUtil.show(this, null);
		NetApi.bindEasymobFriend(teacherId, new HttpClient.HttpCallback() {

			@Override
			public void onSuccess(CommonProtocol responseProtocol) {
				ProgressUtil.dismiss();
				Teacher teacherBind = JsonUtil.json2Bean(responseProtocol.info, Teacher.class);
				Intent intent = new Intent(TeacherHomeActivity.this,ChatActivity.class);
				intent.putExtra("easymob_teacher_id", teacherBind.easymob_username);
				startActivity(intent);
			}

			@Override
			public void onFailure(CommonProtocol responseProtocol) {
				ProgressUtil.dismiss();				
			}
		});
	}

	private void getTeacherInfo() {
		tagsString = "";
		// On success the parsed bean replaces teacherInfo, which enables the avatar and follow
		// taps.
		NetApi.getTeacherInfo(teacherId, new HttpClient.HttpCallback() {

			@Override
			public void onSuccess(CommonProtocol responseProtocol) {
				teacherInfo = JsonUtil.json2Bean(responseProtocol.info,
						TeacherInfo.class);
				// The nickname replaces the layout's text only when it is non-empty.
				if (!TextUtils.isEmpty(teacherInfo.nickname)) {
					teacherName.setText(teacherInfo.nickname);
				}
				// attention == 1 means the current user already follows this teacher, and the
				// button shows the unfollow label.
				boolean isFollowed = teacherInfo.attention == 1;
				followButton.setText(isFollowed ? "取消关注" : "+ 关注");
				courseNum.setText("" + teacherInfo.course_num);
				askingNum.setText("" + teacherInfo.asking_num);
				teacherTag.setText(teacherInfo.tags);
				fansNum.setText("" + teacherInfo.fans_num);
				// Only sex == 1 selects the male icon. Any other value, including an unset 0,
				// shows the female icon.
				if (1 == teacherInfo.sex) {
					sex.setBackgroundResource(R.drawable.icon_male);
				} else {
					sex.setBackgroundResource(R.drawable.icon_female);
				}
				ImageLoader.loadImageAsync(avatar, teacherInfo.avatar);
			}

			// On failure teacherInfo stays null and the header keeps its layout defaults.
			@Override
			public void onFailure(CommonProtocol responseProtocol) {

			}
		});
	}

	/**
	 * Serves the fragments held in fragmentList instead of creating new ones. The page id is
	 * simply the position.
	 */
	class ProfileAdapter extends FragmentPagerAdapter {

		public ProfileAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return fragmentList.get(position).getTitle();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Fragment getItem(int position) {
			FragmentDelegate fragmentDelegate = fragmentList.get(position);
			// The id is set each time the pager asks for a page, so every fragment has it before
			// it is attached.
			fragmentDelegate.setTeacherId(teacherId);
			return fragmentDelegate;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing or empty teacher_id falls back to the "jump_to" extra.
		teacherId = getIntent().getStringExtra(KEY_TEACHER_ID);
		if (TextUtils.isEmpty(teacherId)) {
			teacherId = getIntent().getStringExtra("jump_to");
		}
		setContentView(R.layout.activity_teacher_home);
		teacherTag = (TextView) findViewById(R.id.teacher_tag);
		courseNum = (TextView) findViewById(R.id.course_num);
		askingNum = (TextView) findViewById(R.id.asking_num);
		fansNum = (TextView) findViewById(R.id.fans_num);
		sex = (ImageView) findViewById(R.id.sex);
		avatar = (SimpleDraweeView) findViewById(R.id.teacher_avatar);
		avatar.setOnClickListener(this);
		teacherName = (TextView) findViewById(R.id.teacher_name);
		share = (TextView) findViewById(R.id.share);
		teacherBrief = (TextView) findViewById(R.id.teacher_brief);
		findViewById(R.id.back_button).setOnClickListener(this);
		teacherPicture = (SimpleDraweeView) findViewById(R.id.teacher_picture);
		teacherPictureZone = findViewById(R.id.teacher_picture_zone);
		teacherPictureZone.setOnClickListener(this);
		
		share.setOnClickListener(this);
		
		followButton = (TextView) findViewById(R.id.follow_button);
		followButton.setOnClickListener(this);
		askingButton = (TextView) findViewById(R.id.asking_button);
		askingButton.setOnClickListener(this);

		
		findViewById(R.id.chatting_button).setOnClickListener(this);
		
		fragmentList.add(new TeacherIntroduceFragment());
		fragmentList.add(new CourseFragment());
		fragmentList.add(new TimelineListFragment());
		fragmentList.add(new LiveFragment());

		tabs = (PagerSlidingTabStrip) findViewById(R.id.profile_tabs);
		pager = (ViewPager) findViewById(R.id.profile_pager);
		// With the pager opening on item 1, a limit of 2 covers items 0 through 3, so all four
		// tabs stay alive once created.
		pager.setOffscreenPageLimit(2);
		adapter = new ProfileAdapter(getSupportFragmentManager());

		pager.setAdapter(adapter);
		// Opens on the second tab, which is the CourseFragment added above.
		pager.setCurrentItem(1);

		// The strip is bound after the adapter is set, because it reads the titles from the
		// pager's adapter.
		tabs.setViewPager(pager);

		getTeacherInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			onBackPressed();
			break;
		case R.id.teacher_avatar:
			// The enlarged picture needs the avatar URL from the loaded profile.
			if (teacherInfo == null) {
				break;
			}
			// The zone must be visible before the scale-in starts, or the animation would not
			// show.
			teacherPictureZone.setVisibility(View.VISIBLE);
			zoomIn();
			ImageLoader.loadImageAsync(teacherPicture, teacherInfo.avatar);
			break;
		case R.id.share:
			SnsUtil.postShare(TeacherHomeActivity.this, SnsUtil.ShareScene.TEACHER, null, teacherId);
			break;
		case R.id.follow_button:
			// The follow request is sent only when the profile has loaded and the teacher is not
			// yet followed (attention == 1 means followed). When it has loaded and the teacher is
			// followed, the tap goes to unfollow. Before it loads the tap does nothing.
			if (teacherInfo != null && teacherInfo.attention != 1) {
				NetApi.followUser(teacherId, new HttpClient.HttpCallback() {
					
					@Override
					public void onSuccess(CommonProtocol responseProtocol) {
						teacherInfo.attention = 1;
						followButton.setText("取消关注");
						// Pre-increment updates the stored count first, so a later unfollow
						// decrements from the shown value.
						fansNum.setText(""+(++teacherInfo.fans_num));
						// Runs only after the follow succeeded. The prize dialog appears only when
						// processData returns 1 for this lottery type.
						EarnLottery.FIRST_ATTEND_TEACHER.earnLottery(new HttpClient.HttpCallback() {
							
							@Override
							public void onSuccess(CommonProtocol responseProtocol) {
								System.out.println("lottery结果===="+EarnLottery.FIRST_ASKING.processData(responseProtocol.info));
								if(1==EarnLottery.FIRST_ATTEND_TEACHER.processData(responseProtocol.info)){
									DialogUtil.show(TeacherHomeActivity.this,
											"",
											"<font color=#333333>成功关注老师</font><br/><font color=#333333>获得</font><font color=#53D5DE>1</font><font color=#333333>次抽奖机会</font>",
											"去抽奖","暂不",new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													// The "go" button of the dialog opens the lottery
													// page in a web view.
													WebViewActivity.showWebView(TeacherHomeActivity.this, "", Configs.URL_LOTTERY, null, null);
												}
											});
								}
							}
							
							@Override
							public void onFailure(CommonProtocol responseProtocol) {
								System.out.println("状态不为1");
							}
						});
					}
					
					@Override
					public void onFailure(CommonProtocol responseProtocol) {
					}
				});
			} else if (teacherInfo != null) {
				NetApi.unFollowUser(teacherId, new HttpClient.HttpCallback() {

					@Override
					public void onSuccess(CommonProtocol responseProtocol) {
						// Mirrors the follow branch: resets attention so the next tap follows
						// again, and lowers the shown fan count by one.
						teacherInfo.attention = 0;
						followButton.setText("＋ 关注");
						fansNum.setText(""+(--teacherInfo.fans_num));
					}

					@Override
					public void onFailure(CommonProtocol responseProtocol) {
					}
				});
			}
			break;

		case R.id.asking_button:
			showFilterList();
			break;
		case R.id.chatting_button:
			ChatActivity.chat(this, teacherId);
			break;
		case R.id.teacher_picture_zone:
			zoomOut();
			break;
		default:
			break;
		}
	}

	private void zoomIn() {
		// Grows from zero to full size around a pivot at half the width and 15% of the height.
		// setFillAfter keeps the zone at full size when it ends.
		ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.15f);
		animation.setDuration(ANIMATION_DURATION);
		animation.setFillAfter(true);
		teacherPictureZone.startAnimation(animation);
	}

	private void zoomOut() {
		// Shrinks toward the same pivot. There is no fill-after here, because the delayed hide
		// below removes the zone at the moment the animation finishes.
		ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.15f);
		animation.setDuration(ANIMATION_DURATION);
		teacherPictureZone.startAnimation(animation);

		// hide the zone once the shrink animation has finished
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				teacherPictureZone.setVisibility(View.GONE);
			}
		}, ANIMATION_DURATION);
	}

	/**
	 * 打开老师主页
	 * 
	 * @param activity
	 * @param teacherId
	 */
	public static void showTeacherPage(Activity activity, String teacherId) {
		// Puts the id under KEY_TEACHER_ID, the extra onCreate reads first.
		Intent intent = new Intent();
		intent.setClass(activity, TeacherHomeActivity.class);
		intent.putExtra(KEY_TEACHER_ID, teacherId);
		activity.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// An open request popup takes the first Back press. Only when none is showing does Back
		// leave the page.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	private void showFilterList() {
		// A new ViewMiddle and container are built on every tap.
		viewMiddle = new ViewMiddle(TeacherHomeActivity.this);

		viewMiddle.setItems(items);
		viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {

			@Override
			public void getValue(int position, String value) {
				// A position equal to ONE_TO_ONE_TEACH opens the one-on-one page. Any other
				// position goes to the asking page, which receives that position.
				if (position == ONE_TO_ONE_TEACH) {
					OneOnOneActivity.show(TeacherHomeActivity.this, teacherId);
				} else {
					AskingActivity.show(TeacherHomeActivity.this, false, teacherId, position);
				}
				hidePopWindow();
			}

		});

		layout = new RelativeLayout(TeacherHomeActivity.this);
		LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(viewMiddle, rParams);
		layout.setBackgroundColor(ContextCompat
				.getColor(TeacherHomeActivity.this, R.color.transparent));
		// The window is created only on the first call. setFocusable(false) overrides the
		// constructor's true, so key events stay with the activity and onBackPressed can dismiss
		// it.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(layout,
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
		}

		// Tapping the asking button toggles the popup: it shows when hidden and dismisses when
		// showing.
		if (!popupWindow.isShowing()) {
			showPopup();
		} else {
			popupWindow.dismiss();
		}
	}

	private void showPopup() {
		// Anchored to the bottom of the window and lifted 60dp, converted to pixels for the
		// current screen density.
		popupWindow.showAtLocation(askingButton, Gravity.BOTTOM, 0,
				DensityUtil.dip2px(this, 60));
	}

	private void hidePopWindow() {
		// Guarded because the window does not exist until showFilterList has run once.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Share sign-ins started through SnsUtil come back here. The Umeng handler registered for
		// the request code, if there is one, finishes the authorization.
		UMSsoHandler ssoHandler = SnsUtil.getAuthController().getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent() calls see the newest intent. teacherId itself is read only in
		// onCreate.
		setIntent(intent);
	}

}

/*
 * Hosts the home screen: a four-tab pager and an optional full-screen splash overlay whose data
 * arrives as an intent extra. onCreate wires the splash so that a swipe up, or a 10-second timer
 * started once the poster has loaded, fades and slides it away, and a tap opens its jump target.
 * It then builds the tab delegates into the pager adapter, and redirectTo reads the tab index and
 * update flags from the intent. getPartnerInfo chains two network requests that end in a dialog.
 * initFragments must run before redirectTo, because redirectTo reads both the pager and the
 * delegate list; onNewIntent runs redirectTo again against the new intent.
 */
package com.quavedor.microlesson.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.quavedor.microlesson.MicroLessonApplication;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.control.JumpTo;
import com.quavedor.microlesson.fragment.DiscoveryFragmentNew;
import com.quavedor.microlesson.fragment.EventsFragmentNew;
import com.quavedor.microlesson.fragment.FeaturedFragment;
import com.quavedor.microlesson.fragment.MeFragment;
import com.quavedor.microlesson.fragment.TabFragmentDelegate;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Splash;
import com.quavedor.microlesson.http.bean.StudyPartner;
import com.quavedor.microlesson.jpush.JumpToAction;
import com.quavedor.microlesson.log.LogReporter;
import com.quavedor.microlesson.update.ApkUpdater;
import com.quavedor.microlesson.util.ImageLoader;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.MLog;
import com.quavedor.microlesson.util.SharedPreferencesUtil;
import com.quavedor.microlesson.util.ToastUtil;
import com.quavedor.microlesson.widget.OnSwipeListener;
import com.quavedor.microlesson.widget.view.CustomDialog;
import com.quavedor.microlesson.widget.view.viewpagerindicator.FixedTabPageIndicator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页
 */
public class MainActivity extends BaseEasymobActivity {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Extra key under which show(Activity, Splash) stores the splash. onCreate reads it back, and
     * initFragments forwards the same object to the featured tab's arguments under this key.
     */
    public static final String PARAM_KEY_SPLASH = "splash_info";
    /**
     * app更新的通知ID
     */
    private static final String FLAY_APP_UPDATE_NOTIFICATION = "1";
    /**
     * 福利活动到期的通知ID
     */
    private static final String WELFARE_ACTIVITY_OVER__NOTIFICATION = "2";

    /**
     * Extra key for the tab position; redirectTo reads it with a default of 0.
     */
    private static String INDEX = "index";
    /**
     * One delegate per tab in display order (featured, discovery, events, me), filled once by
     * initFragments. The adapter reads it by position, and redirectTo uses its size as the upper
     * bound for the tab index.
     */
    private List<TabFragmentDelegate> fragmentDelegates = new ArrayList<>();
    private View splashPanel;
    private SimpleDraweeView splashPicture;
    private ViewPager pager;
    private Splash splash;
    /**
     * Set by the first startSplashUpAnimation call so that the swipe and the 10-second timer
     * cannot both run the animation.
     */
    private boolean animationStarted;
    private boolean updateShift;
    private FixedTabPageIndicator indicator;

    /**
     * Requested tab position, overwritten from the current intent each time redirectTo runs.
     */
    private int index;

    /**
     * True during the 2-second window after a first back press; a second press inside that window
     * exits.
     */
    private boolean doubleBackToExitPressedOnce;

    /**
     * Finishes the calling activity after starting this one, so pressing back from the home screen
     * does not return to it.
     */
    public static void show(Activity activity, Splash splash) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(PARAM_KEY_SPLASH, splash);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Leaves the caller on the back stack. An index of 0, or one outside the tab range, leaves the
     * pager on its current page (see redirectTo).
     */
    public static void show(FragmentActivity activity, int index) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(INDEX, index);
        activity.startActivity(intent);
    }


    /**
     * Routes a view click through the same double-press exit logic as the hardware back key.
     */
    public void back(View view) {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from settings matters here: it launches StartActivity and
        // finishes this one, so the home screen is rebuilt from scratch.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case SettingsActivity.REQUEST_CODE_SETTINGS:
                    startActivity(new Intent(this, StartActivity.class));
                    this.finish();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            ToastUtil.show(getString(R.string.double_click_back_to_exit));
            // After 2000 ms the flag clears, so a later single press only shows the toast again
            // instead of exiting.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        splashPanel = findViewById(R.id.splash_panel);
        splashPicture = (SimpleDraweeView) findViewById(R.id.splash_picture);

        Intent intent = getIntent();
        if (intent != null) {
            // When no splash extra is present, no swipe listener is attached and no poster is
            // requested, so the panel stays hidden by keepNormalUI below.
            splash = intent.getParcelableExtra(MainActivity.PARAM_KEY_SPLASH);
            if (splash != null) {
                // Only an upward swipe dismisses the splash; swipes in the other three directions
                // do nothing.
                splashPanel.setOnTouchListener(new OnSwipeListener(this) {
                    @Override
                    public void onSwipeBottom() {
                    }

                    @Override
                    public void onSwipeLeft() {
                    }

                    @Override
                    public void onSwipeRight() {
                    }

                    @Override
                    public void onSwipeTop() {
                        startSplashUpAnimation();
                    }
                });
                prepareToShowSplash(splash.poster);
            }
        }

        // A tap opens the splash's jump target only when jump_to is non-empty, and hides the panel
        // first.
        splashPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(splash.jump_to)) {
                    keepNormalUI();
                    JumpTo.jumpTo(MainActivity.this,splash.jump_type,splash.jump_to);
                }
            }
        });

        // Keeps the splash hidden until the poster has decoded; onFinalImageSet in
        // prepareToShowSplash is what makes it visible.
        keepNormalUI();

        initFragments();

        MicroLessonApplication.checkToShowPrompt(this);

        // Runs after initFragments because it checks the index against fragmentDelegates.size()
        // and calls pager.setCurrentItem.
        redirectTo();

        getPartnerInfo();

        showWelfareActivityOverDialog();

        //App启动上报：
        Map<String,String> map = new HashMap<>();
        // Reports the launch with the stored media_id, or "default" when none has been saved.
        map.put("media_channel", SharedPreferencesUtil.getString("media_id", "default"));
        LogReporter.send("launch", map);
    }

    /**
     * 显示福利活动到期的对话框
     */
    private void showWelfareActivityOverDialog() {
        // getStringExtra returns null when the extra is absent, and equals(null) is false, so the
        // dialog appears only when jump_to is exactly the welfare notification ID.
        boolean isSatisfy = WELFARE_ACTIVITY_OVER__NOTIFICATION.equals(getIntent().getStringExtra("jump_to"));
        if (!isSatisfy){
            return;
        }
        final CustomDialog dialog = new CustomDialog(MainActivity.this);
        // This dialog's only button just dismisses it.
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setTitle("新手特权已到期");
        dialog.setDialogBody("更多活动, 敬请期待");
        dialog.setEnterText("确定");

        dialog.show();
    }

    /**
     * 显示有小伙伴免费买单的提示对话框
     */
    private void promptToFreeLearning() {
        // Reached only after confirmFreeToLearn succeeds. The button opens the purchased-course
        // list and then closes the dialog.
        final CustomDialog dialog = new CustomDialog(MainActivity.this);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyCourseActivity.show(MainActivity.this, MyCourseActivity.CourseType.PURCHASED);
                dialog.dismiss();
            }
        });

        dialog.setDialogBody("有小伙伴为你免费买单啦^^");
        dialog.setEnterText("快去看看！");

        dialog.show();
    }

    private void prepareToShowSplash(String splashUrl) {
        // Only the final image changes the UI. A null ImageInfo, an intermediate image or a
        // failure all leave the panel hidden, so a poster that fails to load is never shown.
        BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(
                    String id,
                    @Nullable ImageInfo imageInfo,
                    @Nullable Animatable anim) {
                if (imageInfo == null) {
                    return;
                }
                // Once the poster is decoded, the panel is shown and a 10,000 ms timer on the main
                // looper schedules the dismiss animation, so the splash leaves on its own if the
                // user never swipes.
                splashPanel.setVisibility(View.VISIBLE);
                ImageLoader.loadImageAsync(splashPicture, splash.poster);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startSplashUpAnimation();
                    }
                }, 10000);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                MLog.d(TAG, "Intermediate image received");
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
            }
        };
        // The poster is fetched through this controller; the panel becomes visible only through
        // the listener above.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener)
                .setUri(Uri.parse(splashUrl))
                .build();
        splashPicture.setController(controller);
    }

    private void startSplashUpAnimation() {
        // Guard that makes repeated calls from the swipe handler and the timer no-ops after the
        // first.
        if (animationStarted) {
            return;
        }
        animationStarted = true;
        AnimatorSet animatorSet = new AnimatorSet();
        // Fades to 0 over 1000 ms after a 500 ms delay, so the fade spans 500–1500 ms and ends
        // together with the 1500 ms slide below.
        ValueAnimator alphaAnimator = ObjectAnimator.ofFloat(splashPanel, "alpha", 0.0F);
        alphaAnimator.setDuration(1000);
        alphaAnimator.setInterpolator(new AccelerateInterpolator());
        alphaAnimator.setStartDelay(500);

        animatorSet.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                // Sets the panel to GONE once both animations end; a view at alpha 0 would still
                // take touches and clicks.
                keepNormalUI();
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {
            }
        });

        // Runs the fade and a 1500 ms slide upward by 888 px at the same time.
        animatorSet.playTogether(alphaAnimator, ObjectAnimator.ofFloat(splashPanel, "translationY", -888.0F).setDuration(1500));
        animatorSet.start();
    }

    private void keepNormalUI() {
        // GONE, rather than INVISIBLE, removes the panel from layout as well as from touch
        // handling.
        splashPanel.setVisibility(View.GONE);
    }

    /**
     * 初始化各个 Tab 的 Fragment
     */
    private void initFragments() {
        // Only the featured tab gets arguments; they carry the splash, which may be null.
        Bundle featuredParams = new Bundle();
        featuredParams.putParcelable(PARAM_KEY_SPLASH, splash);

        TabFragmentDelegate delegate = new TabFragmentDelegate(
                FeaturedFragment.class,
                featuredParams,
                R.drawable.tab_icon_featured,
                R.string.tab_featured_label);
        fragmentDelegates.add(delegate);

        delegate = new TabFragmentDelegate(
                DiscoveryFragmentNew.class,
                null,
                R.drawable.tab_icon_discover,
                R.string.tab_discovery_label);
        fragmentDelegates.add(delegate);

        delegate = new TabFragmentDelegate(
                EventsFragmentNew.class,
                null,
                R.drawable.tab_icon_events,
                R.string.tab_events_label);
        fragmentDelegates.add(delegate);

        delegate = new TabFragmentDelegate(
                MeFragment.class,
                null,
                R.drawable.tab_icon_me,
                R.string.tab_me_label);
        fragmentDelegates.add(delegate);

        MainTabAdapter tabAdapter = new MainTabAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.content_pager);
        // With four tabs, a limit of 3 keeps every tab's fragment alive from any page, so
        // switching tabs does not recreate them.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(tabAdapter);

        indicator = (FixedTabPageIndicator) findViewById(R.id.main_tab);
        indicator.setViewPager(pager);
        indicator.setCurrentItem(index);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because redirectTo reads getIntent(); without it, redirectTo would
        // re-read the launch intent instead of the new extras.
        setIntent(intent);
        redirectTo();
    }

    //检查更新，看是不是要跳到指定的Tab
    private void redirectTo() {
        Intent intent = getIntent();
        // Only 1 to size-1 moves the pager. For example, index 3 with four delegates selects the
        // me tab, while 0 or 4 leaves the current page unchanged.
        index = intent.getIntExtra(INDEX, 0);
        if (index > 0 && index < fragmentDelegates.size()) {
            pager.setCurrentItem(index);
        }

        ApkUpdater updater = new ApkUpdater();
        boolean force = false;
        // A forced update needs both extras to match: jump_type must equal APP_UPDATE's ordinal
        // and jump_to must equal the update notification ID. Any other intent runs a non-forced
        // check.
        if (JumpToAction.APP_UPDATE.ordinal() == intent.getIntExtra("jump_type",0)){
            force = FLAY_APP_UPDATE_NOTIFICATION.equals(intent.getStringExtra("jump_to"));
        }
        updater.checkToUpdate(MainActivity.this, force);
    }

    /**
     * 获取学习伙伴，如果有就确认免费学习
     */
    private void getPartnerInfo() {
        NetApi.getStudyPartnerInfo(new HttpClient.HttpCallback() {
            @Override
            public void onFailure(CommonProtocol protocol) {

            }

            @Override
            public void onSuccess(CommonProtocol protocol) {
                // The info payload is parsed as a StudyPartner array; a null or empty result skips
                // the confirmation request.
                StudyPartner[] partners = JsonUtil.json2Bean(protocol.info, StudyPartner[].class);

                if (partners != null && partners.length > 0) {
                    // The confirmation request is sent only after the first request succeeds. Both
                    // failure callbacks do nothing, so the dialog appears only when both requests
                    // succeed.
                    NetApi.confirmFreeToLearn(partners, new HttpClient.HttpCallback() {
                        @Override
                        public void onFailure(CommonProtocol protocol) {

                        }

                        @Override
                        public void onSuccess(CommonProtocol protocol) {

                            promptToFreeLearning();

                        }
                    });

                }
            }
        });
    }

    /**
     * Serves fragments, icons and labels by position from fragmentDelegates; FixedTabPageIndicator
     * reads the icon and label methods to draw each tab.
     */
    class MainTabAdapter extends FragmentPagerAdapter implements FixedTabPageIndicator.CustomTabPagerAdapter {

        public MainTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            TabFragmentDelegate delegate = fragmentDelegates.get(position);
            // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment
            // for this position, so the delegate builds a new instance on each call.
            return delegate.buildFragmentInstance(MainActivity.this);
        }

        @Override
        public int getIconResId(int position) {
            TabFragmentDelegate delegate = fragmentDelegates.get(position);
            return delegate.getIconResId();
        }

        @Override
        public int getLabelResId(int position) {
            TabFragmentDelegate delegate = fragmentDelegates.get(position);
            return delegate.getLabelResId();
        }

        @Override
        public int getCount() {
            return fragmentDelegates.size();
        }
    }


}

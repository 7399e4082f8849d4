/*
 * Runs a timed rocket-launch mini game whose circular gauge steps through six preset levels before
 * the result is shown. onCreateView starts countDownTimer; each tick animates the gauge to the
 * next level's value and records its percent. The gauge listener copies the value into distance
 * and, one tick later, onto the speed board. launch(), called by the button or when the timer
 * ends, stops the timer, flies the rocket off screen and then opens LaunchingResultFragment with
 * the current distance and percent. The launched flag keeps launch() to a single run while the
 * view is shown.
 */
package com.quavedor.microlesson.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.quavedor.microlesson.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.Random;

public class LaunchingAnimationFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = LaunchingAnimationFragment.class.getSimpleName();
    /**
     * 20 s at 300 ms per tick gives about 66 ticks, so the six levels cycle roughly eleven times.
     */
    static final long MILLIS_IN_FUTURE = 20 * 1000;
    static final long CD_INTERVAL = 300;
    static final int PROGRESS_MAX_VALUE = 1919;
    static final int MSG_WHAT_UPDATE_SPEED = 1;
    private View rootView;
    private boolean launched;
    private CircleProgressView circleProgressView;
    private View rocketSpirit;
    private int distance;
    private int percent;
    private TextView speedBoard;

    enum ProgressLevel {
        LEVEL_0 {
            @Override
            int levelInPercent() {
                return LEVEL_ZERO;
            }
        },
        LEVEL_1 {
            @Override
            int levelInPercent() {
                return 20;
            }
        },
        LEVEL_2 {
            @Override
            int levelInPercent() {
                return 40;
            }
        },
        LEVEL_3 {
            @Override
            int levelInPercent() {
                return 60;
            }
        },
        LEVEL_4 {
            @Override
            int levelInPercent() {
                return 80;
            }
        },
        LEVEL_5 {
            @Override
            int levelInPercent() {
                return LEVEL_MAX;
            }
        };
        abstract int levelInPercent();
        private static final int LEVEL_ZERO = 0;
        private static final int LEVEL_MAX = 100;
        /**
         * Levels strictly between 0 and 100 are lowered by 6 to 10 points, since nextInt(5) - 10
         * lies in -10..-6; LEVEL_1's 20, for example, becomes 10..14. Results at or below 0 are
         * clamped to 0, while 0 and 100 are returned unchanged.
         */
        int getRealLevel() {
            int level = levelInPercent();
            if (level != LEVEL_ZERO && level != LEVEL_MAX) {
                Random r = new Random();
                level += (r.nextInt(5) - 10);
            }
            return level <= 0 ? LEVEL_ZERO : level;
        }
    }

    int levelCount = -1;
    /**
     * Value of the progress level at the given index, in range 0 to PROGRESS_MAX_VALUE.
     */
    int getProgressValue(int index) {
        // The index wraps modulo six, so ticks 0, 6, 12 and so on all use LEVEL_0. A real level of
        // 52 scales to 52 * 1919 / 100 = 997 in integer arithmetic.
        return ProgressLevel.values()[(index % getLevelCount())].getRealLevel() *
                PROGRESS_MAX_VALUE / 100;
    }

    private int index = 0;
    /**
     * Lazily caches the number of ProgressLevel constants; the starting value of -1 forces the
     * first call to compute it.
     */
    int getLevelCount() {
        if (levelCount <= 0) {
            levelCount = ProgressLevel.values().length;
        }
        return levelCount;
    }

    private void launch() {
        if (launched) {
            return;
        }
        // The timer is cancelled so that no further tick moves the gauge or changes percent during
        // the flight.
        countDownTimer.cancel();
        AnimatorSet set = new AnimatorSet();
        // The fade and a 1200-pixel rise play together for 2500 ms.
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(rocketSpirit, "alpha", 0.0f).setDuration(2500);
        ValueAnimator mover = ObjectAnimator.ofFloat(rocketSpirit, "translationY", -1200).setDuration(2500);
        mover.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rocketSpirit.setVisibility(View.GONE);
                FragmentActivity activity = getActivity();
                // The fragment may no longer be attached after the 2.5 s flight, and then there is
                // no activity to show the result in.
                if (activity == null) {
                    return;
                }
                LaunchingResultFragment.show(activity, distance, percent);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.playTogether(valueAnimator, mover);
        set.start();
        launched = true;
    }

    public static void show(FragmentActivity fragmentActivity) {
        Fragment fragment = new LaunchingAnimationFragment();
        fragmentActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_launching_platform, null);
        speedBoard = (TextView) rootView.findViewById(R.id.speed_value);
        rocketSpirit = rootView.findViewById(R.id.rocket);
        circleProgressView = (CircleProgressView) rootView.findViewById(R.id.circleView);
        circleProgressView.setMaxValue(PROGRESS_MAX_VALUE);
        circleProgressView.setOnProgressChangedListener(new CircleProgressView.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(float value) {
                distance = (int) value;
                updateSpeed(value);
            }
        });
        rootView.findViewById(R.id.launch_button).setOnClickListener(this);
        countDownTimer.start();
        return rootView;
    }

    private CountDownTimer countDownTimer = new CountDownTimer(MILLIS_IN_FUTURE, CD_INTERVAL) {
        @Override
        public void onTick(long millisUntilFinished) {
            int progress = getProgressValue(index++);
            circleProgressView.setValueAnimated(progress, CD_INTERVAL);
            // percent is recomputed from the scaled value, so 997 * 100 / 1919 = 51, and integer
            // division can leave it a point below the real level.
            percent = progress * 100 / PROGRESS_MAX_VALUE;
        }

        @Override
        public void onFinish() {
            launch();
        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.launch_button:
                launch();
                break;
        }
    }

    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_UPDATE_SPEED:
                    speedBoard.setText(msg.arg1 + "");
                    break;
            }
        }
    };

    private void updateSpeed(float progress) {
        // The reading is posted CD_INTERVAL later, so the speed board lags the gauge by one tick.
        Message msg = uiHandler.obtainMessage(MSG_WHAT_UPDATE_SPEED, (int)progress, 0);
        uiHandler.sendMessageDelayed(msg, CD_INTERVAL);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the flag on each start, so a new launch is possible after returning from the
        // result screen through the back stack. index is a field and is not reset, so the level
        // cycle continues where it stopped.
        launched = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Marks the view as gone, so a later timer finish or click returns from launch() without
        // animating views that are no longer shown.
        launched = true;
    }
}

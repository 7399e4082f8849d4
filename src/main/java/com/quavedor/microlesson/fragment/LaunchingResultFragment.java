/*
 * Shows the outcome of the launch game as styled text, built from the distance and percent that
 * LaunchingAnimationFragment passes in through the arguments. show() pushes this fragment onto the
 * back stack, so the retry button's back press returns to the animation screen. The end button
 * closes the activity and opens InvitationRecordActivity.
 */
package com.quavedor.microlesson.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.InvitationRecordActivity;

import java.util.Random;

public class LaunchingResultFragment extends Fragment implements View.OnClickListener {
    private static final String ARGS_KEY_DISTANCE = "distance";
    private static final String ARGS_KEY_PERCENT = "percent";
    private int distance, percent;

    private View rootView;
    /**
     * Returns a random count in 199..998, drawn anew on every call.
     */
    private int getTeacherSum() {
        Random r = new Random();
        int random = r.nextInt(800);
        return random + 199;
    }

    public static void show(FragmentActivity fragmentActivity, int distance, int percent) {
        Fragment fragment = new LaunchingResultFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_KEY_DISTANCE, distance);
        args.putInt(ARGS_KEY_PERCENT, percent);
        fragment.setArguments(args);
        fragmentActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack("launching-game-result")
                .commitAllowingStateLoss();
    }

    public Spanned getMileage() {
        // The teacher figure is the random total scaled by percent in integer arithmetic, so a
        // total of 500 with percent 51 shows 255. The colours and sizes come from the inline font
        // and big tags.
        return Html.fromHtml("约讲号本次飞行 <font color=\"#FF6765\"><big>" +
                distance +
                "</big></font> 公里<br>将你的约讲传送给了<br><font color=\"#FF6765\"><big>" +
                getTeacherSum() * percent / 100 +
                "</big></font> 位老师<br>占老师总数的 <font color=\"#FF6765\"><big>" +
                percent +
                "</big></font>%");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_launching_result, null);
        TextView mileageBoard = (TextView) rootView.findViewById(R.id.mileage);
        mileageBoard.setText(getMileage());
        rootView.findViewById(R.id.retry_button).setOnClickListener(this);
        rootView.findViewById(R.id.end_game).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.end_game:
                // finish() only requests closing, so getActivity() still returns the activity when
                // the record screen is started.
                getActivity().finish();
                InvitationRecordActivity.show(getActivity());
                break;
            case R.id.retry_button:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments are assumed present, as set by show(); a fragment built any other way has none
        // to read.
        distance = args.getInt(ARGS_KEY_DISTANCE);
        percent = args.getInt(ARGS_KEY_PERCENT);
    }
}

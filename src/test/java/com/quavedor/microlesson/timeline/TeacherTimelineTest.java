/*
 * Drives the teacher pages against the shared stub server, signing in under a clock-derived number
 * before each test. The first test follows a teacher from their home page, then expects the
 * teacher in the followed list and one of their posts in the events tab of a launched app. The
 * second test opens a home page offline and taps the avatar. The third opens a post's detail page,
 * writes a comment through the feedback composer, and expects the comment under the post.
 * Activities are built with Robolectric or reached through AppDriver, and each network reply is
 * awaited rather than assumed.
 */
package com.quavedor.microlesson.timeline;

import static com.quavedor.microlesson.testing.Await.await;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.FeedbackActivity;
import com.quavedor.microlesson.activity.MainActivity;
import com.quavedor.microlesson.activity.TeacherHomeActivity;
import com.quavedor.microlesson.activity.TeacherListActivity;
import com.quavedor.microlesson.fragment.EventsFragmentNew;
import com.quavedor.microlesson.testing.AppDriver;
import com.quavedor.microlesson.testing.StubServerRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(StubServerRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TeacherTimelineTest {

    @Before
    public void signIn() throws Exception {
        // The prefix is followed by the clock's nanoseconds modulo 10^8, zero-padded to eight
        // digits; for example, nanoTime 9876543210123 leaves 43210123, giving "13043210123". A new
        // number per test keeps each test's follows and comments apart in the server's store,
        // which lives for the whole JVM.
        AppDriver.signIn("130" + String.format("%08d", System.nanoTime() % 100000000L));
    }

    /**
     * AppDriver.texts collects the texts under the window's decor view, and contains matches a
     * whole entry, so text that is only part of a longer string does not count.
     */
    private static boolean shows(Activity activity, String text) {
        return AppDriver.texts(activity.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void aFollowedTeacherIsListedAndBringsTheirTweetsToTheEventsTab() throws Exception {
        // The "teacher_id" extra picks the teacher; a newly signed-in user starts out not
        // following this one, so the follow label must show first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherHomeActivity.class).putExtra("teacher_id", "504");
        Activity home = Robolectric.buildActivity(TeacherHomeActivity.class, intent).setup().get();
        TextView follow = (TextView) home.findViewById(R.id.follow_button);
        // The label is awaited before the click because the button's state comes from the server's
        // reply. The change to the other label after the click shows that the follow went through.
        await(() -> "+ 关注".equals(follow.getText().toString()));
        follow.performClick();
        await(() -> "取消关注".equals(follow.getText().toString()));

        // A new list activity loads the followed teachers from the server, so finding the name
        // there proves the follow was stored on the server, not just on the button.
        Activity followed = Robolectric.buildActivity(TeacherListActivity.class).setup().get();
        await(() -> shows(followed, "陈晓"));

        AppDriver app = AppDriver.launch();
        app.until(() -> app.current() instanceof MainActivity);
        app.until(() -> {
            // Every fragment is checked on each poll because the tabs may still be attaching;
            // returning false makes the wait poll again.
            for (Fragment tab : ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments()) {
                if (tab instanceof EventsFragmentNew && AppDriver.texts(tab.getView()).contains("高考导数题型总结，收好不谢。")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void theAvatarOfATeacherWhoseProfileDidNotComeShowsNothing() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cleared before the activity is built, so the profile request fails from
        // the start.
        shadowOf(network).setActiveNetworkInfo(null); // offline: the profile request fails
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherHomeActivity.class).putExtra("teacher_id", "504");
        Activity home = Robolectric.buildActivity(TeacherHomeActivity.class, intent).setup().get();
        // The tap comes with nothing awaited: with no profile, the picture zone must not become
        // VISIBLE, and GONE or INVISIBLE both pass.
        home.findViewById(R.id.teacher_avatar).performClick();
        assertNotEquals(View.VISIBLE, home.findViewById(R.id.teacher_picture_zone).getVisibility());
    }

    @Test
    public void aCommentOnATweetAppearsUnderIt() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        TimelineDetailActivity.show(caller, "502", "4002");
        // The plain caller only receives the intent that TimelineDetailActivity.show starts;
        // building the detail page from that intent uses exactly the extras show puts in.
        Activity tweet = Robolectric.buildActivity(TimelineDetailActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        await(() -> shows(tweet, "英语每日一句：Practice makes perfect."));

        tweet.findViewById(R.id.timeline_comment).performClick();
        // The comment button starts the composer for a result; the test builds FeedbackActivity
        // from that very intent, then types, submits and waits until the composer finishes.
        Intent composer = shadowOf(tweet).getNextStartedActivityForResult().intent;
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class, composer).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_input)).setText("每天一句，坚持打卡");
        feedback.findViewById(R.id.submit_button).performClick();
        await(feedback::isFinishing);
        // The result carries RESULT_CANCELED and no data, so the comment's text has to reach the
        // page from the server.
        shadowOf(tweet).receiveResult(composer, Activity.RESULT_CANCELED, null);
        await(() -> shows(tweet, "每天一句，坚持打卡"));
    }
}

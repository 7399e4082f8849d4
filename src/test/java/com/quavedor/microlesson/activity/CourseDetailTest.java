/*
 * Opens the course detail screen against the stub server and checks what it loads and sends:
 * course info and comments, likes and favourites stored per user, comments from the feedback
 * composer, and comment paging on pull-up. Each test signs in a fresh user first. open() blocks
 * until the list has its first item. comment() drives the composer that the discuss button starts,
 * and keeps its intent so a result can be sent back to the detail screen.
 */
package com.quavedor.microlesson.activity;

import static com.quavedor.microlesson.testing.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.testing.Answer;
import com.quavedor.microlesson.testing.AppDriver;
import com.quavedor.microlesson.testing.StubServerRunner;
import com.quavedor.microlesson.widget.view.CustomPullToRefreshRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Catalogue;
import stubserver.StubServer;

@RunWith(StubServerRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CourseDetailTest {
    private String uid;
    /**
     * Intent of the composer that comment() last opened; receiveResult needs it to match the
     * pending request.
     */
    private Intent composer;

    @Before
    public void signIn() throws Exception {
        uid = AppDriver.signIn("133" + String.format("%08d", System.nanoTime() % 100000000L)).get("user_id").getAsString();
    }

    private static Activity open(String courseId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class)
                .putExtra("course_id", courseId);
        Activity detail = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
        // Waits only for the first item; later waits for more than one item take it as the course
        // info ahead of the comments.
        await(() -> list(detail).getAdapter().getItemCount() > 0);
        return detail;
    }

    private static RecyclerView list(Activity detail) {
        return ((CustomPullToRefreshRecyclerView) detail.findViewById(R.id.course_list)).getRefreshableView();
    }

    /** A comment by the signed-in user, posted through the app's API. */
    private static void post(String courseId, String text) throws Exception {
        Answer posted = new Answer();
        NetApi.postComment(courseId, text, posted);
        posted.info();
    }

    /** The composer opened by the discuss button, with the text typed and submitted. */
    private Activity comment(Activity detail, String text) {
        detail.findViewById(R.id.discuss_button).performClick();
        // The discuss button starts the composer for a result; its intent builds FeedbackActivity
        // here and later addresses the result.
        composer = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class, composer).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_input)).setText(text);
        feedback.findViewById(R.id.submit_button).performClick();
        return feedback;
    }

    @Test
    public void aCourseOpensWithItsInfoAndComments() throws Exception {
        post("2001", "讲得很清楚，终于会移项了。");
        Activity detail = open("2001");
        // More than one item means at least one comment has loaded after the info item.
        await(() -> list(detail).getAdapter().getItemCount() > 1);
        List<String> texts = AppDriver.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("一元一次方程的解法") && texts.contains("王静")
                && texts.contains("讲得很清楚，终于会移项了。"));
    }

    @Test
    public void likeAndFavouriteAreKeptByTheServerAndShownOnTheNextOpen() throws Exception {
        Activity detail = open("2008");
        detail.findViewById(R.id.like_button).performClick();
        detail.findViewById(R.id.favorite_button).performClick();
        await(() -> detail.findViewById(R.id.like_button).isSelected() && detail.findViewById(R.id.favorite_button).isSelected());
        // Both marks must be on the server under the signed-in user's id, not only on the buttons,
        // and the second open() reads them back.
        assertTrue(Catalogue.set(StubServer.shared().store, "course_likes", "2008").contains(uid));
        assertTrue(Catalogue.set(StubServer.shared().store, "course_favourites", "2008").contains(uid));

        Activity again = open("2008");
        assertTrue(again.findViewById(R.id.like_button).isSelected());
        assertTrue(again.findViewById(R.id.favorite_button).isSelected());
    }

    @Test
    public void anEmptyCommentIsNotSent() throws Exception {
        int before = Catalogue.list(StubServer.shared().store, "course_comments").size();
        // Whitespace-only text counts as empty: a toast shows, the composer stays open and the
        // stored comment count does not change.
        Activity feedback = comment(open("2003"), "   ");
        assertEquals(feedback.getString(R.string.invalid_submit_content), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertEquals(before, Catalogue.list(StubServer.shared().store, "course_comments").size());
    }

    @Test
    public void aPostedCommentComesFirstInTheList() throws Exception {
        Activity detail = open("2001");
        Activity feedback = comment(detail, "这节课很有用");
        await(feedback::isFinishing);
        // The result arrives as RESULT_CANCELED with no data, yet the list must still show the new
        // comment at position 1, right after the item at 0.
        shadowOf(detail).receiveResult(composer, Activity.RESULT_CANCELED, null);
        await(() -> "这节课很有用".equals(((TextView) list(detail).findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.comment_content)).getText().toString()));
    }

    @Test
    public void aCommentWrittenAfterThePhoneTurnsIsStillSent() throws Exception {
        Activity detail = open("2004");
        detail.findViewById(R.id.discuss_button).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        // recreate() rebuilds the composer, as a rotation would, before any text is typed;
        // submitting must still finish it.
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().recreate().get();
        ((EditText) feedback.findViewById(R.id.feedback_input)).setText("转过屏再写");
        feedback.findViewById(R.id.submit_button).performClick();
        await(feedback::isFinishing);
    }

    @Test
    public void pullingUpPastTheFirstPageAppendsTheNextComments() throws Exception {
        // 21 comments: the first page shows 20 of them plus the info item, 21 items in all, and
        // the pull-up must fetch the 21st comment, making 22.
        for (int i = 1; i <= 21; i++) {
            post("2010", "第" + i + "条");
        }
        Activity detail = open("2010");
        RecyclerView list = list(detail);
        await(() -> list.getAdapter().getItemCount() == 21);
        // Scrolled to the last item and idled, so the list is at its end when the drag starts.
        list.scrollToPosition(20);
        shadowOf(Looper.getMainLooper()).idle();
        long time = SystemClock.uptimeMillis();
        View pull = detail.findViewById(R.id.course_list);
        // A drag at x 50 from y 400 to 370 and then to 0, lifted at 0, with 10 ms between events,
        // sent to the pull-to-refresh wrapper rather than to the inner RecyclerView.
        float[] ys = {400, 370, 0, 0};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * i, actions[i], 50, ys[i], 0));
        }
        await(() -> list.getAdapter().getItemCount() == 22);
    }
}

/*
 * Runs searches in SearchActivity against the stub server after signing in. Each test starts once
 * the opened screen shows the text 方程. enter types a keyword and sends Enter through the activity,
 * and results are read from every text visible in the window.
 */
package com.quavedor.microlesson.search;

import static com.quavedor.microlesson.testing.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.testing.AppDriver;
import com.quavedor.microlesson.testing.StubServerRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(StubServerRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SearchTest {
    private Activity search;

    @Before
    public void open() throws Exception {
        AppDriver.signIn("131" + String.format("%08d", System.nanoTime() % 100000000L));
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        await(() -> texts().contains("方程"));
    }

    private List<String> texts() {
        return AppDriver.texts(search.getWindow().getDecorView());
    }

    private void enter(String keyword) {
        EditText input = (EditText) search.findViewById(R.id.search_input);
        // Focus is requested so the Enter key sent to the activity reaches the input.
        input.requestFocus();
        input.setText(keyword);
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void aKeywordFindsTheMatchingCourseAndTeacherOnly() throws Exception {
        enter("物理");
        await(() -> texts().contains("牛顿第一定律"));
        // A related course must not appear, so the results are filtered by the keyword rather than
        // listing everything.
        assertFalse(texts().contains("受力分析入门"));

        // Switches to the teacher results, which are filtered by the same keyword.
        search.findViewById(R.id.teachers).performClick();
        await(() -> texts().contains("张伟"));
        assertFalse(texts().contains("王静"));
    }

    @Test
    public void anEmptyKeywordIsNotSearched() throws Exception {
        enter("方程");
        await(() -> texts().contains("一元一次方程的解法"));
        // Toasts are reset so that only those shown after this point are counted.
        ShadowToast.reset();
        search.findViewById(R.id.clear_button).performClick();
        // A keyword of spaces only must be treated as empty.
        enter("   ");
        // Advances the main looper clock 3 seconds to run delayed tasks. Idling repeatedly for a
        // further 1.5 seconds of real time also lets answers posted from other threads run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, ShadowToast.shownToastCount());
        // The hot search section stays shown, so no search replaced it.
        assertTrue(search.findViewById(R.id.hot_search_result).isShown());
    }
}

/*
 * Covers the exercise features whose pages load in WebViews: a course quiz taken to its result
 * with the missed question then found in the wrong notes, the removal of a wrong question, and the
 * exercise bank's chapter list. Since the WebView runs no script, the helpers fetch page HTML over
 * HTTP from the stub server, extract script variables with pageVariable and call the bridge
 * objects the screens bound, doing what the page's script would. started, firstItem and chapters
 * wait for asynchronous screens and lists before the test touches them. Each test signs in a new
 * user whose uid then goes into the stub URLs.
 */
package com.quavedor.microlesson.exercise;

import static com.quavedor.microlesson.testing.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavedor.microlesson.ExerciseFactory.ChooseChapterExerciseActivity;
import com.quavedor.microlesson.ExerciseFactory.ChooseTimeActivity;
import com.quavedor.microlesson.ExerciseFactory.ExerciseDetailAllActivity;
import com.quavedor.microlesson.ExerciseFactory.bookmarks.BookmarksActivity;
import com.quavedor.microlesson.ExerciseFactory.bookmarks.ExerciseDetailActivity;
import com.quavedor.microlesson.ExerciseFactory.bookmarks.fragment.FragmentMainActivity;
import com.quavedor.microlesson.R;
import com.quavedor.microlesson.activity.CourseDetailActivity;
import com.quavedor.microlesson.testing.AppDriver;
import com.quavedor.microlesson.testing.StubServerRunner;
import com.quavedor.microlesson.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * Robolectric's WebView runs no script: where a page's script would act, the test does what that
 * script does (the request its URL variable names, the bridge call) and then checks the screens.
 */
@RunWith(StubServerRunner.class)
public class ExerciseTest {
    /**
     * The uid of the user signed in for this test, used to build stub URLs and to match the result
     * page.
     */
    private String uid;

    @Before
    public void signIn() throws Exception {
        uid = AppDriver.signIn("136" + String.format("%08d", System.nanoTime() % 100000000L)).get("user_id").getAsString();
    }

    private static String get(String url) throws Exception {
        // The \A delimiter makes the scanner return the whole body as one token; an empty body
        // gives the empty string because hasNext is false.
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** The value of the page script's variable, e.g. var answerUrl='...'. */
    private static String pageVariable(String page, String name) {
        // The pattern needs var name='value' with no spaces around the equals sign and no quote
        // inside the value; when nothing matches, the assertion fails and shows the page.
        Matcher m = Pattern.compile("var " + name + "='([^']*)'").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    private static String lastUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Calls the bridge the screen bound on the WebView, as the page's script would. */
    private static void bridge(WebView webView, String name, String method, Class<?>[] types, Object... args) throws Exception {
        Object bound = shadowOf(webView).getJavascriptInterface(name);
        // The method is looked up by exact parameter types, so types must match the declared
        // signature, for example boolean.class rather than Boolean.class; setAccessible lets the
        // call go through even when the bound class is not public.
        java.lang.reflect.Method m = bound.getClass().getMethod(method, types);
        m.setAccessible(true);
        m.invoke(bound, args);
    }

    private static <T extends Activity> T started(Activity from, Class<T> type) throws Exception {
        // peek waits without consuming; get then removes the intent, so a later call sees the next
        // start.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View firstItem(RecyclerView list) throws Exception {
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /** The book's chapter list (a fragment's or the exercise bank's) once it has its groups. */
    private static ExpandableListAdapter chapters(Activity activity, int listId) throws Exception {
        // The Callable re-reads the adapter on every poll, because the list may receive its
        // adapter only after loading.
        Callable<ExpandableListAdapter> adapter = () -> ((ExpandableListView) activity.findViewById(listId)).getExpandableListAdapter();
        await(() -> adapter.call() != null && adapter.call().getGroupCount() > 0);
        return adapter.call();
    }

    private static View child(ExpandableListAdapter adapter, int group, int child) {
        // A null convertView and a throwaway FrameLayout parent make the adapter inflate a fresh
        // child view the test can click.
        return adapter.getChildView(group, child, false, null, new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    /** Opens the wrong-notes of the first book in BookmarksActivity. */
    private static FragmentMainActivity wrongNotes() throws Exception {
        Activity bookmarks = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
        // The test takes the first subject row, then the first book in its nested list, whose
        // bookmarks area opens the notes.
        View subject = firstItem((RecyclerView) bookmarks.findViewById(R.id.rv_exercise_factory_bookmarks_time));
        firstItem((RecyclerView) subject.findViewById(R.id.recyclerview_item_lesson)).findViewById(R.id.rl_bookmarks).performClick();
        return started(bookmarks, FragmentMainActivity.class);
    }

    @Test
    public void aCourseQuizReachesItsResultAndTheWrongAnswerIsInTheWrongNotes() throws Exception {
        Activity detail = Robolectric.buildActivity(CourseDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class).putExtra("course_id", "2001")).setup().get();
        // The button showing the start_to_learn text is taken as the course having loaded.
        await(() -> detail.getString(R.string.start_to_learn)
                .equals(((TextView) detail.findViewById(R.id.test_play_button)).getText().toString()));
        detail.findViewById(R.id.course_detail_start_exercise).performClick();
        Activity quiz = started(detail, MicroClassExerciseActivity.class);
        WebView page = (WebView) quiz.findViewById(R.id.wv_micro_exercise_url);
        View next = quiz.findViewById(R.id.bt_course_exercise_next);

        String[] choices = {"A", "C", "C"}; // the first is wrong (2x + 3 = 7 gives x = 2, B)
        // For each question p, the loaded URL must end with &p=p. Next asks the page to run
        // exam(), and the test then sends the chosen option to the answerUrl read from that
        // question's page. Next is tapped again to move on, except after the third question.
        for (int p = 1; p <= 3; p++) {
            String question = lastUrl(page);
            assertTrue(question, question.endsWith("&p=" + p));
            next.performClick();
            assertEquals("javascript:exam()", lastUrl(page));
            get(pageVariable(get(question), "answerUrl") + "&option=" + choices[p - 1]);
            if (p < 3) {
                next.performClick();
            }
        }
        // After the last answer, Next runs insetDate(). The test fetches the p=3 question page to
        // find submitUrl and calls it, as that script would.
        next.performClick();
        assertEquals("javascript:insetDate()", lastUrl(page));
        String submitted = get(pageVariable(get(StubServer.shared().store.url("/h5/exam/question?user_id=" + uid
                + "&course_id=2001&p=3")), "submitUrl"));
        // The submit outcome goes to the bridge as the page would pass it: true only when the
        // response contains "ok":true.
        bridge(page, "micro", "insertDateState", new Class<?>[]{boolean.class}, submitted.contains("\"ok\":true"));
        await(() -> lastUrl(page).contains("/h5/exam/result?user_id=" + uid));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.rl_course_exercise_result).getVisibility());
        // Two of three are correct, because only the first of the three choices was wrong.
        assertTrue(get(lastUrl(page)).contains("答对 2 / 3 题"));

        FragmentMainActivity notes = wrongNotes();
        ExpandableListAdapter chapters = chapters(notes, R.id.el_wrong_note_tips_list_view);
        // The first chapter group must hold the missed question; its child 0 opens the list of
        // wrong questions.
        assertEquals("第一章 一元一次方程", chapters.getGroup(0));
        child(chapters, 0, 0).performClick();
        ExerciseDetailAllActivity list = started(notes, ExerciseDetailAllActivity.class);
        String wrong = get(lastUrl((WebView) list.findViewById(R.id.wv_exercise_detail_webview)));
        // The missed question must appear and a correctly answered one must not.
        assertTrue(wrong, wrong.contains("方程 2x + 3 = 7 的解是") && !wrong.contains("解方程 3x - 6 = 0"));
    }

    @Test
    public void removingAWrongQuestionTakesItOffTheServersList() throws Exception {
        get(StubServer.shared().store.url("/h5/notes/add?type=wrong&user_id=" + uid + "&id=6"));
        // The request just before this puts question 6 straight into the user's wrong notes, so
        // the notes hold one entry without a quiz being taken.
        FragmentMainActivity notes = wrongNotes();
        notes.findViewById(R.id.tv_fragment_main_mode).performClick();
        // The mode toggle switches to the web list; running the main loop lets the switch take
        // effect.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView all = (WebView) notes.findViewById(R.id.wv_wrong_note);
        // The regex takes the two quoted arguments of the first collect.exerciseDetail call in the
        // page and hands them to the bridge.
        Matcher item = Pattern.compile("collect\\.exerciseDetail\\('([^']*)','([^']*)'\\)").matcher(get(lastUrl(all)));
        assertTrue(item.find());
        bridge(all, "collect", "exerciseDetail", new Class<?>[]{String.class, String.class}, item.group(1), item.group(2));

        ExerciseDetailActivity detail = started(notes, ExerciseDetailActivity.class);
        WebView question = (WebView) detail.findViewById(R.id.wv_exercise_detail_webview);
        String page = get(lastUrl(question));
        detail.findViewById(R.id.bt_exercise_detail_know).performClick();
        // Confirming in the dialog runs deleteErrorExercise() and closes the detail; the test then
        // makes the removal request itself, appending wrong to removeUrl.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_enter).performClick();
        assertEquals("javascript:deleteErrorExercise()", lastUrl(question));
        assertTrue(detail.isFinishing());
        get(pageVariable(page, "removeUrl") + "wrong");

        Activity empty = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
        // With no wrong notes left, the bookmarks screen shows its start button.
        await(() -> empty.findViewById(R.id.bt_exercise_factory_bookmarks_start).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theExerciseBankListsABooksChaptersWithTheirExerciseCounts() throws Exception {
        Activity bank = Robolectric.buildActivity(ChooseTimeActivity.class).setup().get();
        View subject = firstItem((RecyclerView) bank.findViewById(R.id.rv_exercise_factory_choose_time));
        assertEquals("初中数学", ((TextView) subject.findViewById(R.id.tv_lesson_title)).getText().toString());
        firstItem((RecyclerView) subject.findViewById(R.id.recyclerview_item_lesson)).findViewById(R.id.img_default).performClick();
        Activity book = started(bank, com.quavedor.microlesson.ExerciseFactory.ChooseChaptersActivity.class);

        ExpandableListAdapter chapters = chapters(book, R.id.el_exercise_factory_chapters_list_view);
        // The book has two chapter groups; child 1 of group 0 is that chapter's second section.
        assertEquals(2, chapters.getGroupCount());
        assertEquals("第二章 全等三角形", chapters.getGroup(1));
        View section = child(chapters, 0, 1);
        assertEquals("1.2 实际问题与方程", ((TextView) section.findViewById(R.id.tv_exercise_factory_children_content)).getText().toString());
        section.performClick();
        ChooseChapterExerciseActivity exercise = started(book, ChooseChapterExerciseActivity.class);
        // The progress reads 1 / 2, the first of two exercises in the section.
        assertEquals("1 / 2", ((TextView) exercise.findViewById(R.id.tv_chapter_exercise_progress)).getText().toString());
        // Opening the exercise stores analysis_url in shared preferences, pointing at the stub's
        // analysis path.
        assertTrue(SharedPreferencesUtil.getString("analysis_url", "").endsWith("/h5/exam/analysis"));
    }
}

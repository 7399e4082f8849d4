package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the app's API server: exercises. The seed holds the exercise books by subject
 * ("exam_books"), their chapters and sections ("exam_chapters", a section is a "tag") and the
 * questions ("exam_questions", each in one section, some also in a course's quiz). The quiz pages
 * under /h5/exam/ are what the app's WebViews show: their scripts answer to the bridges the screens
 * bind ("micro": checkStated, insertDateState; "collect": exerciseDetail, cancleCollect;
 * "exerciseCollect": cancleCollect) and call the page functions the screens run (exam, insetDate,
 * requestAjax, deleteErrorExercise). A submitted quiz puts its wrongly answered questions into the
 * user's wrong-notes; favourites are added from the analysis page.
 */
final class ExerciseApis {
    private static final String WRONG = "wrong";
    private static final String COLLECT = "collect";

    private ExerciseApis() {
    }

    static void register(StubServer server) {
        server.add("get_exam_conut", ExerciseApis::courseQuiz);
        server.add("get_exam_subject", call -> call.store.list("exam_books"));
        server.add("get_subject_in_exam", call -> chapters(call.store, call.str("subject_id"), null));
        server.add("get_tag_exam_count", ExerciseApis::tagQuiz);
        server.add("get_error_exam_subject", ExerciseApis::noteBooks);
        server.add("get_collection_url", ExerciseApis::bookNotes);
        server.add("get_error_exam_tag", ExerciseApis::noteChapters);
        server.add("get_collection_tags_url", ExerciseApis::tagNotes);
        server.addPage("/h5/", ExerciseApis::page);
    }

    // ---- data ----

    private static List<JsonObject> questions(Store store, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.list("exam_questions")) {
            if (value.equals(OneOnOneApis.text(e.getAsJsonObject(), field))) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private static JsonObject question(Store store, String id) {
        List<JsonObject> q = questions(store, "id", id);
        return q.isEmpty() ? null : q.get(0);
    }

    /** user id to the question ids of a note kind (wrong or collect), in the order added */
    private static Set<String> notes(Store store, String kind, String uid) {
        Map<String, Set<String>> all = store.state("exam_" + kind, HashMap::new);
        return all.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    /** The book's chapters; with a filter only the sections holding one of those questions. */
    private static JsonArray chapters(Store store, String bookId, Set<String> filter) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.list("exam_chapters")) {
            JsonObject chapter = e.getAsJsonObject();
            if (!bookId.equals(OneOnOneApis.text(chapter, "book_id"))) {
                continue;
            }
            JsonArray sections = new JsonArray();
            for (JsonElement s : chapter.getAsJsonArray("_child")) {
                if (filter == null || holds(store, OneOnOneApis.text(s.getAsJsonObject(), "id"), filter)) {
                    sections.add(s);
                }
            }
            if (sections.size() > 0) {
                JsonObject c = new JsonObject();
                c.addProperty("name", OneOnOneApis.text(chapter, "name"));
                c.add("_child", sections);
                out.add(c);
            }
        }
        return out;
    }

    private static boolean holds(Store store, String tagId, Set<String> questionIds) {
        for (JsonObject q : questions(store, "tag_id", tagId)) {
            if (questionIds.contains(OneOnOneApis.text(q, "id"))) {
                return true;
            }
        }
        return false;
    }

    private static String bookOf(Store store, String tagId) {
        for (JsonElement e : store.list("exam_chapters")) {
            for (JsonElement s : e.getAsJsonObject().getAsJsonArray("_child")) {
                if (tagId.equals(OneOnOneApis.text(s.getAsJsonObject(), "id"))) {
                    return OneOnOneApis.text(e.getAsJsonObject(), "book_id");
                }
            }
        }
        return "";
    }

    // ---- APIs ----

    private static Object courseQuiz(Call call) throws Api.Refusal {
        call.needUser();
        int count = questions(call.store, "course_id", call.str("course_id")).size();
        if (count == 0) {
            throw new Api.Refusal("本课暂无随堂练习");
        }
        JsonObject o = new JsonObject();
        o.addProperty("index", call.store.url("/h5/exam/question"));
        o.addProperty("detail", call.store.url("/h5/exam/result"));
        o.addProperty("error", call.store.url("/h5/exam/error"));
        o.addProperty("exam_count", String.valueOf(count));
        return o;
    }

    private static Object tagQuiz(Call call) throws Api.Refusal {
        call.needUser();
        int count = questions(call.store, "tag_id", call.str("tags_id")).size();
        if (count == 0) {
            throw new Api.Refusal("本节暂无练习");
        }
        JsonObject o = new JsonObject();
        o.addProperty("exam_count", String.valueOf(count));
        o.addProperty("index_url", call.store.url("/h5/exam/question"));
        o.addProperty("detail_url", call.store.url("/h5/exam/detail"));
        o.addProperty("result_url", call.store.url("/h5/exam/result"));
        o.addProperty("analysis_url", call.store.url("/h5/exam/analysis"));
        o.addProperty("error_url", call.store.url("/h5/exam/error"));
        return o;
    }

    /** The books holding a wrong or favourite question of the user; "" when there is none. */
    private static Object noteBooks(Call call) throws Api.Refusal {
        String uid = OneOnOneApis.uid(call.needUser());
        Set<String> books = new LinkedHashSet<>();
        for (String kind : new String[]{WRONG, COLLECT}) {
            for (String id : notes(call.store, kind, uid)) {
                books.add(bookOf(call.store, OneOnOneApis.text(question(call.store, id), "tag_id")));
            }
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : call.store.list("exam_books")) {
            JsonArray children = new JsonArray();
            for (JsonElement book : e.getAsJsonObject().getAsJsonArray("_child")) {
                if (books.contains(OneOnOneApis.text(book.getAsJsonObject(), "id"))) {
                    children.add(book);
                }
            }
            if (children.size() > 0) {
                JsonObject group = new JsonObject();
                group.addProperty("name", OneOnOneApis.text(e.getAsJsonObject(), "name"));
                group.add("_child", children);
                out.add(group);
            }
        }
        return out.size() == 0 ? "" : out;
    }

    /** The user's notes of one kind inside a book (or a section when tagId is given). */
    private static Set<String> notesIn(Store store, String kind, String uid, String bookId, String tagId) {
        Set<String> out = new LinkedHashSet<>();
        for (String id : notes(store, kind, uid)) {
            String tag = OneOnOneApis.text(question(store, id), "tag_id");
            if (tagId != null ? tag.equals(tagId) : bookOf(store, tag).equals(bookId)) {
                out.add(id);
            }
        }
        return out;
    }

    /** A bookmarks.bean BookmarksDetailEntity, or with a title a BookmarksExerciseDetailEntity. */
    private static JsonObject noteLinks(Call call, String scope, String bookId, String tagId, String title) {
        String uid = OneOnOneApis.uid(call.user);
        JsonObject o = new JsonObject();
        for (String kind : new String[]{WRONG, COLLECT}) {
            boolean any = !notesIn(call.store, kind, uid, bookId, tagId).isEmpty();
            o.addProperty(kind + "_url", call.store.url("/h5/notes?type=" + kind + "&user_id=" + uid + "&" + scope));
            o.addProperty(kind + "_code", any ? "1" : "0");
            o.addProperty(kind + "_message", any ? "" : (WRONG.equals(kind) ? "暂无错题" : "暂无收藏"));
            if (title != null) {
                o.addProperty(kind + "_title", title);
            }
        }
        o.addProperty("error_url", call.store.url("/h5/exam/error"));
        return o;
    }

    private static Object bookNotes(Call call) throws Api.Refusal {
        call.needUser();
        String book = call.str("category_id");
        return noteLinks(call, "book_id=" + book, book, null, null);
    }

    private static Object tagNotes(Call call) throws Api.Refusal {
        call.needUser();
        String tag = call.str("tags_id");
        String title = "";
        for (JsonElement e : call.store.list("exam_chapters")) {
            for (JsonElement s : e.getAsJsonObject().getAsJsonArray("_child")) {
                if (tag.equals(OneOnOneApis.text(s.getAsJsonObject(), "id"))) {
                    title = OneOnOneApis.text(s.getAsJsonObject(), "name");
                }
            }
        }
        return noteLinks(call, "tags_id=" + tag, null, tag, title);
    }

    /** type "1": wrong-notes, "2": favourites. */
    private static Object noteChapters(Call call) throws Api.Refusal {
        String uid = OneOnOneApis.uid(call.needUser());
        String kind = "2".equals(call.str("type")) ? COLLECT : WRONG;
        return chapters(call.store, call.str("subject_id"), notes(call.store, kind, uid));
    }

    // ---- pages ----

    private static String param(NanoHTTPD.IHTTPSession session, String name) {
        List<String> values = session.getParameters().get(name);
        return values == null || values.isEmpty() || values.get(0) == null ? "" : values.get(0);
    }

    private static NanoHTTPD.Response page(NanoHTTPD.IHTTPSession session, Store store) {
        String path = session.getUri();
        String uid = param(session, "user_id");
        switch (path) {
            case "/h5/exam/question":
                return questionPage(session, store, uid);
            case "/h5/exam/answer":
                return answer(session, store, uid);
            case "/h5/exam/submit":
                return submit(store, uid);
            case "/h5/exam/result":
                return resultPage(store, uid);
            case "/h5/exam/analysis":
                return analysisPage(session, store, uid);
            case "/h5/exam/detail":
                return detailPage(session, store, uid);
            case "/h5/exam/error":
                return html("练习", "<p>练习加载失败，请稍后再试。</p>");
            case "/h5/notes":
                return notesPage(session, store, uid);
            case "/h5/notes/add":
            case "/h5/notes/remove":
                return changeNote(session, store, uid, path.endsWith("add"));
            default:
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "Not found");
        }
    }

    private static NanoHTTPD.Response html(String title, String body) {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/html; charset=utf-8",
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                        + "<title>" + title + "</title></head><body>" + body
                        + "<script>function get(url){var x=new XMLHttpRequest();x.open('GET',url,false);x.send();"
                        + "return JSON.parse(x.responseText);}</script></body></html>");
    }

    private static NanoHTTPD.Response json(JsonObject o) {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", o.toString());
    }

    private static String js(String s) {
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "&quot;");
    }

    /** The question set a quiz page names: a course's quiz or a section's exercises. */
    private static String set(NanoHTTPD.IHTTPSession session) {
        return param(session, "course_id").isEmpty() ? "tag:" + param(session, "tags_id") : "course:" + param(session, "course_id");
    }

    private static List<JsonObject> setQuestions(Store store, String set) {
        String[] kv = set.split(":", 2);
        return questions(store, "course".equals(kv[0]) ? "course_id" : "tag_id", kv[1]);
    }

    private static String options(JsonObject q, String name) {
        StringBuilder b = new StringBuilder();
        for (JsonElement o : q.getAsJsonArray("options")) {
            String text = o.getAsString();
            b.append("<p><label><input type=\"radio\" name=\"").append(name).append("\" value=\"")
                    .append(text.substring(0, 1)).append("\">").append(text).append("</label></p>");
        }
        return b.toString();
    }

    private static NanoHTTPD.Response questionPage(NanoHTTPD.IHTTPSession session, Store store, String uid) {
        String set = set(session);
        List<JsonObject> qs = setQuestions(store, set);
        int p = Integer.parseInt("0" + param(session, "p").replaceAll("\\D", ""));
        if (p < 1 || p > qs.size()) {
            return html("练习", "<p>没有这道题。</p>");
        }
        JsonObject q = qs.get(p - 1);
        String answer = store.url("/h5/exam/answer?user_id=" + uid + "&set=" + set + "&p=" + p);
        String submit = store.url("/h5/exam/submit?user_id=" + uid);
        return html("第" + p + "题", "<h3>" + p + ". " + OneOnOneApis.text(q, "stem") + "</h3>" + options(q, "o")
                + "<p id=\"mark\"></p><script>var answerUrl='" + answer + "';var submitUrl='" + submit + "';"
                + "function exam(){var r=document.querySelector('input[name=o]:checked');"
                + "if(!r){micro.checkStated();return;}var a=get(answerUrl+'&option='+r.value);"
                + "document.getElementById('mark').innerHTML=a.correct?'回答正确':'回答错误，正确答案：'+a.answer;}"
                + "function insetDate(){micro.insertDateState(get(submitUrl).ok);}</script>");
    }

    /** user id to the quiz being answered: set, answers (question number to option) */
    private static Map<String, JsonObject> sessions(Store store) {
        return store.state("exam_sessions", HashMap::new);
    }

    /** user id to the last submitted quiz */
    private static Map<String, JsonObject> results(Store store) {
        return store.state("exam_results", HashMap::new);
    }

    private static NanoHTTPD.Response answer(NanoHTTPD.IHTTPSession session, Store store, String uid) {
        String set = param(session, "set");
        String p = param(session, "p");
        List<JsonObject> qs = setQuestions(store, set);
        int n = Integer.parseInt("0" + p.replaceAll("\\D", ""));
        JsonObject out = new JsonObject();
        if (store.user("user_id", uid) == null || n < 1 || n > qs.size()) {
            out.addProperty("error", "bad request");
            return json(out);
        }
        JsonObject quiz = sessions(store).get(uid);
        if (quiz == null || n == 1 || !set.equals(OneOnOneApis.text(quiz, "set"))) {
            quiz = new JsonObject();
            quiz.addProperty("set", set);
            quiz.add("answers", new JsonObject());
            sessions(store).put(uid, quiz);
        }
        quiz.getAsJsonObject("answers").addProperty(p, param(session, "option"));
        String right = OneOnOneApis.text(qs.get(n - 1), "answer");
        out.addProperty("correct", right.equals(param(session, "option")));
        out.addProperty("answer", right);
        return json(out);
    }

    /** Ends the quiz being answered: its wrong answers go to the wrong-notes. */
    private static NanoHTTPD.Response submit(Store store, String uid) {
        JsonObject quiz = sessions(store).remove(uid);
        JsonObject out = new JsonObject();
        out.addProperty("ok", quiz != null);
        if (quiz != null) {
            List<JsonObject> qs = setQuestions(store, OneOnOneApis.text(quiz, "set"));
            int right = 0;
            for (int i = 0; i < qs.size(); i++) {
                String given = OneOnOneApis.text(quiz.getAsJsonObject("answers"), String.valueOf(i + 1));
                if (OneOnOneApis.text(qs.get(i), "answer").equals(given)) {
                    right++;
                } else {
                    notes(store, WRONG, uid).add(OneOnOneApis.text(qs.get(i), "id"));
                }
            }
            quiz.addProperty("right", right);
            results(store).put(uid, quiz);
            out.addProperty("right", right);
            out.addProperty("total", qs.size());
        }
        return json(out);
    }

    private static NanoHTTPD.Response resultPage(Store store, String uid) {
        JsonObject quiz = results(store).get(uid);
        if (quiz == null) {
            return html("练习结果", "<p>还没有提交的练习。</p>");
        }
        List<JsonObject> qs = setQuestions(store, OneOnOneApis.text(quiz, "set"));
        StringBuilder b = new StringBuilder("<h2 id=\"score\">答对 " + quiz.get("right").getAsInt() + " / " + qs.size() + " 题</h2>");
        for (int i = 0; i < qs.size(); i++) {
            String given = OneOnOneApis.text(quiz.getAsJsonObject("answers"), String.valueOf(i + 1));
            String right = OneOnOneApis.text(qs.get(i), "answer");
            b.append("<p>").append(i + 1).append(". 你的答案：").append(given.isEmpty() ? "未答" : given)
                    .append("，正确答案：").append(right).append(right.equals(given) ? " ✓" : " ✗").append("</p>");
        }
        return html("练习结果", b.toString());
    }

    private static String solved(JsonObject q) {
        return "<p>正确答案：" + OneOnOneApis.text(q, "answer") + "</p><p>解析：" + OneOnOneApis.text(q, "analysis") + "</p>";
    }

    private static NanoHTTPD.Response analysisPage(NanoHTTPD.IHTTPSession session, Store store, String uid) {
        JsonObject quiz = results(store).get(uid);
        int p = Integer.parseInt("0" + param(session, "p").replaceAll("\\D", ""));
        List<JsonObject> qs = quiz == null ? new ArrayList<>() : setQuestions(store, OneOnOneApis.text(quiz, "set"));
        if (p < 1 || p > qs.size()) {
            return html("解析", "<p>没有这道题的解析。</p>");
        }
        JsonObject q = qs.get(p - 1);
        String add = store.url("/h5/notes/add?type=collect&user_id=" + uid + "&id=" + OneOnOneApis.text(q, "id"));
        String given = OneOnOneApis.text(quiz.getAsJsonObject("answers"), String.valueOf(p));
        return html("解析", "<h3>" + p + ". " + OneOnOneApis.text(q, "stem") + "</h3><p>你的答案："
                + (given.isEmpty() ? "未答" : given) + "</p>" + solved(q)
                + "<p><a href=\"javascript:collectIt()\">收藏本题</a></p><script>var addUrl='" + add + "';"
                + "function collectIt(){get(addUrl);}</script>");
    }

    private static NanoHTTPD.Response detailPage(NanoHTTPD.IHTTPSession session, Store store, String uid) {
        JsonObject q = question(store, param(session, "id"));
        if (q == null) {
            return html("题目", "<p>题目不存在。</p>");
        }
        String id = OneOnOneApis.text(q, "id");
        String remove = store.url("/h5/notes/remove?user_id=" + uid + "&id=" + id + "&type=");
        boolean collected = notes(store, COLLECT, uid).contains(id);
        return html("题目", "<h3>" + OneOnOneApis.text(q, "stem") + "</h3>" + options(q, "d") + solved(q)
                + (collected ? "<p><a href=\"javascript:exerciseCollect.cancleCollect()\">取消收藏</a></p>" : "")
                + "<script>var removeUrl='" + remove + "';"
                + "function deleteErrorExercise(){get(removeUrl+'wrong');}"
                + "function requestAjax(){get(removeUrl+'collect');}</script>");
    }

    private static NanoHTTPD.Response notesPage(NanoHTTPD.IHTTPSession session, Store store, String uid) {
        String kind = COLLECT.equals(param(session, "type")) ? COLLECT : WRONG;
        String tag = param(session, "tags_id");
        Set<String> ids = notesIn(store, kind, uid, param(session, "book_id"), tag.isEmpty() ? null : tag);
        StringBuilder b = new StringBuilder();
        int n = 0;
        for (String id : ids) {
            JsonObject q = question(store, id);
            String title = "第" + (++n) + "题";
            String detail = store.url("/h5/exam/detail?user_id=" + uid + "&id=" + id);
            b.append("<li><a href=\"javascript:collect.exerciseDetail('").append(js(title)).append("','")
                    .append(js(detail)).append("')\">").append(OneOnOneApis.text(q, "stem")).append("</a>");
            if (COLLECT.equals(kind)) {
                b.append(" <a href=\"javascript:collect.cancleCollect(").append(id).append(")\">取消收藏</a>");
            }
            b.append("</li>");
        }
        String remove = store.url("/h5/notes/remove?type=collect&user_id=" + uid + "&id=");
        return html(WRONG.equals(kind) ? "错题本" : "收藏", (n == 0 ? "<p>暂无题目。</p>" : "<ul>" + b + "</ul>")
                + "<script>var removeUrl='" + remove + "';function requestAjax(id){get(removeUrl+id);location.reload();}</script>");
    }

    private static NanoHTTPD.Response changeNote(NanoHTTPD.IHTTPSession session, Store store, String uid, boolean add) {
        String id = param(session, "id");
        JsonObject out = new JsonObject();
        boolean ok = store.user("user_id", uid) != null && question(store, id) != null;
        if (ok) {
            Set<String> notes = notes(store, COLLECT.equals(param(session, "type")) ? COLLECT : WRONG, uid);
            ok = add ? notes.add(id) : notes.remove(id);
        }
        out.addProperty("ok", ok);
        return json(out);
    }
}

/*
 * Plain holder for the same collect and wrong-note strings as BookmarksDetailEntity, plus a title
 * for each: collect_title and wrong_title. It implements neither Parcelable nor Serializable. So
 * unlike BookmarksDetailEntity, it cannot be put into an Intent or Bundle as an object extra.
 */
package com.quavedor.microlesson.ExerciseFactory.bookmarks.bean;

public class BookmarksExerciseDetailEntity {

    /**
     * Field names are snake_case, so a name-based mapper such as Gson matches JSON keys of the
     * same spelling; renaming a field changes which key fills it.
     */
    private String collect_code;
    private String collect_message;
    private String collect_title;
    private String collect_url;
    private String error_url;
    private String wrong_code;
    private String wrong_message;
    private String wrong_title;
    private String wrong_url;

    public String getCollect_code() {
        return collect_code;
    }

    public String getCollect_message() {
        return collect_message;
    }

    public String getCollect_title() {
        return collect_title;
    }

    public String getCollect_url() {
        return collect_url;
    }

    public String getError_url() {
        return error_url;
    }

    public String getWrong_code() {
        return wrong_code;
    }

    public String getWrong_message() {
        return wrong_message;
    }

    public String getWrong_title() {
        return wrong_title;
    }

    public String getWrong_url() {
        return wrong_url;
    }

    public void setCollect_code(String collect_code) {
        this.collect_code = collect_code;
    }

    public void setCollect_message(String collect_message) {
        this.collect_message = collect_message;
    }

    public void setCollect_title(String collect_title) {
        this.collect_title = collect_title;
    }

    public void setCollect_url(String collect_url) {
        this.collect_url = collect_url;
    }

    public void setError_url(String error_url) {
        this.error_url = error_url;
    }

    public void setWrong_code(String wrong_code) {
        this.wrong_code = wrong_code;
    }

    public void setWrong_message(String wrong_message) {
        this.wrong_message = wrong_message;
    }

    public void setWrong_title(String wrong_title) {
        this.wrong_title = wrong_title;
    }

    public void setWrong_url(String wrong_url) {
        this.wrong_url = wrong_url;
    }
}

/*
 * Carries the seven strings a bookmark detail request returns: the collection and wrong-note URLs,
 * codes and messages, plus error_url. BookmarksSecondLessonAdapter builds it with Gson and hands
 * it on as a Parcelable. CollectFragment reads it back from its arguments under the key
 * "bookmarksDetailEntity" and branches on collect_code.
 */
package com.quavedor.microlesson.ExerciseFactory.bookmarks.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BookmarksDetailEntity implements Parcelable {

    private String collect_url;
    private String error_url;
    private String collect_code;
    private String collect_message;
    private String wrong_url;
    private String wrong_code;
    private String wrong_message;

    /**
     * Gson can use this no-argument constructor when building instances from JSON.
     */
    public BookmarksDetailEntity() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added to one method
     * must go in the same position in the other, or every later value shifts into the wrong field.
     */
    protected BookmarksDetailEntity(Parcel in) {
        collect_url = in.readString();
        error_url = in.readString();
        collect_code = in.readString();
        collect_message = in.readString();
        wrong_url = in.readString();
        wrong_code = in.readString();
        wrong_message = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero because the object holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(collect_url);
        dest.writeString(error_url);
        dest.writeString(collect_code);
        dest.writeString(collect_message);
        dest.writeString(wrong_url);
        dest.writeString(wrong_code);
        dest.writeString(wrong_message);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances, and arrays of them, on the
     * receiving side.
     */
    public static final Creator<BookmarksDetailEntity> CREATOR = new Creator<BookmarksDetailEntity>() {
        @Override
        public BookmarksDetailEntity createFromParcel(Parcel in) {
            return new BookmarksDetailEntity(in);
        }

        @Override
        public BookmarksDetailEntity[] newArray(int size) {
            return new BookmarksDetailEntity[size];
        }
    };

    public String getCollect_code() {
        return collect_code;
    }

    public String getCollect_message() {
        return collect_message;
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

    public String getWrong_url() {
        return wrong_url;
    }

    public void setCollect_code(String collect_code) {
        this.collect_code = collect_code;
    }

    public void setCollect_message(String collect_message) {
        this.collect_message = collect_message;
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

    public void setWrong_url(String wrong_url) {
        this.wrong_url = wrong_url;
    }


}

/*
 * A teacher's public profile, including the chat account name easymob_username and the course
 * counts, passed between screens as a Parcelable. The Parcel constructor reads the eight strings
 * and then the three ints in the order writeToParcel writes them.
 */
package com.quavedor.microlesson.http.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Teacher implements Parcelable {

    public String user_id;
    public String nickname;
    public String avatar;
    public String introduce;
    public String teach_item;
    public String seniority;
    public String tags;
    public String easymob_username;
    public int course_num;
    public int free_course;
    /** 1 when the user follows this teacher */
    public int followed;

    /**
     * Only 1 counts as followed; 0 or any other value does not.
     */
    public boolean isFollowed() {
        return followed == 1;
    }

    public Teacher() {
    }

    /**
     * Any field added must be read here at the same place it is written below, or every later
     * field takes the wrong value.
     */
    protected Teacher(Parcel in) {
        user_id = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        introduce = in.readString();
        teach_item = in.readString();
        seniority = in.readString();
        tags = in.readString();
        easymob_username = in.readString();
        course_num = in.readInt();
        free_course = in.readInt();
        followed = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_id);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(introduce);
        dest.writeString(teach_item);
        dest.writeString(seniority);
        dest.writeString(tags);
        dest.writeString(easymob_username);
        dest.writeInt(course_num);
        dest.writeInt(free_course);
        dest.writeInt(followed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a Teacher from a parcel for Intent extras and bundles.
     */
    public static final Creator<Teacher> CREATOR = new Creator<Teacher>() {
        @Override
        public Teacher createFromParcel(Parcel source) {
            return new Teacher(source);
        }

        @Override
        public Teacher[] newArray(int size) {
            return new Teacher[size];
        }
    };
}

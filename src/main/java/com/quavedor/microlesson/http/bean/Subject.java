/*
 * A subject, knowledge point or category that travels between screens as a Parcelable, together
 * with its child tree. writeToParcel and the Parcel constructor mirror each other field by field.
 * _child goes through writeTypedArray and createTypedArray with the same CREATOR, so every child
 * is written and read by this same code, to any depth.
 */
package com.quavedor.microlesson.http.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A subject, knowledge point or category; sub-items in _child.
 */
public class Subject implements Parcelable {

    public String id;
    public String name;
    public String cover;
    public String cover_c;
    public String cover_w;
    public String poster;
    /** a colour number, as text */
    public String color_id;
    public int course_num;
    public int knowledge_point_num;
    public int study_num;
    public int status;
    public int subscription_status;
    public int eternal_status;
    /** the list row kind a screen gives it; not on the wire */
    public int itemType;
    /**
     * Null and empty differ on the wire: writeTypedArray writes -1 for null, and createTypedArray
     * turns that back into null.
     */
    public Subject[] _child;

    public Subject() {
    }

    protected Subject(Parcel in) {
        id = in.readString();
        name = in.readString();
        cover = in.readString();
        cover_c = in.readString();
        cover_w = in.readString();
        poster = in.readString();
        color_id = in.readString();
        course_num = in.readInt();
        knowledge_point_num = in.readInt();
        study_num = in.readInt();
        status = in.readInt();
        subscription_status = in.readInt();
        eternal_status = in.readInt();
        // itemType travels in the parcel too, so a screen's row kind survives being passed to
        // another screen.
        itemType = in.readInt();
        // Must stay last to match writeToParcel; reading a field out of order would shift all the
        // later values.
        _child = in.createTypedArray(CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeString(cover_c);
        dest.writeString(cover_w);
        dest.writeString(poster);
        dest.writeString(color_id);
        dest.writeInt(course_num);
        dest.writeInt(knowledge_point_num);
        dest.writeInt(study_num);
        dest.writeInt(status);
        dest.writeInt(subscription_status);
        dest.writeInt(eternal_status);
        dest.writeInt(itemType);
        dest.writeTypedArray(_child, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Subject> CREATOR = new Creator<Subject>() {
        @Override
        public Subject createFromParcel(Parcel source) {
            return new Subject(source);
        }

        @Override
        public Subject[] newArray(int size) {
            return new Subject[size];
        }
    };
}

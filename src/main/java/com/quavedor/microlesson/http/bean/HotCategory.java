/*
 * Describes a category entry by title, pid and type, and passes it between components as a
 * Parcelable.
 */
package com.quavedor.microlesson.http.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HotCategory implements Parcelable {

    /**
     * Named values for type: 1 for course entries and 3 for teacher entries.
     */
    public static final int TYPE_COURSE = 1;
    public static final int TYPE_TEACHER = 3;

    public String title;
    public String pid;
    public int type;

    /**
     * Reads title, pid and type in the order writeToParcel writes them. There is no public
     * constructor.
     */
    protected HotCategory(Parcel in) {
        title = in.readString();
        pid = in.readString();
        type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(pid);
        dest.writeInt(type);
    }

    /**
     * The platform uses this to rebuild instances. newArray only allocates, leaving every slot
     * null.
     */
    public static final Creator<HotCategory> CREATOR = new Creator<HotCategory>() {
        @Override
        public HotCategory createFromParcel(Parcel in) {
            return new HotCategory(in);
        }

        @Override
        public HotCategory[] newArray(int size) {
            return new HotCategory[size];
        }
    };
}

/*
 * Describes one student category, with an icon URL, a name, a numeric id and a sort string, as
 * delivered by the student-type request. It supports Parcel and offers a lazily created shared
 * instance. getInstance builds that instance once, under a private lock, through the private
 * no-argument constructor, which leaves every field at its default.
 */
package com.quavedor.microlesson.login_init;

import android.os.Parcel;
import android.os.Parcelable;

public class StudentTypeBean implements Parcelable{
    public static final String Tag = StudentTypeBean.class.getSimpleName();
    private static final Object lock = new Object();
    public String sort;
    public String icon;
    public String name;
    public int id;

    private static StudentTypeBean sbInstance = null;

    private StudentTypeBean() {
    }
    private StudentTypeBean(Parcel parcel) {
        icon = parcel.readString();
        name = parcel.readString();
        id = parcel.readInt();

    }

    /**
     * The outer null check skips locking once the instance exists. The inner check, made under the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static StudentTypeBean getInstance() {
        if (sbInstance == null) {
            synchronized (lock) {
                if (sbInstance == null) {
                    sbInstance = new StudentTypeBean();
                }
            }
        }
        return sbInstance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // same order as the Parcel constructor reads
        dest.writeString(icon);
        dest.writeString(name);
        dest.writeInt(id);
    }

    /**
     * Android calls this to rebuild single beans and arrays of them. It goes through the private
     * Parcel constructor, which reads icon, name and id in write order.
     */
    public static final Parcelable.Creator<StudentTypeBean> CREATOR = new Creator< StudentTypeBean>() {
        @Override
        public  StudentTypeBean createFromParcel(Parcel source) {
            return new  StudentTypeBean(source);
        }

        @Override
        public  StudentTypeBean[] newArray(int size) {
            return new  StudentTypeBean[size];
        }
    };


}

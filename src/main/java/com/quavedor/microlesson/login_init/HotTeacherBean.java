/*
 * Holds one teacher entry for the choose-teacher list and can be written to and rebuilt from a
 * Parcel. writeToParcel and the Parcel constructor use the same field order, and that order must
 * stay matched when fields change.
 */
package com.quavedor.microlesson.login_init;

import android.os.Parcel;
import android.os.Parcelable;

public class HotTeacherBean implements Parcelable {

    public String nickname;
    public String introduce;
    public String avatar;
    /**
     * Only the value 1 counts as followed. isFollowed treats every other value, including 0, as
     * not followed.
     */
    public int followed;
    public String user_id;

    public HotTeacherBean(Parcel in) {
        nickname = in.readString();
        introduce = in.readString();
        avatar = in.readString();
        followed = in.readInt();
        user_id = in.readString();
    }

    /**
     * Android uses this to rebuild beans from a Parcel. newArray only allocates an array of nulls.
     */
    public static final Creator<HotTeacherBean> CREATOR = new Creator<HotTeacherBean>() {
        @Override
        public HotTeacherBean createFromParcel(Parcel in) {
            return new HotTeacherBean(in);
        }

        @Override
        public HotTeacherBean[] newArray(int size) {
            return new HotTeacherBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickname);
        dest.writeString(introduce);
        dest.writeString(avatar);
        dest.writeInt(followed);
        dest.writeString(user_id);
    }

    public boolean isFollowed() {
        return followed == 1;
    }
}

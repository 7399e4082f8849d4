/*
 * Holds the splash screen settings and keeps the last seen ones in shared preferences as JSON
 * under one key. needUpdate loads the stored copy and, when this instance has a higher
 * version_code, saves itself over it and reports true, so a repeat call on the same instance
 * returns false. The class also travels through a Parcel with five fields in a fixed order.
 */
package com.quavedor.microlesson.http.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.SharedPreferencesUtil;

public class Splash implements Parcelable {
    private static final String SPLASH_INFO="splash_info";
    public int version_code;
    public String poster;
    public String banner;
    public int jump_type;
    public String jump_to;

    private Splash(Parcel in) {
        version_code = in.readInt();
        poster = in.readString();
        banner = in.readString();
        jump_type = in.readInt();
        jump_to = in.readString();
    }

    public static Splash getLastSplash() {
        String json= SharedPreferencesUtil.getString(SPLASH_INFO,"{}");
        // When nothing is stored, the default "{}" is what gets parsed.
        return JsonUtil.json2Bean(json,Splash.class);
    }

    public boolean needUpdate() {
        Splash lastSplash=getLastSplash();
         if (lastSplash==null) {
             return false;
         }

        // E.g. stored 3 and this 4: saves and returns true; stored 4 and this 4: returns false.
        if (version_code> lastSplash.version_code) {
            save();
            return true;
        }
        return false;
    }

    /**
     * 保存到本地
     */
    public void save() {
        SharedPreferencesUtil.saveString(SPLASH_INFO,new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version_code);
        dest.writeString(poster);
        dest.writeString(banner);
        dest.writeInt(jump_type);
        dest.writeString(jump_to);
    }

    public static final Creator<Splash> CREATOR = new Creator<Splash>() {
        @Override
        public Splash createFromParcel(Parcel in) {
            return new Splash(in);
        }

        @Override
        public Splash[] newArray(int size) {
            return new Splash[size];
        }
    };


}

package com.quavedor.microlesson.http.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.SharedPreferencesUtil;

/**
 * The signed-in user. One instance, kept in the settings: the whole profile under "user_info"
 * and the fields other code reads on their own keys (uid, token, nickname, avatar, mobile, sex,
 * groups).
 */
public class UserInfo {

    /**
     * The user's group; the ordinal is the "groups" value on the wire (a student type id of
     * get_student_icon). UNIDENTIFIED (0) is a user who has not chosen one.
     */
    public enum Group {UNIDENTIFIED, STUDENT, COLLEGE_STUDENT, ENGLISH_LEARNER}

    /** Account types, as the "type" of register: 1 mobile, 2 e-mail; other values for SNS accounts. */
    private static final int TYPE_MOBILE = 1;
    private static final int TYPE_EMAIL = 2;
    private static final String LOCATION_SEPARATOR = ",";
    private static final String KEY_USER_INFO = "user_info";

    private static UserInfo instance;

    public String uid;
    public String token;
    public int type;
    public String nickname;
    public String avatar;
    public String mobile;
    public String email;
    public String introduce;
    /** "province,city" */
    public String location;
    /** 0 not set, 1 boy, 2 girl */
    public int sex;
    public int groups;
    public String[] tags;
    public int studied_course_num;
    public int attended_teacher_num;

    public static synchronized UserInfo getInstance() {
        if (instance == null) {
            instance = JsonUtil.json2Bean(SharedPreferencesUtil.getString(KEY_USER_INFO, ""), UserInfo.class);
            if (instance == null) {
                instance = new UserInfo();
            }
        }
        return instance;
    }

    /**
     * Makes the user of a login/register/profile answer the current one and saves it. An answer
     * without uid or token keeps the signed-in ones. Null when the text is no user.
     */
    public static synchronized UserInfo build(String json) {
        UserInfo info = JsonUtil.json2Bean(json, UserInfo.class);
        if (info == null) {
            return null;
        }
        UserInfo current = getInstance();
        if (TextUtils.isEmpty(info.uid)) {
            info.uid = current.uid;
        }
        if (TextUtils.isEmpty(info.token)) {
            info.token = current.token;
        }
        instance = info;
        save();
        return info;
    }

    public static synchronized void save() {
        UserInfo info = getInstance();
        SharedPreferencesUtil.saveString(KEY_USER_INFO, new Gson().toJson(info));
        SharedPreferencesUtil.saveString("uid", info.uid == null ? "" : info.uid);
        SharedPreferencesUtil.saveString("token", info.token == null ? "" : info.token);
        SharedPreferencesUtil.saveString("nickname", info.nickname == null ? "" : info.nickname);
        SharedPreferencesUtil.saveString("avatar", info.avatar == null ? "" : info.avatar);
        SharedPreferencesUtil.saveString("mobile", info.mobile == null ? "" : info.mobile);
        SharedPreferencesUtil.saveInt("sex", info.sex);
        SharedPreferencesUtil.saveInt("groups", info.groups);
    }

    /**
     * Signs the user out locally: the saved user is removed and getInstance() gives an empty one.
     */
    public static synchronized void clear() {
        SharedPreferencesUtil.remove(KEY_USER_INFO, "uid", "token", "nickname", "avatar", "mobile", "sex", "groups");
        instance = new UserInfo();
    }

    /** Whether the user has chosen a group. */
    public boolean identified() {
        return groups > Group.UNIDENTIFIED.ordinal() && groups < Group.values().length;
    }

    public boolean useMobileAsAccountName() {
        return type == TYPE_MOBILE;
    }

    public boolean useEmailAsAccountName() {
        return type == TYPE_EMAIL;
    }

    public String getUserPrimaryTag() {
        return tags != null && tags.length > 0 ? tags[0] : "";
    }

    public void setLocation(String province, String city) {
        location = province + LOCATION_SEPARATOR + city;
    }

    /** {province, city}, or null when no location is set. */
    public String[] getLocationArray() {
        return TextUtils.isEmpty(location) ? null : location.split(LOCATION_SEPARATOR);
    }

    public String getLocationForStorage() {
        return location;
    }

    public String getLocationForDisplay() {
        return TextUtils.isEmpty(location) ? "" : location.replace(LOCATION_SEPARATOR, " ");
    }
}

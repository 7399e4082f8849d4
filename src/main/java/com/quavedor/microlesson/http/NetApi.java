/*
 * Wraps the app's server calls in static methods that each fill a parameter map and name a server
 * controller, then hand both to the nested RequestWrapper. RequestWrapper turns the map into one
 * JSON string with Gson, gets a URL or post data for the controller from Constants, and sends it
 * through HttpClient, whose HttpCallback receives the CommonProtocol reply. Most methods read the
 * signed-in user's id from the "uid" preference and send an empty string when it is absent, so
 * they run before login without a local failure. Passwords are hashed before they enter a map, and
 * logout also clears UserInfo and signs out of the social platforms. Besides "uid", the code reads
 * the "token", "jpush_register_id" and "UMENG_CHANNEL" preferences and writes "media_id" so that a
 * media channel is reported only once.
 */
package com.quavedor.microlesson.http;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.quavedor.microlesson.MicroLessonApplication;
import com.quavedor.microlesson.activity.MyCourseActivity;
import com.quavedor.microlesson.fragment.RegisterFragment;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.HotCategory;
import com.quavedor.microlesson.http.bean.Order;
import com.quavedor.microlesson.http.bean.StudyPartner;
import com.quavedor.microlesson.http.bean.UserInfo;
import com.quavedor.microlesson.log.LogReporter;
import com.quavedor.microlesson.umeng.SnsUtil;
import com.quavedor.microlesson.util.MLog;
import com.quavedor.microlesson.util.Md5Util;
import com.quavedor.microlesson.util.PackageUtil;
import com.quavedor.microlesson.util.SharedPreferencesUtil;
import com.quavedor.microlesson.util.TelephonyUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NetApi {
    /** Estimate type: like */
    private static final int TYPE_LIKE = 1;
    /** Following action, cancel following */
    private static final int TYPE_UN_FOLLOW = 2;
    /** Following action, add following */
    private static final int TYPE_FOLLOW = 1;
    /** Estimate type: favorite */
    private static final int TYPE_FAVORITE = 2;
    /** Android order type which mean this order is from android */
    private static final int ANDROID_ORDER_TYPE = 3;
    /**
     * Platform code sent under the platform key by getEventList, getUpdateInfo,
     * claimActivityReward and sendPlayInfo.
     */
    private static final int PLATFORM_ANDROID = 1;
    /**
     * Holds the same value as ANDROID_ORDER_TYPE; this one supplies order_type for
     * confirmFreeToLearn and the three balance payment calls, while the other is used by the two
     * create-order helpers.
     */
    private static final int ORDER_TYPE_ANDROID = 3;
    /**
     * Log tag used when RequestWrapper logs the parameter keys of each request.
     */
    private static final String TAG = NetApi.class.getSimpleName();
    /**
     * Sent as type by getFeaturedSpecial to get_special_list; getSpecialList with a category
     * string calls the same controller without any type.
     */
    private static final int SPECIAL_TYPE_FEATURED = 1;
    public static final int SEARCH_TYPE_COURSE = 1;
    public static final int SEARCH_TYPE_TEACHER = 2;

    /**
     * Values register sends: TYPE_MOBILE or TYPE_EMAIL under type depending on the registration
     * branch, and REC_TYPE_ANDROID under reg_type on every registration.
     */
    interface RegisterConstants {
        int TYPE_MOBILE = 1;
        int TYPE_EMAIL = 2;
        int REC_TYPE_ANDROID = 3;
    }

    /**
     * Hands a media channel id to LogReporter as a new_device event. Returns at once on an empty
     * or null id, then returns again if the media_id preference already holds anything; only when
     * both checks pass is the event sent and the id stored. For example, a first call with "a1"
     * sends the event and stores "a1"; a later call with "b2" finds "a1" stored and does nothing,
     * so the first channel reported is the one kept.
     */
    private static void reportNewDeviceIfNeeded(String mediaId) {
        if (TextUtils.isEmpty(mediaId)) {
            return;
        }

        // Report the media channel only once per device.
        String rid = SharedPreferencesUtil.getString("media_id", "");
        if (!TextUtils.isEmpty(rid)) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("media_channel", mediaId);
        LogReporter.send("new_device", params);
        // Stored only after the event is sent, so every later call, whatever id it carries, stops
        // at the stored-value check above.
        SharedPreferencesUtil.saveString("media_id", mediaId);
    }

    /**
     * Sends this device's UDID to get_channel and passes a successful reply's info field to
     * reportNewDeviceIfNeeded. A failure is ignored, so nothing is stored and a later call to this
     * method can try again.
     */
    public static void getChannelInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("device", TelephonyUtil.getUDID());
        RequestWrapper.request("get_channel", params, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(CommonProtocol response) {
                reportNewDeviceIfNeeded(response.info);
            }

            @Override
            public void onFailure(CommonProtocol response) {

            }
        });
    }

    /**
     * The user mobile register to account.
     *
     * @param acc      The account (if type is mobile, mean is mobile number, else mean is email).
     * @param password Password.
     * @param type     The registration type, refer to {@link RegisterFragment.RegisterType},
     *                 mobile-{@link RegisterFragment.RegisterType#MOBILE};
     *                 email-{@link RegisterFragment.RegisterType#EMAIL}
     */
    public static void register(String acc, String password, RegisterFragment.RegisterType type,
                                String verificationCode, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();

        // Only MOBILE sends the number together with the verification code; any other value, null
        // included, takes the email branch and the code is dropped from the request.
        if (RegisterFragment.RegisterType.MOBILE == type) {
            params.put("mobile", acc);
            params.put("type", RegisterConstants.TYPE_MOBILE);
            params.put("verify", verificationCode);
        } else {
            params.put("email", acc);
            params.put("type", RegisterConstants.TYPE_EMAIL);
        }

        // Replaces the plain password with its hashed form before it enters the map, so the plain
        // text is never serialized or sent; a null password throws from getEncryptedPassword.
        password = getEncryptedPassword(password);
        params.put("password", password);
        params.put("reg_type", RegisterConstants.REC_TYPE_ANDROID);
        RequestWrapper.request("register", params, callback);
    }

    public static void getHotCourses(HttpClient.HttpCallback callback) {
        // Passes no parameters; RequestWrapper substitutes a placeholder map so the request still
        // carries a JSON body.
        RequestWrapper.request("hot_search", null, callback);
    }

    /**
     * Normal login.
     *
     * @param username the username, might be an e-mail address or an mobile.
     * @param password the password.
     */
    public static void normalLogin(String username, String password, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        // Uses the same getEncryptedPassword transform as register, so a given password yields the
        // same value at registration and at login; the username is sent as typed, whether it is a
        // mobile number or an email.
        password = getEncryptedPassword(password);
        params.put("password", password);
        RequestWrapper.request("login", params, callback);
    }

    /**
     * Confirm a notification message.
     */
    public static void confirmNotification(String messageId, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // No local check is made for a signed-in user here or in the similar methods below; an
        // absent uid is sent as an empty string.
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put("message_id", messageId);
        RequestWrapper.request("confirm_notification", params, callback);
    }

    /**
     * Logout.
     */
    public static void logout() {
        // Fires the logout request with a null callback, so its result is never observed, and then
        // clears the local session straight away without waiting for a reply.
        Map<String, Object> params = new HashMap<>();
        String userId = SharedPreferencesUtil.getString("uid", "");
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, userId);
        // The uid and push registration id are both read before UserInfo.clear runs, so the
        // request still names the account and device being signed out.
        String registerId = SharedPreferencesUtil.getString("jpush_register_id", "");
        params.put(RequestWrapper.PARAMS_KEY_REGISTER_ID, registerId);
        RequestWrapper.request("logout", params, null);
        // Runs whatever the server answers, so a failed logout request still leaves the device
        // signed out locally.
        UserInfo.clear();
        // Each social platform is signed out separately through snsLogout, whose listener ignores
        // progress and completion.
        snsLogout(SHARE_MEDIA.SINA);
        snsLogout(SHARE_MEDIA.QQ);
        snsLogout(SHARE_MEDIA.WEIXIN);
    }

    /**
     * Verify the user if login still stand.
     *
     * @param callback The http callback. {@link HttpClient.HttpCallback}
     */
    public static void verifyUser(HttpClient.HttpCallback callback) {
        String userId = SharedPreferencesUtil.getString("uid", "");
        String token = SharedPreferencesUtil.getString("token", "");
        // Fails fast without any network call when either the stored uid or the stored token is
        // empty, calling onFailure directly with a built protocol; the callback must therefore be
        // non-null here, unlike the fire-and-forget calls in this class.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            callback.onFailure(CommonProtocol.build("No user had been login."));
        } else {
            verifyUser(userId, token, callback);
        }
    }

    /**
     * Checks an explicit uid and token pair with check_login, so a caller holding the pair does
     * not need to store it in preferences first.
     */
    public static void verifyUser(String userId, String token, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, userId);
        params.put("token", token);
        RequestWrapper.request("check_login", params, callback);
    }

    /**
     * Send a verification SMS to the user's mobile number.
     *
     * @param mobile The mobile number need to be verified.
     */
    public static void verifyMobile(String mobile, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        RequestWrapper.request("send_sms", params, callback);
    }

    /**
     * Get hot teacher information for hot teacher page.
     *
     * @param callback The http callback. {@link HttpClient.HttpCallback}
     */
    public static void getHotTeacherInfo(HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        RequestWrapper.request("get_hotteacher_info", params, callback);
    }

    public static void getTeacherInfo(String teacherId, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // Sends both the teacher id and the caller's uid to get_teacher_info_new.
        params.put("teacher_id", teacherId);
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        RequestWrapper.request("get_teacher_info_new", params, callback);
    }

    /**
     * The exercise and bookmark methods below share one shape: the stored uid plus at most one or
     * two ids, such as subject_id, tags_id or category_id, posted to an exam or collection
     * controller.
     */
    public static void getExerciseFactorySubject(HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        RequestWrapper.request("get_exam_subject", params, callback);
    }

    public static void getExerciseFactoryChapters(String subjectId, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put("subject_id", subjectId);
        RequestWrapper.request("get_subject_in_exam", params, callback);
    }

    public static void getExerciseFactoryChaptersTest(String id, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put("tags_id", id);
        RequestWrapper.request("get_tag_exam_count", params, callback);
    }

    public static void getBookmarksExerciseFactorySubject(HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        RequestWrapper.request("get_error_exam_subject", params, callback);
    }

    public static void getBookmarksExerciseFactoryDetail(String id, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put("category_id", id);
        RequestWrapper.request("get_collection_url", params, callback);
    }

    public static void getBookmarksExerciseDetail(String tagsId, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put("tags_id", tagsId);
        RequestWrapper.request("get_collection_tags_url", params, callback);
    }

    /**
     * type is forwarded as a String here, unlike the int type parameters elsewhere in this class,
     * so Gson writes it as a JSON string rather than a number.
     */
    public static void getcollcetChapters(String subjectId, String type, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put("subject_id", subjectId);
        params.put("type", type);
        RequestWrapper.request("get_error_exam_tag", params, callback);
    }

    /**
     * API to upload user avatar.
     *
     * @param file     The avatar image file.
     * @param callback The http callback. {@link HttpClient.HttpCallback}
     */
    public static void uploadAvatar(File file, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        // Goes through uploadFile rather than request: the uid travels in the JSON data and the
        // file is attached under the avatar key with content type image/x-png whatever the file's
        // real format.
        RequestWrapper.uploadFile("modify_user_avatar", params, "avatar", "image/x-png", file, callback);
    }

    public static void bindMobile(String mobile, String verifyCode, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put("mobile", mobile);
        // The code goes under verify, the same key register uses in its mobile branch.
        params.put("verify", verifyCode);
        RequestWrapper.request("do_binding_mobile_phone", params, callback);
    }

    /**
     * Posts the same controller and the same parameters as getVideoPlayInfo, so both receive the
     * same reply for a given course.
     */
    public static void getVideoDownloadInfo(Context context, String courseId, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put("course_id", courseId);
        RequestWrapper.request("get_video_play_url", params, callback);
    }

    public static void getLiveDetail(String liveId, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put("live_id", liveId);
        RequestWrapper.request("get_live_detail", params, callback);
    }

    /**
     * start and offset are passed through unchanged; the same pair of keys appears on the paged
     * calls throughout this class.
     */
    public static void getLiveList(int start, int offset, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        RequestWrapper.request("get_live_list", params, callback);
    }

    /**
     * order goes under order_by and filter under filter, the same keys that getCourseListInSubject
     * and getSpecialListInSubject use.
     */
    public static void getLiveListInSubject(int start, int offset, String subjectId, int order,
                                            int filter, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_SUBJECT_ID, subjectId);
        params.put(RequestWrapper.PARAMS_ORDER_BY, order);
        params.put(RequestWrapper.PARAMS_FILTER, filter);
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        RequestWrapper.request("get_live_list_in_subject", params, callback);
    }

    public static void doEnrollLive(String liveId, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put("live_id", liveId);
        RequestWrapper.request("do_enroll_live", params, callback);
    }

    public static void getUserLiveList(int start, int offset, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        RequestWrapper.request("get_user_live_list", params, callback);
    }

    public static void getVideoPlayInfo(Context context, String courseId, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put("course_id", courseId);
        RequestWrapper.request("get_video_play_url", params, callback);
    }

    public static void getCourseUrl(String courseId, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put("course_id", courseId);
        RequestWrapper.request("get_course_url", params, callback);
    }

    /**
     * API to upload all user information to server.
     *
     * @param callback The http callback. {@link HttpClient.HttpCallback}
     */
    public static void uploadUserInfo(HttpClient.HttpCallback callback) {
        // Sends the whole UserInfo profile in one explicit POST, so unchanged fields are sent
        // along with changed ones; location is taken from getLocationForStorage.
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        UserInfo userInfo = UserInfo.getInstance();
        params.put("nickname", userInfo.nickname);
        params.put("introduce", userInfo.introduce);
        params.put("sex", userInfo.sex);
        params.put("groups", userInfo.groups);
        params.put("tags", userInfo.tags);
        params.put("location", userInfo.getLocationForStorage());
        params.put("email", userInfo.email);
        params.put("mobile", userInfo.mobile);
        RequestWrapper.request(RequestWrapper.METHOD_POST, "do_user_setting", params, callback);

        // The push tags are set right after the request is started, for identified users only,
        // without waiting for the server to accept the profile.
        if (userInfo.identified()) {
            // Tag the push registration with the user's group.
            Set<String> set = new HashSet<>();
            // groups is used as an index into UserInfo.Group.values(), so it must lie from 0 to
            // the number of groups minus one; for example groups 1 picks the second constant and
            // tags with its name, while a value out of range throws
            // ArrayIndexOutOfBoundsException.
            set.add(UserInfo.Group.values()[userInfo.groups].name());
            JPushInterface.setAliasAndTags(MicroLessonApplication.getsApplicationContext(), null, set);
        }
    }

    public static void getHotTeachers(int start, int offset, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        RequestWrapper.request("get_popular_teacher", params, callback);
    }

    public static void getAttentionTeacherList(int start, int offset, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        RequestWrapper.request("get_attention_teacher_list", params, callback);
    }

    /**
     * Takes the same parameters as getAttentionList; only the controller name differs.
     */
    public static void getAttentionListNew(int start, int offset, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        RequestWrapper.request("get_attention_list_new", params, callback);
    }

    public static void getAttentionList(int start, int offset, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        RequestWrapper.request("get_attention_list", params, callback);
    }

    /**
     * Besides paging and uid, sends platform 1, the string stored under UMENG_CHANNEL (empty when
     * never stored) and the version name from PackageUtil, the same trio claimActivityReward
     * sends.
     */
    public static void getEventList(int start, int offset, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_KEY_PLATFORM, PLATFORM_ANDROID);
        params.put(RequestWrapper.PARAMS_KEY_CHANNEL, SharedPreferencesUtil.getString("UMENG_CHANNEL", ""));
        params.put(RequestWrapper.PARAMS_KEY_APP_VERSION, PackageUtil.getVersionName());
        RequestWrapper.request("get_activity_list", params, callback);
    }

    public static void getDiscoveryCategoryList(HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        RequestWrapper.request("get_discover_list", params, callback);
    }

    /**
     * hotCategory must be non-null, because its pid and type fields are read directly into the
     * request.
     */
    public static void getDiscoveryCategoryContent(HotCategory hotCategory, int start, int offset,
                                                   HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put("pid", hotCategory.pid);
        params.put("type", hotCategory.type);
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        RequestWrapper.request("get_discover_source", params, callback);
    }

    /**
     * Sends only the paging values; no user id is attached.
     */
    public static void getTips(int start, int offset, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        RequestWrapper.request("get_tips", params, callback);
    }

    public static void getShareContent(SnsUtil.ShareScene scene, SnsUtil.Platform platform,
                                       String eventId, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        // scene is sent by ordinal, so reordering SnsUtil.ShareScene changes the number the server
        // receives; for example the first declared scene is sent as 0.
        params.put("scene", scene.ordinal());
        Log.i("getShareContent", scene.ordinal() + "");
        // A null platform is allowed and is put into the map as a null value instead of throwing
        // on name().
        params.put("sns_platform", null != platform ? platform.name() : null);
        params.put("event_id", eventId);
        RequestWrapper.request("share", params, callback);
    }

    public static void getUpdateInfo(HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        // The version name and code come from the installed package through PackageUtil, and
        // platform is fixed at 1.
        params.put(RequestWrapper.PARAMS_KEY_VERSION_NAME, PackageUtil.getVersionName());
        params.put(RequestWrapper.PARAMS_KEY_VERSION_CODE, PackageUtil.getVersionCode());
        params.put(RequestWrapper.PARAMS_KEY_PLATFORM, PLATFORM_ANDROID);
        RequestWrapper.request("get_upgrade_info", params, callback);
    }

    /**
     * Takes the version code from the caller instead of reading PackageUtil, so the splash reply
     * can be asked for any version code.
     */
    public static void getSplashInfo(int versionCode, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_KEY_VERSION_CODE, versionCode);
        RequestWrapper.request("get_splash", params, callback);
    }

    public static void getOneOnOneList(int start, int offset, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        RequestWrapper.request("get_one_on_one_list", params, callback);
    }

    public static void getOneOnOneDetail(String id, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put("id", id);
        RequestWrapper.request("get_one_on_one_detail", params, callback);
    }

    public static void getSpecialActivities(HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        RequestWrapper.request("get_special_activities", params, callback);
    }

    public static void getSpecialCategories(HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        RequestWrapper.request("get_special_group_list", params, callback);
    }

    /**
     * special_id is written through PARAMS_KEY_SPECIAL_ID, as in the other special calls.
     */
    public static void getSpecialVersionList(String specialId, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_KEY_SPECIAL_ID, specialId);
        RequestWrapper.request("get_special_location_info", params, callback);
    }

    public static void getSpecialDetail(String specialId, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_KEY_SPECIAL_ID, specialId);
        RequestWrapper.request("get_special_detail", params, callback);
    }
    /**
     * Same parameters as getSpecialDetail and getSpecialVersionList; only the controller name
     * differs.
     */
    public static void getSpecialWithCatalog(String specialId, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_KEY_SPECIAL_ID, specialId);
        RequestWrapper.request("get_special_detail_with_catalog", params, callback);
    }

    public static void getStudyCandidateTags(HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        RequestWrapper.request("get_suggest_tag", params, callback);
    }

    public static void registerJPushUserInfo() {
        // Tags the push registration with the user's group name and no alias; the same range rule
        // as in uploadUserInfo applies, since the name is looked up by index in
        // UserInfo.Group.values().
        registerJPushUserInfo(null, new String[]{UserInfo.Group.values()[UserInfo.getInstance().groups].name()});
    }

    /**
     * Sends the stored push registration id with the alias and tags under a null callback, so the
     * outcome is not observed; Gson writes the tags array as a JSON array and passes a null alias
     * through as given.
     */
    public static void registerJPushUserInfo(String alias, String[] tags) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_KEY_REGISTER_ID, SharedPreferencesUtil.getString("jpush_register_id", ""));
        params.put(RequestWrapper.PARAMS_KEY_ALIAS, alias);
        params.put(RequestWrapper.PARAMS_KEY_TAGS, tags);
        RequestWrapper.request("register_jpush_user_info", params, null);
    }

    public static void subscribingSubjects(String subjects, HttpClient.HttpCallback callback) {
        // Fills in the stored uid and delegates; the overload taking userId acts for an explicit
        // user instead.
        subscribingSubjects(SharedPreferencesUtil.getString("uid", ""), subjects, callback);
    }

    public static void subscribingSubjects(String userId, String subjects, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, userId);
        // subjects is one string sent under subject_ids; no splitting or joining happens here, so
        // the caller supplies it already in the form the server reads.
        params.put(RequestWrapper.PARAMS_SUBJECT_IDS, subjects);
        RequestWrapper.request("modify_subscribe", params, callback);
    }

    public static void getSubjectsWithSubscribeStatus(HttpClient.HttpCallback callback) {
        getSubjectsWithSubscribeStatus(SharedPreferencesUtil.getString("uid", ""), callback);
    }

    public static void getSubjectsWithSubscribeStatus(String userId, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, userId);
        // Posts only the user id to do_subscribe, while getSubscriptions posts to do_new_subscribe
        // and subscribingSubjects to modify_subscribe.
        RequestWrapper.request("do_subscribe", params, callback);
    }

    public static void getTimelineList(String teacherId, int start, int offset,
                                       HttpClient.HttpCallback callback) {
        // No user id is sent here, unlike the timeline comment, detail and like calls, which all
        // add the stored uid.
        Map<String, Object> params = new HashMap<>();
        params.put("teacher_id", teacherId);
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        RequestWrapper.request("get_teacher_tweet_list", params, callback);
    }

    public static void getTimelineComments(String teacherId, String tweetId,
                                           HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put("tweet_id", tweetId);
        params.put("teacher_id", teacherId);

        RequestWrapper.request("get_tweet_comment_list", params, callback);
    }

    public static void postTimelineComment(String teacherId, String tweetId, String commentText,
                                           HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put("tweet_id", tweetId);
        params.put("content", commentText);
        params.put("teacher_id", teacherId);
        RequestWrapper.request("do_tweet_comment", params, callback);
    }

    public static void postTimelineReplyComment(String receiverId, String teacherId, String tweetId, String content,
                                                HttpClient.HttpCallback callback) {
        // The stored uid is sent twice, as user_id and as sender_id, and receiverId goes under
        // receiver_id.
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put("tweet_id", tweetId);
        params.put("content", content);
        params.put("sender_id", SharedPreferencesUtil.getString("uid", ""));
        params.put("receiver_id", receiverId);
        RequestWrapper.request("do_comment_reply", params, callback);
    }

    public static void getCourseCommentList(String courseId, int start, int offset,
                                            HttpClient.HttpCallback callback) {
        // Comment lists send no user id; the course id uses PARAMS_KEY_COURSE_ID, which holds the
        // same course_id key as PARAMS_COURSE_ID.
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_COURSE_ID, courseId);
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        RequestWrapper.request("get_comment_list", params, callback);
    }

    public static void getSpecialCommentList(String specialId, int start, int offset,
                                             HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_SPECIAL_ID, specialId);
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        RequestWrapper.request("get_special_comment_list", params, callback);
    }

    public static void getTeacherCourseList(String teacherId, int start, int offset,
                                            HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("teacher_id", teacherId);
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        RequestWrapper.request("get_teacher_course_list", params, callback);
    }

    public static void getDiscoverySubjects(HttpClient.HttpCallback callback) {
        // Passes null params like getHotCourses, so the placeholder map is what gets sent.
        RequestWrapper.request("get_discover", null, callback);
    }

    public static void getMyDiscoverySubjects(HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        RequestWrapper.request("get_user_subscribe_list", params, callback);
    }

    /**
     * Derives the password value sent to the server in two rounds: SHA-1 over the UTF-8 bytes,
     * written as 40 lowercase hex characters by byteToHex, then that text with a fixed suffix
     * appended is hashed by Md5Util.md5. Either checked exception leaves the hex part empty, so
     * the result then depends only on the suffix and is the same whatever the password. A null
     * password throws NullPointerException from getBytes.
     */
    private static String getEncryptedPassword(String password) {
        String hexDigest;
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.reset();
            sha1.update(password.getBytes("UTF-8"));
            hexDigest = byteToHex(sha1.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            hexDigest = "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            hexDigest = "";
        }
        return Md5Util.md5(hexDigest + "%^%!@####111");
    }

    /**
     * Formats each byte as two lowercase hex digits, treating it as unsigned; for example the
     * bytes 0x0A and -1 become "0aff", and a 20-byte SHA-1 digest yields 40 characters. The
     * Formatter is closed only after its text has been read.
     */
    private static String byteToHex(final byte[] hash) {
        Formatter formatter = new Formatter();
        for (byte b : hash) {
            formatter.format("%02x", b);
        }
        String result = formatter.toString();
        formatter.close();
        return result;
    }

    public static void getStudyPartnerInfo(HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        RequestWrapper.request("get_study_partner_info", params, callback);
    }

    /**
     * Identifies the two sides with student and teacher keys instead of user_id; type, the picture
     * and audio keys, the audio duration and the text are forwarded as given, nulls included.
     */
    public static void submitTeacherInvitation(String teacherId, String categoryId, int type,
                                               String pictureKey, String audioKey, long audioDuration,
                                               String text, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("student", SharedPreferencesUtil.getString("uid", ""));
        params.put("teacher", teacherId);
        params.put("category", categoryId);
        params.put("type", type);
        params.put("picture", pictureKey);
        params.put("audio", audioKey);
        params.put("audio_duration", audioDuration);
        params.put("text", text);
        RequestWrapper.request("do_invite", params, callback);
    }

    public static void getSubjectInfo(String subjectId, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put("subject_id", subjectId);
        RequestWrapper.request("get_subject_info", params, callback);
    }

    public static void getCourseDetail(String courseId, HttpClient.HttpCallback callback) {
        // Delegates with the stored uid; the overload taking userId asks for the course under an
        // explicit user id.
        getCourseDetail(SharedPreferencesUtil.getString("uid", ""), courseId, callback);
    }

    public static void getCourseDetail(String userId, String courseId, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, userId);
        params.put(RequestWrapper.PARAMS_KEY_COURSE_ID, courseId);
        RequestWrapper.request("get_course_info", params, callback);
    }

    /**
     * Shares the get_course_list controller with the knowledge-id overload below, but sends uid
     * and type instead of knowledge_id.
     */
    public static void getCourseList(int type, int start, int offset, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put("type", type);
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        RequestWrapper.request("get_course_list", params, callback);
    }

    public static void getFeaturedCourses(HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        // Requests a fixed window of start 0 and offset 50, with no paging beyond it.
        params.put(RequestWrapper.PARAMS_KEY_START, 0);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, 50);
        RequestWrapper.request("get_wonderful_course", params, callback);
    }

    public static void getFeaturedSpecial(HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        // Sends type 1 with a fixed window of start 0 and offset 20.
        params.put("type", SPECIAL_TYPE_FEATURED);
        params.put(RequestWrapper.PARAMS_KEY_START, 0);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, 20);
        RequestWrapper.request("get_special_list", params, callback);
    }

    public static void getHomeFeaturedCourses(HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_KEY_START, 0);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, 50);
        RequestWrapper.request("get_wonderful_course_by_group", params, callback);
    }

    public static void getMoreFeaturedCourses(int groupId, int start, int offset,
                                              HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        // groupId is sent under the type key.
        params.put("type", groupId);
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        RequestWrapper.request("get_wonderful_course_by_type", params, callback);
    }

    public static void getTeacherListInSort(String subjectId, int sort, int start, int offset,
                                            HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_SUBJECT_ID, subjectId);
        params.put(RequestWrapper.PARAMS_ORDER_BY, sort);
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        RequestWrapper.request("get_teacher_list_in_sort", params, callback);
    }

    public static void getCourseListInSubject(String subjectId, int sort, int filter,
                                              int start, int offset,
                                              HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        // The subjectId argument goes under knowledge_id here, whereas the live, teacher and
        // special subject lists send it under subject_id.
        params.put(RequestWrapper.PARAMS_KEY_KNOWLEDGE_ID, subjectId);
        params.put(RequestWrapper.PARAMS_ORDER_BY, sort);
        params.put(RequestWrapper.PARAMS_FILTER, filter);
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        RequestWrapper.request("get_course_list_in_subject", params, callback);
    }

    public static void getHomeRecommendSubjectListIcon(HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        RequestWrapper.request("get_index_recommend_subject_list", params, callback);
    }

    public static void getSpecialListInSubject(String subjectId, int sort, int filter,
                                               int start, int offset, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_SUBJECT_ID, subjectId);
        params.put(RequestWrapper.PARAMS_ORDER_BY, sort);
        params.put(RequestWrapper.PARAMS_FILTER, filter);
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        RequestWrapper.request("get_special_list_in_subject", params, callback);
    }

    /**
     * This overload sends no user id, only knowledge_id and the paging values.
     */
    public static void getCourseList(String knowledgeId, int start, int offset,
                                     HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_KNOWLEDGE_ID, knowledgeId);
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        RequestWrapper.request("get_course_list", params, callback);
    }

    public static void postComment(String courseId, String commentText,
                                   HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_KEY_COURSE_ID, courseId);
        params.put("content", commentText);
        // Posted with the explicit POST overload; because request without a method also defaults
        // to POST, both forms send the same way.
        RequestWrapper.request(RequestWrapper.METHOD_POST, "do_comment", params, callback);
    }

    public static void postSpecialComment(String specialId, String commentText,
                                          HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_KEY_SPECIAL_ID, specialId);
        params.put("content", commentText);
        RequestWrapper.request(RequestWrapper.METHOD_POST, "do_special_comment", params, callback);
    }

    public static void postAdvise(String content, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put("content", content);
        RequestWrapper.request("do_advise", params, callback);
    }

    public static void getKnowledgeDetail(String knowledgeId, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_KEY_KNOWLEDGE_ID, knowledgeId);
        RequestWrapper.request("get_knowledge_detail", params, callback);
    }

    public static void getKnowledgeList(String subjectId, int start, int offset,
                                        HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_SUBJECT_ID, subjectId);
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        RequestWrapper.request("get_knowledge_point_list", params, callback);
    }

    public static void createCourseOrder(String courseId, HttpClient.HttpCallback callback) {
        // Fills in the stored uid and the Android order type 3, then hands off to
        // createCoursesOrder.
        createCoursesOrder(SharedPreferencesUtil.getString("uid", ""), courseId, ANDROID_ORDER_TYPE, callback);
    }

    public static void createCoursesOrder(String userId, String courseId, int orderType,
                                          HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, userId);
        params.put("order_type", orderType);
        // An empty or null courseId stops here: no request is made and the callback is never
        // called, so a caller waiting on the callback must check the id first.
        if (!TextUtils.isEmpty(courseId)) {
            params.put(RequestWrapper.PARAMS_KEY_COURSE_ID, courseId);
            RequestWrapper.request("create_order", params, callback);
        }
    }

    public static void getSpecialList(String category, int start, int offset,
                                      HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        // group_id is left out entirely when category is empty or null, rather than sent as an
        // empty string.
        if (!TextUtils.isEmpty(category)) {
            params.put("group_id", category);
        }
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        RequestWrapper.request("get_special_list", params, callback);
    }

    public static void getSpecialList(MyCourseActivity.CourseType type, int start, int offset, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        // The course type is sent by ordinal, so the order of MyCourseActivity.CourseType
        // constants is part of the request format; getMyCourses sends the same ordinal under
        // action instead.
        params.put("type", type.ordinal());
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        RequestWrapper.request("get_user_special_list", params, callback);
    }

    public static void getWelfareSpecialList(int start, int offset, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        RequestWrapper.request("get_activity_special_list", params, callback);
    }

    public static void confirmFreeToLearn(StudyPartner[] partners, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        // The partner array is handed to Gson as is and written as a JSON array of each
        // StudyPartner's fields.
        params.put("partner_groups", partners);
        params.put("order_type", ORDER_TYPE_ANDROID);
        RequestWrapper.request("confirm_free_to_learn", params, callback);
    }

    public static void createSpecialOrder(String specialId, HttpClient.HttpCallback callback) {
        createSpecailsOrder(SharedPreferencesUtil.getString("uid", ""), specialId, ANDROID_ORDER_TYPE, callback);

    }

    public static void createSpecailsOrder(String userId, String specialId, int orderType,
                                           HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, userId);
        params.put("order_type", orderType);
        // As with course orders, an empty or null specialId sends nothing and never calls the
        // callback.
        if (!TextUtils.isEmpty(specialId)) {
            params.put(RequestWrapper.PARAMS_KEY_SPECIAL_ID, specialId);
            RequestWrapper.request("create_special_order", params, callback);
        }
    }

    public static void getHaoXueCoinList(HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        RequestWrapper.request("get_recharge_option_list", params, callback);
    }

    public static void getTeacherLiveList(int start, int offset, String teacherId, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        params.put(RequestWrapper.PARAMS_KEY_TEACHER_ID, teacherId);
        RequestWrapper.request("get_teacher_live_list", params, callback);
    }

    public static void followUser(String userId, HttpClient.HttpCallback callback) {
        // Follow and unfollow share doFollowing and differ only in the type code: 1 to follow, 2
        // to unfollow.
        doFollowing(SharedPreferencesUtil.getString("uid", ""), userId, TYPE_FOLLOW, callback);
    }

    public static void unFollowUser(String userId, HttpClient.HttpCallback callback) {
        doFollowing(SharedPreferencesUtil.getString("uid", ""), userId, TYPE_UN_FOLLOW, callback);
    }

    /**
     * The acting user goes under user_id and the followed user under attended_user_id.
     */
    private static void doFollowing(String userId, String attendedUserId, int type, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, userId);
        params.put(RequestWrapper.PARAMS_ATTENDED_USER_ID, attendedUserId);
        params.put("type", type);
        RequestWrapper.request("do_attention", params, callback);
    }

    public static void like(String courseId, int reset, HttpClient.HttpCallback callback) {
        // Like and favorite share one private like method and the do_estimate controller; type 1
        // marks a like and type 2 a favorite.
        like(TYPE_LIKE, courseId, reset, SharedPreferencesUtil.getString("uid", ""), callback);
    }

    public static void favorite(String courseId, int reset, HttpClient.HttpCallback callback) {
        like(TYPE_FAVORITE, courseId, reset, SharedPreferencesUtil.getString("uid", ""), callback);
    }

    private static void like(int type, String courseId, int reset, String userId,
                             HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, userId);
        params.put(RequestWrapper.PARAMS_KEY_COURSE_ID, courseId);
        params.put("type", type);
        // reset is sent only when it equals 1; any other value, such as 0 or 2, leaves the key
        // out, so a reset of 0 is never sent explicitly.
        if (reset == 1) {
            params.put("reset", reset);
        }
        RequestWrapper.request("do_estimate", params, callback);
    }

    public static void specialLike(String specialId, int reset, HttpClient.HttpCallback callback) {
        // Same scheme as like and favorite, but keyed by special_id and sent to do_special_action.
        specialLike(TYPE_LIKE, specialId, reset, SharedPreferencesUtil.getString("uid", ""), callback);
    }

    public static void specialFavorite(String specialId, int reset, HttpClient.HttpCallback callback) {
        specialLike(TYPE_FAVORITE, specialId, reset, SharedPreferencesUtil.getString("uid", ""), callback);
    }

    private static void specialLike(int type, String specialId, int reset, String userId,
                                    HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, userId);
        params.put(RequestWrapper.PARAMS_KEY_SPECIAL_ID, specialId);
        params.put("type", type);
        // Same rule as for courses: reset appears only when it is exactly 1.
        if (reset == 1) {
            params.put("reset", reset);
        }
        RequestWrapper.request("do_special_action", params, callback);
    }

    /**
     * Wallet payments send the uid, the item id and order type 3; course, live and special each
     * use their own controller and id key.
     */
    public static void balancePayForCourse(String courseId, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_COURSE_ID, courseId);
        params.put(RequestWrapper.PARAMS_ORDER_TYPE, ORDER_TYPE_ANDROID);
        RequestWrapper.request("do_wallet_pay", params, callback);
    }

    public static void balancePayForLiveCourse(String liveId, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_LIVE_ID, liveId);
        params.put(RequestWrapper.PARAMS_ORDER_TYPE, ORDER_TYPE_ANDROID);
        RequestWrapper.request("do_wallet_live_pay", params, callback);
    }

    public static void balancePayForSpecial(String specialId, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_KEY_SPECIAL_ID, specialId);
        params.put(RequestWrapper.PARAMS_ORDER_TYPE, ORDER_TYPE_ANDROID);
        RequestWrapper.request("do_wallet_special_pay", params, callback);
    }

    public static void getWalletBalance(HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        RequestWrapper.request("get_wallet_balance", params, callback);
    }

    /**
     * Sends only the order serial and the pay method's ordinal, with no user id; reordering
     * Order.PayMethod constants changes the number sent here and in preRecharge.
     */
    public static void prePay(String orderSn, Order.PayMethod payMethod, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_ORDER_SN, orderSn);
        params.put(RequestWrapper.PARAMS_PAY_METHOD, payMethod.ordinal());
        RequestWrapper.request("pre_pay", params, callback);
    }

    public static void getMyCourses(MyCourseActivity.CourseType type, int start, int offset,
                                    HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // The course type's ordinal goes under action; for example the first CourseType constant
        // is sent as 0.
        params.put(RequestWrapper.PARAMS_KEY_ACTION, type.ordinal());
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        RequestWrapper.request("get_user_course_list", params, callback);
    }

    public static void preRecharge(String optionId, Order.PayMethod payMethod,
                                   HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put("option_id", optionId);
        params.put(RequestWrapper.PARAMS_PAY_METHOD, payMethod.ordinal());
        RequestWrapper.request("do_recharge", params, callback);
    }

    public static void exchangeHaoXueCoin(String code, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put("code", code);
        RequestWrapper.request("do_wallet_code_exchange", params, callback);
    }

    public static void getTradeRecord(int start, int offset, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        RequestWrapper.request("get_deal_list", params, callback);
    }

    public static void doPopRecord(int channel, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        // channel is an int here and in getLotteryParticipateStatusX, while getEventList and
        // claimActivityReward send a stored string under the same channel key.
        params.put("channel", channel);
        RequestWrapper.request("do_pop_record", params, callback);
    }

    public static void getLotteryParticipateStatusX(int channel, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_KEY_CHANNEL, channel);
        RequestWrapper.request("get_lottery_participate_status_x", params, callback);
    }

    public static void getEasymobUser(String username, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // Looks up by username alone, with no uid attached.
        params.put("username", username);
        RequestWrapper.request("get_hx_user", params, callback);
    }

    public static void bindEasymobFriend(String teacherId, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // Identifies the current user as student_id rather than user_id.
        params.put(RequestWrapper.PARAMS_KEY_STUDENT_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_KEY_TEACHER_ID, teacherId);
        RequestWrapper.request("bind_easymob_friend", params, callback);
    }

    public static void verifyEasymobAccount(HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        RequestWrapper.request("verify_easymob_account", params, callback);
    }

    public static void getStudentIcon(HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        RequestWrapper.request("get_student_icon", params, callback);
    }

    public static void activityInfo(HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        RequestWrapper.request("activities", params, callback);
    }

    public static void getAdAppList(int start, int offset, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        RequestWrapper.request("get_ad_app_list", params, callback);
    }

    /**
     * Sends only the uid to get_slide_list, the same parameters getBannerList sends to
     * get_banner_list.
     */
    public static void getAdBanner(HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        RequestWrapper.request("get_slide_list", params, callback);
    }

    public static void getBannerList(HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        RequestWrapper.request("get_banner_list", params, callback);
    }

    /**
     * Apply to be a teacher.
     *
     * @param name         The user name.
     * @param applySubject The subject which the user apply.
     * @param tel          The tel need to connect the user.
     * @param callback     The callback. {@link HttpClient.HttpCallback}
     */
    public static void applyTeacher(String name, String applySubject, String tel, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put("truename", name);
        params.put("teach", applySubject);
        params.put("contact", tel);
        RequestWrapper.request("do_change_identity", params, callback);
    }

    public static void getMessageList(int start, int offset, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        RequestWrapper.request("get_new_message_list", params, callback);
    }

    public static void getNewMessages(HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        // status is fixed at 1 on every call.
        params.put("status", 1);
        RequestWrapper.request("get_messages_count", params, callback);
    }

    public static void claimActivityReward(String id, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // Sends the same platform, channel and app version trio as getEventList; PARAMS_PLATFORM
        // and PARAMS_KEY_PLATFORM hold the same platform key, so either constant produces the same
        // field.
        params.put(RequestWrapper.PARAMS_ACTIVITY_ID, id);
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_PLATFORM, PLATFORM_ANDROID);
        params.put(RequestWrapper.PARAMS_KEY_CHANNEL, SharedPreferencesUtil.getString("UMENG_CHANNEL", ""));
        params.put(RequestWrapper.PARAMS_KEY_APP_VERSION, PackageUtil.getVersionName());
        RequestWrapper.request("do_activity", params, callback);
    }

    public static void exchangeCourseByCode(String code, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_KEY_CARD_NUMBER, code);
        RequestWrapper.request("exchange_lesson_card", params, callback);
    }

    public static void doUserSubscribe(HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        RequestWrapper.request("do_user_subscribe", params, callback);
    }

    public static void timelineLike(String teacherId, String tweetId, int isLike, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        // isLike is forwarded as given under is_like; the tweet and teacher id constants hold the
        // same keys as the literals used in the other timeline calls.
        params.put(RequestWrapper.PARAMS_TWEET_ID, tweetId);
        params.put(RequestWrapper.PARAMS_IS_LIKE, isLike);
        params.put(RequestWrapper.PARAMS_KEY_TEACHER_ID, teacherId);
        RequestWrapper.request("do_support", params, callback);
    }

    /**
     * Query the interlocution history of current student.
     *
     * @param start    Start.
     * @param offset   Offset.
     * @param callback The callback. {@link HttpClient.HttpCallback}
     */
    public static void getAskingHistory(int start, int offset, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        RequestWrapper.request("get_student_asking_history", params, callback);
    }

    public static void getInvitationReplyList(String askingId, int start, int offset, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put("asking_id", askingId);
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        RequestWrapper.request("get_reply_list", params, callback);
    }

    /**
     * Query the detail of an asking.
     *
     * @param askingId The asking id.
     * @param callback The callback. {@link HttpClient.HttpCallback}
     */
    public static void getInvitationDetail(String askingId, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put("asking_id", askingId);
        RequestWrapper.request("get_asking_detail", params, callback);
    }

    /**
     * Query the partner invitation content.
     *
     * @param username The user name of the invited partner.
     * @param courseId The course id.
     * @param callback The callback. {@link HttpClient.HttpCallback}
     */
    public static void getInvitationContent(String username, String courseId, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put("username", username);
        params.put("course_id", courseId);
        RequestWrapper.request("do_partner_invitation", params, callback);
    }

    public static void getInvitationSubjectList(HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        RequestWrapper.request("get_invitation_subject_list", params, callback);
    }

    /**
     * Adopt reply to interlocution.
     *
     * @param askId    The asking id. {@link #getInvitationDetail(String, HttpClient.HttpCallback)}.
     * @param answerId The answer id. {@link #getInvitationReplyList(String, int, int, HttpClient.HttpCallback)}.
     * @param callback The callback. {@link HttpClient.HttpCallback}
     */
    public static void adoptInvitationReply(String askId, String answerId, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put("asking_id", askId);
        params.put("reply_id", answerId);
        RequestWrapper.request("do_adopt_asking", params, callback);
    }

    /**
     * Reply the asking of student's interlocution.
     *
     * @param askId    The asking id.
     * @param imageUrl The answer content in IMAGE format.
     * @param audioUrl The answer content in AUDIO format.
     * @param duration The duration of audio.
     * @param text     The answer content in TEXT format.
     * @param callback The callback. {@link HttpClient.HttpCallback}
     */
    public static void replyInvitation(String askId, String imageUrl, String audioUrl, long duration, String text, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        // The asking id goes under id here, while the detail, reply list and adopt calls send it
        // under asking_id.
        params.put("id", askId);
        params.put("picture", imageUrl);
        params.put("audio", audioUrl);
        params.put("audio_duration", duration);
        params.put("text", text);
        RequestWrapper.request("answer_asking", params, callback);
    }

    public static void getResourceUploadToken(HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        RequestWrapper.request("get_resource_upload_token", params, callback);
    }

    /**
     * Query the user information.
     */
    public static void getUserInfo(HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        RequestWrapper.request("get_user_info", params, callback);
    }

    public static void doOneOnOneInfo(String teacherId, String studentName, String tel,
                                      String schoolSubjects, String schoolStage, int sex, String address,
                                      String acceptableOneOnOnePrice, Set<String> times,
                                      String remarks, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put("teacher_id", teacherId);
        params.put("nickname", studentName);
        params.put("mobile", tel);
        params.put("subjects", schoolSubjects);
        params.put("school_stage", schoolStage);
        params.put("sex", sex);
        params.put("location", address);
        params.put("study_price", acceptableOneOnOnePrice);
        // times is a Set and Gson writes it as a JSON array whose element order follows the Set's
        // iteration order; the other fields pass through as given.
        params.put("study_time", times);
        params.put("instruction", remarks);
        RequestWrapper.request("do_one_on_one", params, callback);
    }

    public static void timelineDetail(String teacherId, String tweetId,
                                      HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put("tweet_id", tweetId);
        params.put("teacher_id", teacherId);
        RequestWrapper.request("get_tweet_detail", params, callback);
    }

    public static void getSubscriptions(HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        RequestWrapper.request("do_new_subscribe", params, callback);
    }

    public static void search(int start, int offset, String keyword, int type, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // Search sends no user id, only the paging values, keyword and type.
        params.put(RequestWrapper.PARAMS_KEY_START, start);
        params.put(RequestWrapper.PARAMS_KEY_OFFSET, offset);
        params.put("keyword", keyword);
        params.put("type", type);
        RequestWrapper.request("search", params, callback);
    }

    public static void startCourseExercise(String courseId, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_COURSE_ID, courseId);
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        RequestWrapper.request("get_exam_conut", params, callback);
    }

    public static void sendPlayInfo(String courseId, long start, long end,
                                    long length, HttpClient.HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(RequestWrapper.PARAMS_KEY_USER_ID, SharedPreferencesUtil.getString("uid", ""));
        params.put(RequestWrapper.PARAMS_COURSE_ID, courseId);
        // start, end and length are sent as longs under start_time, end_time and play_time,
        // together with platform 1.
        params.put(RequestWrapper.PARAMS_PLAY_START_TIME, start);
        params.put(RequestWrapper.PARAMS_PLAY_END_TIME, end);
        params.put(RequestWrapper.PARAMS_PLAY_LENGTH_TIME, length);
        params.put(RequestWrapper.PARAMS_PLATFORM, PLATFORM_ANDROID);
        RequestWrapper.request("do_video_play_log", params, callback);
    }

    public static void snsLogin(SHARE_MEDIA platform, Bundle bundle,
                                Map<String, Object> userData, HttpClient.HttpCallback callback) {
        // Each credential tries one key and falls back to a second only when the first is null or
        // empty, so access_token falls back to access_key; bundle must be non-null.
        String accessToken = bundle.getString("access_token");
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = bundle.getString("access_key");
        }
        // openid is read with get and cast, so a non-String value stored there throws
        // ClassCastException; uid is the fallback.
        String openId = (String) bundle.get("openid");
        if (TextUtils.isEmpty(openId)) {
            openId = bundle.getString("uid");
        }
        // userData must be non-null and its values are cast to String: profile_image_url falls
        // back to headimgurl and screen_name to nickname.
        String avatar = (String) userData.get("profile_image_url");
        if (TextUtils.isEmpty(avatar)) {
            avatar = (String) userData.get("headimgurl");
        }

        String nickname = (String) userData.get("screen_name");
        if (TextUtils.isEmpty(nickname)) {
            nickname = (String) userData.get("nickname");
        }

        // expires_in is forwarded as the raw string, possibly null.
        String expire = bundle.getString("expires_in");
        int platformId = 0;
        // Maps the platform to the server's id: QQ is 1, SINA 2, WEIXIN 3, and any other platform
        // leaves 0; a null platform throws NullPointerException at the switch.
        switch (platform) {
            case SINA:
                platformId = 2;
                break;
            case QQ:
                platformId = 1;
                break;
            case WEIXIN:
                platformId = 3;
                break;
            default:
                break;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("plat_id", platformId);
        params.put("access_token", accessToken);
        params.put("open_id", openId);
        params.put("expire_time", expire);
        params.put("avatar", avatar);
        params.put("nickname", nickname);
        // Sends the six normalized fields with the explicit POST overload.
        RequestWrapper.request(RequestWrapper.METHOD_POST, "api_login", params, callback);
    }

    /**
     * Signs out of one platform through SnsUtil using the application context; the listener
     * ignores both callbacks, so completion is never observed.
     */
    private static void snsLogout(SHARE_MEDIA platform) {
        SnsUtil.logout(MicroLessonApplication.getsApplicationContext(), platform,
                new SocializeListeners.SocializeClientListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(int i, SocializeEntity socializeEntity) {

                    }
                });
    }

    /**
     * All network sends in this class go through request or uploadFile, which serialize the map
     * with Gson and let Constants build the URL or post data for a controller name.
     */
    private static class RequestWrapper {
        /**
         * Method selectors for request; only METHOD_GET is compared, so any other value sends a
         * POST.
         */
        static int METHOD_GET = 1;
        static int METHOD_POST = 2;

        /**
         * Serializes params to one JSON string and branches on method: METHOD_GET asks
         * Constants.apiGet for a URL carrying the data, and any other value goes through
         * Constants.apiPost and HttpClient.post. A null map is replaced by a one-entry map with an
         * empty key and value, so Gson never receives null.
         */
        static void request(int method, String controller,
                            Map<String, Object> params, HttpClient.HttpCallback callback) {
            if (null == params) {
                params = new HashMap<>();
                params.put("", "");
            }
            Gson gson = new Gson();
            String data = gson.toJson(params);
            // Only the keys are logged, values may hold credentials.
            MLog.d(TAG, "Param keys:");
            MLog.d(TAG, String.valueOf(params.keySet()));

            if (METHOD_GET == method) {
                String url = Constants.apiGet(controller, data);
                HttpClient.get(url, callback);
            } else {
                Constants.PostData pd = Constants.apiPost(controller, data);
                HttpClient.post(pd.url, pd.params, callback);
            }
        }

        /**
         * The default used by most methods here: POST, so the GET branch is taken only when
         * METHOD_GET is passed explicitly.
         */
        static void request(String controller, Map<String, Object> params, HttpClient.HttpCallback callback) {
            request(METHOD_POST, controller, params, callback);
        }

        /**
         * Builds the same JSON post data as a POST request, then adds the file under key with the
         * given content type. If the file cannot be opened, the exception is printed and the post
         * is still sent without the file part; parameter keys are not logged on this path.
         */
        static void uploadFile(String controller, Map<String, Object> params, String key,
                               String contentType, File file, HttpClient.HttpCallback callback) {
            if (null == params) {
                params = new HashMap<>();
                params.put("", "");
            }
            Gson gson = new Gson();
            String data = gson.toJson(params);

            Constants.PostData pd = Constants.apiPost(controller, data);
            try {
                pd.params.put(key, file, contentType);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            HttpClient.post(pd.url, pd.params, callback);
        }

        /**
         * Key names written into the JSON the server reads; changing a value changes every request
         * that uses the constant. PARAMS_COURSE_ID and PARAMS_KEY_COURSE_ID hold the same key, as
         * do PARAMS_PLATFORM and PARAMS_KEY_PLATFORM.
         */
        static final String PARAMS_KEY_USER_ID = "user_id";
        static final String PARAMS_KEY_REGISTER_ID = "reg_id";
        static final String PARAMS_COURSE_ID = "course_id";
        static final String PARAMS_LIVE_ID = "live_id";
        static final String PARAMS_PAY_METHOD = "pay_method";
        static final String PARAMS_ORDER_SN = "order_sn";
        static final String PARAMS_ORDER_TYPE = "order_type";
        private static final String PARAMS_KEY_START = "start";
        private static final String PARAMS_KEY_OFFSET = "offset";
        private static final String PARAMS_KEY_KNOWLEDGE_ID = "knowledge_id";
        private static final String PARAMS_KEY_COURSE_ID = "course_id";
        private static final String PARAMS_KEY_TEACHER_ID = "teacher_id";
        private static final String PARAMS_KEY_STUDENT_ID = "student_id";
        private static final String PARAMS_ATTENDED_USER_ID = "attended_user_id";
        private static final String PARAMS_SUBJECT_ID = "subject_id";
        private static final String PARAMS_SUBJECT_IDS = "subject_ids";
        private static final String PARAMS_KEY_ALIAS = "alias";
        private static final String PARAMS_KEY_TAGS = "tags";
        private static final String PARAMS_KEY_PLATFORM = "platform";
        private static final String PARAMS_KEY_CHANNEL = "channel";
        private static final String PARAMS_KEY_VERSION_NAME = "version_name";
        private static final String PARAMS_KEY_VERSION_CODE = "version_code";
        private static final String PARAMS_KEY_APP_VERSION = "app_version";
        private static final String PARAMS_ORDER_BY = "order_by";
        private static final String PARAMS_FILTER = "filter";
        private static final String PARAMS_KEY_SPECIAL_ID = "special_id";
        private static final String PARAMS_KEY_ACTION = "action";
        private static final String PARAMS_KEY_CARD_NUMBER = "card_number";
        private static final String PARAMS_PLAY_START_TIME = "start_time";
        private static final String PARAMS_PLAY_END_TIME = "end_time";
        private static final String PARAMS_PLAY_LENGTH_TIME = "play_time";
        private static final String PARAMS_IS_LIKE = "is_like";
        private static final String PARAMS_PLATFORM = "platform";
        private static final String PARAMS_ACTIVITY_ID = "activity_id";
        private static final String PARAMS_TWEET_ID = "tweet_id";
    }
}

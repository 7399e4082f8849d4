/*
 * Defines fixed string keys and sorts numeric course ids into ten buckets of one thousand ids
 * each. Every generate method divides the course id by 1000 and switches the quotient 0 to 9 onto
 * the GROUP1 to GROUP10 constant of its own kind. Any other quotient falls back to an empty
 * string. The six generate methods share this one table, so a course always lands in the same
 * group number for detail, play, download, purchase click, purchase success and pay method keys.
 * The class keeps no state.
 */
package com.quavedor.microlesson.log;

/**
 * Every member is static and final or a static method, so the class is never instantiated for its
 * behavior and holds nothing between calls.
 */
public class Constants {

    /**
     * These three keys have no group suffix and no method returns them, so they are read directly
     * by name.
     */
    public static final String PURCHASE_SPCIAL = "purchase_special";
    public static final String PURCHASE_SPCIAL_SUCCESS = "purchase_special_success";
    public static final String PURCHASE_SPCIAL_METHOD_CLICK = "purchase_special_method_click";

    /**
     * General app keys, also outside the course-id bucketing.
     */
    public static final String LAUNCH = "launch";
    public static final String NEW_DEVICE = "new_device";
    public static final String AD_APP_VIEW = "ad_app_view";
    public static final String AD_APP_BODY_CLICK = "ad_app_body_click";
    public static final String AD_APP_DOWNLOAD_CLICK = "ad_app_download_click";
    public static final String AD_APP_DOWNLOAD_FINISH = "ad_app_download_finish";

    /**
     * The group keys use two formats. Detail and pay-method keys put the group last, as in
     * "course_detail_group1". Play, download and purchase keys put it first, as in
     * "group1_course_play". No single pattern builds them all, which is why each is spelled out.
     */
    public static final String GROUP1_COURSE_DETAIL = "course_detail_group1";
    public static final String GROUP1_COURSE_PLAY = "group1_course_play";
    public static final String GROUP1_COURSE_DOWNLOAD = "group1_course_download";
    public static final String GROUP1_COURSE_PURCHASE_CLICK = "group1_course_purchase_click";
    public static final String GROUP1_COURSE_PURCHASE_SUCCESS = "group1_course_purchase_success";
    public static final String GROUP1_PAY_METHOD = "pay_method_group1";


    /**
     * Second bucket, chosen when courseId / 1000 is 1, that is ids 1000 to 1999.
     */
    public static final String GROUP2_COURSE_DETAIL = "course_detail_group2";
    public static final String GROUP2_COURSE_PLAY = "group2_course_play";
    public static final String GROUP2_COURSE_DOWNLOAD = "group2_course_download";
    public static final String GROUP2_COURSE_PURCHASE_CLICK = "group2_course_purchase_click";
    public static final String GROUP2_COURSE_PURCHASE_SUCCESS = "group2_course_purchase_success";
    public static final String GROUP2_PAY_METHOD = "pay_method_group2";

    /**
     * Third bucket, ids 2000 to 2999.
     */
    public static final String GROUP3_COURSE_DETAIL = "course_detail_group3";
    public static final String GROUP3_COURSE_PLAY = "group3_course_play";
    public static final String GROUP3_COURSE_DOWNLOAD = "group3_course_download";
    public static final String GROUP3_COURSE_PURCHASE_CLICK = "group3_course_purchase_click";
    public static final String GROUP3_COURSE_PURCHASE_SUCCESS = "group3_course_purchase_success";
    public static final String GROUP3_PAY_METHOD = "pay_method_group3";

    /**
     * Fourth bucket, ids 3000 to 3999.
     */
    public static final String GROUP4_COURSE_DETAIL = "course_detail_group4";
    public static final String GROUP4_COURSE_PLAY = "group4_course_play";
    public static final String GROUP4_COURSE_DOWNLOAD = "group4_course_download";
    public static final String GROUP4_COURSE_PURCHASE_CLICK = "group4_course_purchase_click";
    public static final String GROUP4_COURSE_PURCHASE_SUCCESS = "group4_course_purchase_success";
    public static final String GROUP4_PAY_METHOD = "pay_method_group4";

    /**
     * Fifth bucket, ids 4000 to 4999.
     */
    public static final String GROUP5_COURSE_DETAIL = "course_detail_group5";
    public static final String GROUP5_COURSE_PLAY = "group5_course_play";
    public static final String GROUP5_COURSE_DOWNLOAD = "group5_course_download";
    public static final String GROUP5_COURSE_PURCHASE_CLICK = "group5_course_purchase_click";
    public static final String GROUP5_COURSE_PURCHASE_SUCCESS = "group5_course_purchase_success";
    public static final String GROUP5_PAY_METHOD = "pay_method_group5";


    /**
     * Sixth bucket, ids 5000 to 5999.
     */
    public static final String GROUP6_COURSE_DETAIL = "course_detail_group6";
    public static final String GROUP6_COURSE_PLAY = "group6_course_play";
    public static final String GROUP6_COURSE_DOWNLOAD = "group6_course_download";
    public static final String GROUP6_COURSE_PURCHASE_CLICK = "group6_course_purchase_click";
    public static final String GROUP6_COURSE_PURCHASE_SUCCESS = "group6_course_purchase_success";
    public static final String GROUP6_PAY_METHOD = "pay_method_group6";


    /**
     * Seventh bucket, ids 6000 to 6999.
     */
    public static final String GROUP7_COURSE_DETAIL = "course_detail_group7";
    public static final String GROUP7_COURSE_PLAY = "group7_course_play";
    public static final String GROUP7_COURSE_DOWNLOAD = "group7_course_download";
    public static final String GROUP7_COURSE_PURCHASE_CLICK = "group7_course_purchase_click";
    public static final String GROUP7_COURSE_PURCHASE_SUCCESS = "group7_course_purchase_success";
    public static final String GROUP7_PAY_METHOD = "pay_method_group7";


    /**
     * Eighth bucket, ids 7000 to 7999.
     */
    public static final String GROUP8_COURSE_DETAIL = "course_detail_group8";
    public static final String GROUP8_COURSE_PLAY = "group8_course_play";
    public static final String GROUP8_COURSE_DOWNLOAD = "group8_course_download";
    public static final String GROUP8_COURSE_PURCHASE_CLICK = "group8_course_purchase_click";
    public static final String GROUP8_COURSE_PURCHASE_SUCCESS = "group8_course_purchase_success";
    public static final String GROUP8_PAY_METHOD = "pay_method_group8";


    /**
     * Ninth bucket, ids 8000 to 8999.
     */
    public static final String GROUP9_COURSE_DETAIL = "course_detail_group9";
    public static final String GROUP9_COURSE_PLAY = "group9_course_play";
    public static final String GROUP9_COURSE_DOWNLOAD = "group9_course_download";
    public static final String GROUP9_COURSE_PURCHASE_CLICK = "group9_course_purchase_click";
    public static final String GROUP9_COURSE_PURCHASE_SUCCESS = "group9_course_purchase_success";
    public static final String GROUP9_PAY_METHOD = "pay_method_group9";


    /**
     * Tenth and last bucket, ids 9000 to 9999. No constant covers 10000 or more.
     */
    public static final String GROUP10_COURSE_DETAIL = "course_detail_group10";
    public static final String GROUP10_COURSE_PLAY = "group10_course_play";
    public static final String GROUP10_COURSE_DOWNLOAD = "group10_course_download";
    public static final String GROUP10_COURSE_PURCHASE_CLICK = "group10_course_purchase_click";
    public static final String GROUP10_COURSE_PURCHASE_SUCCESS = "group10_course_purchase_success";
    public static final String GROUP10_PAY_METHOD = "pay_method_group10";


    /**
     * Returns the course-detail key for the bucket of courseId. For example, 2345 / 1000 = 2, so
     * the method returns GROUP3_COURSE_DETAIL.
     */
    public static String generateViewCourseDetailEventId(int courseId) {
        // Java integer division truncates toward zero. So -500 / 1000 = 0, and negative ids from
        // -999 to -1 share group 1 with ids 0 to 999.
        int groupId = courseId / 1000;
        switch (groupId) {
            case 0:
                return GROUP1_COURSE_DETAIL;
            case 1:
                return GROUP2_COURSE_DETAIL;
            case 2:
                return GROUP3_COURSE_DETAIL;
            case 3:
                return GROUP4_COURSE_DETAIL;
            case 4:
                return GROUP5_COURSE_DETAIL;
            case 5:
                return GROUP6_COURSE_DETAIL;
            case 6:
                return GROUP7_COURSE_DETAIL;
            case 7:
                return GROUP8_COURSE_DETAIL;
            case 8:
                return GROUP9_COURSE_DETAIL;
            case 9:
                return GROUP10_COURSE_DETAIL;
        }
        // A quotient outside 0 to 9 comes from ids of 10000 and above or -1000 and below. Such ids
        // return an empty string, never null and never an exception.
        return "";
    }


    /**
     * 课程播放次数
     */
    public static String generateCoursePlayEventId(int courseId) {
        // Same bucketing for play keys. For example, 9999 / 1000 = 9 gives GROUP10_COURSE_PLAY,
        // while 10000 gives 10 and ends at the empty string.
        int groupId = courseId / 1000;
        switch (groupId) {
            case 0:
                return GROUP1_COURSE_PLAY;
            case 1:
                return GROUP2_COURSE_PLAY;
            case 2:
                return GROUP3_COURSE_PLAY;
            case 3:
                return GROUP4_COURSE_PLAY;
            case 4:
                return GROUP5_COURSE_PLAY;
            case 5:
                return GROUP6_COURSE_PLAY;
            case 6:
                return GROUP7_COURSE_PLAY;
            case 7:
                return GROUP8_COURSE_PLAY;
            case 8:
                return GROUP9_COURSE_PLAY;
            case 9:
                return GROUP10_COURSE_PLAY;
        }
        return "";
    }

    /**
     * 课程下载次数
     */
    public static String generateCourseDownloadEventId(int courseId) {
        // Same bucketing for download keys. For example, 999 gives 0 and GROUP1_COURSE_DOWNLOAD,
        // and 1000 gives 1 and GROUP2_COURSE_DOWNLOAD.
        int groupId = courseId / 1000;
        switch (groupId) {
            case 0:
                return GROUP1_COURSE_DOWNLOAD;
            case 1:
                return GROUP2_COURSE_DOWNLOAD;
            case 2:
                return GROUP3_COURSE_DOWNLOAD;
            case 3:
                return GROUP4_COURSE_DOWNLOAD;
            case 4:
                return GROUP5_COURSE_DOWNLOAD;
            case 5:
                return GROUP6_COURSE_DOWNLOAD;
            case 6:
                return GROUP7_COURSE_DOWNLOAD;
            case 7:
                return GROUP8_COURSE_DOWNLOAD;
            case 8:
                return GROUP9_COURSE_DOWNLOAD;
            case 9:
                return GROUP10_COURSE_DOWNLOAD;
        }
        return "";
    }

    /**
     * 点击购买的次数
     */
    public static String generateCoursePurchaseEventId(int courseId) {
        // Same bucketing for purchase-click keys. For example, 4500 / 1000 = 4 gives
        // GROUP5_COURSE_PURCHASE_CLICK.
        int groupId = courseId / 1000;
        switch (groupId) {
            case 0:
                return GROUP1_COURSE_PURCHASE_CLICK;
            case 1:
                return GROUP2_COURSE_PURCHASE_CLICK;
            case 2:
                return GROUP3_COURSE_PURCHASE_CLICK;
            case 3:
                return GROUP4_COURSE_PURCHASE_CLICK;
            case 4:
                return GROUP5_COURSE_PURCHASE_CLICK;
            case 5:
                return GROUP6_COURSE_PURCHASE_CLICK;
            case 6:
                return GROUP7_COURSE_PURCHASE_CLICK;
            case 7:
                return GROUP8_COURSE_PURCHASE_CLICK;
            case 8:
                return GROUP9_COURSE_PURCHASE_CLICK;
            case 9:
                return GROUP10_COURSE_PURCHASE_CLICK;
        }
        return "";
    }

    /**
     * 购买成功的次数
     */
    public static String generateCoursePurchaseSuccessEventId(int courseId) {
        // Same bucketing for purchase-success keys. For example, 7001 / 1000 = 7 gives
        // GROUP8_COURSE_PURCHASE_SUCCESS.
        int groupId = courseId / 1000;
        switch (groupId) {
            case 0:
                return GROUP1_COURSE_PURCHASE_SUCCESS;
            case 1:
                return GROUP2_COURSE_PURCHASE_SUCCESS;
            case 2:
                return GROUP3_COURSE_PURCHASE_SUCCESS;
            case 3:
                return GROUP4_COURSE_PURCHASE_SUCCESS;
            case 4:
                return GROUP5_COURSE_PURCHASE_SUCCESS;
            case 5:
                return GROUP6_COURSE_PURCHASE_SUCCESS;
            case 6:
                return GROUP7_COURSE_PURCHASE_SUCCESS;
            case 7:
                return GROUP8_COURSE_PURCHASE_SUCCESS;
            case 8:
                return GROUP9_COURSE_PURCHASE_SUCCESS;
            case 9:
                return GROUP10_COURSE_PURCHASE_SUCCESS;
        }
        return "";
    }


    /**
     * 支付方式点击次数
     */
    public static String generatePrePayEventId(int courseId) {
        // Same bucketing for the pay-method keys. For example, 3210 / 1000 = 3 gives
        // GROUP4_PAY_METHOD, which uses the "pay_method_groupN" spelling.
        int groupId = courseId / 1000;
        switch (groupId) {
            case 0:
                return GROUP1_PAY_METHOD;
            case 1:
                return GROUP2_PAY_METHOD;
            case 2:
                return GROUP3_PAY_METHOD;
            case 3:
                return GROUP4_PAY_METHOD;
            case 4:
                return GROUP5_PAY_METHOD;
            case 5:
                return GROUP6_PAY_METHOD;
            case 6:
                return GROUP7_PAY_METHOD;
            case 7:
                return GROUP8_PAY_METHOD;
            case 8:
                return GROUP9_PAY_METHOD;
            case 9:
                return GROUP10_PAY_METHOD;
        }
        return "";
    }

}

/*
 * Holds one course as the server sends it, with helpers that format its creation date, time and
 * price for display and point to a local playlist for its video. create_time is parsed with the
 * yyyy-MM-dd HH:mm:ss pattern, and any parse failure falls back to the current time. The course is
 * a Parcelable whose write and read sequences must match field for field, including the nested
 * Teacher.
 */
package com.quavedor.microlesson.http.bean;

import com.quavedor.microlesson.video.hls.server.HlsServer;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Course implements Parcelable {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * This pattern gives one decimal place with thousands grouping. For example, 1234.56 formats
     * as "1,234.6" and 0.5 as "0.5".
     */
    private static final String TWO_DECIMAL_PLACES_WITH_COMMA = "###,##0.0";
    private static final String DATE_FORMAT_DATE_PART = "yyyy-MM-dd";
    private static final String DATE_FORMAT_TIME_PART = "HH:mm:ss";
    private static DecimalFormat decimalFormat = new DecimalFormat(TWO_DECIMAL_PLACES_WITH_COMMA);

    public String course_id;
    public String user_id;
    public String name;
    public String s_name;
    public String id;
    public double s_price;
    public int is_watched;
    public String s_duration;
    public String subject_id;
    public String special_id;
    /**
     * Private, so other code reaches it only through isFree and getPriceString.
     */
    private double price;
    public int study_num;
    public int collect_num;
    public int praise_num;
    public int comment_num;
    public int watch_num;
    public String brief;
    public String description;
    public String duration;
    public String create_time;
    public int is_collect;
    public int is_praise;
    public int is_pay;
    public String order_sn;
    public String cover;
    public String object_type;
    public String live_time;
    public String is_exam;
    public int download_permissions;


    public String video_url;

    public Teacher teacher;

    /**
     * Returns this so the call can be chained.
     */
    public Course addVideoUrl(String videoUrl) {
        this.video_url = videoUrl;
        return this;
    }

    /**
     * When suffixToday is set and create_time falls on the current calendar day, "今天 : " is put in
     * front of the date. Otherwise the result is just the yyyy-MM-dd date.
     */
    public String getDateString(boolean suffixToday) {

        Date date = getDate();
        String  dateStr = new SimpleDateFormat(DATE_FORMAT_DATE_PART).format(date);

        if (suffixToday && isToday()) {
            dateStr = "今天 : " + dateStr;
        }

        return dateStr;

    }

    public String getTimeString() {
        return new SimpleDateFormat(DATE_FORMAT_TIME_PART).format(getDate());
    }

    public String getLocalVideoUrl() {
        // Builds a URL under HlsServer.LOCAL_HOST where the playlist is named after the course id
        // inside a folder of the same name. For example, course_id "42" gives LOCAL_HOST +
        // "/video/42/42.m3u8".
        return HlsServer.LOCAL_HOST + "/video/" + course_id + "/" + course_id + ".m3u8";
    }

    public String getPriceString() {
        // A zero or negative price prints as "¥ 0.0". Otherwise the pattern applies, so 1999
        // becomes "¥ 1,999.0".
        return "¥ " + (isFree() ? "0.0" : decimalFormat.format(price));
    }

    public boolean isFree() {
        return price <= 0;
    }

    /**
     * Same rule as isFree, applied to s_price.
     */
    public boolean isSpecialFree() { return s_price <= 0; }

    public Course() {}

    private Date getCurrentDate() {
        return Calendar.getInstance().getTime();
    }

    private Date getDate() {

        try {
            // A new formatter is made on each call, and it parses in the device's default time
            // zone.
            return new SimpleDateFormat(DATE_FORMAT).parse(create_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return getCurrentDate();
    }

    private boolean isToday() {
        // Compares both moments as yyyy-MM-dd strings, so this tests the calendar day rather than
        // a 24-hour window. When create_time fails to parse, getDate returns the current time and
        // this returns true.
        SimpleDateFormat dayFormat = new SimpleDateFormat(DATE_FORMAT_DATE_PART);
        return dayFormat.format(getDate()).equals(dayFormat.format(getCurrentDate()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Course(Parcel) mirrors this sequence one to one. A new field needs its write and its
        // read inserted at the same position in both.
        dest.writeString(this.course_id);
        dest.writeString(this.user_id);
        dest.writeString(this.name);
        dest.writeString(this.s_name);
        dest.writeString(this.id);
        dest.writeDouble(this.s_price);
        dest.writeInt(this.is_watched);
        dest.writeString(this.s_duration);
        dest.writeString(this.subject_id);
        dest.writeString(this.special_id);
        dest.writeDouble(this.price);
        // video_url sits here in the sequence rather than in declaration order. Only the match
        // with the reader matters.
        dest.writeString(this.video_url);
        dest.writeInt(this.study_num);
        dest.writeInt(this.collect_num);
        dest.writeInt(this.praise_num);
        dest.writeInt(this.comment_num);
        dest.writeInt(this.watch_num);
        dest.writeString(this.brief);
        dest.writeString(this.description);
        dest.writeString(this.duration);
        dest.writeString(this.create_time);
        dest.writeInt(this.is_collect);
        dest.writeInt(this.is_praise);
        dest.writeInt(this.is_pay);
        dest.writeString(this.order_sn);
        dest.writeString(this.cover);
        dest.writeString(this.object_type);
        dest.writeString(this.live_time);
        dest.writeString(this.is_exam);
        // Teacher is written as a nested Parcelable. A null teacher is written as null and read
        // back as null.
        dest.writeParcelable(this.teacher, 0);
        dest.writeInt(this.download_permissions);
    }

    protected Course(Parcel in) {
        this.course_id = in.readString();
        this.user_id = in.readString();
        this.name = in.readString();
        this.s_name = in.readString();
        this.id = in.readString();
        this.s_price = in.readDouble();
        this.is_watched = in.readInt();
        this.s_duration = in.readString();
        this.subject_id = in.readString();
        this.special_id = in.readString();
        this.price = in.readDouble();
        this.video_url = in.readString();
        this.study_num = in.readInt();
        this.collect_num = in.readInt();
        this.praise_num = in.readInt();
        this.comment_num = in.readInt();
        this.watch_num = in.readInt();
        this.brief = in.readString();
        this.description = in.readString();
        this.duration = in.readString();
        this.create_time = in.readString();
        this.is_collect = in.readInt();
        this.is_praise = in.readInt();
        this.is_pay = in.readInt();
        this.order_sn = in.readString();
        this.cover = in.readString();
        this.object_type = in.readString();
        this.live_time = in.readString();
        this.is_exam = in.readString();
        // Teacher's class loader is passed so that its CREATOR can be found when the parcel is
        // read.
        this.teacher = in.readParcelable(Teacher.class.getClassLoader());
        this.download_permissions = in.readInt();
    }

    public static final Creator<Course> CREATOR = new Creator<Course>() {
        @Override
        public Course createFromParcel(Parcel source) {
            return new Course(source);
        }

        @Override
        public Course[] newArray(int size) {
            return new Course[size];
        }
    };

}

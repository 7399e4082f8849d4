/*
 * A timeline post by a teacher, with pictures, course, like and comment counts, and a create_time
 * string turned into display text. Parsing uses the full date-time pattern and falls back to the
 * current time, and the date and time getters format the parsed value separately.
 */
package com.quavedor.microlesson.http.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Timeline {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_FORMAT_TIME_PART = "HH:mm:ss";
    private static final String DATE_FORMAT_DATE_PART = "yyyy-MM-dd";

    public String tweet_id;
    public String tweet_text;
    public String[] tweet_pictures;
    public String create_time;

    public Course course;
    public Teacher teacher;
    /**
     * 点赞数
     */
    public String like_num;
    /**
     * 点赞状态 1 点赞  0 未点赞
     */
    public int like_status;
    public String comment_num;

    /**
     * Carries only the teacher fields a timeline post shows.
     */
    public static class Teacher {
        public String teacher_id;
        public String nickname;
        public String avatar;
        public String teach_item;
        public String tags;
    }

    private Date getCurrentDate() {
        return Calendar.getInstance().getTime();
    }

    private Date getDate() {
        try {
            return new SimpleDateFormat(DATE_FORMAT).parse(create_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return getCurrentDate();
    }

    private boolean isToday() {
        Date theDate = getDate();
        Date currentDate = getCurrentDate();
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_DATE_PART);
        return dateFormat.format(theDate).equals(dateFormat.format(currentDate));
    }

    public String getDateString(boolean hasPrefixToday) {
        Date date = getDate();
        String dateString = new SimpleDateFormat(DATE_FORMAT_DATE_PART).format(date);
        // The prefix is added only when asked for and the post's day matches today in the default
        // time zone; an unparseable create_time counts as today.
        if (hasPrefixToday && isToday()) {
            dateString = "今天 : " + dateString;
        }
        return dateString;
    }

    public String getTimeString() {
        // Gives the clock part only, e.g. a create_time ending 08:05:09 shows as 08:05:09.
        return new SimpleDateFormat(DATE_FORMAT_TIME_PART).format(getDate());
    }

}

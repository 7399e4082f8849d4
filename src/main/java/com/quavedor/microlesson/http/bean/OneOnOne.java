/*
 * Holds one one-on-one lesson record as plain public fields and turns its create_time text into
 * display dates. The private helpers parse create_time with the full date-time pattern, falling
 * back to the current time, and getDateString formats the result as a day, optionally prefixed
 * when that day is today.
 */
package com.quavedor.microlesson.http.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 一对一 直播
 */

public class OneOnOne {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_FORMAT_DATE_PART = "yyyy-MM-dd";

    public String id;
    public String order_sn;
    public String teacher_id;
    public String nickname;
    public String avatar;
    public int sex;
    public String school_stage;
    public int status;
    public String mobile;
    public String subjects;
    public String create_time;
    public String location;
    public String status_value;
    public String study_time;
    public String student_nickname;
    public String instruction;
    public String study_price;
    public String teacher_nickname;

    private Date getCurrentDate() {
        return Calendar.getInstance().getTime();
    }

    /**
     * Parses create_time as yyyy-MM-dd HH:mm:ss; on a ParseException it logs and returns now, so
     * an unparseable time is treated as today.
     */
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
        Date currentDate= getCurrentDate();
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_DATE_PART);
        // Comparing day-only strings ignores the hours; both sides use the default time zone.
        return dateFormat.format(theDate).equals(dateFormat.format(currentDate));
    }

    public String getDateString(boolean hasPrefixToday) {
        Date date = getDate();
        String dateString = new SimpleDateFormat(DATE_FORMAT_DATE_PART).format(date);
        if (hasPrefixToday && isToday()) {
            dateString = "今天 : " + dateString;
        }
        return dateString;
    }

}

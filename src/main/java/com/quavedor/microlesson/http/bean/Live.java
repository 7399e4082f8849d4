/*
 * Holds one live session with its teacher, schedule, price and enrolment fields, plus static
 * helpers that turn yyyy-MM-dd HH:mm:ss strings into display text. isLiving and formatTime parse
 * through the one shared static formatter sdf. When parsing fails, they return false or an empty
 * string instead of throwing.
 */
package com.quavedor.microlesson.http.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Live {

    public Teacher teacher;
    public String id;
    public String live_number;
    public int enroll_status;
    public String subject_id;
    public String title;
    public String description;
    public String start_time;
    public String end_time;
    public String live_domain;
    public String live_token;
    public double price;
    public int max_num;
    public int order_num;
    public int pay_status;
    public String course_num;

    public Course[] course_list;

    public boolean isFree() {
        return price <= 0;
    }

    /**
     * This nested Course carries only a start and end time and is separate from the top-level
     * Course bean.
     */
    public static class Course {
        public String start_time;
        public String end_time;
    }

    static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static boolean isLiving(String startTime, String endTime) {
        try {
            Date start = sdf.parse(startTime);
            Date end = sdf.parse(endTime);
            long nowDate = new Date().getTime();
            // Both bounds are strict, so at exactly the start or end millisecond the session is
            // not live. An unparsable time also gives false.
            return nowDate > start.getTime() && nowDate < end.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * With times 09:30:00 and 11:00:00, the result is "09:30-11:00". An unparsable side becomes
     * empty, leaving for example "09:30-".
     */
    public static String timePeriod(String startTime, String endTime) {

        String start = formatTime(startTime);
        String end = formatTime(endTime);

        return start + "-" + end;
    }

    public static String formatWholeDate(String time) {

        // Splits on spaces and then on dashes without parsing, so the date part needs at least
        // three dash-separated pieces. The digits are kept as written, leading zeros included.
        String data = time.split(" ")[0];
        String[] splits = data.split("-");
        return splits[0] + "年" + splits[1] + "月" + splits[2] + "日";
    }

    public static String formatDate(String time) {

        String data = time.split(" ")[0];
        String[] splits = data.split("-");
        // Same split as formatWholeDate, but the year is dropped.
        return splits[1] + "月" + splits[2] + "日";
    }

    public static String formatTime(String time) {

        try {
            Date timeParsed = sdf.parse(time);
            return new SimpleDateFormat("HH:mm").format(timeParsed);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

}

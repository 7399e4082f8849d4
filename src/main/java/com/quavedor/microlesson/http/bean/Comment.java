/*
 * Holds one comment on a course and formats its creation time for display.
 */
package com.quavedor.microlesson.http.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Comment {

    public String comment_id;
    public String user_id;
    public String nickname;
    public String avatar;
    public String course_id;
    public String content;
    public String create_time;

    /**
     * Parses create_time and re-formats it with " , " between the date and time parts, keeping
     * yyyy-MM-dd and HH:mm:ss as they were.
     */
    public String getTimeString() {
        return new SimpleDateFormat(DATE_FORMAT_TIME_PART).format(getDate());
    }

    private Date getCurrentDate() {
        return Calendar.getInstance().getTime();
    }

    private Date getDate() {

        try {
            // A create_time that does not match the pattern falls back to the current moment, so
            // the display shows the time now instead of failing.
            return new SimpleDateFormat(DATE_FORMAT).parse(create_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return getCurrentDate();
    }

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_FORMAT_TIME_PART = "yyyy-MM-dd , HH:mm:ss";
}

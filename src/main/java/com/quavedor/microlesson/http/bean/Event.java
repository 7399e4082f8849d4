package com.quavedor.microlesson.http.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Event {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_FORMAT_DATE_PART = "yyyy-MM-dd";

    public String activity_id;
    public String name;
    public String description;
    public String start_time;
    public String end_time;
    /** 0 claimable, 1 claimed, other ended */
    public int status;

    /**
     * The date part of one of this event's times; the text as given when it is no full time.
     */
    public String getDateString(String time) {
        if (time == null) {
            return "";
        }
        try {
            return new SimpleDateFormat(DATE_FORMAT_DATE_PART).format(new SimpleDateFormat(DATE_FORMAT).parse(time));
        } catch (ParseException e) {
            return time;
        }
    }
}

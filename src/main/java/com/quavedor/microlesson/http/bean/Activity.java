/*
 * Holds three integer fields of an activity as the server sends them.
 */
package com.quavedor.microlesson.http.bean;

public class Activity {

    public int activity_status;
    public int activity_type;
    public int user_permissions;
}

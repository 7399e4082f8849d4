/*
 * Holds a single keyword string.
 */
package com.quavedor.microlesson.http.bean;

public class HotCourse {

    public String keyword;
}

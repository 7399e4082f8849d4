/*
 * Search result pairing the matched keywords with the matching courses.
 */
package com.quavedor.microlesson.http.bean;

public class SearchCourse {
    public String[] keywords;
    public Course[] courses;
}

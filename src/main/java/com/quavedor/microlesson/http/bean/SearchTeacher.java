/*
 * Search result pairing the matched keywords with the matching teachers.
 */
package com.quavedor.microlesson.http.bean;

public class SearchTeacher {
    public String[] keywords;
    public Teacher[] teachers;
}

/*
 * Names a study partner together with the course of one join record.
 */
package com.quavedor.microlesson.http.bean;

public class StudyPartner {
    public String join_id;
    public String partner_id;
    public String partner_name;
    public String course_name;
    public String course_id;
}

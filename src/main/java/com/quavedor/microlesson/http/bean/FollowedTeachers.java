/*
 * Holds the number of followed teachers together with the array of Teacher entries.
 */
package com.quavedor.microlesson.http.bean;

public class FollowedTeachers {

    public int attended_teacher_num;
    public Teacher[] teachers;
}

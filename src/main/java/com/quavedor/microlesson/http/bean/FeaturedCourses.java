/*
 * Groups three course categories, wonderful, free and guess, each with a type, name, course array
 * and two counts.
 */
package com.quavedor.microlesson.http.bean;

public class FeaturedCourses {

    public FeaturedCategory wonderful;
    public FeaturedCategory free;
    public FeaturedCategory guess;

    public static class FeaturedCategory {
        public int type;
        public String name;
        public Course[] data;
        public int course_num;
        public int learnt_num;
    }
}

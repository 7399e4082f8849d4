/*
 * Wraps one list row with course and special fields. type doubles as the adapter view type, and
 * only an is_ad value of 1 marks an advertisement.
 */
package com.quavedor.microlesson.http.bean;

import com.quavedor.microlesson.delegate.base.TypedViewModel;

public class HotCourseItem implements TypedViewModel {

    public int type;
    public int is_ad;
    public Course course;
    public Special special;

    @Override
    public int viewType() {
        return type;
    }

    public boolean isAd() {
        return 1 == is_ad;
    }
}

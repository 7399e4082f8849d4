/*
 * Teacher profile with counts, courses, follow and ad flags; as a TypedViewModel it always reports
 * view type 0.
 */
package com.quavedor.microlesson.http.bean;

import com.quavedor.microlesson.delegate.base.TypedViewModel;

public class TeacherInfo implements TypedViewModel{
    public String username;
    public String user_id;
    public String avatar;
    public String nickname;
    public int sex;
    public String introduce;
    public String teach_item;
    /**
     * 标签 1标签一,标签二,标签三 格式
     */
    public String tags;
    public int fans_num;
    public int course_num;
    public int study_total;
    public Course[] courses;
    /**
     * 是否广告
     * 1<=>是
     */
    public int is_ad;
    /**
     * 是否关注
     */
    public int attention;

    public int asking_num;

    /**
     * Only the value 1 marks an advertisement; any other value, including 0, does not.
     */
    public boolean isAd() {
        return 1 == is_ad;
    }

    @Override
    public int viewType() {
        return 0;
    }
}

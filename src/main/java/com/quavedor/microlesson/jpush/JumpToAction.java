package com.quavedor.microlesson.jpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quavedor.microlesson.activity.CourseDetailActivity;
import com.quavedor.microlesson.activity.CourseListActivity;
import com.quavedor.microlesson.activity.InvitationRecordActivity;
import com.quavedor.microlesson.activity.MainActivity;
import com.quavedor.microlesson.activity.SpecialActivityNew;
import com.quavedor.microlesson.activity.SpecialListActivity;
import com.quavedor.microlesson.activity.TeacherHomeActivity;
import com.quavedor.microlesson.activity.WebViewActivity;
import com.quavedor.microlesson.live.LivingDetailActivity;
import com.quavedor.microlesson.subject.SubjectListActivity;
import com.quavedor.microlesson.timeline.TimelineDetailActivity;

/**
 * Where a push or a message leads. The ordinal is the server's jump_type (the first seven as in
 * control.JumpTo; 12 is the teacher's reply to an ask), so the declaration order is the contract.
 * The screen gets the message's jump_to (an id, "teacher,tweet" ids, a URL or a flag), its title
 * and the jump_type.
 */
public enum JumpToAction {
    COURSE(CourseDetailActivity.class),
    TEACHER(TeacherHomeActivity.class),
    SPECIAL(SpecialActivityNew.class),
    KNOWLEDGE(CourseListActivity.class),
    SPECIAL_LIST(SpecialListActivity.class),
    WEB(WebViewActivity.class),
    LIVING_ROOM(LivingDetailActivity.class),
    SUBJECT(SubjectListActivity.class),
    TIMELINE(TimelineDetailActivity.class),
    APP_UPDATE(MainActivity.class),
    HOME(MainActivity.class),
    ASKING_SUBMIT(InvitationRecordActivity.class),
    ASKING_REPLY(InvitationRecordActivity.class),
    ASKING_ADOPTED(InvitationRecordActivity.class),
    TIMELINE_COMMENT(TimelineDetailActivity.class),
    TIMELINE_REPLY(TimelineDetailActivity.class),
    NOTICE(WebViewActivity.class);

    private final Class<?> targetClass;

    JumpToAction(Class<?> targetClass) {
        this.targetClass = targetClass;
    }

    /**
     * An unknown jumpType is printed and opens nothing.
     */
    public static void jumpTo(Context context, int jumpType, String jumpTo, String title) {
        try {
            JumpToAction action = values()[jumpType];
            Bundle bundle = new Bundle();
            bundle.putString("jump_to", jumpTo);
            bundle.putString("title", title);
            bundle.putInt("jump_type", jumpType);
            Intent intent = new Intent(context, action.targetClass);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Maps an integer position to a target activity and launches it. The position indexes values(), so
 * the declaration order of the constants is the contract with callers: 0 is COURSE and 6 is
 * Living_Room. The String overloads put the id under "jump_to", and optionally a "title", into a
 * Bundle, then delegate to the Bundle version.
 */
package com.quavedor.microlesson.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quavedor.microlesson.activity.CourseDetailActivity;
import com.quavedor.microlesson.activity.CourseListActivity;
import com.quavedor.microlesson.activity.SpecialActivityNew;
import com.quavedor.microlesson.activity.SpecialListActivity;
import com.quavedor.microlesson.activity.TeacherHomeActivity;
import com.quavedor.microlesson.activity.WebViewActivity;
import com.quavedor.microlesson.live.LivingDetailActivity;

public enum JumpTo {

    COURSE {
        @Override
        public Class targetClass() {
            return CourseDetailActivity.class;
        }
    },
    TEACHER {
        @Override
        public Class targetClass() {
            return TeacherHomeActivity.class;
        }
    },
    SPECIAL {
        @Override
        public Class targetClass() {
            return SpecialActivityNew.class;
        }
    },
    KNOWLEDGE {
        @Override
        public Class targetClass() {
            return CourseListActivity.class;
        }
    },
    SPECIAL_LIST {
        @Override
        public Class targetClass() {
            return SpecialListActivity.class;
        }
    },
    WEB {
        @Override
        public Class targetClass() {
            return WebViewActivity.class;
        }
    },
    Living_Room {
        @Override
        public Class targetClass() {
            return LivingDetailActivity.class;
        }
    };

    public static void jumpTo(Context context, int position, Bundle bundle) {
        try {
            // A position outside 0 to 6 throws ArrayIndexOutOfBoundsException, which the catch
            // below absorbs along with any launch failure; for example, position 7 only logs a
            // stack trace and opens nothing.
            JumpTo jumpTo = JumpTo.values()[position];
            Intent intent = new Intent(context, jumpTo.targetClass());
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void jumpTo(Context context, int position, String cid) {
        Bundle bundle = new Bundle();
        bundle.putString("jump_to", cid);
        jumpTo(context, position, bundle);
    }

    public static void jumpTo(Context context, int position, String cid, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("jump_to", cid);
        bundle.putString("title", title);
        jumpTo(context, position, bundle);
    }

    /**
     * Each constant overrides this to name the activity its jump opens; inserting a constant
     * anywhere but the end shifts the position of every later one.
     */
    public abstract Class targetClass();
}

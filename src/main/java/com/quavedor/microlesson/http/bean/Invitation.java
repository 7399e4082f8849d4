/*
 * An asking or a reply, carrying its text, picture, audio, linked course, author, teacher and
 * subject cover, and passed between screens as a Parcelable. The nested Audio, User, TeacherRef
 * and SubjectRef are written field by field behind a presence flag, while the course goes through
 * its own Parcelable. The Parcel constructor must therefore read exactly the order that
 * writeToParcel writes.
 */
package com.quavedor.microlesson.http.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An asking to a teacher, or one reply to it (same shape).
 */
public class Invitation implements Parcelable {

    /** status of an asking still taking replies */
    private static final int STATUS_OPEN = 0;

    public String id;
    public String asking_id;
    public String text;
    public String picture;
    public String create_time;
    public String update_time;
    /** the asking's kind, an InvitationHistoryFragment.AskingType ordinal */
    public int type;
    /** asking: 0 open, else closed */
    public int status;
    /** reply: 1 once the asker adopted it */
    public int is_adopted;
    public Audio audio;
    public Course course;
    public User user;
    public TeacherRef teacher;
    public SubjectRef subject;

    /**
     * True only for status 0; any other status, such as 1, counts as closed.
     */
    public boolean isOpen() {
        return status == STATUS_OPEN;
    }

    public boolean adopted() {
        return is_adopted == 1;
    }

    /**
     * Only changes this object; adopted() then returns true.
     */
    public void setAdopted() {
        is_adopted = 1;
    }

    public static class Audio {
        public String url;
        public String duration;
    }

    public static class User {
        public String user_id;
        public String nickname;
        public String avatar;
        /** 1 for a teacher */
        public int is_teacher;

        public boolean isTeacher() {
            return is_teacher == 1;
        }
    }

    public static class TeacherRef {
        public String teacher_id;
        public String avatar;
    }

    public static class SubjectRef {
        public String subject_cover;
    }

    /**
     * The course a reply points to.
     */
    public static class Course extends com.quavedor.microlesson.http.bean.Course {
        public Course() {
        }

        /**
         * Reads the same fields as the base Course's Parcel constructor; package-private, so only
         * CREATOR uses it.
         */
        Course(Parcel in) {
            super(in);
        }

        /**
         * Declared here because readParcelable looks up the CREATOR of the class name written to
         * the parcel; the inherited one would build a base Course instead of this subclass.
         */
        public static final Creator<Course> CREATOR = new Creator<Course>() {
            @Override
            public Course createFromParcel(Parcel source) {
                return new Course(source);
            }

            @Override
            public Course[] newArray(int size) {
                return new Course[size];
            }
        };
    }

    public Invitation() {
    }

    protected Invitation(Parcel in) {
        id = in.readString();
        asking_id = in.readString();
        text = in.readString();
        picture = in.readString();
        create_time = in.readString();
        update_time = in.readString();
        type = in.readInt();
        status = in.readInt();
        is_adopted = in.readInt();
        // Each optional part is preceded by an int flag: 1 means its fields follow, 0 means it was
        // null and stays null here.
        if (in.readInt() == 1) {
            audio = new Audio();
            audio.url = in.readString();
            audio.duration = in.readString();
        }
        // The course is written by writeParcelable with its class name, so it may be null and
        // needs a class loader that knows Invitation.Course.
        course = in.readParcelable(Course.class.getClassLoader());
        if (in.readInt() == 1) {
            user = new User();
            user.user_id = in.readString();
            user.nickname = in.readString();
            user.avatar = in.readString();
            user.is_teacher = in.readInt();
        }
        if (in.readInt() == 1) {
            teacher = new TeacherRef();
            teacher.teacher_id = in.readString();
            teacher.avatar = in.readString();
        }
        if (in.readInt() == 1) {
            subject = new SubjectRef();
            subject.subject_cover = in.readString();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(asking_id);
        dest.writeString(text);
        dest.writeString(picture);
        dest.writeString(create_time);
        dest.writeString(update_time);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeInt(is_adopted);
        // Example: with audio null this writes 0 and no strings, so the reader goes straight on to
        // the course.
        dest.writeInt(audio == null ? 0 : 1);
        if (audio != null) {
            dest.writeString(audio.url);
            dest.writeString(audio.duration);
        }
        // Kept between audio and user; moving it in one method without the other shifts every
        // later read.
        dest.writeParcelable(course, flags);
        dest.writeInt(user == null ? 0 : 1);
        if (user != null) {
            dest.writeString(user.user_id);
            dest.writeString(user.nickname);
            dest.writeString(user.avatar);
            dest.writeInt(user.is_teacher);
        }
        dest.writeInt(teacher == null ? 0 : 1);
        if (teacher != null) {
            dest.writeString(teacher.teacher_id);
            dest.writeString(teacher.avatar);
        }
        dest.writeInt(subject == null ? 0 : 1);
        if (subject != null) {
            dest.writeString(subject.subject_cover);
        }
    }

    /**
     * 0: the contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Parcel and Intent extras to rebuild an Invitation from the values written above.
     */
    public static final Creator<Invitation> CREATOR = new Creator<Invitation>() {
        @Override
        public Invitation createFromParcel(Parcel source) {
            return new Invitation(source);
        }

        @Override
        public Invitation[] newArray(int size) {
            return new Invitation[size];
        }
    };
}

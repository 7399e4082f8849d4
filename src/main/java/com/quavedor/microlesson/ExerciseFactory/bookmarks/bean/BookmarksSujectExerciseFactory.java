package com.quavedor.microlesson.ExerciseFactory.bookmarks.bean;

import java.util.List;

/**
 * A subject of the bookmarked exercises with its books.
 */
public class BookmarksSujectExerciseFactory {

    private String name;
    private List<ChildBean> _child;

    public String getName() {
        return name;
    }

    public List<ChildBean> get_child() {
        return _child;
    }

    public static class ChildBean {
        private String id;
        private String name;
        private String cover_e;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCover_e() {
            return cover_e;
        }
    }
}

package com.quavedor.microlesson.http.bean;

import java.util.List;

/**
 * A chapter of an exercise book with its sections.
 */
public class ChaptersExerciseFactory {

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

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}

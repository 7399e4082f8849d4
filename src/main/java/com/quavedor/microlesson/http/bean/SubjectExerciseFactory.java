/*
 * A named subject with its exercise books as ChildBean entries. It has getters only, so nothing
 * here sets the fields.
 */
package com.quavedor.microlesson.http.bean;

import java.util.List;

/**
 * A subject of the exercise books with its books.
 */
public class SubjectExerciseFactory {

    private String name;
    private List<ChildBean> _child;

    public String getName() {
        return name;
    }

    public List<ChildBean> get_child() {
        return _child;
    }

    /**
     * One exercise book of the subject: its id, name and cover_e picture.
     */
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

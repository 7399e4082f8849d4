package com.quavedor.microlesson.http.bean;

/**
 * The pages of an exercise started for a course. All values are text: exam_count is read back
 * with Integer.parseInt.
 */
public class StartExerciseResultEntity {

    private String index;
    private String detail;
    private String error;
    private String exam_count;

    public String getIndex() {
        return index;
    }

    public String getDetail() {
        return detail;
    }

    public String getError() {
        return error;
    }

    public String getExam_count() {
        return exam_count;
    }
}

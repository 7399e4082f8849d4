package com.quavedor.microlesson.http.bean;

/**
 * A chapter of an exercise book with its sections: the same shape as a subject with its books.
 */
public class ChaptersExerciseFactory extends SubjectExerciseFactory {
}

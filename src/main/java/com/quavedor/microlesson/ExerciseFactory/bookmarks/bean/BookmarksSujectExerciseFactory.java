package com.quavedor.microlesson.ExerciseFactory.bookmarks.bean;

import com.quavedor.microlesson.http.bean.SubjectExerciseFactory;

/**
 * A subject of the bookmarked exercises with its books: the same shape as the exercise bank's.
 */
public class BookmarksSujectExerciseFactory extends SubjectExerciseFactory {
}

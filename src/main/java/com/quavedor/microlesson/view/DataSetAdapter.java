package com.quavedor.microlesson.view;

import java.util.List;

/**
 * The items a {@link VerticalRollingTextView} rolls through, and the text shown for each.
 */
public abstract class DataSetAdapter<T> {

    private final List<T> data;

    public DataSetAdapter(List<T> data) {
        this.data = data;
    }

    protected abstract String text(T item);

    int getCount() {
        return data.size();
    }

    String getText(int position) {
        return text(data.get(position));
    }
}

/*
 * Two-method contract for hiding and showing a view.
 */
package com.quavedor.microlesson.widget.view;

public interface ListViewBaseAction {
    public void hide();

    public void show();
}

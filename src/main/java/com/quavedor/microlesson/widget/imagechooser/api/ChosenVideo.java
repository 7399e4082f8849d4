package com.quavedor.microlesson.widget.imagechooser.api;

/**
 * A video handed to VideoChooserListener; the app reads none of its members.
 */
public class ChosenVideo {
}

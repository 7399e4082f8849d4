package com.quavedor.microlesson.widget.imagechooser.api;

/**
 * A file handed to FileChooserListener; the app reads none of its members.
 */
public class ChosenFile {
}

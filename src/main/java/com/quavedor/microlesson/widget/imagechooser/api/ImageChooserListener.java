package com.quavedor.microlesson.widget.imagechooser.api;

public interface ImageChooserListener {
	/**
	 * To be implemented by the caller and called when the image is chosen from
	 * the image chooser UI
	 * 
	 * @param image
	 *            The Chosen image object
	 */
	void onImageChosen(final ChosenImage image);

	/**
	 * To be implemented by the caller and called when any error occurs while
	 * picking the image
	 * 
	 * @param reason
	 *            The reason for failure as a {@link String}
	 */
	void onError(final String reason);

}

package com.quavedor.microlesson.widget.imagechooser.api;

/**
 * 文件选择监听器
 */
public interface FileChooserListener {
	/**
	 * 文件选择成功后调用，通过ChosenFile获取文件信息
	 */
	void onFileChosen(final ChosenFile image);

	/**
	 * 文件获取失败时调用
	 */
	void onError(final String reason);
}

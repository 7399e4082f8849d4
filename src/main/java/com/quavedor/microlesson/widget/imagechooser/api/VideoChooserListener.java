package com.quavedor.microlesson.widget.imagechooser.api;

/**
 * 视频获取监听器
 */
public interface VideoChooserListener {
	/**
	 * 获取视频时触发该函数
	 * 
	 * @param video
	 *            封装后的视频对象
	 */
	void onVideoChosen(final ChosenVideo video);

	/**
	 * 当视频获取过程中出现错误时调用
	 * 
	 * @param reason
	 *            错误描述
	 */
	void onError(final String reason);

}

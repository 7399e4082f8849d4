package com.quavedor.microlesson.chat;

/*
 * 常量类
 */
public class Constant {
	//新好友request
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    //群聊request
    public static final String GROUP_USERNAME = "item_groups";
    //聊天室request
    public static final String CHAT_ROOM = "item_chatroom";
    //robot
    public static final String CHAT_ROBOT = "item_robots";

    //账号被移除
    public static final String ACCOUNT_REMOVED = "account_removed";

    //消息attribute，相当于Extra
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
    //语音通话
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    //视频通话
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";

}

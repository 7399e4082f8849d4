package com.quavedor.microlesson.http.bean;

/**
 * 标签
 */

public class Tag {
    /**
     * 1学员标签 2老师标签
     */
    public int type;
    public String content;
}

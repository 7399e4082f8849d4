/*
 * Tip entry with a type code, name, target id, cover, keyword, url and a linked special or
 * knowledge object.
 */
package com.quavedor.microlesson.http.bean;

public class Tip {
    /**
     * 类型 1板块 2课程 3知识点
     */
    public int type;
    public String name;
    public String object_id;

    public String cover;
    public String keyword;
    public String url;

    public Special special;
    public Subject knowledge;

}

/*
 * Holds one banner entry's type, title, image address and object id.
 */
package com.quavedor.microlesson.http.bean;

public class BannerItem {


    public int type; // 轮播图类型
    public String name;  // 标题
    public String images; // 图片地址
    public String object_id;

}

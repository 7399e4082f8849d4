package com.quavedor.microlesson.http.bean;

/**
 * <p>
 * 本类只用于板块内课程章节显示列表
 */

public class SpecialCategory extends Special {
    public static final int CATEGORY_ITEM_TYPE_NORMAL = 0;
    public static final int CATEGORY_ITEM_TYPE_EXPAND = 1;
    public static final int CATEGORY_ITEM_TYPE_COLLAPSE = 2;
    /**
     * 课程章节类型 见 {@link #CATEGORY_ITEM_TYPE_NORMAL}、{@link #CATEGORY_ITEM_TYPE_EXPAND}
     * <p>、{@link #CATEGORY_ITEM_TYPE_COLLAPSE}
     */
    public int itemType;
}

/*
 * Pairs an int view type with an untyped payload for one list item.
 */
package com.up72.ftfx.model;

/**
 * 首页列表的一项：type为列表项类型，data为其数据
 */
public class ItemModel {
    public int type;
    public Object data;

    public ItemModel(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}

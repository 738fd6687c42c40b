/*
 * Keeps one value of caller-chosen type T, set once through the constructor.
 */
package com.brasatia.qiyiplus.ui.view;

/**
 * 保存一个颜色值
 */
public class ColorHolder<T> {

    private T color;

    public ColorHolder(T color) {
        this.color = color;
    }
}

package com.jaltero.widgets.index;

/**
 * One row of an index-sectioned list: type 0 is a section title (name is the index letter, data
 * null), type 1 a content row (name and the data it shows).
 */
public class IndexBean<T> {
    private final T data;
    private final String name;
    private final int type;

    public IndexBean(T data, String name, int type) {
        this.data = data;
        this.name = name;
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}

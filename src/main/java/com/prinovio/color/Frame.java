package com.prinovio.color;

/**
 * A frame of data, named by the id its maker gives.
 */
public abstract class Frame {
    public final String id;

    public Frame(String id) {
        this.id = id;
    }
}

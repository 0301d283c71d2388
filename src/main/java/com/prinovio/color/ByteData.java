/*
 * A Frame subclass that also carries a public byte array.
 */
package com.prinovio.color;

public final class ByteData extends Frame {
    public final byte[] data;

    public ByteData(String s, byte[] data) {
        super(s);
        this.data = data;
    }
}

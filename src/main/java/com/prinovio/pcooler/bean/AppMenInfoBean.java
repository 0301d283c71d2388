/*
 * Holds one app's package name with a memory size as a long; plain getters and setters that do no
 * checking.
 */
package com.prinovio.pcooler.bean;

public class AppMenInfoBean {
    private String PackName;
    private long menSize;

    public long getMenSize() {
        return menSize;
    }

    public String getPackName() {
        return PackName;
    }

    public void setMenSize(long menSize) {
        this.menSize = menSize;
    }

    public void setPackName(String packName) {
        PackName = packName;
    }
}

/*
 * Mutable holder for one app found by a scan, filled field by field through setters. isCheck is
 * the selection flag, read through getisCheck. Until set, the strings and icon are null, the size
 * and stamp are 0, and both flags are false.
 */
package com.prinovio.pcooler.bean;

import android.graphics.drawable.Drawable;

/**
 * One app found by a scan. memSize is in bytes; lastTime is the usage stamp (0 when unknown).
 */
public class TaskBean {
    private String name;
    private String packName;
    private Drawable icon;
    private long memSize;
    /**
     * Only this flag has a getter named getisCheck rather than isCheck or getCheck.
     */
    private boolean isCheck;
    private boolean system;
    private long lastTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public long getMemSize() {
        return memSize;
    }

    public void setMemSize(long memSize) {
        this.memSize = memSize;
    }

    public boolean getisCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }
}

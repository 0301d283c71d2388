/*
 * Pairs a package name with a last-time value kept as a boxed Long, so it stays null until set.
 */
package com.prinovio.pcooler.bean;

public class TaskDbbean {
    private String packname;

    public Long getLasttime() {
        return lasttime;
    }

    public String getPackname() {
        return packname;
    }

    private Long lasttime;



    public void setLasttime(Long lasttime) {
        this.lasttime = lasttime;
    }

    public void setPackname(String packname) {
        this.packname = packname;
    }
}

/*
 * Mutable holder for one tracking entry. The field named data holds the time, and info holds the
 * text.
 */
package com.obnorio.hanetong.bean;

/**
 * 快递的一条物流跟踪记录：时间和内容。
 */
public class PackageInfo {
    /** 时间 */
    private String data;
    /** 内容 */
    private String info;

    public PackageInfo() {
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}

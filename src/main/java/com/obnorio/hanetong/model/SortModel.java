/*
 * Data holder for one entry in a list of companies: a display name, a phone number, a logo kept
 * both as a URL and as a decoded Bitmap, an int image value, and a letter string for grouping. It
 * has no logic, and callers fill and read it through the accessors.
 */
package com.obnorio.hanetong.model;

import android.graphics.Bitmap;

public class SortModel {
    private String comName;   //显示的公司名字
    private String phone;//电话号码
    private String compBmpUrl;
    /**
     * Null until a caller stores an image; while this object is referenced, the Bitmap's pixel
     * memory stays reachable.
     */
    private Bitmap compBmp;
    private int BmpData;
    private String sortLetters;  //显示数据拼音的首字母


    public String getComName() {
        return comName;
    }

    public void setComName(String comName) {
        this.comName = comName;
    }


    public String getPhone() {
        return phone;
    }


    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCompBmpUrl() {
        return compBmpUrl;
    }

    public void setCompBmpUrl(String compBmpUrl) {
        this.compBmpUrl = compBmpUrl;
    }

    public Bitmap getCompBmp() {
        return compBmp;
    }

    public void setCompBmp(Bitmap compBmp) {
        this.compBmp=compBmp;
    }

    public void setBmpData(int BmpData){
        this.BmpData = BmpData;

    }

    public int getBmpData(){
        return BmpData;
    }


    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}

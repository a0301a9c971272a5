/*
 * Holds one car brand as three strings: its ID, name and parent ID. The no-argument constructor
 * leaves all three null, and the other sets them in the order ID, name, parent ID.
 */
package com.obnorio.hanetong.bean;

public class CarInfo {
    private String BrandID;
    private String BrandName;
    private String ParentID;

    public CarInfo() {
    }

    public CarInfo(String BrandID, String BrandName, String ParentID) {
        this.BrandID = BrandID;
        this.BrandName = BrandName;
        this.ParentID = ParentID;
    }

    public void setBrandID(String BrandID) {
        this.BrandID = BrandID;
    }

    public String getBrandID() {
        return BrandID;
    }

    public void setBrandName(String BrandName) {
        this.BrandName = BrandName;
    }

    public String getBrandName() {
        return BrandName;
    }

    public void setParentID(String ParentID) {
        this.ParentID = ParentID;
    }

    public String getParentID() {
        return ParentID;
    }
}

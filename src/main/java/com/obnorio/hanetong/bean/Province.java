/*
 * Holds one city entry with its own ID, its province ID and a name. Only the name can be read back
 * here; the two IDs have setters but no getters.
 */
package com.obnorio.hanetong.bean;

/**
 * 省份下的一个城市（来自provice.txt）：城市ID、所属省份ID和名称。
 */
public class Province {
    /** 城市ID */
    private String CityID;
    /** 省份ID */
    private String ProvinceID;
    /** 名称 */
    private String Name;

    public Province() {
    }

    public void setCityID(String cityID) {
        CityID = cityID;
    }

    public void setProvinceID(String provinceID) {
        ProvinceID = provinceID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}

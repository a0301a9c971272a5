/*
 * Immutable record of one shop from a place search: coordinates, rating, distance, phone, name and
 * address. All are kept as strings exactly as passed to the constructor, and only getters are
 * provided.
 */
package com.obnorio.hanetong.bean;

/**
 * 百度地点检索到的一家店：坐标、评分、距离（米）、电话、名称和地址。
 */
public class BaiduShop {
    /** 纬度 */
    private String lat;
    /** 经度 */
    private String lng;
    /** 综合评分 */
    private String overall_rating;
    /** 距离 */
    private String distance;
    /** 电话 */
    private String telephone;
    /** 名称 */
    private String name;
    /** 地址 */
    private String address;

    /**
     * Arguments are stored as given, with no parsing or checks. All seven are strings, so swapping
     * two of them, such as lat and lng, compiles without error.
     */
    public BaiduShop(String lat, String lng, String overall_rating, String distance, String telephone, String name, String address) {
        this.lat = lat;
        this.lng = lng;
        this.overall_rating = overall_rating;
        this.distance = distance;
        this.telephone = telephone;
        this.name = name;
        this.address = address;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getOverall_rating() {
        return overall_rating;
    }

    public String getDistance() {
        return distance;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}

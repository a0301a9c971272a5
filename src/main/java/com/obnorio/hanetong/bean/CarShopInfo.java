/*
 * Holds one shop entry read from a server JSON object: name, address, picture path, total score,
 * distance and coordinates, all as text. It is Serializable, so an instance can be put whole into
 * an Intent extra or a Bundle.
 */
package com.obnorio.hanetong.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CarShopInfo implements Serializable {
    /** 地址 */
  String Address;
    /** 店名称 */
   String Alias;
   /** 图片地址 */
   String ImagePath;
    /** 服务总评分 */
   String TotalPoints;
    /** 店ID */
   String ShopID;
    /** 经度 */
   String Longitude;
    /** 纬度 */
   String Latitude;
    /** 距离 */
   String Distance;

    /**
     * 解析JSON
     * @param jsonObject
     */
    public void parserJSON(JSONObject jsonObject) {
        // The eight keys are read in the order below and all are required. A missing key throws,
        // leaving that field and every field after it unchanged, and the exception is only
        // printed.
        try {
         ShopID = jsonObject.getString("ShopID");
         Alias = jsonObject.getString("Alias");
         Address= jsonObject.getString("Address");
         ImagePath = jsonObject.getString("ImagePath");
         TotalPoints=jsonObject.getString("TotalPoints");
         Distance=jsonObject.getString("Distance");
         // Longitude and latitude stay strings, so a caller that needs numbers must parse them and
         // handle a value that is not numeric.
         Longitude=jsonObject.getString("Longitude");
         Latitude=jsonObject.getString("Latitude");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getAlias() {
        return Alias;
    }

    public void setAlias(String alias) {
        Alias = alias;
    }

    public String getImagePath() {
        return ImagePath;
    }

    public void setImagePath(String imagePath) {
        ImagePath = imagePath;
    }

    public String getTotalPoints() {
        return TotalPoints;
    }

    public void setTotalPoints(String totalPoints) {
        TotalPoints = totalPoints;
    }

    public String getDistance() {
        return Distance;
    }

    public void setDistance(String distance) {
        Distance = distance;
    }

    public String getShopID() {
        return ShopID;
    }

    public void setShopID(String shopID) {
        ShopID = shopID;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }
}

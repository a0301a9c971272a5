/*
 * Holds one goods item read from a server JSON object, with every value kept as text except the
 * free-shipping flag. parserJSON fills all fields from keys of the same names, and the getters and
 * setters read or replace them one at a time.
 */
package com.obnorio.hanetong.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品
 */
public class BuyCommodity {
    /** 商品id */
   String GoodsId;
    /** 商品名称 */
   String GoodsName;
    /**商品价格 */
   String GoodsPrice;
    /** 商品库存 */
   String Stock;
    /** 原价 */
   String OriginalCost;
    /** 商品图片 */
   String GoodsImgUrl;
    /** 计量单位 */
   String Unit;
    /** 图片集 */
   String ImgList;
    /** 分类ID */
   String SortID;
    /** 限购数量 */
   String LimitCount;
    /** 限购类型 */
   String LimitType;
    /** 权重 */
   String Weight;
    /** 包邮 */
   boolean IsPostFree;
    /** 商品详情图 */
    String GoodsProductImgUrl;
    /** 角标 */
    String Superscript;
    /** 提示 */
    String Prompt;
    /** 商品简介 */
    String ProductProfile;

    public String getGoodsProductImgUrl() {
        return GoodsProductImgUrl;
    }

    public void setGoodsProductImgUrl(String goodsProductImgUrl) {
        GoodsProductImgUrl = goodsProductImgUrl;
    }

    public String getSuperscript() {
        return Superscript;
    }

    public void setSuperscript(String superscript) {
        Superscript = superscript;
    }

    public String getPrompt() {
        return Prompt;
    }

    public void setPrompt(String prompt) {
        Prompt = prompt;
    }

    public String getProductProfile() {
        return ProductProfile;
    }

    public void setProductProfile(String productProfile) {
        ProductProfile = productProfile;
    }

    public boolean isPostFree() {
        return IsPostFree;
    }

    public void setIsPostFree(boolean isPostFree) {
        IsPostFree = isPostFree;
    }

    /**
     * 解析服务器返回结果
     * @param jsonObject
     */
    public void parserJSON(JSONObject jsonObject) {
        // Keys are read in the order below and each one is required: getString and getBoolean
        // throw JSONException for a missing key, so parsing stops there. Fields read earlier keep
        // their new values and later ones keep what they held before. The exception is only
        // printed, so the caller gets no sign that the object is incomplete.
        try {
            // getString also accepts non-string values and returns their text form, so a numeric
            // id or price arrives as a string such as "12.5".
            GoodsId = jsonObject.getString("GoodsId");
            GoodsName=jsonObject.getString("GoodsName");
            GoodsPrice=jsonObject.getString("GoodsPrice");
            Stock=jsonObject.getString("Stock");
            OriginalCost=jsonObject.getString("OriginalCost");
            GoodsImgUrl=jsonObject.getString("GoodsImgUrl");
            Unit=jsonObject.getString("Unit");
            ImgList=jsonObject.getString("ImgList");
            SortID=jsonObject.getString("SortID");
            LimitCount=jsonObject.getString("LimitCount");
            LimitType=jsonObject.getString("LimitType");
            Weight=jsonObject.getString("Weight");
            // This is the only field read as a boolean; a value getBoolean cannot read as true or
            // false throws and leaves the four fields after it unset.
            IsPostFree= jsonObject.getBoolean("IsPostFree");
            GoodsProductImgUrl=jsonObject.getString("GoodsProductImgUrl");
            Superscript=jsonObject.getString("Superscript");
            Prompt=jsonObject.getString("Prompt");
            ProductProfile=jsonObject.getString("ProductProfile");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getGoodsId() {
        return GoodsId;
    }

    public void setGoodsId(String goodsId) {
        GoodsId = goodsId;
    }

    public String getWeight() {
        return Weight;
    }

    public void setWeight(String weight) {
        Weight = weight;
    }

    public String getLimitType() {
        return LimitType;
    }

    public void setLimitType(String limitType) {
        LimitType = limitType;
    }

    public String getSortID() {
        return SortID;
    }

    public void setSortID(String sortID) {
        SortID = sortID;
    }

    public String getLimitCount() {
        return LimitCount;
    }

    public void setLimitCount(String limitCount) {
        LimitCount = limitCount;
    }

    public String getImgList() {
        return ImgList;
    }

    public void setImgList(String imgList) {
        ImgList = imgList;
    }

    public String getUnit() {
        return Unit;
    }

    public void setUnit(String unit) {
        Unit = unit;
    }

    public String getGoodsImgUrl() {
        return GoodsImgUrl;
    }

    public void setGoodsImgUrl(String goodsImgUrl) {
        GoodsImgUrl = goodsImgUrl;
    }

    public String getOriginalCost() {
        return OriginalCost;
    }

    public void setOriginalCost(String originalCost) {
        OriginalCost = originalCost;
    }

    public String getStock() {
        return Stock;
    }

    public void setStock(String stock) {
        Stock = stock;
    }

    /**
     * The price is kept exactly as the server sent it, so any arithmetic or formatting needs the
     * caller to parse it first.
     */
    public String getGoodsPrice() {
        return GoodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        GoodsPrice = goodsPrice;
    }

    public String getGoodsName() {
        return GoodsName;
    }

    public void setGoodsName(String goodsName) {
        GoodsName = goodsName;
    }
}

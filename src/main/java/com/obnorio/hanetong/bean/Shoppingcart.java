/*
 * Cart line for one product: ID, name, quantity, unit price and weight, all as strings, plus a
 * free-shipping flag and an int id. The no-argument constructor and setters allow filling an
 * instance field by field.
 */
package com.obnorio.hanetong.bean;

import java.io.Serializable;

/**
 * 购物车中的一种商品，存于DbUtils的表中（以goodsId查找），并以Serializable放入Intent。
 */
public class Shoppingcart implements Serializable {
    /** 主键，自增 */
    private int id;
    /** 商品ID */
    private String goodsId;
    /** 商品名称 */
    private String goodsName;
    /** 商品数量 */
    private String goodsNum;
    /** 商品单价 */
    private String goodsPrice;
    /** 商品重量 */
    private String goodsWeight;
    /** 是否包邮 */
    private boolean postFree;

    /**
     * Creates an empty instance: the strings are null, id is 0 and postFree is false until set.
     */
    public Shoppingcart() {
    }

    /**
     * Leaves id at its default 0. Quantity, price and weight stay strings, so callers must parse
     * them before any arithmetic.
     */
    public Shoppingcart(String goodsId, String goodsName, String goodsNum, String goodsPrice, String goodsWeight, boolean postFree) {
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.goodsNum = goodsNum;
        this.goodsPrice = goodsPrice;
        this.goodsWeight = goodsWeight;
        this.postFree = postFree;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(String goodsNum) {
        this.goodsNum = goodsNum;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsWeight() {
        return goodsWeight;
    }

    public void setGoodsWeight(String goodsWeight) {
        this.goodsWeight = goodsWeight;
    }

    public boolean isPostFree() {
        return postFree;
    }

    public void setPostFree(boolean postFree) {
        this.postFree = postFree;
    }
}

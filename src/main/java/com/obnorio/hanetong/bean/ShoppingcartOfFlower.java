/*
 * Adds nothing to Shoppingcart except a distinct type; fields and constructors are inherited
 * unchanged.
 */
package com.obnorio.hanetong.bean;

/**
 * 花店购物车中的一种商品：与Shoppingcart相同，存于自己的表中。
 */
public class ShoppingcartOfFlower extends Shoppingcart {

    public ShoppingcartOfFlower() {
    }

    /**
     * Passes all six values to the Shoppingcart constructor, so id also starts at 0 here.
     */
    public ShoppingcartOfFlower(String goodsId, String goodsName, String goodsNum, String goodsPrice, String goodsWeight, boolean postFree) {
        super(goodsId, goodsName, goodsNum, goodsPrice, goodsWeight, postFree);
    }
}

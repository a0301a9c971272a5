/*
 * Plain holder for a shop entry's id, image URL, name, address and rating, all kept as strings
 * with no parsing or checks.
 */
package com.obnorio.hanetong.controller;

public class MyAttentionInfo {

	private String ID;
	private String ShopImageUrl;
	private String ShopName;
	private String ShopAddress;
	private String Rating;

	public MyAttentionInfo() {
	}

	/**
	 * Arguments map to fields in declaration order. The no-argument constructor instead leaves
	 * every field null until the setters run.
	 */
	public MyAttentionInfo(String iD, String shopImageurl, String shopName,
			String shopAddress, String rating) {
		this.ID = iD;
		this.ShopImageUrl = shopImageurl;
		this.ShopName = shopName;
		this.ShopAddress = shopAddress;
		this.Rating = rating;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getID() {
		return ID;
	}

	public void setShopImageUrl(String ImageUrl) {
		this.ShopImageUrl = ImageUrl;
	}

	public String getShopImageUrl() {
		return ShopImageUrl;
	}

	public void setShopName(String shopName) {
		this.ShopName = shopName;
	}

	public String getShopName() {
		return ShopName;
	}

	public void setShopAddress(String shopAddress) {
		this.ShopAddress = shopAddress;
	}

	public String getShopAddress() {
		return ShopAddress;
	}

	public void setRating(String rating) {
		this.Rating = rating;
	}

	public String getRating() {
		return Rating;
	}
}

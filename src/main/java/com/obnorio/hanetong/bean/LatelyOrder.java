/*
 * Carries one order summary as sixteen strings, including prices, counts and status, with no
 * numeric conversion, so any arithmetic or formatting is left to the caller. parserJSON copies all
 * sixteen from one JSON object, and the setters allow building or adjusting an instance by hand.
 * The class implements Serializable, so an instance can be written with Java serialization.
 */
package com.obnorio.hanetong.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LatelyOrder implements Serializable{
	String AddType;
	String Address;
	String CreateTime;
	String DistrictName;
	String PostCost;
	String Status;
	String PostName;
	String PayType;
	String GoodsCount;
	String PostPhoneNo;
	String ServiceAdd;
	String OrderNo;
	String TotalPrice;
	String SumPrice;
	String ExpressNo;
	String SubOrder;

	public String getExpressNo() {
		return ExpressNo;
	}

	public void setExpressNo(String expressNo) {
		ExpressNo = expressNo;
	}

	public String getOrderNo() {
		return OrderNo;
	}

	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}

	public String getSubOrder() {
		return SubOrder;
	}

	public void setSubOrder(String subOrder) {
		SubOrder = subOrder;
	}

	public String getAddType() {
		return AddType;
	}

	public void setAddType(String addType) {
		AddType = addType;
	}

	public String getGoodsCount() {
		return GoodsCount;
	}

	public void setGoodsCount(String goodsCount) {
		GoodsCount = goodsCount;
	}

	public String getServiceAdd() {
		return ServiceAdd;
	}

	public void setServiceAdd(String serviceAdd) {
		ServiceAdd = serviceAdd;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getDistrictName() {
		return DistrictName;
	}

	public void setDistrictName(String districtName) {
		DistrictName = districtName;
	}

	public String getPostPhoneNo() {
		return PostPhoneNo;
	}

	public void setPostPhoneNo(String postPhoneNo) {
		PostPhoneNo = postPhoneNo;
	}

	public String getPostName() {
		return PostName;
	}

	public void setPostName(String postName) {
		PostName = postName;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getPayType() {
		return PayType;
	}

	public void setPayType(String payType) {
		PayType = payType;
	}

	public String getSumPrice() {
		return SumPrice;
	}

	public void setSumPrice(String sumPrice) {
		SumPrice = sumPrice;
	}

	public String getPostCost() {
		return PostCost;
	}

	public void setPostCost(String postCost) {
		PostCost = postCost;
	}

	public String getTotalPrice() {
		return TotalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		TotalPrice = totalPrice;
	}

	/**
	 * Reads the keys in order from OrderNo to SubOrder and assigns each right away, so the read
	 * order, not the field order, decides what gets filled when a key is missing. For example,
	 * without "PayType", OrderNo, TotalPrice, PostCost and SumPrice are set, while PayType and the
	 * eleven keys after it keep their earlier values. SubOrder is taken as a string like the rest.
	 */
	public void parserJSON(JSONObject jsonObject) {
		try {
			OrderNo = jsonObject.getString("OrderNo");
			TotalPrice = jsonObject.getString("TotalPrice");
			PostCost = jsonObject.getString("PostCost");
			SumPrice = jsonObject.getString("SumPrice");
			PayType = jsonObject.getString("PayType");
			CreateTime = jsonObject.getString("CreateTime");
			Status = jsonObject.getString("Status");
			PostName = jsonObject.getString("PostName");
			PostPhoneNo = jsonObject.getString("PostPhoneNo");
			DistrictName = jsonObject.getString("DistrictName");
			Address = jsonObject.getString("Address");
			ServiceAdd = jsonObject.getString("ServiceAdd");
			AddType = jsonObject.getString("AddType");
			GoodsCount = jsonObject.getString("GoodsCount");
			ExpressNo = jsonObject.getString("ExpressNo");
			SubOrder = jsonObject.getString("SubOrder");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}

/*
 * Groups three record types: the outer class for one gift entry, a nested address record, and a
 * nested serializable order detail record. The two JSON-backed classes read keys in a fixed order
 * and assign as they go, so a failing key leaves the later fields unset, and they print
 * JSONException instead of throwing it. The order detail record has no parser and is filled only
 * through its constructors and setters. Each nested class is static and independent of any outer
 * instance.
 */
package com.obnorio.hanetong.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outer class does not implement Serializable; the java.io.Serializable import serves
 * OrderDetailInfo. Status is the one int field, so it defaults to 0 rather than null before
 * parsing.
 */
public class MyGift {
	String UGid;
	String GiftId;
	String PhoneNo;
	String ExpressPhone;
	String ExpressAddress;
	String GiftGetTime;
	int Status;
	String GiftNo;
	String GiftName;
	String GiftUrl;

	/**
	 * Assigns keys in order from UGid to GiftUrl, with GiftGetTime read before Status and GiftNo
	 * after it. Because Status is an int, a record that fails at or before that key leaves it at
	 * 0, which reads the same as a status of 0.
	 */
	public void parserJSON(JSONObject jsonObject) {
		try {
			UGid = jsonObject.getString("UGid");
			GiftId = jsonObject.getString("GiftId");
			PhoneNo = jsonObject.getString("PhoneNo");
			ExpressPhone = jsonObject.getString("ExpressPhone");
			ExpressAddress = jsonObject.getString("ExpressAddress");
			GiftGetTime = jsonObject.getString("GiftGetTime");
			// getInt accepts a JSON number or a string holding an integer, so both 3 and "3" give
			// 3. Anything else throws JSONException, which stops parsing here and leaves GiftNo,
			// GiftName and GiftUrl unchanged.
			Status = jsonObject.getInt("Status");
			GiftNo = jsonObject.getString("GiftNo");
			GiftName = jsonObject.getString("GiftName");
			GiftUrl = jsonObject.getString("GiftUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getUGid() {
		return UGid;
	}

	public void setUGid(String uGid) {
		UGid = uGid;
	}

	public String getGiftId() {
		return GiftId;
	}

	public void setGiftId(String giftId) {
		GiftId = giftId;
	}

	public String getPhoneNo() {
		return PhoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		PhoneNo = phoneNo;
	}

	public String getExpressPhone() {
		return ExpressPhone;
	}

	public void setExpressPhone(String expressPhone) {
		ExpressPhone = expressPhone;
	}

	public String getExpressAddress() {
		return ExpressAddress;
	}

	public void setExpressAddress(String expressAddress) {
		ExpressAddress = expressAddress;
	}

	public String getGiftGetTime() {
		return GiftGetTime;
	}

	public void setGiftGetTime(String giftGetTime) {
		GiftGetTime = giftGetTime;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public String getGiftNo() {
		return GiftNo;
	}

	public void setGiftNo(String giftNo) {
		GiftNo = giftNo;
	}

	public String getGiftName() {
		return GiftName;
	}

	public void setGiftName(String giftName) {
		GiftName = giftName;
	}

	public String getGiftUrl() {
		return GiftUrl;
	}

	public void setGiftUrl(String giftUrl) {
		GiftUrl = giftUrl;
	}

	/**
	 * Holds one address record of seven strings and an int type code. Unlike the outer class, it
	 * reads its int through getString and Integer.parseInt.
	 */
	public static class MyAddress {
		String UAid;
		String PhoneNo;
		String PostName;
		String PostPhoneNo;
		String Address;
		String DistrictName;
		String ServiceAdd;
		int AddType;

		/**
		 * Assigns keys from UAid to AddType in order. DistrictName is read before Address, the
		 * reverse of the field order, and AddType comes last, so every string field is already set
		 * by the time it is parsed.
		 */
		public void parserJSON(JSONObject jsonObject) {
			try {
				UAid = jsonObject.getString("UAid");
				PhoneNo = jsonObject.getString("PhoneNo");
				PostName = jsonObject.getString("PostName");
				PostPhoneNo = jsonObject.getString("PostPhoneNo");
				DistrictName = jsonObject.getString("DistrictName");
				Address = jsonObject.getString("Address");
				ServiceAdd = jsonObject.getString("ServiceAdd");
				// Integer.parseInt throws NumberFormatException, which is not a JSONException, so
				// it passes the catch and reaches the caller. For example, "2" gives 2, while "",
				// " 2" or "2.0" throw out of parserJSON. A missing key still raises JSONException
				// and is only printed.
				AddType = Integer.parseInt(jsonObject.getString("AddType"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public String getUAid() {
			return UAid;
		}

		public void setUAid(String uAid) {
			UAid = uAid;
		}

		public String getPhoneNo() {
			return PhoneNo;
		}

		public void setPhoneNo(String phoneNo) {
			PhoneNo = phoneNo;
		}

		public String getPostName() {
			return PostName;
		}

		public void setPostName(String postName) {
			PostName = postName;
		}

		public String getPostPhoneNo() {
			return PostPhoneNo;
		}

		public void setPostPhoneNo(String postPhoneNo) {
			PostPhoneNo = postPhoneNo;
		}

		public String getDistrictName() {
			return DistrictName;
		}

		public void setDistrictName(String districtName) {
			DistrictName = districtName;
		}

		public String getAddress() {
			return Address;
		}

		public void setAddress(String address) {
			Address = address;
		}

		public String getServiceAdd() {
			return ServiceAdd;
		}

		public void setServiceAdd(String serviceAdd) {
			ServiceAdd = serviceAdd;
		}

		public int getAddType() {
			return AddType;
		}

		public void setAddType(int addType) {
			AddType = addType;
		}

	}

	/**
	 * Holds one order detail as twenty-one private strings, with no JSON parser. It implements
	 * Serializable so a filled instance can be written with Java serialization.
	 */
	public static class OrderDetailInfo implements Serializable {
		private String Order_ID;
		private String Shop_ID;
		private String Title;
		private String ImageUrl;
		private String ShopName;
		private String ShopAddress;
		private String ShopGrade;
		private String Shop_Time;// 预约时间
		private String Telephone;
		private String Car_Type;// 车辆类型
		private String Car_ID;// 车牌号
		private String Car_Seat_Count;// 座位数
		private String Car_Color;// 车身颜色
		private String Car_Stop_Address;// 车辆停靠位置
		private String Service;// 项目
		private String Order_Time;
		private String IsDoorServic;// 是否需要上门服务
		private String PayMethod;// 付款方式
		private String Total_Fee;// 实付款
		private String Order_Status; // 订单状态
		private String NextText;// 前往支付

		/**
		 * Leaves every field null, ready to be filled through the setters.
		 */
		public OrderDetailInfo() {

		}

		/**
		 * Takes twenty strings in the same order as the field declarations. Since every parameter
		 * is a String, passing two in swapped positions compiles without error, so match the order
		 * when calling. NextText is not a parameter and stays null until setNextText.
		 */
		public OrderDetailInfo(String order_ID, String shop_ID, String title,
				String imageUrl, String shopName, String shopAddress,
				String shopGrade, String shop_Time, String telephone,
				String car_Type, String car_ID, String car_Seat_Count,
				String car_Color, String car_Stop_Address, String service,
				String order_Time, String isDoorServic, String payMethod,
				String total_Fee, String order_Status) {
			super();
			Order_ID = order_ID;
			Shop_ID = shop_ID;
			Title = title;
			ImageUrl = imageUrl;
			ShopName = shopName;
			ShopAddress = shopAddress;
			ShopGrade = shopGrade;
			Shop_Time = shop_Time;
			Telephone = telephone;
			Car_Type = car_Type;
			Car_ID = car_ID;
			Car_Seat_Count = car_Seat_Count;
			Car_Color = car_Color;
			Car_Stop_Address = car_Stop_Address;
			Service = service;
			Order_Time = order_Time;
			IsDoorServic = isDoorServic;
			PayMethod = payMethod;
			Total_Fee = total_Fee;
			Order_Status = order_Status;
		}

		public void setShop_ID(String shop_ID) {
			Shop_ID = shop_ID;
		}

		public String getShop_ID() {
			return Shop_ID;
		}

		public void setOrder_ID(String order_ID) {
			Order_ID = order_ID;
		}

		public String getOrder_ID() {
			return Order_ID;
		}

		public void setOrder_Status(String order_Status) {
			Order_Status = order_Status;
		}

		public String getOrder_Status() {
			return Order_Status;
		}

		/**
		 * The only field that no constructor sets.
		 */
		public void setNextText(String nextText) {
			NextText = nextText;
		}

		public String getNextText() {
			return NextText;
		}

		public void setTotal_Fee(String total_Fee) {
			Total_Fee = total_Fee;
		}

		public String getTotal_Fee() {
			return Total_Fee;
		}

		public void setPayMethod(String payMethod) {
			PayMethod = payMethod;
		}

		public String getPayMethod() {
			return PayMethod;
		}

		public void setIsDoorServic(String isDoorServic) {
			IsDoorServic = isDoorServic;
		}

		public String getIsDoorServic() {
			return IsDoorServic;
		}

		public void setOrder_Time(String order_Time) {
			Order_Time = order_Time;
		}

		public String getOrder_Time() {
			return Order_Time;
		}

		public void setService(String service) {
			Service = service;
		}

		public String getService() {
			return Service;
		}

		public void setCar_Stop_Address(String car_Stop_Address) {
			Car_Stop_Address = car_Stop_Address;
		}

		public String getCar_Stop_Address() {
			return Car_Stop_Address;
		}

		public void setCar_Color(String car_Color) {
			Car_Color = car_Color;
		}

		public String getCar_Color() {
			return Car_Color;
		}

		public void setCar_Seat_Count(String car_Seat_Count) {
			Car_Seat_Count = car_Seat_Count;
		}

		public String getCar_Seat_Count() {
			return Car_Seat_Count;
		}

		public void setCar_ID(String car_ID) {
			Car_ID = car_ID;
		}

		public String getCar_ID() {
			return Car_ID;
		}

		public void setCar_Type(String car_Type) {
			Car_Type = car_Type;
		}

		public String getCar_Type() {
			return Car_Type;
		}

		public void setTelephone(String telephone) {
			Telephone = telephone;
		}

		public String getTelephone() {
			return Telephone;
		}

		public void setShop_Time(String shop_Time) {
			Shop_Time = shop_Time;
		}

		public String getShop_Time() {
			return Shop_Time;
		}

		public void setShopGrade(String shopGrade) {
			ShopGrade = shopGrade;
		}

		public String getShopGrade() {
			return ShopGrade;
		}

		public void setShopAddress(String shopAddress) {
			ShopAddress = shopAddress;
		}

		public String getShopAddress() {
			return ShopAddress;
		}

		public void setShopName(String shopName) {
			ShopName = shopName;
		}

		public String getShopName() {
			return ShopName;
		}

		public void setImageUrl(String imageUrl) {
			ImageUrl = imageUrl;
		}

		public String getImageUrl() {
			return ImageUrl;
		}

		public void setTitle(String title) {
			Title = title;
		}

		public String getTitle() {
			return Title;
		}

	}

}

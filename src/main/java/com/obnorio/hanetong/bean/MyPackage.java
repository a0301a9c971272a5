/*
 * Holds parcel pickup data: MyPackage fills its fields from one JSON record through parserJSON,
 * and two nested holders carry other records. NTFInfo is a plain seven-string holder, filled field
 * by field or all at once through NTFInfo_Para. SomeBodyInfo is an xUtils DB entity for the
 * someinfo table, filled from a user JSON record by parserJson or by its constructors. The three
 * classes share no state.
 */
package com.obnorio.hanetong.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPackage {

	private String ExpressNo;
	private String CourierCompany;
	private String StoreTime;
	private String ExtractionTime;
	private String CargoPassword;
	private String IntrinsicPassword;
	private String tipTxt;
	private String addTxt;

	public String getExpressNo() {
		return ExpressNo;
	}

	public void setExpressNo(String expressNo) {
		ExpressNo = expressNo;
	}

	/**
	 * Reads the keys in a fixed order. getString throws JSONException when a key is absent, so
	 * fields assigned before that key keep their new values and the rest keep whatever they held;
	 * the exception is only printed. ExpressNo is read twice, into tipTxt first and into ExpressNo
	 * last, and BoardName goes into addTxt.
	 */
	public void parserJSON(JSONObject jsonObject) {
		try {
			tipTxt=jsonObject.getString("ExpressNo");
			   addTxt=jsonObject.getString("BoardName");
			   CourierCompany=jsonObject.getString("CourierCompany");
			   StoreTime=jsonObject.getString("StoreTime");
			   ExtractionTime=jsonObject.getString("ExtractionTime");
			   CargoPassword=jsonObject.getString("CargoPassword");
			   ExpressNo=jsonObject.getString("ExpressNo");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		   
	}
	
	public String getExtractionTime() {
		return ExtractionTime;
	}

	public void setExtractionTime(String extractionTime) {
		ExtractionTime = extractionTime;
	}

	public String getStoreTime() {
		return StoreTime;
	}

	public void setStoreTime(String storeTime) {
		StoreTime = storeTime;
	}

	public String getCourierCompany() {
		return CourierCompany;
	}

	public void setCourierCompany(String courierCompany) {
		CourierCompany = courierCompany;
	}

	public String getCargoPassword() {
		return CargoPassword;
	}

	public void setCargoPassword(String cargoPassword) {
		CargoPassword = cargoPassword;
	}

	public String getTipTxt() {
		return tipTxt;
	}

	public void setTipTxt(String tipTxt) {
		this.tipTxt = tipTxt;
	}

	public String getAddTxt() {
		return addTxt;
	}

	public void setAddTxt(String addTxt) {
		this.addTxt = addTxt;
	}

	@SuppressWarnings("unused")
	public static class NTFInfo {

		private String user_url;
		private String user_name;
		private String user_area;
		private String type;
		private String status;
		private String FromUserId;
		private String ToUserId;

		/**
		 * An ordinary void method, not a constructor, so a new NTFInfo has all seven fields null
		 * until this or the setters run. Each call overwrites every field, null arguments
		 * included.
		 */
		public void NTFInfo_Para(String user_url, String user_name,
				String user_area, String type, String status,
				String FromUserId, String ToUserId) {
			this.user_url = user_url;
			this.user_name = user_name;
			this.user_area = user_area;
			this.type = type;
			this.status = status;
			this.FromUserId = FromUserId;
			this.ToUserId = ToUserId;
		}

		public void setUser_url(String user_url) {
			this.user_url = user_url;
		}

		public String getUser_url() {
			return user_url;
		}

		public void setUser_name(String user_name) {
			this.user_name = user_name;
		}

		public String getUser_name() {
			return user_name;
		}

		public void setUser_area(String user_area) {
			this.user_area = user_area;
		}

		public String getUser_area() {
			return user_area;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getStatus() {
			return status;
		}

		public void setFromUserId(String FromUserId) {
			this.FromUserId = FromUserId;
		}

		public String getFromUserId() {
			return FromUserId;
		}

		public void setToUserId(String ToUserId) {
			this.ToUserId = ToUserId;
		}

		public String getToUserId() {
			return ToUserId;
		}

	}

	@Table(name = "someinfo")
	public static class SomeBodyInfo {
		@Column(column = "userName")
		String userName;
		@Column(column = "userIconUrl")
		String userIconUrl;
		@Column(column = "userSex")
		String userSex;
		@Column(column = "userArea")
		String userArea;
		@Column(column="Id")
		@Id(column = "'Id")//主键列名带前导“'”
		String userId;

		/**
		 * Both userIconUrl and userId come from FphoneNo: the icon URL is a fixed image path with
		 * the phone number appended, so FphoneNo "138" gives a URL ending in "138" and userId
		 * "138". On a missing key the JSONException is printed, and fields set before it stay set.
		 */
		public void parserJson(JSONObject jsonObject)
		{
			try {
				userName=jsonObject.getString("Nickname");
				userIconUrl="http://203.0.113.10:8006/Validate/getimg/"+jsonObject.getString("FphoneNo");
				userSex=jsonObject.getString("Sex");
				userArea=jsonObject.getString("DistrictName");
				userId=jsonObject.getString("FphoneNo");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getUserIconUrl() {
			return userIconUrl;
		}

		public void setUserIconUrl(String userIconUrl) {
			this.userIconUrl = userIconUrl;
		}

		public String getUserSex() {
			return userSex;
		}

		public void setUserSex(String userSex) {
			this.userSex = userSex;
		}

		public String getUserArea() {
			return userArea;
		}

		public void setUserArea(String userArea) {
			this.userArea = userArea;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public SomeBodyInfo() {
			super();
		}

		// 带所有字段的构造器

		public SomeBodyInfo(String userName, String userIconUrl,
				String userSex, String userArea, String userId) {
			super();
			this.userName = userName;
			this.userIconUrl = userIconUrl;
			this.userSex = userSex;
			this.userArea = userArea;
			this.userId = userId;
		}
		

	}
}

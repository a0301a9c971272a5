/*
 * Holds one record of eleven string fields, such as title, content and creation time, filled
 * either through the setters or in one pass by parserJSON from a JSON object. No value is
 * converted or checked, and instances can be written with Java serialization.
 */
package com.obnorio.hanetong.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Forum implements Serializable{
	String PhotographID;
	String PhoneNo;
	String PDID;
	String Title;
	String Content;
	String Photos;
	String CreateTime;
	String NickName;
	String HeadPortrait;
	String IsDeleted;
	String CNumber;

	/**
	 * Reads the keys in the order below and assigns each at once, so a JSONException from a
	 * missing key keeps that field and every later one unchanged. For example, without "Title",
	 * PhotographID, PhoneNo and PDID are set but Title through CNumber are not. A null argument
	 * throws NullPointerException, which this catch does not handle.
	 */
	public void parserJSON(JSONObject jsonObject) {
		try {
			PhotographID = jsonObject.getString("PhotographID");
			PhoneNo = jsonObject.getString("PhoneNo");
			PDID = jsonObject.getString("PDID");
			Title = jsonObject.getString("Title");
			Content = jsonObject.getString("Content");
			Photos = jsonObject.getString("Photos");
			CreateTime = jsonObject.getString("CreateTime");
			NickName = jsonObject.getString("NickName");
			HeadPortrait = jsonObject.getString("HeadPortrait");
			IsDeleted = jsonObject.getString("IsDeleted");
			CNumber = jsonObject.getString("CNumber");
		} catch (JSONException e) {
			// Printed only; the caller receives the partly filled object.
			e.printStackTrace();
		}
	}
	
	public String getCNumber() {
		return CNumber;
	}

	public void setCNumber(String cNumber) {
		CNumber = cNumber;
	}

	public String getPhotographID() {
		return PhotographID;
	}

	public void setPhotographID(String photographID) {
		PhotographID = photographID;
	}

	public String getPhoneNo() {
		return PhoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		PhoneNo = phoneNo;
	}

	public String getPDID() {
		return PDID;
	}

	public void setPDID(String pDID) {
		PDID = pDID;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getPhotos() {
		return Photos;
	}

	public void setPhotos(String photos) {
		Photos = photos;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getHeadPortrait() {
		return HeadPortrait;
	}

	public void setHeadPortrait(String headPortrait) {
		HeadPortrait = headPortrait;
	}

	public String getIsDeleted() {
		return IsDeleted;
	}

	public void setIsDeleted(String isDeleted) {
		IsDeleted = isDeleted;
	}

}

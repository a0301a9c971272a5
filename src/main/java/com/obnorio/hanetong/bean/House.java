/*
 * Holds one record of nine strings such as city, address, building, unit and room. parserJSON
 * fills eight of them from a JSON object, while Choice is set only through its setter, so it stays
 * null after parsing unless a caller assigns it.
 */
package com.obnorio.hanetong.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class House {
	String UIHID;
	String City;
	String Address;
	String DistrictName;
	String Building;
	String Unit;
	String Room;
	String IsDefault;
	String Choice;

	public String getIsDefault() {
		return IsDefault;
	}

	public void setIsDefault(String isDefault) {
		IsDefault = isDefault;
	}

	public String getChoice() {
		return Choice;
	}

	public void setChoice(String choice) {
		Choice = choice;
	}

	public String getUIHID() {
		return UIHID;
	}

	public void setUIHID(String uIHID) {
		UIHID = uIHID;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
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

	public String getBuilding() {
		return Building;
	}

	public void setBuilding(String building) {
		Building = building;
	}

	public String getUnit() {
		return Unit;
	}

	public void setUnit(String unit) {
		Unit = unit;
	}

	public String getRoom() {
		return Room;
	}

	public void setRoom(String room) {
		Room = room;
	}

	/**
	 * Assigns the eight keys in order from UIHID to IsDefault. A missing key raises JSONException,
	 * which leaves that field and every later one unchanged; for example, without "Unit", Unit,
	 * Room and IsDefault keep their prior values.
	 */
	public void parserJSON(JSONObject jsonObject) {
		try {
			UIHID = jsonObject.getString("UIHID");
			City = jsonObject.getString("City");
			Address = jsonObject.getString("Address");
			DistrictName = jsonObject.getString("DistrictName");
			Building = jsonObject.getString("Building");
			Unit = jsonObject.getString("Unit");
			Room = jsonObject.getString("Room");
			IsDefault = jsonObject.getString("IsDefault");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}

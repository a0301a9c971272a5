/*
 * Holds one car record of twelve string fields, filled from JSON by paserJSON or through the
 * setters. A nested class holds a price plus service name, type and IDs, with its own parser. Both
 * parsers follow the same pattern: they read keys in a fixed order, assign as they go, and print
 * any JSONException without rethrowing. Neither class implements Serializable.
 */
package com.obnorio.hanetong.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCar {
	String CarID;
	String BrandIcon;
	String CarBrandName;
	String CarNo;
	String CarSiteNum;
	String CarBrandID;
	String CarColor;
	String ParkAddress;
	String FrameNumber;
	String MachineNumber;
	String Amg;
	String Plate;

	/**
	 * Spelled paserJSON, unlike the parserJSON of the other records, so callers must use this
	 * exact name. Reads CarID first and Plate last. A missing key leaves it and every later field
	 * unchanged; for example, without "CarColor", the fields from CarColor to Plate keep their old
	 * values.
	 */
	public void paserJSON(JSONObject jsonObject) {
		try {
			CarID = jsonObject.getString("CarID");
			BrandIcon = jsonObject.getString("BrandIcon");
			CarBrandName = jsonObject.getString("CarBrandName");
			CarNo = jsonObject.getString("CarNo");
			CarSiteNum = jsonObject.getString("CarSiteNum");
			CarBrandID = jsonObject.getString("CarBrandID");
			CarColor = jsonObject.getString("CarColor");
			ParkAddress = jsonObject.getString("ParkAddress");
			FrameNumber = jsonObject.getString("FrameNumber");
			MachineNumber = jsonObject.getString("MachineNumber");
			Amg = jsonObject.getString("Amg");
			Plate = jsonObject.getString("Plate");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getCarID() {
		return CarID;
	}

	public void setCarID(String carID) {
		CarID = carID;
	}

	public String getBrandIcon() {
		return BrandIcon;
	}

	public void setBrandIcon(String brandIcon) {
		BrandIcon = brandIcon;
	}

	public String getCarBrandName() {
		return CarBrandName;
	}

	public void setCarBrandName(String carBrandName) {
		CarBrandName = carBrandName;
	}

	public String getCarNo() {
		return CarNo;
	}

	public void setCarNo(String carNo) {
		CarNo = carNo;
	}

	public String getCarSiteNum() {
		return CarSiteNum;
	}

	public void setCarSiteNum(String carSiteNum) {
		CarSiteNum = carSiteNum;
	}

	public String getCarBrandID() {
		return CarBrandID;
	}

	public void setCarBrandID(String carBrandID) {
		CarBrandID = carBrandID;
	}

	public String getCarColor() {
		return CarColor;
	}

	public void setCarColor(String carColor) {
		CarColor = carColor;
	}

	public String getParkAddress() {
		return ParkAddress;
	}

	public void setParkAddress(String parkAddress) {
		ParkAddress = parkAddress;
	}

	public String getFrameNumber() {
		return FrameNumber;
	}

	public void setFrameNumber(String frameNumber) {
		FrameNumber = frameNumber;
	}

	public String getMachineNumber() {
		return MachineNumber;
	}

	public void setMachineNumber(String machineNumber) {
		MachineNumber = machineNumber;
	}

	public String getAmg() {
		return Amg;
	}

	public void setAmg(String amg) {
		Amg = amg;
	}

	public String getPlate() {
		return Plate;
	}

	public void setPlate(String plate) {
		Plate = plate;
	}

	/**
	 * Static nested class, so it is created without a MyCar instance and shares no state with one.
	 */
	public static class CarShopDetails {
		String Price;
		String ServiceID;
		String ServiceName;
		String ServiceTypeID;
		String ServiceTypeName;

		/**
		 * Reads Price, ServiceName, ServiceTypeName, ServiceTypeID and ServiceID in that order,
		 * which differs from the field order. A missing "ServiceTypeName" therefore leaves both
		 * IDs unset as well, while Price and ServiceName are filled. Errors are printed, not
		 * thrown.
		 */
		public void parserJSON(JSONObject jsonObject) {
			try {
				Price = jsonObject.getString("Price");
				ServiceName = jsonObject.getString("ServiceName");
				ServiceTypeName = jsonObject.getString("ServiceTypeName");
				ServiceTypeID = jsonObject.getString("ServiceTypeID");
				ServiceID = jsonObject.getString("ServiceID");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public String getPrice() {
			return Price;
		}

		public void setPrice(String price) {
			Price = price;
		}

		public String getServiceID() {
			return ServiceID;
		}

		public void setServiceID(String serviceID) {
			ServiceID = serviceID;
		}

		public String getServiceTypeID() {
			return ServiceTypeID;
		}

		public void setServiceTypeID(String serviceTypeID) {
			ServiceTypeID = serviceTypeID;
		}

		public String getServiceTypeName() {
			return ServiceTypeName;
		}

		public void setServiceTypeName(String serviceTypeName) {
			ServiceTypeName = serviceTypeName;
		}

		public String getServiceName() {
			return ServiceName;
		}

		public void setServiceName(String serviceName) {
			ServiceName = serviceName;
		}

	}

}

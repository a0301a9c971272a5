/*
 * Order record with six string fields that can pass between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel use the same field order (Car_ID, Car_Type, Order_ID,
 * Service_Type, Status, Time), which lets a parcel written by one be read back by the other.
 */
package com.obnorio.hanetong.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderInfo implements Parcelable{

	private String Order_ID;
	private String Car_ID;
	private String Car_Type;
	private String Service_Type;
	private String Time;
	private String Status;
	
public OrderInfo()
{
	
}
	/**
	 * Parameters come as order id, car type, then car id, which differs from the field declaration
	 * order, so a caller passing car id second swaps the two values.
	 */
	public OrderInfo(String order_id,String car_type, String car_id,
			String service_type, String time,String status) {
		 this.Order_ID=order_id;
		 this.Car_ID=car_id;
		 this.Car_Type=car_type;
		 this.Service_Type=service_type;
		 this.Time=time;
		 this.Status=status;
	}
	public void setOrder_ID(String IOrder_ID) {
		Order_ID = IOrder_ID;
	}
	public String getOrder_ID() {
		return Order_ID;
	}
	public void setCar_ID(String ICar_ID) {
		Car_ID = ICar_ID;
	}
	public String getCar_ID() {
		return Car_ID;
	}
	public void setCar_Type(String ICar_Type) {
		Car_Type = ICar_Type;
	}
	public String getCar_Type() {
		return Car_Type;
	}
	public void setService_Type(String IService_Type) {
		Service_Type = IService_Type;
	}
	public String getService_Type() {
		return Service_Type;
	}
	public void setTime(String ITime) {
		Time = ITime;
	}
	public String getTime() {
		return Time;
	}
	public void setStatus(String IStatus) {
		Status = IStatus;
	}
	public String getStatus() {
		return Status;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(android.os.Parcel parcel, int flags) {
		parcel.writeString(Car_ID);
		parcel.writeString(Car_Type);
		parcel.writeString(Order_ID);
		parcel.writeString(Service_Type);
		parcel.writeString(Status);
		parcel.writeString(Time);
	}
	public static final Parcelable.Creator<OrderInfo> CREATOR =new Parcelable.Creator() {
		@Override
		public OrderInfo createFromParcel(android.os.Parcel parcel) {
	
			// Builds through the no-argument constructor and the setters, reading in the same
			// order writeToParcel wrote.
			OrderInfo orderInfo=new OrderInfo();
			orderInfo.setCar_ID(parcel.readString());
			orderInfo.setCar_Type(parcel.readString());
			orderInfo.setOrder_ID(parcel.readString());
			orderInfo.setService_Type(parcel.readString());
			orderInfo.setStatus(parcel.readString());
			orderInfo.setTime(parcel.readString());
			return orderInfo;
		}
		@Override
		public OrderInfo[] newArray(int size) {
			return new OrderInfo[size];
		}
};
}

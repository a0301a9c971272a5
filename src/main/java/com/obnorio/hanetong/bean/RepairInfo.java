/*
 * Plain holder for a repair request's type, description, photos, manager, arrival time, solved
 * status, creation time and solved time, all kept as strings with getters and setters and no
 * parsing or checks.
 */
package com.obnorio.hanetong.bean;

public class RepairInfo {
	/**
	 * Fields are package-private, so classes in the bean package can read and write them without
	 * the accessors.
	 */
	String Type;
	String Description;
	String Photos;
	String ManagerID;
	String ArrivalTime;
	String IsSolved;
	String CreateTime;
	String SolvedTime;
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getPhotos() {
		return Photos;
	}
	public void setPhotos(String photos) {
		Photos = photos;
	}
	public String getManagerID() {
		return ManagerID;
	}
	public void setManagerID(String managerID) {
		ManagerID = managerID;
	}
	public String getArrivalTime() {
		return ArrivalTime;
	}
	public void setArrivalTime(String arrivalTime) {
		ArrivalTime = arrivalTime;
	}
	/**
	 * IsSolved is a string, not a boolean, so callers compare whatever text was stored.
	 */
	public String getIsSolved() {
		return IsSolved;
	}
	public void setIsSolved(String isSolved) {
		IsSolved = isSolved;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getSolvedTime() {
		return SolvedTime;
	}
	public void setSolvedTime(String solvedTime) {
		SolvedTime = solvedTime;
	}
	

}

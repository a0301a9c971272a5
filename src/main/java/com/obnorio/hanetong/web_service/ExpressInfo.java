/*
 * Row object for the Express table, filled field by field in DBManager or through the
 * three-argument constructor.
 */
package com.obnorio.hanetong.web_service;

public class ExpressInfo {
	public int ID; // id
	public String ExpNo;
	public String ExpName;
	
	public ExpressInfo(int ID, String ExpNo, String ExpName) {
		this.ID = ID;
		this.ExpNo = ExpNo;
		this.ExpName = ExpName;
	}
	
	public ExpressInfo() {
	
	}
}

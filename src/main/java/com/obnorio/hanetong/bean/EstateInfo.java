/*
 * Plain holder for one fee entry: a fee value, its fee type and a month, all kept as strings, with
 * no JSON parser.
 */
package com.obnorio.hanetong.bean;

public class EstateInfo {
	String Fee;
	String FeeType;
	String Month;

	public String getFeeType() {
		return FeeType;
	}

	public void setFeeType(String feeType) {
		FeeType = feeType;
	}

	public String getFee() {
		return Fee;
	}

	public void setFee(String fee) {
		Fee = fee;
	}

	public String getMonth() {
		return Month;
	}

	public void setMonth(String month) {
		Month = month;
	}

}

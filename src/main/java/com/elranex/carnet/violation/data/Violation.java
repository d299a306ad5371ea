/*
 * Holds one violation record's date, address, detail, money and point as strings. Unlike the other
 * data classes, it is not Serializable and has no table in ViolationDBHelper.
 */
package com.elranex.carnet.violation.data;

public class Violation {
	public String date;
	public String address;
	public String detail;
	public String money;
	public String point;

	public Violation(String date, String address, String detail,String money, String point) {
		this.date = date;
		this.address = address;
		this.detail = detail;
		this.money = money;
		this.point = point;
	}
}

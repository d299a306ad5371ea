/*
 * Plain row type mapped to table Poi, with a getter and setter for every field.
 */
package com.quarero.android.usbapp.navi.db.model;

import com.tgb.lk.ahibernate.annotation.Table;

/**
 * 地点（收藏、搜索历史、导航历史）。lat/lon 为度×1e5 的整数字符串，dis 为米。
 * type：0 收藏，1 关键字历史，2 导航历史。
 */
@Table(name = "Poi")
public class Poi {
	private int id;
	private String name;
	private String showName;
	private String addr;
	/**
	 * Coordinates stay strings, so callers parse them before use. A latitude of 39.9 degrees would
	 * be stored as "3990000".
	 */
	private String lat;
	private String lon;
	private String dis;
	private int type;
	/**
	 * A long, unlike the int fields, so it can hold values beyond the int range.
	 */
	private long curtime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getDis() {
		return dis;
	}

	public void setDis(String dis) {
		this.dis = dis;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getCurtime() {
		return curtime;
	}

	public void setCurtime(long curtime) {
		this.curtime = curtime;
	}
}

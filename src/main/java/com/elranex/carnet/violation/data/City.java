/*
 * Holds one row of the cities table as public string fields, one per column named in CityManager,
 * and is Serializable.
 */
package com.elranex.carnet.violation.data;

import java.io.Serializable;

public class City implements Serializable {

	private static final long serialVersionUID = -7060210544600464482L;

	public String pId;

	public String pName;

	public String pKey;

	public String pParam;
	
	public String pNeedCap;// p_need_cap
	
	public String pSubCities;

	public City(String id, String name, String key, String param, String needCap, String cities) {
		this.pId = id;
		this.pName = name;
		this.pKey = key;
		this.pParam = param;
		this.pNeedCap = needCap;
		this.pSubCities = cities;
	}
	/**
	 * Leaves pSubCities null, so a City built this way is stored with a NULL p_cities column by
	 * CityManager.putProvinces.
	 */
	public City(String id, String name, String key, String param, String needCap) {
		this.pId = id;
		this.pName = name;
		this.pKey = key;
		this.pParam = param;
		this.pNeedCap = needCap;
	}
}

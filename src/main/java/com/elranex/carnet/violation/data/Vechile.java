/*
 * Value object for one row of the vechiles table, where each field's trailing comment names its
 * column in VechileManager. vechileId is -1 for objects built without an id and holds the
 * autoincrement key for objects VechileManager.getVechiles builds from rows.
 */
package com.elranex.carnet.violation.data;

import java.io.Serializable;

public class Vechile implements Serializable {

	private static final long serialVersionUID = -7060210544600464988L;
	/**
	 * -1 marks an object with no database key; VechileManager.findVechileId returns the same -1
	 * when no row matches.
	 */
	public int vechileId = -1;
	public String vechileSizeType;// vechile_size_type

	public String vechileNo;// vechile_no

	public String vechileApiKey;// vechile_apiKey

	public String vechileParam; // vechile_param

	public String vechileParamVlaue;// vechile_option_fields

	public String vechileViolation = "0-0-0";// vechile_violations

	public String vechileLocation;// vechile_location

	public String vechileType; //vechile_type

	public String vechileTypeImg; //vechile_type_img

	public long lastUpdateTime;// vechile_last_update_time

	/**
	 * Used by VechileManager.getVechiles, which passes the stored vechile_id.
	 */
	public Vechile(int vechileId, String vSizeType, String vNo, String vApiKey, String vParam, String vParamValue, String vViolation,
			String vLoc, String vType, String vtImg, long last) {
		this.vechileId = vechileId;
		this.vechileSizeType = vSizeType;
		this.vechileNo = vNo;
		this.vechileApiKey = vApiKey;
		this.vechileParam = vParam;
		this.vechileParamVlaue = vParamValue;
		this.vechileViolation = vViolation;
		this.vechileLocation = vLoc;
		this.vechileType = vType;
		this.vechileTypeImg = vtImg;
		this.lastUpdateTime = last;
	}
	/**
	 * For objects not yet stored; none of VechileManager's insert or replace methods write
	 * vechileId, so SQLite assigns the key.
	 */
	public Vechile(String vSizeType, String vNo, String vApiKey, String vParam, String vParamValue, String vViolation,
			String vLoc, String vType, String vtImg, long last) {
		this.vechileId = -1;
		this.vechileSizeType = vSizeType;
		this.vechileNo = vNo;
		this.vechileApiKey = vApiKey;
		this.vechileParam = vParam;
		this.vechileParamVlaue = vParamValue;
		this.vechileViolation = vViolation;
		this.vechileLocation = vLoc;
		this.vechileType = vType;
		this.vechileTypeImg = vtImg;
		this.lastUpdateTime = last;
	}
}

/*
 * One vechile type: an id, brand, series name, image URL and sub-types string, plus mSortLetters,
 * which VechileTypeManager.getVechileTypes fills with an index letter.
 */
package com.elranex.carnet.violation.data;

import java.io.Serializable;

public class VechileType implements Serializable {

	private static final long serialVersionUID = -7060210544600364282L;
	public String vechileTypeId;
	public String vechileTypeBrand;
	public String vechileTypeSeries;

	public String vechileTypeImgUrl;

	public String vechileSubTypes;
	/**
	 * Set to a single uppercase letter A–Z or to "#" when rows are read; the constructor leaves it
	 * null.
	 */
	public String mSortLetters;	  //车型拼音
	public VechileType(String vTypeid, String vTypeb, String vTypeS, String vTypeImg, String vSubTypes) {
		this.vechileTypeId = vTypeid;
		this.vechileTypeBrand = vTypeb;
		this.vechileTypeSeries = vTypeS;
		this.vechileTypeImgUrl = vTypeImg;
		this.vechileSubTypes = vSubTypes;
	}
	
}

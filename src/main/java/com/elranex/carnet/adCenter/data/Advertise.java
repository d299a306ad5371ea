/*
 * Serializable record of one advertisement, passed whole through fragment arguments, with fields
 * matching the advertise table columns. Strings default to empty rather than null, and ids default
 * to -1.
 */
package com.elranex.carnet.adCenter.data;

import java.io.Serializable;

public class Advertise implements Serializable {

	private static final long serialVersionUID = -7050110544600464988L;
	public int id = -1;
	public int packageId = -1;
	public String imgeUrl = "";
	public String imgeDownloadUrl = "";
	public String thumbnailUrl = "";
	public String linkedUrl = "";
	public String type = "";
	public String btnLoc = "";
	public String title = "";
	public int displayTime = 0;
	public String showPlace = "";
	public int pageIndex = 0;
	public String content = "";
	public String deleted = "N";
	public String activited = "";
	public String updatedTime = "";
	public int read = 0;

	public Advertise() {

	}

	/**
	 * Builds a minimal ad for display. btnPos becomes the grid cell code that the ad page uses to
	 * place its link button.
	 */
	public Advertise(int id, String imgDownloadUrl, String linkedUrl,
			String content, String btnPos) {
		this.id = id;
		this.imgeDownloadUrl = imgDownloadUrl;
		this.linkedUrl = linkedUrl;
		this.content = content;
		this.btnLoc = btnPos;
	}

}

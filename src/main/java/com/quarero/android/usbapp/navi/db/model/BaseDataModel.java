/*
 * Row type for the downloadable base-data files, stored as table BaseDataModel through the ORM's
 * @Table mapping. It records the file's name, source URL, save path, total and downloaded sizes,
 * status, and an unzip flag.
 */
package com.quarero.android.usbapp.navi.db.model;

import com.tgb.lk.ahibernate.annotation.Table;

/**
 * 基础数据文件。downloadStatus：1 下载中，2 完成，3 等待/失败
 */
@Table(name = "BaseDataModel")
public class BaseDataModel {
	private int id;
	private String name;
	/**
	 * Both sizes are int, so neither can exceed Integer.MAX_VALUE.
	 */
	private int totalSize;
	private int downloadSize;
	private int downloadStatus;
	private String url;
	private String savePath;
	/**
	 * An int flag like downloadStatus. Both are written through setters only, with no getter on
	 * this class.
	 */
	private int isUnzip;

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

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(int downloadSize) {
		this.downloadSize = downloadSize;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public void setIsUnzip(int isUnzip) {
		this.isUnzip = isUnzip;
	}
}

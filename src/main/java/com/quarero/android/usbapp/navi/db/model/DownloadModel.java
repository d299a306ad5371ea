/*
 * Row type for one offline-data download entry, mapped to table DownloadModel. It carries the
 * resource id, name, status and status type, total, downloaded and update sizes, file path, URL
 * and start time. It is Serializable so an entry can be written as a whole. serialVersionUID stays
 * 1 so stored copies stay readable while the fields remain compatible.
 */
package com.quarero.android.usbapp.navi.db.model;

import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

/**
 * 离线数据下载项
 */
@Table(name = "DownloadModel")
public class DownloadModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	/**
	 * resId and name are public yet also have accessors. startime is public with no accessors, so
	 * it is read and written directly.
	 */
	public String resId;
	public String name;
	private int status;
	private int statusType;
	private int size;
	private int downloadsize;
	private int updateSize;
	/**
	 * path has only a getter here, so it cannot be set through this class's methods.
	 */
	private String path;
	private String url;
	public String startime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatusType() {
		return statusType;
	}

	public void setStatusType(int statusType) {
		this.statusType = statusType;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getDownloadsize() {
		return downloadsize;
	}

	public void setDownloadsize(int downloadsize) {
		this.downloadsize = downloadsize;
	}

	public int getUpdateSize() {
		return updateSize;
	}

	public void setUpdateSize(int updateSize) {
		this.updateSize = updateSize;
	}

	public String getPath() {
		return path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

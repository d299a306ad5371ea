package com.ellaza.controller.data;

import com.ellaza.offlinednload.OfflineRecordInfo;

/**
 * 一个可下载的数据项（一个压缩包），parentid 为所属资料包id；
 * down_status 取 OfflineDataManager.Status 的值。getInfo 给出随下载进度一起更新的 OfflineRecordInfo
 */
public class DBDataItem {
	private int id;
	private String dataid;
	private String parentid;
	private String data_description;
	private String date_version;
	private String dir;
	private String url;
	private long size;
	private long zip_size;
	private long down_size;
	private int down_status;
	private int type;
	private int unzip;
	private int is_update;
	private OfflineRecordInfo info;

	public OfflineRecordInfo getInfo() {
		if (info == null) {
			double version = 0;
			try {
				version = Double.parseDouble(date_version);
			} catch (Exception e) {
			}
			info = new OfflineRecordInfo(dataid, data_description, down_size, zip_size,
					down_status, type, version, is_update == 1);
		}
		return info;
	}

	public void setInfo(OfflineRecordInfo info) {
		this.info = info;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDataid() {
		return dataid;
	}

	public void setDataid(String dataid) {
		this.dataid = dataid;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getData_description() {
		return data_description;
	}

	public void setData_description(String data_description) {
		this.data_description = data_description;
	}

	public String getDate_version() {
		return date_version;
	}

	public void setDate_version(String date_version) {
		this.date_version = date_version;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getZip_size() {
		return zip_size;
	}

	public void setZip_size(long zip_size) {
		this.zip_size = zip_size;
	}

	public long getDown_size() {
		return down_size;
	}

	public void setDown_size(long down_size) {
		this.down_size = down_size;
		if (info != null) {
			info.setDownSize(down_size);
		}
	}

	public int getDown_status() {
		return down_status;
	}

	public void setDown_status(int down_status) {
		this.down_status = down_status;
		if (info != null) {
			info.setStatus(down_status);
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUnzip() {
		return unzip;
	}

	public void setUnzip(int unzip) {
		this.unzip = unzip;
	}

	public int getIs_update() {
		return is_update;
	}

	public void setIs_update(int is_update) {
		this.is_update = is_update;
		if (info != null) {
			info.setUpdate(is_update == 1);
		}
	}
}

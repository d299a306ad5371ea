package com.ellaza.controller.data;

/**
 * 数据项压缩包中的一个文件：相对数据项目录的路径和校验用的MD5
 */
public class DBDataItemAttr {
	private int id;
	private String data_item_dataid;
	private String file;
	private String version;
	private String md5;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getData_item_dataid() {
		return data_item_dataid;
	}

	public void setData_item_dataid(String data_item_dataid) {
		this.data_item_dataid = data_item_dataid;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	@Override
	public String toString() {
		return data_item_dataid + ":" + file;
	}
}

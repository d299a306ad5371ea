package com.ellaza.controller.data;

/**
 * 服务器离线数据目录（json）的本地记录
 */
public class DBRoot {
	private int id;
	private String json_content;
	private String other_json_content;
	private long update_time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getJson_content() {
		return json_content;
	}

	public void setJson_content(String json_content) {
		this.json_content = json_content;
	}

	public String getOther_json_content() {
		return other_json_content;
	}

	public void setOther_json_content(String other_json_content) {
		this.other_json_content = other_json_content;
	}

	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}
}

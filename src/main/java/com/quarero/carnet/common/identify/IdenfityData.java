package com.quarero.carnet.common.identify;

/**
 * 识别码字典的一行：类型和编码
 */
public class IdenfityData {
	private String type;
	private String code;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}

/*
 * Serializable response holder with a result code, an error message and two FaqInfo lists. It
 * declares only getters, so the fields stay null unless set by reflection or deserialization.
 */
package com.elranex.carnet.faq;

import java.io.Serializable;
import java.util.List;

/**
 * 帮助接口的返回：result 为 "S" 时成功，否则 errorMessage 为错误信息
 */
public class ModelFaqInfos implements Serializable {

	private static final long serialVersionUID = 1L;

	private String result;
	private String errorMessage;
	private List<FaqInfo> faqRelease;
	private List<FaqInfo> hotFAQInfo;

	public String getResult() {
		return result;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public List<FaqInfo> getFaqRelease() {
		return faqRelease;
	}

	public List<FaqInfo> getHotFAQInfo() {
		return hotFAQInfo;
	}
}

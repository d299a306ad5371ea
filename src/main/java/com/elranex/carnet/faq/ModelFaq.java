/*
 * Immutable list-row value combining a row type code, display text and a FaqInfo, all fixed at
 * construction.
 */
package com.elranex.carnet.faq;

/**
 * 帮助列表的一行：type 0 标题，1 分隔，2 问题
 */
public class ModelFaq {

	private int type;
	private String text;
	private FaqInfo faqInfo;

	public ModelFaq(int type, String text, FaqInfo faqInfo) {
		this.type = type;
		this.text = text;
		this.faqInfo = faqInfo;
	}

	public int getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public FaqInfo getFaqInfo() {
		return faqInfo;
	}
}

/*
 * Serializable data holder for one help question. Fields are read through getters only, except the
 * hot-topic string, which has a setter and no getter.
 */
package com.elranex.carnet.faq;

import java.io.Serializable;

/**
 * 一条帮助问题：id、问题文字、答案、所在层级
 */
public class FaqInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String text;
	private String content;
	private int level;
	private String isHotTopic;

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getContent() {
		return content;
	}

	public int getLevel() {
		return level;
	}

	public void setIsHotTopic(String isHotTopic) {
		this.isHotTopic = isHotTopic;
	}
}

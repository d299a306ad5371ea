/*
 * Converts Chinese text to pinyin with pinyin4j, using one shared lowercase, toneless format. Each
 * character is looked up separately: characters without a reading are copied unchanged, and a
 * character with several readings always gets the first one. getSelling joins full syllables,
 * while the static converterToFirstSpell keeps only each syllable's first letter, upper-cased.
 */
package com.elranex.carnet.player;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转换成拼音: 汉字给出拼音, 其他字符原样保留.
 */
public class CharacterParser {

	private static CharacterParser sInstance;

	private final HanyuPinyinOutputFormat mFormat;

	private CharacterParser() {
		mFormat = new HanyuPinyinOutputFormat();
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so 女 becomes nv.
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized CharacterParser getInstance() {
		if (sInstance == null) {
			sInstance = new CharacterParser();
		}
		return sInstance;
	}

	/** 单个字符的拼音, 非汉字返回 null */
	private String toPinyin(char c) {
		try {
			String[] all = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			if (all != null && all.length > 0) {
				return all[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 全拼, 例如 "中国abc" 得到 "zhongguoabc" */
	public String getSelling(String chs) {
		if (chs == null) {
			return null;
		}
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String py = toPinyin(c);
			if (py != null) {
				buffer.append(py);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}

	/** 汉字取拼音首字母(大写), 例如 "宝马" 得到 "BM" */
	public static String converterToFirstSpell(String chines) {
		if (chines == null) {
			return null;
		}
		CharacterParser parser = getInstance();
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chines.length(); i++) {
			char c = chines.charAt(i);
			String py = parser.toPinyin(c);
			if (py != null && py.length() > 0) {
				// Non-Chinese characters are kept, not upper-cased: "a宝" gives "aB".
				buffer.append(Character.toUpperCase(py.charAt(0)));
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}

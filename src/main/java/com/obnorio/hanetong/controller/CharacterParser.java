/*
 * A single shared instance whose getSelling hands the string to MyPinyinHelp.getPinYinName and
 * returns that result.
 */
package com.obnorio.hanetong.controller;

/**
 * 汉字转拼音（小写，其他字符不变），由MyPinyinHelp完成。
 */
public class CharacterParser {
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 将字符串中的中文转化为拼音,其他字符不变
	 * @param chs
	 * @return
	 */
	public String getSelling(String chs) {
		return MyPinyinHelp.getPinYinName(chs);
	}
}

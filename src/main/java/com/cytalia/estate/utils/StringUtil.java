/*
 * Small static string helpers: an emptiness test, a reply-body cleanup and wrapping text in an
 * HTML font tag.
 */
package com.cytalia.estate.utils;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * True for null, "" and the text "null" (what org.json getString gives for a JSON null, and
	 * what CustomerBuyInfo.toString writes for a missing field).
	 */
	public static boolean isNull(String str) {
		return str == null || str.length() == 0 || str.equals("null");
	}

	/**
	 * Cleans a reply body before it is parsed: drops a leading UTF-8 BOM and surrounding
	 * whitespace.
	 */
	public static String fixJsonStr(String str) {
		// str must not be null, and only one leading BOM is removed.
		if (str.startsWith("\uFEFF")) {
			str = str.substring(1);
		}
		return str.trim();
	}

	/**
	 * Returns markup, not styled text, so the color applies only where the string is rendered as
	 * HTML; the text is inserted as is, so any markup in it stays markup.
	 */
	public static String setTextGreenColor(String text) {
		return "<font color=\"#2E9E5B\">" + text + "</font>";
	}

	public static String setTextRedColor(String text) {
		return "<font color=\"#D93636\">" + text + "</font>";
	}
}

/*
 * Turns "yyyy-MM-dd" text into a Date, falling back to the epoch on failure.
 */
package com.cytalia.estate.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	/**
	 * Parses "yyyy-MM-dd". Text that doesn't parse gives the epoch, so the caller's day count
	 * is neither today nor yesterday and the raw text is shown.
	 */
	public static Date stringToDate(String str) {
		// A new formatter on every call; it uses the default time zone and lenient parsing.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			return format.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return new Date(0);
		}
	}
}

/*
 * Provides static helpers for device and locale details, a thread-count limit, the current time as
 * text and random lowercase ids.
 */
package com.solvonex.translator.util;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class SystemUtils {

	/**
	 * Computed once, when the class is first loaded.
	 */
	public static final int defaultThreadCount=getDefaultThreadCount();

	public static int getDefaultThreadCount() {
		return limitThreadCount(8);
	}

	public static int limitThreadCount(int max) {
		// Twice the core count plus one. With 2 cores, 5 is returned. With 4 cores, 9 is capped to
		// 8.
		int current=Runtime.getRuntime().availableProcessors()*2+1;
		if (current <= max) {
			return current;
		}else {
			return max;
		}
	}

	/***
	 * 获取语言
	 */
	public static String getLanguage(){
		// Returns the default locale's language code, for example "en".
		return Locale.getDefault().getLanguage();
	}

	/***
	 * 获取系统版本号
	 */
	public static String getOsVersion(){
		return Build.VERSION.RELEASE;
	}

	public static String getCurrentTime(){
		Calendar calendar = Calendar.getInstance(); //获取当前日期
		// Formats in the default time zone, giving text such as "2020-01-31 09:05".
		SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd HH:mm");

		return format.format(calendar.getTime());
	}

	 //模拟随机数生成字符串
	public static String randomLowercaseAlphanumeric(int maxLen){
		// Builds exactly maxLen characters. A maxLen of zero or less gives an empty string. Each
		// position is a digit with probability 1/3 and a letter otherwise.
		Random rand = new Random();
		int i = 0;
		StringBuffer sb = new StringBuffer();

		while(i < maxLen){
			switch (rand.nextInt(3)) {
				case 0:
					// Math.random()*25+97 spans 97 to 122, which is 'a' to 'z'. Rounding gives 'a'
					// and 'z' half the chance of the other letters.
					int lowerCode = (int) Math.round(Math.random() * 25 + 97);
					sb.append(String.valueOf((char) lowerCode));
					break;
				case 1:
					sb.append(String.valueOf(
							new Random().nextInt(10)));
					break;
				case 2:
					// 65 to 90 is 'A' to 'Z', with the same rounding bias.
					int upperCode = (int) Math.round(Math.random() * 25 + 65);
					sb.append(String.valueOf((char) upperCode));
					break;
			}
			i++;
		}
		// Lowercasing turns the uppercase branch into lowercase letters, so the result holds only
		// a-z and 0-9.
		return sb.toString().toLowerCase();
	}
}

/*
 * Static helpers for Chinese text: spelling a number in Chinese numerals, describing how long ago
 * a formatted timestamp was, plus small date and number checks. The Integer form of
 * numBerTransition passes to the String form, and the one-argument getOnTime passes to the
 * two-argument form, which uses getGapStr for its 一/两/N wording. No method keeps state between
 * calls.
 */
package com.telmerex.imusic.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtils {
	
	/**
	 * 数目转文字
	 * @param number
	 * @return
	 */
	public static String numBerTransition(Integer number){
		return numBerTransition(String.valueOf(number));
	}
	
	/**
	 * 数目转文字
	 * @param numbera
	 * @return
	 */
	public static String numBerTransition(String numbera){
		// Builds Chinese text digit by digit, for example "305" gives "三百零五".
		String[] unitNames = { "", "十", "百", "千", "万", "十", "百", "千","亿", "十"};  
		// A digit char minus 49 gives the index, so '1' maps to 0; zeros are never looked up here.
		String[] digitNames = { "一", "二", "三", "四", "五", "六", "七", "八", "九"}; 
		char[] ch = numbera.toCharArray();
		StringBuilder sb = new StringBuilder();
		int maxindex = ch.length;
		
		// A leading minus adds 负 and is stripped, so "-12" goes on as "12".
		if(ch.length > 1 && ch[0] == '-'){
			 sb.append("负");
			 char[] temp = ch.clone();
			 ch = new char[maxindex-1];
			 for(int i=1; i<maxindex ; i++){
				 ch[i-1] = temp[i];
			 }
			 maxindex = maxindex-1;
		}

		// Two-digit numbers drop a leading 一: "10" gives 十 and "12" gives 十二, while "25" gives
		// 二十五.
		if (maxindex == 2){                
			for(int index = maxindex-1, j=0; index >= 0; index--,j++) {
               if(ch[j] != '0'){
            	   if(j == 0 && ch[j] == '1'){
	       				sb.append(unitNames[index]);
	       			} else {
	       				sb.append(digitNames[ch[j]-49] + unitNames[index]);
                    }
               } 
			}
			return sb.toString();
		} 

		boolean seen = false, zero = false, group = false;
		for(int index = maxindex-1, j=0; index >= 0; index--, j++) {
			if(ch[j] != '0'){
				// A number of all zeros gives an empty string.
				if(zero){
					sb.append("零");
				}
				zero = false;
				seen = true;
				group = true;
				sb.append(digitNames[ch[j]-49] + unitNames[index]);
			} else {
				// zero marks a gap after an earlier nonzero digit, so a single 零 is written before
				// the next nonzero digit however many zeros lie between.
				zero = seen;
				// At the 万 or 亿 place a zero still writes the unit if its four-digit group had a
				// nonzero digit, so "100000" gives 一十万.
				if(index % 4 == 0 && group){
					sb.append(unitNames[index]);
				}
			}
			if(index % 4 == 0){
				// group resets at each four-digit boundary, so an all-zero group writes no unit.
				group = false;
			}
		}
		return sb.toString();
	}

	/**
	 * 获取时间描述
	 * @param oldDate
	 * @param sdf_fm
	 * @return
	 */
	public static String getOnTime(String oldDate ,String sdf_fm){
		String str = "";
		if(TextUtils.isEmpty(oldDate)){
			return str;
		}
		// The current fields are read first, because setTime below reuses this calendar for the
		// parsed date.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat  sdf = new SimpleDateFormat(sdf_fm,Locale.getDefault());
		int currentYear = c.get(Calendar.YEAR);
		int currentMonth = c.get(Calendar.MONTH);
		int currentWeek = c.get(Calendar.WEEK_OF_YEAR);
		int currentMonthWeek = c.get(Calendar.WEEK_OF_MONTH);
		int currentDay = c.get(Calendar.DAY_OF_YEAR);
		int currentHour = c.get(Calendar.HOUR_OF_DAY);
		int currentMit = c.get(Calendar.MINUTE);
		int currentSecond = c.get(Calendar.SECOND);
		try {
			// A string that does not match sdf_fm gives "".
			c.setTime(sdf.parse(oldDate));
		} catch (ParseException e) {
			e.printStackTrace();
			return str;	
		}
		int oldYear = c.get(Calendar.YEAR);
		int oldMonth = c.get(Calendar.MONTH);
		int oldWeek = c.get(Calendar.WEEK_OF_YEAR);
		int oldMonthWeek = c.get(Calendar.WEEK_OF_MONTH);
		int oldDay = c.get(Calendar.DAY_OF_YEAR);
		int oldHour = c.get(Calendar.HOUR_OF_DAY);
		int oldMit = c.get(Calendar.MINUTE);
		int oldSecond = c.get(Calendar.SECOND);
		// Fields are checked from year down to second, and the first one that differs decides; two
		// dates a day apart across a year end give 去年.
		if(currentYear != oldYear){
			int flag = Math.abs(currentYear - oldYear);
			if(flag == 1){
				str = "去年";
			} else if(flag == 2){
				str="前年";
			} else {
			   str = flag + "年前";
			}
		} else if(oldWeek != currentWeek){
			int flag = Math.abs(currentWeek - oldWeek);
			if(flag == 1){
				str = "上周";
			} else if(flag == 2){
				str="两周前";
			} else {
				if(currentMonth != oldMonth){
					int flag5 = Math.abs(currentMonth - oldMonth);
					str = getGapStr("个月", flag5);
				} else{
					int flag4 = currentMonthWeek - oldMonthWeek;
					if(flag4 == 1){
						str = "上周";
					} else if(flag4 == 2){
						str="两周前";
					} else {
					   str = flag4 + "周前";
					}
				}
			}
		} else if(currentDay != oldDay){
			int flag = Math.abs(currentDay - oldDay);
			if(flag == 1){
				str = "昨天";
			} else if(flag == 2){
				str="前天";
			} else {
			   str = flag + "天前";
			}
		} else if(currentHour != oldHour) {
			int flag = Math.abs(currentHour - oldHour);
			// Same day but 12 or more hours apart reads as 今天.
			if(flag < 12){
			    str = getGapStr("小时", flag);
			} else {
				str = "今天";
			}
		} else if(currentMit != oldMit) {
			int flag = Math.abs(currentMit - oldMit);
			str = getGapStr("分钟", flag);
		} else {
			int flag = Math.abs(currentSecond - oldSecond);
			// Within the same minute, a gap of up to 30 seconds reads as 刚刚.
			if(flag <= 30){
				str = "刚刚";
			} else {
			   str = flag + "秒前";
			}
		}
		return str;
	}

	/**
	 * get gapstr
	 * @param type
	 * @param gap
	 * @return
	 */
	private static String getGapStr(String type, int gap) {
		// For example, getGapStr("小时", 2) gives 两小时前 and getGapStr("分钟", 5) gives 5分钟前.
		if(gap == 1){
			return "一" + type +"前";
		} else if(gap == 2){
			return "两" + type +"前";
		}
	  return gap + type +"前";
	}
	
	
	
	/**
	 * 获取时间描述
	 * @param oldDate 格式 yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static String getOnTime(String oldDate){
		// HH is the 24-hour field, so hours 0 to 23 parse as written.
		return getOnTime(oldDate,"yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * 判断是否是数字
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str){ 
		if(str == null || str.length() <= 0){
			return false;
		}
		for (int i = 0; i < str.length(); i++){ 
			// Character.isDigit also accepts non-ASCII digits; a sign or a decimal point fails, so
			// "-1" gives false.
			if (!Character.isDigit(str.charAt(i))){ 
				return false; 
			} 
		} 
		return true; 
	} 
	
	/**
	 * 判断闰年
	 * @param year
	 * @return
	 */
	public static boolean isLeapYear(int year){
        // Year 8 and year 400 are leap years; year 100 is not.
        return ((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0);
	}
	
	/**
	 * 每月天数
     *
     * @param yearInt  ... 年 ...
     * @param monthInt ... 月 ...
     * @return ...
     */
    public static int getYearMonthForDays(int yearInt, int monthInt) {
        int days = 0;
        try {
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
	        // MM counts from 1, so monthInt 2 means February. A parse failure leaves days at 0.
	        Date date = sdf.parse(yearInt + "-" + monthInt);
	        Calendar calendar = new GregorianCalendar();
	        calendar.setTime(date);
	        days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        } catch (ParseException e) {
	        e.printStackTrace();
        }

        return days;
    }
    
    /**
	 * 获取当前时间 按照给定的格式
	 * 
	 * @param format
	 *            返回的时间格式
	 * @return String 当前的时间字符串
	 */
	public static String getCurrentTimeFormat(String format) {
		String time = "";
		SimpleDateFormat df;
		try {
			// An invalid pattern throws here and is caught, so the method returns "".
			df = new SimpleDateFormat(format);
			time = df.format(new java.util.Date());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
	
}

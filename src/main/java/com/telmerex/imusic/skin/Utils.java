/*
 * Converts sizes between dp and px using the display density of the given Context. getPxValue
 * reads a size string with an optional dip, dp or px suffix and returns pixels, and parserNumber
 * converts a whole number with a unit into a requested unit. dp2px and px2dp do the rounding
 * arithmetic.
 */
package com.telmerex.imusic.skin;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * Returns Integer.MAX_VALUE for null input or text that isn't digits followed by non-digits.
	 * At density 2, "16dp" with target "px" gives 32 and "24px" with target "dp" gives 12. An
	 * unrecognized unit or target type returns the bare number.
	 */
	public static int parserNumber(Context context, String number, String targetType) {  
	    int result = Integer.MAX_VALUE;  
	    if (number != null) {  
	        Pattern p = Pattern.compile("^(\\d*)(\\D*)$");  
	        Matcher m = p.matcher(number);  
	  
	        if (m.find()) {  
	            String num = m.group(1);  
	            String unit = m.group(2);  
	            result = Integer.parseInt(num);  
	            if(targetType != null && Arrays.asList("dip", "dp", "px").contains(targetType)){
		            List<String> dipList = Arrays.asList("dip", "dp");
		            if(dipList.contains(unit.toLowerCase()) && !dipList.contains(targetType)){
		                result = dp2px(context, result);
		            }else if("px".equals(unit.toLowerCase()) && !"px".equals(targetType)){
		                result = px2dp(context, result);
		            }
	            }
	        }  
	    }  
	    return result;  
	}
	
	/** 
	 * 根据传过来的参数值和类型(px, dp)返回px值 
	 */  
	public static float getPxValue(Context context, String str) {
	    // Empty input gives 0, a number without a suffix is taken as px, and text that doesn't
	    // parse leaves the result at Integer.MIN_VALUE.
	    if (TextUtils.isEmpty(str)) {
	        return 0;
	    }
	    float f = Integer.MIN_VALUE;  
	    try {  
	        if (str.endsWith("dip")) {  
	            f = Float.valueOf(str.substring(0, str.length() - 3));
	            f = dp2px(context, f);
	        } else if (str.endsWith("dp")) {  
	        	str.substring(0, str.length()-2);
	            f = Float.valueOf(str.substring(0, str.length()-2));
	            f = dp2px(context, f);
	        } else if (str.endsWith("px")) {
	            f = Float.valueOf(str.substring(0, str.length() - 2));  
	        } else { 
	            f = Float.valueOf(str);  
	        }  
	    } catch (NumberFormatException e) {  
	        e.printStackTrace();  
	    }  
	    return f;  
	}
	  
	/**
	 * Rounds to nearest by adding 0.5 before truncating: 3dp at density 1.5 is 4.5 + 0.5 = 5 px.
	 */
	public static int dp2px(Context context, float dp) {  
	    float scale = context.getResources().getDisplayMetrics().density;  
	    return (int) (dp * scale + 0.5);  
	}  
	  
	/**
	 * Uses the same rounding in the other direction: 25px at density 2 is 12.5 + 0.5 = 13 dp.
	 */
	public static int px2dp(Context context, int px) {  
	    float scale = context.getResources().getDisplayMetrics().density;  
	    return (int) (px / scale + 0.5);  
	}
	
	
}

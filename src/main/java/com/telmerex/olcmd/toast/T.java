/*
 * Shows short or long toasts unless the static switch isShowToast is off, logging and swallowing
 * any exception so a failing toast never reaches the caller.
 */
package com.telmerex.olcmd.toast;

import android.content.Context;
import android.widget.Toast;

import com.telmerex.olcmd.log.W;

public class T{
	
    /**
     * Read on every call; setting it to false silences both methods.
     */
    public static boolean isShowToast = true;
    public static void showToast(Context context, String msg) {
    	try {
    		if (isShowToast){
    			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    		}
    	} catch (Exception e){
    		W.log("showToast异常！");
    		e.printStackTrace();
    	}
	}
    
    public static void showLongToast(Context context, String msg) {
    	try {
    		if (isShowToast){
    			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    		}
    	} catch (Exception e){
    		W.log("showLongToast异常！");
    		e.printStackTrace();
    	}
	}
	
}

/*
 * Reports call-state changes from the default telephony service. The inner PhoneStateListener maps
 * ringing, off-hook and idle to the TYPE constants and passes them to sendHandlerMsg. regist and
 * unregist use the same listener object, so unregist stops exactly the subscription that regist
 * made.
 */
package com.telmerex.globalLibrary.util.TelephoneListener.listener;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.telmerex.globalLibrary.util.TelephoneListener.PhoneListener;

public class CDMAPhoneListener extends PhoneListener{

	private PhoneStateListener phoneListener = new PhoneStateListener(){  
        @Override  
        public void onCallStateChanged(int state, String incomingNumber) {  
            switch(state){     
            case TelephonyManager.CALL_STATE_RINGING://电话响玲  
            	sendHandlerMsg(TYPE_RINGING);
            	break;
            case TelephonyManager.CALL_STATE_IDLE:  
            	sendHandlerMsg(TYPE_IDLE);
            	break;  
            case TelephonyManager.CALL_STATE_OFFHOOK:  
            	sendHandlerMsg(TYPE_OFFHOOK);
            	break;  
            // Any other state value is ignored, and no message is sent.
            default:  
             break;  
            }  
        }  
    };
	@Override
	public void regist(Context context) {
		TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Listening with LISTEN_NONE first drops any earlier subscription of this listener, so
		// calling regist twice leaves a single call-state subscription.
		phoneMgr.listen(phoneListener, PhoneStateListener.LISTEN_NONE);  
		phoneMgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void unregist(Context context) {
		TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		phoneMgr.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	}

}

package cn.com.chinatelecom.account.lib.apk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SmsResultReceiver extends BroadcastReceiver {
	SmsResultReceiver(OneKeyLogin oneKeyLogin) {
		this.oneKeyLogin = oneKeyLogin;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		switch (getResultCode()) {
		case Activity.RESULT_OK:
			if ("SEND_SMS_SUCCESS".equals(action))
				oneKeyLogin.smsSent = true;
			else {
				oneKeyLogin.smsDelivered = true;
			}
			break;
		default:
			if ("SEND_SMS_SUCCESS".equals(action))
				oneKeyLogin.smsSent = false;
			else {
				oneKeyLogin.smsDelivered = false;
			}

			break;
		}
	}

	final OneKeyLogin oneKeyLogin;
}

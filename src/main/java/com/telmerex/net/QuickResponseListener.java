package com.telmerex.net;

import android.content.Context;

/**
 * 以回调方式接收NetworkManager的结果，在主线程调用
 */
public abstract class QuickResponseListener extends NetworkHandler {

	public QuickResponseListener(Context context) {
		super(context);
	}

	public abstract void onSuccess(QuickResponse response);

	public abstract void onFailed(QuickRequest request, CmdOutput output, Throwable ex);

	@Override
	protected void networkBegin() {
	}

	@Override
	protected void networkEnd(Object object) {
		onSuccess(new QuickResponse(object));
	}

	@Override
	protected void networkError(Object object, String resCode, String resInfo) {
		onFailed(new QuickRequest(object), new CmdOutput(resCode, resInfo), null);
	}
}

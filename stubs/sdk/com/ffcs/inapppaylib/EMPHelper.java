// Stand-in for the China Telecom in-app pay SDK's EMPHelper (billing): every pay is answered unpaid; only a test may set it paid.
package com.ffcs.inapppaylib;

import android.content.Context;
import android.os.Handler;

import com.ffcs.inapppaylib.bean.response.BaseResponse;

/**
 * The answer goes to the handler given to pay: what 292 when paid, 293 when not, with a
 * BaseResponse as obj.
 */
public class EMPHelper extends PayHelper {
    private static final int PAY_SUCCESS = 292;
    private static final int PAY_FAILED = 293;
    private static final EMPHelper sInstance = new EMPHelper();
    private static boolean sPaid;

    public static EMPHelper getInstance(Context context) {
        return sInstance;
    }

    /** No pay service is reached, so no app key is needed. */
    public void init(String appKey, String appSecret) {
    }

    /** The answer comes at once, so there is nothing to time out. */
    public void settimeout(int timeoutMs) {
    }

    public void pay(Context context, String phone, String feeId, Handler handler, String extra) {
        if (sPaid) {
            handler.obtainMessage(PAY_SUCCESS, new BaseResponse("支付成功")).sendToTarget();
        } else {
            handler.obtainMessage(PAY_FAILED, new BaseResponse("支付失败：计费服务不可用")).sendToTarget();
        }
    }

    /** For tests only: makes every later pay answer paid (true) or unpaid (false, the default). */
    public static void setPaidForTests(boolean paid) {
        sPaid = paid;
    }
}

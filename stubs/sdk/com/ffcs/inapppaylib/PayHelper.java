// Stand-in for the China Telecom in-app pay SDK's PayHelper (billing: no pay service here).
package com.ffcs.inapppaylib;

import android.content.Context;

public class PayHelper {

    public static PayHelper getInstance(Context context) {
        return EMPHelper.getInstance(context);
    }

    /** A pay is answered as soon as it is asked for, so none is ever left to quit. */
    public void quitPay() {
    }
}

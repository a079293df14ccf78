// Stand-in for Alipay's PayTask (billing): every order is answered unpaid (resultStatus 4000); only a test may set it paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static boolean sPaid;

    public PayTask(Activity activity) {
    }

    /** Answers in Alipay's form "resultStatus={...};memo={...};result={...}". */
    public String pay(String orderInfo, boolean showPayLoading) {
        if (sPaid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={4000};memo={Alipay is not available here};result={}";
    }

    /** For tests only: makes every later order answer paid (true) or unpaid (false, the default). */
    public static void setPaidForTests(boolean paid) {
        sPaid = paid;
    }
}

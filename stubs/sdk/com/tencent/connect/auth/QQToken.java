// Stand-in for the QQ SDK's QQToken: the signed-in QQ account.
package com.tencent.connect.auth;

public class QQToken {

    /** Null: no QQ account signs in here. */
    public String getOpenId() {
        return null;
    }
}

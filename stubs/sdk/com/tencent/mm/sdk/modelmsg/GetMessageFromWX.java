// Stand-in for the WeChat SDK's GetMessageFromWX: WeChat asking the app for a message (type 3).
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class GetMessageFromWX {

    public static class Req extends BaseReq {
        /** The extra of WeChat's intent that holds the transaction. */
        private static final String TRANSACTION_KEY = "transaction";

        public Req(Bundle bundle) {
            if (bundle != null) {
                transaction = bundle.getString(TRANSACTION_KEY);
            }
        }

        @Override
        public int getType() {
            return 3;
        }
    }
}

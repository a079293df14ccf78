// Stand-in for the Yixin SDK's YXAPIFactory: Yixin is not installed here, so its API says so and hands nothing on.
package im.yixin.sdk.api;

import android.content.Context;
import android.util.Log;

public class YXAPIFactory {

    public static IYXAPI createYXAPI(Context context, String appId) {
        return new IYXAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean isYXAppInstalled() {
                return false;
            }

            @Override
            public boolean sendRequest(BaseReq req) {
                Log.w("YXAPI", "Yixin is not installed: request " + req.transaction + " not sent");
                return false;
            }
        };
    }
}

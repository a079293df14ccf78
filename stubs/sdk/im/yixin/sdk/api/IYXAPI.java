// Stand-in for the Yixin SDK's IYXAPI: the share hand-off to Yixin, which is not installed here.
package im.yixin.sdk.api;

public interface IYXAPI {
    boolean registerApp();

    boolean isYXAppInstalled();

    /** Hands the request to Yixin; false when it could not be handed on. */
    boolean sendRequest(BaseReq req);
}

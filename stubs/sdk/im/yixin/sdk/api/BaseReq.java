// Stand-in for the Yixin SDK's BaseReq: a request between the app and Yixin.
package im.yixin.sdk.api;

public abstract class BaseReq {
    /** Tells one request from another. */
    public String transaction;

    public abstract int getType();
}

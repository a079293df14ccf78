// Stand-in for the Yixin SDK's BaseResp: Yixin's answer to a request (errCode 0 when done).
package im.yixin.sdk.api;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();
}

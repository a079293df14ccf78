// Stand-in for the Yixin SDK's YXWebPageMessageData: a web page shared through Yixin.
package im.yixin.sdk.api;

public class YXWebPageMessageData implements YXMessage.YXMessageData {
    public String webPageUrl;
}

// Stand-in for the Yixin SDK's YXMusicMessageData: music shared through Yixin.
package im.yixin.sdk.api;

public class YXMusicMessageData implements YXMessage.YXMessageData {
    public String musicUrl;
    public String musicDataUrl;
}

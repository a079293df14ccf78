// Stand-in for the Yixin SDK's YXImageMessageData: an image file shared through Yixin.
package im.yixin.sdk.api;

public class YXImageMessageData implements YXMessage.YXMessageData {
    public String imagePath;
}

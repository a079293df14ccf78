// Stand-in for the Yixin SDK's YXMessage: what a share shows in Yixin.
package im.yixin.sdk.api;

public class YXMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public YXMessageData messageData;

    public YXMessage() {
    }

    public YXMessage(YXMessageData messageData) {
        this.messageData = messageData;
    }

    /** The content of a message: a web page, music, text or an image. */
    public interface YXMessageData {
    }
}

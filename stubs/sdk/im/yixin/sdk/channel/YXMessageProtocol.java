// Stand-in for the Yixin SDK's YXMessageProtocol: a message Yixin sends the app.
package im.yixin.sdk.channel;

public class YXMessageProtocol {
}

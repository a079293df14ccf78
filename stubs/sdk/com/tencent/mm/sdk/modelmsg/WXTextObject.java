// Stand-in for the WeChat SDK's WXTextObject: text shared through WeChat.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}

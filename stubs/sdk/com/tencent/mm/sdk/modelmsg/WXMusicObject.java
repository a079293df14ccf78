// Stand-in for the WeChat SDK's WXMusicObject: music shared through WeChat.
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;
    public String musicDataUrl;
}

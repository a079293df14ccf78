/*
 * Holds the get_user_listen_download_bit_config command; the request sends only the header, and
 * the response returns four BitConfig lists that split the options by listening or downloading and
 * by cellular or wifi.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.BitConfig;

import java.util.List;

/**
 * 获取用户可选试听/下载配置
 */
public class CmdGetUserListenDownloadBitConfig {
    public static final String cmdId = "get_user_listen_download_bit_config";
    public Request request;
    public Response response;

    public CmdGetUserListenDownloadBitConfig() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
    }

    public static class Response extends ResponseHeader {
        //蜂窝试听配置列表
        public List<BitConfig> listenConfig;
        //蜂窝下载配置列表
        public List<BitConfig> downloadConfig;
        //wifi试听配置列表
        public List<BitConfig> listenConfigWithWifi;
        //wifi下载配置列表
        public List<BitConfig> downloadConfigWithWifi;
    }
}

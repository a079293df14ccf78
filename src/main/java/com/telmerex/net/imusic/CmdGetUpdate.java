/*
 * Holds the get_update command for client update checks; it sends an optional boxed channelFlag
 * and receives the list of ModuleInfo entries.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.ModuleInfo;

import java.util.List;

/**
 * 客户端更新检查
 */
public class CmdGetUpdate {
    public static final String cmdId = "get_update";

    public Request request;
    public Response response;

    public CmdGetUpdate() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
        public Integer channelFlag;
    }

    public static class Response extends ResponseHeader {
        //模块列表
        public List<ModuleInfo> moduleList;
    }
}

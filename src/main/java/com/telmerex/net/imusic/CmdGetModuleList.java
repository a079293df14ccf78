/*
 * Defines the command that fetches the latest list of modules; the request adds no fields to its
 * header, and the response returns a list of Module elements.
 */
package com.telmerex.net.imusic;

import java.util.List;

/**
 * 获取最新的模块信息列表
 */
public class CmdGetModuleList {
    public static final String cmdId = "get_module_list";

    public Request request = new Request();

    public Response response = new Response();

    public static class Request extends RequestHeader {

    }

    public static class Response extends ResponseHeader {

        /**
         * A list for module data bean
         */
        public List<com.telmerex.net.imusic.element.Module> moduleList;
    }
}

/*
 * Defines the command that fetches one module's latest information; the request names the module
 * by key and current version, and the response returns a single Module element.
 */
package com.telmerex.net.imusic;

/**
 * 获取最新的模块信息
 */
public class CmdGetModule {
    public static final String cmdId = "get_module";

    public Request request = new Request();

    public Response response = new Response();

    public static class Request extends RequestHeader {

        /*
         * Module's key
         */
        public String moduleKey;
        /**
         * Module's version
         */
        public String moduleVersion;
    }

    public static class Response extends ResponseHeader {
        /**
         * A module data bean
         */
        public com.telmerex.net.imusic.element.Module module;
    }
}

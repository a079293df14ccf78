/*
 * Defines the command that asks the server for the phone number; the request sends device and
 * client details, and the response returns the number as a string.
 */
package com.telmerex.net.imusic;

/**
 * 获取手机号
 * 
 * 
 */
public class CmdGetMobile {

    public static final String cmdId = "get_mobile";

    public Request request = new Request();

    public Response response = new Response();

    public static class Request extends RequestHeader {

        public String ua;

        public Integer platformId;

        public String imei;

        public String clientVer;

        public String imsi;

    }

    public static class Response extends ResponseHeader {

        public String mobile;
    }
}

/*
 * Holds the res_present_ok command for a completed present, which sends the same nickname, phone,
 * message and resource triple as res_present, with boxed resId and resType that may stay null, and
 * expects no response fields.
 */
package com.telmerex.net.imusic;

/**
 * （赠送成功）
 */
public class CmdResPresentOk {
    public static final String cmdId = "res_present_ok";

    public Request request;
    public Response response;

    public CmdResPresentOk() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
        public String nickName;//赠送人昵称
        public String phone;//接受人手机号
        public String message;//赠送留言
        public Long resId;//资源ID(必要字段)
        public Integer resType;//资源类型
        public long parentId;//保留字段(用于与resId、resType共同标识资源唯一性)
    }

    public static class Response extends ResponseHeader {
    }
}

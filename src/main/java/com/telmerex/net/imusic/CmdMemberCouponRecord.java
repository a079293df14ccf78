/*
 * Holds the member_coupon_record command, which pages through a member's coupons: the request's
 * boxed pageNum and maxRows can be left null, and the response returns the CouponRecord list with
 * hasNext and the page number.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.CouponRecord;

import java.util.List;

/**
 * 获取优惠券
 */
public class CmdMemberCouponRecord {
    public static final String cmdId = "member_coupon_record";

    public Request request;
    public Response response;

    public CmdMemberCouponRecord() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader{
        //查询页号
        public Integer pageNum;
        //查询每页记录数(当pageNum存在时有效，默认10条，最大20条。)
        public Integer maxRows;
    }

    public static class Response extends ResponseHeader{
        //优惠券列表
        public List<CouponRecord> result;
        //能否查询下一页(1=能，2=否)
        public Integer hasNext;
        //页号
        public Integer pageNum;
    }
}

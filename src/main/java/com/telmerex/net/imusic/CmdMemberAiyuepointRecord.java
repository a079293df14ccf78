/*
 * Holds the member_aiyuepoint_record command, which pages through point records using boxed
 * pageNum and maxRows that can be left null. The response reports the records, whether a next page
 * exists, the last point amount and the page number.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.PointRecord;

import java.util.List;

/**
 * 获取爱乐豆积分
 */
public class CmdMemberAiyuepointRecord {
    public static final String cmdId = "member_aiyuepoint_record";

    public Request request;
    public Response response;

    public CmdMemberAiyuepointRecord() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
        //查询页号(从1开始)
        public Integer pageNum;
        //查询每页记录数(当pageNum存在时有效，默认10条，最大20条。)
        public Integer maxRows;
    }

    public static class Response extends ResponseHeader {
        //列表
        public List<PointRecord> result;
        //是否还有下一页
        public Integer hasNext;
        //最近的查询中包含的最后的积分额度
        public Integer lastPoint;
        //页号
        public Integer pageNum;
    }
}

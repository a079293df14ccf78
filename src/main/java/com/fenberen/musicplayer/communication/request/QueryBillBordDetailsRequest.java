/*
 * Query for a billboard's song details, identified by radioId and paged by index and size.
 */
package com.fenberen.musicplayer.communication.request;

import com.fenberen.musicplayer.communication.BaseRequest;

/**
 * 查询歌曲信息
 */
public class QueryBillBordDetailsRequest extends BaseRequest {
    /**
     * 此字段为字符串，查询根据类型时为类型Id，
     */
    public String radioId;

    public String cacheKey;

    /**
     * Both page fields are strings, like the other fields, not numbers.
     */
    public String pageIndex;
    public String pageSize;

    @Override
    public String toString() {
        // Joins labels and values with no separators and leaves out pageSize, so requests
        // differing only in page size print alike.
        return "cacheKey" + cacheKey + "radioId" + radioId + "pageIndex" + pageIndex;
    }


}

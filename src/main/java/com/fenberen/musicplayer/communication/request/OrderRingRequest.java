/*
 * Request for setting a ring tone that adds public string fields to what BaseRequest carries; most
 * are preset, leaving mobile, toneId and toneFee unset until a caller assigns them.
 */
package com.fenberen.musicplayer.communication.request;

import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.BaseRequest;

/**
 * 彩铃设置
 */
public class OrderRingRequest extends BaseRequest {

    /**
     * 电话号码
     */
    public String mobile;
    /**
     * 默认控制	1
     */
    public String isSetDefaultRing = "1";
    /**
     * 彩铃主键
     */
    public String toneId;
    public String toneFee;
    public String column="";
    public String isMarket="0";
    /**
     * Defaults to the shared channel constant, so each request carries it unless a caller
     * overwrites it.
     */
    public String channelId=Constants.CHANNELID;

}

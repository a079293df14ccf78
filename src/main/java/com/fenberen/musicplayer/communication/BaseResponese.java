package com.fenberen.musicplayer.communication;

/**
 * 对应数据结构字段
 * 
 */
public class BaseResponese {
    /** 返回的资源修改时间,用于后期的时间戳缓存机制对比 */
    public int update_time;
    /** 返回码 */
    public String code;
    /**
     * 错误描述，返回码为0时此处不返回
     */
    public String desc;

    /**
     * 0，无任何错误，target返回正确；非0，有错误，target返回空
     */
    public String resp;

    /**
     * 返回码，0表示成功
     */
    public String result;
}

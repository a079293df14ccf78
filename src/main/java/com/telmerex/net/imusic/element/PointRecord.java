package com.telmerex.net.imusic.element;

/**
 * 会员积分记录（member_aiyuepoint_record）
 */
public class PointRecord extends ResBase {
}

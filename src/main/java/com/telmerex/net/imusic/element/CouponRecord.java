package com.telmerex.net.imusic.element;

/**
 * 会员优惠券记录（member_coupon_record）
 */
public class CouponRecord extends ResBase {
}

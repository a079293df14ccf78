/*
 * Bundles the user_phone_email_verify request with its response. The request names the account by
 * numeric id and carries the phone, email and verification code. The response carries the
 * lucky-draw win count and user info, and only the inherited header methods handle JSON.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.UserInfo;

public class CmdUserPhoneEmailVerify {

  public static final String cmdId = "user_phone_email_verify";
  public CmdUserPhoneEmailVerify.Request     request  = new CmdUserPhoneEmailVerify.Request();
  public CmdUserPhoneEmailVerify.Response    response = new CmdUserPhoneEmailVerify.Response();

  public static class Request extends RequestHeader {

    public Long   loginAccountId; // 用户id
    public String phone;         // 注册手机
    public String email;          // 注册邮箱
    public String verifycode;     // 验证码
  }

  public static class Response extends ResponseHeader {

    public Integer  lotteryDraw; // 幸运抽奖中奖次数
    public UserInfo userInfo;   // 用户信息
  }
}

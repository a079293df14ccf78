/*
 * Bundles the user_register request, which carries mail, password, phone and the phone
 * verification code, with a response that carries the lucky-draw win count and user info; JSON
 * handling comes only from the inherited header methods.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.UserInfo;

public class CmdUserRegister {

  public static final String cmdId = "user_register";
  public CmdUserRegister.Request     request  = new CmdUserRegister.Request();
  public CmdUserRegister.Response    response = new CmdUserRegister.Response();

  public static class Request extends RequestHeader {

    public String mail;       // 邮箱
    public String password;   // 密码
    public String phone;      // 手机
    public String verifycode; // 手机验证码
  }

  public static class Response extends ResponseHeader {

    public Integer  lotteryDraw; // 幸运抽奖中奖次数
    public UserInfo userInfo;   // 用户信息
  }
}

/*
 * Bundles the user_login request, which carries the login account and password, with a response
 * that carries the lucky-draw win count and user info; no JSON conversion is added beyond the
 * inherited header methods.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.UserInfo;

public class CmdUserLogin {

  public static final String cmdId = "user_login";
  public CmdUserLogin.Request     request  = new CmdUserLogin.Request();
  public CmdUserLogin.Response    response = new CmdUserLogin.Response();

  public static class Request extends RequestHeader {

    public String loginAccount; //用户名/手机号/邮箱
    public String password; // 密码
  }

  public static class Response extends ResponseHeader {

    public Integer  lotteryDraw; // 幸运抽奖中奖次数
    public UserInfo userInfo;   // 用户信息
  }
}

/*
 * Holds the result fields shared by every response and moves them to and from JSON; headerToJSON
 * writes all four keys, and headerFromJSON reads them back.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHeader {
  
  public String resCode; //返回码// 0：成功；-1失败(灵动提示语)
  public String resInfo; //返回码信息
  public String nextHtml;     //下一个请求的命令名称(HTML登录相关)
  public String nextCommand;  //下一个请求的命令名称(HTML登录相关)
  
  public JSONObject headerToJSON(JSONObject js) {
    if (js == null) js = new JSONObject();
    try {
      js.put("resCode", this.resCode);
      js.put("resInfo", this.resInfo);
      js.put("nextHtml", this.nextHtml);
      js.put("nextCommand", this.nextCommand);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return js;
  }

  public void headerFromJSON(JSONObject js) {
    if (js == null) return;
    // A missing resCode defaults to "0", which the field comment gives as success, so a reply
    // without one reads as success unless a subclass overwrites the value afterwards.
    this.resCode = JSONUtil.getString(js, "resCode", "0"); //返回码
    this.resInfo = JSONUtil.getString(js, "resInfo", null);//返回码信息
    this.nextHtml = JSONUtil.getString(js, "nextHtml", null);
    this.nextCommand = JSONUtil.getString(js, "nextCommand", null);
  }
}

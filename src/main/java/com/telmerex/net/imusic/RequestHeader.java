/*
 * Holds the fields that every request shares. A new header copies protocol code, sid, session id,
 * format and network type from NetConfig, headerToJSON writes them together with the method name,
 * and headerFromJSON replaces all six from a JSON object.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.Log;
import com.telmerex.net.NetConfig;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHeader {

    public String protocolCode = "2.0"; // 协议版本0,1,2,3
    public String method;               // 动作
    public int sid;//这个是爱音乐的sid
    public String sessionId;//这个sessionId是爱音乐的sessionId
    public String format = "json";                // 数据格式XML,JSON
    public String networkType;    //3g/2g/wifi//上传网络类型 cmwap|cmnet|3gwap|3gnet|uniwap|uninet

    public RequestHeader() {
        setNetConfig();
    }

    /**
     * 从本地联网配置读取请求头参数
     */
    public void setNetConfig() {
        // When NetConfig is not initialised, only an error is logged, so the fields keep their
        // initial values: protocolCode "2.0", format "json", sid 0, and null for sessionId, method
        // and networkType.
        if (!NetConfig.isInit()) {
            Log.error("联网参数初始化， RequestHeader 默认构造函数中初始化属性时netconfig 为null，请确保在联网之前，联网相关的配置已被初始化");
        } else {
            // The NetConfig fallbacks differ from the field initialisers: a missing protocolCode
            // becomes "0" instead of "2.0", and a missing sessionId becomes "0" instead of null.
            this.protocolCode = NetConfig.getStringConfig("protocolCode", "0");
            this.sid = NetConfig.getIntConfig("sid", 0);
            this.sessionId = NetConfig.getStringConfig("sessionId", "0");
            this.format = NetConfig.getStringConfig("format", "json");
            this.networkType = NetConfig.getStringConfig("networkType", "");
        }
    }

    public JSONObject headerToJSON(JSONObject js) {
        if (js == null) js = new JSONObject();
        try {
            js.put("protocolCode", this.protocolCode);
            js.put("method", this.method);
            js.put("sid", this.sid);
            js.put("sessionId", this.sessionId);
            js.put("format", this.format);
            js.put("networkType", this.networkType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }

    public void headerFromJSON(JSONObject js) {
        if (js == null) return;
        // Every field is overwritten, so a missing key wipes the NetConfig value: protocolCode
        // becomes an empty string, sid becomes 0, and the rest become null.
        this.protocolCode = JSONUtil.getString(js, "protocolCode", "");
        this.method = JSONUtil.getString(js, "method", null);
        this.sid = JSONUtil.getInt(js, "sid", 0);
        this.sessionId = JSONUtil.getString(js, "sessionId", null);
        this.format = JSONUtil.getString(js, "format", null);
        this.networkType = JSONUtil.getString(js, "networkType", null);
    }
}

/*
 * Defines the user_authorize command as a CmdBase subclass that holds one Request and one Response
 * bean and hands them out through getRequest and getResponse. Each bean writes itself to a
 * JSONObject with toJSON, putting the shared header keys first. Each reads itself back with
 * fromJSON, which calls headerFromJSON before reading its own keys. The Request carries channel,
 * device and client details. The Response returns session identifiers along with nested actions,
 * top catalogs, plugins, a string config map and user info, and each nested element is built by
 * its own fromJSON.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.Log;
import com.telmerex.net.imusic.element.Action;
import com.telmerex.net.imusic.element.Catalog;
import com.telmerex.net.imusic.element.Plugin;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmdUserAuthorize extends CmdBase{
	/**
	 * 授权验证
	 */
	public static final String cmdId = "user_authorize";
	/**
	 * This is built when the command is built, so RequestHeader's constructor fills protocolCode,
	 * sid, sessionId, format and networkType from NetConfig at that moment; if NetConfig is not
	 * yet initialised, an error is logged and the header keeps its field defaults.
	 */
	public CmdUserAuthorize.Request request = new CmdUserAuthorize.Request();
	public CmdUserAuthorize.Response response = new CmdUserAuthorize.Response();
	
	/**
	 * Joins the command id, the IMSI and the header sid with dashes, so imsi "46000123" and sid 7
	 * give "user_authorize-46000123-7"; a null imsi appears as the text "null", because string
	 * concatenation renders null that way.
	 */
	public String getMarkId(){
		return cmdId+"-"+this.request.imsi+"-"+this.request.sid;
	}
	@Override
	public String getCmdId() {
		return cmdId;
	}
	@Override
	public JSONAble getRequest() {
		return request;
	}
	@Override
	public JSONAble getResponse() {
		return response;
	}
	

	// ----------Bean---------------
	public static class Request extends RequestHeader implements JSONAble {

		public String channelId; // 渠道代码
		public  String channelPassword; // 渠道密码
		public String subChannelId; // 子渠道号
		public  String serviceCode;//渠道接入管理分配的服务号码，用短信方式计费时必须传这个字段
		public String ua; // 用户终端信息
		public String clientVer; // 客户端版本
		public int screenWidth; // 屏幕宽度
		public int screenHeight; // 屏幕长度
		public  String clientProps; // 各种属性，如渠道等，关联了V3Pro扩展字
		public int platformId; // 操作平台:Android:1,IOS:2,WAPV3:3,SymbianV3:4,S40V3:5,JavaV3:6,WindowsPhoneV3:7?
		public String imei;
		public  String imsi;
		public String msid; // 网络号码
		public String softVersion; // 客户端应用的swift sdk内置的软件版本号
		public String appdata;
		public Long memory; //机型内存
		public String cpu; // cpu信息
		public String locate; //客户端语言/地区，如中文(中国)、英文(美国)
		public String cellId; // 游客切换sim卡的唯一标识
		public String clientMD5; //客户端md5值
		public Integer channelFlag; //渠道标识
		  
		
		/**
		 * Writes the header keys first, then each request field under its own key, into the given
		 * object or into a new one when js is null; a JSONException is printed, and the partly
		 * filled object is still returned.
		 */
		public JSONObject toJSON(JSONObject js) {
			if (js == null) js = new JSONObject();
			try {
				headerToJSON(js);
				js.put("channelId", this.channelId);
				js.put("channelPassword", this.channelPassword);
				js.put("subChannelId", this.subChannelId);
				js.put("serviceCode", this.serviceCode);
				js.put("ua", this.ua);
				js.put("clientVer", this.clientVer);
				js.put("screenWidth", this.screenWidth);
				js.put("screenHeight", this.screenHeight);
				js.put("clientProps", this.clientProps);
				js.put("platformId", this.platformId);
				js.put("imei", this.imei);
				js.put("imsi", this.imsi);
				js.put("networkType", this.networkType);
				
				js.put("msid", this.msid);
				js.put("softVersion", this.softVersion);
				js.put("appdata", this.appdata);
				js.put("memory", this.memory);
				js.put("cpu", this.cpu);
				// The field locate is sent under the key "locale", which is the same key fromJSON
				// reads it back from.
				js.put("locale", this.locate);
				js.put("cellId", this.cellId);
				js.put("clientMD5", this.clientMD5);
				js.put("channelFlag", this.channelFlag);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return js;
		}

		public void fromJSON(String s) {
			if(s==null || s.length()==0)return;
			try {
				new JSONObject(s);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

		/**
		 * Reads the header, then visits each key once; the branches set only the fields they name,
		 * so a field whose key is missing keeps its earlier value, and keys that match no branch
		 * are ignored.
		 */
		public void fromJSON(JSONObject js) {
			if (js == null)return;
			headerFromJSON(js);
			Iterator<String> iter = js.keys();
			
			while(iter.hasNext()){
				try {
				// The try covers each key on its own, so a value of the wrong type throws a
				// ClassCastException that is printed and skipped while the loop moves on to the
				// next key.
				String key = iter.next();
				
				Object value = js.get(key);
				if(key.endsWith("channelId"))
				{
					channelId=(String)value;
				}
				
				else if(key.equals("channelPassword"))
				{
					channelPassword=(String)value;
				}
				else if(key.equals("subChannelId"))
				{
					subChannelId=(String)value;
				}
				else if(key.equals("serviceCode"))
				{
					serviceCode=(String)value;
				}
				else if(key.equals("ua"))
				{
					ua=(String)value;
				}
				else if(key.equals("clientVer"))
				{
					clientVer=(String)value;
				}
				else if(key.equals("screenWidth"))
				{
					screenWidth=(Integer)value;
				}
				else if(key.equals("screenHeight"))
				{
					screenHeight=(Integer)value;
				}
				else if(key.equals("clientProps"))
				{
					clientProps=(String)value;
				}
				else if(key.equals("imei"))
				{
					imei=(String)value;
				}
				
				else if(key.equals("imsi"))
				{
					imsi=(String)value;
				}
				else if(key.equals("networkType"))
				{
					networkType=(String)value;
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Unlike the loop above, these reads always assign, so a missing key resets the field
			// to its default: null for the strings and 0 for memory and channelFlag.
			msid = JSONUtil.getString(js, "msid", null);
			softVersion = JSONUtil.getString(js, "softVersion", null);
			appdata = JSONUtil.getString(js, "appdata", null);
			memory = JSONUtil.getLong(js, "memory", 0L);
			cpu = JSONUtil.getString(js, "cpu", null);
			locate = JSONUtil.getString(js, "locale", null);
			cellId = JSONUtil.getString(js, "cellId", null);
			clientMD5=JSONUtil.getString(js, "clientMD5", null);
			channelFlag=JSONUtil.getInt(js, "channelFlag", 0);
		}
		
	}

	public static class Response extends ResponseHeader implements JSONAble{

		public  String protocolCode; // 协议版本0,1,2,3
		public String serviceCode; // 服务代码用于在单平台模式下做短信ocs计费
		public int sid;//这个是爱音乐的sid
		public String sessionId; // 这个sessionId是爱音乐的sessionId
		public  Integer businessId;
		public  List<Action> actionList; // 请求响应的动作
		public  List<Catalog> topCatalogs; // 首页导航
		public Map<String,String> config;//网站配置,json格式
		public List<Plugin> pluginList; // 插件列表
		public  UserInfo userInfo;

		/**
		 * Writes the header, then the response fields; null action, catalog and plugin lists
		 * become empty arrays and a null config becomes an empty object, so those keys appear even
		 * when nothing was set.
		 */
		public JSONObject toJSON(JSONObject js) {
			if (js == null) js = new JSONObject();
			try {
				
				headerToJSON(js);
		  	  
				js.put("protocolCode", this.protocolCode);
				js.put("serviceCode", this.serviceCode);
		  	    js.put("sid", this.sid); 
		  	    js.put("sessionId", this.sessionId);
		  	    js.put("businessId", this.businessId);
		  	    
		  	    JSONArray jsonActionList =new JSONArray();
		  	    if(this.actionList!=null){
		  	    	for(Action action : actionList){
		  	    		JSONObject jsonAction = action.toJSON(null);
		  	    		jsonActionList.put(jsonAction);
		  	    	}
		  	    }
		  	    js.put("actionList", jsonActionList);
		  	    
		  	    JSONArray jsonTopCatalog = new JSONArray();
		  	    if(this.topCatalogs!=null){
		  	    	for(Catalog topCatalog : topCatalogs){
		  	    		JSONObject jsonCatalog = topCatalog.toJSON(null);
		  	    		jsonTopCatalog.put(jsonCatalog);
		  	    	}
		  	    	
		  	    }
		  	  	    
		  	    js.put("topCatalogs", jsonTopCatalog);

		  	    JSONArray jsonPluginList = new JSONArray();
		  	    if(this.pluginList!=null){
		  	    	for(Plugin plugin : pluginList){
		  	    		jsonPluginList.put(plugin.toJSON(null));
		  	    	}
		  	    }
		  	    js.put("pluginList", jsonPluginList);

				JSONObject jsonConfig = new JSONObject();
				if(config!=null){
					for(String key: config.keySet()){
						jsonConfig.put(key, config.get(key));
					}
				}
				js.put("config", jsonConfig);
		  	    
		  	    // userInfo is the only nested part that is left out entirely when it is null,
		  	    // rather than written empty.
		  	    if(this.userInfo!=null){
		  	    	JSONObject jsonUserInfo = userInfo.toJSON(null);
		  	    	js.put("userInfo", jsonUserInfo);
		  	    }
		  	  } catch (JSONException e) {
		  	    e.printStackTrace();
		  	  }
			return js;
		}
		
	
		
		/**
		 * The key loop sets only protocolCode, serviceCode, sid and sessionId and keeps earlier
		 * values for missing keys; the lists, the config map and userInfo are read by key
		 * afterwards.
		 */
		public void fromJSON(JSONObject js) {
			if (js == null)return;
			headerFromJSON(js);
			Iterator<String> iter = js.keys();
			while(iter.hasNext()){
				try {
				String key = iter.next();
				Object value = js.get(key);
				
				
				
				// JSONObject.NULL prints as "null", so explicit JSON nulls, and also the string
				// "null", are skipped and leave the field as it was.
				if(value!=null&&!value.toString().equals("null"))
				{
					if(key.endsWith("protocolCode"))
					{
						protocolCode=(String)value;
						
					}
					else if(key.equals("serviceCode"))
					{
						serviceCode=(String)value;
					}
					else if(key.equals("sid"))
					{
						sid=(Integer)value;
					}
					else if(key.equals("sessionId"))
					{
						// The value's runtime class is logged before the cast, so a sessionId that
						// is not a string shows in the log before the cast throws.
						Log.debug(" value type:"+value.getClass()+" value:"+value);
						sessionId=(String)value;
					}

				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			JSONArray jsonActionList = JSONUtil.getJSONArray(js, "actionList");
	        // actionList is replaced only when the array is present; otherwise the list from an
	        // earlier call stays.
	        if(jsonActionList!=null){
	        actionList = new ArrayList<Action>();
	        for(int i=0;i<jsonActionList.length();i++){
	        	Action action = new Action();
	        	try {
					JSONObject jsonAction = (JSONObject) jsonActionList.get(i);
					action.fromJSON(jsonAction);
					actionList.add(action);
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }
	    }
			
			JSONArray jsonTopCatalogs = JSONUtil.getJSONArray(js, "topCatalogs");
			if(jsonTopCatalogs!=null){
				topCatalogs = new ArrayList<Catalog>();
				for(int i=0;i<jsonTopCatalogs.length();i++)
				{
					try{
						Catalog cl = new Catalog();
						// A failure on one entry, such as an element that is not an object, is
						// printed and drops only that catalog; the remaining entries are still
						// added.
						cl.fromJSON((JSONObject)jsonTopCatalogs.get(i));
						topCatalogs.add(cl);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
						
				}
			}
				
			
			
			JSONObject jsonConfig = JSONUtil.getJSONObject(js, "config");
			// config is always replaced with a new map, which stays empty when the key is absent.
			config = new HashMap<String,String>();
			if(jsonConfig!=null){
				Iterator<String> it = jsonConfig.keys();
				while(it.hasNext()){
					String key = it.next();
					String value = null;
					try{
					// A value that is not a string fails the cast, and its key is then put with a
					// null value.
					value =(String) jsonConfig.get(key);
					}catch(Exception e){
						e.printStackTrace();
					}
					config.put(key, value);
				}
			}
			
			JSONObject jsonUserInfo = JSONUtil.getJSONObject(js, "userInfo");
			// An existing UserInfo is refilled in place rather than replaced, so other holders of
			// that object see the new values.
			if(userInfo==null){
				userInfo=new UserInfo();
			}
			userInfo.fromJSON(jsonUserInfo);
			
			JSONArray arrPlugins = JSONUtil.getJSONArray(js, "pluginList");
			if(arrPlugins!=null){
				pluginList = new ArrayList<Plugin>();
				for(int i=0;i<arrPlugins.length();i++)
				{
					try{
						Plugin plugin = new Plugin();
						plugin.fromJSON((JSONObject)arrPlugins.get(i));
						pluginList.add(plugin);
					}catch(JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
			
		}
	}
}

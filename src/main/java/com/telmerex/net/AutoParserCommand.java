/*
 * Wraps any command object and finds its parts by reflection: the request and response fields,
 * cmdId, cacheTimeOut, reqMethod, httpUrl, and a getMarkId method. prepare must run first; it
 * caches these parts, collects the request's field list and reports whether the command can run.
 * getReqData and getGETReqParams then flatten the request object's fields plus any appended
 * parameters into reqData, with "method" set to cmdId. setResResult parses the reply JSON into the
 * response field, through the response type's fromJSON method if one is declared and through GSON
 * otherwise. isError, getResCode and getResInfo read resCode and resInfo from that JSON unless
 * setNetworkState has overridden them.
 */
package com.telmerex.net;

import android.text.TextUtils;

import com.telmerex.net.util.DataConvertUtil;
import com.telmerex.net.util.GSONUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动解析基类
 * 
 * 
 */
public class AutoParserCommand implements ICommand {

	public static final String TAG = "AutoParserCommand";

    /**
     * Every reflected field is read from and written to this instance.
     */
    private Object cmdObject = null;

    /**
     * Filled by getAllField in prepare and read by prepareRequest for each request.
     */
    public List<Field> reqFields;
    /**
     * Rebuilt each time prepareRequest runs.
     */
    public Map<String, Object> reqData = null;
    /**
     * Taken from the command's httpUrl field. When non-null, prepare accepts a command with no
     * request field or cmdId.
     */
    public String reqHttpUrl = null;
    /**
     * Defaults to "GET", is overwritten by the command's reqMethod field, and is returned by
     * getConnectorType.
     */
    public String reqMethod = "GET";

    /**
     * request对象变量
     */
    private Field fldRequest = null;
    /**
     * response对象变量
     */
    private Field fldResponse = null;
    /**
     * 请求头对象变量，请求头没有单独的对象
     */
    private Field fldReqHeader = null;

    /**
     * 配置网络参数的方法变量
     */
    private Method mthSetNetConfig = null;

	private int cacheTimeOut = 0;
    /**
     * 请求参数中的命令号 cmd值
     */
    private Field fldReqHdCmd = null;
    /**
     * request对象实例
     */
    private Object objRequest = null;
    /**
     * response对象实例
     */
    private Object objResponse = null;
    /**
     * 解析出来后的json对象
     */
    private JSONObject jsonRequest = null;
    /**
     * 解析出来后的json对象
     */
    private JSONObject jsonResponse = null;
    /**
     * 按JSON格式自动解析的方法变量
     */
    private Method mthFromJson = null;

	/**
	 * 网络命令号
	 */
	public String cmdId = "";
	
	/**
     * 请求标识号，用于多个命令公用同一个ID时，唯一标识一个命令。
	 */
	public String markId = "";
    /**
     * 网络返回的json数据
     */
    public String responseData = null;

    /**
	 * 需要添加的公用请求参数
	 */
	protected Map<String, Object> mAppendReqParams;
	
	/**
	 * 设置网络错误的状态
	 */
	private boolean isUserSetErrorState = false;
	/**
	 * 设置网络错误的状态描述
	 */
	private String userResInfo = "";
	/**
	 * 设置网络错误的状态码
	 */
	private String userResCode = "";
	
	/**
	 * 禁止使用无参构造函数。
	 */
	private AutoParserCommand(){}

    /**
     * prepare must be called after construction, before any request or response method.
     */
    public AutoParserCommand(Object cmdObject){
        this.cmdObject = cmdObject;
    }

    public Object getCmdObject() {
        return cmdObject;
    }

    public Object getObjResponse() {
		return objResponse;
	}
    
    public Object getObjRequest() {
		return objRequest;
	}
    
    /**
	 * 模拟返回数据解析过程相关结果，注意只有单元测试做为模拟测试使用，真实环境下慎用。
	 * 
	 * @param resObject
	 */
	public void setObjResponse(Object resObject) {
		// Assigns only when the object's runtime class equals the field's declared type exactly,
		// so a subclass instance is ignored. objResponse itself is not updated here.
		if (fldResponse != null && resObject != null && fldResponse.getType().equals(resObject.getClass())) {
			try {
				fldResponse.set(cmdObject, resObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * 该方法完成所有准备工作。如解析对象的字段、配置信息等
	 * 
	 * @return 该命令可以执行并返回true，否则返回false
	 */
	public boolean prepare() {
        if(cmdObject != null){
            reqFields = new ArrayList<Field>();
            // 解析request,response,cmdId等字段
            // 解析它的字段，如果字段中有object类型，也要去其object的内部遍历
            Field[] fields = cmdObject.getClass().getDeclaredFields();
            for (Field field : fields) {

                // Field names are matched ignoring case, so "Request" also counts. Each match ends
                // with continue, and a later field with the same name overrides an earlier one.
                if(field.getName().equalsIgnoreCase("request")){
                    fldRequest = field;
                    try {
                        // An access failure is printed and leaves objRequest null.
                        objRequest = fldRequest.get(cmdObject);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // 去request字段中遍历所有参数
                    reqFields = new ArrayList<>();
                    // Uses the request object's runtime class, or the field's declared type when
                    // the request object is null.
                    getAllField(objRequest != null ? objRequest.getClass() : fldRequest.getType(), reqFields);
                    continue;
                }

                if(field.getName().equalsIgnoreCase("response")){
                    fldResponse = field;
                    try {
                        objResponse = fldResponse.get(cmdObject);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    //解析它的方法，如果方法中有负责json解析的方法，记录下来。
                    Method[] methods = fldResponse.getType().getDeclaredMethods();
                    for(Method m : methods){
                        if(m.getName().equalsIgnoreCase("fromJSON")){
                            mthFromJson = m;
                            break;
                        }
                    }
                    continue;
                }
				if(field.getName().equalsIgnoreCase("cmdId")){
					try {
						// A non-String value throws ClassCastException, which is printed and
						// leaves cmdId unchanged.
						cmdId = (String) field.get(cmdObject);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					continue;
				}
				if(field.getName().equalsIgnoreCase("cacheTimeOut")){
					// The value read is cast to Integer and unboxed into cacheTimeOut.
					cacheTimeOut = (Integer)getFieldValue(cmdObject, field);
					continue;
				}
                if(field.getName().equalsIgnoreCase("reqMethod")){
                    // If the field holds null, the "GET" default is replaced by null.
                    reqMethod = (String)getFieldValue(cmdObject, field);
                    continue;
                }
                if(field.getName().equalsIgnoreCase("httpUrl")){
                    reqHttpUrl = (String)getFieldValue(cmdObject, field);
                    continue;
                }
            }
            
            //声明GetMarkId方法实例来获取动态标识
    		Method[] mds = cmdObject.getClass().getDeclaredMethods();
    		// Only methods declared on the command's own class are searched. The first getMarkId
    		// is invoked with no arguments.
    		for (Method md : mds) {
    			if (md.getName().equalsIgnoreCase("getMarkId")) {
    				try {
    					markId = (String) md.invoke(cmdObject);
    				} catch (Exception e1) {
    					e1.printStackTrace();
    				}
    				break;
    			}
    		}
    		
    		// Example: if getMarkId is missing or returns "", markId becomes cmdId, so getMarkID
    		// and getCmdId return the same value.
    		if(markId == null || markId.length() == 0) {
    			markId = cmdId;// 为空的情况下与未动态获取时保持一致。
    		}

            // Without httpUrl, the command needs a request field, a response field and a non-empty
            // cmdId. With httpUrl, only the response field is required.
            if(reqHttpUrl == null && (fldRequest == null || fldResponse == null || TextUtils.isEmpty(cmdId))
                    || (reqHttpUrl != null && fldResponse == null)){
                System.out.print("Command object is error,does't containt request and response method, or request and response object is null");
                return false;
            }

			if (reqHttpUrl == null && TextUtils.isEmpty(cmdId)) {
				// 没有可用的cmd号
				Log.error("网络命令参数cmd号有误，请确保网络对象中包含正确的cmd号。");
				return false;
			}
        }else{
            System.out.println("module protocol:cmdObject is null");
            return false;
        }
        return true;
    }

    //递归获取所有的字段。
    private void getAllField(Class clazz, List<Field> fields){
        Field[] superFields = clazz.getDeclaredFields();
        Pattern p = Pattern.compile("[_A-Z]*");
        for(Field field : superFields){
            Matcher m = p.matcher(field.getName());
            // Names made only of underscores and capital letters, such as TAG, are skipped as
            // constants. "serialVersionUID" has lowercase letters and is kept.
            if(!m.matches()){
                fields.add(field);
            }
        }

        // Recursion climbs the superclasses until getGenericSuperclass returns null, which happens
        // after Object.
        if(clazz.getGenericSuperclass() != null){
            Class superClazz = clazz.getSuperclass();
            getAllField(superClazz, fields);
        }
    }

    /**
     * Returns null when either argument is null or when the read fails.
     */
    private Object getFieldValue(Object obj , Field field){
        Object res = null;
        if(obj != null && field != null){
            try {
                res = field.get(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    private void setFieldValue(Object obj, Field field, Object value){
        if(obj == null || field == null){
            return ;
        }
        try {
            field.set(obj, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getResData() {
        return responseData;
    }

    @Override
    public void setResResult(String strJson) throws Exception {
        // Invalid JSON is printed and ignored: the stored response stays unchanged and nothing is
        // thrown.
        JSONObject jsonRes = null;
		try {
			jsonRes = new JSONObject(strJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonRes != null) {
			setResResult(jsonRes);
		}
    }

	@Override
	public void setResResult(JSONObject jsonRes) throws Exception {
		// The reply text is kept for getResData, and the JSON is kept for isError, getResCode and
		// getResInfo.
		responseData = jsonRes.toString();

		jsonResponse = jsonRes;
		if (mthFromJson == null) {
			// 没有fromJSON方法时使用GSON解析
			objResponse = GSONUtil.getGsonInstence().fromJson(responseData, fldResponse.getType());

			if (fldResponse != null) {
				try {
					fldResponse.set(cmdObject, objResponse);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// With fromJSON, a null response instance is created with the type's no-argument
			// constructor, filled, and written back to the field. An existing instance, read from
			// the field in prepare, is filled in place.
			if (objResponse == null) {
				objResponse = fldResponse.getType().newInstance();
				mthFromJson.invoke(objResponse, jsonResponse);
				setObjResponse(objResponse);// 请务必调用
			} else {
				mthFromJson.invoke(objResponse, jsonResponse);
			}
		}
	}
    
    @Override
    public String getHttpUrl(){
        // A null or empty URL falls back to the NetConfig "httpUrl" value, which defaults to "".
        if(reqHttpUrl != null && reqHttpUrl.length() != 0)
            return reqHttpUrl;        
        else
            return NetConfig.getStringConfig("httpUrl", "");
    }

    /**
     * Runs on every getReqData or getGETReqParams call, so changes made to the request object
     * after prepare are included.
     */
    private void prepareRequest(){
        if(objRequest != null){
            reqData = getValuesFromFields(objRequest, reqFields);
        }
        // A null request object leaves an empty map.
        if(reqData == null){
            reqData = new HashMap<>();
        }
        
        // 追加参数
        if(mAppendReqParams != null && mAppendReqParams.size() > 0) {
        	Iterator it = mAppendReqParams.keySet().iterator();
            while(it.hasNext()) {
            	String key = (String) it.next();
            	reqData.put(key, mAppendReqParams.get(key));
            }
        }

        // "method" is written last, so it always equals cmdId (not markId) and overrides any field
        // or appended parameter with that name.
        reqData.put("method",getCmdId());
    }

    /**
     * 将对象中字段名称列表的字段值组合成map
     * @param obj
     * @param fields
     * @return
     */
    private Map<String , Object> getValuesFromFields(Object obj, List<Field> fields){
        if(obj != null && fields != null){
            Map<String , Object> map = new HashMap<>();
            for(Field f : fields){
                Object value = null;
                try {
                    // A field that cannot be read is printed and skipped. A null value is still
                    // stored under its name.
                    value = f.get(obj);
                    map.put(f.getName() , value);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            return map;
        }else{
            return null;
        }
    }

    /**
     * Keys from the appended JSON overwrite existing keys. Text that cannot be parsed is printed
     * and ignored.
     */
    private void JSONAppend(JSONObject json, String append){
        if(json == null || append == null || append.length() == 0)
            return;

        try {
            JSONObject appendJson = new JSONObject(append);
            Iterator<String> iter = appendJson.keys();
            while(iter.hasNext()){
                String key = iter.next();
                Object value = appendJson.get(key);
                json.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 公共请求参数生成
     * @return
     * @throws JSONException
     */
    public JSONObject getPublicRequestParams(JSONObject json) throws JSONException{
        // A null argument starts a new object, and existing keys with these names are overwritten.
        // If sessionId is not configured its value is null, and org.json's put with null removes
        // the key.
        if(json == null)
            json = new JSONObject();
        json.put("protocolCode", NetConfig.getStringConfig("protocolCode", "0"));
        json.put("sid",NetConfig.getIntConfig("sid", 0));
        json.put("sessionId", NetConfig.getStringConfig("sessionId", null));
        json.put("format", "json");
        return json;
    }

    /**
     * Each value is URL-encoded as UTF-8 and keys are left as they are, for example {"a":"x y"}
     * gives "a=x+y".
     */
    public String jsonToGetParams(JSONObject json) throws Exception{
        StringBuilder result = new StringBuilder();
        Iterator<String> iter = json.keys();
        while(iter.hasNext()){
            String key = iter.next();
            result.append(key).append("=")
                    .append(URLEncoder.encode(json.getString(key),"utf-8"));
            if(iter.hasNext())
                result.append("&");
        }
        return result.toString();
    }

    @Override
    public String getGETReqParams() throws Exception {
        prepareRequest();
        String resStr = DataConvertUtil.mapToGetParams(reqData);
		Log.debug("request raw params:" + resStr);
        return resStr;
    }

    @Override
    public Map<String, Object> getReqData() {
        prepareRequest();
        return reqData;
    }
    
    @Override
	public void appendReqParams(String key, Object value) {
		if(mAppendReqParams == null) {
			mAppendReqParams = new HashMap<String, Object>();
		}
		mAppendReqParams.put(key, value);
	}

    @Override
    public boolean isError() {
		// 设置非后台返回的错误结果
		if(isUserSetErrorState) {
			// A state set by the user takes priority: it is an error whenever userResCode is not
			// "0".
			return !userResCode.equals("0");
		}
        try {
            // Example: {"resCode":"0"} gives false, while {"resCode":"1"}, a missing key, or no
            // reply at all gives true.
            if(jsonResponse == null || !jsonResponse.has("resCode") || !jsonResponse.getString("resCode").equals("0"))
                return true;
            else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public String getResCode() {
		if(isUserSetErrorState) {
			return userResCode;
		}
		// Returns null when no reply has been parsed or when resCode is missing; the JSONException
		// is printed.
		if (jsonResponse != null) {
			try {
				return jsonResponse.getString("resCode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public String getResInfo() {
		if (isUserSetErrorState) {
			return userResInfo;
		} else {
			// optString gives "" when resInfo is missing, while no reply gives null.
			return jsonResponse != null ? jsonResponse.optString("resInfo") : null;
		}
	}

    @Override
    public String getConnectorType() {
        return reqMethod;
    }
    
    @Override
    public String getMarkID() {
    	return markId;
    }

	@Override
	public void setNetworkState(String code, String message) {
		// 标记为使用者设置
		isUserSetErrorState = true;
		userResCode = code;
		userResInfo = message;
	}
	
	@Override
	public String getCmdId() {
		return cmdId;
	}
}

/*
 * Sends a praise request for an album through the application's controller and turns the HTTP
 * reply into one of two callbacks: success with the reply's result field, or faile. The request
 * parameters are built fresh on each call, and the callback runs from the listener passed to the
 * controller.
 */
package com.fenberen.musicplayer.util;

import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PraiseUtil {
	public interface PraiseCallBack {
		void success(String result);
        void faile();
    }
	
	public static void praiseAlbum(String praiseId,final PraiseCallBack callback){
	    Map<String, String> params = new HashMap<String, String>();
	    params.put("userId", "");
	    params.put("channelId", Constants.CHANNELID);
	    params.put("praiseId", praiseId);
	    // The praise type is a fixed value in every request sent from this method.
	    params.put("praiseType", "1");
	    params.put("portal", Constants.PORTAL);
	    
	    // The request is handed off to the controller, which reports back through the listener;
	    // this method returns before any callback runs.
	    ImusicApplication.getInstance().getController().praise(params, new OnHttpPostListener() {
	        @Override
	        public void onHttpRespondContent(int requestId, int code, String content) {
	            try {
		            // success is called only when the HTTP status is 200 and the body passes
		            // isSuccessResult. Other outcomes, including JSON and network errors, invoke
		            // faile.
		            if (code == 200) {
		                if (JsonParser.isSuccessResult(content)) {
		                	// optString returns an empty string when the reply has no result key,
		                	// so success can be called with an empty value.
		                	String result = new JSONObject(content).optString("result");
		                    callback.success(result);
		                    return;
		                }
		            }
		            callback.faile();
				} catch (JSONException e) {
					e.printStackTrace();
					callback.faile();
				}
	        }

            // Network or request failures reach this path and are reported through faile, just
            // like rejected replies.
            @Override
            public void onException(int id, Exception e) {
                e.printStackTrace();
                callback.faile();
            }
	    });
	}
}

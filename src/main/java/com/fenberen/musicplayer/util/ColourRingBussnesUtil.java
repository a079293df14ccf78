/*
 * Orders a caller ringback tone for the current track. The two-argument purchaseCRBT checks the
 * network, the stored user's phone and ringback membership. It then asks the controller to look up
 * the product, and hands the first entry's id and price to the three-argument purchaseCRBT, which
 * repeats the same checks and calls purchaseProduct. A successful order schedules setDefaultRing
 * one second later, which sets the tone as default, re-queries the default and saves the returned
 * ring id into the stored user. queryRingStatus is a separate path that passes the raw response
 * text to a caller-supplied GetRingStatusCallBack.
 */
package com.fenberen.musicplayer.util;

import android.app.Activity;
import android.os.Handler;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.HttpComm;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.communication.request.OrderRingRequest;
import com.fenberen.musicplayer.model.CmsBizMusic;
import com.fenberen.musicplayer.model.ColourRingProduct;
import com.fenberen.musicplayer.model.ZXUser;
import com.fenberen.musicplayer.view.CommonTextDialog;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ColourRingBussnesUtil {
	
	/**
	 * 购买彩铃
	 * @param mContext
	 */
	public static void purchaseCRBT(final Activity mContext,final PlayModel playModel){
    
		// The checks run in order and stop at the first one that fails. The phone is re-read from
		// ZXUserUtil.getLastUser() for each test, so null is tested before equals("") to avoid a
		// NullPointerException.
		if(!HttpComm.isNetworkAvailable(mContext)){
         	AppUtils.showToast(mContext, "请检查网络连接设置！");
         }else if(ZXUserUtil.getLastUser().getPhone()==null){
        	 AppUtils.showToast(mContext, "请您使用电信号码卡使用该业务");
        }else if(ZXUserUtil.getLastUser().getPhone().equals("")){
       	 AppUtils.showToast(mContext, "请您使用电信号码卡使用该业务");
        }else if(!ZXUserUtil.getLastUser().isCRBTUser()){
        	// Users who are not ringback members get a dialog instead of a lookup; only its OK
        	// button acts, by calling openCRBTUser.
        	DialogUtil.showNotCrbtDialog(mContext,playModel, new CommonTextDialog.DialogCallBack() {
      			@Override
      			public void callBackOk() {
			    	openCRBTUser();
      			}
      			@Override
      			public void callBackCancel() {
      				
      			}
      		}); 
         }else{
        	 if(playModel==null){
          		 AppUtils.showToast(mContext, "暂无歌曲，去在线音乐找找");
          	 }else{
          		// Returns without sending any request when EventHelper.isRubbish returns true for
          		// the "Player_CRBT_click" key with the 1000 argument.
          		if(EventHelper.isRubbish(mContext, "Player_CRBT_click",1000)){
          			return;
          		}
          		Map<String, String> params = new HashMap<String, String>();
          		// Concatenating with "" turns the numeric id into its decimal text, e.g. 123
          		// becomes "123".
          		params.put("mdmcMusicId", playModel.resID+"");
    			
          		params.put("bizType", "1");
          		params.put("selectCpType", "0");
    			params.put("channelId", Constants.CHANNELID);
    			params.put("portal", Constants.PORTAL);
          		ImusicApplication.getInstance().getController().Getmdmcmusicid(params,new OnHttpPostListener() {
    				@Override
    				public void onHttpRespondContent(int what, int code,
    						String content) {
    					// Any status other than 200 counts as failure, whatever the body says.
    					if(code != HttpURLConnection.HTTP_OK){
    						AppUtils.showToast(mContext, "彩铃购买失败,请您再试！");
    					}else{
    						try{
    							if(JsonParser.isSuccessResult(content)){
									JSONObject obj = new JSONObject(content);
									List<CmsBizMusic> cmsBizMusicList = JsonParser.parseCmsBizMusic(obj);
									// Only the first entry is used; a null or empty list means the
									// track cannot be ordered.
									if(cmsBizMusicList!=null&&cmsBizMusicList.size()>0){
										CmsBizMusic cmsBizMusic = cmsBizMusicList.get(0);
										ColourRingProduct mColourRingProduct = new ColourRingProduct();
										//2.产品ID mdmcId和产品价格 price
										if(cmsBizMusic.providerId!=0){
											mColourRingProduct.mdmcId = cmsBizMusic.providerId+"";
										}else{
											mColourRingProduct.mdmcId = playModel.coloringID;
										}
										mColourRingProduct.price = cmsBizMusic.price;
										// Goes through the three-argument overload, which re-runs
										// the network, phone and membership checks before
										// ordering.
										purchaseCRBT(mContext,playModel, mColourRingProduct);
									}else{
										AppUtils.showToast(mContext, "该资源不支持彩铃订购！");
									}
         						}else{
         							// On a non-success result the server's "desc" text is shown;
         							// optString yields an empty string if the key is missing.
         							AppUtils.showToast(mContext, new JSONObject(content).optString("desc"));
         						}
         					}catch(Exception e){
         						e.printStackTrace();
         						AppUtils.showToast(mContext, "彩铃购买失败,请您再试！");
         					}
    					}			
    				}
    				
    				public void onException(int what, Exception exception) {
    					AppUtils.showToast(mContext,"彩铃购买失败,请您再试！" );
    					
    				}
    			});
          	 }        	
         }
	}
	
	/**
	 * 购买彩铃
	 * @param mContext
	 */
   public static  void purchaseCRBT(final Activity mContext,final PlayModel playModel,final ColourRingProduct mColourRingProduct){
	  System.out.println("1111111111111111");
    	if(!HttpComm.isNetworkAvailable(mContext)){
        	AppUtils.showToast(mContext, "请检查网络连接设置！");
        }else if(ZXUserUtil.getLastUser().getPhone()==null){
       	 AppUtils.showToast(mContext, "请您使用电信号码卡使用该业务");
       }else if(ZXUserUtil.getLastUser().getPhone().equals("")){
      	 AppUtils.showToast(mContext, "请您使用电信号码卡使用该业务");
       }else if(!ZXUserUtil.getLastUser().isCRBTUser()){
		   // The analytics call is wrapped so that an exception from it cannot stop the membership
		   // dialog from showing.
		   try{
		    	CountlyAgent.onEvent(mContext, "activity_order_ok", playModel.resID+"_" +Constants.um_column_name);
	    	 }catch(Exception e){
	    		e.printStackTrace();
	    	 }
      		DialogUtil.showNotCrbtDialog(mContext,playModel, new CommonTextDialog.DialogCallBack() {
      			@Override
      			public void callBackOk() {
      				openCRBTUser();
      			}

      			@Override
      			public void callBackCancel() {
      			}
      		});
      		
        }else{
       	 // playModel only gates the order and tags the analytics event; the product actually
       	 // ordered is the mColourRingProduct that was passed in.
       	 if(playModel==null){
       		 AppUtils.showToast(mContext, "暂无歌曲，去在线音乐找找");
       	 }else{
       		try{
	    		CountlyAgent.onEvent(mContext, "activity_order_direct", playModel.resID+"_" + Constants.um_column_name);
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    	   System.out.println("2222222222");
       		purchaseProduct(mContext, mColourRingProduct);
       	 }
        }
   	}
   
   /**
    * Sends the track's contentId and URL-encoded singer and song names, and forwards the response
    * body to the callback whatever the HTTP code. If building the parameters throws, for example
    * on a null name, the exception is printed, no request is sent and the callback is never
    * called.
    */
   public static void queryRingStatus(final Activity mContext,final PlayModel playModel,final GetRingStatusCallBack mGetRingStatusCallBack){
	   try {
		   Map<String, String> params = new HashMap<String, String>();
		   params.put("contentId", playModel.contentId+"");
		   params.put("singerName", URLEncoder.encode(playModel.songerName));
		   params.put("songName", URLEncoder.encode(playModel.musicName));
		   
		   params.put("bizType", "1");
		   params.put("channelId", Constants.CHANNELID);
		   params.put("portal", Constants.PORTAL);
		   ImusicApplication.getInstance().getController().QueryRingStatus(params, new OnHttpPostListener() {
			
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				
				mGetRingStatusCallBack.getRingStatus(content);
			}
			
			@Override
			public void onException(int what, Exception exception) {
				AppUtils.showToast(mContext,"该资源不支持彩铃订购！" );
			}
		});
	} catch (Exception e) {
		e.printStackTrace();
	}
	   
   }
   
   
   /**
	 * 购买彩铃产品
	 * 
	 * @param mContext
	 * @param mColourRingProduct
	 */
  public static void purchaseProduct(final Activity mContext, final ColourRingProduct mColourRingProduct) {
	 
		// The request carries the stored user's phone, the product's mdmcId as the tone id, and
		// its price as text.
		OrderRingRequest mOrderRingRequest = new OrderRingRequest();
		mOrderRingRequest.mobile = ZXUserUtil.getLastUser().getPhone();
		System.out.println("toneId==="+mColourRingProduct.mdmcId);
		mOrderRingRequest.toneId = mColourRingProduct.mdmcId;
		mOrderRingRequest.toneFee = mColourRingProduct.price+"";
		ImusicApplication
		.getInstance()
		.getController()
		.OrderColourRing(mOrderRingRequest, new OnHttpPostListener() {
					@Override
					public void onHttpRespondContent(int what, int code,
							String content) {
						if (code != HttpURLConnection.HTTP_OK) {
							AppUtils.showToast(mContext, "彩铃购买失败,请您再试！");
						} else {
							try {
								// When the order succeeds, the success toast shows at once and
								// setDefaultRing runs 1000 ms later. new Handler() binds to the
								// looper of the thread running this callback.
								if (JsonParser.isSuccessMGPResult(content)) {
									new Handler().postDelayed(new Runnable() {
										public void run() {
											setDefaultRing(mColourRingProduct.mdmcId);
										}
									}, 1000);
									AppUtils.showToast(mContext, "彩铃购买成功，请留意稍后短信！");
									
									
									
								} else {
									// The error text comes from "description" here, not "desc" as
									// in the product lookup.
									AppUtils.showToast(mContext, new JSONObject(
											content).optString("description"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								AppUtils.showToast(mContext, "彩铃购买失败,请您再试！");
							}
						}
					}

					public void onException(int what, Exception exception) {
						AppUtils.showToast(mContext, "彩铃购买失败,请您再试！");
					}
				});
	}


  	public void showColorRingDialog(){
  		
  	}
  		
  	public static void openCRBTUser(){
  		System.out.println("非彩铃会员，开通");
  	}
	/**
	 * Receives the raw response body from queryRingStatus, which may be an error page because the
	 * status code is not checked.
	 */
	public interface GetRingStatusCallBack{
		void getRingStatus(String content);
	}
  	
  	
  	/**
  	 * Chains two requests: only a 200 reply to setting the default triggers queryDefaultRing. A
  	 * missing mgpCrbtQueryDefaultRsp or ringIDList makes getString throw, which is caught, so the
  	 * saved user stays unchanged. Every other failure is ignored too.
  	 */
  	public static void setDefaultRing(String coloringID){
  		
  		ImusicApplication.getInstance().getController().setDefaultRing(coloringID, new OnHttpPostListener() {
			
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				if(code == HttpURLConnection.HTTP_OK){
					ImusicApplication.getInstance().getController().queryDefaultRing( new OnHttpPostListener() {
					
							@Override
							public void onHttpRespondContent(int what, int code, String content) {
								try {
									if (code == HttpURLConnection.HTTP_OK &&  JsonParser
											.isSuccessMGPResult(content)) {
										JSONObject obj = new JSONObject(content);
										JSONObject body = obj.getJSONObject("mgpCrbtQueryDefaultRsp");
										String ringID = body.getString("ringIDList");
										ZXUser user = ZXUserUtil.getLastUser();
										// Writes onto the object returned by getLastUser, then
										// persists it with save.
										user.getDefaultRing().coloringID = ringID;
										ZXUserUtil.save(user);
										
									} 
								} catch (Exception e) {
								}
								
							}
							
							@Override
							public void onException(int what, Exception exception) {
								
							}
						});
				
				}
			}
			
			@Override
			public void onException(int what, Exception exception) {
				
			}
		});
  	}
}

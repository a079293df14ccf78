package com.telmerex.imusic.service;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.util.JSONUtil;
import com.telmerex.imusic.utils.MsgManager;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdSmsSubscribeFeedback;
import com.telmerex.net.imusic.CmdSmsSubscribeLocal;
import com.telmerex.net.imusic.element.DialogElement;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.util.DialogManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 付费管理
 */
@SuppressLint("HandlerLeak")
public class FeeManager {    
	public static final int PURCHASE_TYPE_NONE = 0;
	public static final int PURCHASE_TYPE_PRELISTEN = 1;//试听
	public static final int PURCHASE_TYPE_DOWNLOAD = 2; //单品下载
	public static final int PURCHASE_TYPE_GLOBAL = 3;   //全局,只修改表中的用户付费记录表，本地无变化

	public static final String SOURCE_PLAYER 		 = "Player"; 			// 播放器
	public static final String SOURCE_SONGLIST 	 	 = "SongList"; 		// 歌单
	public static final String SOURCE_CATALOG  		 = "Catalog";  		// 目录浏览
	public static final String SOURCE_ADVERTISE 	 = "Advertise";  	// 广告链接
	public static final String SOURCE_DOWNLOAD  	 = "Download"; 		// 下载
	public static final String SOURCE_PLAYINGPOPUP = "PlayingPopup"; // 音乐接口的弹出框
	// 自动发送计时器与确认按钮中后到的一方发送确认短信
	static boolean isSendMsg = false;
	
	public interface CallBack {
		void returnStatus(boolean isSuccess);
	}
	
	public static void getFee(final Context context, final String source, final long resID,final long parentId, final int resType, int purchaseType, final CallBack myCallBack) {
		if(!NetworkUtil.isNetworkConnectivity(context)) {
			if(myCallBack != null) 
				myCallBack.returnStatus(false);
			Log.w("FeeManager", "Can not perform the purchase process,because of the network is not usable");
		}else {
			final AtomicReference<String> progress = new AtomicReference<String>();
			if(!source.equals(SOURCE_PLAYINGPOPUP)) {
				progress.set(DialogManager.showProgressDialog(context, "正在请求数据,请您稍等...", null));
			}
			CmdSmsSubscribeLocal sms = new CmdSmsSubscribeLocal();
			sms.request.resId = resID;
			sms.request.parentId = parentId;
			sms.request.resType = resType;
			sms.request.purchaseType = purchaseType;
			sms.request.source = source;
			NetworkManager.getInstance().connector(context, sms, new QuietHandler(context){
							@Override
							protected void networkEnd(Object arg0) {
								if(DialogManager.isProgressShowing(progress.get())) DialogManager.closeDialog(progress.get());
								if(arg0 instanceof CmdSmsSubscribeLocal) {
									CmdSmsSubscribeLocal sms = (CmdSmsSubscribeLocal)arg0;
									if(sms.response != null && sms.response.result != null) {
										if(!"0".equals(sms.response.resCode)) {
											Toast.makeText(context, sms.response.resInfo, Toast.LENGTH_SHORT).show();
											if(myCallBack != null) 
												myCallBack.returnStatus(false);
										}else {
											List<DialogElement.Button> list = sms.response.result.buttons;
											if(list.size() >= 1) {
												String jsonHigh = list.get(0).url;
												if(jsonHigh != null && jsonHigh.startsWith("msg://")) {
													jsonHigh = jsonHigh.replace("msg://", "");
													try {
														JSONObject urlJson = new JSONObject(jsonHigh);
														String type = urlJson.getString("type");
														if(type.equals("finish")) {
															DialogManager.showAlertDialog(context,sms.response.result.title,sms.response.result.message, true, 
																	sms.response.result.buttons.get(0).text, new DialogManager.IClickListener() {
																@Override
																public boolean click(Dialog dlg, View arg0) {
																	if(myCallBack != null) 
																		myCallBack.returnStatus(true);
																	return true;
																}
															},null, null);
														}else if(type.equals("download")) {
															if(sms.response.result.type == 4) {
																if (!NetworkUtil.isNetworkConnectivity(context)) {
																	Toast.makeText(context, "网络连接错误，请检查网络设置", Toast.LENGTH_SHORT).show();
				                                                } else {
				                                                	try {
				                                                		DownloadInfo d = new DownloadInfo();
				                                                		d.downloadUrl = JSONUtil.getString(urlJson, "url", "");
				    													d.artist = JSONUtil.getString(urlJson, "artist", "");
				    													d.musicName = JSONUtil.getString(urlJson, "musicName", "");
				    													d.resID = JSONUtil.getInt(urlJson, "resId", 0);
				    													d.parentId = JSONUtil.getLong(urlJson, "parentId", 0);
				    													d.resType = JSONUtil.getInt(urlJson, "resType", 0);
				    			                                        d.bit = JSONUtil.getInt(urlJson, "bit", 0);
				    			                                        DownloadManager.getInstance().download(context, d);
				                                                        DialogManager.isMsg = true;//显示下载数据后需要刷新UI部分
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
				                                                }
																
															}
														}
													}catch (Exception e) {
														if(myCallBack != null) 
															myCallBack.returnStatus(false);
														e.printStackTrace();
													}
												}else if(jsonHigh != null && jsonHigh.startsWith("sms://")) {
													jsonHigh.replace("sms://", "");
													String type = NetConfig.getStringConfig("sendSmsMode", "1");
													if (source.equals(SOURCE_PLAYINGPOPUP)) {
														doPlayingPopu(sms.response.result);
													} else if(type.equals("1")) {
														doSendSmsMode_1(sms.response.result);
													}else if(type.equals("2")) {
														doSendSmsMode_2(sms.response.result);
													}
												}else if(jsonHigh != null && jsonHigh.startsWith("http:")) {
													DialogManager.showLocalDialog(context,sms.response.result,false,false, null);
												}else {
													if(myCallBack != null) 
														myCallBack.returnStatus(false);
												}
											}else {
												if(myCallBack != null) 
													myCallBack.returnStatus(false);
											}
										}
									}
								}
							}

							@Override
							protected void networkError(Object cmdObj, String resCode,
									String resInfo) {
								if(DialogManager.isProgressShowing(progress.get())) DialogManager.closeDialog(progress.get());
								if(cmdObj instanceof CmdSmsSubscribeLocal) {
									CmdSmsSubscribeLocal sms = (CmdSmsSubscribeLocal)cmdObj;
									if(sms.response != null && sms.response.result != null)
										DialogManager.showAlertDialog(context, sms.response.result.title, sms.response.result.message, true, sms.response.result.buttons.get(0).text, null, null, null);
								}else {
									AppUtils.showToast(context, resInfo);
								}
								if(myCallBack != null) 
									myCallBack.returnStatus(false);
							}
							
						/**
                         * 弹出双呼确认框,等待用户选择
                         *
                         * @param dlg
                         */
                        private void doSendSmsMode_2(final DialogElement dlg) {
                            final DialogElement.Button button = dlg.buttons.get(0);
                            String jsonHigh = button.url.replace("sms://", "");
                            isSendMsg = false;
                            final AtomicReference<String> progressFlagTwo = new AtomicReference<String>();
                            progressFlagTwo.set(DialogManager.showProgressDialog(context, "正在请求数据,请您稍等...", null));
                            try {
                                 final JSONObject urlJson = new JSONObject(jsonHigh);
                                 final String port = urlJson.getString("port");
                                 final String text = urlJson.getString("text");
                                 final String surePort = urlJson.getString("surePort");
                                 final String sureText = urlJson.getString("sureText");
                                 MsgManager.sendMsg(context, port, text, new MsgManager.ISendMessageResultListener() {
                                	 @Override
                                	 public void onResult(int flag) {
                                		if(DialogManager.isProgressShowing(progressFlagTwo.get())) DialogManager.closeDialog(progressFlagTwo.get());
                  						if(flag == MsgManager.FLAG_SUCCESS) {
                							final String time = NetConfig.getStringConfig("autoSendSmsDelayTime", "40");
                							//指定时间后再自动发送一条短信
                							if(timerMsg != null) {
                								timerMsg.cancel();
                								timerMsg = null;
                							}
                							timerMsg = new Timer();
                							timerMsg.schedule(new TimerTask() {
                								@Override
                								public void run() {
                									if(!isSendMsg) {
                										isSendMsg = true;
                									}else {
                										MsgManager.sendMsg(context, surePort, sureText, new MsgManager.ISendMessageResultListener() {
                                        					@Override
                                        					public void onResult(int flag) {
                                        					}
                               							});
                									}
                								}
                							}, Integer.parseInt(time) * 1000);//得到时间120的话则就是2分钟后
                							DialogManager.showAlertDialog(context, dlg.title, dlg.message, false, button.text, button.color, button.textColor, new DialogManager.IClickListener() {
                									@Override
                									public boolean click(Dialog dlg, View arg0) {
 														if(isSendMsg) {
														MsgManager.sendMsg(context, surePort, sureText, new MsgManager.ISendMessageResultListener() {
                											@Override
                											public void onResult(int flag) {
                											}
	                									});
	                								}else {
                										isSendMsg = true;
                									}
                									//发送完确认短信后请求网络获取反馈信息
														CmdSmsSubscribeFeedback back = new CmdSmsSubscribeFeedback();
														back.request.resId = resID;
														back.request.parentId = parentId;
														back.request.smsCode = text;
														back.request.resType = resType;
														back.request.source = source;
														NetworkManager.getInstance().connector(context, back, new QuietHandler(context){
															@Override
															protected void networkEnd(Object arg0) {
																final CmdSmsSubscribeFeedback sms = (CmdSmsSubscribeFeedback)arg0;
																final String title = sms.response.result.title;
																final String message = sms.response.result.message;
																DialogManager.showAlertDialog(context, title, message, false, sms.response.result.buttons.get(0).text, 
																		new DialogManager.IClickListener() {
																	@Override
																	public boolean click(Dialog arg0, View arg1) {
	                        											try {
	                        												String jsonHigh = sms.response.result.buttons.get(0).url;
	                        												if(jsonHigh != null && jsonHigh.startsWith("msg://")) {
	                        													jsonHigh = jsonHigh.replace("msg://", "");
	                        													JSONObject urlJson = new JSONObject(jsonHigh);
	                        													String typeDialog = urlJson.getString("type");
	                        													if(typeDialog.equals("download")) {
								                        					 		if (!NetworkUtil.isNetworkConnectivity(context)) {
								                    									Toast.makeText(context, "网络连接错误，请检查网络设置", Toast.LENGTH_SHORT).show();
								                    	                            } else {
								                    	                            	String url = JSONUtil.getString(urlJson, "url", "");
	                    	                                                            DownloadInfo d = new DownloadInfo();
	                    	                                                            d.downloadUrl = url;
	                    	                                                            d.artist = JSONUtil.getString(urlJson, "artist", "");
	                    	                                                            d.musicName = JSONUtil.getString(urlJson, "musicName", "");
	                    	                                                            d.resID = JSONUtil.getLong(urlJson, "resId", 0);
	                    	                                                            d.parentId = JSONUtil.getLong(urlJson, "parentId", 0);
	                    	                                                            d.resType = JSONUtil.getInt(urlJson, "resType", 0);
	                    	                                                            d.bit = JSONUtil.getInt(urlJson, "bit", 0);
	                    	                                                            DownloadManager.getInstance().download(context, d);
	                    	                                                            DialogManager.isMsg = true;//显示下载数据后需要刷新UI部分
	                    	                                                        }
								                        					 	}
	                        												}
	                        											} catch (Exception e) {
	                        												e.printStackTrace();
	                        											}
	                        											if(myCallBack != null) 
	                                                						myCallBack.returnStatus(true);
	                        											return true;
	                    											}
																},null, null);
															}
															@Override
															protected void networkError(Object cmdObj,String resCode, String resInfo) {
																super.networkError(cmdObj, resCode, resInfo);
																if(myCallBack != null) 
                		                                        myCallBack.returnStatus(false);
																Toast.makeText(context, resInfo, Toast.LENGTH_SHORT).show();
															}
														});
                									return true;
                								}}, button.text, button.color, button.textColor, new DialogManager.IClickListener() {
                									@Override
                									public boolean click(Dialog dlg, View arg0) {
                										if(timerMsg != null)
                											timerMsg.cancel();
                										if(myCallBack != null) 
                											myCallBack.returnStatus(false);
                										return true;
                									}
                								});
                							}else if(flag == MsgManager.FLAG_FAIL) {
                								if(myCallBack != null) 
                                                        myCallBack.returnStatus(false);
                								try{
                									String s = urlJson.getString("failText") != null && urlJson.getString("failText") !="null" && urlJson.getString("failText") != "" ?urlJson.getString("failText") :context.getResources().getString(R.string.purchase_fail_msg);
                									Toast.makeText(context,s,Toast.LENGTH_SHORT).show();
                								}catch(Exception e){
                									Toast.makeText(context, context.getResources().getString(R.string.purchase_fail_msg), Toast.LENGTH_SHORT).show();
                									e.printStackTrace();
                								}
                							}
                	                    }
                                      });
                                 } catch (JSONException e) {
                                	 if(myCallBack != null) 
                                         myCallBack.returnStatus(false);
                                     e.printStackTrace();
                                 }
                        }

						private void doSendSmsMode_1(final DialogElement dlg) {
							try {
								final DialogElement.Button button = dlg.buttons.get(0);
								String jsonHigh = button.url;
								final JSONObject urlJson = new JSONObject(jsonHigh);
								final String port = urlJson.getString("port");
								final String text = urlJson.getString("text");
								DialogManager.showAlertDialog(context, dlg.title, dlg.message, false, button.text, button.color, button.textColor, new DialogManager.IClickListener() {
									@Override
									public boolean click(Dialog dlg, View arg0) {
										final AtomicReference<String> progressFlag = new AtomicReference<String>();
										progressFlag.set(DialogManager.showProgressDialog(context, "正在请求数据,请您稍等...", null));
										final Handler timerHandler = new Handler(){ 
											@Override
											public void handleMessage(Message msg) { 
												super.handleMessage(msg); 
												switch (msg.what) { 
												case 1: 
													if(myCallBack != null) 
														myCallBack.returnStatus(false);
													if(DialogManager.isProgressShowing(progressFlag.get())) { 
														Toast.makeText(context, "网络连接超时,请稍后再试", Toast.LENGTH_SHORT).show();
														DialogManager.closeDialog(progressFlag.get());
												    }
													break; 
												default:
													break; 
												} 
											} 
										};
										final Timer timer = new Timer();
										timer.schedule(new TimerTask() { 
											@Override 
											public void run() {
												if(timerHandler != null) 
													timerHandler.sendEmptyMessage(1); 
											}
										}, 30*1000);
										MsgManager.sendMsg(context, port, text, new MsgManager.ISendMessageResultListener() {
											@Override
											public void onResult(int flag) {
												if(flag == MsgManager.FLAG_SUCCESS) {
													CmdSmsSubscribeFeedback back = new CmdSmsSubscribeFeedback();
													back.request.resId = resID;
													back.request.parentId = parentId;
													back.request.smsCode = text;
													back.request.resType = resType;
													back.request.source = source;
													NetworkManager.getInstance().connector(context, back, new QuietHandler(context){
														@Override
														protected void networkEnd(Object arg0) {
															if(DialogManager.isProgressShowing(progressFlag.get())) {
																if(timer != null) 
																	timer.cancel();
																DialogManager.closeDialog(progressFlag.get());
															}
															final CmdSmsSubscribeFeedback sms = (CmdSmsSubscribeFeedback)arg0;
															String title = sms.response.result.title;
															String message = sms.response.result.message;
															DialogManager.showAlertDialog(context, title, message, false, sms.response.result.buttons.get(0).text, 
																	new DialogManager.IClickListener() {
																@Override
																public boolean click(Dialog arg0, View arg1) {
																	try {
																		String jsonHigh = sms.response.result.buttons.get(0).url;
																		if(jsonHigh != null && jsonHigh.startsWith("msg://")) {
																			jsonHigh = jsonHigh.replace("msg://", "");
																			JSONObject urlJson = new JSONObject(jsonHigh);
																			if(urlJson.getString("type").equals("download")) {
																				if (!NetworkUtil.isNetworkConnectivity(context)) {
																					Toast.makeText(context, "网络连接错误，请检查网络设置", Toast.LENGTH_SHORT).show();
																				} else {
																					String url = JSONUtil.getString(urlJson, "url", "");
																					DownloadInfo d = new DownloadInfo();
																					d.downloadUrl = url;
																					d.artist = JSONUtil.getString(urlJson, "artist", "");
																					d.musicName = JSONUtil.getString(urlJson, "musicName", "");
																					d.resID = JSONUtil.getLong(urlJson, "resId", 0);
																					d.parentId = JSONUtil.getLong(urlJson, "parentId", 0);
																					d.resType = JSONUtil.getInt(urlJson, "resType", 0);
																					JSONUtil.getString(urlJson, "url", "");
																					d.bit = JSONUtil.getInt(urlJson, "bit", 0);
																					DownloadManager.getInstance().download(context, d);
																					DialogManager.isMsg = true;//显示下载数据后需要刷新UI部分
																				}
																			}
																		}
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																	if(myCallBack != null) 
																		myCallBack.returnStatus(true);
																	return true;
																}
															},null, null);
														}
														@Override
														protected void networkError(Object cmdObj,String resCode, String resInfo) {
															super.networkError(cmdObj, resCode, resInfo);
															if(DialogManager.isProgressShowing(progressFlag.get())) {
																if(timer != null) 
																	timer.cancel();
																DialogManager.closeDialog(progressFlag.get());
															}
															if(myCallBack != null) 
																myCallBack.returnStatus(false);
															Toast.makeText(context, resInfo, Toast.LENGTH_SHORT).show();
														}
													});
												}else if(flag == MsgManager.FLAG_FAIL) {
													if(DialogManager.isProgressShowing(progressFlag.get())) {
														if(timer != null) 
															timer.cancel();
														DialogManager.closeDialog(progressFlag.get());
													}
													if(myCallBack != null) 
														myCallBack.returnStatus(false);
													try{
														String s = urlJson.getString("failText") != null && urlJson.getString("failText") !="null" && urlJson.getString("failText") != "" ?urlJson.getString("failText") :context.getResources().getString(R.string.purchase_fail_msg);
														Toast.makeText(context,s,Toast.LENGTH_SHORT).show();
													}catch(Exception e){
														Toast.makeText(context, context.getResources().getString(R.string.purchase_fail_msg), Toast.LENGTH_SHORT).show();
														e.printStackTrace();
													}
												}
											}
										});
										return true;
									}
								}, button.text, button.color, button.textColor, new DialogManager.IClickListener() {
									@Override
									public boolean click(Dialog dlg, View arg0) {
										if(myCallBack != null) 
											myCallBack.returnStatus(false);
										return true;
									}
								});
							} catch (JSONException e) {
								if(myCallBack != null) 
									myCallBack.returnStatus(false);
								e.printStackTrace();
							}
						}

						private void doPlayingPopu(final DialogElement dlg){
							try {
								final DialogElement.Button button = dlg.buttons.get(0);
								String jsonHigh = button.url;
								final JSONObject urlJson = new JSONObject(jsonHigh);
								final String port = urlJson.getString("port");
								final String text = urlJson.getString("text");
                                    final String surePort = urlJson.getString("surePort");
                                    final String sureText = urlJson.getString("sureText");
                                    final String type = NetConfig.getStringConfig("sendSmsMode", "1");
								final AtomicReference<String> dialogFlag = new AtomicReference<String>();
								dialogFlag.set(DialogManager.showAlertDialog(context, dlg.title, dlg.message, true, 
                                        button.text, button.color, button.textColor, new DialogManager.IClickListener() {
                                            @Override
                                            public boolean click(Dialog dlg, View arg0) {
												final AtomicReference<String> progressFlag = new AtomicReference<String>();
												progressFlag.set(DialogManager.showProgressDialog(context, "正在请求数据,请您稍等...", null));
												final Handler timerHandler = new Handler(){ 
													@Override
													public void handleMessage(Message msg) { 
														super.handleMessage(msg); 
														switch (msg.what) { 
														case 1: 
															if(myCallBack != null) 
																myCallBack.returnStatus(false);
															if(DialogManager.isProgressShowing(progressFlag.get())) { 
																Toast.makeText(context, "网络连接超时,请稍后再试", Toast.LENGTH_SHORT).show();
																DialogManager.closeDialog(progressFlag.get());
														    }
															break; 
														default:
															break; 
														} 
													} 
												};
						 						Timer timer = new Timer();
												timer.schedule(new TimerTask() { 
                                    				@Override 
            										public void run() {
														if(timerHandler != null) 
															timerHandler.sendEmptyMessage(1); 
	                                 				}
												}, 30*1000);//加载超时时间，30秒请求不出来就取消对话框

														if(type.equals("1")) {
                                                            doPlayingPopuSendSmsType1(progressFlag);
                                                        }else if(type.equals("2")) {
                                                            doPlayingPopuSendSmsType2(progressFlag);
                                                        }
	                	            return true;
                                }

                                                private void doPlayingPopuSendSmsType2(final AtomicReference<String> progressFlag) {
                                                         isSendMsg = false;
                                                         MsgManager.sendMsg(context, port, text, new MsgManager.ISendMessageResultListener() {
                                                             @Override
                                                             public void onResult(int flag) {
                                                                 if(flag == MsgManager.FLAG_SUCCESS){
                                                                	 final String time = NetConfig.getStringConfig("autoSendSmsDelayTime", "40");
                                                                 	//指定时间后再自动发送一条短信
                                                                 	if(timerMsg != null) {
                                                                 		timerMsg.cancel();
                                                                 		timerMsg = null;
                                         							}
                                                                 	timerMsg = new Timer();
                                                                 	timerMsg.schedule(new TimerTask() {
                                                                 		@Override
                                                                 		public void run() {
                                                                 			if(!isSendMsg) {
                                                                 				isSendMsg = true;
                                                                 			}else {
                                                                 				MsgManager.sendMsg(context, surePort, sureText, new MsgManager.ISendMessageResultListener() {
                                                         					@Override
                                                         					public void onResult(int flag) {
                                                         					}
                                                							});
                                                                 			}
                                                                 		}
                                                                 	}, Integer.parseInt(time) * 1000);//得到时间120的话则就是2分钟后
                                                                        CmdSmsSubscribeFeedback back = new CmdSmsSubscribeFeedback();
                                                                        back.request.resId = resID;
                                                                        back.request.parentId = parentId;
                                                                        back.request.smsCode = text;
                                                                        back.request.resType = resType;
                                                                        NetworkManager.getInstance().connector(context, back, new QuietHandler(context){
                                                                                            @Override
                                                                                            protected void networkEnd(Object arg0) {
                                                                                                     if(DialogManager.isProgressShowing(progressFlag.get())) DialogManager.closeDialog(progressFlag.get());
                                                                                                            CmdSmsSubscribeFeedback sms = (CmdSmsSubscribeFeedback)arg0;
                                                                                                            String title = sms.response.result.title;
                                                                                                            String message = sms.response.result.message;
                                                                                                            DialogManager.showAlertDialog(context, title, message, false, sms.response.result.buttons.get(0).text, new DialogManager.IClickListener() {
                                                                                                               @Override
                                                                                                                public boolean click(Dialog dlg, View arg1) {
                                                                                                                	if(myCallBack != null) 
                																				myCallBack.returnStatus(true);
                                                                                                                	if(isSendMsg) {
     								        											MsgManager.sendMsg(context, surePort, sureText, new MsgManager.ISendMessageResultListener() {
     								        											@Override
     								        											public void onResult(int flag) {
     							                											}
     									                									});
     									                					}else {
                                                                 				isSendMsg = true;
                                                                 			}
                                                                                                                   return true;
                                                                                                                 }},null, null);
                                                                                            }
                                                                                            @Override
                                                                                            protected void networkError(Object cmdObj,String resCode, String resInfo) {
                                                                                             super.networkError(cmdObj, resCode, resInfo);
                                                                                             if(DialogManager.isProgressShowing(progressFlag.get())) DialogManager.closeDialog(progressFlag.get());
                                                                                             if(myCallBack != null) 
                                                                                            	 myCallBack.returnStatus(false);
                                                                                             Toast.makeText(context, resInfo, Toast.LENGTH_SHORT).show();
                                                                                           }
                                                                        });
                                                                }else if(flag == MsgManager.FLAG_FAIL) {
                                                               if(DialogManager.isProgressShowing(progressFlag.get())) DialogManager.closeDialog(progressFlag.get());
                                                               if(myCallBack != null) 
                                                           		myCallBack.returnStatus(false);
                                                               try{
                   									String s = urlJson.getString("failText") != null && urlJson.getString("failText") !="null" && urlJson.getString("failText") != "" ?urlJson.getString("failText") :context.getResources().getString(R.string.purchase_fail_msg);
                   									Toast.makeText(context,s,Toast.LENGTH_SHORT).show();
	                   							}catch(Exception e){
	                   								Toast.makeText(context, context.getResources().getString(R.string.purchase_fail_msg), Toast.LENGTH_SHORT).show();
	                   								e.printStackTrace();
	                   							}
                                                                  }
                                                             }
                                                        });
                                                }
                                        private void doPlayingPopuSendSmsType1(final AtomicReference<String> progressFlag) {
                                                MsgManager.sendMsg(context,port,text,new MsgManager.ISendMessageResultListener() {
                                                	@Override
                                                	public void onResult(int flag) {
                                                		if(flag == MsgManager.FLAG_SUCCESS){
                                                			CmdSmsSubscribeFeedback back = new CmdSmsSubscribeFeedback();
                                                			back.request.resId = resID;
                                                			back.request.parentId = parentId;
                                                			back.request.smsCode = text;
                                                			back.request.resType = resType;
                                                			NetworkManager.getInstance().connector(context, back, new QuietHandler(context){
                                                				@Override
                                                				protected void networkEnd(Object arg0) {
                                                					if(DialogManager.isProgressShowing(progressFlag.get())) DialogManager.closeDialog(progressFlag.get());
                                                					CmdSmsSubscribeFeedback sms = (CmdSmsSubscribeFeedback)arg0;
                                                					String title = sms.response.result.title;
                                                					String message = sms.response.result.message;
                                                					DialogManager.showAlertDialog(context, title, message, false, sms.response.result.buttons.get(0).text, 
                                                							new DialogManager.IClickListener() {
                                                							@Override
                                                							public boolean click(Dialog arg0, View arg1) {
                                                								if(myCallBack != null) 
                                                									myCallBack.returnStatus(true);
                                                								return true;
                                                								}
                                                							},null, null);
                                                				}
                                                					@Override
                                                					protected void networkError(Object cmdObj,String resCode, String resInfo) {
                                                					super.networkError(cmdObj, resCode, resInfo);
                                                					if(DialogManager.isProgressShowing(progressFlag.get())) DialogManager.closeDialog(progressFlag.get());
                                                					if(myCallBack != null) 
                                                						myCallBack.returnStatus(false);
                                                					Toast.makeText(context, resInfo, Toast.LENGTH_SHORT).show();
                                                				}
                                                			});
                                                		}else if(flag == MsgManager.FLAG_FAIL) {
                                                			if(DialogManager.isProgressShowing(progressFlag.get())) DialogManager.closeDialog(progressFlag.get());
                                                			if(myCallBack != null) 
                                                				myCallBack.returnStatus(false);
                                                			try{
                                                				String s = urlJson.getString("failText") != null && urlJson.getString("failText") !="null" && urlJson.getString("failText") != "" ?urlJson.getString("failText") :context.getResources().getString(R.string.purchase_fail_msg);
                                                				Toast.makeText(context,s,Toast.LENGTH_SHORT).show();
                                                			}catch(Exception e){
                                                				Toast.makeText(context, context.getResources().getString(R.string.purchase_fail_msg), Toast.LENGTH_SHORT).show();
                                                				e.printStackTrace();
                                                			}
                                                		}
                                                	}
                                                });
                                                }
                                        }, button.text, button.color, button.textColor, new DialogManager.IClickListener() {
                                            @Override
                                            public boolean click(Dialog dlg, View arg0) {
                                                    if(myCallBack != null) 
                                                            myCallBack.returnStatus(false);
                                                     return true;
                                    }
                            		}));
                                final Handler h = new Handler(){
                                        @Override
                                        public void handleMessage(Message msg) {
                                                    super.handleMessage(msg);
                                                    if(DialogManager.isProgressShowing(dialogFlag.get())) { 
                                                           DialogManager.closeDialog(dialogFlag.get());
                                                                     if(myCallBack != null) 
                                                                             myCallBack.returnStatus(false);
                                                             }
                                                       }
                                        };
                                     Timer t = new Timer();
                                     t.schedule(new TimerTask() {
                                                @Override
                                                         public void run() {
                                                                   h.sendEmptyMessage(0);
                                                         }
                                                 },Integer.parseInt(NetConfig.getStringConfig("hideColorRing", "10"))*1000);
                                } catch (Exception e) {
                                                 if(myCallBack != null) 
                                                         myCallBack.returnStatus(false);
                                     		  e.printStackTrace();
                                        }
                        }});
		}
	}
	public static Timer timerMsg;
}

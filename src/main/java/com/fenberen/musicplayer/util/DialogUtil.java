/*
 * Static helpers that show and dismiss the app's shared dialogs. One static reference is kept per
 * dialog kind (text, mobile input, purchase). Each show method builds a new dialog only when none
 * of that kind is showing, so a request made while one is visible is silently dropped. The
 * ring-ordering flow first checks whether the action is allowed and whether the user's CRBT flag
 * is set, then queries ring status asynchronously and builds the order dialog from the first
 * returned product. The open-CRBT, login and bind-phone prompts all go through showDialog and act
 * only in their OK callbacks.
 */
package com.fenberen.musicplayer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.model.ColourRingProduct;
import com.fenberen.musicplayer.model.ZXUser;
import com.fenberen.musicplayer.view.CommonMobileDialog;
import com.fenberen.musicplayer.view.CommonTextDialog;
import com.fenberen.musicplayer.view.PurchaseDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class DialogUtil {
	/**
	 * One slot shared by every method that shows a CommonTextDialog. A new text dialog replaces
	 * the reference, and the cancel method dismisses whichever one is held.
	 */
	public static CommonTextDialog mCommonTextDialog;
	
	/**
	 * Last mobile-input dialog created; it is checked only to block a second one while it is
	 * showing.
	 */
	private static CommonMobileDialog mCommonMobileDialog;
	
	/**
	 * Last purchase dialog, shared by showPurchaseDialog and cancelPurchaseDialog.
	 */
	private static PurchaseDialog mPurchaseDialog;
	
	public static void showNotCrbtDialog(final Activity m_context, final PlayModel playModel, CommonTextDialog.DialogCallBack mDialogCallBack) {
		if (mCommonTextDialog == null || !mCommonTextDialog.isShowing()) {
			// Passes null as the second text line, so only the title and the not-a-ring-user tip
			// are shown.
			mCommonTextDialog = new CommonTextDialog(m_context, m_context.getResources().getString(R.string.tips_text), m_context.getResources().getString(R.string.not_ringuser_tips), null, mDialogCallBack);
			mCommonTextDialog.show();
		}
	}
	
	public static void showOrderRingDialog(final Activity m_context, final PlayModel playModel, CommonTextDialog.DialogOrderingCallBack mDialogCallBack) {
		if (mCommonTextDialog == null || !mCommonTextDialog.isShowing()) {
			// When PlayUtil.isCanDo rejects the action the method returns with no dialog and no
			// message of its own.
			if(!PlayUtil.isCanDo(m_context)) {
				return;
			}
			// A null last user skips this check and goes on to the ring query. A user whose CRBT
			// flag is false gets the open-CRBT prompt instead.
			if(ZXUserUtil.getLastUser() !=null && !ZXUserUtil.getLastUser().isCRBTUser()){
				showOpenCBRT(m_context);
				return;
			}
			// The status query runs only for a model with no flag and a positive resID; any other
			// model shows nothing.
			if(playModel!=null && playModel.flag==null && playModel.resID>0){
				// The callback runs later, so the not-showing check above was made before the
				// query, not when the dialog is built.
				ColourRingBussnesUtil.queryRingStatus(m_context, playModel, new ColourRingBussnesUtil.GetRingStatusCallBack(){

					@Override
					public void getRingStatus(String result) {
						try {
							// A null or empty result shows nothing.
							if(result!=null && !result.equals("")){
								JSONObject retObj = new JSONObject(result);
								// "0000" is the success code; any other code gives the "resource
								// does not support ring ordering" toast.
								if (retObj.getString("code").equals("0000")) {
									ArrayList<ColourRingProduct> list = JsonParser.parseMusicProducts(retObj);
									if(list.size()<1){
										AppUtils.showToast(m_context, "该资源不支持彩铃订购！");
									} else if(list.get(0).bizType == 1) {
										// The price is divided by 100 before it is placed between
										// the two price strings; for example, a price of 500
										// becomes 5. The third line adds the product's
										// invalidTime, and the product itself goes to the dialog
										// for the order callback.
										mCommonTextDialog = new CommonTextDialog(m_context, m_context.getResources().getString(R.string.tips_text), m_context.getResources().getString(R.string.orderring_text_pre) + playModel.musicName+ m_context.getResources().getString(R.string.orderring_text), m_context.getResources().getString(R.string.ringprice_text1)+(list.get(0).price/100)+m_context.getResources().getString(R.string.ringprice_text2),
												m_context.getResources().getString(R.string.ringprice_text3)+list.get(0).invalidTime,
												mDialogCallBack, list.get(0));
										mCommonTextDialog.show();
									}
								} else {
									AppUtils.showToast(m_context, "该资源不支持彩铃订购！");
								}
							}
						} catch(Exception e){
							e.printStackTrace();
						}
					}
				});
			}
		}
	}
	
	/**
	 * Generic two-line text dialog; any dialog already in the shared text slot that is showing
	 * blocks it.
	 */
	public static void showDialog(final Context m_context,String tittle, String text1, String text2, CommonTextDialog.DialogCallBack mDialogCallBack) {
		if(mCommonTextDialog == null || !mCommonTextDialog.isShowing()) {
			mCommonTextDialog = new CommonTextDialog(m_context,tittle,text1,text2,mDialogCallBack);
			mCommonTextDialog.show();
		}
	}
	
	/**
	 * Phone-number input dialog; its result goes to the caller's callback.
	 */
	public static void showMobileInputDialog(final Context m_context,String tittle, CommonMobileDialog.DialogCallBack mDialogCallBack) {
		if(mCommonMobileDialog == null || !mCommonMobileDialog.isShowing()) {
			mCommonMobileDialog = new CommonMobileDialog(m_context,tittle,mDialogCallBack);
			mCommonMobileDialog.show();
		}
	}
	
	/**
	 * Variant that places a caller-supplied view under the title, with a callback.
	 */
	public static void showDialog(final Context m_context,String tittle, View view, CommonTextDialog.DialogCallBack mDialogCallBack) {
		if(mCommonTextDialog == null || !mCommonTextDialog.isShowing()) {
			mCommonTextDialog = new CommonTextDialog(m_context,tittle,view,mDialogCallBack);
			mCommonTextDialog.show();
		}
	}
	
	/**
	 * Same as above but with no callback.
	 */
	public static void showDialog(final Context m_context,String tittle, View view) {
		if(mCommonTextDialog == null || !mCommonTextDialog.isShowing()) {
			mCommonTextDialog = new CommonTextDialog(m_context,tittle,view);
			mCommonTextDialog.show();
		}
	}
	
	/**
	 * Prompt to open CRBT, with the title, message and price text fixed in this method.
	 */
	public static void showOpenCBRT(final Context m_context){
		showDialog(m_context, "温馨提示", "开通彩铃，任意设置个性彩铃。", "资源:5元/月", new CommonTextDialog.DialogCallBack() {
			
			@Override
			public void callBackOk() {
				// OK sends the open request through the app controller; the reply arrives in the
				// listener below.
				ImusicApplication.getInstance().getController().openCRBT(new OnHttpPostListener() {
					
					@Override
					public void onHttpRespondContent(int what, int code, String content) {
						// Non-200 responses and empty bodies are ignored without a message.
						if(code == 200){
							if(content!=null && !content.equals("")){
								try {
									JSONObject obj = new JSONObject(content);
									// On success the stored last user is marked as a CRBT user and
									// saved, so the check in showOrderRingDialog passes next time.
									// This path relies on getLastUser returning a user.
									if(obj.optString("code").equals("0000")){
										ZXUser user = ZXUserUtil.getLastUser();
										user.setCRBTUser(true);
										ZXUserUtil.save(user);
										AppUtils.showToast(m_context, m_context.getResources().getString(R.string.open_crbt_success));
									} else { 
										// On failure the server's desc text is shown as the toast.
										AppUtils.showToast(m_context, obj.optString("desc"));
									}
								} catch (Exception e) {
								}
							}
						}
					}
					
					@Override
					public void onException(int what, Exception e) {
						// Network exceptions show the no-network hint.
						AppUtils.showToast(m_context, m_context.getResources().getString(R.string.hint_no_network));
					}
				});
			}
			
			@Override
			public void callBackCancel() {
				
			}

			
		});
	}
	
	/**
	 * Login prompt; OK asks the app's bound service for the intent of an add-account screen.
	 */
	public static void showGoToLogin(final Context m_context){
		showDialog(m_context, "温馨提示", "使用该功能，请先登录。", "是否跳转到登录页面？", new CommonTextDialog.DialogCallBack() {
			
			@Override
			public void callBackOk() {
				// With no service, the user is told to install the account app and log in.
				if(ImusicApplication.getInstance().getMyService()!=null){
					try{
						// The intent is read from the "intent" entry of the object the service
						// returns. Any exception, including a null intent, ends in the same toast
						// as a missing service.
						Intent intent = (Intent) ImusicApplication.getInstance().getMyService().startAddAccountActivity().getParcelable("intent");
						
						// Marks the caller of the launched screen with an "invoker" extra.
						intent.putExtra("invoker", "imsuic");
						m_context.startActivity(intent);
					} catch (Exception e) { 
						e.printStackTrace();
						AppUtils.showToast(m_context, "请您先安装中兴账号通，并登陆。");
					}
				} else {
					AppUtils.showToast(m_context, "请您先安装中兴账号通，并登陆。");
				}
			}
			@Override
			public void callBackCancel() {
				
			}
			
		});
	}
	
	/**
	 * Same flow as showGoToLogin, but it opens the add-mobile screen to bind a phone number.
	 */
	public static void showGoBindPhone(final Context m_context){
		showDialog(m_context, "温馨提示", "使用该功能，请绑定手机号码。", "是否绑定手机号码?", new CommonTextDialog.DialogCallBack() {
			
			@Override
			public void callBackOk() {
				if(ImusicApplication.getInstance().getMyService()!=null){
					try{
						Intent intent = (Intent) ImusicApplication.getInstance().getMyService().startAddMobileActivity().getParcelable("intent");
						
						intent.putExtra("invoker", "imsuic");
						m_context.startActivity(intent);
					} catch (Exception e) { 
						e.printStackTrace();
						AppUtils.showToast(m_context, "请您先安装中兴账号通，并登陆。");
					}
				} else {
					AppUtils.showToast(m_context, "请您先安装中兴账号通，并登陆。");
				}
			}
			@Override
			public void callBackCancel() {
				
			}
			
		});
	}
	
	/**
	 * purchaseType is passed through to PurchaseDialog unchanged.
	 */
	public static void showPurchaseDialog(final Context m_context,final PlayModel playModel,PurchaseDialog.DialogCallBack mDialogCallBack, String purchaseType) {
		if(mPurchaseDialog == null || !mPurchaseDialog.isShowing()) {
			mPurchaseDialog = new PurchaseDialog(m_context,purchaseType,playModel,mDialogCallBack);
			mPurchaseDialog.show();
		}
	}
	
	public static void cancelPurchaseDialog(){
		// Any exception from the check or dismiss is logged rather than thrown to the caller.
		try {
			if(mPurchaseDialog!=null && mPurchaseDialog.isShowing()){
				mPurchaseDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public static void cancelCommonTextDialog(){
        // Dismisses only the text dialog held in the shared slot.
        try {
            if(mCommonTextDialog!=null && mCommonTextDialog.isShowing()){
                mCommonTextDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}

/*
 * Screen for sending one resource, identified by resId, parentId and resType, to a phone number as
 * a gift (type 1) or a recommendation (type 2). show() packs these values into intent extras,
 * which onCreate reads back before building the views. initView then asks the server for greeting
 * phrases to fill the spinner. Picking a phrase rebuilds the wish text while keeping what the user
 * typed before and after it, which the TextWatcher tracks in four shared fields. The title bar's
 * confirm icon calls sendOut. It checks the network and the number, then picks one of four request
 * methods by type and resType, and most outcomes end by closing the screen.
 */
package com.telmerex.imusic.controller.myself;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.ProgressBaseActivity;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.util.JSONUtil;
import com.telmerex.imusic.view.titleBar.MenuItem;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdCrPresentLocal;
import com.telmerex.net.imusic.CmdGetPresentCommendList;
import com.telmerex.net.imusic.CmdResCommend;
import com.telmerex.net.imusic.CmdResPresentLocal;
import com.telmerex.net.imusic.crbt.CmdCrCommend;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.util.DialogManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐或赠送
 */
public class CommendOrPresent extends ProgressBaseActivity{
    private EditText nickName;
    private EditText phoneNumber;
    private Spinner spinner;
    private ImageView phoneContact;
    private EditText writeWish;

    /**
     * Read from the launch intent in getIntentData; both ids default to 0 when the extra is
     * absent.
     */
    private long resId;//资源id
    private long parentId;//专辑id
    /**
     * Values handled here: 2 and 5 as gift-able resources, 4 for both paths, 33 only for
     * recommending; the default when absent is 5.
     */
    private int resType;//资源类型
    private int type;//1 赠送 2 推荐
    
    // 防止快速点击
    private long lastClickCTBTTime ;
    
    /**
     * Text the user typed after the picked phrase, which is kept when another phrase is picked.
     */
    private String cachWishEnd = "";
    /**
     * Text the user typed before the picked phrase.
     */
    private String cachWishStard = "";
    /**
     * Index in the wish text where the suffix is taken to start. A spinner pick sets it to the
     * phrase length, and edits before it shift it.
     */
    private int wishLength = 0;
    /**
     * Length of the user-typed prefix, which is cachWishStard's length.
     */
    private int wishPreLength = 0;
    
    private List<String> presentCommendList = new ArrayList<String>();
    
    /**
     * The extra keys written here must match those read in getIntentData, initTitleBar and
     * getTitleString.
     */
    public static void show(Context context,String title,int type,long resId,long parentId,int resType) {
    	Intent intent = new Intent(context,CommendOrPresent.class);
    	intent.putExtra("title", title);
    	intent.putExtra("type", type);
    	intent.putExtra("resid", resId);
    	intent.putExtra("parentid", parentId);
    	intent.putExtra("restype", resType);
    	context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before getIntentData and initView run, since initView calls
        // findViewById. getIntentData must run first because initView branches on type.
        setContentView(R.layout.commend_present);
        getIntentData();
        initView();
    }

    private void getIntentData(){
    	Intent intent = getIntent();
    	// Defaults are gift (1) and resource type 5 when the caller left the extras out.
    	type = intent.getIntExtra("type", 1);
    	resId = intent.getLongExtra("resid", 0);
    	parentId = intent.getLongExtra("parentid", 0);
    	resType = intent.getIntExtra("restype", 5);
    }
    
    private void initView(){
    	// Any type other than 2 is shown as a gift and loads phrase list 1.
    	if(type == 2){
    		((TextView)findViewById(R.id.towho_text)).setText("推荐给谁:");
    		getPresentCommendList(2);
    	}else{
    		((TextView)findViewById(R.id.towho_text)).setText("赠送给谁:");
    		getPresentCommendList(1);
    	}
    	nickName = (EditText)findViewById(R.id.nickname_edit);
    	phoneNumber = (EditText)findViewById(R.id.towho_edit);
    	spinner = (Spinner)findViewById(R.id.wish_spinner);
        phoneContact = (ImageView)findViewById(R.id.towho_btn);
        phoneContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhoneBook();
			}
		});
    	writeWish = (EditText)findViewById(R.id.write_wish);
    	// Keeps cachWishStard and cachWishEnd in step with manual edits so a later spinner pick
    	// can put the phrase between them.
    	writeWish.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				//中间添加
				if(start < wishLength && count < wishLength) {
					// Edit inside the phrase or prefix region: the suffix start moves by the net
					// change. Example: with phrase "Happy" (wishLength 5), typing "A" at position
					// 0 gives wishLength 6 and, through the next branch, wishPreLength 1 and
					// prefix "A".
					wishLength += (count - before);
					// An insertion at or before the prefix end grows the prefix and re-slices it
					// from the new text.
					if(start <= wishPreLength && count > 0){
						wishPreLength += count;
						if(wishPreLength > 0) cachWishStard = s.subSequence(0, wishPreLength).toString();
						else {
							cachWishStard = "";
							wishPreLength = 0;
						}
					}
					// A deletion inside the prefix shrinks it. A count at or below zero clears the
					// cached prefix.
					if(start < wishPreLength && before > 0){
						wishPreLength += -before;
						if(wishPreLength > 0) cachWishStard = s.subSequence(0, wishPreLength).toString();
						else {
							cachWishStard = "";
							wishPreLength = 0;
						}
					}
				}
				
				// An edit at or past the suffix start re-slices everything from wishLength to the
				// end as the suffix. Example: "AHappy" plus "!" at 6 stores "!".
				if(start >= wishLength && s.length() > 0){
					cachWishEnd = s.subSequence(wishLength, s.length()).toString();
				}
				
				// Clearing the field resets all tracking, so the next pick starts with no prefix
				// or suffix.
				if (TextUtils.isEmpty(s)) {
					cachWishEnd = "";
					cachWishStard = "";
					wishPreLength = 0;
					wishLength = 0;
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
    }
    
    /**
     * 读取祝福语
     */
    private void getPresentCommendList(Integer type){
    	// The request type chooses between the gift and recommend phrase lists.
    	CmdGetPresentCommendList cmd = new CmdGetPresentCommendList();
    	cmd.request.type = type;
    	NetworkManager.getInstance().connector(this, cmd,new QuietHandler(this){
			@Override
			protected void networkEnd(Object resObj) {
				CmdGetPresentCommendList cmd = (CmdGetPresentCommendList) resObj;
				// Replaces the list with the server's result, which then backs the spinner
				// adapter.
				presentCommendList = cmd.response.result;
				ArrayAdapter<String> spinneradapter = new ArrayAdapter<String>(CommendOrPresent.this, R.layout.i_spinner_item, presentCommendList);
				spinneradapter.setDropDownViewResource(R.layout.i_spinner_item_list);
				spinner.setAdapter(spinneradapter);
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// The suffix start becomes the new phrase length, and the text becomes
						// prefix + phrase + suffix. This setText also runs through the watcher
						// above.
						wishLength = parent.getItemAtPosition(position).toString().length();
						writeWish.setText(cachWishStard+parent.getItemAtPosition(position).toString()+cachWishEnd);
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}
			@Override
			protected void networkError(Object resObj, String error, String errorDesc) {
				// Uses the server's error text when present, otherwise a generic network-failure
				// message.
				AppUtils.showToast(context, TextUtils.isEmpty(errorDesc) ? "联网失败" : errorDesc);
			}
		});
    }
    
    /**
     * Called only from the title bar's confirm icon. It returns early with a toast if there is no
     * connection or the trimmed number is not 8 to 16 characters.
     */
    protected void sendOut(){
        if(!NetConfig.isNetworkConnectivity(this)){
            AppUtils.showToast(this, "网络不可用！");
            return ;
        }

        // Only the length of the number is checked. Its characters are not, so any 8–16 character
        // text passes.
        String mobile = phoneNumber.getText().toString().trim();
        // check mobile number
        if (mobile.length() < 8 || mobile.length() > 16) {
        	AppUtils.showToast(this, "号码不正确！");
            return;
        }

        String name = nickName.getText().toString().trim();
        String message = writeWish.getText().toString().trim();
        // Examples: type 1 with resType 4 goes to presentCring, and with resType 33 it is refused
        // by a toast. Type 2 with resType 5 goes to commendRes.
        if(type == 1){
        	switch (resType) {
			case 2: 	//振铃
			case 5: 	//歌曲
				presentRes(mobile,message,name);
				break;
			case 4:		//彩铃
				presentCring(mobile,message,name);
				break;
			default:
				AppUtils.showToast(this, "此类型资源不能赠送！");
				break;
			}
        }else{
        	switch (resType) {
			case 4:		//彩铃
			case 33:	//音乐盒
				commendCring(mobile,message,name);
				break;
			default:
				commendRes(mobile,message,name);
				break;
			}
        }
	}
    
    /**
     * 赠送彩铃
     * @param mobile
     * @param message
     * @param name
     */
    private void presentCring(String mobile,String message,String name){
    	// Drops a tap that comes within 1000 ms of the last one and also refreshes the timestamp.
    	// Taps at 0, 600 and 1400 ms therefore send only once, because 1400 is 800 ms after 600.
    	if(System.currentTimeMillis() - lastClickCTBTTime < 1000L){
    		lastClickCTBTTime = System.currentTimeMillis();
    		return ;
    	}
    	lastClickCTBTTime = System.currentTimeMillis();
    	// Dialog handles are held in AtomicReferences so the anonymous handler, which needs final
    	// captures, can read and set them.
    	final AtomicReference<String> localProgressFlag = new AtomicReference<String>();
    	localProgressFlag.set(DialogManager.showProgressDialog(this,
				"正在赠送,请您稍等...", null));
    	final AtomicReference<String> localDialogFlag = new AtomicReference<String>();
    	CmdCrPresentLocal cmd = new CmdCrPresentLocal();
    	cmd.request.resId = resId;
    	cmd.request.parentId = parentId;
    	cmd.request.nickName = name;
    	cmd.request.phone = mobile;
    	cmd.request.message = message;
    	NetworkManager.getInstance().connector(this, cmd,new QuietHandler(this){
			@Override
			protected void networkEnd(Object resObj) {
				// Acts only while this request's progress dialog is still showing, so a response
				// after it was dismissed is ignored.
				if (DialogManager.isProgressShowing(localProgressFlag.get())) {
					CmdCrPresentLocal cmdPurchase = (CmdCrPresentLocal) resObj;
					// Closes the activity only when the dialog reports JSON whose "type" is
					// "finish". Empty params or other types keep the screen open.
					DialogManager.LocalCallInterface listenerCancel = new DialogManager.LocalCallInterface() {
						@Override
						public void onFinished(String params) {
							try {
								if( !TextUtils.isEmpty(params)){
									JSONObject jsonObject = new JSONObject(params);
									String type = JSONUtil.getString(jsonObject, "type",null);
									if("finish".equals(type)){
										finish();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onFailed() {
						}
					};
					// The result dialog is opened before the progress dialog is closed, and it
					// shows the server's result text.
					localDialogFlag.set(DialogManager.showLocalDialog(context, cmdPurchase.response.result, false, false, listenerCancel));
					DialogManager.closeDialog(localProgressFlag.get());
				}
			}
			@Override
			protected void networkError(Object resObj, String error, String errorDesc) {
				// On error it still tries to show the server's result text. If reading it throws,
				// it falls back to a toast with the error description.
				if (DialogManager.isProgressShowing(localProgressFlag.get())) {
					try {
						CmdCrPresentLocal cmdPurchase = (CmdCrPresentLocal) resObj;
						localDialogFlag.set(DialogManager.showLocalDialog(context, cmdPurchase.response.result, false, false, null));
					} catch (Exception e) {
						e.printStackTrace();
						AppUtils.showToast(context, TextUtils.isEmpty(errorDesc) ? "联网失败" : errorDesc);
					}

					DialogManager.closeDialog(localProgressFlag.get());
				}
			}
		});
    }
    
    /**
     * 推荐彩铃和音乐盒
     * @param mobile
     * @param message
     * @param name
     */
    private void commendCring(String mobile,String message,String name){
    	// Unlike the gift methods, there is no progress dialog or tap guard here, and every
    	// outcome, success or error, finishes the activity.
    	CmdCrCommend cmd = new CmdCrCommend();
    	cmd.request.resId = resId;
    	cmd.request.parentId = parentId;
    	cmd.request.nickName = name;
    	cmd.request.phone = mobile;
    	cmd.request.message = message;
    	NetworkManager.getInstance().connector(this, cmd,new QuietHandler(this){
			@Override
			protected void networkEnd(Object resObj) {
				// Only resTypes 4 and 33 reach here from sendOut, so anything other than 4 is
				// labeled as the music box.
				String recmdTargetName = "音乐盒";
				if (resType == 4) {
					recmdTargetName = "彩铃";
				}
				if(resObj instanceof CmdCrCommend){
					CmdCrCommend cmdRes = (CmdCrCommend)resObj;
					String result = cmdRes.response.resInfo;
					// If the server gave no message, one is built from resCode, where "0" means
					// success and anything else means failure, and formatted with the label.
					if (TextUtils.isEmpty(result)) {
						if ("0".equals(cmdRes.response.resCode)) {
							result = "%s推荐成功";
						} else {
							result = "%s推荐失败";
						}
						result = String.format(result, recmdTargetName);
					}
					AppUtils.showToast(context, result);
					finish();
				}else{
					AppUtils.showToast(context, String.format("%s推荐失败", recmdTargetName));
					finish();
				}
			}
			@Override
			protected void networkError(Object resObj, String error, String errorDesc) {
				AppUtils.showToast(context, TextUtils.isEmpty(errorDesc) ? "联网失败" : errorDesc);
				finish();
			}
		});
    }
    
    /**
     * 赠送歌曲和振铃
     * @param mobile
     * @param message
     * @param name
     */
    private void presentRes(String mobile,String message,String name){
    	// Same flow as presentCring, except that resType is also sent and there is no double-tap
    	// guard.
    	final AtomicReference<String> localProgressFlag = new AtomicReference<String>();
    	localProgressFlag.set(DialogManager.showProgressDialog(this,
				"正在赠送,请您稍等...", null));
    	final AtomicReference<String> localDialogFlag = new AtomicReference<String>();
    	CmdResPresentLocal cmd = new CmdResPresentLocal();
    	cmd.request.resId = resId;
    	cmd.request.parentId = parentId;
    	cmd.request.resType = resType;
    	cmd.request.nickName = name;
    	cmd.request.phone = mobile;
    	cmd.request.message = message;
    	NetworkManager.getInstance().connector(this, cmd,new QuietHandler(this){
			@Override
			protected void networkEnd(Object resObj) {
				if (DialogManager.isProgressShowing(localProgressFlag.get())) {
					CmdResPresentLocal cmdPurchase = (CmdResPresentLocal) resObj;
					DialogManager.LocalCallInterface listenerCancel = new DialogManager.LocalCallInterface() {
						@Override
						public void onFinished(String params) {
							try {
								if( !TextUtils.isEmpty(params)){
									JSONObject jsonObject = new JSONObject(params);
									String type = JSONUtil.getString(jsonObject, "type",null);
									if("finish".equals(type)){
										finish();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onFailed() {
						}
					};
					localDialogFlag.set(DialogManager.showLocalDialog(context, cmdPurchase.response.result, false, false, listenerCancel));
					DialogManager.closeDialog(localProgressFlag.get());
				}
			}
			@Override
			protected void networkError(Object resObj, String error, String errorDesc) {
				if (DialogManager.isProgressShowing(localProgressFlag.get())) {
					try {
						CmdResPresentLocal cmdPurchase = (CmdResPresentLocal) resObj;
						localDialogFlag.set(DialogManager.showLocalDialog(context, cmdPurchase.response.result, false, false, null));
					} catch (Exception e) {
						e.printStackTrace();
						AppUtils.showToast(context, TextUtils.isEmpty(errorDesc) ? "联网失败" : errorDesc);
					}

					DialogManager.closeDialog(localProgressFlag.get());
				}
			}
		});
    }
    
    /**
     * 推荐歌曲等其他资源
     * @param mobile
     * @param message
     * @param name
     */
    private void commendRes(String mobile,String message,String name){
    	// Covers recommendations of every resType except 4 and 33. The fallback messages always
    	// use the song wording.
    	CmdResCommend cmd = new CmdResCommend();
    	cmd.request.resId = resId;
    	cmd.request.parentId = parentId;
    	cmd.request.resType = resType;
    	cmd.request.nickName = name;
    	cmd.request.phone = mobile;
    	cmd.request.message = message;
    	NetworkManager.getInstance().connector(this, cmd,new QuietHandler(this){
			@Override
			protected void networkEnd(Object resObj) {
				if(resObj instanceof CmdResCommend){
					CmdResCommend cmdRes = (CmdResCommend)resObj;
					String result = cmdRes.response.resInfo;
					if (TextUtils.isEmpty(result)) {
						if ("0".equals(cmdRes.response.resCode)) {
							result = "歌曲推荐成功";
						} else {
							result = "歌曲推荐失败";
						}
					}
					AppUtils.showToast(context, result);
					finish();
				}else{
					AppUtils.showToast(context, "歌曲推荐失败");
					finish();
				}
			}
			@Override
			protected void networkError(Object resObj, String error, String errorDesc) {
				AppUtils.showToast(context, TextUtils.isEmpty(errorDesc) ? "联网失败" : errorDesc);
				finish();
			}
		});
    }
    
    // 打开手机通讯录
    private void showPhoneBook() {
        // Request code 100 must match the case in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled picks are ignored. A failed lookup is logged and leaves the number field
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    try {
                        phoneNumber.setText(getPhoneNumber(this, data));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Takes the picked contact's _id, then reads DATA1 from the first phone row for that
     * contact_id with hyphens removed. It returns "" when the contact or phone row is missing or a
     * query throws.
     */
    public String getPhoneNumber(Context context, Intent data) {
        Uri contactData = data.getData();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(contactData, null, null, null, null);
        String number = "";
        try {
            if (cursor.moveToFirst()) {
                String[] fields = new String[1];
                fields[0] = ContactsContract.Data.DATA1;
                String contactId = cursor.getString(cursor.getColumnIndex("_id"));
                Cursor phoneCursor = resolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, fields,
                        "contact_id=?", new String[] {contactId}, null);
                if (phoneCursor.moveToFirst()) {
                    number = phoneCursor.getString(0).trim();
                    number = checkUnuseLink(number);
                }
                if (phoneCursor != null) {
                    phoneCursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return number;
    }

    // 去掉号码中的"-"
    private String checkUnuseLink(String str){
        // Splits on every "-" and joins the pieces, so "12-34-5" becomes "12345".
        StringBuffer sb = new StringBuffer();
        String[] splits = str.split("-");
        for(int i = 0;i < splits.length;i++){
            sb.append(splits[i]);
        }
        return sb.toString();
    }
    
    @Override
	public void initTitleBar(TitleBar titleBar) {
		// A non-blank title extra wins. Otherwise the title is built from type and resType.
		String title = getIntent().getStringExtra("title");
		if(title != null && title.trim().length() > 0){
			titleBar.setTitle(title);
		}else{
			titleBar.setTitle(getTitleString());
		}
		// The confirm icon is the only trigger for sendOut.
		titleBar.addIcon("确定", new MenuItem.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(MenuItem item) {
				sendOut();
			}
		});
	}
    
    /**
     * 根据资源类型返回标题
     * @return
     */
    private String getTitleString(){
		String title = "";
    	// Rereads the extras with the same defaults as getIntentData, overwriting type and
    	// resType. Example: type 2 with resType 33 gives the recommend-music-box title. An unknown
    	// resType leaves only the verb.
    	type = getIntent().getIntExtra("type", 1);
		resType = getIntent().getIntExtra("restype", 5);
		if(type == 1){
			title = "赠送";
		}else{
			title = "推荐";
		}
		switch (resType) {
		case 2: 	//振铃
			title += "振铃";
			break;
		case 5: 	//歌曲
			title += "歌曲";
			break;
		case 4:		//彩铃
			title += "彩铃";
			break;
		case 33:	//音乐盒
			title += "音乐盒";
			break;
		default:
			break;
		}
		return title;
    }
    
    @Override
    public void onBackPressed() {
    	try {
			// Hides the soft keyboard through the nickname field's window token before the usual
			// back handling. Failures are only logged, so back still works.
			InputMethodManager inputmanager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);     
			inputmanager.hideSoftInputFromWindow(nickName.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	super.onBackPressed();
    }
}

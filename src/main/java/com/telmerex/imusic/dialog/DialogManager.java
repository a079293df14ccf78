/*
 * Builds and shows the app's dialogs: alerts, lists, download progress, ring and colour-ring
 * preview players, server-described action dialogs and progress spinners. Every MyDialog and
 * LocalProgressDialog registers itself in a static map under a random UUID. The show methods
 * return that key, so callers can later close the dialog with closeDialog or test it with
 * isProgressShowing. Server-described dialogs (DialogElement) are rendered by LocalDialog, whose
 * buttons run CrLocalClickListener. An http button fetches another dialog over the network behind
 * a spinner, and a shared 15-second Timer closes that spinner if no answer comes. Most show
 * methods call show() only when the context is an Activity that is not finishing.
 */
package com.telmerex.imusic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.DownloadFileUtil;
import com.telmerex.globalLibrary.util.FileUtil;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.fenberen.musicplayer.util.PhoneUtil;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.FeeManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.skin.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.util.JSONUtil;
import com.telmerex.imusic.utils.MsgManager;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.imusic.utils.DataConvertUtil;
import com.telmerex.imusic.view.DlgExtButton;
import com.telmerex.imusic.view.DlgListView;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.imusic.CmdGetDialog;
import com.telmerex.net.imusic.CmdSmsSubscribeFeedback;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.DialogElement;
import com.telmerex.net.imusic.element.RingBox;
import com.telmerex.net.imusic.element.Song;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.util.RingAbilityUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogManager {
	
	/**
	 * Maps each dialog's UUID key to the dialog. Entries are added by the MyDialog and
	 * LocalProgressDialog constructors and removed by MyDialog.dismiss and closeDialog; a
	 * LocalProgressDialog entry stays until closeDialog runs.
	 */
	private static final Map<String, Dialog> dialogCache = new HashMap<String, Dialog>();
	
	/**
	 * Set to true by CrLocalClickListener.doDownload once a download has been handed to
	 * DownloadManager.
	 */
	public static boolean isMsg;
	
	/**
	 * Shared 15-second timeout for the spinners of doSms and doCmdGetDialog. Each new request
	 * cancels the previous timer, so only the latest request can time out.
	 */
	static Timer timer;
	/**
	 * Created on the clicking thread by CrLocalClickListener.onClick. The Timer thread posts to
	 * it, so the spinner is closed on that thread rather than on the Timer thread.
	 */
	static Handler timerHandler;
	/**
	 * Holds the cache key of the latest spinner that the timer or a network reply should close; it
	 * is replaced with each new request.
	 */
	static AtomicReference<String> localProgressFlag;

	/**
	 * Callback for a dialog button. Returning true lets MyDialog close the dialog after the
	 * callback; returning false leaves closing to the callback itself.
	 */
	public interface IClickListener {
		boolean click(Dialog dialog, View view);
	}
	
	/**
	 * Item callback for showListDialog: receives the tapped row view, its position, the list
	 * string and the row's tag (0 for every row the adapter builds). Returning true closes the
	 * dialog.
	 */
	public interface IListItemClickListener {
		boolean click(View view, int position, Object data, int tag);
	}

	/**
	 * Result of a server-described action. onFinished carries a result string, which may be null
	 * as doWebUrl passes it; onFailed signals that there is no result.
	 */
	public interface LocalCallInterface {
		public void onFinished(String url);

        public void onFailed();
	}
	
	/**
	 * Adds raw key handling for showProgressDialogKey, whose key listener returns the result of
	 * onKey.
	 */
	public static interface KeyLocalCallInterface extends LocalCallInterface{
		
		boolean onKey(int keyCode, KeyEvent event);
	}

	/**
	 * Dialog that uses the dialog_default layout as a frame holding a title, a message, a content
	 * area, and an OK and a cancel button. The constructor caches the dialog under a random key
	 * kept in dialog_flag.
	 */
	public static class MyDialog extends Dialog {
		protected View mView;
		public String dialog_flag;
		
		public void setDialog_flag(String dialog_flag) {
			this.dialog_flag = dialog_flag;
		}

		public MyDialog(Context context) {
			super(context, R.style.dialog);
			init();
		}

		/**
		 * The title feature must be dropped before any content is set. super.setContentView
		 * installs the frame, because this class's own setContentView only fills the inner content
		 * area.
		 */
		private void init() {
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			mView = LayoutInflater.from(getContext()).inflate(
					R.layout.dialog_default, null);
			super.setContentView(mView);
			dialog = this;
			// dialog_flag is still null while the constructor runs, so a fresh UUID becomes the
			// cache key.
			if(TextUtils.isEmpty(dialog_flag)) dialog_flag=UUID.randomUUID().toString();
				dialogCache.put(dialog_flag, this); 
		}

		/**
		 * The cache entry goes with the dialog however it is closed (closeDialog, a button that
		 * dismisses it, the back key), so the cache keeps no closed dialog and its Activity.
		 */
		@Override
		public void dismiss() {
			super.dismiss();
			dialogCache.remove(dialog_flag);
		}

		/**
		 * Keeps the frame and swaps only the inner dialogCententView content, so the title and
		 * buttons remain; before mView exists the call does nothing.
		 */
		@Override
		public void setContentView(View view) {
			if (mView != null) {
				LinearLayout layout = (LinearLayout) mView
						.findViewById(R.id.dialogCententView);
				layout.removeAllViews();
				layout.addView(view);
			}
		}

		public View getDialogView() {
			return mView;
		}

		/**
		 * A null or empty title leaves the layout's default title text.
		 */
		@Override
		public void setTitle(CharSequence title) {
			if (mView != null && !TextUtils.isEmpty(title)) {
				TextView txt = (TextView) mView
						.findViewById(R.id.dialogTitleText);
				txt.setText(title);
			}
		}

		/**
		 * The touch listener returns false, so it never blocks the click. When the callback
		 * returns true, cancel runs the overridden dismiss and removes the cache entry, and
		 * closeDialog is then called as well.
		 */
		public void setCancelButton(String text,
				final IClickListener onClickListener) {
			if (mView != null) {
				View btnCancel = mView.findViewById(R.id.btnCancel);
				btnCancel.setOnTouchListener(touchlistener);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean cancel = true;
						if (onClickListener != null) {
							cancel = onClickListener.click(dialog, v);
						}
						if (cancel) {
							DialogManager.MyDialog.this.cancel();
							DialogManager.closeDialog(dialog_flag);
						}
					}
				});
			}
		}


		/**
		 * Same wiring as the overload above, but without a label argument.
		 */
		public void setCancelButton( final IClickListener onClickListener) {
			if (mView != null) {
				View btnCancel = mView.findViewById(R.id.btnCancel);
				btnCancel.setOnTouchListener(touchlistener);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean cancel = true;
						if (onClickListener != null) {
							cancel = onClickListener.click(dialog, v);
						}
						if (cancel) {
							DialogManager.MyDialog.this.cancel();
							DialogManager.closeDialog(dialog_flag);
						}
					}
				});
			}
		}
		
		
		/**
		 * Wires the cancel control only when text is non-empty; otherwise the control keeps any
		 * listener set earlier, such as LocalDialog's default one.
		 */
		public void setCancelButton(String text,String cancelcolor,String textColor,
				final IClickListener onClickListener) {
			if (mView != null && !TextUtils.isEmpty(text)) {
				View btnCancel = mView.findViewById(R.id.btnCancel);
				btnCancel.setOnTouchListener(touchlistener);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean cancel = true;
						if (onClickListener != null) {
							cancel = onClickListener.click(dialog, v);
						}
						if (cancel) {
							DialogManager.MyDialog.this.cancel();
							DialogManager.closeDialog(dialog_flag);
						}
					}
				});
			}
		}

		/**
		 * The dialog itself, set in init and handed to the button callbacks.
		 */
		Dialog dialog;

		/**
		 * Messages wrapped in <center> and </center> have the tags removed and the text centred;
		 * the rest is parsed as HTML. For example "<center>a <b>b</b></center>" shows "a b"
		 * centred, with b in bold. An empty message hides the message view.
		 */
		public void setMessage(String msg) {
			TextView txtMsg = (TextView) mView.findViewById(R.id.dialogMsg);
			if (mView != null && !TextUtils.isEmpty(msg)) {
				txtMsg.setVisibility(View.VISIBLE);
				if (msg.contains("<center>") && msg.contains("</center>")) {
					msg=msg.replace("<center>", "").replace("</center>", "");

					System.out.println("-----------!!!!!!msg:"+msg);
					
					LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) txtMsg
							.getLayoutParams();
					p.gravity = Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL;

					txtMsg.setLayoutParams(p);

				}
				txtMsg.setText(Html.fromHtml(msg));
			} else {
				txtMsg.setVisibility(View.GONE);
			}
		}

		
		
		/**
		 * Shows the button bar and the OK button only for non-empty text. The two-character OK
		 * label gets two spaces inserted for wider spacing; other labels show as given. A true
		 * return from the callback dismisses the dialog and calls closeDialog.
		 */
		public void setOKButton(String text,
				final IClickListener onClickListener) {
			if (mView != null && !TextUtils.isEmpty(text)) {

				String s = "确定".equals(text) ? "确  定" : text;

				mView.findViewById(R.id.buttonBar).setVisibility(View.VISIBLE);

				Button btnOK = (Button) mView.findViewById(R.id.btnOK);
				btnOK.setVisibility(View.VISIBLE);
				btnOK.setText(s);
				btnOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean dismiss = true;
						if (onClickListener != null) {
							dismiss = onClickListener.click(dialog, v);
						}
						if (dismiss) {
							DialogManager.MyDialog.this.dismiss();
							DialogManager.closeDialog(dialog_flag);
						}
					}
				});
			}
		}

	

		/**
		 * Like the two-argument setOKButton, and also colours the label text.
		 */
		public void setOKButton(String text, String color,String textColor,
				final IClickListener onClickListener) {
			if (mView != null && !TextUtils.isEmpty(text)) {

				String s = "确定".equals(text) ? "确  定" : text;

				mView.findViewById(R.id.buttonBar).setVisibility(View.VISIBLE);

				Button btnOK = (Button) mView.findViewById(R.id.btnOK);
				btnOK.setVisibility(View.VISIBLE);
				btnOK.setText(s);
				btnOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean dismiss = true;
						if (onClickListener != null) {
							dismiss = onClickListener.click(dialog, v);
						}
						if (dismiss) {
							DialogManager.MyDialog.this.dismiss();
							DialogManager.closeDialog(dialog_flag);
						}
					}
				});
				
				// 设置按钮文字的颜色
				if(textColor!=null&&textColor.length()>=6){
					// Color.parseColor needs a form such as "#336699". The length check skips null
					// and short values, but a malformed longer string makes parseColor throw.
					btnOK.setTextColor(Color.parseColor(textColor));
				}
			}
			
		}

		


		/**
		 * Hides or shows the title bar together with its divider line.
		 */
		public void setTitleVisibility(boolean show) {
			if (mView == null) {
				return;
			}
			View view = mView.findViewById(R.id.dialogTitle);
			view.setVisibility(show ? View.VISIBLE : View.GONE);
			mView.findViewById(R.id.dlgTitleSplit).setVisibility(
					show ? View.VISIBLE : View.GONE);
		}

		/**
		 * Returns false so touches continue on to the click listener.
		 */
		View.OnTouchListener touchlistener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		};
	}

	/**
	 * Builds a MyDialog with a title, a message and two buttons, and returns its cache key. The
	 * key is returned even when the dialog is not shown; the dialog then stays cached until
	 * closeDialog.
	 */
	public static String showAlertDialog(Context context, String title,
			String msg, final boolean toCancel, String btnOK,
			final IClickListener clickListener, String btnCancel,
			final IClickListener clickListener2) {
		final MyDialog dialog = createDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setOKButton(btnOK, clickListener);
		dialog.setCancelButton(btnCancel, clickListener2);
		dialog.setCancelable(toCancel);

		// With toCancel the back key is handled here and always consumed. isDown makes an
		// ACTION_UP dismiss only after this dialog saw the matching ACTION_DOWN, so a key pressed
		// before the dialog appeared does not close it on release.
		if (toCancel) {
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				boolean isDown = false;
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean bl = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						
						if (event.getAction() == KeyEvent.ACTION_UP) {
							if(isDown){
							dialog.dismiss();
							}
						} else if(event.getAction() == KeyEvent.ACTION_DOWN){
							isDown =true;
						}
						bl = true;
					}

					return bl ;
				}
			});
		}
		// The dialog is shown only for an Activity that is neither finishing nor restricted. A
		// non-Activity context is logged and the dialog is left unshown. Exceptions thrown by show
		// are printed.
		try {
			if (context != null && context instanceof Activity) {
				Activity currentActivity = (Activity) context;
				if (currentActivity != null
						&& !currentActivity.isFinishing()
						&& !currentActivity.isRestricted()) {
					dialog.show();
				}
			} else {
				Log.d("imusic",
						"currentActivity has finished when show dialog in DialogManager...");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dialog.dialog_flag;
	}

	/**
	 * Same as the eight-argument showAlertDialog, plus a listener that runs whenever the dialog is
	 * dismissed.
	 */
	public static String showAlertDialog(Context context, String title,
			String msg, final boolean toCancel, String btnOK,
			final IClickListener clickListener, String btnCancel,
			final IClickListener clickListener2,DialogInterface.OnDismissListener dismissListener) {
		final MyDialog dialog = createDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setOKButton(btnOK, clickListener);
		dialog.setCancelButton(btnCancel, clickListener2);
		if(dismissListener!=null)
			dialog.setOnDismissListener(dismissListener);
		dialog.setCancelable(toCancel);

		if (toCancel) {
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				boolean isDown = false;
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean bl = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						
						if (event.getAction() == KeyEvent.ACTION_UP) {
							if(isDown){
							dialog.dismiss();
							}
						} else if(event.getAction() == KeyEvent.ACTION_DOWN){
							isDown =true;
						}
						bl = true;
					}

					return bl ;
				}
			});
		}
		try {
			if (context != null && context instanceof Activity) {
				Activity currentActivity = (Activity) context;
				if (currentActivity != null
						&& !currentActivity.isFinishing()
						&& !currentActivity.isRestricted()) {
					dialog.show();
				}
			} else {
				Log.d("imusic",
						"currentActivity has finished when show dialog in DialogManager...");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dialog.dialog_flag;
	}

	/**
	 * Variant with colour arguments. Unlike the overloads above, its back key dismisses on any
	 * ACTION_UP, without the isDown check.
	 */
	public static String showAlertDialog(Context context, String title,
			String msg, final boolean toCancel, String btnOK,String okcolor,String okTextColor,
			final IClickListener clickListener, String btnCancel,String cancelcolor,String textColor,
			final IClickListener clickListener2) {
		final MyDialog dialog = createDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setOKButton(btnOK,okcolor,okTextColor, clickListener);
		dialog.setCancelButton(btnCancel,cancelcolor,textColor, clickListener2);
		dialog.setCancelable(toCancel);

		if (toCancel) {
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					boolean bl = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (event.getAction() == KeyEvent.ACTION_UP) {
							dialog.dismiss();
						}
						bl = true;
					}

					return bl;
				}
			});
		}
		
		// When the dialog can be cancelled, a cancel stops and clears FeeManager.timerMsg. The
		// cancel button calls cancel and so triggers this listener; the back-key listener above
		// calls dismiss, which does not run an OnCancelListener.
		if(toCancel){
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					if(FeeManager.timerMsg!=null){
						Log.e("TEST", "onCancel");
						FeeManager.timerMsg.cancel();
						FeeManager.timerMsg=null;
						}
				}
			});
		}
		
		try {
			if (context != null && context instanceof Activity) {
				Activity currentActivity = (Activity) context;
				if (currentActivity != null
						&& !currentActivity.isFinishing()
						&& !currentActivity.isRestricted()) {
					dialog.show();
				}
			} else {
				Log.d("imusic",
						"currentActivity has finished when show dialog in DialogManager...");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dialog.dialog_flag;
	}

	/**
	 * Sets isShowing, which closeDialog resets. The window is made 90% of the screen width, so
	 * 1080 pixels gives 972.
	 */
	public static MyDialog createDialog(Context context) {
		isShowing=true;
		MyDialog dialog = new MyDialog(context);
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = (int) (PhoneUtil.getInstance(context).getScreenInfo().widthPixels * 0.9);
		dialog.getWindow().setAttributes(p);
		return dialog;
	}
	
	
	/**
	 * List dialog without any buttons.
	 */
	public static String showListDialog(Context context, String title, final List<String> listItems, 
			final IListItemClickListener itemClickListener){
		return showListDialog(context, title, listItems, itemClickListener,null, null, null, null, null);
	}
	/**
	 * Raised by createDialog and lowered by closeDialog; it is one flag for the whole class, not
	 * one per dialog.
	 */
	public static boolean isShowing = false;
	
	/**
	 * Builds a ListView of the strings and shows it through showDialog. The key is held in an
	 * AtomicReference because the item listener is created before showDialog returns the key; taps
	 * can only arrive after the dialog is shown, by which time the key is set.
	 */
	public static String showListDialog(Context context, String title, final List<String> listItems, 
			final IListItemClickListener itemClickListener,String btnOK, final IClickListener clickListener, String btnCancel,
			final IClickListener clickListener2, final IClickListener clickListener3){
		final AtomicReference<String> flag=new AtomicReference<String>();
		
		DisplayMetrics dm = new DisplayMetrics();
		int width,height;
		// Display metrics are read from an Activity. For other contexts dm keeps its zero
		// defaults.
		if (context instanceof Activity) {
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		}
		width = dm.widthPixels;
		height = dm.heightPixels;
		final Context content=context;
		
		ListView lvList = new ListView(context);
		// More than five items cap the list at a third of the screen height, e.g. 640 of 1920
		// pixels, so the list scrolls; with five or fewer it wraps its content.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				listItems.size() > 5 ? height / 3 : LinearLayout.LayoutParams.WRAP_CONTENT);
		lvList.setLayoutParams(params);
		lvList.setDivider(null);
		lvList.setDividerHeight(0);
		lvList.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, listItems){

			@Override
			public View getView(int position,
					View convertView, ViewGroup parent) {
				
				LinearLayout lltItemView=new LinearLayout(content);
				lltItemView.setOrientation(LinearLayout.VERTICAL);
				
				TextView tvText=new TextView(content);
				lltItemView.addView(tvText);
				
				LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)tvText.getLayoutParams();
				int defaultMargin=DataConvertUtil.dip2px(content, 10);
				lp.rightMargin=defaultMargin;
				lp.topMargin=defaultMargin;
				lp.leftMargin=defaultMargin;
				lp.bottomMargin=defaultMargin;
				tvText.setTextColor(content.getResources().getColor(R.color.v6_black_color));
				tvText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
				tvText.setText(getItem(position));
				tvText.setSingleLine();
				
				View separater=new View(content);
				lltItemView.addView(separater);
				separater.getLayoutParams().width=ViewGroup.LayoutParams.MATCH_PARENT;
				separater.getLayoutParams().height=1;
				separater.setBackgroundColor(content.getResources().getColor(R.color.gray_f5));
				
				lltItemView.setTag(0);
				
				return lltItemView;
			}
		});
		
		lvList.requestFocus();
		
		if(itemClickListener!=null){
			lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A true return from the caller's listener closes the dialog by its key.
					if(itemClickListener.click(view, position, listItems.get(position),Integer.valueOf(view.getTag().toString()))){
						DialogManager.closeDialog(flag.get());
					}
				}
			});
		}
		
		flag.set(showDialog(context, title, lvList, btnOK, clickListener, btnCancel, clickListener2, clickListener3));
		
		return flag.get();
	}

	/**
	 * Synchronized on the class. A cached dialog that is showing is dismissed unless its Activity
	 * is finishing. For any cached key, shown or not, the entry is removed and isShowing cleared;
	 * an unknown key does nothing. Exceptions are printed.
	 */
	public synchronized static void closeDialog(String dialogFlag) {
		try {
			if(dialogCache!=null && dialogCache.containsKey(dialogFlag)){
				Dialog dialog=dialogCache.get(dialogFlag);
				if(dialog!=null && dialog.isShowing()){
					boolean bl=dialog.getContext()!=null;
					if(bl && dialog.getContext() instanceof Activity){
						bl=!((Activity)dialog.getContext()).isFinishing();
					}
					if(bl){
						dialog.dismiss();
					}
				}
				dialogCache.remove(dialogFlag);
				isShowing=false;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Puts contentView into a MyDialog frame after setDlgViewSkin has set the text sizes, adds the
	 * optional buttons and returns the key.
	 */
	public static String showDialog(Context context, String title, View contentView,
				String btnOK, final IClickListener clickListener,
				String btnCancel, final IClickListener clickListener2,
				final IClickListener clickListener3) {
		final MyDialog dialog = createDialog(context);
		dialog.setTitle(title);
		setDlgViewSkin(contentView);
		dialog.setContentView(contentView);
		dialog.setOKButton(btnOK, clickListener);
		dialog.setCancelButton(btnCancel, clickListener2);

		// On back-key release the dialog is closed through the cache. Returning false still lets
		// the default handling run, which cancels the dialog when it is cancelable.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
				boolean bl = false;
				if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
					if (KeyEvent.ACTION_UP == event.getAction()) {
						DialogManager.closeDialog(dialog.dialog_flag);
					}
					bl = false;
				}
				return bl;
			}
		});
		if (context != null && context instanceof Activity) {
			Activity currentActivity = (Activity) context;
			if (currentActivity != null
					&& !currentActivity.isFinishing()
					&& !currentActivity.isRestricted()) {
				dialog.show();
			}
		} else {
			Log.d("imusic",
					"currentActivity has finished when show dialog in DialogManager...");
		}
		return dialog.dialog_flag;
	}
	/**
	 * Like the overload above, with cancelability set by needCancel. On back-key release
	 * clickListener3 runs after the close, with a null view.
	 */
	public static String showDialog(Context context, String title, String iconName, View contentView,
									String btnOK, final IClickListener clickListener,
									String btnCancel, final IClickListener clickListener2,
									final IClickListener clickListener3, boolean needCancel) {
		final MyDialog dialog = createDialog(context);
		dialog.setTitle(title);
		dialog.setCancelable(needCancel);
		setDlgViewSkin(contentView);
		dialog.setContentView(contentView);
		dialog.setOKButton(btnOK, clickListener);
		dialog.setCancelButton(btnCancel, clickListener2);

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
				boolean bl = false;
				if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
					if (KeyEvent.ACTION_UP == event.getAction()) {
						DialogManager.closeDialog(dialog.dialog_flag);
						if(clickListener3!=null){
							clickListener3.click(dialog, null);
						}
					}
					bl = false;
				}
				return bl;
			}
		});
		if (context != null && context instanceof Activity) {
			Activity currentActivity = (Activity) context;
			if (currentActivity != null
					&& !currentActivity.isFinishing()
					&& !currentActivity.isRestricted()) {
				dialog.show();
			}
		} else {
			Log.d("imusic",
					"currentActivity has finished when show dialog in DialogManager...");
		}
		return dialog.dialog_flag;
	}

	/**
	 * Walks the view tree and sets every plain TextView to 16dip. EditText extends TextView, so it
	 * is tested first, which leaves input fields untouched; other views are ignored.
	 */
	public static void setDlgViewSkin(View view) {
		if (view instanceof EditText) {
			EditText et = (EditText) view;
		} else if (view instanceof TextView) {
			TextView txt = (TextView) view;
			txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		} else if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			int count = vg.getChildCount();
			for (int i = 0; i < count; i++) {
				setDlgViewSkin(vg.getChildAt(i));
			}
		}
	}

	/**
	 * Full-size opaque white panel with a 4dp skinned border on all four sides and a centred 35dp
	 * spinner next to a loading text. Its touch listener consumes every touch, so taps do not
	 * reach the views beneath.
	 */
	private static View getDefaultProgressView(Context context) {
		int alpha = Color.argb(255, 255, 255,
				255);
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);

		layout.setBackgroundColor(alpha);

		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});

		layout.addView(getVBoarder(context));

		LinearLayout layout2 = new LinearLayout(context);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = 1F;
		layout2.setLayoutParams(params);
		layout2.setOrientation(LinearLayout.HORIZONTAL);
		layout2.setGravity(Gravity.CENTER);

		layout2.setBackgroundColor(alpha);
		layout2.addView(getHBoarder(context));

		layout2.addView(getHFillView(context));

		ProgressBar progressBar = new ProgressBar(context);
		layout2.addView(progressBar);
		int size = DataConvertUtil.dip2px(context, 35);
		progressBar.getLayoutParams().width = size;
		progressBar.getLayoutParams().height = size;

		TextView textView = new TextView(context);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(textParams);
		textView.setText("内容加载中...");
		textView.setTextColor(Color.BLACK);
		textView.setPadding(10, 0, 0, 0);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		layout2.addView(textView);
		SkinManager.getInstance().setStyle(textView, "TEXT_3");

		layout2.addView(getHFillView(context));

		layout2.addView(getHBoarder(context));

		layout.addView(layout2);

		layout.addView(getVBoarder(context));

		return layout;
	}

	/**
	 * Zero-width, weight-1 spacer; one on each side centres whatever lies between them.
	 */
	private static View getHFillView(Context context) {
		View view = new View(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = 1F;
		view.setLayoutParams(params);
		return view;
	}

	/**
	 * 4dp-wide vertical strip styled as the dialog title divider, used as the left and right
	 * border.
	 */
	private static View getHBoarder(Context context) {
		View view = new View(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				DataConvertUtil.dip2px(context, 4),
				LinearLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);

		SkinManager.getInstance().setStyle(view, "DIALOG_TITLE_SPLIT");

		return view;
	}

	/**
	 * 4dp-high horizontal strip with the same style, used as the top and bottom border.
	 */
	private static View getVBoarder(Context context) {
		View view = new View(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DataConvertUtil.dip2px(context, 4));
		view.setLayoutParams(params);

		SkinManager.getInstance().setStyle(view, "DIALOG_TITLE_SPLIT");

		return view;
	}

	/**
	 * Downloads url to savePath inside a progress dialog. A path containing "sdcard" requires a
	 * card to be present. An existing file at the path is deleted first, and missing parent
	 * directories are created. The handler, when given, gets an empty message after a completed
	 * download.
	 */
	public static void showDownloadDlg(final Context context, String title,
			String url, final String savePath, final boolean canCancel,final Handler handler) {
		if (savePath.contains("sdcard")) {
			if (!PhoneUtil.isHaveSDCard()) {
				AppUtils.showToastWarn(context, "请插入存储卡");
				return;
			}
		}
		final File file = new File(savePath);
		if (file.exists() && file.isFile()) {
			file.delete();
		}
		file.getParentFile().mkdirs();

		final MyDialog dialog = createDialog(context);
		dialog.setCancelable(canCancel);

		// The cancel control deletes the partial file and cancels the dialog; returning false
		// keeps MyDialog from cancelling a second time.
		dialog.setCancelButton(new IClickListener() {
			@Override
			public boolean click(Dialog dlg, View view) {
				FileUtil.deleteFile(savePath);
				dialog.cancel();
				return false;
			}
		});

		final View view = SkinManager.getInstance().layoutInflate(context,
				R.layout.progressbar_horizontal);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		final ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.progressBar);

		// Max stays 0 until the first progress message supplies the total.
		progressBar.setMax(0);
		progressBar.setProgress(0);
		final TextView txtInfo = (TextView) view.findViewById(R.id.txtInfo);
		txtInfo.setText("下载准备中，请稍候...");
		dialog.setContentView(view);
		dialog.setTitle(title);
		// DownloadFileUtil reports through this handler: 0 is progress and 1 is done. Codes 2 and
		// 3 both delete the file, but only 2 shows the failure toast. The returned id lets the
		// dismiss listener cancel the transfer.
		final String download = DownloadFileUtil.download(context,
				url, savePath, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0: {
							// 返回进度
							progressBar.setMax(msg.arg2);
							// arg1 is the bytes received and arg2 the total, so 1572864 of 3145728
							// shows "1.50M / 3.00M".
							progressBar.setProgress(msg.arg1);
							txtInfo.setText(String.format("%.2fM / %.2fM",
									msg.arg1*1f/1024f/1024f, msg.arg2*1f/1024f/1024f));
							break;
						}
						case 1: {
							// 下载完毕
							if (context != null && !context.isRestricted()) {
								try{
									dialog.cancel();
								}catch (Exception e){
									e.printStackTrace();
								}
							}
							if(handler!=null){
								handler.obtainMessage().sendToTarget();
							}
							break;
						}
						case 2: // 下载出错
						case 3: {
							if(context != null && !context.isRestricted()){
								try{
									dialog.cancel();
								}catch (Exception e){
									e.printStackTrace();
								}
							}
							FileUtil.deleteFile(savePath);
							if(msg.what == 2){
								AppUtils.showToast(context, "下载失败，请稍后重试");
							}
							break;
						}
						default:
							break;
						}
					}
				});
		// Every way the dialog closes, including after completion or an error, calls
		// cancelDownload with the id.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				DownloadFileUtil.cancelDownload(download);
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int i,
					KeyEvent keyEvent) {
				// The back key deletes the file only when it can cancel the dialog. Returning false
				// lets the dialog cancel, which dismisses and cancels the download.
				if (canCancel && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK)
					FileUtil.deleteFile(savePath);
				return false;
			}
		});
		if (context != null && context instanceof Activity) {
			Activity currentActivity = (Activity) context;
			if (currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isRestricted()) {
				dialog.show();
			}
		} else {
			Log.d("imusic", "currentActivity has finished when show dialog in DialogManager...");
		}
	}

	/**
	 * Exit confirmation. OK exits the app through the view's context and closes the dialog; cancel
	 * has no callback. It uses the overload that makes the dialog cancelable.
	 */
	public static void showExitDialog(Context context) {
		showAlertDialog(context, "退出", "确定退出音乐播放器？", "确定",new IClickListener() {
			@Override
			public boolean click(Dialog dialog, View view) {
				AppUtils.exitApp(view.getContext());
				return true;
			}
		} , "取消", null);

	}

    /**
     * Shortcut for the full overload with toCancel set to true.
     */
    public static String showAlertDialog(Context context, String title,
                                         String msg,
                                         String btnOK,
                                         final IClickListener clickListener, String btnCancel,
                                         final IClickListener clickListener2) {
        return showAlertDialog(context, title, msg, true, btnOK,
                clickListener, btnCancel, clickListener2);
    }

    /**
	 * 音乐盒播放列表
	 */
	public static String showRingBoxPlayerDialog(final Context context,
			final RingBox ringBox,int index) {
		// A null ringBox, or an index outside colorRingList, gives a toast and returns null. The
		// dialog is not cancelable, so only the back-key listener and the two buttons close it,
		// and each of them releases the player first.
		String dialogFlag = null;
		if (ringBox == null) {
			AppUtils.showToastWarn(context, "音乐盒为空值！");
			return null;
		}
		// index must lie in [0, size); with 3 rings, both 3 and -1 are rejected.
		if(index<0||(ringBox.colorRingList != null && index>=ringBox.colorRingList.size())){
			AppUtils.showToastWarn(context, "数据不正确！");
			return null;
		}

			final LocalDialog theDlg = createCrLocalDialog(context);
			theDlg.setTitle(ringBox.resName);
			theDlg.setMessage("好听吗？快订购为手机彩铃吧！");
			theDlg.setCancelable(false);
		// setMediaPlayer hides the button bar, and the setOKButton call below shows it again, so
		// this order matters.
		theDlg.setMediaPlayer(ringBox.colorRingList.get(index),false);
			// Back releases the player and dismisses on both ACTION_DOWN and ACTION_UP; returning
			// false leaves the event unconsumed.
			theDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (theDlg.crPlayer != null) {
							theDlg.crPlayer.release();
						}
						dialog.dismiss();
					}
					return false;
				}
			});
			// Starts the purchase, releases the player and dismisses; returning false keeps
			// MyDialog from dismissing a second time.
			theDlg.setOKButton("订购", new IClickListener() {
				@Override
				public boolean click(Dialog dlg, View view) {
					ServiceManager.getInstance().purchaseCRBTLocal(context,
							ringBox.resId, ringBox.parentId, true, 0, null);

					if (theDlg.crPlayer != null) {
						theDlg.crPlayer.release();
					}
					theDlg.dismiss();
					return false;
				}
			});
			theDlg.setCancelButton("取消", new IClickListener() {
				@Override
				public boolean click(Dialog dlg, View view) {
					if (theDlg.crPlayer != null) {
						theDlg.crPlayer.release();
					}
					theDlg.dismiss();
					return false;
				}
			});

			// Shown without the Activity checks that showAlertDialog uses.
			theDlg.show();
			dialogFlag = theDlg.dialog_flag;

		return dialogFlag;
	}

	
	/**
	 * 音乐盒播放列表
	 */
	public static String showRingBoxPlayerDialog(final Context context,
			final RingBox ringBox) {
		String dialogFlag = null;
		if (ringBox == null) {
			AppUtils.showToastWarn(context, "音乐盒为空值！");
			return null;
		}

		// Plays the whole ring box from its first item (playRingBox with 0) instead of playing a
		// single ring.
		final LocalDialog theDlg = createCrLocalDialog(context);
		theDlg.setTitle(ringBox.resName);
		theDlg.setMessage("好听吗？快订购为手机彩铃吧！");
		theDlg.setCancelable(false);
		theDlg.setMediaPlayer(ringBox);
		theDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (theDlg.crPlayer != null) {
						theDlg.crPlayer.release();
					}
					dialog.dismiss();
				}
				return false;
			}
		});
		theDlg.setOKButton("订购", new IClickListener() {
			@Override
			public boolean click(Dialog dlg, View view) {
				ServiceManager.getInstance().purchaseCRBTLocal(context,
						ringBox.resId, ringBox.parentId, true, 0, null);

				if (theDlg.crPlayer != null) {
					theDlg.crPlayer.release();
				}
				theDlg.dismiss();
				return false;
			}
		});
		theDlg.setCancelButton("取消", new IClickListener() {
			@Override
			public boolean click(Dialog dlg, View view) {
				if (theDlg.crPlayer != null) {
					theDlg.crPlayer.release();
				}
				theDlg.dismiss();
				return false;
			}
		});

		theDlg.show();
		dialogFlag = theDlg.dialog_flag;

		return dialogFlag;
	}

	
	
	/**
	 * Checks that a user is logged in and that mobileSource is 0; each failed check shows a toast,
	 * and only the last one also calls localCall.onFailed. When loginAccountId is non-zero and
	 * differs from userId, the first mobileSource check is skipped, but the second one applies
	 * regardless.
	 */
	public	static void showSetRing$CrbtDialog(final Context context,final ColorRing crRing,
			final LocalCallInterface localCall){
		UserInfo userInfo=UserInfoManager.getInstance().getUserInfo();
		if(userInfo==null){
			AppUtils.showToast(context, "未知用户,请先登录！");
			return;
		}
		if(userInfo.loginAccountId!=0 && userInfo.loginAccountId != userInfo.userId){
		}else{
			if(userInfo.mobileSource==0){
			}else{
				AppUtils.showToast(context, "非电信用户,请先登录！");
				return;
			}
		}
		if(userInfo.mobileSource==0){
		}else{
			AppUtils.showToast(context, "抱歉，暂不支持非电信号码订购彩铃！");
			if(localCall!=null)localCall.onFailed();
			return;
		}
	}
	
	/**
	 * Wraps a Song as a ColorRing (song_id narrowed to int, parentId 0) and shows the preview with
	 * an order button that runs showSetRing$CrbtDialog.
	 */
	public static String showCrPlayerDialog(final Context context,Song song){
		final ColorRing crRing=new ColorRing();
		crRing.resId=song.song_id.intValue();
		crRing.singer=song.singer_name;
		crRing.resName=song.song_name;
		crRing.parentId=0L;
		
		return showCrPlayerDialog(context, crRing, new IClickListener() {
			
			@Override
			public boolean click(Dialog dlg, View view) {
				showSetRing$CrbtDialog(context, crRing,null);
				return false;
			}
		}, "订购");
	}
	/**
	 * Passes no OK label, so the preview has only the cancel control.
	 */
	public static String showCrPlayerDialog(final Context context,final ColorRing crRing,final IClickListener click){
		return showCrPlayerDialog(context, crRing, click, null);
	}
	/**
	 * 彩铃播放
	 */
	public static String showCrPlayerDialog(final Context context,
			final ColorRing crRing,final IClickListener click,String okBtn) {
		String dialogFlag = null;

		if (crRing == null) {
			AppUtils.showToastWarn(context, "彩铃为空值！");
			return null;
		}


			// The dialog is not cancelable; the back key and the cancel control release the player
			// and dismiss. setMediaPlayer with hideMsg true hides the message and the button bar,
			// and setOKButton brings the bar back only when okBtn has non-blank text.
			final LocalDialog theDlg = createCrLocalDialog(context);
			theDlg.setTitle("彩铃试听");
			theDlg.setCancelable(false);
			theDlg.setMediaPlayer(crRing,true);
			theDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (theDlg.crPlayer != null) {
							theDlg.crPlayer.release();
						}
						dialog.dismiss();
					}
					return false;
				}
			});
			theDlg.setCancelButton(null, new IClickListener() {
				@Override
				public boolean click(Dialog dlg, View view) {
					if (theDlg.crPlayer != null) {
						theDlg.crPlayer.release();
					}
					theDlg.dismiss();
					return false;
				}
			});
			if(okBtn!=null&&okBtn.trim().length()>0){
			theDlg.setOKButton(okBtn, new IClickListener() {
				@Override
				public boolean click(Dialog dlg, View view) {
					if (theDlg.crPlayer != null) {
						theDlg.crPlayer.release();
					}
					// The player is released before the caller's click runs, and the caller's
					// return value is ignored.
					click.click(theDlg, view);
					theDlg.dismiss();
					return false;
				}
			});
			}

			theDlg.show();
			dialogFlag = theDlg.dialog_flag;

		return dialogFlag;
	}

	/**
	 * 铃音试听
	 */
    public static String showRingPlayerDialog(final Context context, int type,
                                              String music, String singer,
                                              String url, int id) {
		String dialogFlag = null;

        // A url shorter than 5 characters, such as an empty string or "abc", is treated as a
        // withdrawn resource.
        if (url == null || url.length() < 5) {
            AppUtils.showToastWarn(context, "该资源已下架！");
            return null;
		}

        // Type 1 titles the dialog as a ringtone preview and any other type as a colour-ring
        // preview. Both start playing at once and hide the button bar and the message.
        if (type == 1) {
		
        final LocalDialog theDlg = createCrLocalDialog(context);
        theDlg.setTitle("振铃试听");
        theDlg.setCancelable(false);
        theDlg.setMediaPlayer(true,music, singer, url);
        theDlg.setCancelButton(null, new IClickListener() {
			@Override
			public boolean click(Dialog dlg, View view) {
				if (theDlg.crPlayer != null) {
					theDlg.crPlayer.release();
				}
				theDlg.dismiss();
				return false;
			}
		});
        theDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
                // Only ACTION_UP releases the player, dismisses and consumes the event.
                // ACTION_DOWN passes on, and because the dialog is not cancelable the default
                // handling does not close it.
                if (keyCode == KeyEvent.KEYCODE_BACK &&
                        event.getAction() == KeyEvent.ACTION_UP) {
					if (theDlg.crPlayer != null) {
						theDlg.crPlayer.release();
					}
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});

        theDlg.show();
        dialogFlag = theDlg.dialog_flag;
		}else {
			
        final LocalDialog theDlg = createCrLocalDialog(context);
        theDlg.setTitle("彩铃试听");
        theDlg.setCancelable(false);
        theDlg.setMediaPlayer(true,music, singer, url);
        theDlg.setCancelButton(null, new IClickListener() {
			@Override
			public boolean click(Dialog dlg, View view) {
				if (theDlg.crPlayer != null) {
					theDlg.crPlayer.release();
				}
				theDlg.dismiss();
				return false;
			}
		});
        theDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK &&
                        event.getAction() == KeyEvent.ACTION_UP) {
					if (theDlg.crPlayer != null) {
						theDlg.crPlayer.release();
					}
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});

        theDlg.show();
        dialogFlag = theDlg.dialog_flag;
		}
		return dialogFlag;
	}

	/**
	 * Chooses the message text by ring type: 2 is SMS, 4 is alarm, and 1 or any other value is
	 * incoming call.
	 */
	private static String getRingString(int type) {
        String content = " 好听吗？设为来电铃音吧！";
		switch (type) {
		case 1:
            content = " 好听吗？设为来电铃音吧！";
			break;
		case 2:
            content = " 好听吗？设为短信铃音吧！";
			break;
		case 4:
            content = " 好听吗？设为闹钟铃音吧！";
			break;
		}
		return content;
	}


	/**
	 * 铃音试听并设置
	 * @param ringModel
	 * @param type
	 */
    public static String showRingPlayerDialog(final Context context, final PlayModel ringModel,
											  final int type) {
		// Preview with confirmation: setMediaPlayer(false, ...) calls playUrl with false and keeps
		// the button bar. OK releases the player, dismisses, then applies ringModel as the ring
		// for type through RingAbilityUtil.
		final LocalDialog theDlg = createCrLocalDialog(context);
		theDlg.setTitle("振铃试听");
		theDlg.setCancelable(false);
        theDlg.setMediaPlayer(false, ringModel.musicName,
				ringModel.songerName, ringModel.downloadUrl);
		theDlg.setMessage(getRingString(type));

		theDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK &&
                        event.getAction() == KeyEvent.ACTION_UP) {
					if (theDlg.crPlayer != null) {
						theDlg.crPlayer.release();
					}

					dialog.dismiss();
					return true;
				}
				return false;
			}
		});
		theDlg.setOKButton("确定", new IClickListener() {
			@Override
			public boolean click(Dialog dlg, View view) {

				if (theDlg.crPlayer != null) {
					theDlg.crPlayer.release();
				}

				theDlg.dismiss();
				System.out.println("sssssssssssssssss222222222222");
				RingAbilityUtil.setByTypeRing(ringModel, context,
						type);
				return false;
			}
		});
		theDlg.setCancelButton("取消", new IClickListener() {
			@Override
			public boolean click(Dialog dlg, View view) {
				if (theDlg.crPlayer != null) {
					theDlg.crPlayer.release();
				}
				theDlg.dismiss();
				return false;
			}
		});
		theDlg.show();
		String dialogflag = theDlg.dialog_flag;
		return dialogflag;
	}
	
	
	
	/**
	 * Returns null with no dialog when dlgE has no buttons. Otherwise it builds one tappable row
	 * per button, each followed by a 1dp grey separator, and shows the rows through the cancelable
	 * showDialog overload.
	 */
	public static String showPayDialog(Context context, DialogElement dlgE,
			boolean canCancel, final LocalCallInterface localCall) {
		if (dlgE == null || dlgE.buttons == null || dlgE.buttons.size() == 0)
			return null;
		// One-element array, so that the row listeners built before showDialog returns can read
		// the key assigned afterwards.
		final String[] dialogFlag=new String[1];

		LinearLayout btnListView = new LinearLayout(context);
		btnListView.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < dlgE.buttons.size(); i++) {

			final DialogElement.Button button = dlgE.buttons.get(i);

			String str = button.text;

			LinearLayout itemLayout = new LinearLayout(context);
				btnListView.addView(itemLayout);
				itemLayout.setOrientation(LinearLayout.HORIZONTAL);
				TextView txtView = new TextView(context);
				itemLayout.addView(txtView);
				// Each row holds a 146 by 53 dp TextView with a 10dp left margin.
				txtView.getLayoutParams().width = DataConvertUtil.dip2px(context, 146);
				txtView.getLayoutParams().height = DataConvertUtil.dip2px(context, 53);
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) txtView
						.getLayoutParams();
				p.leftMargin = DataConvertUtil.dip2px(context, 10);
				
				itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
					public void onClick(View v) {
						String url = button.url;
						if (!TextUtils.isEmpty(url)
								&& url.startsWith("sdkpay://")) {
						try {
								String jsonData = url.replace("sdkpay://", "");
								new JSONObject(jsonData).getString("type");
							}catch(JSONException e){
								e.printStackTrace();
							}
						}
						if (dialogFlag[0] != null && dialogFlag[0].length() > 0) {
							DialogManager.closeDialog(dialogFlag[0]);
						}
					}
				});

			View view = new View(context);
			btnListView.addView(view);
			view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			view.getLayoutParams().height = DataConvertUtil.dip2px(context, 1);
			view.setBackgroundColor(Color.argb(255, 240, 240, 240));
		}
		String flag=showDialog(context, dlgE.title, null, btnListView, null, null, null,
				null, null, true);
		dialogFlag[0]=flag;
		return dialogFlag[0];
	}


	/**
	 * 展示对话框
	 */
    public static String showLocalDialog(Context context, final DialogElement dlgE,
			boolean canCancel, boolean isSysDialog,
			final LocalCallInterface localCall) {

		// Renders a server-described DialogElement; a null element returns null.
		if (dlgE == null)
			return null;
		// Type 4 shows nothing: the first button's action runs at once through a
		// CrLocalClickListener, which needs a LocalDialog instance to exist. That instance is
		// cached on construction and closed by the listener. dlgE.buttons must then hold at least
		// one button.
		if (dlgE.type == 4) {
			new LocalDialog(context).new CrLocalClickListener(
					dlgE.buttons.get(0), localCall, isSysDialog).onClick(null);
			return null;
		}

		final LocalDialog theDlg = createCrLocalDialog(context);
		theDlg.setTitle(dlgE.title);
		theDlg.setMessage(dlgE.message);
		theDlg.setButtons(dlgE, localCall, isSysDialog);
		theDlg.setCancelable(canCancel);
		// displayPlayer 1 adds a mini player that does not start at once (playUrl with false) and
		// shows the mini player's own message.
		if (dlgE.displayPlayer == 1) {
			theDlg.setMediaPlayer(false, dlgE.miniPlayer.song,
					dlgE.miniPlayer.singer, dlgE.miniPlayer.url);
			theDlg.crPlayer.setMessage(dlgE.miniPlayer.message);
		}

		theDlg.setCancelButton(null, new IClickListener() {
			@Override
			public boolean click(Dialog dlg, View view) {
				if (theDlg.crPlayer != null) {
					theDlg.crPlayer.release();
				}
				theDlg.dismiss();
				return false;
			}
		});

		// A system dialog uses a TYPE_SYSTEM_ALERT window, which needs the overlay permission and
		// can appear from a non-Activity context. It is shown for any non-null context.
		if (isSysDialog) {
            theDlg.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

            if (context != null) {
                theDlg.show();
            }

		} else {
			if (context != null && context instanceof Activity) {
				Activity currentActivity = (Activity) context;
				if (currentActivity != null
						&& !currentActivity.isFinishing()
						&& !currentActivity.isRestricted()) {
                    try {
                        theDlg.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
				}
			} else {
				Log.d("imusic",
						"currentActivity has finished when show dialog in DialogManager...");
			}
		}
		// Set after show; it still takes effect because the listener is read when a key arrives.
		// Back is always consumed, and its release frees the player and dismisses.
		theDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean bl = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						if (theDlg.crPlayer != null) {
							theDlg.crPlayer.release();
						}
						dialog.dismiss();
					}
					bl = true;
				}
				return bl;
			}
		});

		return theDlg.dialog_flag;
	}

	public static String showLocalListenDialog(Context context,
			final DialogElement dlgE, final boolean canCancel) {
		if (dlgE == null)
			return null;

		// Listen dialog whose OK and cancel both free the player and dismiss. It is shown for any
		// non-null context, without the Activity checks.
		final LocalDialog theDlg = createCrLocalDialog(context);
		theDlg.setTitle(dlgE.title);
		theDlg.setMessage(dlgE.message);
		theDlg.setOKButton("确定", new IClickListener() {
			@Override
			public boolean click(Dialog dlg, View view) {
				if (theDlg.crPlayer != null) {
					theDlg.crPlayer.release();
				}

				dlg.dismiss();
				return false;
			}

		});
		theDlg.setCancelButton(new IClickListener() {
			@Override
			public boolean click(Dialog dlg, View view) {
				if (theDlg.crPlayer != null) {
					theDlg.crPlayer.release();
				}
				dlg.dismiss();
				return false;
			}
		});

		theDlg.setCancelable(canCancel);
		if (dlgE.displayPlayer == 1) {
			theDlg.setMediaPlayer(false, dlgE.miniPlayer.song,
					dlgE.miniPlayer.singer, dlgE.miniPlayer.url);
			if (theDlg.crPlayer != null) {
				// Simulates a tap on the player's control, since setMediaPlayer(false, ...) calls
				// playUrl with false.
				theDlg.crPlayer.mediaController.performClick();
			}
		}
		if (context != null) {
			theDlg.show();
		} else {
			Log.d("imusic",
					"currentActivity has finished when show dialog in DialogManager...");
		}
		theDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (theDlg.crPlayer != null) {
						theDlg.crPlayer.release();
					}
					dialog.dismiss();
				}
				return false;
			}
		});

		return theDlg.dialog_flag;
	}
    
    /**
     * Same 90% width as createDialog, but isShowing is not set.
     */
    public static LocalDialog createCrLocalDialog(Context context) {
		LocalDialog dialog = new LocalDialog(context);
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = (int) (PhoneUtil.getInstance(context).getScreenInfo().widthPixels * 0.9);
		dialog.getWindow().setAttributes(p);
		return dialog;
	}

	/**
	 * MyDialog that can embed a CRPlayer and render DialogElement buttons. Its buttons run
	 * CrLocalClickListener, which acts on the button url and then closes this dialog.
	 */
	public static class LocalDialog  extends MyDialog{

		Context context;
		private LinearLayout btnLayout;
		private LinearLayout contentLayout;
		private Button btnOK;
		private View btnCancel;
		/**
		 * Set false when a mode-2 SMS is started, and true once MsgManager reports delivery.
		 */
		boolean isSendMsg;
		Timer timerMsg;

		public LocalDialog(Context context){
			super(context);
			this.context=context;
			initViews();
		}
		
		/**
		 * Player shown in the dialog_mediaplayer area; it stays null until a setMediaPlayer call
		 * gets past its input check. The close paths set up in this class release it before
		 * dismissing.
		 */
		CRPlayer crPlayer;
		/**
		 * Adds an 80dp-high player with 10dp padding on all sides but the bottom, starts the ring
		 * box from position 0 and hides the button bar; a null box does nothing.
		 */
		private void setMediaPlayer(RingBox ringBox) {

			if (ringBox == null)
				return;
			contentLayout = (LinearLayout) mView
					.findViewById(R.id.dialog_mediaplayer);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, DataConvertUtil.dip2px(
							context, 80));
			crPlayer = new CRPlayer(context);

			contentLayout.setVisibility(View.VISIBLE);
			contentLayout.addView(crPlayer, params);
			contentLayout.setPadding(DataConvertUtil.dip2px(context, 10),
					DataConvertUtil.dip2px(context, 10),
					DataConvertUtil.dip2px(context, 10), 0);

			crPlayer.playRingBox(ringBox,0);
			mView.findViewById(R.id.buttonBar).setVisibility(View.GONE);
		}
		/**
		 * Same layout for a single ColorRing; hideMsg also hides the message view.
		 */
		private void setMediaPlayer(ColorRing crRing,boolean hideMsg) {

			if (crRing == null)
				return;
			contentLayout = (LinearLayout) mView
					.findViewById(R.id.dialog_mediaplayer);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, DataConvertUtil.dip2px(
							context, 80));
			crPlayer = new CRPlayer(context);

			contentLayout.setVisibility(View.VISIBLE);
			contentLayout.addView(crPlayer, params);
			contentLayout.setPadding(DataConvertUtil.dip2px(context, 10),
					DataConvertUtil.dip2px(context, 10),
					DataConvertUtil.dip2px(context, 10), 0);

			crPlayer.playColorRing(crRing);
			mView.findViewById(R.id.buttonBar).setVisibility(View.GONE);
			if(hideMsg){
			mView.findViewById(R.id.dialogMsg).setVisibility(View.GONE);
			}
		}

		/**
		 * A null or empty url leaves the dialog without a player and crPlayer unchanged. isPlay
		 * true starts at once and hides the button bar and the message; false passes false to
		 * playUrl and keeps both.
		 */
		private void setMediaPlayer(boolean isPlay, String song, String singer,
				String url) {

			if (url == null || url.length() <= 0) {
				return;
			}

			contentLayout = (LinearLayout) mView
					.findViewById(R.id.dialog_mediaplayer);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, DataConvertUtil.dip2px(
							context, 80));
			crPlayer = new CRPlayer(context);
			crPlayer.setSongName(song);
			crPlayer.setSinger(singer);
			contentLayout.setVisibility(View.VISIBLE);
			contentLayout.addView(crPlayer, params);
			contentLayout.setPadding(DataConvertUtil.dip2px(context, 10),
					DataConvertUtil.dip2px(context, 10),
					DataConvertUtil.dip2px(context, 10), 0);

			if (isPlay) {
				crPlayer.playUrl(url, true);
				mView.findViewById(R.id.buttonBar).setVisibility(View.GONE);
				mView.findViewById(R.id.dialogMsg).setVisibility(View.GONE);
			} else {
				crPlayer.playUrl(url, false);
			}

		}
    	
    	/**
    	 * Type 3 builds a selectable list with a single OK button; other types get a row of
    	 * buttons. Extra buttons are added for every type.
    	 */
    	private void setButtons(DialogElement dlgE,
				LocalCallInterface localCall, boolean isSysDialog) {
			if (dlgE == null) {
				return;
			}

			// 类型 3 为列表对话框
			if (dlgE.type == 3) {
				addListButton(dlgE, localCall, isSysDialog);
			} else {
				addActionButton(dlgE.buttons, localCall, isSysDialog);
			}
			addExtButton(dlgE.extButtons, localCall, isSysDialog);
		}

        /**
         * Replaces the content area with a DlgListView of the buttons plus a 1-pixel divider. OK
         * runs the action of the currently selected row, taken from listview.getAction, through a
         * CrLocalClickListener.
         */
        private void addListButton(DialogElement dlg,
				final LocalCallInterface localCall, final boolean isSysDialog) {
			final DlgListView listview = new DlgListView(context, dlg.buttons);
			if (mView != null) {
				LinearLayout layout = (LinearLayout) mView
						.findViewById(R.id.dialogCententView);
				layout.removeAllViews();
				layout.addView(listview);

				View lineView = new View(context);
				lineView.setBackgroundColor(Color.parseColor("#e4e4e4"));
				layout.addView(lineView, -1, 1);
				layout.setPadding(0, 0, 0, DataConvertUtil.dip2px(context, 5));

				mView.findViewById(R.id.buttonBar).setVisibility(View.VISIBLE);
				Button btnOK = (Button) mView.findViewById(R.id.btnOK);

				btnOK.setText(dlg.sureButtonString == null ? "确定"
						: dlg.sureButtonString.text);
                btnOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 以列表中选中的动作作为按钮地址
						DialogElement.Button btndata = new DialogElement.Button();
						btndata.url = listview.getAction();
						new CrLocalClickListener(btndata, localCall, isSysDialog).onClick(v);
					}
				});

			}
		}

        /**
         * Hides the frame's OK button and adds one inflated dialog_btn per entry into btnLayout.
         * The buttons split 90% of the screen width less 15dp evenly: at 1080 pixels, with 15dp as
         * 45 pixels, three buttons get (972 - 45) / 3 = 309 pixels each. The OK label gets the
         * same spacing as in setOKButton.
         */
        private void addActionButton(List<DialogElement.Button> btns,
				LocalCallInterface localCall, boolean isSysDialog) {

			if (btns == null || btns.size() == 0)
				return;

			int size = btns.size();
			
			mView.findViewById(R.id.buttonBar).setVisibility(View.VISIBLE);
			btnOK.setVisibility(View.GONE);
			btnLayout = (LinearLayout) mView.findViewById(R.id.btnLayout);
			btnLayout.setGravity(Gravity.CENTER);

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, DataConvertUtil.dip2px(
							context, 35));
			params.width=Math.round((PhoneUtil.getInstance(context).getScreenInfo().widthPixels*0.9f - DataConvertUtil.dip2px(context, 15))/size);
			for (int i = 0; i < size; i++) {
                DialogElement.Button btndata = btns.get(i);
				LinearLayout btnly = (LinearLayout) LayoutInflater.from(
						context).inflate(R.layout.dialog_btn, null, false);
				btnly.setLayoutParams(params);
				btnLayout.addView(btnly);
				Button btn = (Button) btnly.findViewById(R.id.btnOK);

				btn.setText("确定".equals(btndata.text)?"确  定":btndata.text);
                btn.setOnClickListener(new CrLocalClickListener(btndata, localCall, isSysDialog));
			}
		}

        /**
         * Adds each extra button at full width to extbtn_layout and shows that area; an empty list
         * leaves the area hidden.
         */
        private void addExtButton(List<DialogElement.Button> btns,
				LocalCallInterface localCall, boolean isSysDialog) {

			if (btns == null) {
				return;
			}
			int size = btns.size();
			for (int i = 0; i < size; i++) {
                DlgExtButton btn =
						new DlgExtButton(context, btns.get(i));
				LinearLayout exLyt = (LinearLayout) mView
						.findViewById(R.id.extbtn_layout);
				exLyt.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				exLyt.addView(btn, params);
                btn.setOnClickListener(new CrLocalClickListener(btns.get(i), localCall, isSysDialog));
			}
		}
     	
		/**
		 * Default listener for both OK and cancel, set by initViews: it frees the player and
		 * dismisses. Later setOKButton or setCancelButton calls replace it on their button.
		 */
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (crPlayer != null) {
					crPlayer.release();
				}
				dismiss();
			}
		};

		/**
		 * Runs from the constructor after MyDialog has inflated mView; addActionButton relies on
		 * btnOK being bound here.
		 */
		public void initViews() {
			btnOK = (Button) mView.findViewById(R.id.btnOK);
			btnCancel = mView.findViewById(R.id.btnCancel);
			btnOK.setOnClickListener(onClickListener);
			btnCancel.setOnClickListener(onClickListener);
		}

		private void sendTypeTwoMsg(String url) {
			isSendMsg = false;
			final AtomicReference<String> progressFlagTwo = new AtomicReference<String>();
			progressFlagTwo.set(DialogManager.showProgressDialog(context,
					"正在请求数据,请您稍等...", null));
			String jsonHigh = url.replace("sms://", "");
			try {
				JSONObject urlJson = new JSONObject(jsonHigh);
				String port = urlJson.getString("port");
				String smsText = urlJson.getString("text");
				String surePort = urlJson.getString("surePort");
				String sureText = urlJson.getString("sureText");
				MsgManager.sendMsg(context, port, smsText, new MsgManager.onDeliverListener() {

					@Override
					public void onDelivered() {
						isSendMsg = true;
						if (DialogManager.isProgressShowing(progressFlagTwo.get())) {
							DialogManager.closeDialog(progressFlagTwo.get());
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

    /**
     * Runs one DialogElement button. As an inner class it reads the crPlayer, context and
     * dialog_flag of its LocalDialog.
     */
    class CrLocalClickListener implements View.OnClickListener {
			DialogElement.Button btndata;
            final LocalCallInterface localCall;
            final boolean isSys;

            public CrLocalClickListener(DialogElement.Button button,
					LocalCallInterface localCall, boolean isSysDialog) {
				 this.btndata = button;
				 this.localCall = localCall;
				 this.isSys = isSysDialog;
			}

			/**
			 * Frees the player, installs the timeout handler, acts on the url and then closes this
			 * dialog both by dismiss and through the cache. A null button or url calls onFailed; a
			 * url not starting with "http:" only closes the dialog.
			 */
			@Override
			public void onClick(View v) {
				if (crPlayer != null) {
					crPlayer.release();
				}
				// Created here so that it belongs to the clicking thread's Looper; any message it
				// receives closes the latest spinner if that spinner is still showing.
				timerHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// 请求超时后关闭等待框
						if (DialogManager.localProgressFlag != null
								&& DialogManager.isProgressShowing(DialogManager.localProgressFlag.get())) {
							DialogManager.closeDialog(DialogManager.localProgressFlag.get());
						}
					}
				};

				if (btndata != null && btndata.url != null) {
					if (btndata.url.startsWith("http:")) {
						doCmdGetDialog(btndata.url);
					}
				} else {
					if (localCall != null)
						localCall.onFailed();
				}

				LocalDialog.this.dismiss();
				DialogManager.closeDialog(dialog_flag);
			}
			
			
			/**
			 * 跳转到特定的activity
			 * 
			 * @param url
			 */
			private void doJumpLocal(String url) {
				// url is JSON. A non-empty "action" starts an implicit intent; otherwise
				// "className" names the Activity class to start. optString returns an empty string
				// for a missing key, so ac is never null. FLAG_ACTIVITY_NEW_TASK is needed when
				// context is not an Activity. A bad class name or bad JSON is printed and nothing
				// starts.
				try {
					JSONObject jsonObj = new JSONObject(url);
					Intent it = null;
					String ac=jsonObj.optString("action");
					if(ac!=null&&ac.trim().length()>0){
						it = new Intent(ac);
					}else{
						String className = jsonObj.optString("className");
						it = new Intent(context, Class.forName(className));
					}
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(it);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception de) {
					de.printStackTrace();
				}
			}

			/**
			 * 发送短信
			 * 
			 * @param jsonHigh
			 */
			private void doSms(String jsonHigh) {

				// sendSmsMode chooses the path and defaults to "1". Without a network the user
				// gets a toast and onFailed runs. Mode 1 sends the SMS behind a spinner with the
				// 15-second timeout. Mode 2 sends through sendTypeTwoMsg and reports the
				// subscription to the server. Other values do nothing.
				String type = NetConfig.getStringConfig("sendSmsMode", "1");
				if (!NetworkUtil.isNetworkConnectivity(context)) {
                    AppUtils.showToast(context,
                            "网络连接错误，请检查网络设置");
					if (localCall != null)
						localCall.onFailed();
				} else if (type.equals("1")) {
					// Replacing the shared key and cancelling the old timer makes the timeout
					// apply only to this request's spinner.
					localProgressFlag = new AtomicReference<String>();
					localProgressFlag.set(showProgressDialog(context,
							"正在请求数据,请您稍等...", localCall));
					if(timer!=null){
						timer.cancel();
						timer=null;
					}
					timer=new Timer();
					// After 15000 ms the Timer thread posts message 1 to timerHandler.
					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							if (timerHandler != null) {
								timerHandler.sendEmptyMessage(1);
							}
						}
					}, 15 * 1000);
					try {
						// port, text, resId and resType are all required; a missing one goes to
						// the catch below, which closes the spinner and calls onFailed.
						JSONObject urlJson = new JSONObject(jsonHigh);

						String port = urlJson.getString("port");
						String smsText = urlJson.getString("text");
						long rId = urlJson.getLong("resId");
						int rType = urlJson.getInt("resType");

						MsgManager.sendMsg(context, port, smsText,new MsgManager.onDeliverListener() {
							
							@Override
							public void onDelivered() {
								// On delivery the timer is stopped first, so it cannot fire after
								// the spinner has gone, and then the spinner closes.
								if(DialogManager.isProgressShowing(DialogManager.localProgressFlag.get())){
									if(DialogManager.timer!=null){
										DialogManager.timer.cancel();
										DialogManager.timer=null;
									}
									DialogManager.closeDialog(DialogManager.localProgressFlag.get());
								}
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
						if(DialogManager.isProgressShowing(DialogManager.localProgressFlag.get())){
							if(DialogManager.timer!=null){
								DialogManager.timer.cancel();
								DialogManager.timer=null;
							}
							DialogManager.closeDialog(DialogManager.localProgressFlag.get());
						}
						if (localCall != null)
							localCall.onFailed();
					}
				} else if (type.equals("2")) {
					sendTypeTwoMsg(btndata.url);
					try {
						JSONObject urlJson = new JSONObject(jsonHigh);
						urlJson.getString("port");
						final String smsText = urlJson.getString("text");
						final String surePort = urlJson.getString("surePort");
						final String sureText = urlJson.getString("sureText");

						final long rId = urlJson.getLong("resId");
						final int rType = urlJson.getInt("resType");
							// Reports resId, the SMS text as smsCode, resType and the source
							// "Download"; only a CmdError answer is surfaced, as a toast.
							CmdSmsSubscribeFeedback cmd=new CmdSmsSubscribeFeedback();
							cmd.request.resId=rId;
							cmd.request.smsCode=smsText;
							cmd.request.resType=rType;
							cmd.request.source="Download";
							NetworkManager.getInstance().connector(context, cmd, new Handler(){
								
								@Override
								public void handleMessage(Message msg) {
									if (msg.what == NetworkManager.CmdError) {
										AppUtils.showToast(context, "该功能出了点小问题，请稍候再试");
									}
								}
							});
					} catch (Exception je) {
						je.printStackTrace();
					}
				}
			}

			/**
			 * 客户端操作
			 * 
			 * @param url
			 */
			private void doMsgLocal(String url) {
				// Dispatches on "type". play restarts the current play model, play_mv opens an MV,
				// and finish reports by "return". download queues the file, and
				// download_and_openweb also opens "open_web". Any other type hands url to
				// onFinished. Any pending spinner and timer are then closed.
				try {
					JSONObject jsonObj = new JSONObject(url);
					String type = jsonObj.optString("type");

					if ("play".equals(type)) {
						MusicPlayManager.getInstance(context).play(
								MusicPlayManager.getInstance(context)
										.getPlayModel());
					} else if ("play_mv".equals(type)) {
						AppUtils.openMv(context, jsonObj);
					} else if ("finish".equals(type)) {
						doFinish(jsonObj);
					} else if ("download".equals(type)) {
						doDownload(jsonObj);
					} else if ("download_and_openweb".equals(type)) {
						doDownload(jsonObj);
						doWebUrl(jsonObj.optString("open_web"));
					} else {
						if (localCall != null)
							localCall.onFinished(url);
					}
					if(localProgressFlag != null && isProgressShowing(localProgressFlag.get())){
						if(timer!=null){
							timer.cancel();
							timer=null;
							}
							closeDialog(localProgressFlag.get());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

        /**
         * A "return" of 0, or a missing key since optInt then gives 0, calls onFinished with the
         * JSON text; any other value calls onFailed.
         */
        private void doFinish(JSONObject jsonObj) {
				if (jsonObj.optInt("return") == 0) {
					if (localCall != null)
						localCall.onFinished(jsonObj.toString());
				} else {
					if (localCall != null)
						localCall.onFailed();
				}
			}

        /**
         * Builds a DownloadInfo from url, artist, musicName, resId, parentId, resType and bit,
         * each defaulting to empty or 0, and queues it. Without a network only a toast shows and
         * no callback runs.
         */
        private void doDownload(JSONObject jsonObj) {
				if (!NetworkUtil.isNetworkConnectivity(context)) {
                    AppUtils.showToast(context,
                            "网络连接错误，请检查网络设置");
				} else {
					try {
						DownloadInfo d = new DownloadInfo();
                        d.downloadUrl = JSONUtil.getString(jsonObj, "url", "");
                        d.artist = JSONUtil.getString(jsonObj, "artist", "");
                        d.musicName = JSONUtil.getString(jsonObj, "musicName", "");
                        d.resID = JSONUtil.getInt(jsonObj, "resId", 0);
                        d.parentId = JSONUtil.getLong(jsonObj, "parentId", 0L);
                        d.resType = JSONUtil.getInt(jsonObj, "resType", 0);
                        d.bit = JSONUtil.getInt(jsonObj, "bit", 0);
						DownloadManager.getInstance().download(context, d);
						isMsg = true;
					} catch (Exception e) {
						e.printStackTrace();
                        AppUtils.showToast(context,
                                "下载数据解析出错了...");
					}
				}
			}

			/**
			 * Opens url with ACTION_VIEW in a new task, then calls onFinished(null). If
			 * startActivity throws, for example when no app handles the url, the error is printed
			 * and no callback runs.
			 */
			private void doWebUrl(String url) {
				try {
					Uri uri = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(it);
					if (localCall != null) {
						localCall.onFinished(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			/**
			 * 请求对话框数据
			 * 
			 * @param url
			 */
			private void doCmdGetDialog(String url) {

				// Shows a spinner with the 15-second timeout, then fetches the dialog JSON at url.
				localProgressFlag = new AtomicReference<String>();
				localProgressFlag.set(DialogManager.showProgressDialog(context,
						"正在请求数据,请您稍等...", localCall));
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				timer=new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						if (timerHandler != null) {
							timerHandler.sendEmptyMessage(1);
						}
					}
				}, 15*1000);
				CmdGetDialog cmd = new CmdGetDialog();
				cmd.httpUrl = url;
				NetworkManager.getInstance().connector(context, cmd,
						new Handler() {
							@Override
							public void handleMessage(Message msg) {

								switch (msg.what) {
                        // On finish the timer is stopped and the spinner closed if it is still
                        // showing. A status of 0 with a dialog element shows that element as a
                        // cancelable, non-system local dialog whose callbacks forward to
                        // localCall.
                        case CmdGetDialog.CmdGetDialogFinish:
									if (DialogManager
											.isProgressShowing(DialogManager.localProgressFlag
													.get())) {
										if (DialogManager.timer != null) {
											DialogManager.timer.cancel();
											DialogManager.timer = null;
										}
										DialogManager
												.closeDialog(DialogManager.localProgressFlag
														.get());
									}
									CmdGetDialog cmd = ((CmdGetDialog) msg.obj);
									if (cmd != null && cmd.response != null
											&& cmd.response.status == 0) {
										DialogElement dlg = cmd.response.dialogElement;
										if (dlg != null) {
											LocalCallInterface mLocalCall = new LocalCallInterface() {
												@Override
												public void onFinished(
														String result) {
													if (localCall != null) {
														localCall
																.onFinished(result);
													}
												}
												
												@Override
												public void onFailed() {
													if (localCall != null) {
														localCall.onFailed();
													}
												}
											};
											
											showLocalDialog(context,
													dlg, true, false,
													mLocalCall);
										}
									}
									break;
                            // An error calls onFailed; the spinner is left to the timeout or the
                            // back key.
                            case NetworkManager.CmdError: {
										if (localCall != null) {
                                            localCall.onFailed();
										}
										break;
									}
								}
							}
						});
			}
		}
	}

	/**
	 * ProgressDialog cached at construction under a random key kept in flag. It has no dismiss
	 * override, so its entry stays until closeDialog removes it.
	 */
	public static class LocalProgressDialog extends ProgressDialog {
		private String flag;
		public static LocalProgressDialog getDialog(Context context){
			return new LocalProgressDialog(context);
		}
		public LocalProgressDialog(Context context) {
			super(context);
			if(TextUtils.isEmpty(flag)) flag=UUID.randomUUID().toString();
				dialogCache.put(flag, this);
		}
	}
	
	/**
	 * Not cancelable, and uses a TYPE_SYSTEM_ALERT window. Releasing back closes it through the
	 * cache and calls onFailed. The key is returned even if show throws; the dialog then stays
	 * cached, but isProgressShowing reports false.
	 */
	public static String showProgressDialog(Context context, String msg, final LocalCallInterface  localCall) {
		final LocalProgressDialog pdlg = LocalProgressDialog.getDialog(context);
		pdlg.setMessage(msg);
		pdlg.setCancelable(false);
		pdlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

	pdlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
					KeyEvent event) {
				if ((KeyEvent.KEYCODE_BACK == keyCode) && (KeyEvent.ACTION_UP == event.getAction())) {
					DialogManager.closeDialog(pdlg.flag);
					if(localCall != null)
						localCall.onFailed();
				}

				return false;
			}
		});
	try {
		pdlg.show();
	} catch (Exception e) {
		e.printStackTrace();
		}
	return pdlg.flag;
	}
	
	/**
	 * Keeps the default cancelable state and window type. Every key event goes to localCall.onKey,
	 * whose return decides whether the event is consumed, so localCall must not be null.
	 */
	public static String showProgressDialogKey(Context context, final String msg, final KeyLocalCallInterface  localCall) {
		LocalProgressDialog pdlg = LocalProgressDialog.getDialog(context);
		pdlg.setMessage(msg);
		
		pdlg.setOnKeyListener(new DialogInterface.OnKeyListener(){
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return localCall.onKey(keyCode, event);
			}
		});
	try {
		pdlg.show();
	} catch (Exception e) {
		e.printStackTrace();
		}
	return pdlg.flag;
	}

	/**
	 * True only for a key that is cached and whose dialog is showing; it works for any cached
	 * dialog, not only spinners.
	 */
	public static boolean isProgressShowing(String flag){
		if(dialogCache!=null && dialogCache.containsKey(flag)){
			Dialog dialog=dialogCache.get(flag);
			if(dialog!=null && dialog.isShowing()){
				return true;
			}
		}
		return false;
	}
    
    // 将字符串中的“免流量”替换为图标
    private static SpannableString replaceStringWithImage(Context context, String str){
    	// str must contain the three-character marker; otherwise indexOf gives -1 and setSpan
    	// throws. For two characters followed by the marker, the span covers indices 2 to 5.
    	ImageSpan span = new ImageSpan(context, R.drawable.zx_logo);
    	int start = str.indexOf("免流量");
    	SpannableString spanStr = new SpannableString(str);
    	spanStr.setSpan(span, start, "免流量".length() + start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    	return spanStr;
    }

	/**
	 * Plain Dialog with the dialog style that is not cached. It is centred, 90% of the screen
	 * width and not closed by outside touches; the caller shows and closes it.
	 */
	public static Dialog createCustomDialog(Context context, View contentView) {
		Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		dialog.getWindow().setGravity(Gravity.CENTER);
		p.width = (int) (PhoneUtil.getInstance(context).getScreenInfo().widthPixels * 0.9);
		dialog.getWindow().setAttributes(p);
		return dialog;
	}

	/**
	 * Same as the View overload, but inflates resId. When the layout has dialog_titleText, two
	 * specific payCode values each set a fixed title; any other code keeps the layout's text.
	 */
	public static Dialog createCustomDialog(Context context, int resId, String payCode) {
		Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(resId);
		dialog.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		dialog.getWindow().setGravity(Gravity.CENTER);
		p.width = (int) (PhoneUtil.getInstance(context).getScreenInfo().widthPixels * 0.9);
		dialog.getWindow().setAttributes(p);
		System.out.println("payCode:" + payCode);
		if (dialog.findViewById(R.id.dialog_titleText) != null) {
			TextView tv = (TextView) dialog.findViewById(R.id.dialog_titleText);
			if (TextUtils.equals(payCode, "90005080")) {
				tv.setText("开通免流量");
			} else if (TextUtils.equals(payCode, "90005081")) {
				tv.setText("开通乐享高清");
			}
		}
		return dialog;
	}
}

package com.fenberen.musicplayer.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.telmerex.imusic.utils.OnSmsResultListener;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.imusic.utils.SmsMsg;
import com.telmerex.imusic.utils.DataConvertUtil;
import com.telmerex.imusic.view.DlgExtButton;
import com.telmerex.imusic.view.DlgListView;
import com.telmerex.net.CmdOutput;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.QuickRequest;
import com.telmerex.net.QuickResponse;
import com.telmerex.net.QuickResponseListener;
import com.telmerex.net.imusic.CmdGetDialog;
import com.telmerex.net.imusic.CmdSmsSubscribeFeedback;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.DialogElement;
import com.telmerex.net.imusic.element.RingBox;
import com.telmerex.net.imusic.element.Song;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.login.LoginActivity;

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

/**
 * 弹出框管理器
 * 
 * 使用 showAlertDialog 方法显示一个系统通用的弹出框 使用 showDownloadDlg 方法显示一个下载dlg
 */
public class DialogManager
{
	private static final Map<String, Dialog> dialogCache = new HashMap<String, Dialog>();

	public static boolean isShowing = false;

	public static String showAlertDialog(final Context context, String title, String msg, boolean cancelable,
			String btnText1, final IClickListener clickListener1, String btnText2, final IClickListener clickListener2)
	{
		final MyDialog dialog = createDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setOKButton(btnText1, clickListener1);
		dialog.setCancelButton(btnText2, clickListener2);
		dialog.setCancelable(cancelable);
		if (cancelable)
		{
			dialog.setOnKeyListener(new OnKeyListener()
			{
				boolean isDown = false;

				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
				{
					boolean result = false;
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						result = true;
						// 屏蔽原生的后退事件
						if (event.getAction() == KeyEvent.ACTION_UP)
						{
							if (isDown)
								dialog.dismiss();
						}
						else if (event.getAction() == KeyEvent.ACTION_DOWN)
						{
							isDown = true;
						}
					}
					return result;
				}
			});
		}
		try
		{
			if (context != null && context instanceof Activity)
			{
				Activity currentActivity = (Activity) context;
				if (currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isRestricted())
				{
					dialog.show();
				}
			}
			else
			{
				Log.d("imusic", "currentActivity has finished when show dialog in DialogManager...");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return dialog.dialog_flag;
	}

	public static String showAlertDialog(final Context context, String title, String msg, boolean cancelable,
			String btnText1, final IClickListener clickListener1, String btnText2,
			final IClickListener clickListener2, OnDismissListener dismisslistener)
	{
		final MyDialog dialog = createDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setOKButton(btnText1, clickListener1);
		dialog.setCancelButton(btnText2, clickListener2);
		if (dismisslistener != null)
			dialog.setOnDismissListener(dismisslistener);
		dialog.setCancelable(cancelable);
		if (cancelable)
		{
			dialog.setOnKeyListener(new OnKeyListener()
			{
				boolean isDown = false;

				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
				{
					boolean result = false;
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						result = true;
						// 屏蔽原生的后退事件
						if (event.getAction() == KeyEvent.ACTION_UP)
						{
							if (isDown)
								dialog.dismiss();
						}
						else if (event.getAction() == KeyEvent.ACTION_DOWN)
						{
							isDown = true;
						}
					}
					return result;
				}
			});
		}
		try
		{
			if (context != null && context instanceof Activity)
			{
				Activity currentActivity = (Activity) context;
				if (currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isRestricted())
				{
					dialog.show();
				}
			}
			else
			{
				Log.d("imusic", "currentActivity has finished when show dialog in DialogManager...");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return dialog.dialog_flag;
	}

	static Timer timer;

	static Handler timerHandler;

	static AtomicReference<String> localProgressFlag;

	public static String showAlertDialog(final Context context, String title, String msg, boolean cancelable,
			String btnText1, String color, final String textcolor, final IClickListener clickListener1,
			String btnText2, String color2, final String textcolor2, final IClickListener clickListener2)
	{
		final MyDialog dialog = createDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setOKButton(btnText1, color, textcolor, clickListener1);
		dialog.setCancelButton(btnText2, color2, textcolor2, clickListener2);
		dialog.setCancelable(cancelable);
		if (cancelable)
		{
			dialog.setOnKeyListener(new OnKeyListener()
			{

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					boolean result = false;
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						result = true;
						// 屏蔽原生的后退事件
						if (event.getAction() == KeyEvent.ACTION_UP)
						{
							dialog.dismiss();
						}
					}
					return result;
				}
			});
		}
		// 取消时停止 FeeManager 的定时消息
		if (cancelable)
		{
			dialog.setOnCancelListener(new OnCancelListener()
			{

				@Override
				public void onCancel(DialogInterface dialog)
				{
					if (FeeManager.timerMsg != null)
					{
						Log.e("TEST", "onCancel");
						FeeManager.timerMsg.cancel();
						FeeManager.timerMsg = null;
					}
				}
			});
		}
		try
		{
			if (context != null && context instanceof Activity)
			{
				Activity currentActivity = (Activity) context;
				if (currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isRestricted())
				{
					dialog.show();
				}
			}
			else
			{
				Log.d("imusic", "currentActivity has finished when show dialog in DialogManager...");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return dialog.dialog_flag;
	}

	/**
	 * 创建特殊样式的Dialog
	 */
	public static MyDialog createDialog(Context context)
	{
		isShowing = true;
		MyDialog dialog = new MyDialog(context);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) (PhoneUtil.getInstance(context).getScreenInfo().widthPixels * 0.9d);
		dialog.getWindow().setAttributes(lp);
		return dialog;
	}

	/** 显示一个有item列表 */
	public static String showListDialog(final Context context, final String title, final List<String> list,
			final IListItemClickListener itemClickListener)
	{
		return showListDialog(context, title, list, itemClickListener, null, null, null, null, null);
	}

	public static String showListDialog(final Context context, final String title, final List<String> listItems,
			final IListItemClickListener itemClickListener, final String btnText1,
			final IClickListener clickListener1, final String btnText2, final IClickListener clickListener2,
			final IClickListener backKeyListener)
	{
		final AtomicReference<String> flag = new AtomicReference<String>();
		DisplayMetrics dm = new DisplayMetrics();
		if (context instanceof Activity)
		{// 获取屏幕尺寸
			Activity activity = (Activity) context;
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		}
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		final ListView listView = new ListView(context);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				listItems.size() > 5 ? screenHeight / 3 : LayoutParams.WRAP_CONTENT);
		listView.setLayoutParams(llParams);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, listItems)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				LinearLayout ll = new LinearLayout(context);
				ll.setOrientation(LinearLayout.VERTICAL);
				TextView txtTitle = new TextView(context);
				ll.addView(txtTitle);
				LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) txtTitle.getLayoutParams();
				int margin = DataConvertUtil.dip2px(context, 10);
				llParams.rightMargin = margin;
				llParams.topMargin = margin;
				llParams.leftMargin = margin;
				llParams.bottomMargin = margin;
				txtTitle.setTextColor(context.getResources().getColor(R.color.v6_black_color));
				txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				txtTitle.setText(getItem(position));
				txtTitle.setSingleLine();

				View line = new View(context);
				ll.addView(line);
				LinearLayout.LayoutParams llParams2 = (LinearLayout.LayoutParams) line.getLayoutParams();
				llParams2.width = LayoutParams.FILL_PARENT;
				llParams2.height = 1;
				line.setBackgroundColor(context.getResources().getColor(R.color.gray_f5));
				ll.setTag(0);
				return ll;
			}
		});
		listView.requestFocus();
		if (itemClickListener != null)
		{
			listView.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// 回调结果，position为点击的item位置，listItems.get(position)为item的文本内容
					if (itemClickListener.click(view, position, listItems.get(position),
							Integer.valueOf(view.getTag().toString())))
					{
						DialogManager.closeDialog(flag.get());
					}
				}
			});
		}
		flag.set(showDialog(context, title, listView, btnText1, clickListener1, btnText2, clickListener2,
				backKeyListener));
		return flag.get();
	}

	public synchronized static void closeDialog(String flag)
	{
		try
		{
			if (dialogCache != null && dialogCache.containsKey(flag))
			{
				Dialog dlg = dialogCache.get(flag);
				boolean isFinishing = true;
				if (dlg != null && dlg.isShowing())
				{
					if (dlg.getContext() != null)
					{
						isFinishing = false;
					}
					// 判断dlg所在的activity是否结束，防止有的dlg需要一直存在，但其所在的activity已经结束了，
					// 再dismiss的时候就会抛出异常 android.view.WindowManager$BadTokenException
					if (dlg.getContext() != null && dlg.getContext() instanceof Activity)
					{
						if (((Activity) dlg.getContext()).isFinishing())
						{
							isFinishing = true;
						}
						else
						{
							isFinishing = false;
						}
					}
					if (!isFinishing)
						dlg.dismiss();
				}
				dialogCache.remove(flag);
				isShowing = false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 显示dialog
	 */
	public static String showDialog(final Context context, String title, View contentView, String btnText1,
			final IClickListener clickListener1, String btnText2, final IClickListener clickListener2,
			final IClickListener backKeyListener)
	{
		final MyDialog dialog = createDialog(context);
		dialog.setTitle(title);
		setDlgViewSkin(contentView);
		dialog.setContentView(contentView);
		dialog.setOKButton(btnText1, clickListener1);
		dialog.setCancelButton(btnText2, clickListener2);

		dialog.setOnKeyListener(new OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
			{
				boolean result = false;
				if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && KeyEvent.ACTION_UP == event.getAction())
				{
					DialogManager.closeDialog(dialog.dialog_flag);
				}

				return result;
			}

		});
		if (context != null && context instanceof Activity)
		{
			Activity currentActivity = (Activity) context;
			if (currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isRestricted())
			{
				dialog.show();
			}
		}
		else
		{
			Log.d("imusic", "currentActivity has finished when show dialog in DialogManager...");
		}
		return dialog.dialog_flag;
	}

	/**
	 * 显示dialog.(自定义对话框，直接弹出)
	 * 
	 * @param iconName
	 *            图标名称
	 */
	public static String showDialog(final Context context, String title, String iconName, View contentView,
			String btnText1, final IClickListener clickListener1, String btnText2,
			final IClickListener clickListener2, final IClickListener backKeyListener, boolean cancelable)
	{
		final MyDialog dialog = createDialog(context);
		dialog.setTitle(title);
		dialog.setCancelable(cancelable);
		setDlgViewSkin(contentView);
		dialog.setContentView(contentView);
		dialog.setOKButton(btnText1, clickListener1);
		dialog.setCancelButton(btnText2, clickListener2);

		dialog.setOnKeyListener(new OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
			{
				boolean result = false;
				if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && KeyEvent.ACTION_UP == event.getAction())
				{
					DialogManager.closeDialog(dialog.dialog_flag);
					if (backKeyListener != null)
						backKeyListener.click(dialog, null);
				}

				return result;
			}

		});
		if (context != null && context instanceof Activity)
		{
			Activity currentActivity = (Activity) context;
			if (currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isRestricted())
			{
				dialog.show();
			}
		}
		else
		{
			Log.d("imusic", "currentActivity has finished when show dialog in DialogManager...");
		}
		return dialog.dialog_flag;
	}

	public static void setDlgViewSkin(View view)
	{
		if (view instanceof EditText)
		{
			EditText editText = (EditText) view;
		}
		else if (view instanceof TextView)
		{
			TextView text = (TextView) view;
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		}
		else if (view instanceof ViewGroup)
		{
			ViewGroup layout = (ViewGroup) view;
			int n = layout.getChildCount();
			for (int i = 0; i < n; i++)
			{
				View child = layout.getChildAt(i);
				setDlgViewSkin(child);
			}
		}
	}

	private static View getVBoarder(Context context)
	{
		View view = new View(context);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, DataConvertUtil.dip2px(
				context, 4));
		view.setLayoutParams(llParams);
		SkinManager.getInstance().setStyle(view, "DIALOG_TITLE_SPLIT");
		return view;
	}

	public static void showDownloadDlg(final Context context, String title, String downloadUrl, final String savePath,
			final boolean cancelable, final Handler handler)
	{
		if (savePath.contains("sdcard"))
		{// 如果不存在sdcard 则弹出 添加sdcard
			if (!PhoneUtil.isHaveSDCard())
			{
				AppUtils.showToastWarn(context, "请插入存储卡");
				return;
			}
		}
		File file = new File(savePath);
		if (file.exists() && file.isFile())
		{
			file.delete();
		}
		file.getParentFile().mkdirs();
		final MyDialog dialog = createDialog(context);
		dialog.setCancelable(cancelable);
		dialog.setCancelButton(new IClickListener()
		{
			@Override
			public boolean click(Dialog dlg, View view)
			{
				FileUtil.deleteFile(savePath);

				dialog.cancel();
				return false;
			}
		});
		View contentView = SkinManager.getInstance().layoutInflate(context, R.layout.progressbar_horizontal);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		contentView.setLayoutParams(lp);
		final ProgressBar progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
		progressBar.setMax(0);
		progressBar.setProgress(0);
		final TextView txtInfo = (TextView) contentView.findViewById(R.id.txtInfo);
		txtInfo.setText("下载准备中，请稍候...");
		dialog.setContentView(contentView);
		dialog.setTitle(title);
		final String download = DownloadFileUtil.download(context, downloadUrl, savePath, new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 0:
					progressBar.setMax(msg.arg2);
					progressBar.setProgress(msg.arg1);
					txtInfo.setText(String.format("%.2fM / %.2fM", msg.arg1 * 1.0f / 1024 / 1024,
							msg.arg2 * 1.0f / 1024 / 1024));
					break;
				case 1:
				{
					if (context != null && !context.isRestricted())
					{
						try
						{
							dialog.cancel();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					if (handler != null)
						handler.obtainMessage().sendToTarget();
					break;
				}
				case 2:
				case 3:
				{
					if (context != null && !context.isRestricted())
					{
						try
						{
							dialog.cancel();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					FileUtil.deleteFile(savePath);
					if (msg.what == 2)
						AppUtils.showToast(context, "下载失败，请稍后重试");
					break;
				}
				}
			}
		});
		dialog.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				DownloadFileUtil.cancelDownload(download);
			}
		});
		dialog.setOnKeyListener(new OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
			{
				if (cancelable && keyCode == KeyEvent.KEYCODE_BACK)
				{
					FileUtil.deleteFile(savePath);
				}
				return false;
			}
		});
		if (context != null && context instanceof Activity)
		{
			Activity currentActivity = (Activity) context;
			if (currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isRestricted())
			{
				dialog.show();
			}
		}
		else
		{
			Log.d("imusic", "currentActivity has finished when show dialog in DialogManager...");
		}
	}

	public static void showExitDialog(final Context context)
	{
		showAlertDialog(context, "退出", "确定退出音乐播放器？", "确定", new IClickListener()
		{
			@Override
			public boolean click(Dialog dlg, View view)
			{
				AppUtils.exitApp(view.getContext());
				return true;
			}
		}, "取消", null);
	}

	public static String showAlertDialog(final Context context, String title, String msg, String btnText1,
			final IClickListener clickListener1, String btnText2, final IClickListener clickListener2)
	{
		return showAlertDialog(context, title, msg, true, btnText1, clickListener1, btnText2, clickListener2);
	}

	public static String showRingBoxPlayerDialog(final Context context, final RingBox ringBox, int position)
	{
		String flag = null;
		if (ringBox == null)
		{
			AppUtils.showToastWarn(context, "音乐盒为空值！");
		}
		else if (position < 0 || ringBox.colorRingList == null || position >= ringBox.colorRingList.size())
		{
			AppUtils.showToastWarn(context, "数据不正确！");
		}
		else
		{
			final LocalDialog theDlg = createCrLocalDialog(context);
			theDlg.setTitle(ringBox.resName);
			theDlg.setMessage("好听吗？快订购为手机彩铃吧！");
			theDlg.setCancelable(false);
			theDlg.setMediaPlayer(ringBox.colorRingList.get(position), false);
			theDlg.setOnKeyListener(new OnKeyListener()
			{

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						if (theDlg.crPlayer != null)
						{
							theDlg.crPlayer.release();
						}
						dialog.dismiss();
					}
					return false;
				}

			});
			theDlg.setOKButton("订购", new IClickListener()
			{
				@Override
				public boolean click(Dialog dlg, View view)
				{
					ServiceManager.getInstance().purchaseCRBTLocal(context, ringBox.resId, ringBox.parentId, true, 0,
							null);
					if (theDlg.crPlayer != null)
					{
						theDlg.crPlayer.release();
					}
					theDlg.dismiss();
					return false;
				}
			});
			theDlg.setCancelButton("取消", new IClickListener()
			{
				@Override
				public boolean click(Dialog dlg, View view)
				{
					if (theDlg.crPlayer != null)
					{
						theDlg.crPlayer.release();
					}
					theDlg.dismiss();
					return false;
				}
			});
			theDlg.show();
			flag = theDlg.dialog_flag;
		}
		return flag;
	}

	public static String showRingBoxPlayerDialog(final Context context, final RingBox ringBox)
	{
		if (ringBox == null)
		{
			AppUtils.showToastWarn(context, "音乐盒为空值！");
			return null;
		}
		else
		{
			final LocalDialog theDlg = createCrLocalDialog(context);
			theDlg.setTitle(ringBox.resName);
			theDlg.setMessage("好听吗？快订购为手机彩铃吧！");
			theDlg.setCancelable(false);
			theDlg.setMediaPlayer(ringBox);
			theDlg.setOnKeyListener(new OnKeyListener()
			{

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						if (theDlg.crPlayer != null)
						{
							theDlg.crPlayer.release();
						}
						dialog.dismiss();
					}
					return false;
				}

			});
			theDlg.setOKButton("订购", new IClickListener()
			{
				@Override
				public boolean click(Dialog dlg, View view)
				{
					ServiceManager.getInstance().purchaseCRBTLocal(context, ringBox.resId, ringBox.parentId, true, 0,
							null);
					if (theDlg.crPlayer != null)
					{
						theDlg.crPlayer.release();
					}
					theDlg.dismiss();
					return false;
				}
			});
			theDlg.setCancelButton("取消", new IClickListener()
			{
				@Override
				public boolean click(Dialog dlg, View view)
				{
					if (theDlg.crPlayer != null)
					{
						theDlg.crPlayer.release();
					}
					theDlg.dismiss();
					return false;
				}
			});
			theDlg.show();
			return theDlg.dialog_flag;
		}
	}

	public static void showSetRing$CrbtDialog(final Context context, final ColorRing crRing,
			final LocalCallInterface localCall)
	{
		final UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
		if (userInfo == null)
		{
			AppUtils.showToast(context, "未知用户,请先登录！");
			context.startActivity(new Intent(context, LoginActivity.class));
		}// 不为空就是登陆
		else if (userInfo.loginAccountId.longValue() != 0l && userInfo.loginAccountId != userInfo.userId)
		{
			if (userInfo.mobileSource != 0)
			{
				AppUtils.showToast(context, "抱歉，暂不支持非电信号码订购彩铃！");
				if (localCall != null)
					localCall.onFailed();
			}
		}
		else if (userInfo.mobileSource != 0)
		{// 用户已经登录过，非电信用户有没有登录
			AppUtils.showToast(context, "非电信用户,请先登录！");
			context.startActivity(new Intent(context, LoginActivity.class));
		}
	}

	public static String showCrPlayerDialog(final Context context, Song song)
	{
		final ColorRing crRing = new ColorRing();
		crRing.resId = song.song_id.intValue();
		crRing.singer = song.singer_name;
		crRing.resName = song.song_name;
		crRing.parentId = 0L;

		return DialogManager.showCrPlayerDialog(context, crRing, new DialogManager.IClickListener()
		{
			@Override
			public boolean click(Dialog dlg, View view)
			{
				DialogManager.showSetRing$CrbtDialog(context, crRing, null);
				return false;
			}
		}, "订购");
	}

	public static String showCrPlayerDialog(final Context context, final ColorRing crRing,
			final IClickListener click)
	{
		return showCrPlayerDialog(context, crRing, click, null);
	}

	public static String showCrPlayerDialog(final Context context, final ColorRing crRing,
			final IClickListener click, String okBtn)
	{
		String flag = null;
		if (crRing == null)
		{
			AppUtils.showToastWarn(context, "彩铃为空值！");
		}
		else
		{
			final LocalDialog theDlg = createCrLocalDialog(context);
			theDlg.setTitle("彩铃试听");
			theDlg.setCancelable(false);
			theDlg.setMediaPlayer(crRing, true);
			theDlg.setOnKeyListener(new OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						if (theDlg.crPlayer != null)
						{
							theDlg.crPlayer.release();
						}
						dialog.dismiss();
					}
					return false;
				}

			});
			theDlg.setCancelButton(null, new IClickListener()
			{
				@Override
				public boolean click(Dialog dlg, View view)
				{
					if (theDlg.crPlayer != null)
					{
						theDlg.crPlayer.release();
					}
					theDlg.dismiss();
					return false;
				}
			});
			if (okBtn != null && okBtn.trim().length() > 0)
			{
				theDlg.setOKButton(okBtn, new IClickListener()
				{
					@Override
					public boolean click(Dialog dlg, View view)
					{
						if (theDlg.crPlayer != null)
						{
							theDlg.crPlayer.release();
						}
						click.click(theDlg, view);
						theDlg.dismiss();
						return false;
					}
				});
			}
			theDlg.show();
			flag = theDlg.dialog_flag;
		}
		return flag;
	}

	public static String showRingPlayerDialog(final Context context, int soureType, String song, String singer,
			final String soureurl, final int ringType)
	{
		String flag = null;
		if (soureurl == null || soureurl.length() < 5)
		{
			AppUtils.showToastWarn(context, "该资源已下架！");
		}
		else
		{
			final LocalDialog theDlg = createCrLocalDialog(context);
			theDlg.setTitle(soureType == 1 ? "振铃试听" : "彩铃试听");
			theDlg.setCancelable(false);
			theDlg.setMediaPlayer(true, song, singer, soureurl);
			theDlg.setCancelButton(null, new IClickListener()
			{
				@Override
				public boolean click(Dialog dlg, View view)
				{
					if (theDlg.crPlayer != null)
					{
						theDlg.crPlayer.release();
					}
					theDlg.dismiss();
					return false;
				}
			});
			theDlg.setOnKeyListener(new OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					boolean result = false;
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
					{
						result = true;
						if (theDlg.crPlayer != null)
						{
							theDlg.crPlayer.release();
						}
						dialog.dismiss();
					}
					return result;
				}
			});
			theDlg.show();
			flag = theDlg.dialog_flag;
		}
		return flag;
	}

	public static String showRingPlayerDialog(final Context context, final PlayModel ringModel, final int ringType)
	{
		final LocalDialog theDlg = createCrLocalDialog(context);
		theDlg.setTitle("振铃试听");
		theDlg.setCancelable(false);
		theDlg.setMediaPlayer(false, ringModel.musicName, ringModel.songerName, ringModel.downloadUrl);
		theDlg.setMessage(getRingString(ringType));
		theDlg.setOnKeyListener(new OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
				{
					result = true;
					if (theDlg.crPlayer != null)
					{
						theDlg.crPlayer.release();
					}
					dialog.dismiss();
				}
				return result;
			}
		});
		theDlg.setOKButton("确定", new IClickListener()
		{
			@Override
			public boolean click(Dialog dlg, View view)
			{
				if (theDlg.crPlayer != null)
				{
					theDlg.crPlayer.release();
				}
				theDlg.dismiss();
				System.out.println("====vvvvvvvvvvvvvvvvvvvvv===");
				RingAbilityUtil.setByTypeRing(ringModel, context, ringType);
				return false;
			}
		});
		theDlg.setCancelButton("取消", new IClickListener()
		{
			@Override
			public boolean click(Dialog dlg, View view)
			{
				if (theDlg.crPlayer != null)
				{
					theDlg.crPlayer.release();
				}
				theDlg.dismiss();
				return false;
			}
		});
		theDlg.show();
		return theDlg.dialog_flag;
	}

	public static String showPayDialog(final Context context, DialogElement dlg, boolean cancelable,
			final LocalCallInterface localCall)
	{
		if (dlg == null || dlg.buttons == null || dlg.buttons.size() == 0)
			return null;
		String flag = null;
		final String[] dialogFlag = new String[1];

		LinearLayout itemList = new LinearLayout(context);
		itemList.setOrientation(LinearLayout.VERTICAL);
		int length = dlg.buttons.size();
		for (int i = 0; i < length; ++i)
		{
			final DialogElement.Button button = dlg.buttons.get(i);
			String text = button.text;
			LinearLayout itemView = new LinearLayout(context);
			itemList.addView(itemView);
			itemView.setOrientation(LinearLayout.HORIZONTAL);

			TextView txtTitle = new TextView(context);
			itemView.addView(txtTitle);
			txtTitle.getLayoutParams().width = DataConvertUtil.dip2px(context, 146);
			txtTitle.getLayoutParams().height = DataConvertUtil.dip2px(context, 53);
			((LinearLayout.LayoutParams) txtTitle.getLayoutParams()).leftMargin = DataConvertUtil.dip2px(context, 10);

			itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String url = button.url;
					if (!TextUtils.isEmpty(url) && url.startsWith("sdkpay://"))
					{
						JSONObject jobj;
						try
						{
							String subUrl = url.replace("sdkpay://", "");
							jobj = new JSONObject(subUrl);
							jobj.getString("type");
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					if (dialogFlag[0] != null && dialogFlag[0].length() > 0)
					{
						DialogManager.closeDialog(dialogFlag[0]);
					}
				}
			});

			// 添加分割线
			View sep = new View(context);
			itemList.addView(sep);
			sep.getLayoutParams().width = LayoutParams.FILL_PARENT;
			sep.getLayoutParams().height = DataConvertUtil.dip2px(context, 1);
			sep.setBackgroundColor(Color.argb(0xff, 0xf0, 0xf0, 0xf0));
		}

		flag = DialogManager.showDialog(context, dlg.title, null, itemList, null, null, null, null, null, true);
		dialogFlag[0] = flag;
		return flag;
	}

	public static String showLocalDialog(final Context context, DialogElement dlg, boolean cancelable,
			final boolean isSys, final LocalCallInterface localCall)
	{
		if (dlg == null)
			return null;
		if (dlg.type == 4)
		{
			LocalDialog dialog = new LocalDialog(context);
			dialog.new CrLocalClickListener(dlg.buttons.get(0), localCall, isSys).onClick(null);
			return null;
		}
		final LocalDialog theDlg = createCrLocalDialog(context);
		theDlg.setTitle(dlg.title);
		theDlg.setMessage(dlg.message);
		theDlg.setButtons(dlg, localCall, isSys);
		theDlg.setCancelable(cancelable);

		if (dlg.displayPlayer == 1)
		{
			theDlg.setMediaPlayer(false, dlg.miniPlayer.song, dlg.miniPlayer.singer, dlg.miniPlayer.url);
			theDlg.crPlayer.setMessage(dlg.miniPlayer.message);
		}
		theDlg.setCancelButton(null, new IClickListener()
		{
			@Override
			public boolean click(Dialog dlg, View view)
			{
				if (theDlg.crPlayer != null)
				{
					theDlg.crPlayer.release();
				}
				theDlg.dismiss();
				return false;
			}
		});

		if (isSys)
		{
			theDlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			if (context != null)
				theDlg.show();
		}
		else if (context != null && context instanceof Activity)
		{
			Activity currentActivity = (Activity) context;
			if (currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isRestricted())
			{
				try
				{
					theDlg.show();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			Log.d("imusic", "currentActivity has finished when show dialog in DialogManager...");
		}
		theDlg.setOnKeyListener(new OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					result = true;
					if (event.getAction() == KeyEvent.ACTION_UP)
					{
						if (theDlg.crPlayer != null)
							theDlg.crPlayer.release();
						dialog.dismiss();
					}
				}

				return result;
			}

		});
		return theDlg.dialog_flag;
	}

	public static String showLocalListenDialog(final Context context, DialogElement dlg, boolean cancelable)
	{
		if (dlg == null)
			return null;

		final LocalDialog theDlg = createCrLocalDialog(context);
		theDlg.setTitle(dlg.title);
		theDlg.setMessage(dlg.message);
		theDlg.setOKButton("确定", new IClickListener()
		{
			@Override
			public boolean click(Dialog dlg, View view)
			{
				if (theDlg.crPlayer != null)
				{
					theDlg.crPlayer.release();
				}
				dlg.dismiss();

				return false;
			}
		});
		theDlg.setCancelButton(new IClickListener()
		{
			@Override
			public boolean click(Dialog dlg, View view)
			{
				if (theDlg.crPlayer != null)
				{
					theDlg.crPlayer.release();
				}
				dlg.dismiss();

				return false;
			}
		});

		theDlg.setCancelable(cancelable);

		if (dlg.displayPlayer == 1)
		{
			theDlg.setMediaPlayer(false, dlg.miniPlayer.song, dlg.miniPlayer.singer, dlg.miniPlayer.url);

			if (theDlg.crPlayer != null)
				theDlg.crPlayer.mediaController.performClick();
		}
		if (context != null)
			theDlg.show();
		else
		{
			Log.d("imusic", "currentActivity has finished when show dialog in DialogManager...");
		}
		theDlg.setOnKeyListener(new OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					if (theDlg.crPlayer != null)
					{
						theDlg.crPlayer.release();
					}
					dialog.dismiss();
				}
				return false;
			}

		});
		return theDlg.dialog_flag;
	}

	public static boolean isMsg;

	public interface IListItemClickListener
	{
		boolean click(View listItemView, int position, Object itemSource, int itemTag);
	}

	public static interface IClickListener
	{
		/**
		 * 按钮点击事件
		 * 
		 * @return true关闭dialog
		 */
		boolean click(Dialog dlg, View view);
	}

	public static LocalDialog createCrLocalDialog(Context context)
	{
		LocalDialog dialog = new LocalDialog(context);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) (PhoneUtil.getInstance(context).getScreenInfo().widthPixels * 0.9d);
		dialog.getWindow().setAttributes(lp);
		return dialog;
	}

	/**
	 * 自定义Dialog
	 */
	public static class MyDialog extends Dialog
	{
		protected View mView;
		public String dialog_flag;
		Dialog dialog;

		public void setDialog_flag(String dialog_flag)
		{
			this.dialog_flag = dialog_flag;
		}

		public MyDialog(Context context)
		{
			super(context, R.style.dialog);
			init();
		}

		private void init()
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_default2, null);
			super.setContentView(mView);
			dialog = this;
			if (TextUtils.isEmpty(dialog_flag))
				dialog_flag = UUID.randomUUID().toString();
			dialogCache.put(dialog_flag, this);
		}

		@Override
		public void setContentView(View view)
		{
			if (mView != null)
			{
				LinearLayout dialogContent = (LinearLayout) mView.findViewById(R.id.dialogCententView);
				dialogContent.removeAllViews();
				dialogContent.addView(view);
			}
		}

		public View getDialogView()
		{
			return mView;
		}

		@Override
		public void setTitle(CharSequence title)
		{
			if (mView != null && !TextUtils.isEmpty(title))
			{
				TextView txt = (TextView) mView.findViewById(R.id.dialogTitleText);
				txt.setText(title);
			}
		}

		public void setCancelButton(String text, final IClickListener clickListener)
		{
			if (mView != null)
			{
				View btnCencle = mView.findViewById(R.id.btnCancel);
				btnCencle.setOnTouchListener(touchlistener);
				btnCencle.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						boolean isClose = true;
						if (clickListener != null)
							isClose = clickListener.click(MyDialog.this, v);
						if (isClose)
							MyDialog.this.dismiss();
						closeDialog(dialog_flag);
					}
				});
			}
		}

		public void setCancelButton(final IClickListener clickListener)
		{
			if (mView != null)
			{
				View btnCencle = mView.findViewById(R.id.btnCancel);
				btnCencle.setOnTouchListener(touchlistener);
				btnCencle.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						boolean isClose = true;
						if (clickListener != null)
							isClose = clickListener.click(MyDialog.this, v);
						if (isClose)
							MyDialog.this.dismiss();
						closeDialog(dialog_flag);
					}
				});
			}
		}

		public void setCancelButton(String text, String cancelcolor, String textcolor,
				final IClickListener clickListener)
		{
			if (mView != null && !TextUtils.isEmpty(text))
			{
				View btnCencle = mView.findViewById(R.id.btnCancel);
				btnCencle.setOnTouchListener(touchlistener);
				btnCencle.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						boolean isClose = true;
						if (clickListener != null)
							isClose = clickListener.click(MyDialog.this, v);
						if (isClose)
							MyDialog.this.dismiss();
					}
				});
			}
		}

		View.OnTouchListener touchlistener = new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_MOVE)
				{
					v.setBackgroundDrawable(SkinManager.getInstance().newStateListDrawable(
							MyDialog.this.getContext(), "dialog_btn_bg01.png", "dialog_btn_bg02.png"));
				}
				return false;
			}
		};

		public void setMessage(String msg)
		{

			TextView txtMsg = (TextView) mView.findViewById(R.id.dialogMsg);
			if (mView != null && !TextUtils.isEmpty(msg))
			{
				txtMsg.setVisibility(View.VISIBLE);
				if (msg.contains("<center>") && msg.contains("</center>"))
				{
					msg = msg.replace("<center>", "").replace("</center>", "");
					LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) txtMsg.getLayoutParams();
					p.gravity = Gravity.CENTER;
					txtMsg.setLayoutParams(p);
				}
				txtMsg.setText(Html.fromHtml(msg));
			}
			else
			{
				txtMsg.setVisibility(View.GONE);
			}
		}

		public void setOKButton(String text, final IClickListener clickListener)
		{
			if (mView == null || TextUtils.isEmpty(text))
				return;
			text = "确定".equals(text) ? "确  定" : text;
			mView.findViewById(R.id.buttonBar).setVisibility(View.VISIBLE);
			Button btnOK = (Button) mView.findViewById(R.id.btnOK);
			btnOK.setVisibility(View.VISIBLE);
			btnOK.setText(text);
			btnOK.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					boolean isClose = true;
					if (clickListener != null)
						isClose = clickListener.click(MyDialog.this, v);
					if (isClose)
						closeDialog(MyDialog.this.dialog_flag);
				}
			});
		}

		public void setOKButton(String text, String color, String textColor, final IClickListener clickListener)
		{
			if (mView == null || TextUtils.isEmpty(text))
				return;
			text = "确定".equals(text) ? "确  定" : text;
			mView.findViewById(R.id.buttonBar).setVisibility(View.VISIBLE);
			Button btnOK = (Button) mView.findViewById(R.id.btnOK);
			btnOK.setVisibility(View.VISIBLE);
			btnOK.setText(text);
			btnOK.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					boolean isClose = true;
					if (clickListener != null)
						isClose = clickListener.click(MyDialog.this, v);
					if (isClose)
						closeDialog(MyDialog.this.dialog_flag);
				}
			});
			if (textColor != null && textColor.length() >= 6)
			{
				btnOK.setTextColor(Color.parseColor(textColor));
			}
		}

		public void setTitleVisibility(boolean isVisible)
		{
			if (mView != null)
			{
				mView.findViewById(R.id.dialogTitle).setVisibility(isVisible ? View.VISIBLE : View.GONE);
				mView.findViewById(R.id.dlgTitleSplit).setVisibility(isVisible ? View.VISIBLE : View.GONE);
			}
		}
	}

	public static class LocalProgressDialog extends ProgressDialog
	{
		private String flag;

		public static LocalProgressDialog getDialog(Context context)
		{
			return new LocalProgressDialog(context);
		}

		public LocalProgressDialog(Context context)
		{
			super(context);
			if (TextUtils.isEmpty(flag))
				flag = UUID.randomUUID().toString();
			dialogCache.put(flag, this);
		}
	}

	static public interface LocalCallInterface
	{
		void onFinished(String target);

		void onFailed();
	}

	static public interface KeyLocalCallInterface extends LocalCallInterface
	{
		boolean onKey(int keyCode, KeyEvent event);
	}

	static public String showProgressDialog(final Context context, String message, final LocalCallInterface localCall)
	{
		final LocalProgressDialog pdlg = LocalProgressDialog.getDialog(context);

		pdlg.setMessage(message);
		pdlg.setCancelable(false);
		pdlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		pdlg.setOnKeyListener(new OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
			{
				if (KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_UP == event.getAction())
				{
					DialogManager.closeDialog(pdlg.flag);
					if (localCall != null)
						localCall.onFailed();
				}

				return false;
			}

		});
		try
		{
			pdlg.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return pdlg.flag;
	}

	static public String showProgressDialogKey(final Context context, String message, final KeyLocalCallInterface localCall)
	{
		final LocalProgressDialog pdlg = LocalProgressDialog.getDialog(context);

		pdlg.setMessage(message);
		pdlg.setOnKeyListener(new OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				return localCall.onKey(keyCode, event);
			}
		});
		try
		{
			pdlg.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return pdlg.flag;
	}

	static public boolean isProgressShowing(String flag)
	{
		if (dialogCache != null && dialogCache.containsKey(flag))
		{
			Dialog dlg = dialogCache.get(flag);
			if (dlg != null && dlg.isShowing())
				return true;
		}
		return false;
	}

	static private String getRingString(int ringType)
	{
		// 1来电铃声 2通知铃声 3短息铃声 4闹钟铃声
		String str = " 设为来电铃声";
		switch (ringType)
		{
		case 1:
			str = "设为来电铃声";
			break;
		case 2:
			str = "设为通知铃声";
			break;
		case 4:
			str = "设为闹钟铃声";
			break;
		}
		return str;
	}

	public static Dialog createCustomDialog(Context context, View contentView)
	{
		Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		dialog.getWindow().setGravity(Gravity.CENTER);
		lp.width = (int) (PhoneUtil.getInstance(context).getScreenInfo().widthPixels * 0.9d);
		dialog.getWindow().setAttributes(lp);
		return dialog;
	}

	/** 带播放器和服务端按钮的对话框 */
	public static class LocalDialog extends MyDialog
	{
		CRPlayer crPlayer;
		private LinearLayout btnLayout;
		private Button btnOK;
		private View btnCancel;
		Context context;
		private LinearLayout contentLayout;

		public LocalDialog(Context context)
		{
			super(context);

			this.context = context;
			initViews();
		}

		View.OnClickListener onClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
				case R.id.btnOK:

					break;
				case R.id.btnCancel:
					dismiss();
					break;
				}
			}
		};

		private void setMediaPlayer(RingBox ringBox)
		{// 自定义音乐盒播放
			if (ringBox != null)
			{
				contentLayout = (LinearLayout) mView.findViewById(R.id.dialog_mediaplayer);
				LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, DataConvertUtil.dip2px(context, 80));
				crPlayer = new CRPlayer(context);
				contentLayout.setVisibility(View.VISIBLE);
				contentLayout.addView(crPlayer, params);
				contentLayout.setPadding(DataConvertUtil.dip2px(context, 10), DataConvertUtil.dip2px(context, 10),
						DataConvertUtil.dip2px(context, 10), 0);
				crPlayer.playRingBox(ringBox, 0);
				mView.findViewById(R.id.buttonBar).setVisibility(View.GONE);
			}
		}

		private void setMediaPlayer(final ColorRing crRing, boolean isMsg)
		{
			if (crRing != null)
			{
				contentLayout = (LinearLayout) mView.findViewById(R.id.dialog_mediaplayer);
				LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, DataConvertUtil.dip2px(context, 80));
				crPlayer = new CRPlayer(context);
				contentLayout.setVisibility(View.VISIBLE);
				contentLayout.addView(crPlayer, params);
				contentLayout.setPadding(DataConvertUtil.dip2px(context, 10), DataConvertUtil.dip2px(context, 10),
						DataConvertUtil.dip2px(context, 10), 0);
				crPlayer.playColorRing(crRing);
				mView.findViewById(R.id.buttonBar).setVisibility(View.GONE);
				if (isMsg)
					mView.findViewById(R.id.dialogMsg).setVisibility(View.GONE);
			}
		}

		/**
		 * @param isRing
		 *            为true时隐藏按钮栏和消息
		 */
		private void setMediaPlayer(boolean isRing, String song, String singer, String soureurl)
		{
			if (soureurl != null && soureurl.length() > 0)
			{
				contentLayout = (LinearLayout) mView.findViewById(R.id.dialog_mediaplayer);
				LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, DataConvertUtil.dip2px(context, 80));
				crPlayer = new CRPlayer(context);
				crPlayer.setSongName(song);
				crPlayer.setSinger(singer);
				contentLayout.setVisibility(View.VISIBLE);
				contentLayout.addView(crPlayer, params);
				contentLayout.setPadding(DataConvertUtil.dip2px(context, 10), DataConvertUtil.dip2px(context, 10),
						DataConvertUtil.dip2px(context, 10), 0);
				if (isRing)
				{
					crPlayer.playUrl(soureurl, true);
					mView.findViewById(R.id.buttonBar).setVisibility(View.GONE);
					mView.findViewById(R.id.dialogMsg).setVisibility(View.GONE);

				}
				else
				{
					crPlayer.playUrl(soureurl, false);
				}
			}
		}

		private void setButtons(DialogElement dlg, LocalCallInterface localCall, boolean isSys)
		{
			if (dlg != null)
			{
				if (dlg.type == 3)
					addListButton(dlg, localCall, isSys);
				else
					addActionButton(dlg.buttons, localCall, isSys);
				addExtButton(dlg.extButtons, localCall, isSys);
			}
		}

		private void addListButton(DialogElement dlg, final LocalCallInterface localCall, final boolean isSys)
		{
			final DlgListView listview = new DlgListView(context, dlg.buttons);
			if (mView != null)
			{
				LinearLayout dialogContent = (LinearLayout) mView.findViewById(R.id.dialogCententView);
				dialogContent.removeAllViews();
				dialogContent.addView(listview);
				View line = new View(context);
				line.setBackgroundColor(Color.parseColor("#e4e4e4"));
				dialogContent.addView(line, LayoutParams.MATCH_PARENT, 1);
				dialogContent.setPadding(0, 0, 0, DataConvertUtil.dip2px(context, 5));
				mView.findViewById(R.id.buttonBar).setVisibility(View.VISIBLE);
				Button btnOK = (Button) mView.findViewById(R.id.btnOK);
				btnOK.setText(dlg.sureButtonString == null ? "确定" : dlg.sureButtonString.text);
				btnOK.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						DialogElement.Button button = listview.getSelectedButton();
						if (button != null)
							new CrLocalClickListener(button, localCall, isSys).onClick(v);
					}
				});
			}
		}

		private void addActionButton(List<DialogElement.Button> buttons, LocalCallInterface localCall, boolean isSys)
		{
			if (buttons == null || buttons.size() == 0)
				return;
			int n = buttons.size();
			mView.findViewById(R.id.buttonBar).setVisibility(View.VISIBLE);
			btnOK.setVisibility(View.GONE);
			btnLayout = (LinearLayout) mView.findViewById(R.id.btnLayout);
			btnLayout.setGravity(Gravity.CENTER);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, DataConvertUtil.dip2px(context, 35));
			params.width = Math.round((PhoneUtil.getInstance(context).getScreenInfo().widthPixels * 0.9f - DataConvertUtil
					.dip2px(context, 15)) / n);
			for (int i = 0; i < n; ++i)
			{
				DialogElement.Button btndata = buttons.get(i);
				LinearLayout btnLy = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_btn, null,
						false);
				btnLy.setLayoutParams(params);
				btnLayout.addView(btnLy);
				Button btn = (Button) btnLy.findViewById(R.id.btnOK);
				btn.setText("确定".equals(btndata.text) ? "确  定" : btndata.text);
				btn.setOnClickListener(new CrLocalClickListener(btndata, localCall, isSys));
			}
		}

		private void addExtButton(List<DialogElement.Button> extButtons, LocalCallInterface localCall, boolean isSys)
		{
			if (extButtons != null)
			{
				int l = extButtons.size();
				for (int i = 0; i < l; ++i)
				{
					DlgExtButton extBtn = new DlgExtButton(context, extButtons.get(i));
					LinearLayout exLyt = (LinearLayout) mView.findViewById(R.id.extbtn_layout);
					exLyt.setVisibility(View.VISIBLE);
					exLyt.addView(extBtn, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					extBtn.setOnClickListener(new CrLocalClickListener(extButtons.get(i), localCall, isSys));
				}
			}
		}

		public void initViews()
		{
			btnOK = (Button) this.mView.findViewById(R.id.btnOK);
			btnCancel = this.mView.findViewById(R.id.btnCancel);
			btnOK.setOnClickListener(onClickListener);
			btnCancel.setOnClickListener(onClickListener);
		}

		class CrLocalClickListener implements View.OnClickListener
		{
			DialogElement.Button btndata;
			final LocalCallInterface localCall;
			final boolean isSys;

			public CrLocalClickListener(DialogElement.Button btndata, LocalCallInterface localCall, boolean isSys)
			{
				this.btndata = btndata;
				this.localCall = localCall;
				this.isSys = isSys;
			}

			@Override
			public void onClick(View v)
			{
				if (crPlayer != null)
					crPlayer.release();
				timerHandler = new Handler()
				{
					@Override
					public void handleMessage(Message msg)
					{
						if (msg.obj != null)
						{
							String message = (String) msg.obj;
							try
							{
								JSONObject jsonBody = new JSONObject(message);
								doMsgLocal(jsonBody.opt("body").toString());
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
						else if (msg.arg1 == 0)
						{
							isMsg = true;
							if (timer != null)
							{
								timer.cancel();
								timer = null;
							}
							DialogManager.closeDialog(localProgressFlag.get());
							if (localCall != null)
							{
								localCall.onFinished(null);
							}
						}
					}
				};
				if (btndata != null && btndata.url != null)
				{
					if (btndata.url.startsWith("http:"))
					{// 如果是请求的http的类型
						doCmdGetDialog(btndata.url);
					}
					else if (btndata.url.startsWith("msg:"))
					{// 如果是本地消息
						doMsgLocal(btndata.url.replace("msg://", "").replace("msg:", ""));
					}
					else if (btndata.url.startsWith("web:"))
					{// 如果是打开网页的
						doWebUrl(btndata.url.replace("web://", "").replace("web:", ""));
					}
					else if (btndata.url.startsWith("sms:"))
					{// 如果是发短信
						doSms(btndata.url.replace("sms://", "").replace("sms:", ""));
					}
					else if (btndata.url.startsWith("jump:"))
					{// 如果是跳转界面
						doJumpLocal(btndata.url.replace("jump://", "").replace("jump:", ""));
					}
					else if (btndata.url.startsWith("sdkpay:"))
					{// 如果是定制的支付方式
						doSdkPay(btndata.url.replace("sdkpay://", "").replace("sdkpay:", ""));
					}
					else
					{
						AppUtils.showToast(context, "参数未知类型错误！");
						Log.w("", "-=-=-=-=-=-=:::" + btndata.url);
					}
				}
				else if (localCall != null)
				{
					localCall.onFailed();
				}
				LocalDialog.this.dismiss();
				DialogManager.closeDialog(LocalDialog.this.dialog_flag);
			}

			/**
			 * 定制的支付方式
			 * 
			 * @param url
			 */
			private void doSdkPay(String url)
			{
				JSONObject jobj;
				try
				{
					jobj = new JSONObject(url);
					jobj.getString("type");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			/**
			 * 跳转本地界面
			 * 
			 * @param url
			 */
			private void doJumpLocal(String url)
			{
				try
				{
					JSONObject jobj = new JSONObject(url);
					String type = jobj.optString("action");

					Intent iii;
					if (type != null && type.trim().length() > 0)
					{
						iii = new Intent(type);
					}
					else
					{
						type = jobj.optString("className");
						iii = new Intent(context, Class.forName(type));
					}
					iii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(iii);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			/**
			 * 发送短信
			 * 
			 * @param url
			 */
			private void doSms(final String url)
			{
				String type = NetConfig.getStringConfig("sendSmsMode", "1");// 1为老接口 2为新接口
				if (!NetworkUtil.isNetworkConnectivity(context))
				{
					AppUtils.showToast(context, "网络连接错误，请检查网络设置");
					if (localCall != null)
						localCall.onFailed();
				}
				else if (type.equals("1"))
				{// 走老模式的方式
					localProgressFlag = new AtomicReference<String>();
					localProgressFlag.set(DialogManager.showProgressDialog(context, "正在请求数据,请您稍等...",
							localCall));
					if (timer != null)
					{
						timer.cancel();
						timer = null;
					}
					timer = new Timer();
					timer.schedule(new TimerTask()
					{
						@Override
						public void run()
						{
							timerHandler.sendMessage(timerHandler.obtainMessage(0));
						}
					}, 15000);
					try
					{
						JSONObject jsonUrl = new JSONObject(url);
						String port = jsonUrl.getString("port");
						String text = jsonUrl.getString("text");
						final long resID = jsonUrl.getLong("resId");
						final int resType = jsonUrl.getInt("resType");
						MsgManager.sendMsg(context, port, text, new OnSmsResultListener()
						{
							@Override
							public void onSendSuccess(SmsMsg sms)
							{
								Log.e("TEST", "onSendSuccess  " + sms.posrt);
							}

							@Override
							public void onSendMsgException(SmsMsg sms, int messageType, int errorCode, String templateTypeDesc)
							{
								Log.e("TEST", "onSendMsgException  " + sms.posrt);
								if (isProgressShowing(localProgressFlag.get()))
								{
									if (timer != null)
									{
										timer.cancel();
										timer = null;
									}
									DialogManager.closeDialog(localProgressFlag.get());
								}
								if (localCall != null)
									localCall.onFailed();
							}
						});
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						if (isProgressShowing(localProgressFlag.get()))
						{
							if (timer != null)
							{
								timer.cancel();
								timer = null;
							}
							DialogManager.closeDialog(localProgressFlag.get());
						}
						if (localCall != null)
						{
							localCall.onFailed();
						}
					}
				}
				else if (type.equals("2"))
				{// 走新模式的方式
					sendTypeTwoMsg(btndata.url);
					try
					{
						JSONObject jsonUrl = new JSONObject(url);
						jsonUrl.getString("port");
						String text = jsonUrl.getString("text");
						String surePort = jsonUrl.getString("surePort");
						String sureText = jsonUrl.getString("sureText");
						final long resID = jsonUrl.getLong("resId");
						int resType = jsonUrl.getInt("resType");

						CmdSmsSubscribeFeedback cmdcmd = new CmdSmsSubscribeFeedback();
						cmdcmd.request.resId = resID;
						cmdcmd.request.smsCode = text;
						cmdcmd.request.resType = resType;
						cmdcmd.request.source = "Download";
						NetworkManager.getInstance().connector(context, cmdcmd, new QuickResponseListener(context)
						{
							@Override
							public void onSuccess(QuickResponse response)
							{
							}

							@Override
							public void onFailed(QuickRequest request, CmdOutput output, Throwable ex)
							{
								if (localCall != null)
									localCall.onFailed();
							}
						});
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}

			/**
			 * 打开网页 (调用外部浏览器打开网页)
			 * 
			 * @param data
			 */
			private void doWebUrl(String data)
			{
				try
				{
					Uri uri = Uri.parse(data);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(it);
					if (localCall != null)
					{
						localCall.onFinished(null);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			/**
			 * 处理msg 请求 (自动触发服务器发送的请求)
			 * 
			 * @param json
			 */
			private void doMsgLocal(String json)
			{
				try
				{
					JSONObject jsonObj = new JSONObject(json);
					String type = jsonObj.optString("type");
					if ("play".equals(type))
					{
						MusicPlayManager.getInstance(context).play(
								MusicPlayManager.getInstance(context).getPlayModel());
					}
					else if ("play_mv".equals(type))
					{
						AppUtils.openMv(context, jsonObj);
					}
					else if ("finish".equals(type))
					{
						doFinish(jsonObj);
					}
					else if ("download".equals(type))
					{
						doDownload(jsonObj);
					}
					else if ("download_and_openweb".equals(type))
					{
						doDownload(jsonObj);
						doWebUrl(jsonObj.optString("open_web"));
					}
					else if (localCall != null)
					{
						localCall.onFinished(json);
					}

					if (localProgressFlag != null && isProgressShowing(localProgressFlag.get()))
					{
						if (timer != null)
						{
							timer.cancel();
							timer = null;
						}
						DialogManager.closeDialog(localProgressFlag.get());
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			/**
			 * 处理完成结果 (return为0时回调成功)
			 * 
			 * @param jsonObj
			 */
			private void doFinish(JSONObject jsonObj)
			{
				if (jsonObj.optInt("return") == 0)
				{
					if (localCall != null)
						localCall.onFinished(jsonObj.toString());
				}
				else if (localCall != null)
				{
					localCall.onFailed();
				}
			}

			/**
			 * 处理下载 (下载歌曲资源)
			 * 
			 * @param jsonObj
			 */
			private void doDownload(JSONObject jsonObj)
			{
				if (!NetworkUtil.isNetworkConnectivity(context))
				{
					AppUtils.showToast(context, "网络连接错误，请检查网络设置");
				}
				else
				{
					try
					{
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

					}
					catch (Exception e)
					{
						e.printStackTrace();
						AppUtils.showToast(context, "下载数据解析出错了...");
					}
				}
			}

			private void doCmdGetDialog(String httpurl)
			{
				localProgressFlag = new AtomicReference<String>();
				localProgressFlag.set(DialogManager.showProgressDialog(context, "正在请求数据,请您稍等...", localCall));
				if (timer != null)
				{
					timer.cancel();
					timer = null;
				}
				timer = new Timer();
				timer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						if (!isMsg)
							timerHandler.sendMessage(timerHandler.obtainMessage(0));
					}
				}, 15000);
				CmdGetDialog cmdGetDialog = new CmdGetDialog();
				cmdGetDialog.httpUrl = httpurl;
				NetworkManager.getInstance().connector(context, cmdGetDialog, new QuickResponseListener(context)
				{
					@Override
					public void onSuccess(QuickResponse response)
					{
						if (timer != null)
						{
							timer.cancel();
							timer = null;
						}
						DialogManager.closeDialog(localProgressFlag.get());
					}

					@Override
					public void onFailed(QuickRequest request, CmdOutput output, Throwable ex)
					{
						if (timer != null)
						{
							timer.cancel();
							timer = null;
						}
						DialogManager.closeDialog(localProgressFlag.get());
						if (localCall != null)
							localCall.onFailed();
					}
				});
			}
		}

		/**
		 * 新模式的发送短信的一个发送方式
		 * 
		 * @param url
		 */
		private void sendTypeTwoMsg(String url)
		{
			isSendMsg = false;
			final AtomicReference<String> progressFlagTwo = new AtomicReference<String>();
			progressFlagTwo.set(DialogManager.showProgressDialog(context, "正在请求数据,请您稍等...", null));
			url = url.replace("sms://", "");
			JSONObject jsonHigh;
			try
			{
				jsonHigh = new JSONObject(url);
				final String port = jsonHigh.getString("port");
				final String text = jsonHigh.getString("text");
				final String surePort = jsonHigh.getString("surePort");
				final String sureText = jsonHigh.getString("sureText");
				MsgManager.sendMsg(context, port, text, new OnSmsResultListener()
				{// 这里是发送新短信的接口回调处理
					@Override
					public void onSendSuccess(SmsMsg sms)
					{
					}

					@Override
					public void onSendMsgException(SmsMsg sms, int messageType, int errorCode, String templateTypeDesc)
					{
					}
				});
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		boolean isSendMsg;
		Timer timerMsg;
	}

}

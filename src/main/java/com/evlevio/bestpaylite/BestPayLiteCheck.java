/*
 * Checks the installed version of the companion payment app, offers to download and install an
 * update if the server asks for one, and then launches that app's payment screen with the order
 * data. checkVersion reads the local version and starts MyCheckUpdateThread, which reports back
 * through handler. The 11026 reply either opens showUpdateDialog or goes straight to goToLite.
 * Choosing the update downloads through UpdateClientThread, which posts progress, completion or
 * failure codes to the same handler. The installer is then opened on the downloaded file. The
 * fields isoptional, updateUrl, isInstalled and pluginCurrentVer carry state between these
 * asynchronous steps.
 */
package com.evlevio.bestpaylite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;

public class BestPayLiteCheck {
	private Context ctx;
	private ProgressDialog progress;
	/**
	 * Set from the server reply, where "0" means the upgrade is required and anything else means
	 * it is optional; it stays "" until an 11026 success arrives.
	 */
	private String isoptional="";
	private String updateUrl="";
	/**
	 * Stays "" when the constructor without productno is used, so goToLite then sends an empty
	 * PRODUCTNO extra.
	 */
	private String productno="";
	/**
	 * Set to true only by checkVersion when the package lookup succeeds; it decides the dialog
	 * text and whether cancelling may still launch payment.
	 */
	private boolean isInstalled=false;
	private int requestcode;
	private int type;
	/**
	 * Starts at 1 and grows after each failed download; a retry happens only while it is below 3,
	 * so a failed download is retried at most twice.
	 */
	private int mFailedCount = 1;

	private String partnerId;
	private String partnerName;
	private String supplyorgcode1;
	private String supplyorgcode2;
	private String supplyorgcode3;
	private String supplyorgcode4;
	private String partnerOrderId;
	private String orderId;
	private String txnamount;
	private String rating;
	private String goodsName;
	private String goodsCount;
	private String sig;
			
	/**
	 * Stores the order fields for goToLite; ctx must be an Activity, because goToLite casts it to
	 * start the payment screen for a result.
	 */
	public BestPayLiteCheck(String partnerId,String partnerName,String supplyorgcode1,String supplyorgcode2,String supplyorgcode3,String supplyorgcode4
			,String partnerOrderId,String orderId,String txnamount,String rating,String goodsName,String goodsCount,String sig
			,Context ctx, int requestcode,int type){

		this.partnerId=partnerId;
		this.partnerName=partnerName;
		this.supplyorgcode1=supplyorgcode1;
		this.supplyorgcode2=supplyorgcode2;
		this.supplyorgcode3=supplyorgcode3;
		this.supplyorgcode4=supplyorgcode4;
		this.partnerOrderId=partnerOrderId;
		this.orderId=orderId;
		this.txnamount=txnamount;
		this.rating=rating;
		this.goodsName=goodsName;
		this.goodsCount=goodsCount;
		this.sig=sig;
		
		this.ctx = ctx;
		this.requestcode=requestcode;
		this.type=type;
	}
	
	/**
	 * Same as the other constructor, but also takes productno, which is forwarded as PRODUCTNO.
	 */
	public BestPayLiteCheck(String partnerId,String partnerName,String supplyorgcode1,String supplyorgcode2,String supplyorgcode3,String supplyorgcode4
			,String productno,String partnerOrderId,String orderId,String txnamount,String rating,String goodsName,String goodsCount,String sig
			,Context ctx, int requestcode,int type){

		this.partnerId=partnerId;
		this.partnerName=partnerName;
		this.supplyorgcode1=supplyorgcode1;
		this.supplyorgcode2=supplyorgcode2;
		this.supplyorgcode3=supplyorgcode3;
		this.supplyorgcode4=supplyorgcode4;
		this.productno=productno;
		this.partnerOrderId=partnerOrderId;
		this.orderId=orderId;
		this.txnamount=txnamount;
		this.rating=rating;
		this.goodsName=goodsName;
		this.goodsCount=goodsCount;
		this.sig=sig;
		
		this.ctx = ctx;
		this.requestcode=requestcode;
		this.type=type;
	}

	/*
	  插件当前的版本
	 */
	private String pluginCurrentVer;

	/*
	  检测版本号
	 */
	public void checkVersion() {
		PackageManager manager;
		PackageInfo info = null;
		// The version name of the installed app becomes pluginCurrentVer, and the server compares
		// it with its own latest version.
		manager = ctx.getPackageManager();
		try {
			info = manager.getPackageInfo("com.evlevio.bestpayclientlite",
					16384);
			pluginCurrentVer = info.versionName.toString(); // 版本名
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// When the app is missing, "1.0.0" is reported as the current version, and isInstalled
			// stays false so the dialog asks for an install instead of an upgrade.
			pluginCurrentVer = "1.0.0";
		}
		// The progress dialog is created before the worker starts, so that handler cases that call
		// progress.isShowing() find a non-null dialog.
		showProgressDialog(false, "");
		Thread checkUpdate = new Thread(new MyCheckUpdateThread(ctx, handler,
				pluginCurrentVer));
		checkUpdate.start();
	}

	/**
	 * 显示进度对话框.
	 */
	private void showProgressDialog(boolean isDownLoad, String rate) {
		// A new dialog replaces the field on every call, so only the latest one can be dismissed
		// through progress.
		progress = new ProgressDialog(ctx);
		progress.setTitle("");
		if (!isDownLoad) {
			progress.setMessage("\u8bf7\u7a0d\u5019...");
		}
		progress.show();
	}

	/**
	 * 显示更新对话框.
	 */
	private void showUpdateDialog() {
		String msg = "";
		// The text depends on whether the upgrade is required, but the not-installed text below
		// overrides both choices.
		if (isoptional.equals("0")) {
			msg = "\u7ffc\u652f\u4ed8\u4e13\u4e1a\u7248\u6709\u65b0\u7248\u672c\uff0c\u60a8\u9700\u8981\u5347\u7ea7\u540e\u624d\u80fd\u6b63\u5e38\u4f7f\u7528\u3002";
		} else {
			msg = "\u68c0\u6d4b\u5230\u65b0\u7248\u672c\uff0c\u662f\u5426\u5347\u7ea7?";
		}
		if(!isInstalled){
			msg = "\u68c0\u6d4b\u5230\u60a8\u7684\u624b\u673a\u5c1a\u672a\u5b89\u88c5\u7ffc\u652f\u4ed8\u4e13\u4e1a\u7248\uff0c\u60a8\u9700\u8981\u4e0b\u8f7d\u5b89\u88c5\u540e\u624d\u80fd\u6b63\u5e38\u4f7f\u7528\u3002";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("\u7248\u672c\u5347\u7d1a").setMessage(msg)
				.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// When the upgrade is required, cancelling only closes the dialog, so
						// payment never starts without updating. When it is optional and the app
						// exists, payment proceeds on the old version.
						if (isoptional.equals("0")) {
							dialog.dismiss();
						} else {
							dialog.dismiss();
							if(isInstalled){
								goToLite();
							}
						}
						dialog.dismiss();
					}

				}).setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The download always uses the URL from the last successful server reply
						// and the fixed file name "bestpay".
						updateClient(updateUrl,"bestpay");
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 下载更新.
	 * 
	 * @param url
	 */
	public void updateClient(String url,String fileName) {
		// The download runs only when SdCard reports external storage; otherwise the user gets a
		// notice and nothing is retried.
		if (SdCard.isSdCardExist()) {
			Thread updateClientThread = new Thread(new UpdateClientThread(ctx,
					handler, url,fileName));
			updateClientThread.start();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle("\u63d0\u793a")
					.setMessage("\u672a\u68c0\u6d4b\u5230sd\u5361\uff0c\u66f4\u65b0\u53d6\u6d88")
					.setNegativeButton("\u786e\u5b9a",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}

							});
			builder.create().show();
		}
	}

	/**
	 * Created with the default constructor, so it binds to the Looper of the thread that builds
	 * this object; worker threads post to it so that dialogs are shown on that thread.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 处理UI
			switch (msg.what) {
			case 901001:
				// 下载中
				if(!progress.isShowing()){
					showProgressDialog(true, (String) msg.obj);
				}else{
					progress.setMessage((String) msg.obj);
				}
				System.out.println("downloading....");
				break;
			case 901002:
				// 下载完成，打开安装包
				System.out.println("download end");
				if (progress != null) {
					if (progress.isShowing()) {
						progress.dismiss();
					}
				}
				// msg.obj carries the path of the downloaded package, which is handed to the
				// system installer.
				openFile((String) msg.obj);
				break;
			case 901003:
				// 下载失败，重试
				if(mFailedCount < 3){
					updateClient(updateUrl, "bestpay");
					mFailedCount ++;
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setTitle("\u63d0\u793a")
							.setMessage("\u4e0b\u8f7d\u5931\u8d25\uff01")
							.setNegativeButton("\u786e\u5b9a",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
		
									});
					builder.create().show();
				}
				break;
			case 11027:
			case 11028:
			case 11029:
				// 获取数据异常
				if (progress != null) {
					if (progress.isShowing()) {
						progress.dismiss();
					}
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle("\u63d0\u793a")
						.setMessage(
								msg.getData().getString("ERRORMSG") + "("
										+ msg.getData().getString("ERRORCODE")
										+ ")")
						.setNegativeButton("\u91cd\u8bd5",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// The retry runs the same version check again with the
										// pluginCurrentVer already found, without reading the
										// package again.
										showProgressDialog(false, "");
										Thread checkUpdate = new Thread(
												new MyCheckUpdateThread(ctx, handler,
														pluginCurrentVer));
										checkUpdate.start();
									}

								})
						.setPositiveButton("\u53d6\u6d88",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
				builder.create().show();
				break;
			case 11026:
				// 获取数据成功
				if (progress != null) {
					if (progress.isShowing()) {
						progress.dismiss();
					}
				}
				Bundle bundle = msg.getData();
				// Only ERRORCODE equal to HttpRequest.SUCCESS is treated as a valid version reply;
				// any other code is shown with its message and nothing is launched.
				if (bundle.getString("ERRORCODE").equals(HttpRequest.SUCCESS)) {

					String forceupdate = bundle.getString("FORCEUPGRADE"); // 是否强制升级
																// 0：否；1：是
					isoptional = bundle.getString("ISOPTIONAL"); // 0：必须升级；1：可选升级
																	
					updateUrl = bundle.getString("URL");
					String newversion = bundle.getString("VERSION");
					// Util.comparePuginVersion decides whether the server VERSION is newer than
					// the local one.
					boolean isUpdate = Util.comparePuginVersion(ctx, newversion,
							pluginCurrentVer);
					// FORCEUPGRADE "1" always makes the upgrade required, whatever ISOPTIONAL
					// says. Otherwise the dialog appears only when a newer version exists; both
					// isoptional branches show the same dialog, whose text and buttons read
					// isoptional. Example: FORCEUPGRADE "0", ISOPTIONAL "1" and a newer VERSION
					// give the optional dialog.
					if (forceupdate.equals("1")) {
						isoptional = "0";
						showUpdateDialog();
					} else {
						if (isUpdate) {
							if (isoptional.equals("0")) {
								showUpdateDialog();
							} else {
								showUpdateDialog();
							}
						} else {
							System.out.println("\u6ca1\u6709\u65b0\u7248\u672c\u66f4\u65b0\uff01");
							goToLite();
						}
					}
					
				} else {
					builder = new AlertDialog.Builder(ctx);
					builder.setTitle("\u63d0\u793a")
							.setMessage(
									msg.getData().getString("ERRORMSG") + "("
											+ msg.getData().getString("ERRORCODE")
											+ ")")
							.setNegativeButton("\u786e\u5b9a",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}

									});
					builder.create().show();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 打开文件.
	 * 
	 * @param filePath
	 */
	private void openFile(String filePath) {
		File myTempFile = new File(filePath);
		Intent intent = new Intent();
		// ctx may not be an Activity, so a new task flag is needed when starting the installer
		// from it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		// Pairing the file URI with the package archive MIME type makes ACTION_VIEW resolve to the
		// system package installer.
		intent.setDataAndType(Uri.fromFile(myTempFile), type);
		ctx.startActivity(intent);
	}
	
	private void goToLite(){
		// Every order field goes to the payment app under an upper-case key, and TYPE is sent as
		// an int.
		Bundle extras = new Bundle();
		extras.putString("PARTNERID", partnerId);
		extras.putString("PARTNERNAME", partnerName);
		extras.putString("SUPPLYORGCODE1", supplyorgcode1);
		extras.putString("SUPPLYORGCODE2", supplyorgcode2);
		extras.putString("SUPPLYORGCODE3", supplyorgcode3);
		extras.putString("SUPPLYORGCODE4", supplyorgcode4);
		extras.putString("PRODUCTNO", productno);

		extras.putString("PARTNERORDERID", partnerOrderId);
		extras.putString("ORDERID", orderId);
		extras.putString("TXNAMOUNT", txnamount);
		extras.putString("RATING", rating);
		extras.putString("GOODSNAME", goodsName);
		extras.putString("GOODSCOUNT", goodsCount);
		extras.putString("SIG", sig);
		extras.putInt("TYPE", type);
		
		// An explicit component targets the payment activity inside the companion package. The
		// result comes back to the calling Activity's onActivityResult under requestcode.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		ComponentName componentName = new ComponentName(
				"com.evlevio.bestpayclientlite",
				"com.evlevio.bestpayclientlite.PaymentActivity");
		intent.setComponent(componentName);
		intent.putExtras(extras);
		((Activity) ctx).startActivityForResult(intent, requestcode);
	}
}

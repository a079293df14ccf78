/*
 * Downloads a file from the given URL to fileName plus ".apk" in a bestpay folder on external
 * storage, reporting progress through the Handler. On an active mobile network it connects through
 * the system default proxy, if one is set. Before writing, it asks SdCard.sdCardOperaThreadMsg
 * whether the reported length fits; if not, that call has already messaged the Handler and run
 * returns. It then sends MSG_UPDATE_SIZE text on every read, MSG_OPEN_FILE with the absolute path
 * when the download ends, and MSG_UPDATE_FAIL on any exception.
 */
package com.evlevio.bestpaylite;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载客户端更新安装包
 */
public class UpdateClientThread implements Runnable {
	
	
	/**
	 * These codes differ from SdCard's 708 and 709, so one Handler can tell all of them apart.
	 */
	public static final int MSG_UPDATE_SIZE = 901001;
	public static final int MSG_OPEN_FILE = 901002;
	public static final int MSG_UPDATE_FAIL = 901003;
	
	private final static String TAG="DOWNLOADAPK";
	private String url;
	private Handler handler;
	/**
	 * After run converts it, fileSize is in kilobytes, while hasLoadFileSize counts raw bytes.
	 */
	private int fileSize=0;
	private int hasLoadFileSize=0;
	private String currentTempFilePath="";
	private String fileEx="apk";
	private String fileNa="bestpay";
	private  Context ctx;
	
	
	
	public UpdateClientThread(final Context ctx,final Handler handler, final String url,final String fileName) {
		 this.handler = handler;
		 this.url = url;
		 this.ctx = ctx;
		 this.fileNa = fileName;
	}

	public void run() {
	
		try {
			 URL myURL = new URL(url);
			 Proxy proxy = null;
			ConnectivityManager cm =(ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);    //获取网络信息
			 NetworkInfo ni = cm.getActiveNetworkInfo();
				// A proxy is used only when the active network is mobile and a default host
				// exists; Wi-Fi or missing network info means a direct connection.
				if(ni != null && ni.isAvailable()){
					// 移动网络下使用系统代理
					if(ni.getType() == ConnectivityManager.TYPE_MOBILE){
						String proxyHost = android.net.Proxy.getDefaultHost();
						int port = android.net.Proxy.getDefaultPort();
						
						if(proxyHost != null ){
							proxy = new Proxy(Proxy.Type.HTTP,new InetSocketAddress(proxyHost,port));
						}
					}
				}
				URLConnection conn ;
				if(proxy == null){
					conn = (HttpURLConnection) myURL.openConnection();
				}else{ 
					conn  = (HttpURLConnection) myURL.openConnection(proxy);
				}
			 
			 conn.connect();
			 conn.setReadTimeout(60000);
			 conn.setConnectTimeout(60000);
			 InputStream is = conn.getInputStream();
			 
			 // getContentLength returns -1 when the length is unknown, and -1/1024 is 0, so the
			 // space check then passes whenever storage is mounted. For example, 2,560,000 bytes
			 // becomes 2500.
			 fileSize=conn.getContentLength();
			 fileSize=fileSize/1024;
			 
			 //SD卡不可用
			 if(SdCard.sdCardOperaThreadMsg(handler,fileSize) >=0){
				 is.close();
				 return ;
			 }
			 
			 if (is == null) {
				 throw new RuntimeException("stream is null");
			 }
			 File myTempFile = new File(Environment.getExternalStorageDirectory()+"/bestpay/");
			 if(!myTempFile.exists()){
				 // mkdir creates only the last folder; if the folder is still missing, the
				 // FileOutputStream below throws and the catch sends MSG_UPDATE_FAIL.
				 myTempFile.mkdir();
			 }
			 File myTempFile1 = new File(Environment.getExternalStorageDirectory()+"/bestpay/"+fileNa+"."+fileEx);
			 System.out.println("path===="+Environment.getExternalStorageDirectory()+"/bestpay/"+fileNa+"."+fileEx);
			 currentTempFilePath = myTempFile1.getAbsolutePath();
			 // Opening the stream replaces any earlier file with the same name.
			 FileOutputStream fos = new FileOutputStream(myTempFile1);
			 byte[] buf = new byte[4096];
			 
			 int count=0;
			 
			 
				 while (true) {
					count++;
					// The progress text is built before numread is added, so it shows the total
					// from previous reads. For example, the third message after two full 4096-byte
					// reads shows 8k.
					int numread = is.read(buf);
					String info="文件大小:"+fileSize+"k,已下载:"+(hasLoadFileSize/1024)+"k";
					System.out.println(info);
					
					Message msg=new Message();
					msg.obj=info;
					msg.what=MSG_UPDATE_SIZE;
					handler.sendMessage(msg);
					hasLoadFileSize=hasLoadFileSize+numread;
					
					//下载完毕
					if (numread <= 0) {
						fos.close();
						System.out.println("全部下载完毕！");
						Message msg1=new Message();
						msg1.obj = currentTempFilePath;
						msg1.what=MSG_OPEN_FILE;
						handler.sendMessage(msg1);
						
						break;
					}
	
					//写到本地文件
					fos.write(buf, 0, numread);
				 }
			 //关闭流
			 is.close();
			
	    } catch (Exception e) {
	    	Message msg=new Message();
	    	msg.what=MSG_UPDATE_FAIL;
	    	handler.sendMessage(msg);
		}
	}
	
}

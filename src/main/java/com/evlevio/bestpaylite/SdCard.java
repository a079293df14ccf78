/*
 * Static checks that external storage is mounted and has enough room for a download, with all
 * sizes in kilobytes. getAvailaleSize reports free space, and the three sdCardOpera variants
 * compare a requested size against it. Each returns -1 when the size fits, or SD_CARD_NOT_EXIST or
 * SD_CARD_SPACE_LESS otherwise. They differ only in how they report a problem: with a toast,
 * silently, or with an empty Handler message.
 */
package com.evlevio.bestpaylite;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.widget.Toast;

import java.io.File;

public class SdCard {

		/**
		 * These values serve both as return codes and as Handler message codes. Both are
		 * non-negative, so UpdateClientThread treats a result >= 0 as failure.
		 */
		public static final int SD_CARD_NOT_EXIST = 708;
		public static final int SD_CARD_SPACE_LESS =709;
		
		public static boolean isSdCardExist(){
			return Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED); //判断sd卡是否存在  
		}
		
		/**
		 * Multiplies available blocks by block size as longs, then divides by 1024. For example,
		 * 1000 blocks of 4096 bytes gives 4,096,000 bytes, returned as 4000.
		 */
		public static  long getAvailaleSize(){   
			File path = Environment.getExternalStorageDirectory(); //取得sdcard文件路径   
			StatFs stat = new StatFs(path.getPath());   
			long blockSize = stat.getBlockSize();   
			long availableBlocks = stat.getAvailableBlocks();   
			return availableBlocks * blockSize/1024;  
		   }
		
		/**
		 * 下载文件前检查SD卡是否可用	
		 * @param sdSize 所需大小
		 * @return		SD卡是否可用，够用返回-1，	不够返回  SD_CARD_NOT_EXIST  or SD_CARD_SPACE_LESS
		 */	
		public static int sdCardOpera(Context ctx,long sdSize){
			// The mount check runs first, so free space is only read when storage is mounted.
			// sdSize must be in kilobytes to match getAvailaleSize, and the toasts need a thread
			// with a Looper.
			int type = -1;
			
			if(!SdCard.isSdCardExist()){	
				Toast toast = Toast.makeText(ctx, "新的安装程序需要下载到SD卡上才能安装，请确保SD卡已装载。", Toast.LENGTH_SHORT);
				toast.show();
				type = SD_CARD_NOT_EXIST;
			}else if(sdSize > SdCard.getAvailaleSize()){	
				Toast toast = Toast.makeText(ctx, "SD卡存储空间不足", Toast.LENGTH_SHORT);
				toast.show();
				type = SD_CARD_SPACE_LESS;
			}
			return type;
		}
		
		/**
		 * 下载文件时检查SD卡是否可用	
		 * @param sdSize 所需大小
		 * @return		SD卡是否可用，够用返回-1，	不够返回  SD_CARD_NOT_EXIST or SD_CARD_SPACE_LESS 
		 */	
		public static int sdCardOperaThread(long sdSize){
			// Runs the same two tests without any UI, for callers that cannot show a toast.
			int type = -1;
			if(!SdCard.isSdCardExist()){				
				type = SD_CARD_NOT_EXIST;
			}else if(sdSize > SdCard.getAvailaleSize()){				
				type = SD_CARD_SPACE_LESS;
			}
			return type;
		}
		/**
		 * 下载文件时检查SD卡是否可用，不可用时通过handler发送消息	
		 * @param sdSize 所需大小
		 * @return		SD卡是否可用，够用返回-1，	不够返回  SD_CARD_NOT_EXIST or SD_CARD_SPACE_LESS
		 */	
		public static int sdCardOperaThreadMsg(Handler handler,long sdSize){
			// Sends the failure code to the Handler and also returns it, so the caller can stop at
			// once while the Handler's thread handles the message.
			int type = -1;
			if(!SdCard.isSdCardExist()){	
				handler.sendEmptyMessage(SD_CARD_NOT_EXIST);    		
				type = SD_CARD_NOT_EXIST;
			}else if(sdSize > SdCard.getAvailaleSize()){		
				handler.sendEmptyMessage(SD_CARD_SPACE_LESS);    		
				type = SD_CARD_SPACE_LESS;
			}
			return type;
		}
		
}

/*
 * Collects device information for the app: memory figures parsed from /proc/meminfo and
 * /proc/cpuinfo, storage sizes from StatFs on the external and data directories, identifiers and
 * SIM details from TelephonyManager or reflected multi-SIM classes, build strings, and screen,
 * window and Wi-Fi details. The static helpers need no instance. The instance methods go through a
 * lazily created singleton, which fetches its Context and TelephonyManager once, from the
 * application context of the first caller of getInstance. Many methods catch and print failures
 * and hand back a default such as -1, 0, an empty result or a fixed string instead of throwing.
 */
package com.fenberen.musicplayer.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.fenberen.musicplayer.ImusicApplication;
import com.telmerex.imusic.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取手机信息
 */
public final class PhoneUtil {
    /**
     * Fetched once in the constructor from the application context and shared by getEsn, getIMEI
     * and getIMSI.
     */
    private TelephonyManager telephonyManager;
    private Context mContext;

    /**
     * 读取/proc/meminfo中的内存信息
     * @return 各项名称与对应数值
     */
    public static Map<String,Long> getMemoryInfo(){
        // Runs cat as a child process and keeps only the meminfo lines that split into exactly
        // three whitespace-separated fields (name, number, unit), so lines without a unit are left
        // out of the map.
        Map<String,Long> m=new HashMap<String,Long>();
        Runtime runtime=Runtime.getRuntime();
        BufferedReader localBufferedReader=null;
        InputStreamReader inputReader=null;
        try {
            Process process=runtime.exec("cat /proc/meminfo");
            inputReader=new InputStreamReader(process.getInputStream());
            localBufferedReader=new BufferedReader(inputReader);
            String line;
            while((line=localBufferedReader.readLine())!=null){
                // For example, "MemTotal:   3825000 kB" gives ["MemTotal:", "3825000", "kB"], so
                // the key keeps its trailing colon and the value 3825000 is stored in the file's
                // unit, not in bytes.
                String[] arrayOfString=line.split("\\s+");
                if(arrayOfString.length==3){
                   m.put(arrayOfString[0], Long.parseLong(arrayOfString[1]));
                }
                
            }
        } catch (IOException e) {
            // On an IOException the map holds whatever lines were parsed before the failure, and
            // is empty if exec itself failed.
            e.printStackTrace();
        }finally{
            try {
                if(inputReader!=null){
                    inputReader.close();
                }
                if(localBufferedReader!=null){
                    localBufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        return m;
    }

    /**
     * Reads every cpuinfo line and overwrites type whenever a line splits on ':' into exactly two
     * parts, so the result is the trimmed value of the last such line. Lines with no colon, an
     * empty value or extra colons are skipped, and an empty string is returned if none match or
     * reading fails.
     */
    public static String getCPUInfo(){
        Runtime runtime=Runtime.getRuntime();
        String type=new String();
        try {
            Process process=runtime.exec("cat /proc/cpuinfo");
            BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while((line=bufferedReader.readLine())!=null){
                String[] strs=line.split(":");
                if(strs.length==2){
                    type=strs[1].trim();
                }
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return type;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized PhoneUtil getInstance(Context context){
        if(phoneUtil== null){
            phoneUtil=new PhoneUtil(context);
        }
        return phoneUtil;
    }


    private static PhoneUtil phoneUtil;
    private PhoneUtil(Context context) {
        // The application context is kept rather than the caller's context, so the singleton does
        // not hold on to an Activity.
        mContext = context.getApplicationContext();
        telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }
    
    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel; for example 10
     * dp at density 2.75 gives 27.5 + 0.5 = 28.0, which becomes 28.
     */
    public int dp2px(int dp){
        float scale = mContext.getResources().getDisplayMetrics().density;  
        return (int) (dp * scale + 0.5); 
    }

    /**
     * 获取设备可用存储空间
     * @return 以byte为单位
     */
    public static long getAvailableExternalMemorySize(Context context) {
        // Returns -1 when external storage is not mounted, so callers must check for a negative
        // value before treating the result as bytes.
        if (isHaveSDCard()) {
            StatFs stat = new StatFs(FileUtils.getExternalStoragePath(context));
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Both factors are already longs, so large volumes do not overflow int; for example
            // 1,000,000 free blocks of 4096 bytes give 4,096,000,000 bytes.
            return availableBlocks * blockSize;
        } else {
            return -1;
        }
    }
    /**
     * 获取设备所有存储空间
     * @return 以byte为单位
     */
    public static long getTotalExternalMemorySize(Context context) {
        // Same calculation as the available-size method, but over all blocks; it measures the path
        // from FileUtils, whereas the instance overload below measures
        // Environment.getExternalStorageDirectory().
        if (isHaveSDCard()) {
            StatFs stat = new StatFs(FileUtils.getExternalStoragePath(context));
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return -1;
        }
    }

    /**
     * 判断当前手机是否有SD卡
     * @return 是否有SD卡
     */
    public static boolean isHaveSDCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    /** 
     * 获取手机内部剩余存储空间 
     * 
     * @return 
     */ 
    public static long getAvailableInternalMemorySize() { 
    	// 取得内存根目录
    	File path = Environment.getDataDirectory();
        // Measures the partition behind Environment.getDataDirectory() and, unlike the external
        // methods, needs no mount check.
        StatFs stat = new StatFs(path.getPath()); 
        // 获取内存块的大小 
        long blockSize = stat.getBlockSize(); 
        // 获取可用块的数量 
        long availableBlocks = stat.getAvailableBlocks(); 
        // 计算剩余可用内存 availableMemory　　　availableBlocks * blockSize 
        return availableBlocks * blockSize;
    }
    
    /**电子串行号*/
    public String getEsn() {
        // Returns the same value as getIMEI.
        return telephonyManager.getDeviceId();
    }
    
    public String getClientOSVersion() {
        return "android " + android.os.Build.VERSION.RELEASE;
    }
    
    public String getModel() {
        String model = android.os.Build.MODEL;      
        // The emulator build reports the model "sdk", which is replaced with a fixed model name.
        if("sdk".equals(model)) {
            model = "XT800";
        }
        return model;
    }
    
    public String geteBrand() {
        // Maps a null brand to an empty string so callers can concatenate without a null check.
        return android.os.Build.BRAND == null ? "" : android.os.Build.BRAND;
    }
    
    public String getIMEI() {
        return telephonyManager.getDeviceId();
    }

    public String getIMSI(){
        String imsi=null;
        try {
            imsi = telephonyManager.getSubscriberId();
            Log.d("PhoneUtil", "getIMSI() imsi=" + imsi);
        }catch (Exception e){
            e.printStackTrace();
        }
        // An exception, a null or an empty subscriber id all lead to the same fixed string of
        // zeros, so the caller always gets a non-empty value.
        if(null==imsi||imsi.length()==0){
            return "00000000000000";
        }
        return imsi;
    }
    
    public int getPhoneSDK() {
        // Parses the legacy string form of the SDK level, which throws NumberFormatException if it
        // is not numeric.
        return Integer.parseInt(android.os.Build.VERSION.SDK);
    }
    
    public String getPhoneUA() {
        return android.os.Build.MODEL;
    }
    
    /**得到手机屏幕信息*/
    public DisplayMetrics getScreenInfo() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager winManager = (WindowManager)(mContext.getSystemService(Context.WINDOW_SERVICE));
        winManager.getDefaultDisplay().getMetrics(dm);
        return dm;
    }
    
    /**得到标题栏高度*/
    public int getTitleBarHeight(Activity activity) {
        // Subtracts the status bar height from the top of the content view. Both values come from
        // the current layout, so the result is meaningful only after the window has been laid out.
        return activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop() - getStatusBarHeight(activity);
    }
    /**得到状态栏高度*/
    public int getStatusBarHeight(Activity activity) {
        Rect rect = getPhoneDisplaySize(activity);
        // The top edge of the visible display frame is the space taken by the status bar.
        return rect.top;
    }
    
    /**
     * 使用View.getWindowVisibleDisplayFrame()计算应用程序工作区域
     * @param activity
     * @return rect.left;rect.top;rect.width();rect.height();
     */
    public Rect getPhoneDisplaySize(Activity activity) {
        Rect rect = new Rect();
        // Fills rect with the part of the decor view's window that is not covered by system
        // decorations.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect;
    }
    
    /**
     * 获取所有设备存储空间
     * @return byte为单位
     */
    public long getTotalExternalMemorySize() {
        if (isHaveSDCard()) {
            // Unlike the static overload, this reads the path from
            // Environment.getExternalStorageDirectory() and needs no Context.
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return -1;
        }
    }
    
    /**
     * 获取手机内部总存储空间，单位是byte
     * @return
     */
    public long getTotalInternalMemorySize() {
        // Same block arithmetic as getAvailableInternalMemorySize, but counts all blocks instead
        // of available ones.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    // 通过MSimTelephonyManager读取两个卡槽的状态，出错时返回0
    public static int getSimState(){
        // Looks up the multi-SIM manager by reflection, so on devices without that class the
        // exception is caught and 0 is returned.
        try {   
            Class<?> cl = Class.forName("android.telephony.MSimTelephonyManager");   
            Method getSimState = cl.getMethod("getSimState",new Class[]{int.class}); 
            Method getDefault = cl.getMethod("getDefault", new Class[]{});   
            Object obj = getDefault.invoke(cl);   
            int sim1=(Integer)getSimState.invoke(obj, new Object[]{0});
            int sim2=(Integer)getSimState.invoke(obj, new Object[]{1});
            // Maps the two slot states: either slot at 0 gives 3; otherwise slot 2 not equal to 1
            // gives 1; otherwise slot 1 equal to 1 gives 2. Any other pair falls through to 0; for
            // example sim1 = 5 and sim2 = 1 returns 0.
            if(sim1==0||sim2==0){
                return 3;
            }
            if(sim2!=1){
                return 1;
            }
            if(sim1==1){
                return 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    
    /** 
     * 通过MSimTelephonyManager判断当前手机是否双卡。 
     * @param context 
     * @return  true 双卡  
     */  
    public static boolean isDoubleTelephoneByMsimTele(Context context){
    	try {   
            Class<?> cl = Class.forName("android.telephony.MSimTelephonyManager");   
            Method from0 = cl.getMethod("from", new Class[]{Context.class});   
            Object obj = from0.invoke(cl,context);   
            Method getType = cl.getMethod("isMultiSimEnabled"); 
            // A null Boolean fails on unboxing in the if, and that exception is caught, so the
            // method returns false.
            Boolean flag=(Boolean)getType.invoke(obj);
            System.out.println("MSimTelephonyManager=="+flag);
            if(flag){
            	return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return false;
    }

    /** 
     * 通过TelephonyManager判断当前手机是否双卡，失败时改用MSimTelephonyManager 
     * @param context 
     * @return true 双卡 
     */  
    public static boolean isDoubleTelephone(Context context){  
    	// The multi-SIM check is invoked reflectively on TelephonyManager. Only a thrown exception
    	// triggers the MSimTelephonyManager fallback; a false result is returned as is.
    	try {   
            Class<?> cl = Class.forName("android.telephony.TelephonyManager");   
            Method from0 = cl.getMethod("from", new Class[]{Context.class});   
            Object obj = from0.invoke(cl,context);   
            Method getType = cl.getMethod("isMultiSimEnabled"); 
            Boolean flag=(Boolean)getType.invoke(obj);
            System.out.println("TelephonyManager=="+flag);
            if(flag){
            	return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return isDoubleTelephoneByMsimTele(context);
        } 
    	return false;
    }    

    /**
     * 获取手机总内存
     * */
    public static String getTotalMemory() {
    	// Assumes the first line of meminfo holds the total, in the form "name number unit".
    	String str1 = "/proc/meminfo";// 系统内存信息文件
        String str2;
        String[] arrayOfString;
        long initial_memory = 0;
        try {
            FileReader localFileReader = new FileReader(str1);
            BufferedReader localBufferedReader = new BufferedReader(
                    localFileReader, 8192);
            str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小
            arrayOfString = str2.split("\\s+");
            for (String num : arrayOfString) {
                Log.i(str2, num + "\t");
            }
            // Multiplying by 1024L widens to long before the multiplication, so a value such as
            // 3825000 kB gives 3,916,800,000 bytes instead of overflowing int. The kB figure
            // itself must still fit in an int.
            initial_memory = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;// meminfo中单位是KB，换算为byte
            localBufferedReader.close();
        } catch (IOException e) {
        }
        // If reading failed, initial_memory is still 0 and the formatted size of zero bytes is
        // returned. The application instance serves as the Context for formatting.
        return Formatter.formatFileSize(ImusicApplication.getInstance(), initial_memory);
    }

    public static String getMODELInfo(Context context){
        //手机IMEI号
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(
                Context.TELEPHONY_SERVICE);
        // Reads several identifiers only to write them to the log; the model string is the only
        // value returned.
        String IMEI = telephonyManager.getDeviceId();
        //手机IESI号
        String IMSI = telephonyManager.getSubscriberId();
        //手机型号
        String MODEL = android.os.Build.MODEL;
        //手机品牌
        String BRAND = android.os.Build.BRAND;
        // 手机号码，有的可得，有的不可得
        String NATIVEPHONE = telephonyManager.getLine1Number();
        Log.i("text","手机IMEI号："+IMEI + "手机IESI号："+IMSI + "手机型号：" + MODEL + "手机品牌：" + BRAND + "手机号码"+ NATIVEPHONE);

        return MODEL;
    }
    
    public static String getMacAddress(Context context){
        // Returns whatever WifiInfo reports for the current connection and also writes it to the
        // log.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String macAddress = wifiInfo.getMacAddress();
        Log.i("text","手机macAdd:" + macAddress);
        return macAddress;

    }

    
    
    
}

/*
 * Starts single-threaded HTTP downloads on background threads and writes each one into a file from
 * a given byte offset, so an interrupted download can resume. Each download overload builds a
 * DownloadTask, stores it in the static map under a random UUID flag and starts a DownloadThread,
 * which looks that task up by flag. The thread asks for a byte range, follows 301/302 redirects,
 * writes through a RandomAccessFile and reports progress, end, pause or error as Handler messages
 * whose what-code is one of the DOWNLOAD_* values. Callers keep the returned flag to query
 * progress and size or to cancel. The task map and the retry counter are static and shared by all
 * downloads. When a finished download is the track the player holds and the listen-save setting is
 * on, the file is copied into the music cache and recorded in the database.
 */
package com.telmerex.globalLibrary.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.fenberen.musicplayer.util.PhoneUtil;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.net.Log;
import com.telmerex.net.NetConfig;
import com.telmerex.net.client.HttpClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 方便使用顺序读写的文件下载，暂只支持单线程下载
 *
 */
public final class DownloadFileUtil {

    /**
     * 下载开始
     */
    public static final int DOWNLOAD_START = 0;
    /**
     * 下载结束
     */
    public static final int DOWNLOAD_END = 1;
    /**
     * 下载出错
     */
    public static final int DOWNLOAD_ERROR = 2;
    /**
     * 下载暂停
     */
    public static final int DOWNLOAD_PAUSE = 3;

    /**
     * The private constructor stops instances from being made; every entry point is static.
     */
    private DownloadFileUtil(){};

    /**
     * 实际下载线程
     */
    private static final class DownloadThread extends Thread{
        private String url;
        private String savePath;
        /**
         * The next byte offset to write. It grows as data arrives and is sent with PAUSE messages,
         * so a caller can resume from it.
         */
        private long startPoint = 0;
        /**
         * cancelDownload clears this; the read loop checks it, along with the interrupt flag,
         * before each read.
         */
        public boolean isRun = true;//下载线程是否在运行
        /**
         * The key of this thread's DownloadTask in downloadTaskMap, and the flag put into every
         * Handler message.
         */
        private String flag;

        private DownloadThread(String flag,String url,String savePath,long startPoint){
            this.flag = flag;
            this.url = url;
            this.savePath = savePath;
            this.startPoint = startPoint;
            this.isRun = true;
        }
        @Override
        public void run() {
            HttpClient hc = null;
            InputStream ins = null;
            DownloadTask downloadTask = null;

            try{
                // Counts the bytes read since the last progress message.
                int curByte = 0;
                if(downloadTaskMap.containsKey(flag)){
                    downloadTask = downloadTaskMap.get(flag);
                }
                System.out.println("===>>>getD--<<downloadTask:"+downloadTask);
                // A missing task means the flag was removed or never stored. sendHanlder then
                // finds no handler for it, so this ERROR reaches no one.
                if(downloadTask==null){sendHanlder(DOWNLOAD_ERROR, flag,0,0,url,savePath);return;}

                //没有网络，返回错误
                if(!NetworkUtil.isNetworkConnectivity(downloadTask.context)){
                    sendHanlder(DOWNLOAD_ERROR, flag,0,0,url,savePath);
                    return;
                }

                hc = new HttpClient();
                // Asks for everything from startPoint onward; for example, startPoint 1000 sends
                // "bytes=1000-".
                hc.setRequestProperty("Range", "bytes="+startPoint+"-");
                hc.setRequestProperty("Connection", "Keep-Alive");
                // Both timeouts fall back to CONNOECTION_TIMEOUT, which is 30000 ms, when
                // NetConfig has no value.
                hc.setConnectionTimeout(NetConfig.getIntConfig("downloadConnectTimeout", CONNOECTION_TIMEOUT));
                hc.setReadTimeout(NetConfig.getIntConfig("downloadReadTimeout", CONNOECTION_TIMEOUT));
                hc.connect(url);
                int statucode = hc.getStatusCode();
                // Each 301 or 302 reconnects the same client to the Location header, sending the
                // Range header again. This repeats until another status comes back or connect
                // throws.
                while(statucode == 301 || statucode == 302){
                    Log.debug("Download with  Redirect...");
                    String locationURL = hc.getResponseProperty("location");
                    hc.setRequestProperty("Range", "bytes="+startPoint+"-");
                    hc.setRequestProperty("Connection", "Keep-Alive");
                    hc.setConnectionTimeout(NetConfig.getIntConfig("downloadConnectTimeout", CONNOECTION_TIMEOUT));
                    hc.connect(locationURL);
                    statucode = hc.getStatusCode();
                }

                // Only a 206 shows that the server honoured the range; a 200 means the body starts
                // at byte 0.
                boolean canRange = statucode == HttpURLConnection.HTTP_PARTIAL ;
                // Any other status, such as 404 or 416, is reported as an error with both sizes 0.
                if(statucode != HttpURLConnection.HTTP_PARTIAL && statucode != HttpURLConnection.HTTP_OK) {
                    sendHanlder(DOWNLOAD_ERROR, flag,0,0,url,savePath);
                    return;
                }

                // For a ranged reply this is the remaining length, not the whole file, so startPoint
                // is added to it. It becomes fileSize only when the caller did not pass a positive size.
                long tempSize = hc.getContentLength();
                if(downloadTask.fileSize<=0){
                    // Example: resuming at 1000 with a 206 and Content-Length 4000 gives fileSize
                    // 5000. With a 200, Content-Length already covers the whole file. With no
                    // length given, -1 is stored.
                    downloadTask.fileSize = (canRange && tempSize>0) ? tempSize+startPoint : tempSize;
                }
                // Stores the task under its flag again; getFileLength reads fileSize from this
                // entry.
                downloadTaskMap.put(flag, downloadTask);

                // Creates any missing parent directories before the file is opened.
                File file = new File(savePath).getParentFile();
                if(!file.exists()){
                    file.mkdirs();
                }

                // Mode "rw" creates the file if it is absent and keeps the bytes already there,
                // which resuming relies on.
                RandomAccessFile saveFile = new RandomAccessFile(savePath,"rw");
                if(isRun && !isInterrupted()){
                    // Raises the length to the caller's fileSize when that is larger or when the
                    // reply gave no length. For example, a caller size of 5000 with Content-Length
                    // 4000 sets the file length to 5000.
                    if(tempSize<=0||tempSize<downloadTask.fileSize){
                        tempSize = downloadTask.fileSize;
                    }
                    // setLength may truncate or extend the file; with no known size (-1) it is cut
                    // at startPoint. The seek then places writes at startPoint, so a resumed
                    // download overwrites from the right offset.
                    saveFile.setLength(tempSize > 0 ? tempSize : startPoint);
                    saveFile.seek(startPoint);
                }

                //save data
                byte[] data = new byte[1024*8];
                // Holds the last read's result. After the loop, -1 separates a stream end from a
                // break at fileSize or a cancel.
                int readSize = 0;
                ins = hc.getDataInputStream();

                // Without a 206 reply the server sent the body from byte 0, so the bytes before
                // startPoint are read off and dropped, so the data written at startPoint lines up
                // with the file.
                if(isRun && !canRange){
                    skip(startPoint, ins);
                }

                // isRun and the interrupt flag are checked before each read, so a cancel takes
                // effect between chunks.
                while (isRun && !isInterrupted() && (readSize = ins.read(data)) != -1) {
                    saveFile.write(data, 0, readSize);
                    startPoint += readSize;
                    // Updated after every chunk so getDownloadSize reports live progress.
                    downloadTask.startPoint = startPoint;
                    downloadTaskMap.put(flag, downloadTask);
                    curByte += readSize;
                    // Progress goes out once more than 51200 bytes have arrived since the last
                    // message. With full 8192-byte reads that is on the seventh chunk (57344
                    // bytes), since six chunks give only 49152. Each progress message also resets
                    // the shared retryCount.
                    if(curByte>SAVADATASIZE){
                        sendHanlder(DOWNLOAD_START, flag,startPoint,downloadTask.fileSize,url,savePath);
                        curByte = 0;
                        retryCount = 0;
                    }
                    // This stops at fileSize even if the server sends more, so a server that keeps
                    // sending cannot grow the file past its declared size. With no known size the
                    // stream's end stops it.
                    if(downloadTask.fileSize>=0 && startPoint>=downloadTask.fileSize){
                        break;
                    }
                }
                saveFile.close();
                // A reply of unknown length has its size once the stream has ended.
                if(downloadTask.fileSize<0 && readSize==-1){
                    downloadTask.fileSize = startPoint;
                }
                // Reaching fileSize means the download is complete. Otherwise a cancel or a short
                // stream leads to PAUSE with the current offset, which a caller can pass back as
                // startPoint.
                if(downloadTask.fileSize>=0 && startPoint>=downloadTask.fileSize){
                    retryCount = 0;
                    sendHanlder(DOWNLOAD_END, flag,startPoint,downloadTask.fileSize,url,savePath);

                    // The copy into the cache happens only when the listen-save setting is on and
                    // the task was not started with justDownloadMusic.
                    if(SettingManager.getInstance().getListensaveCheck(downloadTask.context) 
                            && !downloadTask.justDownloadMusic){
                        saveMusicFileToSdcard(downloadTask);
                    }
                }else{
                    sendHanlder(DOWNLOAD_PAUSE, flag,startPoint,downloadTask.fileSize,url,savePath);
                }
            }catch(SocketTimeoutException e){
                // A timeout counts against the shared retryCount only when startPoint is above 0,
                // which includes a resume that began above 0. Up to RETRY_DOWNLOD_TIMES (3) such
                // timeouts send PAUSE with the offset instead of ERROR.
                e.printStackTrace();
                if(startPoint>0){
                    retryCount++;
                    if(retryCount <= RETRY_DOWNLOD_TIMES){
                        Log.debug("DownloadFileUtil SoketTimeoutException send pause...");
                        sendHanlder(DOWNLOAD_PAUSE, flag, startPoint,downloadTask.fileSize, url, savePath);
                        return;
                    }
                }
                // Reached when the offset is 0 or the fourth counted failure pushes retryCount
                // past 3.
                sendHanlder(DOWNLOAD_ERROR, flag, 0, 0, url, savePath);
                //加载失败时尝试播放下一首
                if(downloadTaskMap!=null && flag!=null && downloadTaskMap.get(flag)!=null){
                    Context context = downloadTaskMap.get(flag).context;
                    MusicPlayManager musicPlayManager = MusicPlayManager.getInstance(context);
                    if(musicPlayManager!=null
                    && !downloadTaskMap.get(flag).justDownloadMusic){
                        if(!musicPlayManager.hasTryPlayNext()){
                            musicPlayManager.setHasTryPlayNext(true);
                            musicPlayManager.playNext(false, false);
                            retryCount = 0;
                        }else{
                            AppUtils.showToast(context, "当前网络不稳定，歌曲加载失败");
                        }
                    }
                }
            }catch(Exception e){
                // Uses the same retry rule as a timeout but never changes the track. For example,
                // with retryCount already 3, the next failure makes it 4, which is above 3, so
                // ERROR is sent.
                e.printStackTrace();
                if(startPoint>0){
                    retryCount++;
                    if(retryCount > RETRY_DOWNLOD_TIMES){
                        sendHanlder(DOWNLOAD_ERROR, flag, 0, 0, url, savePath);
                    }else{
                        Log.debug("DownloadFileUtil Exception send pause...");
                        sendHanlder(DOWNLOAD_PAUSE, flag, startPoint,downloadTask.fileSize, url, savePath);
                    }
                }else{
                    sendHanlder(DOWNLOAD_ERROR, flag, 0, 0, url, savePath);
                }
            }finally{
                // Runs on every path, including the early returns, so the stream and connection
                // are released.
                if(ins!=null){try{ins.close();}catch(IOException e){e.printStackTrace();}}
                if(hc!=null) hc.disconnect();
            }
        }

        /**
         * Discards n bytes from in and returns how many were discarded. That is fewer than n when
         * the stream ends or an IOException occurs. When skip returns 0, one byte is read to make
         * progress, because InputStream.skip may return 0 before the end of the stream.
         */
        private long skip(long n,InputStream in){
            long remaining = n;
            long nr;

            while (remaining > 0) {
                try{
                    nr = in.skip(remaining);
                }catch(IOException e){
                    e.printStackTrace();
                    break;
                }
                if (nr == 0) { // no bytes skipped
                    int nc = -1;
                    // 跳过失败时读取一个字节，读到末尾或出错则停止
                    try{
                        nc = in.read();
                    }catch(IOException e){
                        e.printStackTrace();
                    }
                    if (nc < 0) {
                        break;
                    }
                    nr = 1;
                }
                remaining -= nr;
            }
            return n - remaining;
        }

        /**下载完成后保存这首播放完成的歌曲
         * @param downloadTask
         */
        private void saveMusicFileToSdcard(DownloadTask downloadTask){
            // At least 20 MB (20971520 bytes) of external storage must be free before any copy is
            // tried.
            long phoneUseableSize = PhoneUtil.getAvailableExternalMemorySize(downloadTask.context);
            if(phoneUseableSize<1024*1024*20){
                Log.debug("AvailableExternalMemorySize  low not save played music file...");
                return;
            }
            
            MusicPlayManager musicPlayManager = MusicPlayManager.getInstance(downloadTask.context);
            PlayModel playModel = musicPlayManager.getPlayModel();
            // Copies only when the finished URL equals the player's current musicUrl, so a
            // download for another track is not cached here.
            if(playModel!=null && playModel.musicUrl!=null 
                    && playModel.musicUrl.equals(downloadTask.url) ){
                long cacheCurSize = PhoneUtil.getTotalExternalMemorySize(downloadTask.context);
                // The free space needed depends on 10% of total external storage: 50 MB when that
                // 10% is under 100 MB, otherwise 100 MB. For example, 16 GB total needs 100 MB
                // free, while 512 MB total (10% = 51.2 MB) needs 50 MB.
                long cacheTotalSize = (long) (cacheCurSize * 0.1);
                if(cacheTotalSize<1024*1024*100){
                    cacheTotalSize = 1024*1024*50;
                }else{
                    cacheTotalSize = 1024*1024*100;
                }

                if(PhoneUtil.getAvailableExternalMemorySize(downloadTask.context)<cacheTotalSize){
                    AppUtils.showToast(downloadTask.context, 
                            "亲，手机存储空间不足，不能边听边缓存歌曲，请及时清理！");
                    return;
                }

                String savePath = FileUtils.getMusicCachePath(downloadTask.context);
                File saveFileRoot = new File(savePath);
                if(!saveFileRoot.exists()){
                    saveFileRoot.mkdirs();
                }

                // The name is the MD5 of track name, singer and resID plus ".imusic". The same
                // track always maps to the same file, and a later copy overwrites it.
                savePath +="/"+MD5Util.getMD5String(playModel.musicName+playModel.songerName+playModel.resID) + ".imusic";

                File saveFile = new File(downloadTask.savePath);
                File newFile = new File(savePath);
                try {
                    if(!newFile.exists()){
                        newFile.createNewFile();
                    }
                    
                    copyFile(saveFile, newFile);

                    MusicInfo music = new MusicInfo();
                    music.isOnline  = false;
                    music.fromIMusic = true;
                    music.musicName = playModel.musicName;
                    music.artist    = playModel.songerName;
                    music.path      = savePath;
                    music.resID      = playModel.resID;
                    music.type = playModel.type;
                    music.pinyin    = Pinyin4JUtil.converterToSpell(music.musicName);
                    // The duration comes from the player's current track, which the check above
                    // matched to this download.
                    music.duration = MusicPlayManager.getInstance(downloadTask.context).getDuration();
                    // The size comes from the downloaded file's length.
                    music.size = saveFile.length();
                    
                    DefaultDAO defaultDAO = new DefaultDAO(downloadTask.context);
                    // The row is matched on path, so caching the same track again updates one row
                    // instead of adding another.
                    defaultDAO.insertOrUpdate(music,
                            new String[]{"album", 
                                        "pinyin",
                                        "size",
                                        "isOnline",
                                        "fromIMusic",
                                        "path"}, 
                          "path=?", new String[]{music.path});
                } catch (IOException e) {
                    // A failure to create or copy is only printed; DOWNLOAD_END has already been
                    // sent.
                    e.printStackTrace();
                }
            }
        }
        
        /**
         * Copies sourceFile byte for byte through a 5 KB buffer and truncates targetFile first.
         * The streams are closed in finally even when a read or write throws.
         */
        public void copyFile(File sourceFile,File targetFile) throws IOException{
            BufferedInputStream inBuff=null;
            BufferedOutputStream outBuff=null;
            try {
                inBuff = new BufferedInputStream(new FileInputStream(sourceFile));
                outBuff=new BufferedOutputStream(new FileOutputStream(targetFile));
                byte[] b = new byte[1024*5];//缓冲数组
                int len;
                while((len=inBuff.read(b))!=-1){
                    outBuff.write(b, 0, len);
                }
                outBuff.flush();
            }finally{
                if(inBuff!=null)
                    inBuff.close();
                if(outBuff!=null)
                    outBuff.close();
            }
        }
    }

    /**
     * 
     * 下载任务信息
     */
    private static class DownloadTask{
        public Handler handler;
        /**
         * cancelDownload uses this reference to stop the running thread.
         */
        public DownloadThread thread;
        /**
         * The total expected bytes: the caller's value when positive, otherwise taken from the
         * reply in run. A negative value means the size is still unknown; run sets it to the bytes
         * written once the stream ends.
         */
        public long fileSize;
        /**
         * The current write offset; getDownloadSize returns it.
         */
        public long startPoint;
        public Context context;
        public String flag;
        public String url;
        public String savePath;
        /**
         * When true, the finished file is not copied into the cache and a failure does not skip to
         * the next track.
         */
        public boolean justDownloadMusic = false;

        @Override
        public String toString() {
            return "DownloadTask [fileSize=" + fileSize  + ", startPoint=" + startPoint+",justDownloadMusic="+justDownloadMusic+"]";
        }
    }

    /**
     * Download Thread
     */
    private static class DownloadThreadInfo{
        public long startPoint;
        public long endPoint;
        public long curPoint;

        /**
         * A malformed string or a missing key is printed, and the fields not yet read stay 0. A
         * partly filled object is returned rather than null.
         */
        public static DownloadThreadInfo fromJSon(String data){
            DownloadThreadInfo obj = new DownloadThreadInfo();
            JSONObject json;
            try {
                json = new JSONObject(data);
                obj.startPoint = json.getLong("startPoint");
                obj.endPoint = json.getLong("endPoint");
                obj.curPoint = json.getLong("curPoint");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj;
        }

        /**
         * Writes the three longs under the same keys fromJSon reads, so a value round-trips.
         */
        public String toJSon(){
            JSONObject json = new JSONObject();
            try {
                json.put("startPoint", startPoint);
                json.put("endPoint", endPoint);
                json.put("curPoint", curPoint);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }
    }

    private static final int SAVADATASIZE = 1024*50; //每下载多少字节通知一次进度
    public static final int RETRY_DOWNLOD_TIMES = 3;//下载重试次数
    private static final int CONNOECTION_TIMEOUT = 30*1000;
    private static final int READ_TIMEOUT = 10*1000;
    /**
     * One counter shared by every download thread. Progress and completion on any thread reset it
     * to 0.
     */
    private static int retryCount = 0;
    /**
     * Holds each task under its UUID flag. download adds entries; clear and cancelDownload remove
     * them; the thread and the query methods read them.
     */
    private static final ConcurrentHashMap<String, DownloadTask> downloadTaskMap = new ConcurrentHashMap<String, DownloadTask>();
    private static final Pattern CONTENT_RANGE = Pattern.compile("(\\d+)-(\\d+)/(\\d+)");//Content-Range:bytes 0-499/1010

    /**
     * 文件下载,实际下载动作，在线程中运行
     *
     * @param context application context
     * @param url 下载文件url
     * @param savePath 文件保存路径
     * @param handler 下载监听
     *
     * @see #DOWNLOAD_START
     * @see #DOWNLOAD_END
     * @see #DOWNLOAD_ERROR
     *
     */
    public static String download(Context context,String url,String savePath,Handler handler){
        // Delegates with startPoint 0 and fileSize 0, so the size is taken from the reply.
        return download(context,url,savePath,0,handler);
    }

    /**
     * 文件下载,实际下载动作，在线程中运行
     *
     * @param context application context
     * @param url 下载文件url
     * @param savePath 文件保存路径
     * @param startPoint 文件下载开始位置（在文件存在的情况下有效）
     * @param handler 下载监听
     *
     * @see #DOWNLOAD_START
     * @see #DOWNLOAD_END
     * @see #DOWNLOAD_ERROR
     */
    public static String download(Context context,String url,String savePath,long startPoint,Handler handler){
        // Passing fileSize 0 makes run take the size from Content-Length.
        return download(context,url,savePath,startPoint,0,handler);
    }

    /**
     * 文件下载,实际下载动作，在线程中运行
     *
     * @param context application context
     * @param url 文件下载url
     * @param savePath 文件保存路径
     * @param startPoint 文件下载开始位置（在文件存在的情况下有效）
     * @param fileSize 下载文件的大小
     * @param handler 下载监听,回传字符串为此文件下载的tag
     *
     * @see #DOWNLOAD_START
     * @see #DOWNLOAD_END
     * @see #DOWNLOAD_ERROR
     */
    public static String download(Context context,String url,String savePath,long startPoint,long fileSize,Handler handler){
        // A negative startPoint is clamped to 0. The returned flag identifies this download in
        // every later call and message.
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.url = url;
        downloadTask.savePath = savePath;
        if(startPoint<0){
            startPoint = 0;
        }
        downloadTask.startPoint = startPoint;
        downloadTask.handler = handler;
        downloadTask.context = context;
        downloadTask.fileSize = fileSize;
        
        return download(context,downloadTask,handler);
    }
    
    /**
     * 文件下载,实际下载动作，在线程中运行
     *
     * @param context application context
     * @param url 文件下载url
     * @param savePath 文件保存路径
     * @param startPoint 文件下载开始位置（在文件存在的情况下有效）
     * @param fileSize 下载文件的大小
     * @param justDownloadMusic 是否只下载歌曲（不缓存、不切歌）
     * @param handler 下载监听,回传字符串为此文件下载的tag
     *
     * @see #DOWNLOAD_START
     * @see #DOWNLOAD_END
     * @see #DOWNLOAD_ERROR
     */
    public static String download(Context context,String url,String savePath,long startPoint,long fileSize,boolean justDownloadMusic,Handler handler){
        // Same as the overload above, except that it also sets justDownloadMusic.
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.url = url;
        downloadTask.savePath = savePath;
        if(startPoint<0){
            startPoint = 0;
        }
        downloadTask.startPoint = startPoint;
        downloadTask.handler = handler;
        downloadTask.context = context;
        downloadTask.fileSize = fileSize;
        downloadTask.justDownloadMusic = justDownloadMusic;
        
        return download(context,downloadTask,handler);
    }

    /**
     * 文件下载,实际下载动作，在线程中运行
     *
     * @param context application context
     * @param downloadTask 下载任务
     * @param handler 下载监听,回传字符串为此文件下载的tag
     *
     * @see #DOWNLOAD_START
     * @see #DOWNLOAD_END
     * @see #DOWNLOAD_ERROR
     */
    public static String download(Context context,DownloadTask downloadTask,Handler handler){
        // The task goes into the map before start(), because run first looks the task up by flag
        // and reports ERROR without it. If anything throws, ERROR is sent, the entry is cleared
        // and null is returned.
        String flag = UUID.randomUUID().toString();
        String result = null;
        try {
            DownloadThread downloadThread = new DownloadThread(flag,downloadTask.url, downloadTask.savePath, downloadTask.startPoint);
            downloadTask.thread = downloadThread;
            downloadTask.flag = flag;

            downloadTaskMap.put(flag, downloadTask);
            result = flag;
            downloadThread.start();
        }catch (Exception e) {
            e.printStackTrace();
            sendHanlder(DOWNLOAD_ERROR, flag,0,0,downloadTask.url,downloadTask.savePath);
            clear(flag);
        }
        return result;
    }

    /**
     *
     * 发送下载信息
     *
     * @param type 下载类型
     * @param flag 下载标识
     *
     * @see #DOWNLOAD_START
     * @see #DOWNLOAD_END
     * @see #DOWNLOAD_ERROR
     */
    public static void sendHanlder(int type,String flag,long downloadSize,long fileSize,String url,String savePath){
        // Takes the handler from the task stored under flag. Nothing is sent when the flag is no
        // longer in the map or the handler's looper thread has died.
        Handler mHandler = null;
        
        if(downloadTaskMap.containsKey(flag)){
            DownloadTask downloadTask = downloadTaskMap.get(flag);
            mHandler = downloadTask.handler;
        }
        
        if(mHandler!=null && mHandler.getLooper()!=null && mHandler.getLooper().getThread().isAlive()){
            // Drops any queued message with the same what-code, so only the newest one waits. On a
            // handler shared by several downloads, this also drops other flags' messages of that
            // type.
            mHandler.removeMessages(type);
            // The receiver gets downloaded bytes in arg1 and the total in arg2. Both are cast to
            // int, so values above Integer.MAX_VALUE do not fit.
            Message msg = mHandler.obtainMessage(type, (int)downloadSize, (int)fileSize);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("savepath", savePath);
            bundle.putString("flag", flag);
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }
    private static void clear(String flag){
        if(downloadTaskMap.containsKey(flag)){
            downloadTaskMap.remove(flag);
        }
    }
    /**
     * Returns 0 for an unknown or cancelled flag.
     */
    public static long getDownloadSize(String flag){
        long startPoint = 0;
        DownloadTask downloadTask = null;
        if(downloadTaskMap.containsKey(flag)){
            downloadTask = downloadTaskMap.get(flag);
        }
        if(downloadTask!=null){
            startPoint = downloadTask.startPoint;
        }
        return startPoint;
    }
    /**
     * Returns 0 for an unknown flag and a negative value while a stored task's size is still
     * unknown.
     */
    public static long getFileLength(String flag){
        long size = 0;
        DownloadTask downloadTask = null;
        if(downloadTaskMap.containsKey(flag)){
            downloadTask = downloadTaskMap.get(flag);
        }
        if(downloadTask!=null){
            size = downloadTask.fileSize;
        }
        return size;
    }
    /**
     * Stops the thread by clearing isRun and interrupting it, then removes the entry. A task whose
     * thread is null stays in the map.
     */
    public static void cancelDownload(String flag){
        try {
            if(flag!=null){
                DownloadTask downloadTask = null;
                if(downloadTaskMap.containsKey(flag)){
                    downloadTask = downloadTaskMap.get(flag);
                }
                if(downloadTask!=null){
                    if(downloadTask.thread!=null){
                        downloadTask.thread.isRun = false;
                        downloadTask.thread.interrupt();
                        downloadTaskMap.remove(flag);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

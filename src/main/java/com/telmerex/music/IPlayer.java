package com.telmerex.music;

import android.os.Handler;

/**
 * 音乐的基本操作 stop 停止 pause 暂停 start 开始播放 prepare 准备完毕 setDataSource 设置源
 * prepareAsync 异步准备 release 播放器相关资源 reset 重置播放器 seekTo 定位到指定位置 setLooping 设置循环
 */
public interface IPlayer {

    /**
     * State-querying methods like this one go through the proxy from PlayerManager; a call not
     * allowed in the current Status returns a default (0, 0.0f or false) instead of reaching the
     * player.
     */
    public abstract boolean isPlaying();

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract void pause();

    public abstract void reset();

    public abstract void seekTo(int msec);

    /**
     * When called through the proxy and allowed, success moves the status to initialized. Status
     * allows it only from idle, so reset() is needed first on a reused player.
     */
    public abstract void setDataSource(String path) ;

    public abstract void setDataSource(String path, boolean needPre) ;

    public abstract void prepare();

    public abstract void prepareAsync();

    public abstract void start();

    public abstract void stop();

    public abstract void release();

    public abstract void setLooping(boolean looping);

    public abstract boolean isLooping();

    public abstract void setVolume(float leftVolume, float rightVolume);

    public abstract byte[] getWaveformInfo();

    public abstract int getAudioSessionId();

    public abstract void setAudioStreamType(int streamtype);

    public abstract int getBuffer();

    public abstract void setBuffer(int buffer);

    public abstract String getMusicUrl();

    /**
     * Read by the proxy before every call to decide whether the method is allowed, so it must
     * never return null.
     */
    public abstract Status getPlayerStatus();

    /**
     * 注册播放器状态改变通知
     * @param handler
     */
    public abstract void registerPlayerStatusChangeHandler(Handler handler);

    /**
     * 反注册播放器状态改变通知
     * @param handler
     */
    public abstract void unregisterPlayerStatusChangeHandler(Handler handler);

    /**
     * 发送播放器通知消息
     * @param what
     * @param object
     */
    public abstract void sendPlayerMsg(int what, Object object);

    /**
     * 设置播放器状态
     * @param status
     */
    public abstract void setPlayerStatus(Status status);

    /**
     * Not listed in Status's table, so the proxy lets it through in every state.
     */
    public abstract void destroyPlayer();

    public abstract void setPlayerHandler(Handler playerHander);
}

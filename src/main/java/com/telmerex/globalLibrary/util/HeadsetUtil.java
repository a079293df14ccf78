/*
 * Keeps two static listener lists for wired-headset events and forwards Android broadcasts to
 * them. State listeners are fed by one receiver that is registered on the application context when
 * the first listener arrives and unregistered when the last one leaves. Media-button listeners are
 * fed by the nested receiver class, which AudioManager targets by component name. Every list
 * change and every register or unregister call runs under one shared lock, but the receivers read
 * the lists on delivery without it. The context given to the media-button registration is kept for
 * the bulk unregister call.
 */
package com.telmerex.globalLibrary.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.fenberen.musicplayer.util.PhoneUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 耳机工具类
 */
public class HeadsetUtil {

    /**
     * Values of the integer "state" extra read by the receiver; a missing extra counts as pulled.
     */
    private static final int HEADSET_STATE_PULL = 0;
    private static final int HEADSET_STATE_PLUG = 1;

    /**
     * Context from the last media-button registration that reached AudioManager; the bulk
     * unregister uses it, and it is always set whenever that listener list is non-empty.
     */
    private static Context mContext;
    /**
     * A single receiver instance, so the exact object registered later can be unregistered.
     */
    private static final BroadcastReceiver headsetStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                // With no "state" extra the default is HEADSET_STATE_PULL, so such an intent is
                // dispatched as a pull; a missing "microphone" extra likewise gives false.
                boolean isplug = intent.getIntExtra("state", HEADSET_STATE_PULL) == HEADSET_STATE_PLUG;
                String name = intent.getStringExtra("name");
                boolean microphone = intent.getIntExtra("microphone", 0) == 1;
                // Each state listener gets one callback per broadcast, in the order it was added.
                for (IHeadsetState headsetState : headsetStateListener) {
                    if (isplug) {
                        headsetState.headsetPlug(name, microphone);
                    } else {
                        headsetState.headsetPull(name, microphone);
                    }
                }
            }
        }
    };

    /**
     * 点击监控广播
     */
    public static class HeadsetMediaButtonClickReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("action " + intent.getAction());
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
                // The key event is passed on unchanged, so listeners get null if the intent
                // carries no EXTRA_KEY_EVENT.
                KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                System.out.println("headsetMediaButtonListener:" + headsetMediaButtonListener.size());
                for ( IHeadsetMediaButton headsetMediaButton : headsetMediaButtonListener ) {
                    headsetMediaButton.mediaButtonClick(keyEvent);
                }
            }
        }

    }

    /**
     * Callbacks fired by headsetStateReceiver; which one runs depends on the intent's "state"
     * extra.
     */
    public interface IHeadsetState{
        /**
         * 耳机插入
         *
         * @param name        耳机名
         * @param microphone true:是耳机+Mic
         */
        void headsetPlug(String name, boolean microphone);

        /**
         * 耳机拔出
         *
         * @param name        耳机名
         * @param microphone true:是耳机+Mic
         */
        void headsetPull(String name, boolean microphone);
    }

    private static boolean isRegistHeadsetMediaButtonClickReceiver = false;
    /**
     * True while headsetStateReceiver is registered with the application context; keeps it from
     * being registered or unregistered twice.
     */
    private static boolean isRegistHeadsetStateReceiver = false;

    private static final List<IHeadsetMediaButton> headsetMediaButtonListener = new ArrayList<IHeadsetMediaButton>();
    private static final List<IHeadsetState> headsetStateListener = new ArrayList<IHeadsetState>();
    /**
     * Guards both listener lists, the state flag and mContext across the static methods.
     */
    private static final Object lock = new Object();

    /**
     * 在系统中注册耳机点击
     *
     * @param context
     * @param headsetMediaButton
     */
    public static void registHeadsetMediaButtonClickListener(Context context, IHeadsetMediaButton headsetMediaButton) {
        synchronized (lock) {
            if (context != null) {
                // Registration only happens on platform level 8 or higher as reported by
                // PhoneUtil; below that the call does nothing.
                if (PhoneUtil.getInstance(context).getPhoneSDK() >= 8) {
                    if (headsetMediaButton != null) {
                        // A listener is added only while the list is empty, so at most one
                        // media-button listener is held; a later call with another listener leaves
                        // the first in place but still re-registers the component below.
                        if (headsetMediaButtonListener.size() <= 0) {
                            headsetMediaButtonListener.add(headsetMediaButton);
                        }

                        if (!headsetMediaButtonListener.isEmpty()) {
                            mContext = context;
                            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                            // The system routes button presses to the nested receiver class
                            // through this package and class name.
                            ComponentName componentName = new ComponentName(context.getPackageName(),
                                                                            HeadsetMediaButtonClickReceiver.class
                                                                                    .getName());
                            audioManager.registerMediaButtonEventReceiver(componentName);
                        }
                    }
                }
            }
        }
    }

    /**
     * 注册耳机监听
     *
     * @param context
     * @param headsetState
     */
    public static void registHeadsetStateListener(Context context, IHeadsetState headsetState) {
        synchronized (lock) {
            // Null listeners are ignored; the same listener added twice is stored twice and
            // receives each event twice.
            if (headsetState != null) {
                headsetStateListener.add(headsetState);
                if (!isRegistHeadsetStateReceiver && !headsetStateListener.isEmpty()) {
                    // Registered on the application context rather than the caller's, so it
                    // outlives an activity passed in here and is unregistered against the same
                    // context.
                    context.getApplicationContext().registerReceiver(headsetStateReceiver,
                            new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
                    isRegistHeadsetStateReceiver = true;
                }
            }
        }
    }

    /**
     * 取消耳机点击监听
     *
     * @param context
     */
    public static void unregistHeadsetMediaButtonClickListener(Context context, IHeadsetMediaButton headsetMediaButton) {
        synchronized (lock) {
            if (PhoneUtil.getInstance(context).getPhoneSDK() >= 8) {
                // Unknown listeners are ignored; the component is released only when the last
                // listener has been removed.
                if (headsetMediaButtonListener.contains(headsetMediaButton)) {
                    headsetMediaButtonListener.remove(headsetMediaButton);

                    if (headsetMediaButtonListener.isEmpty()) {
                        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        ComponentName componentName = new ComponentName(context.getPackageName(),
                                                                        HeadsetMediaButtonClickReceiver.class.getName());
                        audioManager.unregisterMediaButtonEventReceiver(componentName);
                    }
                }
            }
        }
    }

    public static void unregistAllMediaButtonStateListener(){
        synchronized (lock) {
            // The body runs only while the list is non-empty, in which case mContext was set
            // during registration; each removed listener triggers another unregister of the same
            // component.
            for (Iterator<IHeadsetMediaButton> iterator = headsetMediaButtonListener.iterator(); iterator.hasNext(); ) {
                iterator.next();
                if (PhoneUtil.getInstance(mContext).getPhoneSDK() >= 8) {

                        iterator.remove();
                        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                        ComponentName componentName = new ComponentName(mContext.getPackageName(),
                                HeadsetMediaButtonClickReceiver.class.getName());
                        audioManager.unregisterMediaButtonEventReceiver(componentName);

                }
            }
        }
    }

    /**
     * 取消耳机状态监听
     *
     * @param context
     */
    public static void unregistHeadsetStateListener(Context context, IHeadsetState headsetState) {
        synchronized (lock) {
            if (headsetStateListener.contains(headsetState)) {
                // remove drops only the first occurrence, so a listener added twice needs two
                // calls.
                headsetStateListener.remove(headsetState);
            }

            // The receiver is released once no listeners remain, even if the given listener was
            // never in the list.
            if (isRegistHeadsetStateReceiver && headsetStateListener.isEmpty()) {
                context.getApplicationContext().unregisterReceiver(headsetStateReceiver);
                isRegistHeadsetStateReceiver = false;
            }
        }
    }

    /**
     * Callback for media-button presses, invoked from HeadsetMediaButtonClickReceiver when the
     * broadcast arrives.
     */
    public interface IHeadsetMediaButton {
        /**
         * 耳机点击事件
         *
         * @param keyEvent
         */
        void mediaButtonClick(KeyEvent keyEvent);
    }
}

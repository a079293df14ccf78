package com.telmerex.imusic.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

/**
 * 通过 SmsManager 发短信（如订购指令），用发送与送达两个 PendingIntent 把结果报给监听者。
 */
public class MsgManager {

    public static final int FLAG_SUCCESS = 0;
    public static final int FLAG_FAIL = 1;
    /** OnSmsResultListener.onSendMsgException 的 messageType：发送阶段 */
    public static final int TYPE_SEND = 0;

    private static final String ACTION_SENT = "com.fenberen.musicplayer.SMS_SENT";
    private static final String ACTION_DELIVERED = "com.fenberen.musicplayer.SMS_DELIVERED";
    private static int requestCode = 0;

    /** 发送结果：FLAG_SUCCESS 或 FLAG_FAIL */
    public interface ISendMessageResultListener {
        void onResult(int flag);
    }

    /** 对方已收到（送达报告） */
    public interface onDeliverListener {
        void onDelivered();
    }

    public static void sendMsg(Context context, String port, String text, final ISendMessageResultListener listener) {
        send(context, new SmsMsg(port, text), new Result() {
            @Override
            void sent(SmsMsg sms, int resultCode, String desc) {
                listener.onResult(resultCode == Activity.RESULT_OK ? FLAG_SUCCESS : FLAG_FAIL);
            }
        });
    }

    public static void sendMsg(Context context, String port, String text, final OnSmsResultListener listener) {
        send(context, new SmsMsg(port, text), new Result() {
            @Override
            void sent(SmsMsg sms, int resultCode, String desc) {
                if (resultCode == Activity.RESULT_OK) {
                    listener.onSendSuccess(sms);
                } else {
                    listener.onSendMsgException(sms, TYPE_SEND, resultCode, desc);
                }
            }
        });
    }

    public static void sendMsg(Context context, String port, String text, final onDeliverListener listener) {
        send(context, new SmsMsg(port, text), new Result() {
            @Override
            void delivered(SmsMsg sms) {
                listener.onDelivered();
            }
        });
    }

    /** 发送回执与送达回执，各监听类型只取其一 */
    private abstract static class Result {
        void sent(SmsMsg sms, int resultCode, String desc) {
        }

        void delivered(SmsMsg sms) {
        }
    }

    /** 每次发送用各自的 action 序号区分回执；回执到达后注销接收者 */
    private static void send(Context context, final SmsMsg sms, final Result result) {
        final Context app = context.getApplicationContext();
        int code;
        synchronized (MsgManager.class) {
            code = ++requestCode;
        }
        final String sentAction = ACTION_SENT + code;
        final String deliveredAction = ACTION_DELIVERED + code;
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                app.unregisterReceiver(this);
                int resultCode = getResultCode();
                result.sent(sms, resultCode, resultCode == Activity.RESULT_OK ? "发送成功" : "发送失败");
            }
        }, new IntentFilter(sentAction));
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                app.unregisterReceiver(this);
                result.delivered(sms);
            }
        }, new IntentFilter(deliveredAction));
        PendingIntent sent = PendingIntent.getBroadcast(app, code,
                new Intent(sentAction).setPackage(app.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent delivered = PendingIntent.getBroadcast(app, code,
                new Intent(deliveredAction).setPackage(app.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        try {
            SmsManager.getDefault().sendTextMessage(sms.posrt, null, sms.text, sent, delivered);
        } catch (Exception e) {
            e.printStackTrace();
            result.sent(sms, -1, "短信发送失败：" + e.getMessage());
        }
    }
}

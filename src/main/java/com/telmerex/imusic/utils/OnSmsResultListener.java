package com.telmerex.imusic.utils;

/**
 * 短信发送结果。
 */
public interface OnSmsResultListener {

    void onSendSuccess(SmsMsg sms);

    /**
     * @param messageType      MsgManager.TYPE_SEND：发送阶段失败
     * @param errorCode        SmsManager 的结果码（如 RESULT_ERROR_GENERIC_FAILURE），发送前出错时为 -1
     * @param templateTypeDesc 失败说明
     */
    void onSendMsgException(SmsMsg sms, int messageType, int errorCode, String templateTypeDesc);
}

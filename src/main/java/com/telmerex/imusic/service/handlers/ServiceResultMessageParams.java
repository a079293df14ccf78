/*
 * Carries a service call's result code, message and result object in msg.obj for
 * ServiceResultHandler to unpack.
 */
package com.telmerex.imusic.service.handlers;

public class ServiceResultMessageParams {
    public ServiceResultMessageParams(){}
    /**
     * Takes the result object first, then the code and the message.
     */
    public ServiceResultMessageParams(Object result,String resultCode, String resultMsg){
        this.resultObj = result;
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    public String resultCode;
    public Object resultObj;
    public String resultMsg;
}

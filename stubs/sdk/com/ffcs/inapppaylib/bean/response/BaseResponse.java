// Stand-in for the China Telecom in-app pay SDK's BaseResponse: the answer to a pay.
package com.ffcs.inapppaylib.bean.response;

public class BaseResponse {
    private final String res_message;

    public BaseResponse(String res_message) {
        this.res_message = res_message;
    }

    public String getRes_message() {
        return res_message;
    }
}

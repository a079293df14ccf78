package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.DialogElement;

/**
 * 产品二次确认的短信方式订购业务反馈
 */
public class CmdSmsSubscribeFeedback {
    public static final String cmdId = "sms_subscribe_feedback";
    public CmdSmsSubscribeFeedback.Request request = new Request();
    public CmdSmsSubscribeFeedback.Response response = new Response();

    /**
     * 非常重要（详见开放平台计费文档）：五分钟询问一次，超过 60 * 7 次询问后，前端不需要再轮询
     * <p/>
     * <p/>
     * 商品订购成功 -- 直接加入到本地下载（已经报送ps统计）
     * 25 ，商品退订成功
     * 26 ，商品订购失败，鉴权失败
     * 27 ，商品订购失败，二次确认分配短信端口失败
     * 28 ，商品订购失败，二次确认生成sessionId失败
     * 29 ，商品订购失败，二次确认发送短信失败
     * 30 ，商品订购失败，二次确认用户短信回复验证码错误
     * 31 ，商品订购失败，二次确认验证码校验次数失败
     * 32 ，商品订购失败，二次确认用户发送短信余额不足
     * 33 ，商品订购失败，二次确认未完成（用户超过若干时间未完成确认）
     * 34 ，商品订购失败，二次确认失败
     * 37 ，商品订购失败，商品已过期
     * 39 ，商品订购失败，用户商品账户余额不足
     * 41 ，商品订购失败，黑名单用户
     * 102 ，没有可付费的商品（电信）
     * 103 ，商品订购失败，商品查询为空，无法订购
     * 104 ，商品订购失败，商品为空
     * 48 ，用户不存在
     * 50 ，用户未登录（这里涉及到统计，没有登陆，就不可以定）
     * 0 ，未知错误
     */
    public static class Request extends RequestHeader {
        /**
         * 资源ID
         */
        public long resId;
        /**
         * 资源类型
         */
        public int resType;
        /**
         * 所属资源id
         */
        public long parentId;
        /**
         * 订购类型
         * 1:电信业务
         * 2:移动业务
         * 3:联通业务
         * Type.OPERATOR_DX = 1;
         * Type.OPERATOR_YD = 2;
         * Type.OPERATOR_LT = 3;
         */
        public int purchaseType;
        /**
         * 短信的验证码
         */
        public String smsCode;
        /**
         * source 使用 专辑id
         */
        public String source;
    }

    public static class Response extends ResponseHeader {
        /**
         * 返回结果,是一个dialog
         */
        public DialogElement result;
    }
}

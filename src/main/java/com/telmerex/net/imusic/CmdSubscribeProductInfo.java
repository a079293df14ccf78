package com.telmerex.net.imusic;

/**
 * 接口标识：subscribe_product_info
 * 接口描述：产品业务信息查询
 * 说明：
 * 1.badge 表示传牌，前端不必关心badge变量，直接显示即可
 * 2.sourcesType 表示传牌类型（比如不同的传牌，显示不同颜色），对应colorful的定义。
 *      例：colorful各值对应badge不同的类型，如下：
 *      0：badge白色
 *      1：badge红色
 *      2：badge粉色
 *      3：badge天蓝色
 *      4：badge浅蓝色
 *      5：badge紫色
 */
public class CmdSubscribeProductInfo {
    public static final String cmdId = "subscribe_product_info";
    public CmdSubscribeProductInfo.Request request=new Request();
    public CmdSubscribeProductInfo.Response response=new Response();

    public static class Request extends RequestHeader {
        /**
         * The server returns a single product for this type.
         */
        public int productType;
    }

    public static class Response extends ResponseHeader {
        public Product result;
    }

    /**
     * This is an inner class, not a static one, so a Product can only be built from a
     * CmdSubscribeProductInfo instance.
     */
    public class Product{
        public String id;//业务ID
        public String name;//名称
        public String pictrue;//推荐图标
        public String info;//业务信息
        public String desc;//描述信息
        public int type;//业务类型
        /**
         * price and priceType come as integers, in the server's units.
         */
        public int price;//价格
        public int priceType;//价格类型
        public String freeFlowrate;//流量包默认获赠流量
        public int isSubscribe;//是否订购
        }
}

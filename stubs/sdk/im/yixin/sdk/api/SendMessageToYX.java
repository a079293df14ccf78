// Stand-in for the Yixin SDK's SendMessageToYX: a message the app shares through Yixin (type 1), and Yixin's answer.
package im.yixin.sdk.api;

public class SendMessageToYX {

    public static class Req extends BaseReq {
        public YXMessage message;
        /** 0 to one chat, 1 to the timeline. */
        public int scene;

        @Override
        public int getType() {
            return 1;
        }
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return 1;
        }
    }
}

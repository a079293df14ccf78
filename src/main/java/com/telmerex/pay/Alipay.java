/*
 * Starts Alipay SDK payments for five kinds of purchase, chosen by purchaseType and driven by
 * fields kept in AbsPay such as totalFee, mProductId and month. Each purchase method builds a
 * string form map, checks the last user's phone, asks the app controller to create an order, and
 * on a successful reply reports the order with payOrderFeedBack(..., "0"). Song, album, ring and
 * times purchases then run PayTask.pay on a new thread and post its result string to a main-looper
 * Handler. That Handler reports "1" and calls sendMessageToHandler(true) on status 9000, or passes
 * a mapped message to payError. The monthly purchase instead opens the returned order string
 * through a view Intent.
 */
package com.telmerex.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.alipay.sdk.app.PayTask;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.model.ZXUser;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.ZXUserUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements payMonery for the five PAY_ constants; the constructors only forward to AbsPay and
 * fill in the extra fields that each purchase kind reads later.
 */
public class Alipay extends AbsPay {
    /**
     * These values are compared against purchaseType in payMonery; any other value makes payMonery
     * start no purchase at all.
     */
    public static final int PAY_SONG = 1;
    public static final int PAY_ALBUM = 2;
    public static final int PAY_PRODUCT_TIMES = 3;
    /**
     * Handled by purchaseProductMonth, the only path that calls CreateOderMonthly and uses a view
     * Intent instead of PayTask.
     */
    public static final int PAY_PRODUCT_MONTHS = 4;//包月
    public static final int PAY_RING = 5;//振铃

    /**
     * Kept so that PayTask and startActivity have an Activity; both use it from the worker thread
     * started after the order is created.
     */
    private Activity mActivity;

    /**
     * Used for purchases that need only a name, product id and fee; month, ids and albumId are not
     * assigned by this overload.
     */
    public Alipay(Activity ctx, String name, Handler handler, String productId, String totalFee, int purchaseType) {
        super(ctx, name, handler, productId, totalFee, purchaseType);
        mActivity = ctx;
    }

    /**
     * Sets month, which purchaseProductTimes sends as the month form field and both product
     * purchases print. The productId and purchaseType arguments come in a different order from the
     * first constructor.
     */
    public Alipay(Activity ctx, int purchaseType, Handler handler, String productId, int month, String totalFee, int productType) {
        super(ctx, productId, purchaseType, handler, totalFee, productType);
        this.mActivity = ctx;
        this.month = month;
    }

    /**
     * Same as the first constructor plus ids, and the only constructor in this class that assigns
     * ids.
     */
    public Alipay(Activity ctx, String name, Handler handler, String productId, String ids, String totalFee, int purchaseType) {
        super(ctx, name, handler, productId, totalFee, purchaseType);
        mActivity = ctx;
        this.ids = ids;
    }

    /**
     * Forwards a DownloadInfo to AbsPay and sets no extra field here.
     */
    public Alipay(Activity ctx, String productId, int purchaseType, DownloadInfo payForDownloadInfo, Handler handler, String totalFee, int productType) {
        super(ctx, productId, purchaseType, payForDownloadInfo, handler, totalFee, productType);
        mActivity = ctx;
    }

    /**
     * The only constructor in this class that assigns albumId, which purchaseAlbum sends as
     * music_id. cacheKey is stored for AbsPay and is not read by the purchase methods here.
     */
    public Alipay(Activity ctx, String productId, int purchaseType, String albumId, Handler handler, String totalFee, int productType, String cacheKey) {
        super(ctx, productId, purchaseType, handler, totalFee, productType);
        mActivity = ctx;
        this.albumId = albumId;
        this.cacheKey = cacheKey;
    }

    /**
     * Forwards a PlayModel to AbsPay; like the DownloadInfo overload, it sets only mActivity here.
     */
    public Alipay(Activity ctx, String productId, int purchaseType, PlayModel payForPlayModel, Handler handler, String totalFee, int productType) {
        super(ctx, productId, purchaseType, payForPlayModel, handler, totalFee, productType);
        mActivity = ctx;
    }

    /**
     * Maps resultStatus codes other than 9000 to user messages, and the four entries below are the
     * whole table. Lookups pass a default, so an unmapped numeric code such as 7000 yields the
     * generic failure text rather than null.
     */
    private static final SparseArray<String> RESULT_STATUS_MAP = new SparseArray<>(4);

    static {
        // 支付的状态码都需要在这里面去对应
        RESULT_STATUS_MAP.put(8000, "正在处理中");
        RESULT_STATUS_MAP.put(4000, "订单支付失败");
        RESULT_STATUS_MAP.put(6001, "取消支付");
        RESULT_STATUS_MAP.put(6002, "网络连接出错");
    }

    /**
     * Song and album share an else-if chain, and the remaining checks are separate ifs. Because
     * the constants are distinct, at most one purchase runs; for example, purchaseType 4 skips the
     * first chain and reaches only purchaseProductMonth.
     */
    @Override
    protected void payMonery() {
        if (purchaseType == PAY_SONG) {
            purchaseSong();
        } else if (purchaseType == PAY_ALBUM) {
            purchaseAlbum();
        }
        if (purchaseType == PAY_PRODUCT_TIMES) {
            purchaseProductTimes();
        }
        if (purchaseType == PAY_PRODUCT_MONTHS) {
            purchaseProductMonth();
        }
        if (purchaseType == PAY_RING) {
            purchaseRing();
        }
    }

    /**
     * 购买铃声
     */
    void purchaseRing() {
        // payType is "1" in every form built in this class, and every value in the map is a
        // String.
        Map<String, String> paraMap = new HashMap<>();
        paraMap.put("payType", "1");

        String tempSubject = null;
        try {
            // Percent-encodes the subject in UTF-8, so each Chinese character becomes three %XX
            // groups. UTF-8 must exist on every Java platform, so the catch is not expected to
            // run; if it did, the subject key would simply be absent from the map.
            tempSubject = URLEncoder.encode("振铃购买", "UTF-8");

            // URLEncoder output is ASCII only, so turning it into UTF-8 bytes and back puts the
            // same encoded text into the map.
            String subjet = new String(tempSubject.toString().getBytes("UTF-8"));
            paraMap.put("subject", subjet);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        paraMap.put("totalFee", totalFee);
        // appenv is sent present but empty in every form except the monthly one.
        paraMap.put("appenv", "");
        // 固定的 可以忽略
        String tempBody = null;
        try {
            String body = "body";
            // A word made only of letters passes through URLEncoder unchanged, so body is sent as
            // the literal text body.
            tempBody = URLEncoder.encode(body, "UTF-8");

            String bodyNew = new String(tempBody.toString().getBytes("UTF-8"));
            paraMap.put("body", bodyNew);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // Reads the last user on every call. An empty phone stops the purchase here with a toast,
        // before any request is sent and without calling payError.
        String phone = ZXUserUtil.getLastUser().getPhone();
        if (TextUtils.isEmpty(phone)) {
            AppUtils.showToast(ImusicApplication.getInstance(), "手机号异常");
            return;
        }
        paraMap.put("userId", phone);
        paraMap.put("orderType", "1");
        paraMap.put("sourceId", "10058");// 购买渠道
        // Concatenating with an empty string turns mProductId into text; a null id would be sent
        // as the four letters null.
        paraMap.put("music_id", "" + mProductId);
        paraMap.put("portal", Constants.PORTAL);
        paraMap.put("appId", "imusiczte");
        paraMap.put("channelId", Constants.CHANNEL);
        paraMap.put("showUrl", "http://www.imusic.cn/");

        // The method returns once the request is handed to the controller, and the rest of the
        // flow happens in the listener below.
        ImusicApplication.getInstance()
                .getController()
                .CreateOder(paraMap, new OnHttpPostListener() {
                    @Override
                    public void onHttpRespondContent(int aActionId, final int aResultCode, final String aResultContent) {
                        // Any HTTP status other than 200 ends the purchase with payError before
                        // the body is parsed.
                        if (aResultCode != 200) {
                            payError("网络异常！");
                            return;
                        }
                        try {
                            // A body that is not JSON, or that lacks returnCode, throws from
                            // JSONObject or getString and lands in the catch below, which reports
                            // a generic payment failure.
                            JSONObject jsonObject = new JSONObject(aResultContent);
                            // Only a returnCode of exactly "0" counts as a created order.
                            // optString gives an empty string when outTrade or orderFormString is
                            // missing, and that empty value is still passed on.
                            if (jsonObject.getString("returnCode").equals("0")) {
                                final String outTrade = jsonObject.optString("outTrade");
                                final String order_form_string = jsonObject.optString("orderFormString");

                                System.out.println("order_form_string:" + order_form_string);
                                // Reports the order with state "0" before payment starts; the same
                                // outTrade is reported again with "1" only after a 9000 result.
                                payOrderFeedBack("" + purchaseType, outTrade, "0");
                                closeProgressDialog();
                                // 完整的符合支付宝参数规范的订单信息
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The Handler is bound to the main Looper explicitly, so
                                        // handleMessage runs on the main thread even though it is
                                        // built on this worker thread, which has no Looper of its
                                        // own.
                                        Handler mHandler = new Handler(Looper.getMainLooper()) {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                // PayResult parses the raw string returned by
                                                // PayTask.pay, and only its resultStatus is read
                                                // here.
                                                PayResult payResult = new PayResult((String) msg.obj);
                                                String resultStatus = payResult.getResultStatus();
                                                System.out.println("resultStatus:" + resultStatus);
                                                // 9000 is the only status treated as success, and it
                                                // is checked before the map, which has no 9000
                                                // entry.
                                                if (TextUtils.equals(resultStatus, "9000")) {
                                                    payOrderFeedBack("" + purchaseType, outTrade, "1");
                                                    sendMessageToHandler(true);
                                                } else {
                                                    // 从映射表中得到状态码对应的错误信息
                                                    String errorMsg = null;
                                                    // Integer.valueOf throws NumberFormatException for a
                                                    // null or non-numeric status; the catch then leaves
                                                    // errorMsg null when payError runs. A numeric 6001
                                                    // gets its mapped message, and 7000 gets the default
                                                    // text.
                                                    try {
                                                        // 这边也有可能是异步的形式返回错误码，那么，从映射表中得到对应的结果将会为null，
                                                        // 所以这里也是另外的处理,若从映射表中得到的结果为null，则用默认的错误信息展示
                                                        errorMsg = RESULT_STATUS_MAP.get(Integer.valueOf(resultStatus), "支付宝支付失败，请稍后重试");
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    payError(errorMsg);
                                                }
                                            }
                                        };

                                        // PayTask is created with the stored Activity on this
                                        // worker thread, right before the blocking pay call.
                                        PayTask alipay = new PayTask(mActivity);
                                        String result = alipay.pay(order_form_string, true);
                                        // Hands the result string to the main-thread Handler as
                                        // msg.obj; handleMessage does not look at the what value
                                        // 0.
                                        mHandler.obtainMessage(0, result).sendToTarget();
                                    }

                                }).start();
                            } else {
                                // A non-zero returnCode shows the server's desc as a toast and
                                // also passes it to payError.
                                AppUtils.showToast(mActivity, jsonObject.optString("desc"));
                                payError("" + jsonObject.optString("desc"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            payError("支付失败！");
                        }
                    }

                    // Called when the request itself fails, and reported with the same network
                    // text as a non-200 status.
                    public void onException(int aActionId, Exception aException) {
                        payError("网络异常！");
                    }
                });
    }

    /**
     * Follows the same request and payment flow as purchaseRing, with a different subject and an
     * added month field.
     */
    void purchaseProductTimes() {
        // Prints the fee, product id and month before the form is built; month is 0 unless the
        // constructor that takes a month set it.
        System.out.println("totalFee:" + totalFee + " mProductId:" + mProductId + " month:" + month);
        Map<String, String> paraMap = new HashMap<>();
        paraMap.put("payType", "1");

        String tempSubject = null;
        try {
            // Same UTF-8 percent-encoding and byte round trip as purchaseRing, applied to this
            // purchase's own subject text.
            tempSubject = URLEncoder.encode("乐享高清包", "UTF-8");

            String subjet = new String(tempSubject.toString().getBytes("UTF-8"));
            paraMap.put("subject", subjet);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        paraMap.put("totalFee", totalFee);
        paraMap.put("appenv", "");
        // 固定的 可以忽略
        String tempBody = null;
        try {
            String body = "body";
            tempBody = URLEncoder.encode(body, "UTF-8");

            String bodyNew = new String(tempBody.toString().getBytes("UTF-8"));
            paraMap.put("body", bodyNew);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // An empty phone ends the purchase with a toast before the controller is called, as in the
        // other purchase forms.
        String phone = ZXUserUtil.getLastUser().getPhone();
        if (TextUtils.isEmpty(phone)) {
            AppUtils.showToast(ImusicApplication.getInstance(), "手机号异常");
            return;
        }
        paraMap.put("userId", phone);
        paraMap.put("orderType", "1");
        paraMap.put("sourceId", "10058");// 购买渠道
        paraMap.put("music_id", "" + mProductId);
        paraMap.put("portal", Constants.PORTAL);
        paraMap.put("appId", "imusiczte");
        paraMap.put("channelId", Constants.CHANNEL);
        paraMap.put("showUrl", "http://www.imusic.cn/");
        // month is sent as decimal text, so 3 becomes "3". Apart from the subject, it is the only
        // field that separates this form from the song form.
        paraMap.put("month", month + "");
        ImusicApplication.getInstance()
                .getController()
                .CreateOder(paraMap, new OnHttpPostListener() {
                    @Override
                    public void onHttpRespondContent(int aActionId, final int aResultCode, final String aResultContent) {
                        if (aResultCode != 200) {
                            payError("网络异常！");
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(aResultContent);
                            // Uses the same success test and "0" feedback as purchaseRing, so
                            // outTrade is captured as final for the later "1" report.
                            if (jsonObject.getString("returnCode").equals("0")) {
                                final String outTrade = jsonObject.optString("outTrade");
                                final String order_form_string = jsonObject.optString("orderFormString");

                                System.out.println("order_form_string:" + order_form_string);
                                payOrderFeedBack("" + purchaseType, outTrade, "0");
                                closeProgressDialog();

                                // 完整的符合支付宝参数规范的订单信息
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Same main-looper Handler as in purchaseRing; on 9000 it
                                        // reports "1" for this purchase type.
                                        Handler mHandler = new Handler(Looper.getMainLooper()) {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                PayResult payResult = new PayResult((String) msg.obj);
                                                String resultStatus = payResult.getResultStatus();
                                                System.out.println("resultStatus:" + resultStatus);
                                                if (TextUtils.equals(resultStatus, "9000")) {
                                                    payOrderFeedBack("" + purchaseType, outTrade, "1");
                                                    sendMessageToHandler(true);
                                                } else {
                                                    // 从映射表中得到状态码对应的错误信息
                                                    String errorMsg = null;
                                                    try {
                                                        // 这边也有可能是异步的形式返回错误码，那么，从映射表中得到对应的结果将会为null，
                                                        // 所以这里也是另外的处理,若从映射表中得到的结果为null，则用默认的错误信息展示
                                                        errorMsg = RESULT_STATUS_MAP.get(Integer.valueOf(resultStatus), "支付宝支付失败，请稍后重试");
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    payError(errorMsg);
                                                }
                                            }
                                        };

                                        PayTask alipay = new PayTask(mActivity);
                                        // Blocks this worker thread until the payment flow returns
                                        // its result string.
                                        String result = alipay.pay(order_form_string, true);
                                        mHandler.obtainMessage(0, result).sendToTarget();
                                    }

                                }).start();
                            } else {
                                // A non-zero returnCode here only shows the server's desc as a
                                // toast; payError is not called on this branch.
                                AppUtils.showToast(mActivity, jsonObject.optString("desc"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            payError("支付失败！");
                        }
                    }

                    // A failed request gets the same network message as a non-200 reply.
                    public void onException(int aActionId, Exception aException) {
                        payError("网络异常！");
                    }
                });
    }

    /**
     * Builds a monthly order with a different field set from the other purchases: no subject, body
     * or totalFee, but productId, userType, return URLs and sysType. The server reply is judged by
     * JsonParser.isSuccessResult, and the order string is appended to a payment app URI and opened
     * with a view Intent.
     */
    void purchaseProductMonth() {
        Log.i("v28", "purchaseProduct====>>>" + purchaseType);
        System.out.println("totalFee:" + totalFee + " mProductId:" + mProductId + " month:" + month);

        String returnUrl;
        String requestFromUrl;
        // This showUrl differs from the value sent by the per-item purchase forms.
        String showUrl = "http://www.118100.cn";

        // returnUrl and requestFromUrl are given the same custom-scheme value.
        returnUrl = "imusicalipay://firstpayactivity";
        requestFromUrl = "imusicalipay://firstpayactivity";

        Map<String, String> paraMap = new HashMap<>();
        paraMap.put("payType", "1");

        // user is fetched once for the phone, but the spid checks below call getLastUser again.
        ZXUser user = ZXUserUtil.getLastUser();
        String phone = user.getPhone();
        if (TextUtils.isEmpty(phone)) {
            AppUtils.showToast(ImusicApplication.getInstance(), "手机号异常");
            return;
        }
        paraMap.put("userId", phone);
        // userType is derived from spid: "003" and "002" both give "2", and "001" gives "1". Any
        // other spid ends the purchase with a toast and sends no request.
        if (ZXUserUtil.getLastUser().getSpid().equals("003")) {
            paraMap.put("userType", "2");
        } else if (ZXUserUtil.getLastUser().getSpid().equals("002")) {
            paraMap.put("userType", "2");
        } else if (ZXUserUtil.getLastUser().getSpid().equals("001")) {
            paraMap.put("userType", "1");
        } else {
            AppUtils.showToast(ImusicApplication.getInstance(), "无法为该手机类型用户订购");
            return;
        }
        // The monthly form sends mProductId as productId rather than as music_id.
        paraMap.put("productId", mProductId);
        paraMap.put("channelId", Constants.CHANNEL);
        paraMap.put("showUrl", showUrl);
        // exterInvokeIp and disPlayAccount are sent present but empty.
        paraMap.put("exterInvokeIp", "");
        paraMap.put("returnUrl", returnUrl);
        paraMap.put("requestFromUrl", requestFromUrl);
        paraMap.put("disPlayAccount", "");
        paraMap.put("sysType", "0");
        paraMap.put("portal", Constants.PORTAL); // 固定
        ImusicApplication.getInstance()
                .getController()
                .CreateOderMonthly(paraMap, new OnHttpPostListener() {
                    @Override
                    public void onHttpRespondContent(int aActionId, final int aResultCode, final String aResultContent) {
                        if (aResultCode != 200) {
                            payError("网络异常！");
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(aResultContent);
                            // Success here is whatever JsonParser.isSuccessResult decides on the
                            // raw body, not the returnCode check used elsewhere. The JSONObject is
                            // built first, so a non-JSON body goes to the catch.
                            if (JsonParser.isSuccessResult(aResultContent)) {
                                final String order_form_string = jsonObject.optString("orderFormString");
                                final String outTrade = jsonObject.optString("outTrade");
                                // Reports the created order with state "0" before the payment app
                                // is opened.
                                payOrderFeedBack("" + purchaseType, outTrade, "0");
                                // 完整的符合支付宝参数规范的订单信息
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Built the same way as in the other purchases; in this
                                        // flow it is created before the Intent is sent.
                                        Handler mHandler = new Handler(Looper.getMainLooper()) {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                PayResult payResult = new PayResult((String) msg.obj);
                                                String resultStatus = payResult.getResultStatus();
                                                System.out.println("resultStatus:" + resultStatus);
                                                if (TextUtils.equals(resultStatus, "9000")) {
                                                    payOrderFeedBack("" + purchaseType, outTrade, "1");
                                                    sendMessageToHandler(true);
                                                } else {
                                                    // 从映射表中得到状态码对应的错误信息
                                                    String errorMsg = null;
                                                    try {
                                                        // 这边也有可能是异步的形式返回错误码，那么，从映射表中得到对应的结果将会为null，
                                                        // 所以这里也是另外的处理,若从映射表中得到的结果为null，则用默认的错误信息展示
                                                        errorMsg = RESULT_STATUS_MAP.get(Integer.valueOf(resultStatus), "支付宝支付失败，请稍后重试");
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    payError(errorMsg);
                                                }
                                            }
                                        };
                                        closeProgressDialog();
                                        // 通过支付宝客户端打开订单页面
                                        String ALIPAY_URL = "alipays://platformapi/startapp?appId=20000067&url=";
                                        // The order string is appended to the fixed prefix as is,
                                        // with no further encoding.
                                        System.out.println("orderFormString:" + ALIPAY_URL + order_form_string);
                                        Uri uri = Uri.parse(ALIPAY_URL + order_form_string);
                                        // ACTION_VIEW with this URI opens whichever installed app
                                        // handles the scheme; Android's startActivity throws
                                        // ActivityNotFoundException if no app does.
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        mActivity.startActivity(intent);
                                    }

                                }).start();
                            } else {
                                // A failed result passes the server's desc to payError; a missing
                                // desc gives an empty message.
                                payError("" + jsonObject.optString("desc"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            payError("支付失败！");
                        }
                    }

                    // A failed request ends the monthly purchase with the network message.
                    public void onException(int aActionId, Exception aException) {
                        payError("网络异常！");
                    }
                });
    }

    /**
     * 购买歌曲
     */
    void purchaseSong() {
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("payType", "1");

        String tempSubject = null;
        try {
            // Same UTF-8 percent-encoding as purchaseRing; only the subject text differs.
            tempSubject = URLEncoder.encode("单曲购买", "UTF-8");
            String subjet = new String(tempSubject.toString().getBytes("UTF-8"));
            paraMap.put("subject", subjet);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        paraMap.put("totalFee", totalFee);
        paraMap.put("appenv", "");

        // 固定的 可以忽略
        String tempBody = null;
        try {
            String body = "body";
            tempBody = URLEncoder.encode(body, "UTF-8");
            String bodyNew = new String(tempBody.toString().getBytes("UTF-8"));
            paraMap.put("body", bodyNew);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // An empty phone stops the purchase with a toast before any request is sent.
        String phone = ZXUserUtil.getLastUser().getPhone();
        if (TextUtils.isEmpty(phone)) {
            AppUtils.showToast(ImusicApplication.getInstance(), "手机号异常");
            return;
        }
        paraMap.put("userId", phone);
        paraMap.put("orderType", "1");
        paraMap.put("sourceId", "10058");// 购买渠道
        paraMap.put("music_id", "" + mProductId);
        paraMap.put("portal", Constants.PORTAL);
        paraMap.put("appId", "imusiczte");
        paraMap.put("channelId", Constants.CHANNEL);
        paraMap.put("showUrl", "http://www.imusic.cn/");
        // The song form matches the ring form field for field, except for the subject.
        ImusicApplication.getInstance()
                .getController()
                .CreateOder(paraMap, new OnHttpPostListener() {
                    @Override
                    public void onHttpRespondContent(
                            int aActionId, final int aResultCode, final String aResultContent) {
                        if (aResultCode != 200) {
                            // A non-200 status ends the purchase with payError before any parsing.
                            payError("网络异常");
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(aResultContent);
                            // Only returnCode "0" continues to payment; a missing returnCode
                            // throws into the catch below.
                            if (jsonObject.getString("returnCode").equals("0")) {
                                final String outTrade = jsonObject.optString("outTrade");
                                final String order_form_string = jsonObject.optString("orderFormString");

                                System.out.println("order_form_string:" + order_form_string);
                                payOrderFeedBack("" + purchaseType, outTrade, "0");
                                closeProgressDialog();
                                // 完整的符合支付宝参数规范的订单信息
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Same main-looper Handler as the ring flow, so the
                                        // success and error handling run on the main thread.
                                        Handler mHandler = new Handler(Looper.getMainLooper()) {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                PayResult payResult = new PayResult((String) msg.obj);
                                                String resultStatus = payResult.getResultStatus();
                                                System.out.println("resultStatus:" + resultStatus);
                                                if (TextUtils.equals(resultStatus, "9000")) {
                                                    payOrderFeedBack("" + purchaseType, outTrade, "1");
                                                    sendMessageToHandler(true);
                                                } else {
                                                    // 从映射表中得到状态码对应的错误信息
                                                    String errorMsg = null;
                                                    try {
                                                        // 这边也有可能是异步的形式返回错误码，那么，从映射表中得到对应的结果将会为null，
                                                        // 所以这里也是另外的处理,若从映射表中得到的结果为null，则用默认的错误信息展示
                                                        errorMsg = RESULT_STATUS_MAP.get(Integer.valueOf(resultStatus), "支付宝支付失败，请稍后重试");
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    payError(errorMsg);
                                                }
                                            }
                                        };

                                        PayTask alipay = new PayTask(mActivity);
                                        // Runs the blocking pay call on this worker thread, and
                                        // the result goes to the Handler on the next line.
                                        String result = alipay.pay(order_form_string, true);
                                        mHandler.obtainMessage(0, result).sendToTarget();
                                    }

                                }).start();
                            } else {
                                // As in purchaseProductTimes, a non-zero returnCode only shows a
                                // toast.
                                AppUtils.showToast(mActivity, jsonObject.optString("desc"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            payError("支付失败！");
                        }
                    }

                    public void onException(int aActionId, Exception aException) {
                        // A failed request gets the network message without the exclamation mark
                        // used by the other purchases.
                        payError("网络异常");
                    }
                });
    }

    /**
     * Assigned only by the constructor that takes ids.
     */
    private String ids;

    /**
     * 购买专辑
     */
    void purchaseAlbum() {
        // Same flow as purchaseSong, except that the item id sent is albumId.
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("payType", "1");

        String tempSubject = null;
        try {
            tempSubject = URLEncoder.encode("专辑购买", "UTF-8");
            String subjet = new String(tempSubject.toString().getBytes("UTF-8"));
            paraMap.put("subject", subjet);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        paraMap.put("totalFee", totalFee);
        paraMap.put("appenv", "");

        // 固定的 可以忽略
        String tempBody = null;
        try {
            String body = "body";
            tempBody = URLEncoder.encode(body, "UTF-8");
            String bodyNew = new String(tempBody.toString().getBytes("UTF-8"));
            paraMap.put("body", bodyNew);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        String phone = ZXUserUtil.getLastUser().getPhone();
        if (TextUtils.isEmpty(phone)) {
            AppUtils.showToast(ImusicApplication.getInstance(), "手机号异常");
            return;
        }
        paraMap.put("userId", phone);
        paraMap.put("orderType", "1");
        paraMap.put("sourceId", "10058");// 购买渠道
        // music_id carries albumId rather than mProductId. In this class, albumId is assigned only
        // by the constructor that also takes a cacheKey.
        paraMap.put("music_id", albumId);
        System.out.println("ids==>>" + ids);
        paraMap.put("portal", Constants.PORTAL);
        paraMap.put("appId", "imusiczte");
        paraMap.put("channelId", Constants.CHANNEL);
        paraMap.put("showUrl", "http://www.imusic.cn/");

        ImusicApplication.getInstance()
                .getController()
                .CreateOder(paraMap, new OnHttpPostListener() {
                    @Override
                    public void onHttpRespondContent(
                            int aActionId, final int aResultCode, final String aResultContent) {
                        if (aResultCode != 200) {
                            payError("网络异常！");
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(aResultContent);
                            // Only returnCode "0" starts payment, and outTrade is kept as final
                            // for both feedback reports.
                            if (jsonObject.getString("returnCode").equals("0")) {
                                final String outTrade = jsonObject.optString("outTrade");
                                final String order_form_string = jsonObject.optString("orderFormString");

                                System.out.println("order_form_string:" + order_form_string);
                                payOrderFeedBack("" + purchaseType, outTrade, "0");
                                closeProgressDialog();

                                // 完整的符合支付宝参数规范的订单信息
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Handler mHandler = new Handler(Looper.getMainLooper()) {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                PayResult payResult = new PayResult((String) msg.obj);
                                                String resultStatus = payResult.getResultStatus();
                                                System.out.println("resultStatus:" + resultStatus);
                                                // 9000 reports state "1" and calls
                                                // sendMessageToHandler(true); every other status
                                                // goes through the map lookup.
                                                if (TextUtils.equals(resultStatus, "9000")) {
                                                    payOrderFeedBack("" + purchaseType, outTrade, "1");
                                                    sendMessageToHandler(true);
                                                } else {
                                                    // 从映射表中得到状态码对应的错误信息
                                                    String errorMsg = null;
                                                    try {
                                                        // 这边也有可能是异步的形式返回错误码，那么，从映射表中得到对应的结果将会为null，
                                                        // 所以这里也是另外的处理,若从映射表中得到的结果为null，则用默认的错误信息展示
                                                        errorMsg = RESULT_STATUS_MAP.get(Integer.valueOf(resultStatus), "支付宝支付失败，请稍后重试");
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    payError(errorMsg);
                                                }
                                            }
                                        };

                                        PayTask alipay = new PayTask(mActivity);
                                        // Blocks this worker thread until the payment flow ends,
                                        // then hands the result to the Handler.
                                        String result = alipay.pay(order_form_string, true);
                                        mHandler.obtainMessage(0, result).sendToTarget();
                                    }

                                }).start();
                            } else {
                                // A non-zero returnCode goes to payError with the server's desc,
                                // without the toast that the ring flow also shows.
                                payError("" + jsonObject.optString("desc"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            payError("支付失败！");
                        }
                    }

                    // A failed request ends the album purchase with the network message.
                    public void onException(int aActionId, Exception aException) {
                        payError("网络异常！");
                    }
                });
    }

}

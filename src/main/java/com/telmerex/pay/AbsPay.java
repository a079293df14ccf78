/*
 * Base for payment flows. pay() checks connectivity, shows a progress dialog and then calls the
 * subclass's payMonery(). The constructors fill the shared state (product id, purchase type,
 * download info, fee, product type) from a JSON string, a PlayModel, a DownloadInfo or ids alone.
 * payError() closes the progress dialog, posts a failure message to the handler and shows a toast.
 * payOrderFeedBack() builds a parameter map for the purchase type and submits it through
 * SvaePayRecord to record the order result.
 */
package com.telmerex.pay;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.util.JSONUtil;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.model.ZXUser;
import com.fenberen.musicplayer.util.CountlyAgent;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.ZXUserUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付接口
 */
public abstract class AbsPay {
    /**
     * Toast text that payError falls back to when it is given no message.
     */
    protected static final String PAY_ERROR_MSG = "支付失败，请重试";
    protected final Context mContext;
    protected final PlayModel playModel;
    /**
     * Sent only by the purchase type 3 feedback. It stays 0 unless a subclass sets it.
     */
    protected int month = 0;
    protected DownloadInfo downloadInfo;
    protected String mProductId;
    /**
     * Chooses the branch in payOrderFeedBack: 1 song, 2 album, 3 monthly, 4 ringback tone, 5 a
     * song-style order that also carries the phone number. Any other value gets only the common
     * keys.
     */
    protected int purchaseType;
    public static int PRODUCTSONG = 1;
    public static int PRODUCTALBUM = 2;
    public static int PRODUCTMONTH = 3;
    public static int PRODUCTBZRING = 4;
    private int productType;
    /**
     * May be null, in which case sendMessageToHandler does nothing.
     */
    private final Handler handler;
    protected String totalFee;
    /**
     * albumId and cacheKey are read only in the purchase type 2 feedback. No constructor here sets
     * them, so they stay null unless a subclass assigns them.
     */
    protected String albumId;
    protected String cacheKey;

    /**
     * With an empty productId, the JSON string supplies downloadInfo and purchaseType instead. A
     * parse failure is printed and leaves purchaseType at 0, which matches no feedback branch, and
     * downloadInfo may stay null. playModel is null after this constructor.
     */
    public AbsPay(Context context, String jsonStr, Handler handler, String productId, String totalFee, int productType) {
        this.mContext = context;
        this.playModel = null;
        this.handler = handler;
        if (TextUtils.isEmpty(productId)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                this.downloadInfo = json2DownloadInfo(json);
                this.purchaseType = json.getInt("purchaseType");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            this.mProductId = productId;
        }
        this.totalFee = totalFee;
        this.productType = productType;
    }

    /**
     * Builds a new DownloadInfo from the PlayModel's fields. This is the only constructor that
     * keeps a PlayModel, and the feedback for purchase types 1 and 5 reads its names.
     */
    public AbsPay(Context context, String productId, int purchaseType, PlayModel playModel, Handler handler, String totalFee, int productType) {
        this.mContext = context;
        this.mProductId = productId;
        this.purchaseType = purchaseType;

        downloadInfo = new DownloadInfo();
        downloadInfo.resID = playModel.resID;
        downloadInfo.resID = playModel.parentId;
        downloadInfo.resType = playModel.type;
        downloadInfo.musicName = playModel.musicName;
        downloadInfo.artist = playModel.songerName;
        downloadInfo.parentId = playModel.parentId;

        this.playModel = playModel;
        this.handler = handler;
        this.totalFee = totalFee;
        this.productType = productType;
    }

    /**
     * The DownloadInfo is stored as given, and playModel is null.
     */
    public AbsPay(Context context, String productId, int purchaseType, DownloadInfo downloadInfo, Handler handler, String totalFee, int productType) {
        this.mContext = context;
        this.mProductId = productId;
        this.purchaseType = purchaseType;
        this.downloadInfo = downloadInfo;
        this.playModel = null;
        this.handler = handler;
        this.totalFee = totalFee;
        this.productType = productType;
    }

    /**
     * Takes only ids. downloadInfo stays null and playModel is null.
     */
    public AbsPay(Context context, String productID, int purchaseType, Handler handler, String totalFee, int productType) {
        this.mContext = context;
        this.mProductId = productID;
        this.purchaseType = purchaseType;
        this.playModel = null;
        this.handler = handler;
        this.totalFee = totalFee;
        this.productType = productType;
    }

    /**
     * Returns null for a null object. Otherwise it reads keys in order, and the first missing or
     * mistyped required key stops the reading, but the partly filled object is still returned. For
     * example, {"musicName":"a","resId":5} sets musicName, resID 5 and parentId 0, then fails at
     * resType and leaves the rest at their defaults. parentId alone is read with a 0L fallback.
     */
    public static DownloadInfo json2DownloadInfo(JSONObject json) {
        DownloadInfo downloadInfo = null;
        if (json != null) {
            downloadInfo = new DownloadInfo();
            try {
                downloadInfo.musicName = json.getString("musicName");
                downloadInfo.resID = json.getLong("resId");
                downloadInfo.parentId = JSONUtil.getLong(json, "parentId",
                        0L);
                downloadInfo.resType = json.getInt("resType");
                downloadInfo.artist = json.getString("artist");
                downloadInfo.bit = json.getInt("bit");
                downloadInfo.downloadUrl = json.getString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return downloadInfo;
    }

    /**
     * Key returned by DialogManager for the open progress dialog, or null when none is tracked.
     */
    private String progressDlgFlag;

    /**
     * When offline it returns before any dialog is shown, so payMonery never runs.
     */
    public void pay() {
        if (!NetworkUtil.isNetworkConnectivity(mContext)) {
            Toast.makeText(mContext, "暂无网络，无法完成支付", Toast.LENGTH_SHORT).show();
            return;
        }
        showProgressDlg(null);
        payMonery();
    }

    /**
     * Runs with the progress dialog already shown. Nothing in this class closes it after this
     * returns, so the subclass must end through payError() or closeProgressDialog().
     */
    protected abstract void payMonery();

    protected void showProgressDlg(String msgContant) {
        // Closing first matters because the single flag field can track only one dialog. Without
        // it, an earlier dialog would be left open with no key.
        closeProgressDialog();
        msgContant = TextUtils.isEmpty(msgContant) ? "数据获取中，请稍候..." : msgContant;
        progressDlgFlag = DialogManager.showProgressDialog(mContext, msgContant, null);
    }

    protected void closeProgressDialog() {
        // A null or empty key means there is nothing to close. Resetting the key to null makes
        // repeated calls harmless.
        if (progressDlgFlag != null && progressDlgFlag.length() > 0) {
            DialogManager.closeDialog(progressDlgFlag);
            progressDlgFlag = null;
        }
    }

    public void payError(String msgContant) {
        closeProgressDialog();
        sendMessageToHandler(false);
        msgContant = TextUtils.isEmpty(msgContant) ? PAY_ERROR_MSG : msgContant;
        Toast.makeText(mContext, msgContant, Toast.LENGTH_SHORT).show();
    }

    void sendMessageToHandler(boolean isSuccess) {
        // Success posts what=1 and failure posts what=0, each with the Boolean as obj.
        if (handler != null && isSuccess) {
            handler.obtainMessage(1, isSuccess).sendToTarget();
        } else if (handler != null && !isSuccess) {
            handler.obtainMessage(0, isSuccess).sendToTarget();
        }
    }

    /**
     * @param payType    支付类型
     * @param outTradeNo 商户订单ID
     * @param state      状态
     */
    public void payOrderFeedBack(String payType, String outTradeNo, String state) {
        // Every failure inside, such as a null user or name, is caught by the outer handler and
        // printed, and no record is submitted.
        try {
            Log.i("v28", "订单反馈 payOrderFeedBack=====>>" + payType + "==>>" + outTradeNo + "==>>" + state + "==>>" + productType);
            Map<String, String> infoMap = new HashMap<>();
            String mobile = "";
            //向后台新增一个记录
            if (purchaseType == 1) {    //歌曲
                infoMap.put("productId", mProductId + "");

                // URLEncoder output is pure ASCII, so turning it into UTF-8 bytes and back gives
                // the same string. For example, "a b" becomes "a+b" both times.
                String musicName = URLEncoder.encode(playModel.musicName, "UTF-8");
                musicName = new String(musicName.toString().getBytes("UTF-8"));
                infoMap.put("productName", musicName);


                String singerName = URLEncoder.encode(playModel.songerName, "UTF-8");
                singerName = new String(singerName.toString().getBytes("UTF-8"));
                infoMap.put("singerName", singerName);
                infoMap.put("orderNoType", "1");

                // Analytics event tagged with the source constant and the product id, for example
                // "<commefrom>_123".
                CountlyAgent.onEvent(mContext, "ccg_order", Constants.commefrom + "_" + mProductId);
            } else if (purchaseType == 2) {   //专辑
                // The album branch adds only product fields and cacheKey. Phone, order number and
                // state come from the common part after the branches.
                infoMap.put("productId", albumId + "");
                try {
                    String albumName = URLEncoder.encode("高清包月", "UTF-8");
                    albumName = new String(albumName.toString().getBytes("UTF-8"));
                    infoMap.put("productName", albumName);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                infoMap.put("orderNoType", "2");
                infoMap.put("cacheKey", cacheKey);
            } else if (purchaseType == 3) {    //包月
                infoMap.put("channelId", Constants.CHANNELID);
                infoMap.put("portal", Constants.PORTAL);
                ZXUser zxUser = ZXUserUtil.getLastUser();
                mobile = zxUser.getPhone();

                // In this branch a missing phone number shows a toast and returns at once, so
                // nothing is submitted.
                if (TextUtils.isEmpty(mobile)) {
                    AppUtils.showToast(ImusicApplication.getInstance(), "手机号异常");
                    return;
                }
                infoMap.put("mobile", mobile);
                infoMap.put("orderNo", outTradeNo);
                infoMap.put("orderNoType", "3");
                infoMap.put("productId", mProductId);
                // Sent as a decimal string, for example productType 3 becomes "3".
                infoMap.put("productType", productType + "");

                // 上传服务端的歌手名称为固定值
                String productName = "";
                try {
                    productName = URLEncoder.encode("乐享高清包", "UTF-8");
                    productName = new String(productName.toString().getBytes("UTF-8"));
                    infoMap.put("productName", productName);
                    infoMap.put("singerName", productName);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                infoMap.put("orderType", "1");
                infoMap.put("state", state);
                // The month field as text, for example the default 0 becomes "0".
                infoMap.put("month", month + "");
            } else if (purchaseType == 4) {    //彩铃
                infoMap.put("channelId", Constants.CHANNELID);
                infoMap.put("portal", Constants.PORTAL);
                ZXUser zxUser = ZXUserUtil.getLastUser();
                mobile = zxUser.getPhone();
                if (TextUtils.isEmpty(mobile)) {
                    AppUtils.showToast(ImusicApplication.getInstance(), "手机号异常");
                    return;
                }
                infoMap.put("mobile", mobile);
                infoMap.put("orderNo", outTradeNo);
                infoMap.put("orderNoType", "3");
                infoMap.put("productId", mProductId);
                infoMap.put("productType", productType + "");
                String productName = "";
                try {
                    productName = URLEncoder.encode("乐享高清包", "UTF-8");
                    productName = new String(productName.toString().getBytes("UTF-8"));
                    infoMap.put("productName", productName);
                    infoMap.put("singerName", productName);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                infoMap.put("orderType", "1");
                infoMap.put("state", state);
                // The ringback branch always sends month "1", whatever the month field holds.
                infoMap.put("month", "1");
            } else if (purchaseType == 5) {
                // A productId is put here and again later from mProductId, so the later value
                // replaces it in the map.
                infoMap.put("productId", mProductId + "");

                String musicName = URLEncoder.encode(playModel.musicName, "UTF-8");
                musicName = new String(musicName.toString().getBytes("UTF-8"));
                infoMap.put("productName", musicName);


                String singerName = URLEncoder.encode(playModel.songerName, "UTF-8");
                singerName = new String(singerName.toString().getBytes("UTF-8"));
                infoMap.put("singerName", singerName);

                infoMap.put("channelId", Constants.CHANNELID);
                infoMap.put("portal", Constants.PORTAL);
                ZXUser zxUser = ZXUserUtil.getLastUser();
                mobile = zxUser.getPhone();
                if (TextUtils.isEmpty(mobile)) {
                    AppUtils.showToast(ImusicApplication.getInstance(), "手机号异常");
                    return;
                }
                infoMap.put("mobile", mobile);
                infoMap.put("orderNo", outTradeNo);
                infoMap.put("orderNoType", "1");
                infoMap.put("productId", mProductId);
                infoMap.put("productType", productType + "");
                infoMap.put("orderType", "1");
                infoMap.put("state", state);
            }
            // This common part runs after every branch that did not return. HashMap.put replaces
            // any key a branch already set, and for types 1 and 2 this is where mobile, orderNo,
            // productType, orderType and state are first added.
            infoMap.put("channelId", Constants.CHANNELID);
            infoMap.put("portal", Constants.PORTAL);
            ZXUser zxUser = ZXUserUtil.getLastUser();
            mobile = zxUser.getPhone();
            // Here a missing phone number only shows a toast, and the record is still not
            // submitted.
            if (TextUtils.isEmpty(mobile)) {
                AppUtils.showToast(ImusicApplication.getInstance(), "手机号异常");
            } else {
                infoMap.put("mobile", mobile);
                infoMap.put("orderNo", outTradeNo);
                infoMap.put("productType", productType + "");
                infoMap.put("orderType", "1");
                infoMap.put("state", state);

                //向后台提交订单成功/失败
                ImusicApplication.getInstance().getController().SvaePayRecord(infoMap, new OnHttpPostListener() {

                    @Override
                    public void onHttpRespondContent(int what, int code, String content) {
                        try {
                            if (code == 200) {
                                if (JsonParser.isSuccessResult(content)) {
                                    Log.i("v28", "预支付========》》" + content);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onException(int what, Exception ex) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}

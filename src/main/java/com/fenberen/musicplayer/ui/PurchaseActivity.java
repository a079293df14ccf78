/*
 * Shows the monthly "乐享高清" subscription screen and drives subscribing and unsubscribing through
 * server calls, Alipay and a telecom-carrier flow. onCreate binds the views, then loadHqInfo picks
 * a path from the last logged-in user: an existing type-1 subscriber gets the status and cancel
 * layout, and anyone else is checked remotely before packages are loaded. Each HTTP callback
 * rewrites view visibility and the shared fields state, isCanDo, list, selectedPayTips,
 * mProtocolList and pay. Checking a package in onCheckedChanged selects it for onClick. Alipay
 * results come back through the onNewIntent callback or the Alipay handler, and success refreshes
 * the subscription status and finishes the activity.
 */
package com.fenberen.musicplayer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenberen.musicplayer.util.PhoneUtil;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.pay.AbsPay;
import com.telmerex.pay.Alipay;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.model.PayRecord;
import com.fenberen.musicplayer.model.PayTips;
import com.fenberen.musicplayer.model.Protocol;
import com.fenberen.musicplayer.model.ZXUser;
import com.fenberen.musicplayer.ui.groupitem.PayProduct_Ctrl;
import com.fenberen.musicplayer.util.CountlyAgent;
import com.fenberen.musicplayer.util.DialogManager;
import com.fenberen.musicplayer.util.DialogUtil;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.fenberen.musicplayer.view.CommonTextDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the three payment layouts and as the checked-change
 * listener for the package checkboxes that queryMonthProduct builds.
 */
public class PurchaseActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
    /**
     * Created in onCreate before any request is sent, and used to post checkHqRun, payRun,
     * forbinRun and the delayed success step onto the main thread.
     */
    private Handler mHandler;
    public static final int PAYMONTH = 143;

    private LinearLayout dx_pay_ll;
    private LinearLayout wx_pay_ll;
    private LinearLayout alipay_ll;
    /**
     * Holds the last Alipay payment started from onClick, so getAliAppIntent can report that
     * order's result; while it is null, incoming result intents are ignored.
     */
    private Alipay pay;
    private TextView pay_tips_tv;
    private LinearLayout product_package_ll;
    /**
     * Set only by onCheckedChanged. onClick reads its price, month, monthType and productId.
     */
    private PayTips selectedPayTips;
    private LinearLayout pay_ll;
    private TextView payall_tv;
    private TextView state_tv;
    private LinearLayout cancel_order_tv;
    private TextView cancel_tv;
    private TextView purhase_phone_text;
    /**
     * Every parsed package is appended here in server order, so an index in this list matches the
     * checkbox tag set in queryMonthProduct, as long as the list was empty before that query.
     */
    private List<PayTips> list = new ArrayList<PayTips>();

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("乐享高清");
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.purchase_acitvity);
        Constants.payPage = 1;
        CountlyAgent.onEvent(this, "page_paymonth", "page_paymonth");
        // The handler and the bound views must exist before loadHqInfo, because its callbacks post
        // to mHandler and change view visibility.
        mHandler = new Handler();
        initViews();
        loadHqInfo();
    }

    /**
     * Chooses the screen layout for the last user. A type-1 subscriber gets the status and cancel
     * layout at once. Any other user with a phone number is first checked through isHQProductUser,
     * which leads either to the package list or to the subscribed layout.
     */
    public void loadHqInfo() {
        ZXUser user = ZXUserUtil.getLastUser();
        if(user != null) {
            String phone = user.getPhone();
            if (!TextUtils.isEmpty(phone)) {
                purhase_phone_text.setText("号码：" + phone);
            }
            // Spid "003" or "002" swaps the carrier layout for the Alipay layout; any other spid
            // shows the carrier layout and hides Alipay. This overrides the visibility set in
            // initViews.
            if (ZXUserUtil.getLastUser().getSpid().equals("003") || ZXUserUtil.getLastUser().getSpid().equals("002")) {
                dx_pay_ll.setVisibility(View.GONE);
                alipay_ll.setVisibility(View.VISIBLE);
            } else {
                dx_pay_ll.setVisibility(View.VISIBLE);
                alipay_ll.setVisibility(View.GONE);
            }
        }
        // A subscriber of type 1 sees no purchase options. The status line, the unsubscribe tip
        // and the cancel button are filled in later by asynchronous requests.
        if(user.isHQuser() && user.getHQUserType() == 1) {
            // Runs asynchronously and may set isCanDo to false, which then disables the cancel
            // button below.
            getProductState();
            wx_pay_ll.setVisibility(View.GONE);
            alipay_ll.setVisibility(View.GONE);
            dx_pay_ll.setVisibility(View.GONE);
            pay_ll.setVisibility(View.GONE);
            product_package_ll.setVisibility(View.GONE);
            cancel_order_tv.setVisibility(View.VISIBLE);
            showUnTips();
            // Unsubscribing asks for confirmation first, then sends the carrier unsubscribe
            // request for Constants.PRODUCTID with the user's phone number.
            cancel_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanDo becomes false once getProductState sees that this product is already
                    // unsubscribed, so repeated taps then do nothing.
                    if(isCanDo) {
                    DialogUtil.showDialog(PurchaseActivity.this, "温馨提示", "您将退订乐享高清服务，权限将在下个月取消。", "", new CommonTextDialog.DialogCallBack() {
                        @Override
                        public void callBackOk() {
                            final String dialogFlag = DialogManager.showProgressDialog(PurchaseActivity.this, "正在退订...", null);
                            Map<String, String> params = new HashMap<>();
                            params.put("mobile", ZXUserUtil.getLastUser().getPhone());
                            params.put("productId", Constants.PRODUCTID);
                            params.put("channelId", Constants.CHANNELID);
                            params.put("portal", Constants.PORTAL);
                            ImusicApplication.getInstance().getController().UnsubscibeMontly(params, new OnHttpPostListener() {
                                @Override
                                public void onHttpRespondContent(int what, int code, String content) {
                                    DialogManager.closeDialog(dialogFlag);
                                    // A response other than 200 only closes the progress dialog,
                                    // with no toast.
                                    if (code == 200) {
                                        try {
                                            if (JsonParser.isSuccessResult(content)) {
                                                AppUtils.showToast(PurchaseActivity.this, "退订成功,下个月开始生效");
                                                // The status refresh is posted before finish, and
                                                // the queued runnable still runs on the main looper
                                                // after the activity closes.
                                                mHandler.post(checkHqRun);
                                                PurchaseActivity.this.finish();
                                            } else {
                                                AppUtils.showToast(PurchaseActivity.this, "退订失败，请重试");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onException(int what, Exception e) {
                                    DialogManager.closeDialog(dialogFlag);
                                    AppUtils.showToast(PurchaseActivity.this, "退订失败，请重试");
                                }
                            });
                        }
                        @Override
                        public void callBackCancel() {

                        }
                    });
                    }
                }
            });
            // This only hides the tip for now; showUnTips, started above, makes it visible again
            // if its response contains a monthType 1 package.
            pay_tips_tv.setVisibility(View.GONE);
        } else {
            // A user who is not a type-1 subscriber is checked remotely, and the result arrives as
            // a Message on a handler bound to this thread.
            String phone = user.getPhone();
            if (!TextUtils.isEmpty(phone)) {
                ImusicApplication.getInstance().isHQProductUser(phone, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // What -1 and 0 both go to the package list. What 1 carries the user's pay
                        // records in msg.obj.
                        switch (msg.what) {
                            case -1:
                            case 0:
                                queryMonthProduct();
                                break;
                            case 1:
                                try {
                                    List<PayRecord> recordList = (List<PayRecord>) msg.obj;
                                    if (recordList != null && recordList.size() > 0) {
                                        PayRecord record = recordList.get(0);
                                        // Only the first record is checked. If its product is
                                        // Constants.PRODUCTID_lx, packages are offered; any other
                                        // product switches to the subscribed layout. An empty or
                                        // null list leaves the screen unchanged.
                                        if (record.productId.equals(Constants.PRODUCTID_lx)) {
                                            queryMonthProduct();
                                        } else {
                                            pay_tips_tv.setVisibility(View.GONE);
                                            cancel_tv.setVisibility(View.GONE);
                                            wx_pay_ll.setVisibility(View.GONE);
                                            alipay_ll.setVisibility(View.GONE);
                                            dx_pay_ll.setVisibility(View.GONE);
                                            pay_ll.setVisibility(View.GONE);
                                            product_package_ll.setVisibility(View.GONE);
                                            cancel_order_tv.setVisibility(View.VISIBLE);
                                            state = "服务状态:已开通";
                                            // setState is posted to run after this callback
                                            // returns and writes the state text into state_tv.
                                            new Handler().post(setState);
                                            showUnTips();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * Fetches the Alipay signing agreements for productId into mProtocolList, which the unbind
     * button from queryMonthProduct needs. A failure result with code 9994 switches to the
     * subscribed layout.
     */
    void queryMonthState(String productId) {
        pay_ll.setVisibility(View.GONE);
        // The progress-dialog key is stored in an AtomicReference so the anonymous callback can
        // read it and close the dialog on either outcome.
        final AtomicReference<String> localProgressFlag = new AtomicReference<>();
        localProgressFlag.set(DialogManager.showProgressDialog(PurchaseActivity.this, "正在请求数据,请您稍等...", null));
        Map<String, String> params = new HashMap<>();
        try {
            if (ZXUserUtil.getLastUser() != null)
                params.put("userId", ZXUserUtil.getLastUser().getPhone());
            params.put("portal", Constants.PORTAL);
            // This call, cancelAlipayMonth, queryMonthProduct and showUnTips send
            // Constants.CHANNEL as channelId, while the unsubscribe, product-state and
            // phone-number calls send Constants.CHANNELID.
            params.put("channelId",Constants.CHANNEL);

            params.put("productId", productId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImusicApplication.getInstance().getController().GetAlipayState(params, new OnHttpPostListener() {
            @Override
            public void onHttpRespondContent(int what, int code, String content) {
                DialogManager.closeDialog(localProgressFlag.get());
                if (code == 200) {
                    try {
                        if (JsonParser.isSuccessResult(content)) {
                            JSONObject object = new JSONObject(content);
                            JSONArray jsarray = object.optJSONArray("protocolList");
                            // The list is replaced on every success response, not appended to; an
                            // absent or empty protocolList leaves it empty, so the unbind button
                            // then does nothing.
                            mProtocolList = new ArrayList<Protocol>();
                            if (jsarray != null && jsarray.length() > 0) {
                                for (int i = 0; i < jsarray.length(); i++) {
                                    JSONObject js = (JSONObject) jsarray.get(i);
                                    Protocol p = new Protocol();
                                    p.payType = js.optInt("payType");
                                    p.externerAgreementNo = js.optString("externerAgreementNo");
                                    p.agreementNo = js.optString("agreementNo");
                                    p.status = js.optString("status");
                                    p.signTime = js.optString("signTime");
                                    p.validTime = js.optString("validTime");
                                    p.invalidTime = js.optString("invalidTime");
                                    mProtocolList.add(p);
                                }
                            }
                        } else {
                            JSONObject object = new JSONObject(content);
                            // getString throws when "code" is missing. The catch below swallows
                            // that, so the layout stays unchanged.
                            if (object.getString("code").equals("9994")) {
                                pay_tips_tv.setVisibility(View.GONE);
                                // The cancel button text becomes "已解约" here, while the status text
                                // still reads as subscribed.
                                cancel_tv.setText("已解约");
                                wx_pay_ll.setVisibility(View.GONE);
                                alipay_ll.setVisibility(View.GONE);
                                dx_pay_ll.setVisibility(View.GONE);
                                pay_ll.setVisibility(View.GONE);
                                product_package_ll.setVisibility(View.GONE);
                                cancel_order_tv.setVisibility(View.VISIBLE);
                                state = "服务状态:已开通";
                                new Handler().post(setState);
                                showUnTips();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onException(int what, Exception e) {
                DialogManager.closeDialog(localProgressFlag.get());
            }
        });
    }

    /**
     * Cancels the Alipay signing agreement identified by externerAgreementNo. On success it shows
     * the server's desc, refreshes the subscription status and closes the screen; on a rejected
     * request it shows desc and stays open.
     */
    void cancelAlipayMonth(final String externerAgreementNo) {
        System.out.println("cancelAlipayMonth:"+externerAgreementNo);
        final AtomicReference<String> localProgressFlag = new AtomicReference<>();
        localProgressFlag.set(DialogManager.showProgressDialog(this, "正在请求数据,请您稍等...", null));
        Map<String, String> params = new HashMap<>();
        try {
            if (ZXUserUtil.getLastUser() != null) {
                params.put("userId", ZXUserUtil.getLastUser().getPhone());
            }
            params.put("portal", Constants.PORTAL);
            params.put("channelId",Constants.CHANNEL);
            // The agreement number is sent under the key externalSignNo, together with the fixed
            // remark "cancelbind".
            params.put("externalSignNo", externerAgreementNo);
            params.put("remark", "cancelbind");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImusicApplication.getInstance().getController().CancelAlipay(params, new OnHttpPostListener() {
            @Override
            public void onHttpRespondContent(int what, int code, String content) {
                DialogManager.closeDialog(localProgressFlag.get());
                if (code == 200) {
                    try {
                        // Both branches show the server's desc field; optString returns an empty
                        // string if desc is missing.
                        if (JsonParser.isSuccessResult(content)) {
                            JSONObject object = new JSONObject(content);
                            AppUtils.showToast(PurchaseActivity.this, object.optString("desc"));
                            mHandler.post(checkHqRun);
                            PurchaseActivity.this.finish();
                        } else {
                            JSONObject object = new JSONObject(content);
                            AppUtils.showToast(PurchaseActivity.this, object.optString("desc"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onException(int what, Exception e) {
                DialogManager.closeDialog(localProgressFlag.get());
            }
        });
    }

    /**
     * Filled asynchronously by queryMonthState. Only its first entry is used, by the unbind
     * button.
     */
    ArrayList<Protocol> mProtocolList;

    void initProductLayout() {

    }

    /**
     * Loads the package list and builds one PayProduct_Ctrl per package with state 1. For a
     * subscriber, the first monthType 1 package becomes an unbind control and processing stops
     * there. For other users every active package becomes a selectable control wired to
     * onCheckedChanged.
     */
    private void queryMonthProduct() {
        final AtomicReference<String> localProgressFlag = new AtomicReference<>();
        localProgressFlag.set(DialogManager.showProgressDialog(PurchaseActivity.this, "正在请求数据,请您稍等...", null));
        Map<String, String> params = new HashMap<>();
        try {
            if (ZXUserUtil.getLastUser() != null) {
                params.put("mobile", ZXUserUtil.getLastUser().getPhone());
            }
            params.put("portal", Constants.PORTAL);
            params.put("channelId", Constants.CHANNEL);

        } catch (Exception e) {
            e.printStackTrace();
        }
        ImusicApplication.getInstance().getController().QueryPayProduct(params, new OnHttpPostListener() {
            @Override
            public void onHttpRespondContent(int what, int code, String content) {
                DialogManager.closeDialog(localProgressFlag.get());
                if (code == 200) {
                    try {
                        if (JsonParser.isSuccessResult(content)) {
                            JSONObject object = new JSONObject(content);
                            // A missing or empty payTipsList adds no controls and leaves the
                            // screen open with no packages.
                            JSONArray payTipsListJArray = object.optJSONArray("payTipsList");
                            if (payTipsListJArray != null && payTipsListJArray.length() > 0) {
                                for (int i = 0; i < payTipsListJArray.length(); i++) {
                                    JSONObject ptJS = (JSONObject) payTipsListJArray.get(i);
                                    PayTips pt = new PayTips();
                                    pt.productId = ptJS.optString("productId");
                                    pt.saveTips = ptJS.optString("saveTips");
                                    pt.months = ptJS.optString("months");
                                    pt.monthType = ptJS.optInt("monthType");
                                    pt.price = ptJS.optString("price");
                                    pt.unSubTips = ptJS.optString("unSubTips");
                                    pt.month = ptJS.optInt("month");
                                    pt.state = ptJS.optInt("state");
                                    // Every parsed package is appended, including inactive ones,
                                    // so list positions stay equal to the loop index i used as the
                                    // checkbox tag.
                                    list.add(pt);

                                    // For a subscriber, the first monthType 1 package ends the
                                    // loop through the break below, whatever its state; later
                                    // packages are never parsed or shown.
                                    if (ZXUserUtil.getLastUser().isHQuser() && pt.monthType == 1) {
                                        if (pt.state == 1) {
                                            PayProduct_Ctrl ctrl = new PayProduct_Ctrl(PurchaseActivity.this, pt);
                                            // Unbind mode turns the control into a cancel button
                                            // and does not wire it to onCheckedChanged.
                                            ctrl.setIsUnBind();
                                            ctrl.setCancelOnclick(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Each condition guards the next, so a tap before
                                                    // queryMonthState's response has arrived, or with no
                                                    // agreements, sends nothing.
                                                    if (mProtocolList != null && mProtocolList.size() > 0 && mProtocolList.get(0) != null && mProtocolList.get(0).externerAgreementNo != null) {
                                                        cancelAlipayMonth(mProtocolList.get(0).externerAgreementNo);
                                                    }
                                                }
                                            });
                                            // The tag is the package's position in the server
                                            // list, for example 2 for the third entry.
                                            // onCheckedChanged uses it both to find sibling
                                            // checkboxes and to index list.
                                            ctrl.rbtncheck.setTag(i);
                                            // Only the package at position 0 starts checked; if
                                            // that package is inactive, none is pre-selected.
                                            // Checking it should invoke onCheckedChanged on the
                                            // wired controls, which sets selectedPayTips.
                                            if (i == 0) {
                                                ctrl.SetCheck(true);
                                            }
                                            product_package_ll.addView(ctrl);
                                            pay_tips_tv.setText(pt.unSubTips + "");
                                        }
                                        // Runs for this package even when its state is not 1, so
                                        // mProtocolList can still be filled.
                                        queryMonthState(pt.productId);
                                        break;
                                    } else {
                                        if (pt.state == 1) {
                                            PayProduct_Ctrl ctrl = new PayProduct_Ctrl(PurchaseActivity.this, pt);
                                            // Selecting this control reaches onCheckedChanged,
                                            // which records selectedPayTips and updates the price
                                            // line.
                                            ctrl.SetCheckCliker(PurchaseActivity.this);
                                            ctrl.rbtncheck.setTag(i);
                                            if (i == 0) {
                                                ctrl.SetCheck(true);
                                            }
                                            product_package_ll.addView(ctrl);
                                        }
                                    }
                                }
                            }
                        } else {
                            // A rejected query closes the screen. A non-200 code closes only the
                            // dialog and keeps the screen open.
                            AppUtils.showToast(PurchaseActivity.this, "对不起，无法获取包月信息");
                            PurchaseActivity.this.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onException(int what, Exception e) {
                DialogManager.closeDialog(localProgressFlag.get());
                PurchaseActivity.this.finish();
            }
        });
    }

    /**
     * Binds every view field that later callbacks touch, so it must run before loadHqInfo.
     */
    private void initViews() {
        wx_pay_ll = (LinearLayout) findViewById(R.id.wx_pay_ll);
        dx_pay_ll = (LinearLayout) findViewById(R.id.dx_pay_ll);
        alipay_ll = (LinearLayout) findViewById(R.id.alipay_ll);
        pay_tips_tv = (TextView) findViewById(R.id.pay_tips_tv);
        payall_tv = (TextView)findViewById(R.id.payall_tv);
        pay_ll = (LinearLayout)findViewById(R.id.pay_ll);
        state_tv = (TextView)findViewById(R.id.state_tv);
        cancel_tv = (TextView)findViewById(R.id.cancel_tv);
        cancel_order_tv = (LinearLayout)findViewById(R.id.cancel_order_tv);
        product_package_ll = (LinearLayout)findViewById(R.id.product_package_ll);
        purhase_phone_text = (TextView)findViewById(R.id.purhase_phone_text);
        // Spid "001" hides the carrier layout at start; loadHqInfo may change this again for a
        // user with a different spid.
        if(ZXUserUtil.getLastUser() != null && ZXUserUtil.getLastUser().getSpid().equals("001")) {
            dx_pay_ll.setVisibility(View.GONE);
        }
        // The three layouts share onClick and are told apart there by view id; wx_pay_ll has no
        // case there.
        wx_pay_ll.setOnClickListener(this);
        dx_pay_ll.setOnClickListener(this);
        alipay_ll.setOnClickListener(this);
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    /**
     * Starts a payment for the checked package. Alipay uses selectedPayTips directly; the carrier
     * route first checks the SIM and the phone number.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alipay_ll:
                try {
                    // Reading selectedPayTips before any package is checked throws, and the catch
                    // at the end of this case ends it without starting a payment.
                    CountlyAgent.onEvent(this, "trigger_paymonth_type", "支付宝_" + selectedPayTips.monthType);
                    // The price string is parsed as an integer and scaled by 100, so "15" becomes
                    // 1500 and is passed as "1500". A price such as "9.9" fails to parse, and no
                    // payment starts.
                    int price = Integer.parseInt(selectedPayTips.price) * 100;
                    System.out.println("价格：" + price);
                    // Packages with monthType 1 use Alipay mode 4 and need the Alipay app
                    // installed. All other packages use mode 3 without that check.
                    if (selectedPayTips.monthType == 1) {
                        // The package name checked is the Alipay client's Android package.
                        if (AppUtils.isPkgInstalled(this, "com.eg.android.AlipayGphone")) {
                            // The handler reports the result: what 1 means success, what 0
                            // failure, and other values are ignored.
                            pay = new Alipay(this, 4, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    switch (msg.what) {
                                        // On success the application re-queries the subscription
                                        // through its shared hqHandler before this screen returns
                                        // RESULT_OK and closes.
                                        case 1:
                                            final String phone = ZXUserUtil.getLastUser().getPhone();
                                            ImusicApplication.getInstance().isHQProductUser(phone, ImusicApplication.getInstance().hqHandler);
                                            AppUtils.showToast(PurchaseActivity.this, "恭喜您，开通成功！");
                                            PurchaseActivity.this.setResult(RESULT_OK);
                                            finish();
                                            break;
                                        // A failure leaves the screen open, so the user can pick
                                        // another method or try again.
                                        case 0:
                                            AppUtils.showToast(PurchaseActivity.this, "开通失败，请您再试！");
                                            break;
                                    }
                                    super.handleMessage(msg);
                                }
                            }, selectedPayTips.productId, selectedPayTips.month, price + "", AbsPay.PRODUCTMONTH);
                            pay.pay();
                        } else {
                            AppUtils.showToast(this, "抱歉，请安装支付宝APP");
                        }
                    } else {
                        // Same flow as the mode-4 branch with mode 3; the Alipay app does not need
                        // to be installed.
                        pay = new Alipay(this, 3, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                switch (msg.what) {
                                    case 1:
                                        final String phone = ZXUserUtil.getLastUser().getPhone();
                                        ImusicApplication.getInstance().isHQProductUser(phone, ImusicApplication.getInstance().hqHandler);
                                        AppUtils.showToast(PurchaseActivity.this, "恭喜您，开通成功！");
                                        PurchaseActivity.this.setResult(RESULT_OK);
                                        finish();
                                        break;
                                    case 0:
                                        AppUtils.showToast(PurchaseActivity.this, "开通失败，请您再试！");
                                        break;
                                }
                                super.handleMessage(msg);
                            }
                        }, selectedPayTips.productId, selectedPayTips.month, price + "", AbsPay.PRODUCTMONTH);
                        pay.pay();
                    }
                } catch (Exception e) {
                    // payment could not be started, ignored
                }
                break;
            // The carrier route needs a SIM card; with an empty IMSI it stops here with a toast.
            case R.id.dx_pay_ll:
                if(TextUtils.isEmpty(PhoneUtil.getInstance(this).getIMSI())){
                    AppUtils.showToast(this, "请您插入SIM卡再尝试开通！");
                    return;
                }
                // Asynchronous check that the SIM's number matches the logged-in phone; the
                // purchase starts only on a match.
                checkNumCanOpen();
                break;
        }
    }

    /**
     * Only a check event does anything; unchecking is ignored. A checked control unchecks its
     * siblings, stores its package in selectedPayTips and updates the tip, the payment buttons and
     * the amount line.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {//选择月包
        try {
            if (isChecked) {
                // Siblings are found by their integer tags from 0 to list.size() - 1. Every tag
                // other than the checked one is unchecked, so at most one package stays selected.
                for (int i = 0; i < list.size(); i++) {
                    if (((Integer) buttonView.getTag()) != i) {
                        ((CheckBox) product_package_ll.findViewWithTag(i)).setChecked(false);
                    }
                }
                // The tag indexes list, for example tag 1 selects the second parsed package.
                selectedPayTips = list.get((Integer) buttonView.getTag());
                // For carrier users, a monthType 1 package offers both carrier and Alipay payment,
                // and any other package offers only Alipay.
                if (ZXUserUtil.isDXUser()) {
                    if (list.get(((Integer) buttonView.getTag())).monthType == 1) {
                        dx_pay_ll.setVisibility(View.VISIBLE);
                        alipay_ll.setVisibility(View.VISIBLE);
                    } else {
                        dx_pay_ll.setVisibility(View.GONE);
                        alipay_ll.setVisibility(View.VISIBLE);
                    }
                }
                PayTips mPayTips = list.get((Integer) buttonView.getTag());
                pay_tips_tv.setText(mPayTips.unSubTips + "");
                // A package whose saveTips is "热销" shows a per-month amount. For example, price
                // "15" yields "应付金额15元/月，请选择支付方式"; any other package yields "应付金额15元，请选择支付方式".
                if (mPayTips.saveTips.equals("热销")) {
                    payall_tv.setText(payAll1 + mPayTips.price + "元/月" + payAll2);
                } else {
                    payall_tv.setText(payAll1 + mPayTips.price + "元" + payAll2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefix and suffix around the price in payall_tv, joined in onCheckedChanged.
     */
    String payAll1 = "应付金额";
    String payAll2 = "，请选择支付方式";

    /**
     * Alipay results come back as a new intent to this existing activity, and they are read only
     * here; onCreate does not call getAliAppIntent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent would otherwise still return the original launch intent, and getAliAppIntent
        // reads its data from getIntent.
        setIntent(intent);
        getAliAppIntent();
    }

    /**
     * Reads the result from the returned intent's data string and reports it through pay.
     * TRADE_SUCCESS confirms the order, refreshes the subscription status and closes the screen
     * after a delay; any other status reports an error.
     */
    private void getAliAppIntent() {
        Intent intent = getIntent();
        String data = intent.getDataString();
        System.out.println("data+" + data);
        if (data != null) {
            try {
                // Only a payment started from this activity instance is confirmed; without one the
                // intent is ignored.
                if (pay != null) {
                    // The data is split on "&" and each piece on "=". For example
                    // "out_trade_no=123&trade_status=TRADE_SUCCESS" yields out_trade_no "123" and
                    // trade_status "TRADE_SUCCESS". A piece with nothing after "=" throws, and the
                    // catch below drops the whole result.
                    String[] spilt = data.split("&");
                    String trade_status = "";
                    String out_trade_no = "";
                    for (int i = 0; i < spilt.length; i++) {
                        if (spilt[i].contains("trade_status=")) {
                            trade_status = spilt[i].split("=")[1];
                        }
                        if (spilt[i].contains("out_trade_no=")) {
                            out_trade_no = spilt[i].split("=")[1];
                        }
                    }
                    // A missing trade_status stays empty, so it counts as a failure.
                    if (TextUtils.equals(trade_status, "TRADE_SUCCESS")) {
                        // The "4" matches the mode passed when the monthType 1 Alipay payment is
                        // built in onClick.
                        pay.payOrderFeedBack("4", out_trade_no, "1");
                        // The success steps run one second later on mHandler: refresh the status,
                        // notify the registered reload callbacks, then return RESULT_OK.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final String phone = ZXUserUtil.getLastUser().getPhone();
                                ImusicApplication.getInstance().isHQProductUser(phone, ImusicApplication.getInstance().hqHandler);
                                // Each callback registered in
                                // HomeMainAcitivity.paySongReLoadCallBacks is called with an empty
                                // Intent and 0.
                                if (HomeMainAcitivity.paySongReLoadCallBacks != null) {
                                    for (HomeMainAcitivity.PaySongReLoad callBack : HomeMainAcitivity.paySongReLoadCallBacks) {
                                        callBack.CallBack(new Intent(), 0);
                                    }
                                }
                                AppUtils.showToast(PurchaseActivity.this, "恭喜您，开通成功！");
                                PurchaseActivity.this.setResult(RESULT_OK);
                                PurchaseActivity.this.finish();
                            }
                        }, 1000);
                    } else {
                        String errorMsg = "支付宝支付失败，请稍后重试";
                        pay.payError(errorMsg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Status text shared across callbacks. The code that switches layouts or reads product state
     * writes it, and setState copies it into state_tv.
     */
    String state = "服务状态:已开通";
    /**
     * Starts true and only getProductState sets it false, when the product's state is 2. It then
     * disables the cancel button and changes its label.
     */
    boolean isCanDo = true;
    /**
     * Copies state into state_tv and, once isCanDo is false, labels the cancel button "已退订". It is
     * always posted, never called directly.
     */
    Runnable setState = new Runnable() {
        @Override
        public void run() {
            try {
                state_tv.setText(state);
                if (!isCanDo) {
                    cancel_tv.setText("已退订");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reads the user's order records and sets the status text for the entry whose productId equals
     * Constants.PRODUCTID. State 2 means unsubscribed with effect next month, and any other state
     * means subscribed.
     */
    void getProductState() {
        Map<String, String> params = new HashMap<>();
        params.put("portal", Constants.PORTAL);
        params.put("channelId", Constants.CHANNELID);
        params.put("mobile", ZXUserUtil.getLastUser().getPhone());
        ImusicApplication.getInstance().getController().getUserProduct(params, new OnHttpPostListener() {
            @Override
            public void onHttpRespondContent(int what, int code, String content) {
                if (code == 200) {
                    try {
                        JSONObject obj = new JSONObject(content);
                        if (JsonParser.isSuccessResult(content)) {
                            JSONArray jsarray = obj.optJSONArray("orderPackageRecordItemList");
                            if (jsarray != null && jsarray.length() > 0) {
                                for (int i = 0; i < jsarray.length(); i++) {
                                    JSONObject js = (JSONObject) jsarray.get(i);
                                    String productId = js.optString("productId");
                                    // Every matching record posts setState. With several matches,
                                    // the last one decides state, but isCanDo stays false once any
                                    // match had state 2.
                                    if (Constants.PRODUCTID.equals(productId)) {
                                        if (js.optInt("state") == 2) {
                                            state = "服务状态:已退订,下个月生效";
                                            isCanDo = false;
                                        } else {
                                            state = "服务状态:已开通";
                                        }
                                        new Handler().post(setState);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If parsing fails, the current state text is still shown, so the status
                        // line is never left empty.
                        new Handler().post(setState);
                    }
                } else {
                    // Any non-200 code gets the same network toast as a thrown exception.
                    AppUtils.showToast(PurchaseActivity.this, "请检查网络连接");
                }
            }

            @Override
            public void onException(int what, Exception e) {
                AppUtils.showToast(PurchaseActivity.this, "请检查网络连接");
            }
        });
    }

    /**
     * Resolves the SIM's IMSI to a phone number on the server and allows the carrier purchase only
     * when that number equals the logged-in user's phone.
     */
    private void checkNumCanOpen() {
        final String dialogFlag = DialogManager.showProgressDialog(this, "正在请求数据请稍后...", null);
        Map<String, String> params = new HashMap<>();
        params.put("portal", Constants.PORTAL);
        params.put("channelId", Constants.CHANNELID);
        params.put("imsi", PhoneUtil.getInstance(this).getIMSI());
        ImusicApplication.getInstance().getController().GetUserPhoneNum(params, new OnHttpPostListener() {
            @Override
            public void onHttpRespondContent(int what, int code, String content) {
                DialogManager.closeDialog(dialogFlag);
                try {
                    JSONObject object = new JSONObject(content);
                    // An explicit JSON null or an empty mobile counts as no match.
                    if (!object.isNull("mobile") && !"".equals(object.optString("mobile"))) {
                        String num = object.optString("mobile");
                        String phone = ZXUserUtil.getLastUser().getPhone();
                        // TextUtils.equals also treats two nulls as equal, but num is never null
                        // or empty here.
                        if(TextUtils.equals(num, phone)) {
                            mHandler.post(payRun);
                        }else {
                            mHandler.post(forbinRun);
                        }
                    } else {
                        mHandler.post(forbinRun);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.post(forbinRun);
                }
            }

            @Override
            public void onException(int what, Exception e) {
                DialogManager.closeDialog(dialogFlag);
                // Network errors, parse errors and mismatches all end in the same toast asking the
                // user to log in with this phone's number.
                mHandler.post(forbinRun);
            }
        });
    }

    /**
     * Starts the carrier purchase through ServiceManager and logs the "电信" payment-type analytics
     * event; it runs only after checkNumCanOpen confirms the number.
     */
    Runnable payRun = new Runnable() {
        @Override
        public void run() {
            ServiceManager.getInstance().purchasDX(PurchaseActivity.this);
            CountlyAgent.onEvent(PurchaseActivity.this, "trigger_paymonth_type", "电信");
        }
    };

    /**
     * Shown whenever the SIM number cannot be confirmed to match the login.
     */
    Runnable forbinRun = new Runnable() {
        @Override
        public void run() {
            AppUtils.showToast(PurchaseActivity.this, "请使用本机手机号登录。");
        }
    };

    /**
     * Asks the application to re-check the subscription for the last user's phone; it is posted
     * after a successful unsubscribe or Alipay cancellation, and does nothing for an empty phone.
     */
    Runnable checkHqRun = new Runnable() {
        @Override
        public void run() {
            System.out.println("checkHqRun");
            final String phone = ZXUserUtil.getLastUser().getPhone();
            if(!TextUtils.isEmpty(phone)) {
                ImusicApplication.getInstance().isHQUser(phone);
            }
        }
    };

    /**
     * Queries the same package list as queryMonthProduct but only shows the unsubscribe tip of the
     * first monthType 1 package; it does not touch list or build controls.
     */
    private void showUnTips() {
        final AtomicReference<String> localProgressFlag = new AtomicReference<>();
        localProgressFlag.set(DialogManager.showProgressDialog(PurchaseActivity.this, "正在请求数据,请您稍等...", null));
        Map<String, String> params = new HashMap<>();
        try {
            if (ZXUserUtil.getLastUser() != null) {
                params.put("mobile", ZXUserUtil.getLastUser().getPhone());
            }
            params.put("portal", Constants.PORTAL);
            params.put("channelId", Constants.CHANNEL);

        } catch (Exception e) {
            e.printStackTrace();
        }
        ImusicApplication.getInstance().getController().QueryPayProduct(params, new OnHttpPostListener() {
            @Override
            public void onHttpRespondContent(int what, int code, String content) {
                DialogManager.closeDialog(localProgressFlag.get());
                if (code == 200) {
                    try {
                        if (JsonParser.isSuccessResult(content)) {
                            JSONObject object = new JSONObject(content);
                            JSONArray payTipsListJArray = object.optJSONArray("payTipsList");
                            if (payTipsListJArray != null && payTipsListJArray.length() > 0) {
                                for (int i = 0; i < payTipsListJArray.length(); i++) {
                                    JSONObject ptJS = (JSONObject) payTipsListJArray.get(i);
                                    PayTips pt = new PayTips();
                                    pt.productId = ptJS.optString("productId");
                                    pt.saveTips = ptJS.optString("saveTips");
                                    pt.months = ptJS.optString("months");
                                    pt.monthType = ptJS.optInt("monthType");
                                    pt.price = ptJS.optString("price");
                                    pt.unSubTips = ptJS.optString("unSubTips");
                                    pt.month = ptJS.optInt("month");
                                    pt.state = ptJS.optInt("state");
                                    // Only the first monthType 1 package sets and shows the tip;
                                    // if there is none, the tip stays hidden as loadHqInfo left
                                    // it.
                                    if (pt.monthType == 1) {
                                        pay_tips_tv.setText(pt.unSubTips + "");
                                        pay_tips_tv.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onException(int what, Exception e) {
                // A network failure closes the screen, as in queryMonthProduct, even though the
                // subscriber layout is already shown.
                DialogManager.closeDialog(localProgressFlag.get());
                PurchaseActivity.this.finish();
            }
        });
    }
}

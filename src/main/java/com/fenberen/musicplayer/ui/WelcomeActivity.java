/*
 * A splash screen that picks a route into HomeMainAcitivity and then finishes itself. A
 * per-version "IS_SHOW_ADV" preference controls the first screen: while it is false, a bundled
 * welcome image and a first-run dialog appear, and confirming the dialog sets the flag. Once it is
 * true, a cached advertisement parsed by getLoadingAd is shown instead, and the delay grows to
 * 2000 ms. onCreate picks one of three routes: a lock-screen shortcut (goHomeXBord), a launch
 * carrying a data Uri (jumpAction, or playback then goHomeForIntent), or a normal start
 * (goHomeNormal). The isGo flag guards goHome and goHomeWeb so that only one of them navigates,
 * and every navigation except jumpAction first sends reportLogin.
 */
package com.fenberen.musicplayer.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.service.LoadingDataManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.NetConfig;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.model.LoadADModel;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.PhoneUtil;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.SharedPreferencesUtil;
import com.fenberen.musicplayer.view.CommonTextDialog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {
    /**
     * Created during field initialisation on the main thread, so the delayed navigation runnables
     * posted here run on the UI thread.
     */
    Handler handler = new Handler();
    private ImageView imgContent;
    private SimpleDraweeView welcomePic_img;
    private Uri localUri = null;
    /**
     * Set only when the launch intent carries the "isFromShotcut" extra. Together with isLockOn it
     * decides the lock-screen window flags and the "isAddFlags" extra.
     */
    private boolean mShotKey = false;
    /**
     * Stays at 300 ms for first-run users and becomes 2000 ms when the ad is shown, so the ad
     * stays up about two seconds before goHome.
     */
    private int goHomeDelay = 300;
    /**
     * Guards against navigating twice. If the ad is tapped while a delayed goHome is pending,
     * whichever runs first sets isGo and the other does nothing.
     */
    private boolean isGo = false;
    /**
     * Holds the id returned by DialogManager.showDialog, which the cancel and back listeners use
     * to close that dialog. They then reset it to null.
     */
    String dialogString = "";
    /**
     * Screen size in pixels, written in onCreate from the default display metrics and exposed
     * statically to other classes.
     */
    public static int WINDOW_HEIGHT;
    public static int WINDOW_WIDTH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("WelcomeActivity");
        // The no-title feature must be requested before setContentView. Otherwise the framework
        // rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.welcome);
        imgContent = (ImageView) findViewById(R.id.welcomePic);
        welcomePic_img = (SimpleDraweeView) findViewById(R.id.welcomePic_img);

        // The key joins the version name with "IS_SHOW_ADV", so after a version change the flag
        // reads false again and the first-run dialog returns. If getVersionName yields null,
        // string concatenation gives the key "nullIS_SHOW_ADV".
        if (!SharedPreferencesUtil.getBoolean(getVersionName() + "IS_SHOW_ADV", false)) {
            imgContent.setImageResource(R.drawable.welcome);
            imgContent.setVisibility(View.VISIBLE);
            welcomePic_img.setVisibility(View.GONE);
        } else {
            imgContent.setVisibility(View.GONE);
            welcomePic_img.setVisibility(View.VISIBLE);
            goHomeDelay = 2000;
            try {
                // getLoadingAd parses cached JSON. If it returns null, or a model without linkUrl,
                // the drawee stays visible but gets no image or click handler.
                mLoadADModel = getLoadingAd();
                if(mLoadADModel != null && mLoadADModel.linkUrl != null) {
                    welcomePic_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // mLoadADModel is a field that LoadingAdImage.run can reassign, so it
                            // is checked again at tap time.
                            if(mLoadADModel != null && mLoadADModel.linkUrl != null) {
                                goHomeWeb();
                            }
                        }
                    });

                    // The ad image address passes through PlayUtil.getFreeFlowDownUrl before
                    // Fresco loads it.
                    welcomePic_img.setImageURI(Uri.parse(PlayUtil
                            .getFreeFlowDownUrl(mLoadADModel.imgUrl)));
                }
            } catch (Exception e) {
                // A failure here only leaves the ad area blank. The navigation below still runs.
                e.printStackTrace();
            }
        }
        Intent intent = getIntent();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        WINDOW_WIDTH = dm.widthPixels;
        WINDOW_HEIGHT = dm.heightPixels;
        // The extra is read only when present, so mShotKey keeps its default false otherwise.
        if (intent != null && intent.hasExtra("isFromShotcut"))
            mShotKey = intent.getBooleanExtra("isFromShotcut", false);
        System.out.println("shotKey:" + mShotKey);
        // Shortcut launch over a locked keyguard: these flags let the window show above the lock
        // screen and turn the display on.
        if (mShotKey && isLockOn()) {
            int flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            getWindow().setFlags(flags, flags);
            System.out.println("shotKeyflags:" + flags);
            goHomeXBord();
        } else if (intent != null && intent.getData() != null) {
            localUri = intent.getData();

            if (intent.getData() != null) {
                localUri = intent.getData();
                // jumpAction has already started HomeMainAcitivity and finished this activity when
                // it returns true. Returning here prevents a second navigation.
                boolean isJumpable = jumpAction(localUri);
                if (isJumpable) {
                    return;
                }
            }
            // A Uri without a recognised action is handed to MusicPlayManager for playback.
            // goHomeForIntent then follows after 200 ms.
            if (localUri != null) {
                MusicPlayManager.getInstance(getApplicationContext()).play(localUri);
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goHomeForIntent();
                }
            }, 200);
        } else {
            goHomeNormal();
        }
    }

    /**
     * Reads the Uri's "action" query parameter and compares it, ignoring case, against seven known
     * values. For example, "?action=PLAY" matches, and the unchanged Uri is forwarded with
     * "isExeAction" true. A missing parameter gives null, every equalsIgnoreCase(null) is false,
     * and the method returns false without navigating.
     */
    private boolean jumpAction(Uri uri) {
        boolean isJumpable = false;
        if (uri != null) {
            String action = uri.getQueryParameter("action");
            System.out.println("action:" + action);
            if ("crbt".equalsIgnoreCase(action)) {
                isJumpable = true;
            } else if ("play".equalsIgnoreCase(action)) {
                isJumpable = true;
            } else if ("share_music".equalsIgnoreCase(action)) {
                isJumpable = true;
            } else if ("share_web".equalsIgnoreCase(action)) {
                isJumpable = true;
            } else if ("down_music".equalsIgnoreCase(action)) {
                isJumpable = true;
            } else if ("show_menu".equalsIgnoreCase(action)) {
                isJumpable = true;
            } else if ("emp".equalsIgnoreCase(action)) {
                isJumpable = true;
            }
            if (isJumpable) {
                Intent intent = new Intent(WelcomeActivity.this, HomeMainAcitivity.class);
                intent.setData(uri);
                intent.putExtra("isExeAction", true);
                startActivity(intent);
                finish();
            }
        }
        return isJumpable;
    }

    /**
     * Normal launch. First-run users get a non-cancelable CommonTextDialog. On OK the flag is
     * saved, a service is bound, and after goHomeDelay (300 ms here, since the ad branch was
     * skipped) the application initialisation calls run, followed by goHome.
     */
    void goHomeNormal() {
        Log.i("WelcomeActivity", "goHomeNormal");
        if (!SharedPreferencesUtil.getBoolean(getVersionName() + "IS_SHOW_ADV", false)) {

            CommonTextDialog mCommonTextDialog = new CommonTextDialog(this, new CommonTextDialog.DialogCallBack() {

                @Override
                public void callBackOk() {
                    SharedPreferencesUtil.saveBoolean(getVersionName() + "IS_SHOW_ADV", true);
                    ImusicApplication.getInstance().bindZXAuthService();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ImusicApplication.getInstance().initRequestQueue$ImageCache();
                            ImusicApplication.getInstance().registZTEUser();
                            goHome();
                        }
                    }, goHomeDelay);
                }

                @Override
                public void callBackCancel() {
                    // Cancel finishes without saving the flag, so the dialog shows again on the
                    // next launch.
                    finish();
                }
            });
            mCommonTextDialog.setCancelable(false);
            mCommonTextDialog.show();
        } else {
            // Returning user: the same flag made onCreate set goHomeDelay to 2000, so the ad stays
            // on screen that long before goHome.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goHome();
                }
            }, goHomeDelay);
        }
    }

    /**
     * Lock-screen shortcut route. It shows the same first-run dialog but without
     * setCancelable(false), waits a fixed 300 ms (200 + 100) after OK, and skips the request-queue
     * and registration calls that goHomeNormal makes. When the flag is already set, it calls
     * goHome at once with no delay.
     */
    void goHomeXBord() {
        Log.i("WelcomeActivity", "goHomeXBord");
        if (!SharedPreferencesUtil.getBoolean(getVersionName() + "IS_SHOW_ADV", false)) {

            CommonTextDialog mCommonTextDialog = new CommonTextDialog(this, new CommonTextDialog.DialogCallBack() {

                @Override
                public void callBackOk() {
                    SharedPreferencesUtil.saveBoolean(getVersionName() + "IS_SHOW_ADV", true);
                    ImusicApplication.getInstance().bindZXAuthService();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            goHome();
                        }
                    }, 200 + 100);
                }

                @Override
                public void callBackCancel() {
                    finish();
                }
            });
            mCommonTextDialog.show();
        } else {
            goHome();
        }
    }

    /**
     * KeyguardManager.isKeyguardLocked is an API 16 call, hence the lint suppression. A missing
     * service counts as unlocked.
     */
    @SuppressLint("NewApi")
    private boolean isLockOn() {
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked();
    }

    /**
     * Returns the installed versionName, or null if the package lookup throws.
     */
    private String getVersionName() {
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String version = packInfo.versionName;
            return version;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Time of the last tap on a link inside showAlert's message. The OK listener ignores clicks
     * that come within 1000 ms of it.
     */
    static long clickTime = 0;

    /**
     * Replaces URLSpan links in the hint text. Tapping one only records clickTime and opens
     * nothing.
     */
    private static class MyURLSpan extends ClickableSpan {
        private Context context;

        MyURLSpan(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View widget) {
            clickTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns the active network's type name from ConnectivityManager, such as "WIFI" or "MOBILE".
     */
    private String getNet() {
        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        String typeName = info.getTypeName();
        return typeName;

    }

    /**
     * Collects device and channel details into a string map and sends them through the
     * controller's loginNotice. Both the response and any exception are ignored, so navigation
     * never waits on this report.
     */
    private void reportLogin() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        WindowManager mWindowManager = (WindowManager) this
                .getSystemService(WINDOW_SERVICE);
        int width = mWindowManager.getDefaultDisplay().getWidth();
        int height = mWindowManager.getDefaultDisplay().getHeight();
        Map<String, String> params = new HashMap<String, String>();
        // If a PhoneUtil call throws, filling stops at that key, and the partly filled map is
        // still sent below.
        try {

            params.put("subChannelId", "0");
            params.put("channelId", Constants.CHANNELID);
            params.put("ua", "0");
            params.put("screenWidth", width + "");
            params.put("screenHeight", height + "");
            params.put("clientProps", PhoneUtil.getMODELInfo(this));
            params.put("platFormId", "android");
            // The "imei" key is filled with the value from PhoneUtil.getMacAddress.
            params.put("imei", PhoneUtil.getMacAddress(this));
            params.put("netWorkType", getNet());
            params.put("softversion", Build.VERSION.SDK_INT + "");
            params.put("appData", "0");
            params.put("memory", PhoneUtil.getTotalMemory());
            params.put("cpu", PhoneUtil.getCPUInfo());
            params.put("locale", "CHI");
            params.put("channelFlag", "zx");
            params.put("visitIp", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImusicApplication.getInstance().getController()
                .loginNotice(params, new OnHttpPostListener() {

                    @Override
                    public void onHttpRespondContent(int what, int code,
                                                     String content) {
                    }

                    @Override
                    public void onException(int what, Exception e) {

                    }
                });

    }

    /**
     * Used by the Uri playback route. Unlike goHome it does not check isGo, and it marks the
     * intent with "isintent" = "1".
     */
    protected void goHomeForIntent() {
        Log.i("WelcomeActivity", "goHomeForIntent");
        reportLogin();
        Intent intent = new Intent(WelcomeActivity.this, HomeMainAcitivity.class);
        intent.putExtra("isintent", "1");
        startActivity(intent);
        finish();

    }

    /**
     * Starts HomeMainAcitivity once, guarded by isGo. Whether the keyguard is locked is checked
     * again at this moment, so "isAddFlags" reflects the state when navigation happens.
     */
    protected void goHome() {
        if (!isGo) {
            isGo = true;
            reportLogin();

            Intent intent = new Intent(WelcomeActivity.this, HomeMainAcitivity.class);

            if (mShotKey && isLockOn()) {
                intent.putExtra("isAddFlags", true);
            }
            startActivity(intent);
            finish();
        }

    }

    /**
     * Taken when the ad image is tapped. It passes the ad's linkUrl, name and imgUrl to
     * HomeMainAcitivity, and the try keeps a problem reading mLoadADModel from stopping the
     * navigation.
     */
    protected void goHomeWeb() {
        if (!isGo) {
            isGo = true;
            reportLogin();
            Intent intent = new Intent(WelcomeActivity.this, HomeMainAcitivity.class);
            if (mShotKey && isLockOn()) {
                intent.putExtra("isAddFlags", true);
            }
            try {
                intent.putExtra("url", mLoadADModel.linkUrl);
                intent.putExtra("url_name", mLoadADModel.name);
                intent.putExtra("imgUrl", mLoadADModel.imgUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * An alternative first-run dialog built with DialogManager. Its HTML message comes from
     * NetConfig "hintmsg", falling back to the string resource when that value is null or blank.
     */
    public void showAlert() {
        if (!SharedPreferencesUtil.getBoolean(getVersionName() + "IS_SHOW_ADV", false)) {
            LayoutInflater mLayoutInflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final RelativeLayout menuView = (RelativeLayout) mLayoutInflater
                    .inflate(R.layout.flowhint, null, true);
            CheckBox checked = (CheckBox) menuView.findViewById(R.id.flowcheck);
            checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                }
            });
            TextView hintMsg = (TextView) menuView.findViewById(R.id.hintmsg);
            String hintmsg = NetConfig.getStringConfig("hintmsg", null);
            if (hintmsg == null || hintmsg.trim().length() == 0) {
                hintmsg = getResources().getString(R.string.hintmsg);
            }
            hintMsg.setText(Html.fromHtml(hintmsg));
            hintMsg.setMovementMethod(LinkMovementMethod.getInstance());// 如果想让Html文件中的超链接生效，就必须加这句话
            CharSequence text = hintMsg.getText();
            // Html.fromHtml normally yields a Spannable. Its URLSpans are collected so their
            // ranges can be reused.
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) hintMsg.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                // clearSpans drops every copied span, including formatting and URLSpans. Only the
                // MyURLSpan instances added at the same start and end offsets remain.
                style.clearSpans();// should clear old spans
                for (URLSpan url : urls) {
                    MyURLSpan myURLSpan = new MyURLSpan(this);
                    style.setSpan(myURLSpan, sp.getSpanStart(url),
                            sp.getSpanEnd(url),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                hintMsg.setText(style);
            }
            // Example: a link tapped at time t followed by OK at t+500 ms falls inside the 1000 ms
            // window and is ignored. OK at t+1200 ms saves the flag and calls goHome 400 ms later.
            // Either way the listener returns false.
            DialogManager.IClickListener onOkClickListener = new DialogManager.IClickListener() {

                @Override
                public boolean click(Dialog dlg, View view) {
                    // ignore the OK click right after a link inside the message was tapped
                    if (System.currentTimeMillis() - clickTime >= 1000) {
                        SharedPreferencesUtil.saveBoolean(getVersionName()
                                + "IS_SHOW_ADV", true);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                goHome();
                            }
                        }, 200 + 200);
                    }
                    return false;
                }
            };
            // Closes the dialog by its stored id, finishes, and exits the app through AppUtils. It
            // returns true, unlike the back listener below.
            DialogManager.IClickListener onCancelClickListener = new DialogManager.IClickListener() {

                @Override
                public boolean click(Dialog dlg, View view) {
                    if (dialogString != null && !TextUtils.isEmpty(dialogString)) {
                        DialogManager.closeDialog(dialogString);
                        dialogString = null;
                    }
                    finish();
                    AppUtils.exitApp(WelcomeActivity.this);
                    return true;
                }
            };
            // Back key: same teardown as cancel, but it returns false.
            DialogManager.IClickListener onkeybackListener = new DialogManager.IClickListener() {

                @Override
                public boolean click(Dialog dlg, View view) {
                    if (dialogString != null && !TextUtils.isEmpty(dialogString)) {
                        DialogManager.closeDialog(dialogString);
                        dialogString = null;
                    }
                    finish();
                    AppUtils.exitApp(WelcomeActivity.this);
                    return false;
                }
            };
            dialogString = DialogManager.showDialog(this, "提示", null, menuView,
                    "确定", onOkClickListener, null, onCancelClickListener, onkeybackListener, false);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Decodes the full-size loading picture from the path given by LoadingDataManager on a
     * background thread. It then hands the bitmap to the main thread, which shows it in imgContent
     * and makes a tap open linkUrl in WebViewActivity.
     */
    private class LoadingImage extends Thread {
        private Bitmap imgcontentBmp;
        /**
         * Bound to the main looper, so setImageBitmap and the listener setup run on the UI thread
         * even though the message comes from this worker thread.
         */
        private Handler _handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (imgcontentBmp != null && !imgcontentBmp.isRecycled()) {
                    imgContent.setImageBitmap(imgcontentBmp);
                    imgContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mLoadADModel != null && mLoadADModel.linkUrl != null) {
                                Intent intent = new Intent(WelcomeActivity.this, WebViewActivity.class);
                                intent.putExtra("URL", mLoadADModel.linkUrl);
                                startActivity(intent);
                            }
                        }
                    });
                }
            }
        };

        @Override
        public void run() {
            LoadingDataManager ldmp = new LoadingDataManager(WelcomeActivity.this);
            String imgContentPath = ldmp.getLoadingPicPath("full");
            try {
                if (!TextUtils.isEmpty(imgContentPath)) {
                    // A missing file or an OutOfMemoryError leaves imgcontentBmp null. The handler
                    // then skips the image.
                    imgcontentBmp = BitmapFactory.decodeStream(new FileInputStream(imgContentPath));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (java.lang.OutOfMemoryError oom) {
                oom.printStackTrace();
            }
            // The message is sent whether or not decoding succeeded. The handler's null and
            // isRecycled checks decide what happens.
            _handler.obtainMessage().sendToTarget();
        }
    }

    /**
     * Finishes the activity on any message. Created with the no-argument constructor during field
     * initialisation, it binds to the main thread's looper.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WelcomeActivity.this.finish();
        }
    };

    /**
     * Reloads the ad model off the main thread into mLoadADModel and posts message 0 to a
     * main-looper handler when tType is "2".
     */
    private class LoadingAdImage extends Thread {
        private Bitmap imgcontentBmp;
        private Handler _handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
            }
        };

        @Override
        public void run() {
            mLoadADModel = getLoadingAd();
            try {
                if (mLoadADModel != null && mLoadADModel.imgUrl != null) {
                    // A null tType would throw here. The Exception catch below absorbs it.
                    if (mLoadADModel.tType.equals("2")) {
                        _handler.obtainMessage(0).sendToTarget();
                    }
                }
            } catch (java.lang.Exception e) {
                e.printStackTrace();
            } catch (java.lang.OutOfMemoryError oom) {
                oom.printStackTrace();
            }
        }
    }

    /**
     * Written by onCreate and LoadingAdImage, and read by the ad click listeners and goHomeWeb.
     */
    LoadADModel mLoadADModel = null;

    /**
     * Reads the "loading_ad" JSON cached in the "loading_dpic_config" preferences. It returns null
     * when nothing is cached or the JSON does not parse. It returns an empty model when
     * JsonParser.isSuccessResult rejects it or "data" is missing or empty, and otherwise fills the
     * model from the first array entry only.
     */
    public LoadADModel getLoadingAd() {
        LoadADModel tmpGetLoadingPic = null;
        SharedPreferences shareData = this.getSharedPreferences("loading_dpic_config", 0);
        System.out.println("shareData===>>>" + shareData);

        if (shareData != null) {
            String cachejson = shareData.getString("loading_ad", null);
            // TextUtils.isEmpty already covers both null and "", so the later checks never change
            // the result.
            if (!TextUtils.isEmpty(cachejson) && cachejson != null && !cachejson.equals("")) {
                JSONObject jsb = null;
                try {
                    // A parse error leaves jsb null, so no model is created and the method returns
                    // null.
                    jsb = new JSONObject(cachejson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsb != null) {
                    tmpGetLoadingPic = new LoadADModel();
                    try {
                        if (JsonParser.isSuccessResult(cachejson)) {
                            JSONArray data = new JSONObject(cachejson).optJSONArray("data");
                            if (data != null && data.length() > 0) {
                                // Example: data = [{"name":"a","imgUrl":"x"}] gives name "a" and
                                // imgUrl "x", and every other field "" because optString returns
                                // "" for missing keys. A non-object entry throws here, and the
                                // catch returns the still-empty model.
                                JSONObject jo = (JSONObject) data.get(0);
                                tmpGetLoadingPic.name = jo.optString("name");
                                tmpGetLoadingPic.content = jo.optString("content");
                                tmpGetLoadingPic.target = jo.optString("target");
                                tmpGetLoadingPic.tType = jo.optString("tType");
                                tmpGetLoadingPic.imgUrl = jo.optString("imgUrl");
                                tmpGetLoadingPic.linkUrl = jo.optString("linkUrl");
                                tmpGetLoadingPic.componentId = jo.optString("componentId");
                                tmpGetLoadingPic.type = jo.optString("type");
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return tmpGetLoadingPic;
    }
}

/*
 * Wraps a network request in a small loading dialog with a spinner and a wait message.
 * networkBegin builds and shows the dialog on the main looper, and both networkEnd and
 * networkError post its dismissal the same way. Each of these skips the UI work when the context
 * is null or restricted. progressDialog is the only state shared between the posted tasks, and
 * each networkBegin replaces it with a new dialog.
 */
package com.telmerex.imusic.net.handler;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.imusic.utils.DataConvertUtil;
import com.telmerex.imusic.utils.LogUtil;
import com.telmerex.net.NetworkHandler;
import com.fenberen.musicplayer.R;

/**
 * 显示一个请等网络请等的进度对话框，封装了基本的网络请求的处理
 */
public abstract class ProgressHandler extends NetworkHandler{
    /**
     * Created and read only inside runnables posted to the main looper.
     */
    private Dialog progressDialog;
    /**
     * Used when the constructor gets a null or empty message.
     */
    private String waitingMsg = "请稍等...";
    public ProgressHandler(Context context, String msg){
        super(context);
        if(msg!=null && msg.length()>0)
            waitingMsg = msg;
    }

    /**
     * A subclass that overrides this must still dismiss the dialog, for example by calling super.
     */
    @Override
    protected void networkEnd(Object cmdObj){
        dismissProgress();
    }

    /**
     * Dismissal is posted to the main looper, because network callbacks may arrive off the UI
     * thread, and so it runs after the posted dialog creation.
     */
    private void dismissProgress(){
        // A restricted context gets no dialog, so it gets no dismissal either.
        if(context!=null && !context.isRestricted()){
            runOnUIThread( new Runnable() {
                @Override
                public  void  run(){
                    if(progressDialog!=null && progressDialog.isShowing())
                        progressDialog.dismiss();
                }

            });
        }
    }

    protected void runOnUIThread(Runnable run){
        if( context!=null){
            // A new Handler is made on each call, and the task is always posted rather than run
            // inline, even on the main thread. With a null context the runnable is silently
            // dropped.
            Handler mainThreadHandler = new Handler(context.getMainLooper());
            mainThreadHandler.post( run );
        }
    }

    @Override
    protected void networkBegin(){
        LogUtil.d("NetworkHandler","netword begin>>>>>>>");
        if( context!=null && !context.isRestricted()){
            runOnUIThread( new Runnable() {
                @Override
                public  void  run(){
                    LinearLayout container = new LinearLayout(context);
                    container.setBackgroundColor(Color.WHITE);
                    // Ten dp converted to pixels, used below as the message's left margin beside
                    // the spinner.
                    int pading = DataConvertUtil.dip2px(context,10);
                    container.setGravity(Gravity.CENTER_VERTICAL);
                    ProgressBar progress = new ProgressBar(context);
                    container.addView(progress);
                    TextView txtMsg = new TextView(context);
                    // Adding the view first gives it LinearLayout.LayoutParams, which the
                    // leftMargin cast after the text setup relies on.
                    container.addView(txtMsg);
                    txtMsg.setText(waitingMsg);
                    txtMsg.setTextColor(Color.BLACK);
                    txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    ((LinearLayout.LayoutParams)txtMsg.getLayoutParams()).leftMargin=pading;
                    // An activity shows the dialog in its own window. Any other context has no
                    // window token, so there the window type is set to a system alert below.
                    progressDialog = new Dialog(context,R.style.loading_dialog);
                    progressDialog.setContentView( container );

                    // Sets the window to 200 by 80 dp; this is done after setContentView on the
                    // dialog's window.
                    progressDialog.getWindow().setLayout(DataConvertUtil.dip2px(context,200), DataConvertUtil.dip2px(context,80));

                    if (!(context instanceof Activity))
                        progressDialog.getWindow( ).setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    progressDialog.show();

                }

            });
        }
    }

    @Override
    protected void networkError(Object cmdObj,String statusCode, String resultInfo){
        // Failure handling is limited to logging and closing the dialog; the status and message
        // are not shown to the user here.
        LogUtil.d("NetworkHandler","network error:"+statusCode+" resInfo:"+ resultInfo);
        dismissProgress();
    }

}

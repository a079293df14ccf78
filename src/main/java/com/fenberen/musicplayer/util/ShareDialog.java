/*
 * Shows a share dialog for a song or album, with a title, a picture, the song and singer names, an
 * editable message, and OK and Cancel buttons. The static show stores the values in the fields,
 * then calls the overridden show, which inflates the layout, binds the views and wires the
 * buttons. Only after that does it set the picture, either from a passed bitmap or from a network
 * download handled by a Handler. OK passes the typed message to OnShareListener.onShare. Every
 * dismiss, including the one after sharing, also calls onDismiss.
 */
package com.fenberen.musicplayer.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.NetworkDrawable;
import com.fenberen.musicplayer.R;

public class ShareDialog extends Dialog {

    /**
     * The share types are bit flags; show tests bit 0x2, which is set in the two WEIXIN values
     * (0x2 and 0x3) but not in the WEIBO values (0x4 and 0x5).
     */
    public static int TYPE_WEIBO_MUSIC=0x4;
    public static int TYPE_WEIXIN_MUSIC =0x2;
    public static int TYPE_WEIBO_ABULM =0x5;
    public static int TYPE_WEIXIN_ABULM =0x3;

    public void setShareDialogOnClickListener(OnShareListener shareListener) {
        this.shareListener = shareListener;
    }

    private TextView txtTitle;
    private ImageView imgMusicPic;
    private TextView txtMusicName;
    private TextView txtSingerName;
    private EditText edtShareContent;
    private TextView txtFrom;
    private Button btnOk;

    private String title;
    private String musicName;
    private String singerName;
    private String musicPic;
    private int shareType;

    private OnShareListener shareListener;

    public ShareDialog(Context context) {
        super(context);
    }

    /**
     * Fields must be set before shareContentDialog.show(), because the overridden show reads them
     * to fill the views. The image must be set after it, because imgMusicPic is found only there.
     */
    public static void show(Context context, String title, String musicName, String singerName, int shareType, String picId,Bitmap bm, OnShareListener shareListener) {
        ShareDialog shareContentDialog = new ShareDialog(context);
        shareContentDialog.shareType = shareType;
        shareContentDialog.title = title;
        shareContentDialog.musicName = musicName;
        shareContentDialog.singerName = singerName==null?"":singerName+"";
        // Singer names longer than 40 characters are cut to the first 40 and followed by "...";
        // for example a 45-character name becomes 43 characters.
        shareContentDialog.singerName = shareContentDialog.singerName.length()>40?shareContentDialog.singerName.substring(0,40)+"...":shareContentDialog.singerName;
        shareContentDialog.musicPic = picId;
        shareContentDialog.shareListener = shareListener;
        shareContentDialog.show();
        if(bm!=null){
        	shareContentDialog.setImageBmp(bm);
        } else {
        	shareContentDialog.refreshMusicPic(context, picId);
        }
    }
    
    private void setImageBmp(Bitmap bm){
    	// Guards against a call before the views exist and against a recycled bitmap, which cannot
    	// be drawn.
    	if(imgMusicPic!=null && bm!=null && !bm.isRecycled()){
    		 imgMusicPic.setImageBitmap(bm);
    	}
    }
    
    
    public void refreshMusicPic(Context context, String url){
        // The Handler is created on the calling thread, so handleMessage runs there. what == 0
        // means obj holds the downloaded drawable; any other value only logs and keeps the default
        // picture.
        NetworkDrawable.getNetworkDrawable(context, url,new android.os.Handler(){
            @Override
            public void handleMessage(android.os.Message msg) {
                if(msg.what==0){
                    Drawable drawable=(BitmapDrawable)msg.obj;
                    if(null!=imgMusicPic){
                        imgMusicPic.setImageDrawable(drawable);
                    }
                }
                Log.d("imusicv5", "get drawable over,what:" + msg.what);
            }
        });
    }

    @Override
    public void show() {
        // The title feature must be requested before setContentView adds content to the window, so
        // this order cannot change.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setCanceledOnTouchOutside(true);
        this.setContentView(R.layout.share_dialog);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        imgMusicPic = (ImageView) findViewById(R.id.imgMusicPic);
        txtMusicName = (TextView) findViewById(R.id.txtMusicName);
        txtSingerName = (TextView) findViewById(R.id.txtSingerName);
        edtShareContent = (EditText) findViewById(R.id.edtShareContent);
        txtFrom = (TextView) findViewById(R.id.txtFrom);
        btnOk = (Button) findViewById(R.id.btnOk);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);

        txtTitle.setText(title);
        // Starts with the default picture, which stays until the bitmap or the download replaces
        // it.
        imgMusicPic.setImageResource(R.drawable.music_no_pic_def);
        txtMusicName.setText(musicName);
        txtSingerName.setText(singerName);

        // For example, TYPE_WEIXIN_ABULM 0x3 & 0x2 = 0x2 shows the source line, while
        // TYPE_WEIBO_MUSIC 0x4 & 0x2 = 0 hides it.
        if ((shareType & 0x2) > 0 ) {
            txtFrom.setText("来自：音乐播放器");
            txtFrom.setVisibility(View.VISIBLE);
        } else {
            txtFrom.setVisibility(View.GONE);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnCancel:
                        dismiss();
                        break;
                    case R.id. btnOk:

                        // Without a connection the dialog stays open and shows a toast, so the
                        // user can retry without losing the message.
                        if (!NetworkUtil.isNetworkConnectivity(v.getContext())) {
                            AppUtils.showToast(v.getContext(),"网络未连接，请检查网络设置");
                            return;
                        }

                        if (shareListener != null) {
                            // Appending "" converts the Editable into a String for the listener.
                            shareListener.onShare(edtShareContent.getText()+"");
                        }
                        // dismiss also calls onDismiss, so after a share the listener receives
                        // onShare and then onDismiss.
                        dismiss();
                        break;

                }
            }
        };

        txtTitle.setTextSize(19);

        btnOk.setOnClickListener(clickListener);
        btnCancel.setOnClickListener(clickListener);

        super.show();
    }

    @Override
    public void dismiss() {
        // Clears the stored picture id; onDismiss is called before the dialog itself closes.
        musicPic = null;
        if(shareListener!=null) {
            shareListener.onDismiss();
        }
        super.dismiss();
    }

    public interface OnShareListener {
        void onShare(String msg);
        void onDismiss();
    }
}

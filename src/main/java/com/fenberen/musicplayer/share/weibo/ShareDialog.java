/*
 * Shows a share preview dialog with a title, track name, singer name, cover image and an editable
 * message, and reports the user's choice through OnShareListener. The static show method fills the
 * fields first. It then calls the overridden show, which inflates the layout and binds the views;
 * only after that is the cover set from a given Bitmap or loaded from a URL. Confirming while a
 * network is connected passes the typed text to onShare, and every close runs through the
 * overridden dismiss, which fires onDismiss.
 */
package com.fenberen.musicplayer.share.weibo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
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
     * Only bit 2 of the type is tested, in show(): the values 2 and 3 have it and show the source
     * line, while 4 and 5 do not, e.g. 5 & 2 = 0 hides it.
     */
    public static int TYPE_WEIBO_MUSIC = 1 << 2;
    public static int TYPE_WEIXIN_MUSIC = 1 << 1;
    public static int TYPE_WEIBO_ABULM = 5;
    public static int TYPE_WEIXIN_ABULM = 3;

    public interface OnShareListener {
        void onDismiss();

        void onShare(String content);
    }

    private Button btnOk;
    private TextView txtTitle, txtMusicName, txtSingerName, txtFrom;
    private ImageView imgMusicPic;
    private EditText edtShareContent;

    private int shareType;
    private String musicName, singerName, musicPic, title;

    private OnShareListener shareListener;

    public void setShareDialogOnClickListener(OnShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public ShareDialog(Context context) {
        super(context);
    }

    public static void show(final Context context, String title, String musicName, String singerName, final int shareType,
                            String pic, Bitmap bm, OnShareListener shareListener) {
        final ShareDialog shareContentDialog = new ShareDialog(context);
        shareContentDialog.shareType = shareType;
        shareContentDialog.title = title;
        shareContentDialog.musicName = musicName;
        // Null becomes an empty string, and a name over 40 chars is cut to its first 40 plus three
        // dots, so a 50-char name shows as 43 chars.
        shareContentDialog.singerName = singerName == null ? "" : (singerName + "");
        shareContentDialog.singerName = shareContentDialog.singerName.length() > 40 ? (shareContentDialog.singerName
                .substring(0, 40) + "...") : shareContentDialog.singerName;
        shareContentDialog.musicPic = pic;
        shareContentDialog.shareListener = shareListener;
        // The fields must be set before this call, since show() copies them into the views. The
        // image must be set after it, because imgMusicPic is only looked up inside show(), and the
        // default picture set there would overwrite an earlier image.
        shareContentDialog.show();
        if (bm != null)
            shareContentDialog.setImageBmp(bm);
        else {
            shareContentDialog.refreshMusicPic(context, pic);
        }
    }

    private void setImageBmp(Bitmap bm) {
        // Ignores a null or recycled bitmap, leaving the default picture in place.
        if (imgMusicPic != null && bm != null && !bm.isRecycled()) {
            imgMusicPic.setImageBitmap(bm);
        }
    }

    public void refreshMusicPic(Context context, String mPicUrl) {
        // The Handler is created on the calling thread, so handleMessage runs there. A what of 0
        // carries a BitmapDrawable in obj; any other value is only logged, and the default picture
        // stays.
        NetworkDrawable.getNetworkDrawable(context, mPicUrl, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    BitmapDrawable d = (BitmapDrawable) msg.obj;
                    if (imgMusicPic != null) {
                        imgMusicPic.setImageDrawable(d);
                    }
                }
                Log.d("imusicv5", "get drawable over,what:" + msg.what);
            }
        });
    }

    @Override
    public void show() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setCanceledOnTouchOutside(true);
        setContentView(R.layout.share_dialog);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        imgMusicPic = (ImageView) findViewById(R.id.imgMusicPic);
        txtMusicName = (TextView) findViewById(R.id.txtMusicName);
        txtSingerName = (TextView) findViewById(R.id.txtSingerName);
        edtShareContent = (EditText) findViewById(R.id.edtShareContent);
        txtFrom = (TextView) findViewById(R.id.txtFrom);

        btnOk = (Button) findViewById(R.id.btnOk);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);

        txtTitle.setText(title);
        imgMusicPic.setImageResource(R.drawable.music_no_pic_def);
        txtMusicName.setText(musicName);
        txtSingerName.setText(singerName);

        if ((shareType & 2) > 0) {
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
                    case R.id.btnOk:
                        // Without a connection the dialog stays open and onShare is not called, so
                        // the user can retry or cancel.
                        if (!NetworkUtil.isNetworkConnectivity(v.getContext())) {
                            AppUtils.showToast(v.getContext(), "网络未连接，请检查网络设置");
                            return;
                        }
                        if (shareListener != null) {
                            // Appending an empty string turns the Editable into a String. onShare
                            // runs before dismiss, so the listener sees onShare and then
                            // onDismiss.
                            shareListener.onShare(edtShareContent.getText() + "");
                        }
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
        // Cancel, OK, a touch outside and the back key all end here, because Dialog's cancel also
        // calls dismiss.
        musicPic = null;
        if (shareListener != null)
            shareListener.onDismiss();
        super.dismiss();
    }
}

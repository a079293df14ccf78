/*
 * A dialog that offers a purchase for one of four kinds selected by purchaseType, filling its
 * texts and price from a PlayModel and routing its two clickable rows to a DialogCallBack. The
 * constructor sets the content view, binds the child views, then picks a branch by comparing
 * purchaseType with the four string constants. Both row handlers first close the dialog and then
 * require a logged-in user before calling back; otherwise they show a login prompt.
 */
package com.fenberen.musicplayer.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.model.PlayModel;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.util.DialogUtil;
import com.fenberen.musicplayer.util.StringUtils;
import com.fenberen.musicplayer.util.ZXUserUtil;

/**
 * 购买歌曲、专辑或铃声的对话框
 * 
 */
public class PurchaseDialog extends Dialog {
	private TextView tittle_text;
	private TextView info_text_one;
	private TextView album_pruchase_text;
	private TextView song_price_text;
	private LinearLayout purchase_song_ll;
	private LinearLayout purchase_album_ll;
	/**
	 * The four codes passed as purchaseType; TextUtils.equals compares them by content, and a code
	 * matching none leaves every text as the layout provides it.
	 */
	public static final String PAY_SONG = "1";
	public static final String DOWN_SONG = "2";
	public static final String PAY_ALBUM = "3";
	public static final String PAY_RING = "4";
	private DialogCallBack mDialogCallBack;
	private TextView text_purchase;

	void initView() {
		tittle_text = (TextView) findViewById(R.id.tittle_text);
		info_text_one = (TextView) findViewById(R.id.info_text_one);
		album_pruchase_text = (TextView) findViewById(R.id.album_pruchase_text);
		song_price_text = (TextView) findViewById(R.id.song_price_text);
		purchase_song_ll = (LinearLayout) findViewById(R.id.purchase_song_ll);
		purchase_album_ll = (LinearLayout) findViewById(R.id.purchase_album_ll);
		text_purchase = (TextView) findViewById(R.id.text_purchase);

	}

	public PurchaseDialog(final Context context, final String purchaseType,
			PlayModel playModel, final DialogCallBack mDialogCallBack) {
		super(context, R.style.FullHeightDialog);
		// Must come before initView, since findViewById finds the child views only after the
		// layout is set.
		setContentView(R.layout.purchase_song_dialog);
		this.mDialogCallBack = mDialogCallBack;
		initView();

		if (TextUtils.equals(purchaseType, PAY_SONG)) {
			info_text_one
					.setText(context.getResources().getString(
							R.string.buytext_song));
			text_purchase.setText("抢先试听");
			int price = 0;
			try {
				// Prices arrive as strings in hundredths of a yuan and are shown in yuan with their
				// fen part: "250" shows as 2.50, "99" as 0.99. A parse failure leaves 0.
				price = Integer.parseInt(playModel.listenPrice);
			} catch (Exception e) {
				e.printStackTrace();
			}
			song_price_text.setText(StringUtils.fenToYuan(price) + "元/首");

		} else if (TextUtils.equals(purchaseType, DOWN_SONG)) {
			info_text_one
					.setText(context.getResources().getString(
							R.string.buytext_song));
			text_purchase.setText("抢先下载");
			int price = 0;
			try {
				// Same parsing as the listen price but from trackPrice, so a missing or
				// non-numeric value shows a zero price.
				price = Integer.parseInt(playModel.trackPrice);
			} catch (Exception e) {
				e.printStackTrace();
			}
			song_price_text.setText(StringUtils.fenToYuan(price) + "元/首");
		} else if (TextUtils.equals(purchaseType, PAY_ALBUM)) {
			info_text_one.setText(context.getResources().getString(
					R.string.buytext_album));
			text_purchase.setText("购买专辑");
			// The album price is shown as the raw string with no fen conversion.
			song_price_text.setText(playModel.price + "元/涨");
		} else if (TextUtils.equals(purchaseType, PAY_RING)) {
			info_text_one.setText(context.getResources().getString(
					R.string.buytext_ring));
			text_purchase.setText("抢先试听");
			int price = 0;
			try {
				price = Integer.parseInt(playModel.buzzPrice);
			} catch (Exception e) {
				e.printStackTrace();
			}
			song_price_text.setText(StringUtils.fenToYuan(price) + "元/首");
		}
		// The album row stays visible only when playModel is null or isVipListenFree() returns
		// true; in every other case one branch or the other hides it, whether or not the user is
		// HQ.
		if (ZXUserUtil.getLastUser().isHQuser() && playModel!=null && !playModel.isVipListenFree()) { // 是高清用户隐藏包月
			purchase_album_ll.setVisibility(View.GONE);
		}else if(playModel!=null && !playModel.isVipListenFree()){
			purchase_album_ll.setVisibility(View.GONE);
		}
		purchase_song_ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismissed before the login check, so a user who is not logged in sees the login
				// prompt in place of the dialog and the callback is skipped.
				PurchaseDialog.this.dismiss();
				if(!ZXUserUtil.isLogin()){
					DialogUtil.showGoToLogin(context);
					return;
				}
				if (mDialogCallBack != null) {
					// The purchase code is handed back so one callback serves all four kinds.
					mDialogCallBack.callBackSong(purchaseType);
				}
			}
		});
		purchase_album_ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PurchaseDialog.this.dismiss();
				if(!ZXUserUtil.isLogin()){
					DialogUtil.showGoToLogin(context);
					return;
				}
				if (mDialogCallBack != null) {
					// Unlike the song row, this callback receives no purchase code.
					mDialogCallBack.callBackMonth();
				}
			}
		});
	}

	public interface DialogCallBack {
		public void callBackSong(String purchaseType);

		public void callBackMonth();
	}

	CommonTextDialog.DialogOrderingCallBack mDialogOrderingCallBack;
}

/*
 * Shows the current shared song list as checkable rows and lets the user add the checked songs to
 * a playlist, download them, or play them. Row checkboxes and a select-all box feed one shared
 * checkedList, which every button handler reads. Playback and purchase flows first mark songs with
 * hasBuySong=false when their track id appears in a pay-id string. For logged-in users they ask
 * ServiceManager.checkResRole for payment records, which come back as Handler messages.
 * onActivityResult re-runs that check after a purchase screen returns RESULT_OK.
 */
package com.fenberen.musicplayer.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.model.MySong;
import com.fenberen.musicplayer.model.PayRecord;
import com.fenberen.musicplayer.ui.groupitem.BatchSongList_Ctrl;
import com.fenberen.musicplayer.util.DialogUtil;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.PlaylistUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.fenberen.musicplayer.view.PurchaseDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BatchChooseSongsActivity extends BaseActivity {

	/**
	 * Snapshot of Constants.mMySongList taken in onCreate, so later changes to the shared list do
	 * not add or remove rows here.
	 */
	private ArrayList<MySong> batchsongs;
	private LinearLayout lincontainer;
	private String fromAct;

	private CheckBox rbcheck;
	private Button btndownload, btnaddto, btnplay;
	private Activity m_context;
	/**
	 * Songs currently checked, kept in sync by the row listeners and the select-all listener; the
	 * same MySong objects are also the row tags.
	 */
	private ArrayList<MySong> checkedList = new ArrayList<MySong>();
	/**
	 * Set false while a row listener changes rbcheck in code, so the select-all listener does not
	 * then re-check or uncheck every row.
	 */
	boolean isCanDoall = true;
	/**
	 * One listener serves all three buttons; each branch shows a toast instead of acting when
	 * checkedList is empty.
	 */
	View.OnClickListener clickLister = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnaddto:
				if (checkedList!=null&&checkedList.size() != 0) {
					boolean isHasBuySong=false;
					for (int i = 0; i < checkedList.size(); i++) {
						
						final MySong songitem=checkedList.get(i);
						// Only the first checked song with hasBuySong false is handled: its row is
						// unchecked and a purchase dialog is shown, then the loop breaks.
						if(!songitem.hasBuySong){//判断是否购买
							final BatchSongList_Ctrl contarl=(BatchSongList_Ctrl)lincontainer.findViewWithTag(songitem);
							contarl.rbtncheck.setChecked(false);
							// A single-song purchase opens PaySongActivity with request code 144;
							// a monthly purchase opens PurchaseActivity with 143, and
							// onActivityResult reacts to both.
							DialogUtil.showPurchaseDialog(m_context,PlayUtil.convertSongToPlayModel(songitem), 
									new PurchaseDialog.DialogCallBack() {
										public void callBackSong(String purchaseType) {
											if(m_context != null){
												Intent intent = new Intent(m_context, PaySongActivity.class);
												intent.putExtra("payType", 1);
												intent.putExtra("songName", songitem.song_name);
												intent.putExtra("singerName", songitem.singer_name);
												// Type "1" sends listenPrice; "2" and any other
												// value send trackPrice.
												if(TextUtils.equals(purchaseType, "1")){
													intent.putExtra("price", songitem.listenPrice);
												}else if(TextUtils.equals(purchaseType, "2")){
													intent.putExtra("price", songitem.trackPrice);
												}else{
													intent.putExtra("price", songitem.trackPrice);
												}
												intent.putExtra("resId", songitem.resId);
												intent.putExtra("trackId",songitem.trackId+"");
												intent.putExtra("contentId", songitem.contentId);
												intent.putExtra("postion", 0);
												m_context.startActivityForResult(intent, 144);
											}
										}

										public void callBackMonth() {
											Intent intent = new Intent(m_context, PurchaseActivity.class);
											m_context.startActivityForResult(intent, 143);
										}
							},"1");
							isHasBuySong=true;
							break;
						}
					}
					// Reached only when every checked song has hasBuySong true; all of them are
					// then converted to PlayModel and passed together to PlaylistUtil.
					if (!isHasBuySong) {
						
						List<PlayModel> pmList = new ArrayList<PlayModel>();
						for(MySong song:checkedList){
							PlayModel model = PlayUtil.convertSongToPlayModel(song);
							pmList.add(model);
						}
						PlaylistUtil.getPlaylist(m_context, pmList);
						MobclickAgent.onEvent(m_context, "activity_list_batch_add",  fromAct);
					}
				} else {
					AppUtils.showToast(m_context, "请先选择需要添加的歌曲");
				}
				break;
			case R.id.btndownload:
				if (checkedList!=null&&checkedList.size() != 0) {
					List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
					if (checkedList != null && checkedList.size() > 0) {
						for (MySong s : checkedList) {
							DownloadInfo info = new DownloadInfo();
							info.resID = s.resId;
							info.parentId = s.parentId;
							info.resType = 5;
							info.musicName = s.song_name;
							info.artist = s.singer_name;
							info.contentId = s.contentId;
							info.trackId = s.trackId;
							info.trackPrice = s.trackPrice;
							info.vipListenFree = s.vipListenFree;
							// needSubscribe is 1 when the song's isDownPay() is true and 0
							// otherwise; the download manager receives this flag.
							if (s.isDownPay()) {
								info.needSubscribe = 1;
							} else {
								info.needSubscribe = 0;
							}
							infos.add(info);
						}
						if (infos.size() > 0) {
							DownloadManager.getInstance().downloadAll(m_context,
									infos);
						}
						MobclickAgent.onEvent(m_context, "activity_list_batch_download",fromAct);
						// The activity closes once the whole batch has been handed to
						// DownloadManager.
						finish();
					}
				} else {
					AppUtils.showToast(m_context, "请先选择需要下载的歌曲");
				}
				break;
			case R.id.btnplay:
				if (checkedList!=null&&checkedList.size() != 0) {
					MobclickAgent.onEvent(m_context, "activity_list_batch_later", fromAct);
					playAllMusic();
					finish();
				} else {
					AppUtils.showToast(m_context, "请先选择需要播放的歌曲");
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("批量管理");
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.batchchoosesongs_act);
		m_context = this;
		batchsongs = new ArrayList<MySong>();
		// addAll copies the element references, so hasBuySong changes made here also change the
		// same MySong objects in the shared list.
		batchsongs.addAll(Constants.mMySongList);
		lincontainer = (LinearLayout) findViewById(R.id.lincontainer);
		fromAct = getIntent().getStringExtra("fromAct");
		rbcheck = (CheckBox) findViewById(R.id.rbcheck);
		btndownload = (Button) findViewById(R.id.btndownload);
		btnaddto = (Button) findViewById(R.id.btnaddto);
		btnplay = (Button) findViewById(R.id.btnplay);
		btnaddto.setOnClickListener(clickLister);
		btndownload.setOnClickListener(clickLister);
		btnplay.setOnClickListener(clickLister);

		rbcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// When a row listener has cleared isCanDoall, the rows are left as they are and
				// only the select-all box changes.
				if (isCanDoall) {
					int count = lincontainer.getChildCount();
					if (count > 0) {
						BatchSongList_Ctrl ctr;
						for (int i = 0; i < count; i++) {
							ctr = (BatchSongList_Ctrl) lincontainer
									.getChildAt(i);
							ctr.SetCheck(isChecked);
							// A song is added only if its row was unchecked and removed only if it
							// was checked, which keeps checkedList free of duplicates.
							if (isChecked) {
								if (!ctr.rbtncheck.isChecked())
									checkedList.add(ctr.song);
							} else {
								if (ctr.rbtncheck.isChecked())
									checkedList.remove(ctr.song);
							}

						}
					}
				}
			}
		});
		InitData();
		// checkedList is still empty at this point, so the pay-id string is built from no songs.
		initTradeInfo(new Handler(), false);
		MobclickAgent.onEvent(m_context, "activity_list_batch_later");
	}

	private void InitData() {
		if (batchsongs != null && batchsongs.size() != 0) {
			BatchSongList_Ctrl newMusicCtrl;
			for (final MySong songitem : batchsongs) {
				newMusicCtrl = new BatchSongList_Ctrl(m_context);
				newMusicCtrl.SetData(songitem.song_name, songitem.singer_name,
						String.valueOf(songitem.favorite_count));
				newMusicCtrl.song = songitem;
				// The song is the row's tag so the add-to handler can find the row with
				// findViewWithTag(songitem).
				newMusicCtrl.setTag(songitem);
				newMusicCtrl
						.SetCheckCliker(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								if (isChecked)
									checkedList.add(songitem);
								else
									checkedList.remove(songitem);
								// Unchecking any row clears select-all, and checking the last
								// unchecked row sets it. For example, with 5 songs, checkedList
								// reaching size 5 sets rbcheck.
								if (!isChecked) {
									isCanDoall = false;
									rbcheck.setChecked(false);
									isCanDoall = true;
								}
								if (checkedList.size() == batchsongs.size()) {
									isCanDoall = false;
									rbcheck.setChecked(true);
									isCanDoall = true;
								}
							}
						});
				lincontainer.addView(newMusicCtrl);
			}
		}
	}
	/**
	 * Asks for playback starting at position 0 of checkedList; the mList local is not used.
	 */
	public void playAllMusic() {
		List<MySong> mList = new ArrayList<MySong>();
		if (checkedList.size() == 0) {
			AppUtils.showToastWarn(m_context, "没有选择歌曲");
		} else {
			initTradeInfoAndClickPlay(checkedList.get(0).trackId, 0);
		}
	}
	/**
	 * When logged out, decides from the listen-pay id string alone. When logged in with no paid
	 * ids, plays at once; otherwise it asks the server and lets checkPlayHandler finish the job.
	 */
	void initTradeInfoAndClickPlay(final String trackID, final int position) {
		Handler checkPlayHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					String notpay = PlayUtil.getListenPayIDString(checkedList);
					int nopayNum = 0;
					for (int i = 0; i < checkedList.size(); i++) {
						System.out.println("track===>>"
								+ checkedList.get(i).trackId);
						if (notpay.contains(checkedList.get(i).trackId)) {
							checkedList.get(i).hasBuySong = false;
							nopayNum++;
							System.out.println("不能购买："
									+ checkedList.get(i).song_name);
						}
					}
					System.out.println("nopayNum==" + nopayNum);
					// All songs flagged means nothing can be played, so only a toast is shown.
					// With 3 songs of which 2 are flagged, nopayNum is 2 and playback starts.
					if (nopayNum == checkedList.size()) {
						AppUtils.showToast(BatchChooseSongsActivity.this,
								"对不起，该歌曲为版权歌曲，请先付费后再试听。");
					} else {
						PlayUtil.playAllMusic(BatchChooseSongsActivity.this,
								position, checkedList);
						finish();
					}
					break;
				case 1:
					// msg.obj holds the PayRecord list from checkResRole. Each productId found in
					// the id string is removed from it, and any track id still contained in what
					// remains is marked unbought.
					List<PayRecord> list = (List<PayRecord>) msg.obj;
					String ids = PlayUtil.getListenPayIDString(checkedList);
					System.out.println("支付的全曲     ids==" + ids);
					for (PayRecord songPay : list) {
						if (ids.contains(songPay.productId))
							ids = ids.replace(songPay.productId, "");
					}
					System.out.println("未支付的全曲     ids==" + ids);
					if (!TextUtils.isEmpty(ids)) {// 有未支付的全曲
						for (int i = 0; i < checkedList.size(); i++) {
							if (ids.contains(checkedList.get(i).trackId)) {
								checkedList.get(i).hasBuySong = false;
								System.out.println("未支付的全曲  =====>>>"
										+ checkedList.get(i).song_name);
							}
						}
					}
					// Unlike case 0 and the direct branches, this path does not call finish().
					PlayUtil.playMusicInList(BatchChooseSongsActivity.this,
							position, checkedList, false);
					break;
				default:
					break;
				}
			}
		};
		// Logged-out users get the same local check as message case 0, with no server call.
		if (!ZXUserUtil.isLogin()) {
			String notpay = PlayUtil.getListenPayIDString(checkedList);
			int nopayNum = 0;
			for (int i = 0; i < checkedList.size(); i++) {
				if (notpay.contains(checkedList.get(i).trackId)) {
					checkedList.get(i).hasBuySong = false;
					nopayNum++;
					System.out.println("试听收费的歌曲："
							+ checkedList.get(i).song_name);
				}
			}
			System.out.println("nopayNum==" + nopayNum);
			if (nopayNum == checkedList.size()) {
				AppUtils.showToast(BatchChooseSongsActivity.this,
						"对不起，该歌曲为版权歌曲，请先付费后再试听。");

			} else {
				PlayUtil.playAllMusic(BatchChooseSongsActivity.this,
						position, checkedList);
				finish();
			}
		} else {
			String idS=PlayUtil.getListenPayIDString(checkedList);
			if (TextUtils.isEmpty(idS)) {
				PlayUtil.playMusicInList(BatchChooseSongsActivity.this,
						position, checkedList, false);
				finish();
			} else {
				// The reply is delivered to checkPlayHandler with what 0 or 1; the trailing 1, 1
				// are passed as given.
				ServiceManager.getInstance().checkResRole(
						BatchChooseSongsActivity.this,
						idS, true,
						checkPlayHandler, 1, 1);
			}
		}
	}

	/**
	 * Refreshes hasBuySong on checkedList, using the download-pay ids when isdown is true and the
	 * listen-pay ids otherwise. After any of the handled messages, it sends empty message 1 to the
	 * caller's handler.
	 */
	void initTradeInfo(final Handler handler, final boolean isdown) {
		Handler checkPlayHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// A -1 reply changes no flags but still notifies the caller.
				case -1:
					handler.sendEmptyMessage(1);
					break;
				case 0:
					String notpay = "";
					if (isdown)
						notpay = PlayUtil.getDownPayIDString(checkedList);
					else
						notpay = PlayUtil.getListenPayIDString(checkedList);
					for (int i = 0; i < checkedList.size(); i++) {
						System.out.println("track===>>"
								+ checkedList.get(i).trackId);
						if (notpay.contains(checkedList.get(i).trackId)) {
							checkedList.get(i).hasBuySong = false;
							System.out.println("不能购买："
									+ checkedList.get(i).song_name);
						}
					}
					handler.sendEmptyMessage(1);
					break;
				case 1:
					List<PayRecord> list = (List<PayRecord>) msg.obj;
					String ids = "";
					if (isdown)
						ids = PlayUtil.getDownPayIDString(checkedList);
					else
						ids = PlayUtil.getListenPayIDString(checkedList);
					System.out.println("支付的全曲     ids==" + ids);
					for (PayRecord songPay : list) {
						if (ids.contains(songPay.productId))
							ids = ids.replace(songPay.productId, "");
					}
					System.out.println("未支付的全曲     ids==" + ids);
					// If ids remain, songs whose track id is still in them become unbought and all
					// others become bought.
					if (!TextUtils.isEmpty(ids)) {// 有未支付的全曲
						for (int i = 0; i < checkedList.size(); i++) {
							if (ids.contains(checkedList.get(i).trackId)) {
								checkedList.get(i).hasBuySong = false;
								System.out.println("未支付的全曲  =====>>>"
										+ checkedList.get(i).song_name);
							} else {
								checkedList.get(i).hasBuySong = true;
							}
						}
					} else {
						for (int i = 0; i < checkedList.size(); i++) {
							if (ids.contains(checkedList.get(i).trackId)) {
								checkedList.get(i).hasBuySong = true;
							}
						}
					}
					handler.sendEmptyMessage(1);
					break;
				default:
					break;
				}
			}
		};
		String idS = "";
		if (isdown)
			idS = PlayUtil.getDownPayIDString(checkedList);
		else
			idS = PlayUtil.getListenPayIDString(checkedList);
		// The server is asked only when the id string is non-empty; otherwise no flags change and
		// the caller's handler gets no message.
		if (!TextUtils.isEmpty(idS)) {
			ServiceManager.getInstance().checkResRole(
					BatchChooseSongsActivity.this,
					idS, true, checkPlayHandler, 1, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 144 and 143 are the codes this class uses for the song and monthly purchase screens.
		// After any of the four codes, flags are refreshed and every callback registered in
		// HomeMainAcitivity.paySongReLoadCallBacks gets the result.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 145
					|| requestCode == 144
					|| requestCode == 146
					|| requestCode == 143) {
				initTradeInfo(mTradeInfoHandler, false);
				for (HomeMainAcitivity.PaySongReLoad callBack: HomeMainAcitivity.paySongReLoadCallBacks) {
					callBack.CallBack(data, requestCode);
				}

			}
		}
	}
	
	/**
	 * handleMessage is empty, so the message initTradeInfo sends after its refresh leads to no
	 * further action in this activity.
	 */
	Handler mTradeInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};
}

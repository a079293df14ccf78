/*
 * Builds a song's pop-up menus and carries out the action chosen from them. Static builders return
 * MenuDataItem lists whose integer ids pick a branch in dealMenuBusiness or shareMenuBusiness. The
 * show methods pass a list to the hosting BaseActivity with a listener that sends each tap back to
 * those dispatchers. Paid actions are gated by checkSongRos or checkBuzzRingPay, which ask
 * ServiceManager about the user's rights and then either open a purchase dialog or run a callback.
 * Colour-ring ordering picks a server query by the last user's spid and turns the JSON reply into
 * a CrbtInfo. Shared state lives in two static fields: the MenuCallBack registered by one showMenu
 * overload, and the progress-dialog key getRingInfo.
 */
package com.fenberen.musicplayer.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.MenuDataItem;
import com.telmerex.imusic.controller.base.OnMenuItemClickListener;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.pay.AbsPay;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.login.QQLogin;
import com.fenberen.musicplayer.model.ColourRingProduct;
import com.fenberen.musicplayer.model.CrbtInfo;
import com.fenberen.musicplayer.model.MySong;
import com.fenberen.musicplayer.model.TrackModel;
import com.fenberen.musicplayer.share.weibo.SinaWeibo;
import com.fenberen.musicplayer.ui.PaySongActivity;
import com.fenberen.musicplayer.ui.PurchaseActivity;
import com.fenberen.musicplayer.ui.ThirdPartRingActivity;
import com.fenberen.musicplayer.view.CommonTextDialog;
import com.fenberen.musicplayer.view.PurchaseDialog;
import com.fenberen.musicplayer.yxapi.YXShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so callers use these helpers without creating an instance.
 */
public class PlayListMenuUtil {

	/**
	 * Result channel for the colour-ring queries and for checkBuzzRingPay. excuteHasResource
	 * receives the parsed CrbtInfo, or null when checkBuzzRingPay only signals that the action may
	 * go ahead. excuteNoResource receives a message ready to show the user.
	 */
	public interface ActionCallBack {
		public void excuteNoResource(final String msg);

		public void excuteHasResource(final CrbtInfo info);

	}

	/**
	 * Run by checkSongRos when the rights check answers with message what 1, meaning the song may
	 * be used without buying it.
	 */
	public interface CheckRoce {
		public void callBack();
	}

	/**
	 * Receives the raw response body after a ring has been deleted (id 21) or made the default (id
	 * 20), and only when the server answered HTTP 200.
	 */
	public interface MenuCallBack {
		public void excuteDeleteRing(final String url);

		public void excute(final String url);

		public void excuteSetDafault(final String info);

	}

	/**
	 * Only the five-argument showMenu assigns this field. It keeps its value across later menus,
	 * so ids 20 and 21 tapped in a menu opened by another overload still report to the last
	 * registered callback.
	 */
	private static MenuCallBack callBack;

	/**
	 * The cast requires m_context to be a BaseActivity, otherwise a ClassCastException is thrown.
	 * The song and singer names become the menu's title and subtitle, each tap goes to
	 * dealMenuBusiness, and cancelling does nothing.
	 */
	public static void showOnlineListMenu(final Activity m_context,
			final PlayModel playModel, final MySong song,
			List<MenuDataItem> menuDataItemList) {
		((BaseActivity) m_context).showMenu(playModel.musicName,
				playModel.songerName, menuDataItemList,
				new OnMenuItemClickListener() {

					@Override
					public void onItemClick(MenuDataItem item) {
						dealMenuBusiness(item, m_context, playModel, song);
					}

					@Override
					public void onCancel() {

					}

				});

	}

	/**
	 * Same behaviour as showOnlineListMenu and leaves the static callBack untouched. Case 9 of
	 * dealMenuBusiness uses it to open a second menu on top of the first.
	 */
	public static void showMenu(final Activity m_context,
			final PlayModel playModel, final MySong song,
			List<MenuDataItem> menuDataItemList) {
		((BaseActivity) m_context).showMenu(playModel.musicName,
				playModel.songerName, menuDataItemList,
				new OnMenuItemClickListener() {

					@Override
					public void onItemClick(MenuDataItem item) {
						dealMenuBusiness(item, m_context, playModel, song);
					}

					@Override
					public void onCancel() {

					}

				});

	}

	public static void showMenu(final Activity m_context,
			final PlayModel playModel, final MySong song,
			List<MenuDataItem> menuDataItemList, MenuCallBack mMenuCallBack) {
		// Registered before the menu opens, so the HTTP listeners for ids 20 and 21 find it when
		// their replies arrive.
		callBack = mMenuCallBack;
		((BaseActivity) m_context).showMenu(playModel.musicName,
				playModel.songerName, menuDataItemList,
				new OnMenuItemClickListener() {

					@Override
					public void onItemClick(MenuDataItem item) {
						dealMenuBusiness(item, m_context, playModel, song);
					}

					@Override
					public void onCancel() {

					}

				});

	}

	/**
	 * Items come in a fixed order: play later, download, like or unlike, add to, set colour ring,
	 * set ring, and share only for songs that are free to play and to download. Example: a free
	 * song not yet liked gives ids 5, 4, 1, 7, 2, 9, 8. A liked song that is paid to play gives 5,
	 * 4, 19, 7, 2, 9.
	 */
	public static List<MenuDataItem> getOnlineListMenuData(PlayModel model) {
		List<MenuDataItem> data = new ArrayList<MenuDataItem>();
		data.add(new MenuDataItem(R.drawable.menu_playnext, "稍后播", 5));
		data.add(new MenuDataItem(R.drawable.menu_download, "下载", 4));
		// The like item toggles on the song's stored state: id 1 adds it to favourites and id 19
		// removes it.
		if (!FavoriteUtil.isCollectSong(model.resID)) {
			data.add(new MenuDataItem(R.drawable.menu_collect, "喜欢", 1));
		} else {
			data.add(new MenuDataItem(R.drawable.menu_cancel_love, "取消喜欢", 19));
		}
		data.add(new MenuDataItem(R.drawable.menu_add_ic, "添加到", 7));
		data.add(new MenuDataItem(R.drawable.menu_ordercring, "设彩铃", 2));
		data.add(new MenuDataItem(R.drawable.menu_set_ring, "设铃声", 9));
		// Share is offered only when the song is neither paid to play nor paid to download.
		if (!model.isListenPay() && !model.isDownPay()) {
			data.add(new MenuDataItem(R.drawable.menu_share, "分享", 8));
		}

		return data;
	}

	/**
	 * Share targets use ids 13 to 17, and either shareMenuBusiness overload handles them. Both
	 * overloads also accept id 18, but this list never offers it.
	 */
	public static List<MenuDataItem> getShareListMenuData() {
		List<MenuDataItem> data = new ArrayList<MenuDataItem>();
		data.add(new MenuDataItem(R.drawable.share_friends, "朋友圈", 13));
		data.add(new MenuDataItem(R.drawable.share_weixin, "微信好友", 14));
		data.add(new MenuDataItem(R.drawable.share_yixin, "易信", 15));

		data.add(new MenuDataItem(R.drawable.share_weibo, "新浪微博", 16));
		data.add(new MenuDataItem(R.drawable.share_qq, "QQ好友", 17));
		return data;
	}

	/**
	 * Menu for a ring the user already owns. "Set as default" (20) appears only when the caller
	 * allows it, while "delete" (21) is always present.
	 */
	public static List<MenuDataItem> getRingMGData(boolean isCanSetDafault) {
		List<MenuDataItem> data = new ArrayList<MenuDataItem>();
		if (isCanSetDafault) {
			data.add(new MenuDataItem(R.drawable.menu_default_ring, "设为默认", 20));
		}
		data.add(new MenuDataItem(R.drawable.menu_delete, "删除", 21));
		return data;
	}

	/**
	 * Submenu that case 9 opens once a ring may be used: colour ring (2), alarm ring (10) and
	 * incoming-call ring (3).
	 */
	public static List<MenuDataItem> getRingBussinessMenuData() {
		List<MenuDataItem> data = new ArrayList<MenuDataItem>();
		data.add(new MenuDataItem(R.drawable.menu_ordercring, "设彩铃", 2));
		data.add(new MenuDataItem(R.drawable.menu_alarm, "设闹钟铃声", 10));
		data.add(new MenuDataItem(R.drawable.menu_phone, "设来电铃声", 3));

		return data;
	}

	public static List<MenuDataItem> getColorRingMenuData() {
		List<MenuDataItem> data = new ArrayList<MenuDataItem>();
		data.add(new MenuDataItem(R.drawable.menu_ordercring, "设彩铃", 2));

		return data;
	}

	/**
	 * The colour-ring item is appended last, and only when the last user exists and has both an
	 * account and a phone. Case 2 needs the same conditions to get past its login and bind-phone
	 * prompts.
	 */
	public static List<MenuDataItem> getRingBussinessMenuDataForT() {
		List<MenuDataItem> data = new ArrayList<MenuDataItem>();
		data.add(new MenuDataItem(R.drawable.menu_alarm, "设闹钟铃声", 10));
		data.add(new MenuDataItem(R.drawable.menu_phone, "设来电铃声", 3));
		if (ZXUserUtil.getLastUser() != null
				&& !TextUtils.isEmpty(ZXUserUtil.getLastUser().getAccount())
				&& !TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone()))
			data.add(new MenuDataItem(R.drawable.menu_ordercring, "设彩铃", 2));

		return data;
	}

	/**
	 * Same three items as getRingBussinessMenuData, in the same order.
	 */
	public static List<MenuDataItem> getPlayerRingBussinessMenuData() {
		List<MenuDataItem> data = new ArrayList<MenuDataItem>();
		data.add(new MenuDataItem(R.drawable.menu_ordercring, "设彩铃", 2));
		data.add(new MenuDataItem(R.drawable.menu_alarm, "设闹钟铃声", 10));
		data.add(new MenuDataItem(R.drawable.menu_phone, "设来电铃声", 3));
		return data;
	}

	/**
	 * Passes null as the fourth showShareMenu argument. Taps go to the song overload of
	 * shareMenuBusiness, which looks the track up before sharing.
	 */
	public static void showShareListMenu(final Activity m_context,
			final PlayModel playModel, final MySong song,
			List<MenuDataItem> menuDataItemList) {
		((BaseActivity) m_context).showShareMenu(playModel.musicName,
				playModel.songerName, menuDataItemList, null,
				new OnMenuItemClickListener() {

					@Override
					public void onItemClick(MenuDataItem item) {
						shareMenuBusiness(item, m_context, playModel, song);
					}

					@Override
					public void onCancel() {
					}
				});

	}

	/**
	 * Variant for sharing a web page. The subtitle is empty, and taps go to the overload that
	 * shares the given url, picture and name without a server lookup.
	 */
	public static void showShareListMenuWeb(final Activity m_context,
			final String url, final String pic,
			List<MenuDataItem> menuDataItemList, final String name) {
		((BaseActivity) m_context).showShareMenu(name, "", menuDataItemList,
				null, new OnMenuItemClickListener() {

					@Override
					public void onItemClick(MenuDataItem item) {
						shareMenuBusiness(item, m_context, url, pic, name);
					}

					@Override
					public void onCancel() {
					}
				});

	}

	/**
	 * Central dispatcher keyed on item.id, and ids not listed fall through to default. Most
	 * branches also send an analytics event, and for the gated actions that event is sent whether
	 * or not the action itself went ahead.
	 */
	public static void dealMenuBusiness(final MenuDataItem item,
			final Activity m_context, final PlayModel playModel,
			final MySong song) {
		System.out.println("item.id" + item.id);
		switch (item.id) {
		// 收藏
		case 1:
			// A paid song goes through checkSongRos when the user is not logged in, or is logged
			// in but not free-listening as a VIP. On success that callback opens the playlist
			// picker with this one song. The early returns mean the favourite request and the like
			// event run only for free songs, or for logged-in users whose VIP status makes the
			// song free.
			if (playModel.isListenPay()) {
				if (!ZXUserUtil.isLogin()) {
					checkSongRos(m_context, playModel, song, new CheckRoce() {

						public void callBack() {
							List<PlayModel> pmList = new ArrayList<PlayModel>();
							pmList.add(playModel);
							PlaylistUtil.getPlaylist(m_context, pmList);
						}
					});
					return;
				}
				if (!playModel.isVipListenFree()) {
					checkSongRos(m_context, playModel, song, new CheckRoce() {

						public void callBack() {
							List<PlayModel> pmList = new ArrayList<PlayModel>();
							pmList.add(playModel);
							PlaylistUtil.getPlaylist(m_context, pmList);
						}
					});
					return;
				}
			}

			// The favourite request is asynchronous, and a toast reports the outcome from the
			// listener.
			FavoriteUtil.favoriteSong(m_context, playModel,
					new FavoriteUtil.ResultListener() {
						@Override
						public void onSuccess() {
							AppUtils.showToast(m_context, "成功添加到我的喜欢");
						}

						@Override
						public void onFail(String text) {
							AppUtils.showToast(m_context, text);
						}
					});
			MobclickAgent.onEvent(m_context, "activity_source_like",
					Constants.um_column_name);
			Log.d("MobclickAgent.onEvent", "activity_source_like"
					+ " onClick" + Constants.um_column_name);
			break;
		// 设彩铃
		case 2:
			// A song with resID 0 and musicType 1 is refused before any login check or analytics
			// event.
			if(playModel.resID == 0&& playModel.musicType == 1){
				AppUtils.showToast(m_context, "该歌曲不能设置彩铃");
				break;
			}
				
			// Wrapped in try so that an analytics failure cannot stop the order. The value is
			// resID and column name joined by "_", so resID 123 in column "home" sends "123_home".
			try {
				CountlyAgent.onEvent(m_context, "activity_ring_order",
						String.valueOf(playModel.resID) + "_"
								+ Constants.um_column_name);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared so that closeDialog in the callbacks below refers only to a dialog opened by
			// this order.
			getRingInfo = "";
			if (ZXUserUtil.getLastUser() != null) {
				System.out.println("spid" + ZXUserUtil.getLastUser().getSpid());
			}
			// A user with no account gets the login prompt, and one with an account but no phone
			// gets the bind-phone prompt. Only users with both reach the spid branches.
			if (ZXUserUtil.getLastUser() != null
					&& !TextUtils.isEmpty(ZXUserUtil.getLastUser().getAccount())) {
				if (TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone())) {
					DialogUtil.showGoBindPhone(m_context);
				} else {
					// The spid picks the path. "003" queries checkIsHasResourceLT with flag 3 and
					// "002" queries checkIsHasResourceSong with flag 2; both then open
					// ThirdPartRingActivity tagged with that spid. "001" shows the in-app order
					// dialog. Any other spid only reaches the analytics event below.
					if (ZXUserUtil.getLastUser().getSpid().equals("003")) {
						System.out.println("11111111");
						// The dialog key is kept in the static field so the asynchronous callbacks
						// can close it. Both callbacks close it before showing a toast or starting
						// an activity.
						getRingInfo = DialogManager.showProgressDialog(
								m_context, "正在查询彩铃信息，请稍后...", null);
						PlayListMenuUtil.checkIsHasResourceLT(3, playModel,
								new ActionCallBack() {

									public void excuteNoResource(String msg) {
										DialogManager.closeDialog(getRingInfo);
										AppUtils.showToast(m_context, msg);
									}

									public void excuteHasResource(CrbtInfo info) {
										DialogManager.closeDialog(getRingInfo);
										PlayListMenuUtil.goToThirePartAct(
												m_context, info, playModel,
												"003");
									}
								});
					} else if (ZXUserUtil.getLastUser().getSpid()
							.equals("002")) {
						System.out.println("22222222");
						getRingInfo = DialogManager.showProgressDialog(
								m_context, "正在查询彩铃信息，请稍后...", null);
						PlayListMenuUtil.checkIsHasResourceSong(2, playModel,
								new ActionCallBack() {

									public void excuteNoResource(String msg) {
										DialogManager.closeDialog(getRingInfo);
										AppUtils.showToast(m_context, msg);
									}

									public void excuteHasResource(CrbtInfo info) {
										DialogManager.closeDialog(getRingInfo);
										PlayListMenuUtil.goToThirePartAct(
												m_context, info, playModel,
												"002");
									}
								});
					} else if (ZXUserUtil.getLastUser().getSpid()
							.equals("001")) {
						System.out.println("333333333");
						// This path has no server pre-check: the dialog hands the chosen
						// ColourRingProduct straight to purchaseCRBT, and cancelling does nothing.
						DialogUtil.showOrderRingDialog(m_context, playModel,
								new CommonTextDialog.DialogOrderingCallBack() {
									public void callBackOk(
											ColourRingProduct mColourRingProduct) {
										ColourRingBussnesUtil.purchaseCRBT(
												m_context, playModel,
												mColourRingProduct);
									}

									public void callBackCancel() {

									}
								});
					}
				}
			} else {
				System.out.println("ZXUserUtil.getLastUser() "
						+ ZXUserUtil.getLastUser());
				DialogUtil.showGoToLogin(m_context);
			}
			// Sent for every path past the resID check, including the login and bind-phone
			// prompts.
			MobclickAgent.onEvent(m_context, "activity_source_order",
					Constants.um_column_name);
			Log.d("MobclickAgent.onEvent", "activity_source_order"
					+ " onClick" + Constants.um_column_name);
			break;
		// 设来电铃声
		case 3:
			try {
				CountlyAgent.onEvent(m_context, "activity_ring_ringtone",
						String.valueOf(playModel.resID) + "_"
								+ Constants.um_column_name);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// checkBuzzRingPay never calls excuteNoResource, so the ring is set only through
			// excuteHasResource, once the ring is free or its rights are confirmed.
			checkBuzzRingPay(item, m_context, playModel, song,
					new ActionCallBack() {

						public void excuteNoResource(String msg) {
						}

						public void excuteHasResource(CrbtInfo info) {
							RingAbilityUtil.setDefaultRing(playModel, m_context);
							MobclickAgent.onEvent(m_context,
									"activity_source_set_ring",
									Constants.um_column_name);
							Log.d("MobclickAgent.onEvent",
									"activity_source_set_ring"
											+ " onClick"
											+ Constants.um_column_name);
						}
					});
			break;
		// 下载
		case 4:
			// The download logic, including any payment handling, sits entirely in
			// DownLoadSongUtil.
			DownLoadSongUtil.download(m_context, playModel);
			MobclickAgent.onEvent(m_context, "activity_source_download",
					Constants.um_column_name);
			Log.d("MobclickAgent.onEvent", "activity_source_download"
					+ " onClick" + Constants.um_column_name);
			break;
		// 稍后播
		case 5:
			// A free song, or a paid one for a logged-in user with VIP free listening, is queued
			// at once. Any other paid song is queued only from checkSongRos's callback after the
			// rights check passes.
			if (playModel.isListenPay()) {
				if (ZXUserUtil.isLogin()) {
					if (!playModel.isVipListenFree()) {
						checkSongRos(m_context, playModel, song, new CheckRoce() {
							public void callBack() {
								MusicPlayManager.getInstance(m_context)
										.addToNextPlay(playModel);
								AppUtils.showToast(m_context, "成功添加到下一首");
							}
						});
					} else {
						MusicPlayManager.getInstance(m_context).addToNextPlay(
								playModel);
						AppUtils.showToast(m_context, "成功添加到下一首");
					}
				} else {
					checkSongRos(m_context, playModel, song, new CheckRoce() {

						public void callBack() {
							MusicPlayManager.getInstance(m_context)
									.addToNextPlay(playModel);
							AppUtils.showToast(m_context, "成功添加到下一首");
						}
					});
				}

			} else {
				MusicPlayManager.getInstance(m_context).addToNextPlay(playModel);
				AppUtils.showToast(m_context, "成功添加到下一首");
			}
			MobclickAgent.onEvent(m_context,
					"activity_source_online_later",
					Constants.um_column_name);
			Log.d("MobclickAgent.onEvent",
					"activity_source_online_later" + " onClick"
							+ Constants.um_column_name);
			break;
		// 添加到
		case 7:
			// Uses the same gating as case 5, but the action opens the playlist picker for a
			// one-song list.
			if (playModel.isListenPay()) {
				if (ZXUserUtil.isLogin()) {
					if (!playModel.isVipListenFree()) {
						checkSongRos(m_context, playModel, song, new CheckRoce() {
							public void callBack() {
								List<PlayModel> pmList = new ArrayList<PlayModel>();
								pmList.add(playModel);
								PlaylistUtil.getPlaylist(m_context, pmList);
							}
						});
					} else {
						List<PlayModel> pmList = new ArrayList<PlayModel>();
						pmList.add(playModel);
						PlaylistUtil.getPlaylist(m_context, pmList);
					}
				} else {
					checkSongRos(m_context, playModel, song, new CheckRoce() {

						public void callBack() {
							List<PlayModel> pmList = new ArrayList<PlayModel>();
							pmList.add(playModel);
							PlaylistUtil.getPlaylist(m_context, pmList);
						}
					});
				}

			} else {
				List<PlayModel> pmList = new ArrayList<PlayModel>();
				pmList.add(playModel);
				PlaylistUtil.getPlaylist(m_context, pmList);
			}
			MobclickAgent.onEvent(m_context, "activity_source_add",
					Constants.um_column_name);
			Log.d("MobclickAgent.onEvent", "activity_source_add"
					+ " onClick" + Constants.um_column_name);
			break;
		// 分享
		case 8:
			try {
				CountlyAgent.onEvent(m_context, "activity_source_sharede",
						String.valueOf(playModel.resID) + "_"
								+ Constants.um_column_name);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Opens a second menu of share targets, and its taps are handled by the song overload
			// of shareMenuBusiness.
			showShareListMenu(m_context, playModel, song, getShareListMenuData());
			MobclickAgent.onEvent(m_context, "activity_source_share",
					Constants.um_column_name);
			Log.d("MobclickAgent.onEvent", "activity_source_share"
					+ " onClick" + Constants.um_column_name);
			break;
		// Same decision as checkBuzzRingPay, written out inline, with the ring submenu as the
		// success action. A free ring opens it at once. A paid ring does too for an HQ user with
		// VIP free listening. Otherwise checkResRole with PRODUCTBZRING decides: what 0 shows the
		// purchase dialog with type "4", and what 1 opens the submenu.
		case 9:
			if (!playModel.isPayBuzzRing()) {
				// 免费歌曲列表
				showMenu(m_context, playModel, song, getRingBussinessMenuData());
			} else {
				// VIP用户
				if (ZXUserUtil.getLastUser().isHQuser()) {
					if (playModel.isVipListenFree()) {
						showMenu(m_context, playModel, song,
								getRingBussinessMenuData());
					} else {
						// The handler runs on the looper of the thread that built it. Messages
						// other than 0 and 1 are ignored.
						ServiceManager.getInstance().checkResRole(m_context,
								playModel.trackId, true, new Handler() {
									@Override
									public void handleMessage(Message msg) {
										switch (msg.what) {
										case 0:
											DialogUtil.showPurchaseDialog(
													m_context, playModel,
													new PurchaseDialog.DialogCallBack() {
														public void callBackSong(
																String type) {
															if (m_context != null) {
																// The buy-this-ring screen gets the ring price,
																// resID and trackId (sent as buzzMdmcId). It is
																// started for result with request code 147, which
																// the activity's onActivityResult can match on.
																Intent intent = new Intent(
																		m_context,
																		PaySongActivity.class);

																intent.putExtra(
																		"payType",
																		AbsPay.PRODUCTBZRING);
																intent.putExtra(
																		"songName",
																		playModel.musicName);
																intent.putExtra(
																		"singerName",
																		playModel.songerName);
																intent.putExtra(
																		"price",
																		playModel.buzzPrice);
																intent.putExtra(
																		"resId",
																		playModel.resID);
																intent.putExtra(
																		"buzzMdmcId",
																		playModel.trackId);

																m_context.startActivityForResult(
																		intent,
																		147);
															}
														}

														public void callBackMonth() {
															// The subscription screen is started with request
															// code 143, the same code used by every purchase
															// dialog in this class.
															Intent intent = new Intent(
																	m_context,
																	PurchaseActivity.class);
															m_context
																	.startActivityForResult(
																			intent,
																			143);
														}
													}, "4");
											break;
										case 1:
											showMenu(m_context, playModel, song,
													getRingBussinessMenuData());
											break;
										default:
											break;
										}
									}
								}, AbsPay.PRODUCTBZRING, 1);

					}
				} else {
					// Users who are not HQ users always go through the server rights check, even
					// when the song is marked VIP-free.
					ServiceManager.getInstance().checkResRole(m_context,
							playModel.trackId, true, new Handler() {
								@Override
								public void handleMessage(Message msg) {
									switch (msg.what) {
									case 0:
										DialogUtil.showPurchaseDialog(
												m_context, playModel,
												new PurchaseDialog.DialogCallBack() {
													public void callBackSong(
															String type) {
														if (m_context != null) {
															Intent intent = new Intent(
																	m_context,
																	PaySongActivity.class);

															intent.putExtra(
																	"payType",
																	AbsPay.PRODUCTBZRING);
															intent.putExtra(
																	"songName",
																	playModel.musicName);
															intent.putExtra(
																	"singerName",
																	playModel.songerName);
															intent.putExtra(
																	"price",
																	playModel.buzzPrice);
															intent.putExtra(
																	"resId",
																	playModel.resID);
															intent.putExtra(
																	"buzzMdmcId",
																	playModel.trackId);

															m_context.startActivityForResult(
																	intent, 147);
														}
													}

													public void callBackMonth() {
														Intent intent = new Intent(
																m_context,
																PurchaseActivity.class);
														m_context
																.startActivityForResult(
																		intent,
																		143);
													}
												}, "4");
										break;
									case 1:
										showMenu(m_context, playModel, song,
												getRingBussinessMenuData());
										break;
									default:
										break;
									}
								}
							}, AbsPay.PRODUCTBZRING, 1);

				}
			}
			break;
		// 设闹钟铃声
		case 10:
			try {
				CountlyAgent.onEvent(m_context, "activity_ring_alarm",
						String.valueOf(playModel.resID) + "_"
								+ Constants.um_column_name);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The alarm ring is set only after the same paid-ring gating as case 3. Its analytics
			// event name is shared with case 11.
			checkBuzzRingPay(item, m_context, playModel, song,
					new ActionCallBack() {

						public void excuteNoResource(String msg) {
						}

						public void excuteHasResource(CrbtInfo info) {
							RingAbilityUtil
									.setDefaultAlarmRing(playModel, m_context);
							MobclickAgent.onEvent(m_context,
									"activity_source_set",
									Constants.um_column_name);
							Log.d("MobclickAgent.onEvent",
									"activity_source_set" + " onClick"
											+ Constants.um_column_name);
						}
					});
			break;
		// 收信铃声
		case 11:
			// Sets the message ring at once, with no payment check.
			RingAbilityUtil.setDefaultMsgRing(playModel, m_context);
			MobclickAgent.onEvent(m_context, "activity_source_set",
					Constants.um_column_name);
			Log.d("MobclickAgent.onEvent", "activity_source_set"
					+ " onClick" + Constants.um_column_name);
			break;
		// 设为默认
		case 12:
			// Same gating as case 3 but sends no analytics event.
			checkBuzzRingPay(item, m_context, playModel, song,
					new ActionCallBack() {

						public void excuteNoResource(String msg) {
						}

						public void excuteHasResource(CrbtInfo info) {
							RingAbilityUtil.setDefaultRing(playModel, m_context);
						}
					});
			break;
		case 19:
			// Removes the song from favourites asynchronously and reports the result with a toast.
			FavoriteUtil.deleteFavoriteSong(m_context, playModel,
					new FavoriteUtil.ResultListener() {
						public void onSuccess() {
							AppUtils.showToast(m_context, "成功取消我的喜欢");
						}

						public void onFail(String text) {
							AppUtils.showToast(m_context, text);
						}
					});
			MobclickAgent.onEvent(m_context,
					"activity_source_like_cancel",
					Constants.um_column_name);
			Log.d("MobclickAgent.onEvent",
					"activity_source_like_cancel" + " onClick"
							+ Constants.um_column_name);
			break;
		// 设为默认
		case 20:
			// Works on the song's coloringID. On HTTP 200 the body goes to the registered
			// MenuCallBack, and if none is registered the success is silent. Any other status, or
			// an exception, shows the failure toast.
			ImusicApplication.getInstance().getController()
					.setDefaultRing(playModel.coloringID, new OnHttpPostListener() {

						@Override
						public void onHttpRespondContent(int what, int code,
								String content) {
							if (code == 200) {
								if (callBack != null) {
									callBack.excuteSetDafault(content);
								}

							} else {
								AppUtils.showToast(m_context, "设置彩铃失败，请重试！");
							}
						}

						@Override
						public void onException(int what, Exception e) {
							AppUtils.showToast(m_context, "设置彩铃失败，请重试！");
						}
					});
			break;
		// 删除
		case 21:
			// Deletes by coloringID and reports the same way as case 20, using its own failure
			// text.
			ImusicApplication.getInstance().getController()
					.deleteRing(playModel.coloringID, new OnHttpPostListener() {
						@Override
						public void onHttpRespondContent(int what, int code,
								String content) {
							if (code == 200) {
								if (callBack != null) {
									callBack.excuteDeleteRing(content);
								}
							} else {
								AppUtils.showToast(m_context, "删除铃声失败，请重试！");
							}

						}

						@Override
						public void onException(int what, Exception e) {
							AppUtils.showToast(m_context, "删除铃声失败，请重试！");
						}
					});
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a progress dialog, then for each target checks that the client app is installed,
	 * resolves a playable URL through checkResInfoByXC, and shares. The lookup's handler dismisses
	 * the dialog whether the result is 0 (success) or 1 (failure), and only 0 leads to a share.
	 */
	public static void shareMenuBusiness(final MenuDataItem item,
			final Activity m_context, final PlayModel playModel,
			final MySong song) {
		// The dialog is built on the Activity, so it needs no system-alert window type.
		final ProgressDialog mpDialog = new ProgressDialog(m_context);
		mpDialog.setMessage("加载中,请稍后...");
		mpDialog.show();
		// checkResInfoByXC writes the resolved musicUrl into this copy, and the share calls read
		// their fields from the copy. The text-or-music choice in the handlers reads resID from
		// the original playModel.
		final PlayModel model = playModel.clone();

		switch (item.id) {
		// 朋友圈
		case 13:
			// When the client is missing, the dialog is dismissed here and no network request is
			// made.
			if (!WXShareUtil.getWXAPI(m_context).isWXAppInstalled()) {
				if (mpDialog != null && mpDialog.isShowing()) {
					mpDialog.dismiss();
				}
				AppUtils.showToast(m_context, "未安装微信客户端！");
			} else {
				checkResInfoByXC(model, m_context, playModel.songerName,
						playModel.contentId, String.valueOf(playModel.resID),
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if (mpDialog != null && mpDialog.isShowing()) {
									mpDialog.dismiss();
								}
								switch (msg.what) {
								case 0:
									// A resID of 0 or less has no share page, so a text share is
									// sent. Otherwise a music share carries the stream URL and a
									// page link built from resID. This case passes 0 as the target
									// argument, and case 14 passes 1.
									if (playModel.resID <= 0) {
										WXShareUtil.shareText(m_context, model,
												0);
									} else {
										WXShareUtil.shareMusic(
												m_context,
												model.musicUrl,
												model.musicName,
												model.songerName,
												"http://m.musicshare.example/share/"
														+ model.resID
														+ "?from=zte&cc=5396",
												0,
												model.singerPic);
									}
									break;
								default:
									break;
								}
							}
						});
			}

			break;
		// 微信好友
		case 14:
			if (!WXShareUtil.getWXAPI(m_context).isWXAppInstalled()) {
				if (mpDialog != null && mpDialog.isShowing()) {
					mpDialog.dismiss();
				}
				AppUtils.showToast(m_context, "未安装微信客户端！");
			} else {
				checkResInfoByXC(model, m_context, playModel.songerName,
						playModel.contentId, String.valueOf(playModel.resID),
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if (mpDialog != null && mpDialog.isShowing()) {
									mpDialog.dismiss();
								}
								switch (msg.what) {
								case 0:
									if (playModel.resID <= 0) {
										WXShareUtil.shareText(m_context, model,
												1);
									} else {
										System.out
												.println("http://m.musicshare.example/share/"
														+ model.resID);
										WXShareUtil.shareMusic(m_context,
												model.musicUrl,
												model.musicName,
												model.songerName,
												"http://m.musicshare.example/share/"
														+ model.resID
														+ "?from=zte&cc=5396",
												1,
												model.singerPic);

									}
									break;
								default:
									break;
								}
							}
						});
			}
			break;
		// 易信
		case 15:
			// Same flow as the two cases above, using the other messaging client's API and its
			// install check.
			if (!YXShareUtil.getAPI(m_context).isYXAppInstalled()) {
				if (mpDialog != null && mpDialog.isShowing()) {
					mpDialog.dismiss();
				}
				AppUtils.showToast(m_context, "未安装易信客户端！");
			} else {
				checkResInfoByXC(model, m_context, playModel.songerName,
						playModel.contentId, String.valueOf(playModel.resID),
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if (mpDialog != null && mpDialog.isShowing()) {
									mpDialog.dismiss();
								}
								switch (msg.what) {
								case 0:
									if (playModel.resID <= 0) {
										YXShareUtil.shareText(m_context, model,
												0);
									} else {
										YXShareUtil
												.shareMusic(
														m_context,
														model.musicUrl,
														model.musicName,
														model.songerName,
														"http://m.musicshare.example/share/"
																+ model.resID
																+ "?from=zte&cc=5396",
														0,
														model.singerPic);
									}
									break;
								default:
									break;
								}
							}
						});
			}
			break;
		// 新浪微博
		case 16:
			// The dialog is dismissed before the lookup starts. The isShowing guard in the handler
			// makes the second dismiss a no-op.
			if (mpDialog != null && mpDialog.isShowing()) {
				mpDialog.dismiss();
			}
			checkResInfoByXC(model, m_context, playModel.songerName,
					playModel.contentId, String.valueOf(playModel.resID),
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (mpDialog != null && mpDialog.isShowing()) {
								mpDialog.dismiss();
							}
							switch (msg.what) {
							case 0:
								// The user can edit the post text. Empty text falls back to a
								// default phrase naming the song, and the share link is always
								// appended.
								ShareDialog.show(m_context, "分享到新浪微博",
										model.musicName, model.songerName,
										ShareDialog.TYPE_WEIBO_MUSIC,
										model.singerPic, null,
										new ShareDialog.OnShareListener() {
											public void onShare(String shareText) {
												if (TextUtils
														.isEmpty(shareText)) {
													shareText = "分享好听音乐《"
															+ model.musicName
															+ "》";
												}

												SinaWeibo
														.toShare(
																m_context,
																shareText
																		+ "http://m.musicshare.example/share/"
																		+ model.resID
																		+ "?from=zte&cc=5396",
																model.singerPic);
											}

											public void onDismiss() {
											}
										});

								break;
							default:
								break;
							}
						}
					});
			break;
		// QQ好友
		case 17:
			// No install check is made for this target. A new QQLogin is created for each share,
			// with the stream URL and the link passed separately.
			checkResInfoByXC(model, m_context, playModel.songerName,
					playModel.contentId, String.valueOf(playModel.resID),
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (mpDialog != null && mpDialog.isShowing()) {
								mpDialog.dismiss();
							}
							switch (msg.what) {
							case 0:
								QQLogin qqLogin = new QQLogin(m_context, null);
								qqLogin.toShareQQ(model.musicName,
										model.songerName, "http://m.musicshare.example/share/"
												+ model.resID
												+ "?from=zte&cc=5396",
										model.singerPic, model.musicUrl,
										"音乐播放器");
								break;
							default:
								break;
							}
						}
					});
			break;
		// QQ空间
		case 18:
			AppUtils.showToastWarn(m_context,"分享QQ空间");
			break;
		default:
			break;
		}
	}

	/**
	 * Key of the colour-ring query dialog, shared between case 2 and its callbacks. Because it is
	 * static, a second query started before the first finishes replaces the key.
	 */
	static String getRingInfo = "";
	/**
	 * Message passed to excuteNoResource on the failure paths of the query methods.
	 */
	static String noResource = "对不起，无相关彩铃资源，请尝试订购其它资源。";

	/**
	 * Reports through handler: what 1 for failure and what 0 once model.musicUrl holds a playable
	 * URL. Without network it sends 1 at once, with no toast. Otherwise it queries song info by
	 * contentId, resID and singer name, with type "lrc" and the portal constant.
	 */
	public static void checkResInfoByXC(final PlayModel model,
			final Context mContext, final String songerName,
			final String contentId, String resID, final Handler handler) {
		if (!NetworkUtil.isNetworkConnectivity(mContext)) {
			handler.sendEmptyMessage(1);
		} else {
			String singerName = null;
			Map<String, String> params = new HashMap<String, String>();
			try {
				singerName = songerName;
				// A null singer name is replaced by a fixed placeholder so that encoding always
				// has text to work on.
				if (singerName == null) {
					singerName = "未知";
				}

				// The name is URL-encoded here and again at the put below, so a space is sent
				// encoded twice. Trace: "a b" becomes "a+b" and then "a%2Bb".
				String mContent = URLEncoder.encode(new String(singerName
						.toString().getBytes("UTF-8")), "UTF-8");
				params.put("contentId", contentId);
				params.put("mdmcMusicId", String.valueOf(resID));
				params.put("singerName", URLEncoder.encode(mContent, "UTF-8"));
				params.put("type", "lrc");
				params.put("portal", Constants.PORTAL);
			} catch (Exception e) {
				e.printStackTrace();

			}
			ImusicApplication.getInstance().getController()
					.QuerySongInfo(params, new OnHttpPostListener() {
						@Override
						public void onHttpRespondContent(int what, int code,
								String content) {
							if (code == 200) {
								int bitRate;
								if ("wifi".equals(NetworkUtil
										.getNetworkType(mContext))) {
									bitRate = 3;
								} else {
									bitRate = 3;
								}
								List<TrackModel> trackList = new ArrayList<TrackModel>();
								// JsonParser.parse fills the model and trackList from the reply,
								// and a result of 0 means the parse succeeded. getMaxUrl then
								// picks one URL from trackList for the chosen bitrate level.
								int result = JsonParser.parse(content, model,
										trackList);
								if (result == 0) {
									model.musicUrl = MusicPlayManager
											.getInstance(mContext).getMaxUrl(
													trackList, bitRate);
									Log.i("textZX", "播放地址为：" + model.musicUrl);
									handler.sendEmptyMessage(0);
								} else {
									// Each failure shows its own toast here and also sends what 1,
									// so callers only need to dismiss their dialogs.
									AppUtils.showToast(mContext, "找不到相关资源！");
									handler.sendEmptyMessage(1);
								}
							} else {
								AppUtils.showToast(mContext, "网络连接出错，请您检查网络！");
								handler.sendEmptyMessage(1);
							}
						}

						@Override
						public void onException(int what, Exception e) {
							AppUtils.showToast(mContext, "网络连接出错，请您检查网络！");
							handler.sendEmptyMessage(1);
						}
					});

		}
	}

	/**
	 * Sends song and singer names and expects code "0000" with crbtInfoList, then takes the first
	 * entry whose crbtType equals resourceFlag. Example: with flag 2 and types [1, 2, 2], the
	 * second entry is used and the loop stops. Every failure ends in excuteNoResource(noResource):
	 * an empty body, a missing or other code, a missing or empty list, no match, a parse exception
	 * or a network exception.
	 */
	public static void checkIsHasResourceYD(final int resourceFlag,
			final PlayModel model, final ActionCallBack mActionCallBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("channelId", Constants.CHANNELID);
		try {
			if (model.musicName != null) {
				// The inner encode uses UTF-8, and the outer one-argument URLEncoder.encode uses
				// the platform default charset, so each value arrives percent-encoded twice.
				params.put("songName", URLEncoder
						.encode(URLEncoder.encode(model.musicName, "UTF-8")));
			}
			if (model.songerName != null) {
				params.put("singerName", URLEncoder
						.encode(URLEncoder.encode(model.songerName, "UTF-8")));
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		ImusicApplication.getInstance().getController()
				.QueryCRBT(params, new OnHttpPostListener() {

					@Override
					public void onHttpRespondContent(int what, int code,
							String content) {
						// The HTTP status code is not checked; the outcome rests only on the
						// body's own code field.
						try {
							if (TextUtils.isEmpty(content)) {
								mActionCallBack.excuteNoResource(noResource);
								return;
							}
							JSONObject obj = new JSONObject(content);
							if (!obj.isNull("code")) {
								if (obj.optString("code").equals("0000")) {
									if (!obj.isNull("crbtInfoList")) {
										JSONArray list = obj
												.getJSONArray("crbtInfoList");
										boolean isHasResorce = false;
										if (list != null && list.length() > 0) {
											for (int i = 0; i < list.length(); i++) {

												JSONObject objInfo = (JSONObject) list
														.get(i);
												CrbtInfo info = new CrbtInfo();
												// 取第一条类型与 resourceFlag 相符的资源
												info.crbtType = objInfo
														.optInt("crbtType");
												if (info.crbtType == resourceFlag) {
													info.toneId = objInfo
															.optString("toneId");
													info.price = objInfo
															.optInt("price");
													mActionCallBack
															.excuteHasResource(info);
													isHasResorce = true;
													break;
												}
											}
											if (!isHasResorce) {
												mActionCallBack
														.excuteNoResource(noResource);
											}
										} else {
											mActionCallBack
													.excuteNoResource(noResource);
										}
									} else {
										mActionCallBack
												.excuteNoResource(noResource);
									}
								} else {
									mActionCallBack
											.excuteNoResource(noResource);
								}
							} else {
								mActionCallBack.excuteNoResource(noResource);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mActionCallBack.excuteNoResource(noResource);
						}
					}

					@Override
					public void onException(int what, Exception e) {
						mActionCallBack.excuteNoResource(noResource);
					}
				});
	}

	/**
	 * Same request shape as checkIsHasResourceYD, but it sends the query to a different endpoint.
	 * It accepts code "000000" and reads a different list field. It copies toneId, price,
	 * auditionUrl and ringValidDate from the first entry, and never compares resourceFlag with the
	 * entry.
	 */
	public static void checkIsHasResourceLT(final int resourceFlag,
			final PlayModel model, final ActionCallBack mActionCallBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("channelId", Constants.CHANNELID);
		try {
			if (model.musicName != null) {
				params.put("songName", URLEncoder
						.encode(URLEncoder.encode(model.musicName, "UTF-8")));
			}
			if (model.songerName != null) {
				params.put("singerName", URLEncoder
						.encode(URLEncoder.encode(model.songerName, "UTF-8")));
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		ImusicApplication.getInstance().getController()
				.QueryCRBTLT(params, new OnHttpPostListener() {

					@Override
					public void onHttpRespondContent(int what, int code,
							String content) {
						try {
							if (TextUtils.isEmpty(content)) {
								mActionCallBack.excuteNoResource(noResource);
								return;
							}
							// Failure paths all end in excuteNoResource(noResource), the same way
							// as in checkIsHasResourceYD.
							JSONObject obj = new JSONObject(content);
							if (!obj.isNull("code")) {
								if (obj.optString("code").equals("000000")) {
									if (!obj.isNull("unicomMusicInfoList")) {
										JSONArray list = obj
												.getJSONArray("unicomMusicInfoList");
										if (list != null && list.length() > 0) {
											// 只取列表中的第一条
											JSONObject objInfo = (JSONObject) list
													.get(0);
											CrbtInfo info = new CrbtInfo();
											info.toneId = objInfo
													.optString("toneId");
											info.price = objInfo
													.optInt("price");
											info.auditionUrl = objInfo
													.optString("auditionUrl");
											info.ringValidDate = objInfo
													.optString("ringValidDate");
											mActionCallBack
													.excuteHasResource(info);
										} else {
											mActionCallBack
													.excuteNoResource(noResource);
										}
									} else {
										mActionCallBack
												.excuteNoResource(noResource);
									}
								} else {
									mActionCallBack
											.excuteNoResource(noResource);
								}
							} else {
								mActionCallBack.excuteNoResource(noResource);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mActionCallBack.excuteNoResource(noResource);
						}
					}

					@Override
					public void onException(int what, Exception e) {
						mActionCallBack.excuteNoResource(noResource);
					}
				});
	}

	/**
	 * Searches by song-name keyword, sent encoded twice, asking for page 1 with up to 20 results,
	 * and expects code "0000". One CrbtInfo is filled from the first entry that has a ring id, the
	 * same singer name, and a song name containing the current one. Example: "Hello (Live)" by the
	 * same singer matches "Hello".
	 */
	public static void checkIsHasResourceSong(final int resourceFlag,
			final PlayModel model, final ActionCallBack mActionCallBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("channelId", Constants.CHANNELID);
		params.put("keyWord", URLEncoder.encode(URLEncoder
				.encode(model.musicName)));
		params.put("page", "1");
		params.put("pageSize", "20");
		ImusicApplication.getInstance().getController()
				.QueryCRBTSong(params, new OnHttpPostListener() {

					@Override
					public void onHttpRespondContent(int what, int code,
							String content) {
						try {
							if (TextUtils.isEmpty(content)) {
								mActionCallBack.excuteNoResource(noResource);
								return;
							}
							JSONObject obj = new JSONObject(content);
							if (!obj.isNull("code")) {
								if (obj.optString("code").equals("0000")) {
									if (!obj.isNull("cmSearchMusicInfoList")) {
										JSONArray list = obj
												.getJSONArray("cmSearchMusicInfoList");
										boolean isHasResorce = false;
										if (list != null && list.length() > 0) {
											CrbtInfo info = new CrbtInfo();
											for (int i = 0; i < list.length(); i++) {
												JSONObject objInfo = (JSONObject) list
														.get(i);
												// The per-entry try means a malformed entry is
												// logged and skipped, and the scan goes on to the
												// next one.
												try {
													// 歌手名一致且歌名包含当前歌名的第一条
													if (!TextUtils.isEmpty(objInfo.optString("chinaMobileRingId"))
															&& objInfo.optString(
																	"singerName")
																	.equals(model.songerName)
															&& objInfo
																	.optString(
																			"songName")
																	.contains(
																			model.musicName)) {
														info.ringValidDate = objInfo
																.optString("ringInvalidTime");
														info.crbtType = objInfo
																.optInt("crbtType");
														info.toneId = objInfo
																.optString("chinaMobileRingId");
														info.price = objInfo
																.optInt("ringPrice");
														System.out.println("url:"
																+ objInfo.optString("auditionUrl"));
														// auditionUrl may hold several URLs separated by
														// '|', and only the first is kept. Example:
														// "a.mp3|b.mp3" gives "a.mp3".
														String[] urls = objInfo
																.optString("auditionUrl")
																.split("\\|");
														if (urls != null
																&& urls.length > 0) {
															info.auditionUrl = urls[0];
														}
														isHasResorce = true;
														break;
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
											// info is passed on only when a match set
											// isHasResorce. Otherwise it stays empty and the
											// caller gets noResource.
											if (isHasResorce) {
												mActionCallBack
														.excuteHasResource(info);
											} else {
												mActionCallBack
														.excuteNoResource(noResource);
											}
										} else {
											mActionCallBack
													.excuteNoResource(noResource);
										}
									} else {
										mActionCallBack
												.excuteNoResource(noResource);
									}
								} else {
									mActionCallBack
											.excuteNoResource(noResource);
								}
							} else {
								mActionCallBack.excuteNoResource(noResource);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mActionCallBack.excuteNoResource(noResource);
						}
					}

					@Override
					public void onException(int what, Exception e) {
						mActionCallBack.excuteNoResource(noResource);
					}
				});
	}

	// 第三方彩铃试听跟订购
	public static void goToThirePartAct(Activity mActivity, CrbtInfo info,
			PlayModel model, String tag) {
		// Copies the CrbtInfo into extras: the validity date goes under "msg", the tone id under
		// "colorRingId", and the price as a String. The tag extra is the spid that chose the query
		// backend.
		Intent intent = new Intent(mActivity, ThirdPartRingActivity.class);
		intent.putExtra("musicName", model.musicName);
		intent.putExtra("singerName", model.songerName);
		intent.putExtra("sourcUrl", info.auditionUrl);
		intent.putExtra("msg", info.ringValidDate);
		intent.putExtra("colorRingId", info.toneId);
		intent.putExtra("price", String.valueOf(info.price));
		intent.putExtra("tag", tag);
		mActivity.startActivity(intent);
	}

	/**
	 * Looks up a single tone by toneId and accepts only code "000000". The price goes through
	 * Integer.parseInt, so a non-numeric value throws into the catch. There, as in onException,
	 * the exception is only logged and the caller receives no callback at all.
	 */
	public static void getYDRes(String toneId, final ActionCallBack mActionCallBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("channelId", Constants.CHANNELID);
		params.put("toneId", toneId);
		ImusicApplication.getInstance().getController()
				.GetYDRes(params, new OnHttpPostListener() {

					@Override
					public void onHttpRespondContent(int what, int code,
							String content) {
						if (TextUtils.isEmpty(content)) {
							mActionCallBack.excuteNoResource(noResource);
						} else {
							try {
								JSONObject obj = new JSONObject(content);
								if (!obj.isNull("code")) {
									if (obj.optString("code")
											.equals("000000")) {
										JSONObject objY = obj
												.optJSONObject("obj.optString");
										CrbtInfo info = new CrbtInfo();
										info.price = Integer.parseInt(objY
												.optString("price"));
										info.toneId = objY.optString("toneId");
										info.ringValidDate = objY
												.optString("invalidDate");
										info.auditionUrl = objY
												.optString("auditionUrl");
										mActionCallBack.excuteHasResource(info);
									} else {
										mActionCallBack
												.excuteNoResource(noResource);
									}
								} else {
									mActionCallBack.excuteNoResource(noResource);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onException(int what, Exception e) {
					}
				});
	}

	/**
	 * Shares the given web page directly, with no progress dialog and no lookup. Case 13 passes an
	 * empty first text while case 14 passes the name twice, and Sina Weibo gets the url as its
	 * text.
	 */
	public static void shareMenuBusiness(final MenuDataItem item,
			final Activity m_context, final String url, final String pic,
			final String name) {
		switch (item.id) {
		// 朋友圈
		case 13:
			WXShareUtil.shareAlbum(m_context, url, "", name, pic, 0);
			break;
		// 微信好友
		case 14:
			WXShareUtil.shareAlbum(m_context, url, name, name, pic, 1);

			break;
		// 易信
		case 15:
			YXShareUtil.shareAlbum(m_context, url, "", name, pic, 1);

			break;
		// 新浪微博
		case 16:

			SinaWeibo.toShare(m_context, url, pic);
			break;
		// QQ好友
		case 17:
			QQLogin qqLogin = new QQLogin(m_context, null);
			qqLogin.toShareQQ(name, name, url, pic, "音乐播放器");
			break;
		// QQ空间
		case 18:
			AppUtils.showToastWarn(m_context,"分享QQ空间");
			break;
		default:
			break;
		}
	}

	/**
	 * Asks checkResRole about trackId as PRODUCTSONG. The Handler runs on the looper of the
	 * calling thread, so callers must be on a thread that has one. what 0 opens the purchase
	 * dialog with type "1": buying the song starts PaySongActivity with trackPrice and trackId
	 * under request 144, and a subscription starts PurchaseActivity under 143. what 1 runs
	 * mCheckRoce.
	 */
	static void checkSongRos(final Activity m_context,
			final PlayModel playModel, final MySong song,
			final CheckRoce mCheckRoce) {
		ServiceManager.getInstance().checkResRole(m_context, playModel.trackId,
				true, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0:
							DialogUtil.showPurchaseDialog(m_context, playModel,
									new PurchaseDialog.DialogCallBack() {
										public void callBackSong(String type) {
											if (m_context != null) {
												Intent intent = new Intent(
														m_context,
														PaySongActivity.class);

												intent.putExtra("payType",
														AbsPay.PRODUCTBZRING);
												intent.putExtra("songName",
														playModel.musicName);
												intent.putExtra("singerName",
														playModel.songerName);
												intent.putExtra("price",
														playModel.trackPrice);
												intent.putExtra("resId",
														playModel.resID);
												intent.putExtra("trackId",
														playModel.trackId);

												m_context.startActivityForResult(
														intent, 144);
											}
										}

										public void callBackMonth() {
											Intent intent = new Intent(
													m_context,
													PurchaseActivity.class);
											m_context.startActivityForResult(
													intent, 143);
										}
									}, "1");
							break;
						case 1:
							// Only this branch runs the action. After a purchase dialog the action
							// is not run by this method.
							if (mCheckRoce != null) {
								mCheckRoce.callBack();
							}
							break;
						default:
							break;
						}
					}
				}, AbsPay.PRODUCTSONG, 1);
	}

	/**
	 * Its callBack parameter hides the static MenuCallBack field of the same name. A free ring, or
	 * an HQ user with VIP free listening, gets excuteHasResource(null) at once, synchronously.
	 * Otherwise checkResRole with PRODUCTBZRING decides: what 0 opens the type "4" purchase
	 * dialog, and what 1 calls excuteHasResource(null). excuteNoResource is never called.
	 */
	static void checkBuzzRingPay(MenuDataItem item, final Activity m_context,
			final PlayModel playModel, final MySong song,
			final ActionCallBack callBack) {
		if (!playModel.isPayBuzzRing()) {
			// 免费歌曲列表
			if (callBack != null) {
				// info is always null from this method, so callers must not read fields of it.
				callBack.excuteHasResource(null);
			}
		} else {
			// VIP用户
			if (ZXUserUtil.getLastUser().isHQuser()) {
				if (playModel.isVipListenFree()) {
					if (callBack != null) {
						callBack.excuteHasResource(null);
					}
				} else {
					ServiceManager.getInstance().checkResRole(m_context,
							playModel.trackId, true, new Handler() {
								@Override
								public void handleMessage(Message msg) {
									switch (msg.what) {
									case 0:
										DialogUtil
												.showPurchaseDialog(
														m_context,
														playModel,
														new PurchaseDialog.DialogCallBack() {
															public void callBackSong(
																	String type) {
																if (m_context != null) {
																	Intent intent = new Intent(
																			m_context,
																			PaySongActivity.class);

																	intent.putExtra(
																			"payType",
																			AbsPay.PRODUCTBZRING);
																	intent.putExtra(
																			"songName",
																			playModel.musicName);
																	intent.putExtra(
																			"singerName",
																			playModel.songerName);
																	intent.putExtra(
																			"price",
																			playModel.buzzPrice);
																	intent.putExtra(
																			"resId",
																			playModel.resID);
																	intent.putExtra(
																			"buzzMdmcId",
																			playModel.trackId);

																	m_context.startActivityForResult(
																			intent,
																			147);
																}
															}

															public void callBackMonth() {
																Intent intent = new Intent(
																		m_context,
																		PurchaseActivity.class);
																m_context
																		.startActivityForResult(
																				intent,
																				143);
															}
														}, "4");
										break;
									case 1:
										if (callBack != null) {
											callBack.excuteHasResource(null);
										}
										break;
									default:
										break;
									}
								}
							}, AbsPay.PRODUCTBZRING, 1);
				}
			} else {
				// Users who are not HQ users always get the server check. The purchase flow
				// matches the HQ branch: ring price and trackId go to PaySongActivity under 147,
				// and subscriptions go under 143.
				ServiceManager.getInstance().checkResRole(m_context,
						playModel.trackId, true, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								switch (msg.what) {
								case 0:
									DialogUtil.showPurchaseDialog(m_context,
											playModel, new PurchaseDialog.DialogCallBack() {
												public void callBackSong(
														String type) {
													if (m_context != null) {
														Intent intent = new Intent(
																m_context,
																PaySongActivity.class);
														intent.putExtra(
																"payType",
																AbsPay.PRODUCTBZRING);
														intent.putExtra(
																"songName",
																playModel.musicName);
														intent.putExtra(
																"singerName",
																playModel.songerName);
														intent.putExtra(
																"price",
																playModel.buzzPrice);
														intent.putExtra(
																"resId",
																playModel.resID);
														intent.putExtra(
																"buzzMdmcId",
																playModel.trackId);

														m_context
																.startActivityForResult(
																		intent,
																		147);
													}
												}

												public void callBackMonth() {
													Intent intent = new Intent(
															m_context,
															PurchaseActivity.class);
													m_context
															.startActivityForResult(
																	intent, 143);
												}
											}, "4");
									break;
								case 1:
									if (callBack != null) {
										callBack.excuteHasResource(null);
									}
									break;
								default:
									break;
								}
							}
						}, AbsPay.PRODUCTBZRING, 1);
			}
		}
	}
}

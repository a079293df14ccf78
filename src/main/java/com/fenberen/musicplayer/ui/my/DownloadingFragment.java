/*
 * Shows the download queue without finished items and lets the user pause, resume or pay for each
 * entry. createView builds the adapter, asks DownloadManager for the list through dataHandler and
 * registers loadStateChangeListener; onDestroyView clears the context and unregisters that
 * listener. The first load and every later state push replace downList and hand it to the one
 * shared adapter. An item tap changes the item's state both on the item and through
 * DownloadManager. Items that need payment go through checkModelPay, which asks ServiceManager for
 * rights and then either resumes the download or opens a purchase dialog.
 */
package com.fenberen.musicplayer.ui.my;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.base.ILocalFragmentBase;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.imusic.view.titleBar.MenuItem;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.ui.PaySongActivity;
import com.fenberen.musicplayer.ui.PurchaseActivity;
import com.fenberen.musicplayer.util.DialogManager;
import com.fenberen.musicplayer.util.DialogUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.fenberen.musicplayer.view.PurchaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassName : DownloadingFragment 正在下载
 *
 */
public class DownloadingFragment extends BaseFragment implements ILocalFragmentBase, View.OnClickListener {
    private ListView listView;
    private View mView;
    /**
     * Backing list for the adapter and the list that item taps index into; each load or state push
     * replaces it whole, so tap positions match the rows only because the adapter is always given
     * this same list.
     */
    private List<DownloadInfo> downList = new ArrayList<DownloadInfo>();
    private DownloadAdapter adapter;
    private Context context;
    /**
     * DownloadManager calls this while it is registered, from createView to onDestroyView; it
     * takes the manager's list as it comes, so finished items (state 3) are not filtered out here,
     * unlike in dataHandler.
     */
    DownloadManager.DownloadStateChangeListener loadStateChangeListener = new DownloadManager.DownloadStateChangeListener() {
		
		@Override
		public void downloadStateChange(List<DownloadInfo> downloadInfos) {
			downList = downloadInfos;
			adapter.setData(downList);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Bound to the main looper; any message redraws the adapter from the current downList and
	 * ignores the message's fields.
	 */
	Handler uihandler = new Handler(Looper.getMainLooper())
	{

		@Override
		public void handleMessage(Message msg) {
			adapter.setData(downList);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			
			super.handleMessage(msg);
		}
		
	};
	/**
	 * Receives the result of getDownloadList as msg.obj; a null list leaves downList and the view
	 * unchanged.
	 */
	private Handler dataHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			List<DownloadInfo> datas = (List<DownloadInfo>) msg.obj;
			if (datas != null) {
				boolean isHaveStart  = false;
				downList = new ArrayList<DownloadInfo>();
				for (DownloadInfo downloadInfo : datas) {
					// 3：已完成，不在此列表显示
					if (downloadInfo.state != 3) {
						// Each delivery starts from a fresh list, so downList holds only the
						// items of the latest load.
						downList.add(downloadInfo);
						// 1：下载中
						if (downloadInfo.state == 1) {
							isHaveStart = true;
						}
					}
				}
				// Set only when there are items and none is downloading: for example, states {0,2}
				// set it to true, while {1,2} leave it as it was; this handler never sets it back
				// to false.
				if (downList.size() > 0 && !isHaveStart) {//全部暂停
					isPauseAll = true;
				}
				adapter.setData(downList);
				adapter.notifyDataSetChanged();
				super.handleMessage(msg);
			}
			
		}
	};
    /**
     * Switches the tapped item by its state code: 0 or 1 go to paused 2 and 2 goes to waiting 0.
     * Code 4 resumes at once when needSubscribe is not 1, or when a logged-in HQ user taps a
     * VIP-free item; otherwise checkModelPay decides, or a login prompt appears. Code 3 and other
     * codes change nothing, but the list is still redrawn.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			DownloadInfo downloadInfo = downList.get(position);
			DownloadManager downloadManager = DownloadManager.getInstance();
				switch(downloadInfo.state)
				{
				case 0: // 等待中 -> 暂停
					downloadInfo.state = 2;
					downloadManager.setDownloadState(downloadInfo, 2);
					break;
				case 1: // 下载中 -> 暂停
					downloadInfo.state = 2;
					downloadManager.setDownloadState(downloadInfo, 2);
					break;
				case 2: // 已暂停 -> 等待
					downloadInfo.state = 0;
					downloadManager.setDownloadState(downloadInfo, 0);
					break;
				case 4: // 付费后下载
					if (downloadInfo.needSubscribe == 1) {//需要支付
						if (ZXUserUtil.isLogin()) {
							com.fenberen.musicplayer.model.ZXUser user = ZXUserUtil.getLastUser();
							if (user.isHQuser()) {// 大客高清免费听
								if (downloadInfo.isVipListenFree()) {
									downloadInfo.state = 0;
									downloadManager.setDownloadState(downloadInfo, 0);
								} else {
									checkModelPay(downloadInfo);
								}
							} else {
								checkModelPay(downloadInfo);
							}

						} else {// 非注册用户
							DialogUtil.showGoToLogin(context);
						}
						
					} else {
						downloadInfo.state = 0;
						downloadManager.setDownloadState(downloadInfo, 0);
					}
					
					break;
				default:
					break;
				}
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * The list arrives later in dataHandler, which writes to the adapter, so initView must have
	 * created the adapter before this runs.
	 */
	private void initData()
    {
    	DownloadManager downloadManager = DownloadManager.getInstance();
    	downloadManager.getDownloadList(context,dataHandler);
    }
    /**
     * dataHandler sets this to true when the loaded list has items but none with state 1.
     */
    private boolean isPauseAll = false;
    
    private void initView()
    {
    	listView = (ListView) mView.findViewById(R.id.downloading_listview);
    	adapter = new DownloadAdapter(getActivity(), false);
    	listView.setAdapter(adapter);
    	listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onClick(View view) {// 点击事件
    	 if (downList.size() < 1) {
    		 AppUtils.showToastWarn(context, "无内容");
		} else {
			view.getId();
		}
    }
    /**
     * 暂停全部
     */
    private void pauseAll(List<DownloadInfo> down)
    {
    	DownloadManager downloadManager = DownloadManager.getInstance();
		for (DownloadInfo downloadInfo : down) {
			if (downloadInfo.needSubscribe == 1) {
				downloadInfo.state = 4;
				downloadManager.setDownloadState(downloadInfo, 4);
			} else {
				downloadInfo.state = 2;
				downloadManager.setDownloadState(downloadInfo, 2);
			}
		}
    }
    /**
     * 开始全部
     */
    private void startAll(List<DownloadInfo> down)
    {
    	String progressDialog = DialogManager.showProgressDialog(context, "请稍后...", null);
    	DownloadManager downloadManager = DownloadManager.getInstance();
		for (DownloadInfo downloadInfo : down) {
			if (downloadInfo.needSubscribe == 1) {
				downloadInfo.state = 4;
				downloadManager.setDownloadState(downloadInfo, 4);
			} else {
				downloadInfo.state = 0;
				downloadManager.setDownloadState(downloadInfo, 0);
			}
		}
		DialogManager.closeDialog(progressDialog);
    }
	/**
	 * 清空全部
	 */
	private void clearAll(final List<DownloadInfo> down)
	{
		DialogManager.showAlertDialog(context, "提示", "确定要清空当前所有下载吗？", "确定", new DialogManager.IClickListener() {
			
			@Override
			public boolean click(Dialog dialog, View view) {
				for (DownloadInfo downloadInfo : down) {
					DownloadManager.getInstance().delDownloadInfo(context, downloadInfo);
				}
				// When the title bar calls this, down is the same object as downList, so clear()
				// has to come after the delete loop; clearing first would leave the loop with
				// nothing to delete.
				downList.clear();
				adapter.setData(downList);
				adapter.notifyDataSetChanged();
				if (DownloadedFragment.uihandler != null) {
					DownloadedFragment.uihandler.sendEmptyMessage(0);
				}
				if (this != null) {
					AppUtils.showToastOK(context, "清空成功");
				}
				return true;
			}
		}, "取消", null);
		
	}

    @Override
    public void musicDataChanged() {

    }
    
    @Override
	public void onDestroyView() {// 回收
		super.onDestroyView();
        context = null;
        // Pairs with the registration in createView, so a recreated view ends up registered once
        // and not twice.
        DownloadManager.getInstance().removeDownLoadStateChangeListener(loadStateChangeListener);
	}


    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titlebar) {
    	 titlebar.setTitle("正在下载");
         titlebar.addIcon("删除", R.drawable.titlebar_clear, new MenuItem.OnMenuItemClickListener() {
				@Override
				public void onMenuItemClick(MenuItem item) {
					if (downList != null && downList.size() != 0) {
						clearAll(downList);
					} else {
						AppUtils.showToast(context, "无可删除歌曲");
					}
				}
			});
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Order matters: initView creates the adapter that dataHandler and loadStateChangeListener
        // write to, so it runs before the load request and before the listener is registered.
        mView = inflater.inflate(R.layout.my_downloading_music, null);
        initView();
        initData();
        DownloadManager.getInstance().addDownLoadStateChangeListener(loadStateChangeListener);
        return mView;
    }
    /**
     * 检查下载权限，需要时提示付费
     * @param downloadInfo
     */
    public void checkModelPay(final DownloadInfo downloadInfo){
		ServiceManager.getInstance().checkResRole(context,
				downloadInfo.trackId, true, new Handler() {
                    /**
                     * 拿到数据后返回此处
                     */
					@Override
					public void handleMessage(Message msg) {
                        super.handleMessage(msg);
						switch (msg.what) {
						case 1: // 有权限，继续下载
							downloadInfo.state = 0;
							DownloadManager.getInstance().setDownloadState(downloadInfo, 0);
							break;
						case 0: // 需要支付
							final PlayModel playModel = new PlayModel();
							playModel.coloringID = downloadInfo.contentId;
							playModel.resID = downloadInfo.resID;
							playModel.trackId = downloadInfo.trackId;
							playModel.musicName = downloadInfo.musicName;
							playModel.songerName = downloadInfo.artist;
							playModel.trackPrice = downloadInfo.trackPrice;
							DialogUtil.showPurchaseDialog(getActivity(), playModel, new PurchaseDialog.DialogCallBack() {
								@Override
								public void callBackSong(String priceType) {
									// The callback can run after the fragment has left its
									// activity; a null getActivity() then skips the payment
									// screen.
									if(getActivity() != null){
										final PlayModel playModel = new PlayModel();
										playModel.coloringID = downloadInfo.contentId;
										playModel.resID = downloadInfo.resID;
										playModel.trackId = downloadInfo.trackId;
										playModel.musicName = downloadInfo.musicName;
										playModel.songerName = downloadInfo.artist;
                                        playModel.trackPrice = downloadInfo.trackPrice;
										Intent it2 = new Intent(getActivity(),PaySongActivity.class);
										it2.putExtra("payType", 1);
										it2.putExtra("songName", playModel.musicName);
										it2.putExtra("singerName", playModel.songerName);
										//单价,试听价格
										if(TextUtils.equals(priceType, "1")){
											it2.putExtra("price", playModel.listenPrice);
										}else if(TextUtils.equals(priceType, "2")){
											it2.putExtra("price", playModel.trackPrice);
										}else{
											it2.putExtra("price", playModel.trackPrice);
										}
										it2.putExtra("resId", playModel.resID);
										it2.putExtra("trackId", playModel.trackId);
										startActivityForResult(it2, 144);
									}
								}
								
								@Override
								public void callBackMonth() {
									Intent it2 = new Intent(getActivity(),PurchaseActivity.class);
									startActivityForResult(it2, 143);
								}
							}, "2");
							break;
						default:
							break;
						}
					}
				}, 1, 1);
	}
	
}

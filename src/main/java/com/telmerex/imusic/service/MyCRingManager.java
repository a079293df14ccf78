/*
 * Holds one shared copy of the user's color-ring list, ring-box list, current ring name, singer
 * and type, open flag and play mode, all filled from a CmdCrList response. getCorRingFromService
 * asks the server for the list, at most once every 2 seconds. On success it passes the response to
 * setMyCRing, which resets the current type and name and then rebuilds both lists. A default entry
 * sets the current type: 1 for a color ring, 2 for a ring box. Errors are shown as a toast.
 */
package com.telmerex.imusic.service;

import android.content.Context;

import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.crbt.CmdCrList;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.RingBox;

import java.util.ArrayList;
import java.util.List;

public class MyCRingManager {

	/**
	 * The same ArrayList is cleared and refilled on each update, so a list returned earlier by a
	 * getter shows later contents; it becomes null when the response list is null.
	 */
	private List<ColorRing> crList;
	private List<RingBox> rbList;
	private String currName;
	private int isOpen;
	/**
	 * Time of the last request; it starts at 0, so the first call always goes out.
	 */
	private long oldTime;
	private String currSinger;
	private int currType;
	private int playModel = 1;

	private static MyCRingManager instance;

	public static MyCRingManager getInstance() {
		if (instance == null)
			instance = new MyCRingManager();
		return instance;
	}

	public void setMyCRing(CmdCrList crlist) {
		// The type and name are reset before the lists are rebuilt, so a default found in either
		// list overrides them. Ring boxes are handled last, so a default ring box wins type and
		// name. The singer is not reset, so it keeps a color ring's or an older value.
		setCurrentCRingType(0);
		setCurrentCRingName(null);
		setMyCRingList(crlist.response.colorRingList);
		setMyRingBoxList(crlist.response.ringBoxList);
		setPlayModel(crlist.response.playmode);
		// A null open flag keeps the previous value.
		setCringOpen(crlist.response.isOpen);
	}

	private void setMyRingBoxList(List<RingBox> rbList) {
		if (rbList == null) {
			this.rbList = null;
		} else {
			if (this.rbList == null) {
				this.rbList = new ArrayList<RingBox>();
			}
			this.rbList.clear();
			for (RingBox rbox : rbList) {
				RingBox temp = new RingBox();
				temp.canUse = rbox.canUse;
				temp.colorRingId = rbox.colorRingId;
				// The inner colorRingList is shared with the response, not copied.
				temp.colorRingList = rbox.colorRingList;
				temp.isDefault = rbox.isDefault;
				temp.resId = rbox.resId;
				temp.resName = rbox.resName;
				temp.resType = rbox.resType;
				temp.resDesc = rbox.resDesc;
				temp.price = rbox.price;
				temp.validity = rbox.validity;
				temp.picture = rbox.picture;
				temp.visitCount = rbox.visitCount;
				this.rbList.add(temp);
				// With several default entries, the last one wins.
				if (temp.isDefault) {
					setCurrentCRingType(2);
					setCurrentCRingName(temp.resName);
				}
			}
		}
	}

	public void setMyCRingList(List<ColorRing> setList) {
		if (setList == null) {
			crList = null;
		} else {
			if (crList == null) {
				crList = new ArrayList<ColorRing>();
			}
			crList.clear();
			for (ColorRing cring : setList) {
				ColorRing temp = new ColorRing();
				temp.canUse = cring.canUse;
				temp.colorRingId = cring.colorRingId;
				temp.isDefault = cring.isDefault;
				temp.resId = cring.resId;
				temp.resName = cring.resName;
				temp.resType = cring.resType;
				temp.resDesc = cring.resDesc;
				temp.price = cring.price;
				temp.singer = cring.singer;
				temp.validity = cring.validity;
				temp.canDefault = cring.canDefault;
				temp.canOrder = cring.canOrder;
				temp.canPlay = cring.canPlay;
				temp.canPresent = cring.canPresent;
				crList.add(temp);
				if (temp.isDefault) {
					setCurrentCRingType(1);
					setCurrentCRingName(temp.resName);
					setCurrentCRingSinger(temp.singer);
				}
			}
		}
	}

	public List<ColorRing> getMyCRingList() {
		return crList;
	}

	public List<RingBox> getMyRingBoxList() {
		return rbList;
	}

	public void setCurrentCRingName(String name) {
		currName = name;
	}

	public String getCurrentCRingName() {
		return currName;
	}

	public void setCurrentCRingSinger(String singer) {
		currSinger = singer;
	}

	public String getCurrentCRingSinger() {
		return currSinger;
	}

	public void setCurrentCRingType(int type) {
		currType = type;
	}

	public int getCurrentCRingType() {
		return currType;
	}

	public void setCringOpen(Integer isOpen) {
		if (isOpen != null)
			this.isOpen = isOpen;
	}

	public int getCringOpen() {
		return isOpen;
	}

	public List<ColorRing> deleteNotifies(ColorRing cr) {
		// Removal uses equals on ColorRing; the returned list is the live field, or null if no
		// list is held.
		if (cr != null && crList != null)
			crList.remove(cr);
		return crList;
	}

	public void setPlayModel(int model) {
		playModel = model;
	}

	public int getPlayModel() {
		return playModel;
	}

    /**
     * 重新获取铃声信息
     * @param context
     */
	public void getCorRingFromService(Context context) {
		long currTime = System.currentTimeMillis();
		// Example: calls 1.5 s apart send only the first request; a call 2 s after the first goes
		// out. oldTime is set before any reply, so failed requests also count.
		if (currTime - oldTime >= 2 * 1000) {
			oldTime = currTime;
			CmdCrList cmd = new CmdCrList();
			NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {
				@Override
				protected void networkEnd(Object arg0) {
					if (arg0 != null && arg0 instanceof CmdCrList) {
						CmdCrList crlist = (CmdCrList) arg0;
						// Writes to the shared instance, the same object as this manager.
						MyCRingManager.getInstance().setMyCRing(crlist);
					}
				}

				@Override
				public void networkError(Object cmdObj, String resCode, String resInfo) {
					String errorText = "彩铃请求错误!";
					// The server's resInfo, when present, replaces the default message.
					if (cmdObj != null && cmdObj instanceof CmdCrList) {
						CmdCrList notifies = (CmdCrList) cmdObj;
						if (notifies.response.resInfo != null)
							errorText = notifies.response.resInfo;
					}
					AppUtils.showToast(this.context, errorText);
				}
			});
		}
	}
}

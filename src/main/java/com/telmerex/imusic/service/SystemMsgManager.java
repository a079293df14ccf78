/*
 * Holds the in-memory list of system notifications fetched from the server and an unread counter,
 * behind a lazily created shared instance. getSystemMsgfromService requests one page at a time,
 * allowing at most one request per two seconds. The response sets the unread count when the server
 * sends one, then replaces the list for page 1 or lower and appends to it for later pages.
 * Replacing keeps read marks made locally. Stored entries are copies of the server objects; the
 * filter methods return new lists, while getNotifies and deleteNotifies return the live list.
 */
package com.telmerex.imusic.service;

import android.content.Context;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetNotifies;
import com.telmerex.net.imusic.element.Notification;

import java.util.ArrayList;
import java.util.List;

public class SystemMsgManager {
    public static final int MAX_ROWS = 20;
    public static boolean isSystemMsgNow = false;
    private static SystemMsgManager instance;
    private List<Notification> notiList = new ArrayList<Notification>();
    private int unReadCount;
    private Notification currNotify;
    /**
     * Time of the last request sent, in milliseconds; it starts at 0, so the first call passes the
     * two-second check.
     */
    private long oldTime;

    public static SystemMsgManager getInstance() {
        if (instance == null) {
            instance = new SystemMsgManager();
        }
        return instance;
    }

    /**
     * Before replacing the list, an entry read locally (isRead 1) that the new data reports as
     * unread gets isRead 1 copied onto the incoming object, and the unread count drops by one.
     * Example: local id 5 is read, the server sends id 5 unread with unreadCount 3; the entry
     * stays read and the count becomes 2.
     */
    public void setSystemMsg(List<Notification> setList) {
        //保留本地已标记的已读状态
        if (setList != null) {
            for (Notification notif : notiList) {
                for (Notification set : setList) {
                    if (notif.id.equals(set.id)) {
                        if (!notif.isRead.equals(set.isRead)) {
                            if (notif.isRead == 1) {
                                set.isRead = notif.isRead;
                                minusUnReadCount();
                                // Once the local entry has found its match, scanning of the
                                // incoming list stops for that entry.
                                break;
                            }
                        }
                    }
                }
            }
        }


        // Clearing must come after the merge above, because the merge reads the old entries.
        notiList.clear();
        if (setList != null) {
            for (Notification notification : setList) {
                // Each entry is a field-by-field copy, so reassigning a stored entry's fields does
                // not change the caller's objects.
                Notification temp = new Notification();
                temp.id = notification.id;
                temp.createdDate = notification.createdDate;
                temp.expireDate = notification.expireDate;
                temp.kind = notification.kind;
                temp.message = notification.message;
                temp.resId = notification.resId;
                temp.resName = notification.resName;
                temp.resType = notification.resType;
                temp.url = notification.url;
                temp.isRead = notification.isRead;
                temp.displayType = notification.displayType;
                temp.image = notification.image;
                temp.canDelete = notification.canDelete;
                temp.param = notification.param;
                notiList.add(temp);
            }
        }
    }

    /**
     * Appends copies with no merge or duplicate check, so an id already in the list is added a
     * second time.
     */
    public void addSystemMsg(List<Notification> setList) {
        if (setList != null) {
            for (Notification notification : setList) {
                Notification temp = new Notification();
                temp.id = notification.id;
                temp.createdDate = notification.createdDate;
                temp.expireDate = notification.expireDate;
                temp.kind = notification.kind;
                temp.message = notification.message;
                temp.resId = notification.resId;
                temp.resName = notification.resName;
                temp.resType = notification.resType;
                temp.url = notification.url;
                temp.isRead = notification.isRead;
                temp.displayType = notification.displayType;
                temp.image = notification.image;
                temp.canDelete = notification.canDelete;
                temp.param = notification.param;
                notiList.add(temp);
            }
        }
    }

    public List<Notification> getNotifies() {
        return notiList;
    }

    public List<Notification> getNotifiesCanDelete() {
        List<Notification> candelete = new ArrayList<Notification>();
        for (Notification temp : notiList) {
            // The null check is needed because canDelete is compared after unboxing.
            if (temp.canDelete != null && temp.canDelete == 1) {
                candelete.add(temp);
            }
        }
        return candelete;
    }

    public List<Notification> getDayNotifies() {
        List<Notification> dayNotifies = new ArrayList<Notification>();
        for (Notification temp : notiList) {
            if (temp.kind == 8)
                dayNotifies.add(temp);
        }
        return dayNotifies;
    }

    /**
     * Joins the messages of unread entries (isRead 0), each followed by a semicolon and two
     * spaces, the last one included; returns an empty string when none are unread.
     */
    public String getUnreadNotify() {
        String unreadMsg = "";
        for (Notification notification : notiList) {
            if (notification.isRead == 0) {
                unreadMsg = unreadMsg + notification.message + ";  ";
            }
        }
        return unreadMsg;
    }

    public void setCurrentNotify(Notification notify) {
        currNotify = notify;
    }

    public Notification getCurrentNotify() {
        return currNotify;
    }

    public void minusUnReadCount() {
        // No lower bound is applied, so repeated calls can take the count below zero.
        --unReadCount;
    }

    public void setUnReadCount(int count) {
        unReadCount = count;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    /**
     * For each id, removes the first entry whose id matches and lowers the unread count if that
     * entry was unread. Each id must parse as an integer, or NumberFormatException is thrown.
     */
    public List<Notification> deleteNotifies(List<String> ids) {
        if (ids != null && ids.size() != 0) {
            for (String id : ids) {
                for (Notification notify : notiList) {
                    if (notify.id == Integer.parseInt(id)) {
                        // 删除系统消息时，重新设置未读消息数
                        if (notify.isRead != null && notify.isRead == 0) {
                            minusUnReadCount();
                        }
                        notiList.remove(notify);
                        // Breaking right after the remove leaves the for-each loop before its
                        // iterator is used again on the changed list.
                        break;
                    }
                }
            }
            return notiList;
        } else {
            return notiList;
        }
    }

    public void getSystemMsgfromService(final Context context, final int thePage) {
        long currTime = System.currentTimeMillis();
        // Calls within 2000 ms of the last sent request are dropped: a request at 10000 ms blocks
        // one at 11500 ms but allows one at 12000 ms. The timestamp is set before any response
        // arrives, so a failed request still blocks retries for two seconds.
        if (currTime - oldTime >= 2000L) {
            oldTime = currTime;

            CmdGetNotifies getNotifies = new CmdGetNotifies();
            getNotifies.request.pageNum = thePage;
            getNotifies.request.maxRows = MAX_ROWS;
            NetworkManager.getInstance().connector(context, getNotifies, new QuietHandler(context) {

                @Override
                public void networkError(Object cmdObj, String resCode, String resInfo) {

                }

                @Override
                protected void networkEnd(Object arg0) {
                    if (arg0 instanceof CmdGetNotifies) {
                        CmdGetNotifies notifies = (CmdGetNotifies) arg0;

                        if (notifies.response.unreadCount != null) {
                            setUnReadCount(notifies.response.unreadCount);
                        }
                        // A page number of zero or below is treated as the first page and replaces
                        // the list.
                        if (thePage <= 1) {
                            SystemMsgManager.getInstance().setSystemMsg(notifies.response.notifies);
                        } else {
                            SystemMsgManager.getInstance().addSystemMsg(notifies.response.notifies);
                        }
                        MusicPlayManager.getInstance(context).inSertDayModelToPlayList();
                    }
                }
            });
        }
    }
}

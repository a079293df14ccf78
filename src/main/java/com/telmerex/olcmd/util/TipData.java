/*
 * Holds the text and data for one tip dialog, and is serializable so it can be passed around as
 * one object. Each constructor overrides only the fields it receives. When a text argument is null
 * or is the "" literal itself, the built-in default title, message or button label is kept.
 */
package com.telmerex.olcmd.util;

import java.io.Serializable;

public class TipData implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * TipDlgManager sends this as the command JSON to a LogrecordThread when the positive button
     * is pressed. No constructor sets it.
     */
    public String backParameter = "";
    public String tipname = "友情提醒";
    public String message = "您有新消息推荐，知否执行？";
    public String action = "确定";
    public String cancel = "取消";
    public String url = "";
    /**
     * Stays -1 unless a constructor that takes actionType sets it.
     */
    public int actionType = -1;
    public int reqCode = 0;
    public String strCmdContent;
    public String strCmdClass;
    public String fileName;

    public TipData() {
    }

    public TipData(String message) {
        this.message = message == null || message == "" ? this.message : message;
    }

    public TipData(String message, String action) {
        this.message = message == null || message == "" ? this.message : message;
        this.action = action == null || action == "" ? this.action : action;
    }

    public TipData(String tipname, String message, String action, String cancel) {
        this.tipname = tipname == null || tipname == "" ? this.tipname : tipname;
        this.message = message == null || message == "" ? this.message : message;
        this.action = action == null || action == "" ? this.action : action;
        this.cancel = cancel == null || cancel == "" ? this.cancel : cancel;
    }

    public TipData(String tipname, String message, String action, String cancel, String url, int actionType) {
        this.tipname = tipname == null || tipname == "" ? this.tipname : tipname;
        this.message = message == null || message == "" ? this.message : message;
        this.action = action == null || action == "" ? this.action : action;
        this.cancel = cancel == null || cancel == "" ? this.cancel : cancel;
        // url and actionType are taken as given, with no fallback, so a null url replaces the ""
        // default.
        this.url = url;
        this.actionType = actionType;
    }

    public TipData(String message, int actionType) {
        this.message = message == null || message == "" ? this.message : message;
        this.actionType = actionType;
    }

    public TipData(String message, String url, int actionType) {
        this.message = message == null || message == "" ? this.message : message;
        this.url = url;
        this.actionType = actionType;
    }
}

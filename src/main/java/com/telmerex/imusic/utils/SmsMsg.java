package com.telmerex.imusic.utils;

/**
 * 一条发出的短信：目的端口号与内容。
 */
public class SmsMsg {

    /** 目的号码（端口） */
    public String posrt;
    public String text;

    public SmsMsg(String posrt, String text) {
        this.posrt = posrt;
        this.text = text;
    }
}

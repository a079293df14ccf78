/*
 * Plain holder for a signed agreement: numbers, pay type, status and time strings, all public.
 */
package com.fenberen.musicplayer.model;

/**
 * 签约协议信息
 */
public class Protocol {
    public String agreementNo;
    public int payType;
    public String status;
    public String externerAgreementNo;
    public String signTime;
    public String validTime;
    public String invalidTime;
}

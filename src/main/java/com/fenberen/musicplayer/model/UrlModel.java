/*
 * Holds two address strings, realUrl and freeUrl, as public fields.
 */
package com.fenberen.musicplayer.model;

/**
 * 获取试听地址
 */
public class UrlModel {
    public String realUrl;
    public String freeUrl;
}

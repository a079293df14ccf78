/*
 * Carries one topic's details as a response object; because it extends BaseResponese, it also
 * holds whatever that type declares. Most fields are public and can also be read and written
 * through plain getter and setter pairs. topicId, controlList and controlName are private and can
 * be reached only through their accessors. getControlList returns the stored list itself, so any
 * change a caller makes to that list shows up in this model.
 */
package com.fenberen.musicplayer.model;

import com.fenberen.musicplayer.communication.BaseResponese;

import java.util.ArrayList;

/**
 * 专题
 */
public class TopicModel extends BaseResponese {
    public String descript;
    public String imgUrl;
    public int isFav;
    public String topicCode;
    /**
     * isBuy starts at 0, price at an empty string and sPosition at "0" until assigned; sPosition
     * has no accessor.
     */
    public int isBuy = 0;
    public String price = "";
    public String sPosition = "0";
    public String smallImgUrl;
    public String topicName;
    private String topicId;
    private ArrayList<TopicControlList> controlList;
    private String controlName;

    public int getIsBuy() {
        return isBuy;
    }

    public void setIsBuy(int isBuy) {
        this.isBuy = isBuy;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getIsFav() {
        return isFav;
    }

    public void setIsFav(int isFav) {
        this.isFav = isFav;
    }

    public ArrayList<TopicControlList> getControlList() {
        return controlList;
    }

    public void setControlList(ArrayList<TopicControlList> controlList) {
        this.controlList = controlList;
    }

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getSmallImgUrl() {
        return smallImgUrl;
    }

    public void setSmallImgUrl(String smallImgUrl) {
        this.smallImgUrl = smallImgUrl;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getControlName() {
        return controlName;
    }

    public void setControlName(String controlName) {
        this.controlName = controlName;
    }


}

/*
 * Holds one audio file's descriptors and turns its bitRate string into a numeric tier or a display
 * label.
 */
package com.fenberen.musicplayer.model;

import com.fenberen.musicplayer.common.Constants;

/**
 * 音轨信息
 */
public class TrackModel {
    public String mdmcId;
    public String mdmcMusicId;
    public String bitRate;
    public String fileSize;
    public String sourceUrl;
    public String format;
    public String size;


    /**
     * Compares bitRate exactly with each Constants rate turned into text by concatenation with "",
     * giving 1 to 4 for LC, STANDARD, HIGH and HQ; null or any other text gives 0.
     */
    public int getRateType() {
        int rateType = 0;
        if (this.bitRate != null) {
            if (bitRate.equals(Constants.RATE_LC + "")) {
                rateType = 1;
            } else if (bitRate.equals(Constants.RATE_STANDARD + "")) {
                rateType = 2;
            } else if (bitRate.equals(Constants.RATE_HIGH + "")) {
                rateType = 3;
            } else if (bitRate.equals(Constants.RATE_HQ + "")) {
                rateType = 4;
            }
        }
        return rateType;
    }

    /**
     * Uses the same matching as getRateType, but a null or unmatched bitRate gets the same label
     * as the LC tier.
     */
    public String getRateName() {
        String rateType = "流畅音质";
        if (this.bitRate != null) {
            if (bitRate.equals(Constants.RATE_LC + "")) {
                rateType = "流畅音质";
            } else if (bitRate.equals(Constants.RATE_STANDARD + "")) {
                rateType = "标准音质";
            } else if (bitRate.equals(Constants.RATE_HIGH + "")) {
                rateType = "高品音质";
            } else if (bitRate.equals(Constants.RATE_HQ + "")) {
                rateType = "超清音质";
            }
        }
        return rateType;
    }

}

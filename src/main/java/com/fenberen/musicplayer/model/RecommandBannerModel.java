/*
 * Public-field holder for a recommendation banner whose target string can carry a topic or
 * billboard id.
 */
package com.fenberen.musicplayer.model;

public class RecommandBannerModel {
    public String componentId;

    public String imgUrl;
    public String type;
    public String name;
    public String content;
    public String cType;
    public String tType;
    public String ottmvId;
    public  String createDate;
    public String target;
    public String linkUrl;
    public String pictureId;

    public RecommandBannerModel() {

    }


    /**
     * Takes the text after "topic/" in target, e.g. "page/topic/42" gives 42; a target containing
     * "topic" but no "topic/" gives 0, and a non-numeric tail makes parseInt throw
     * NumberFormatException.
     */
    public int getTopicId() {
        int topicId = 0;
        if (target != null && target.contains("topic")) {
            String content[] = target.split("topic/");
            if (content != null && content.length > 1) {
                topicId = Integer.parseInt(content[1]);
            }
        }
        return topicId;
    }

    /**
     * Same rule with "billbord/", e.g. "x/billbord/7" gives 7.
     */
    public int getBillBordId() {
        int billbordId = 0;
        if (target != null && target.contains("billbord")) {
            String content[] = target.split("billbord/");
            if (content != null && content.length > 1) {
                billbordId = Integer.parseInt(content[1]);
            }
        }
        return billbordId;
    }

}

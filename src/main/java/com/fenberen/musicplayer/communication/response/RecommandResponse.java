/*
 * Home-page recommendation response that groups videos, topics, album topics, hand-picked
 * billboards and banners, plus one billboard detail, with every field null until assigned.
 */
package com.fenberen.musicplayer.communication.response;

import com.fenberen.musicplayer.communication.BaseResponese;
import com.fenberen.musicplayer.model.MVInfo;
import com.fenberen.musicplayer.model.QryTopicItem;
import com.fenberen.musicplayer.model.RecommandBannerModel;
import com.fenberen.musicplayer.model.TopicModel;

import java.util.List;

/**
 * 首页推荐
 */
public class RecommandResponse extends BaseResponese {

    /**
     * Despite its name it holds MVInfo items, not billboard responses.
     */
    public List<MVInfo> qryBillboardResponse;

    /**
     * 精选专题
     */
    public List<TopicModel> topicListItems;
    /**
     * 推荐专辑
     */
    public List<QryTopicItem> albumTopicListItems;

    /**
     * Reuses the billboard detail response type, so each entry carries its own song list and
     * metadata.
     */
    public List<QueryBillBordDetailsResponse> handPickbillboardList;
    /**
     * A single detail object, unlike the list fields around it.
     */
    public QueryBillBordDetailsResponse billboardListItems;
    public List<RecommandBannerModel> bannerList;


}

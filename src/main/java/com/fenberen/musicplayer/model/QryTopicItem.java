package com.fenberen.musicplayer.model;

/**
 * An album topic of the recommend page and the album list: a TopicModel read item by item.
 */
public class QryTopicItem extends TopicModel {

    public void setTopicCode(String topicCode) {
        this.topicCode = topicCode;
    }
}

/*
 * Public-field data holder with nine String fields and no methods; every field is null until
 * assigned.
 */
package com.fenberen.musicplayer.model;

public class LoadADModel {

    public String name;
    public String pictureId;
    public String type;
    public String content;
    public String target;
    public String linkUrl;
    public String componentId;
    public String imgUrl;
    public String tType;
}

/*
 * Immutable pair of a video name and an int icon value, both fixed in the constructor with no
 * setters.
 */
package com.braterio.app.bean;

/**
 * Item bean
 */

public class ItemBean {
    private String videoName;
    private int videoIcon;
    public ItemBean(String videoName, int videoIcon) {
        this.videoName = videoName;
        this.videoIcon = videoIcon;
    }

    public String getVideoName() {
        return videoName;
    }

    public int getVideoIcon() {
        return videoIcon;
    }

}

/*
 * A plain holder for a user's id, name and head icon, all strings. Each field stays null until its
 * setter is called.
 */
package com.braterio.app.user;

/**
 * The signed-in user's id, name and head icon.
 */
public class UserData {

    private String uid;
    private String userName;
    private String headIcon;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }
}

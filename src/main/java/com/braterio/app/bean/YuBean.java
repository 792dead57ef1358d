/*
 * Serializable holder for one video's title, cover icon, id, duration text and list of download
 * variants, with plain getters and setters. BaseActivity.showDownDialog fills it from a VideoData
 * and hands it to FragmentDialog2.
 */
package com.braterio.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 视频下载信息：标题、封面、id、时长和可下载的格式
 */
public class YuBean implements Serializable {

    private String title;
    private String icon;
    private String id;
    private String time;
    /**
     * Serialization succeeds only if the stored List and every YuVid in it are serializable too.
     */
    private List<YuVid> vidList;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<YuVid> getVidList() {
        return vidList;
    }

    public void setVidList(List<YuVid> vidList) {
        this.vidList = vidList;
    }
}

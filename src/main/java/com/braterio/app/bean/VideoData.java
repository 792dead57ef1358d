/*
 * Describes one video: its ids, playback URL, title, duration, play count, cover image, like and
 * comment counts, flags and a loading marker. Most fields are private with a setter and getter
 * each, while play_num and isLoading are public and are read or written directly.
 */
package com.braterio.app.bean;

import java.io.Serializable;

public class VideoData implements Serializable {

    private String vid;
    private String videoUrl;
    private String title;
    private String time;//时长
    /**
     * Has no accessor, so it is read and written only as a public field.
     */
    public String play_num;//播放次数
    private String videoImage;
    private String zanCount;
    /**
     * Like zanCount, this count is a String, so it must be parsed before it is counted.
     */
    private String commentCount;
    /**
     * Int flag set through setIsHotDownload; defaults to 0.
     */
    private int isHotDownload;
    private int zanState;
    /**
     * Kept apart from vid; both ids have their own accessors and neither is derived from the
     * other.
     */
    private String video_id;//视频id
    /**
     * 标识列表是否正在加载数据
     */
    public boolean isLoading = false;

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setVideoImage(String videoImage) {
        this.videoImage = videoImage;
    }

    public void setZanCount(String zanCount) {
        this.zanCount = zanCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public void setIsHotDownload(int isHotDownload) {
        this.isHotDownload = isHotDownload;
    }

    public void setZanState(int zanState) {
        this.zanState = zanState;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getVid() {
        return vid;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getVideoImage() {
        return videoImage;
    }

    public String getZanCount() {
        return zanCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public int getIsHotDownload() {
        return isHotDownload;
    }

    public int getZanState() {
        return zanState;
    }

    public String getVideo_id() {
        return video_id;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public String toString() {
      // Leaves out videoUrl, play_num and isLoading, so logged output does not show the playback
      // URL.
      return "VideoData{" +
      "vid='" + vid + '\'' +
      ", title='" + title + '\'' +
      ", time='" + time + '\'' +
      ", videoImage='" + videoImage + '\'' +
      ", zanCount='" + zanCount + '\'' +
      ", commentCount='" + commentCount + '\'' +
      ", isHotDownload=" + isHotDownload +
      ", zanState=" + zanState +
      ", video_id='" + video_id + '\'' +
      '}';
    }
}

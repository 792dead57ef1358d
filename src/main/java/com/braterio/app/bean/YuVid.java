/*
 * Describes one video format option: dimensions, extension, clarity, URLs, size, duration and
 * naming, plus two UI flags.
 */
package com.braterio.app.bean;

import java.io.Serializable;

/**
 * 视频格式实体类
 */

public class YuVid implements Serializable {

  public String videoUrl;
  public String w_h;
  public String ext;
  public String clarity;
  public String format;
  public String url;
  public String size;
  public String time;
  public String audioUrl;
  public String name;
  public String videoId;
  public String iconUrl;
  // 选择权
  public boolean beCheck = false;
  public boolean isnewtag = true;

  @Override
  public String toString() {
    // Omits time, name, videoId, iconUrl and isnewtag.
    return "YuVid{" +
      "w_h='" + w_h + '\'' +
      ", ext='" + ext + '\'' +
      ", clarity='" + clarity + '\'' +
      ", url='" + url + '\'' +
      ", size='" + size + '\'' +
      ", videoUrl='" + videoUrl + '\'' +
      ", audioUrl='" + audioUrl + '\'' +
      ", format='" + format + '\'' +
      ", beCheck=" + beCheck +
      '}';
  }
}

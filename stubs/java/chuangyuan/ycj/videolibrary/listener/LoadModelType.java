// Stands in for the video library's LoadModelType (how a player shows loading).
package chuangyuan.ycj.videolibrary.listener;

public enum LoadModelType {
    SPEED
}

/*
 * Data holder for a server reply whose payload is a list of T, with state code, error text, video
 * index bounds and API version.
 */
package com.braterio.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Description：平台API为您提供的固定输出数据为JSON格式
 */

public class BaseEntity<T> implements Serializable {
    public String vidIndexMax;//最大的视频Index
    public String vidIndexMin;//最小的视频Index
    public String apiVersion;//api接口版本
    public String stateCode;
    public String errorMsg;
    public ArrayList<T> data;

    @Override
    public String toString() {
        // Leaves out the index bounds and apiVersion.
        return "BaseEntity{" +
                "stateCode='" + stateCode + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", data=" + data +
                '}';
    }
}

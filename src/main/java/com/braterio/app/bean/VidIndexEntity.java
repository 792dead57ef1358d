/*
 * Holds max and min video index strings plus a type.
 */
package com.braterio.app.bean;

public class VidIndexEntity {
    public String vidIndexMax;  //最大的视频Index
    public String vidIndexMin;  //最小的视频Index
    public String type;
}

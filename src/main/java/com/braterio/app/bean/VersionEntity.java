/*
 * Carries an app version's name, code and update text, all as strings.
 */
package com.braterio.app.bean;

/**
 * Description：APK版本数据
 */

public class VersionEntity {
    public String versionName;//版本名字
    public String versionCode;
    public String updateContent;
}

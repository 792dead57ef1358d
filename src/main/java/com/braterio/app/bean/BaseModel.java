/*
 * Same reply envelope as the list form, but with a single T payload and no index or version
 * fields; unlike the list form it is not Serializable.
 */
package com.braterio.app.bean;

/**
 * Description：平台API为您提供的固定输出数据为JSON格式
 */

public class BaseModel<T> {
    public String stateCode;
    public String errorMsg;
    public T data;

    @Override
    public String toString() {
        return "BaseEntity{" +
                "stateCode='" + stateCode + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", data=" + data +
                '}';
    }
}

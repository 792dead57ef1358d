package com.braterio.app.bean;

/**
 * EventBus message for the download badge; -999 asks for a recount.
 */
public class EventBean {

    private int num;

    public EventBean(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}

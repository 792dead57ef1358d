/*
 * Sets the news start page and leaves the injected script empty.
 */
package com.braterio.app.main.webfragment;

public class NewsFragment extends WebBaseFragment{

    @Override
    protected void initJscode() {
        jscode = "";
    }

    @Override
    protected void initUrl() {
        url = "http://news.example/wap/view/";
    }
}

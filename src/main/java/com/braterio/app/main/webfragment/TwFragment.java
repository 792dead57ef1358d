/*
 * Sets the start page and injects script that, for each video whose current source lacks ".mp4",
 * copies any child source URL containing ".mp4" into it. It passes the poster to
 * FBDownloader.processImg once per matching source.
 */
package com.braterio.app.main.webfragment;

public class TwFragment extends WebBaseFragment {

    @Override
    protected void initJscode() {
        jscode = "javascript:(function prepareVideo(){var video = document.getElementsByTagName(\"video\");" +
                 "for(var i=0;i<video.length;i++){var currentSrc=video[i].currentSrc;" +
                 "if(currentSrc.indexOf('.mp4') <= -1){var els = video[i].getElementsByTagName('source');" +
                 "for(var j=0;j<els.length;j++){var url=els[j].src;if(url.indexOf('.mp4') > -1){" +
                 "video[i].src=url;FBDownloader.processImg(video[i].poster)}}}}})()";
    }

    @Override
    protected void initUrl() {
        url = "https://mobile.twitter.com/";
    }
}

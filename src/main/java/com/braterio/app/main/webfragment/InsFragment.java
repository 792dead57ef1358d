/*
 * Sets the start page and injects script that, for each video element, takes its source and poster
 * and clears the source. The script then makes the element's sixth ancestor call
 * FBDownloader.processVideo with them and an id of "i" plus the current time in milliseconds.
 */
package com.braterio.app.main.webfragment;

public class InsFragment extends WebBaseFragment {

    @Override
    protected void initJscode() {
        jscode = "javascript:(function prepareVideos(){var video = document.getElementsByTagName(\"video\");" +
                 "for(var i=0;i<video.length;i++){var currentSrc=video[i].currentSrc;var imgsrc=video[i].poster;" +
                 "var parent1=video[i].parentNode;var parent2=parent1.parentNode;" +
                 "var parent3=parent2.parentNode;var parent4=parent3.parentNode;var parent5=parent4.parentNode;var parent6=parent5.parentNode;var myDate = new Date();var vid='i'+myDate.getTime();parent6.setAttribute('onClick', 'FBDownloader.processVideo(\"'+currentSrc+'\",\"'+vid+'\",\"'+imgsrc+'\");');video[i].src='';}})()";

    }

    @Override
    protected void initUrl() {
        url = "https://www.instagram.com/";
    }
}

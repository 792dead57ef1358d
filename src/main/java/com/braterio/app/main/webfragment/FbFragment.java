package com.braterio.app.main.webfragment;

public class FbFragment extends WebBaseFragment {

    @Override
    protected void initJscode() {
        // For each video, a click handler goes on its parent and passes the source (the first
        // child source when the element has none), a time-based id and the poster to
        // FBDownloader.processVideo.
        jscode = "javascript:(function prepareVideos(){var video = document.getElementsByTagName(\"video\");" +
                 "for(var i=0;i<video.length;i++){var currentSrc=video[i].currentSrc||video[i].src;" +
                 "if(!currentSrc){var els=video[i].getElementsByTagName('source');if(els.length>0){currentSrc=els[0].src;}}" +
                 "var imgsrc=video[i].poster;var myDate = new Date();var vid='f'+myDate.getTime()+i;" +
                 "video[i].parentNode.setAttribute('onClick', 'FBDownloader.processVideo(\"'+currentSrc+'\",\"'+vid+'\",\"'+imgsrc+'\");');}})()";
    }

    @Override
    protected void initUrl() {
        url = "https://m.facebook.com/";
    }
}

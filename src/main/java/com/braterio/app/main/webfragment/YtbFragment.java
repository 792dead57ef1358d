/*
 * Web fragment on the mobile YouTube site that floats a download button over the WebView. The
 * button is shown only while the address is a watch page. Each address change reported by the base
 * class updates currentUrl and the button's visibility. A tap hands currentUrl to YDownLoad
 * together with a fresh fragment transaction.
 */
package com.braterio.app.main.webfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.braterio.app.R;
import com.braterio.app.down.YDownLoad;
import com.braterio.app.utils.U;

public class YtbFragment extends WebBaseFragment {
    private Button btnDownload;
    /**
     * Last address passed to onUrlChanged; it stays null until the first one arrives.
     */
    private String currentUrl;

    @Override
    protected void initJscode() {
        // No script: a watch page's video is fetched by its id through YDownLoad.
        jscode = "";
    }

    @Override
    protected void initUrl() {
        url = "https://m.youtube.com/";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base onCreateView sets flWeb, so the button can be added only after this call.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A small button floating over the page's bottom right corner, shown on watch pages only.
        btnDownload = new Button(getActivity());
        btnDownload.setText(R.string.download);
        btnDownload.setBackgroundResource(R.drawable.rectangle_corner_yellow_bg);
        btnDownload.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        int margin = U.dip2px(16);
        // The same margin on all four sides keeps the button off the page's bottom and end edges.
        params.setMargins(margin, margin, margin, margin);
        flWeb.addView(btnDownload, params);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new YDownLoad(getActivity(), getActivity().getSupportFragmentManager().beginTransaction(), null)
                        .downloadVideo(currentUrl);
            }
        });
        return view;
    }

    @Override
    protected void onUrlChanged(String url) {
        currentUrl = url;
        // e.g. "https://m.youtube.com/watch?v=abc" shows the button, the home page hides it.
        if (url != null && url.contains("watch?v=")) {
            btnDownload.setVisibility(View.VISIBLE);
        } else {
            btnDownload.setVisibility(View.GONE);
        }
    }
}

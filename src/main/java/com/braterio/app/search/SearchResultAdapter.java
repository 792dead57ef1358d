/*
 * Binds each VideoData to an item_search_result row, showing its title, its time and its cover
 * image, which Glide loads with default_img as the placeholder. Tapping the row starts
 * DetailedActivity with the item under the "videoData" extra. The download button hands the item
 * to the listener set through addButtonClickListener, and does nothing when none is set. The
 * context given to the constructor serves both Glide and the activity start.
 */
package com.braterio.app.search;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.braterio.app.R;
import com.braterio.app.bean.VideoData;
import com.braterio.app.detail.DetailedActivity;

/**
 * Search result rows. A tap opens the video's detail screen; the download button goes to the
 * listener.
 */
public class SearchResultAdapter extends BaseQuickAdapter<VideoData, BaseViewHolder> {
    /**
     * Only one listener is held, so addButtonClickListener replaces any earlier one. It is read
     * when the click happens, so a listener set after rows are bound still receives clicks.
     */
    private ButtonClickListener buttonClickListener;
    private Context context;

    public SearchResultAdapter(Context context) {
        super(R.layout.item_search_result);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, final VideoData item) {
        helper.setText(R.id.tv_title, item.getTitle());
        helper.setText(R.id.tv_time, item.getTime());
        ImageView ivImg = helper.getView(R.id.iv_img);
        Glide.with(context).load(item.getVideoImage()).placeholder(R.mipmap.default_img).into(ivImg);
        // Both click listeners are set again on every bind, so a recycled row always reports the
        // item it now shows, which each closure captures as the final item.
        helper.getView(R.id.tv_download_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonClickListener != null) {
                    buttonClickListener.download(item);
                }
            }
        });
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DetailedActivity.class);
                intent.putExtra("videoData", item);
                context.startActivity(intent);
            }
        });
    }

    public void addButtonClickListener(ButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    public interface ButtonClickListener {
        void download(VideoData videoData);
    }
}

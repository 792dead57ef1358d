/*
 * Grid adapter that fills each item_double cell with a VideoData's title, time and thumbnail. On a
 * tap it starts DetailedActivity with the item passed as the videoData extra.
 */
package com.braterio.app.main.view;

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
 * Cells of the two-column grid. A tap opens the video's detail screen.
 */
public class DoubleAdapter extends BaseQuickAdapter<VideoData, BaseViewHolder> {
    private Context context;

    public DoubleAdapter(Context context) {
        super(R.layout.item_double);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, final VideoData item) {
        helper.setText(R.id.tv_title, item.getTitle());
        helper.setText(R.id.tv_time, item.getTime());
        ImageView ivImg = helper.getView(R.id.iv_img);
        Glide.with(context).load(item.getVideoImage()).placeholder(R.mipmap.default_img).into(ivImg);
        // Set on each bind so a recycled cell opens its current item. The context must be an
        // Activity, since startActivity from other contexts without FLAG_ACTIVITY_NEW_TASK throws.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DetailedActivity.class);
                intent.putExtra("videoData", item);
                context.startActivity(intent);
            }
        });
    }
}

/*
 * ListView adapter backed directly by the list passed in, so later changes to that list appear
 * after notifyDataSetChanged. Rows are inflated from item_popular and reused through convertView.
 * Each row shows the thumbnail, title and time, and passes its item as the videoData extra.
 */
package com.braterio.app.detail;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.braterio.app.R;
import com.braterio.app.bean.VideoData;

import java.util.ArrayList;

/**
 * Rows of the popular list in the detail header. A tap opens that video in a new detail screen.
 */
public class PopularAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<VideoData> list;

    public PopularAdapter(Context context, ArrayList<VideoData> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is given; findViewById still runs on every call
        // because no holder is cached.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_popular, null);
        }
        final VideoData item = list.get(position);
        ImageView ivImg = convertView.findViewById(R.id.iv_img);
        TextView tvTitle = convertView.findViewById(R.id.tv_title);
        TextView tvTime = convertView.findViewById(R.id.tv_time);
        Glide.with(context).load(item.getVideoImage()).placeholder(R.mipmap.default_img).into(ivImg);
        tvTitle.setText(item.getTitle());
        tvTime.setText(item.getTime());
        // Replaced on every bind so a recycled row opens the video at its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DetailedActivity.class);
                // This putExtra overload needs VideoData to be Serializable or Parcelable.
                intent.putExtra("videoData", item);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}

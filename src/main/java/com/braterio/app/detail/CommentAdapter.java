/*
 * Binds each CommentData to an item_comment row: avatar through Glide, name, time, text, the
 * formatted like count, and a liked or unliked icon and colour chosen from the like state. A
 * ButterKnife-bound holder keeps the row's views. The like area forwards taps to one registered
 * listener, which gets the holder so it can update that row in place.
 */
package com.braterio.app.detail;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.braterio.app.R;
import com.braterio.app.bean.CommentData;
import com.braterio.app.utils.U;

/**
 * Comment rows of the detail screen. A tap on the like area is handed to the listener, which
 * changes the icon and the count itself.
 */
public class CommentAdapter extends BaseQuickAdapter<CommentData, CommentAdapter.CommentHolder> {
    /**
     * Single listener: addButtonClickListener replaces any earlier one, and taps do nothing while
     * it is null.
     */
    private ButtonClickListener buttonClickListener;
    private Context context;

    public CommentAdapter(Context context) {
        super(R.layout.item_comment);
        this.context = context;
    }

    @Override
    protected void convert(final CommentHolder holder, final CommentData item) {
        // The avatar drawable is shown both while loading and when the load fails, so rows without
        // a usable icon still get a picture.
        Glide.with(context).load(item.getHeadIcon())
                .placeholder(R.mipmap.ic_avatar)
                .error(R.mipmap.ic_avatar)
                .into(holder.ivIcon);
        holder.tvName.setText(item.getUserName());
        holder.tvTime.setText(item.getCommentTime());
        holder.tvContent.setText(item.getCommentContent());
        holder.tvZanCount.setText(U.formatCount(item.getZanCount()));
        // Only the value 1 shows the liked icon and colour.
        if (item.getZanState() == 1) {
            holder.ivZan.setImageDrawable(context.getResources().getDrawable(R.mipmap.comment_like_fill_light));
            holder.tvZanCount.setTextColor(context.getResources().getColor(R.color.color_ffc107));
        } else {
            holder.ivZan.setImageDrawable(context.getResources().getDrawable(R.mipmap.comment_like_light));
            holder.tvZanCount.setTextColor(context.getResources().getColor(R.color.color_75));
        }
        // A new listener is set on each bind, so a recycled row reports the item it currently
        // shows rather than an earlier one.
        holder.llZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonClickListener != null) {
                    buttonClickListener.zan(holder, item);
                }
            }
        });
    }

    public void addButtonClickListener(ButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    /**
     * Static and public, so the adapter can build it by reflection from its (View) constructor.
     */
    public static class CommentHolder extends BaseViewHolder {
        @BindView(R.id.iv_icon)
        ImageView ivIcon;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_content)
        TextView tvContent;
        @BindView(R.id.ll_zan)
        LinearLayout llZan;
        /**
         * ivZan and tvZanCount are public so the listener outside this class can change them after
         * a tap.
         */
        @BindView(R.id.iv_zan)
        public ImageView ivZan;
        @BindView(R.id.tv_zan_count)
        public TextView tvZanCount;

        public CommentHolder(View view) {
            super(view);
            // Binding in the constructor sets every field once per row view, before convert first
            // runs.
            ButterKnife.bind(this, view);
        }
    }

    public interface ButtonClickListener {
        void zan(CommentHolder holder, CommentData item);
    }
}

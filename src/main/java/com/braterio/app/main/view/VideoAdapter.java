/*
 * Binds VideoData items to item_video rows, each row holding its own ManualPlayer over a
 * VideoPlayerView. convert sets text, like state, the hot-download badge and play state from the
 * item, then forwards clicks to one ButtonClickListener. Starting playback runs in a cycle. A play
 * click pauses the shared player and clears isLoading and the URL on every item. It then marks the
 * clicked item as loading, asks the listener for its URL, and rebinds all rows. A later bind whose
 * item has a URL starts playback. Each bind also reports its position to the optional
 * PositionChangeListener.
 */
package com.braterio.app.main.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import chuangyuan.ycj.videolibrary.listener.LoadModelType;
import chuangyuan.ycj.videolibrary.video.ManualPlayer;
import chuangyuan.ycj.videolibrary.video.VideoPlayerManager;
import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.braterio.app.R;
import com.braterio.app.bean.VideoData;
import com.braterio.app.utils.U;

public class VideoAdapter extends BaseQuickAdapter<VideoData, VideoAdapter.VideoHolder> {
    private ButtonClickListener buttonClickListener;
    private PositionChangeListener positionChangeListener;

    /**
     * Must be an Activity: VideoHolder casts it when creating its player, and it supplies
     * resources and the Glide context.
     */
    private Context context;

    public VideoAdapter(Context context) {
        super(R.layout.item_video);
        this.context = context;
    }

    @Override
    protected VideoHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
        return super.createBaseViewHolder(parent, layoutResId);
    }

    @Override
    protected void convert(final VideoHolder holder, final VideoData item) {

        holder.tvContent.setText(item.getTitle());
        Log.e("lt---img", item.getVid());

        holder.tvZanCount.setText(U.formatCount(item.getZanCount()));
        System.out.println("position --==" + holder.getPosition());
        // zanState 0 shows the outline icon with color_75 text; any other value shows the filled
        // icon with color_ffc107 text.
        if (item.getZanState() == 0) {
            holder.ivZan.setImageDrawable(context.getResources().getDrawable(R.mipmap.like_light));
            holder.tvZanCount.setTextColor(context.getResources().getColor(R.color.color_75));
        } else {
            holder.ivZan.setImageDrawable(context.getResources().getDrawable(R.mipmap.like_fill_light));
            holder.tvZanCount.setTextColor(context.getResources().getColor(R.color.color_ffc107));
        }
        // The hot-download badge shows only when isHotDownload is exactly 1.
        if (item.getIsHotDownload() == 1) {
            holder.ivDownHot.setVisibility(View.VISIBLE);
        } else {
            holder.ivDownHot.setVisibility(View.GONE);
        }

        // A loading item shows the progress frame; otherwise the progress frame is hidden and the
        // first-play button restored.
        if (item.isLoading) {
            holder.flProgress.setVisibility(View.VISIBLE);
        } else {
            holder.flProgress.setVisibility(View.GONE);
            holder.ivFirstPlayBtn.setVisibility(View.VISIBLE);
        }
        // Without a URL the time label shows, and the play button unless the URL is loading. With a
        // URL the play button, progress and time are hidden, and playback starts on every bind of
        // that row.
        if (TextUtils.isEmpty(item.getVideoUrl())) {
            holder.tvTime.setVisibility(View.VISIBLE);
        } else {
            holder.ivFirstPlayBtn.setVisibility(View.GONE);
            holder.flProgress.setVisibility(View.GONE);
            holder.tvTime.setVisibility(View.GONE);
            holder.userPlayer.setPlayUri(item.getVideoUrl());
            holder.userPlayer.startPlayer();
        }
        holder.tvCommentCount.setText(U.formatCount(item.getCommentCount()));
        holder.tvTime.setText(item.getTime());
        // The load model, preview scaling and preview image are set on every bind, whatever the
        // play state.
        holder.userPlayer.setLoadModel(LoadModelType.SPEED);
        final ImageView ivIcon = holder.playerView.getPreviewImage();
        ivIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The placeholder fills the preview until the item's image loads.
        Glide.with(context).load(item.getVideoImage()).placeholder(R.mipmap.default_img).into(ivIcon);
        // Fires on every bind, so the listener hears about each row as it is bound or rebound.
        if (positionChangeListener != null) {
            positionChangeListener.onChange(holder.getPosition());
        }

        // The same steps as the first-play button: pause the shared player, reset every item, mark
        // this one loading, request its URL, then rebind all rows. Because of this order, only the
        // clicked row shows progress.
        holder.userPlayer.setOnPlayClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("lt---", "holder.userPlayer.setPlayUri(it");
                VideoPlayerManager.getInstance().onPause();
                onLoadingFalse();

                item.isLoading = true;
                if (buttonClickListener != null) {
                    Log.e("lt---", "position==" + holder.getPosition());
                    buttonClickListener.loadVideoUrl(holder.getPosition(), item);
                }
                notifyDataSetChanged();

            }
        });
        holder.ivFirstPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden at once so the button disappears before notifyDataSetChanged rebinds the
                // row.
                holder.ivFirstPlayBtn.setVisibility(View.GONE);
                VideoPlayerManager.getInstance().onPause();
                onLoadingFalse();

                item.isLoading = true;
                if (buttonClickListener != null) {
                    Log.e("lt---", "position==" + holder.getPosition());
                    buttonClickListener.loadVideoUrl(holder.getPosition(), item);
                }
                notifyDataSetChanged();

            }
        });
        holder.llZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonClickListener != null) {
                    buttonClickListener.zan(holder, item);
                }

            }
        });
        holder.llDownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the badge's on-screen coordinates, x then y, to the download callback.
                int[] location = new int[2];
                holder.ivDownHot.getLocationOnScreen(location);

                if (buttonClickListener != null) {
                    buttonClickListener.download(location, item);
                }
            }
        });
        holder.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonClickListener != null) {
                    buttonClickListener.share(item);
                }
            }
        });
        // Replay restarts this row's player without asking the listener again.
        holder.playerView.getReplayLayout().findViewById(R.id.replay_btn_imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.userPlayer.startPlayer();
            }
        });
        holder.llCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonClickListener != null) {
                    buttonClickListener.comment(holder.getPosition(), item);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonClickListener != null) {
                    buttonClickListener.itemClick(holder.getPosition(), item);
                }
            }
        });

    }

    /**
     * Clearing every item's URL means no other row starts playing on the next rebind. Clearing
     * isLoading leaves at most the newly marked item showing progress.
     */
    private void onLoadingFalse() {

        for (VideoData data : getData()) {
            data.isLoading = false;
            data.setVideoUrl(null);
        }
    }


    public void addButtonClickListener(ButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    public void setPositionChangeListener(PositionChangeListener listener) {
        this.positionChangeListener = listener;
    }

    /**
     * Views are bound by ButterKnife in the constructor, and each holder creates its own
     * ManualPlayer. The cast to Activity throws ClassCastException if the adapter's context is not
     * an Activity.
     */
    class VideoHolder extends BaseViewHolder {
        @BindView(R.id.exo_play_context_id)
        VideoPlayerView playerView;
        @BindView(R.id.tv_content)
        TextView tvContent;
        @BindView(R.id.iv_zan)
        ImageView ivZan;
        @BindView(R.id.tv_zan_count)
        TextView tvZanCount;
        @BindView(R.id.ll_zan)
        LinearLayout llZan;
        @BindView(R.id.iv_cancel_zan)
        ImageView ivCancelZan;
        @BindView(R.id.tv_cancel_zan_count)
        TextView tvCancelZanCount;
        @BindView(R.id.tv_comment_count)
        TextView tvCommentCount;
        @BindView(R.id.ll_cancel_zan)
        LinearLayout llCancelZan;
        @BindView(R.id.iv_share)
        ImageView ivShare;
        @BindView(R.id.iv_down_hot)
        ImageView ivDownHot;
        @BindView(R.id.itemView)
        LinearLayout itemView;
        @BindView(R.id.ll_comment_btn)
        LinearLayout llCommentBtn;
        @BindView(R.id.ll_down_btn)
        LinearLayout llDownBtn;
        @BindView(R.id.iv_first_play_btn)
        ImageView ivFirstPlayBtn;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.fl_progress)
        FrameLayout flProgress;
        ManualPlayer userPlayer;

        public VideoHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            userPlayer = new ManualPlayer((Activity) context, playerView);

        }
    }

    /**
     * Receives every row action. Positions come from holder.getPosition() at click time, so they
     * match the list as it is then.
     */
    public interface ButtonClickListener {
        void comment(int position, VideoData data);

        /**
         * Receives the holder itself so the listener can change the row's like views directly.
         */
        void zan(VideoHolder holder, VideoData data);

        void download(int[] location, VideoData data);

        void share(VideoData data);

        void loadVideoUrl(int position, VideoData data);

        void itemClick(int position, VideoData data);
    }

    /**
     * Called with the bound row's position on each convert.
     */
    public interface PositionChangeListener {
        void onChange(int position);
    }
}

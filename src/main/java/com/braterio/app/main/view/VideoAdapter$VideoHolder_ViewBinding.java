package com.braterio.app.main.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

import com.braterio.app.R;

/**
 * Binds VideoHolder's annotated fields to views in the row layout. userPlayer is not bound here;
 * the holder builds it itself.
 */
public class VideoAdapter$VideoHolder_ViewBinding<T extends VideoAdapter.VideoHolder> implements Unbinder {
  protected T target;

  @UiThread
  public VideoAdapter$VideoHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type. The quoted field name
    // is used in that error.
    target.playerView = Utils.findRequiredViewAsType(source, R.id.exo_play_context_id, "field 'playerView'", VideoPlayerView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.ivZan = Utils.findRequiredViewAsType(source, R.id.iv_zan, "field 'ivZan'", ImageView.class);
    target.tvZanCount = Utils.findRequiredViewAsType(source, R.id.tv_zan_count, "field 'tvZanCount'", TextView.class);
    target.llZan = Utils.findRequiredViewAsType(source, R.id.ll_zan, "field 'llZan'", LinearLayout.class);
    target.ivCancelZan = Utils.findRequiredViewAsType(source, R.id.iv_cancel_zan, "field 'ivCancelZan'", ImageView.class);
    target.tvCancelZanCount = Utils.findRequiredViewAsType(source, R.id.tv_cancel_zan_count, "field 'tvCancelZanCount'", TextView.class);
    target.tvCommentCount = Utils.findRequiredViewAsType(source, R.id.tv_comment_count, "field 'tvCommentCount'", TextView.class);
    target.llCancelZan = Utils.findRequiredViewAsType(source, R.id.ll_cancel_zan, "field 'llCancelZan'", LinearLayout.class);
    target.ivShare = Utils.findRequiredViewAsType(source, R.id.iv_share, "field 'ivShare'", ImageView.class);
    target.ivDownHot = Utils.findRequiredViewAsType(source, R.id.iv_down_hot, "field 'ivDownHot'", ImageView.class);
    target.itemView = Utils.findRequiredViewAsType(source, R.id.itemView, "field 'itemView'", LinearLayout.class);
    target.llCommentBtn = Utils.findRequiredViewAsType(source, R.id.ll_comment_btn, "field 'llCommentBtn'", LinearLayout.class);
    target.llDownBtn = Utils.findRequiredViewAsType(source, R.id.ll_down_btn, "field 'llDownBtn'", LinearLayout.class);
    target.ivFirstPlayBtn = Utils.findRequiredViewAsType(source, R.id.iv_first_play_btn, "field 'ivFirstPlayBtn'", ImageView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.flProgress = Utils.findRequiredViewAsType(source, R.id.fl_progress, "field 'flProgress'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding is allowed once. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Views are released, so using the holder's fields afterwards gives null.
    target.playerView = null;
    target.tvContent = null;
    target.ivZan = null;
    target.tvZanCount = null;
    target.llZan = null;
    target.ivCancelZan = null;
    target.tvCancelZanCount = null;
    target.tvCommentCount = null;
    target.llCancelZan = null;
    target.ivShare = null;
    target.ivDownHot = null;
    target.itemView = null;
    target.llCommentBtn = null;
    target.llDownBtn = null;
    target.ivFirstPlayBtn = null;
    target.tvTime = null;
    target.flProgress = null;

    // Clearing target is what marks the binding as already unbound.
    this.target = null;
  }
}

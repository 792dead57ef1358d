/*
 * Header row placed above the comments in the detail screen: it holds the title, like,
 * comment-count, download and share controls, an ad banner, a switch that the owning screen reads
 * when playback ends, and a list of popular videos. The owning screen reads these bound views and
 * wires most of their clicks itself. setData fills the popular list and then fixes its height to
 * the sum of its rows, so every row shows inside the scrolling comment list.
 */
package com.braterio.app.detail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.braterio.app.R;
import com.braterio.app.bean.VideoData;

import java.util.ArrayList;

public class HeaderView extends LinearLayout {
    @BindView(R.id.tv_content)
    TextView tvContent;

    @BindView(R.id.ll_comment_btn)
    LinearLayout llCommentBtn;

    @BindView(R.id.ll_zan)
    LinearLayout llZan;

    @BindView(R.id.ll_down_btn)
    LinearLayout llDownBtn;

    @BindView(R.id.iv_share)
    ImageView ivShare;

    @BindView(R.id.iv_zan)
    ImageView ivZan;

    @BindView(R.id.tv_zan_count)
    TextView tvZanCount;

    @BindView(R.id.tv_comment_count)
    TextView tvCommentCount;

    @BindView(R.id.adView)
    AdView mAdView;
    @BindView(R.id.lv_listView)
    ListView lvListView;

    @BindView(R.id.switch_btn)
    Switch switchBtn;
    @BindView(R.id.ll_cancel_zan)
    LinearLayout llCancelZan;
    @BindView(R.id.iv_cancel_zan)
    ImageView ivCancelZan;
    @BindView(R.id.tv_cancel_zan_count)
    TextView tvCancelZanCount;

    @BindView(R.id.iv_down_hot)
    ImageView ivDownHot;




    /**
     * The layout is inflated without a parent and added as this view's only child; binding runs
     * against that inflated view. An ad load with a default request starts as soon as the header
     * is built.
     */
    public HeaderView(Context context) {
        super(context);
        View view = View.inflate(context, R.layout.layout_detail_header, null);
        ButterKnife.bind(this, view);
        addView(view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    /**
     * A new adapter is made on every call. Resizing must follow setAdapter, because the height is
     * measured from the adapter's rows.
     */
    public void setData(Context context, ArrayList<VideoData> datas) {
        PopularAdapter popularAdapter = new PopularAdapter(context, datas);
        lvListView.setAdapter(popularAdapter);
        setListViewHeightBasedOnChildren(lvListView);

    }

    @OnClick({R.id.ll_zan, R.id.ll_comment_btn, R.id.ll_down_btn, R.id.iv_share, R.id.ll_cancel_zan})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_comment_btn:
                break;
            case R.id.ll_zan:
                break;
            case R.id.ll_down_btn:
                break;
            case R.id.iv_share:
                break;
            case R.id.ll_cancel_zan:
                break;
        }
    }
    /**
     * Does nothing when the list or its adapter is null. Each row is built fresh from the adapter
     * with no view to reuse, so the cost grows with the number of rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null) {
            return;
        }

        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // Rows are measured at most as wide as the list, so wrapped text counts; the height is free.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(widthSpec, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows. For example, 3 rows of 100 px with a 2 px divider give
        // 300 + 2 × 2 = 304 px; no rows give 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度

        listView.setLayoutParams(params);
    }
}

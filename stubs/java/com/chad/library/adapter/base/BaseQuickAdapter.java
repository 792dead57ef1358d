// Stands in for BaseRecyclerViewAdapterHelper 2's BaseQuickAdapter: data rows from one layout, one header,
// an empty view and a load-more footer row.
package com.chad.library.adapter.base;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a single header view, an empty view and a plain text load-more row, and has no footer
 * views, unlike the library's adapter, whose header and footer layouts can each hold several
 * views.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private static final int TYPE_DATA = 0;
    private static final int TYPE_HEADER = 0x10000111;
    private static final int TYPE_EMPTY = 0x10000222;
    private static final int TYPE_LOAD_MORE = 0x10000333;

    private static final int STATUS_IDLE = 0;
    private static final int STATUS_LOADING = 1;
    private static final int STATUS_FAIL = 2;
    private static final int STATUS_END = 3;

    private final int mLayoutResId;
    private List<T> mData = new ArrayList<>();
    private View mHeaderView;
    private View mEmptyView;

    private RequestLoadMoreListener mLoadMoreListener;
    private boolean mLoadMoreEnable;
    private int mLoadMoreStatus = STATUS_IDLE;
    private boolean mLoadMoreEndGone;
    private int mPreLoadNumber = 1;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public BaseQuickAdapter(int layoutResId) {
        mLayoutResId = layoutResId;
    }

    protected abstract void convert(K helper, T item);

    /**
     * Binding twice is not refused here, and the RecyclerView is not kept; the library throws when
     * the adapter is already bound.
     */
    public void bindToRecyclerView(RecyclerView recyclerView) {
        if (recyclerView.getAdapter() != this) {
            recyclerView.setAdapter(this);
        }
    }

    public void setNewData(List<T> data) {
        // A list that is not an ArrayList is copied here, so later changes to the caller's list do
        // not reach the adapter; the library keeps the given list itself.
        mData = data == null ? new ArrayList<T>() : data instanceof ArrayList ? data : new ArrayList<>(data);
        mLoadMoreStatus = STATUS_IDLE;
        notifyDataSetChanged();
    }

    public void addData(List<T> newData) {
        boolean wasEmpty = mData.isEmpty();
        int start = getHeaderLayoutCount() + mData.size();
        mData.addAll(newData);
        if (wasEmpty) {
            // the empty view or nothing was shown: the rows, the header and the footer all change
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(start, newData.size());
        }
    }

    /** The ArrayList the adapter shows: changing it and notifying changes the rows. */
    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        // A position outside the data throws here, while the library's getItem returns null.
        return mData.get(position);
    }

    /** One header row at adapter position 0; the data rows then start at position 1. */
    public void addHeaderView(View header) {
        // A second call replaces the header here, while the library adds each header view to its
        // header layout.
        mHeaderView = header;
        notifyDataSetChanged();
    }

    /** Shown as the only row while there is no data. */
    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        notifyDataSetChanged();
    }

    /**
     * The recyclerView argument is ignored here; the library keeps it as the adapter's
     * RecyclerView.
     */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        int oldCount = getLoadMoreViewCount();
        int oldStatus = mLoadMoreStatus;
        mLoadMoreListener = listener;
        mLoadMoreEnable = true;
        mLoadMoreStatus = STATUS_IDLE;
        notifyLoadMoreChanged(oldCount, oldStatus);
    }

    /** More is requested once a row this close to the last data row (or the footer) is bound. */
    public void setPreLoadNumber(int preLoadNumber) {
        mPreLoadNumber = preLoadNumber;
    }

    public void setEnableLoadMore(boolean enable) {
        int oldCount = getLoadMoreViewCount();
        mLoadMoreEnable = enable;
        notifyLoadMoreChanged(oldCount, mLoadMoreStatus);
    }

    /** True while the next page is requested. */
    public boolean isLoading() {
        return mLoadMoreStatus == STATUS_LOADING;
    }

    /** The requested page arrived: the next one may be requested. */
    public void loadMoreComplete() {
        setLoadMoreStatus(STATUS_IDLE, mLoadMoreEndGone);
    }

    /** No more pages: the footer says so, or disappears when gone is true. */
    public void loadMoreEnd(boolean gone) {
        setLoadMoreStatus(STATUS_END, gone);
    }

    /** The request failed: tapping the footer requests the page again. */
    public void loadMoreFail() {
        setLoadMoreStatus(STATUS_FAIL, mLoadMoreEndGone);
    }

    private void setLoadMoreStatus(int status, boolean endGone) {
        int oldCount = getLoadMoreViewCount();
        int oldStatus = mLoadMoreStatus;
        mLoadMoreStatus = status;
        mLoadMoreEndGone = endGone;
        notifyLoadMoreChanged(oldCount, oldStatus);
    }

    private void notifyLoadMoreChanged(int oldCount, int oldStatus) {
        int newCount = getLoadMoreViewCount();
        int position = getHeaderLayoutCount() + mData.size();
        if (oldCount == 1 && newCount == 0) {
            notifyItemRemoved(position);
        } else if (oldCount == 0 && newCount == 1) {
            notifyItemInserted(position);
        } else if (newCount == 1 && !loadMoreText(oldStatus).equals(loadMoreText(mLoadMoreStatus))) {
            notifyItemChanged(position);
        }
    }

    private boolean isEmptyShowing() {
        return mEmptyView != null && mData.isEmpty();
    }

    private int getHeaderLayoutCount() {
        return mHeaderView == null ? 0 : 1;
    }

    private int getLoadMoreViewCount() {
        if (mLoadMoreListener == null || !mLoadMoreEnable || mData.isEmpty()) {
            return 0;
        }
        return mLoadMoreStatus == STATUS_END && mLoadMoreEndGone ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        if (isEmptyShowing()) {
            return 1;
        }
        return getHeaderLayoutCount() + mData.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmptyShowing()) {
            return TYPE_EMPTY;
        }
        if (mHeaderView != null && position == 0) {
            return TYPE_HEADER;
        }
        return position - getHeaderLayoutCount() < mData.size() ? TYPE_DATA : TYPE_LOAD_MORE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return (K) new BaseViewHolder(newContainer(parent, ViewGroup.LayoutParams.WRAP_CONTENT));
            case TYPE_EMPTY:
                return (K) new BaseViewHolder(newContainer(parent, ViewGroup.LayoutParams.MATCH_PARENT));
            case TYPE_LOAD_MORE:
                // The footer is a plain TextView with fixed wording, where the library inflates
                // its load-more view with a progress indicator.
                TextView footer = new TextView(parent.getContext());
                float density = parent.getResources().getDisplayMetrics().density;
                footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
                footer.setGravity(Gravity.CENTER);
                return (K) new BaseViewHolder(footer);
            default:
                return createBaseViewHolder(parent, mLayoutResId);
        }
    }

    private FrameLayout newContainer(ViewGroup parent, int height) {
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return container;
    }

    /** Inflates the row and builds K (the subclass's holder type) around it. */
    protected K createBaseViewHolder(ViewGroup parent, int layoutResId) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return createHolder(view);
    }

    @SuppressWarnings("unchecked")
    private K createHolder(View view) {
        Class<?> holderClass = getHolderClass();
        if (holderClass == null || holderClass == BaseViewHolder.class) {
            return (K) new BaseViewHolder(view);
        }
        try {
            Class<?> outer = holderClass.getEnclosingClass();
            Constructor<?> constructor;
            if (outer != null && !java.lang.reflect.Modifier.isStatic(holderClass.getModifiers())) {
                // an inner class: its constructor takes the enclosing adapter first
                constructor = holderClass.getDeclaredConstructor(outer, View.class);
                constructor.setAccessible(true);
                return (K) constructor.newInstance(this, view);
            }
            constructor = holderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            return (K) constructor.newInstance(view);
        } catch (ReflectiveOperationException e) {
            // Failing to build the holder throws here; the library falls back to a plain
            // BaseViewHolder.
            throw new RuntimeException("cannot create " + holderClass.getName(), e);
        }
    }

    /** K as the concrete subclass names it, found by walking up to BaseQuickAdapter. */
    private Class<?> getHolderClass() {
        Class<?> c = getClass();
        while (c != null && c != BaseQuickAdapter.class) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == BaseQuickAdapter.class) {
                Type k = ((ParameterizedType) type).getActualTypeArguments()[1];
                if (k instanceof ParameterizedType) {
                    k = ((ParameterizedType) k).getRawType();
                }
                return k instanceof Class ? (Class<?>) k : null;
            }
            c = c.getSuperclass();
        }
        return null;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_HEADER:
                putInto((FrameLayout) holder.itemView, mHeaderView);
                break;
            case TYPE_EMPTY:
                putInto((FrameLayout) holder.itemView, mEmptyView);
                break;
            case TYPE_LOAD_MORE:
                bindLoadMore((TextView) holder.itemView);
                break;
            default:
                convert(holder, getItem(position - getHeaderLayoutCount()));
                break;
        }
        autoLoadMore(position);
    }

    private void putInto(FrameLayout container, View view) {
        if (view.getParent() == container) {
            return;
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.removeAllViews();
        if (view.getLayoutParams() == null) {
            container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            container.addView(view);
        }
    }

    private void bindLoadMore(TextView footer) {
        footer.setText(loadMoreText(mLoadMoreStatus));
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLoadMoreStatus == STATUS_FAIL) {
                    setLoadMoreStatus(STATUS_LOADING, mLoadMoreEndGone);
                    mLoadMoreListener.onLoadMoreRequested();
                }
            }
        });
    }

    private static String loadMoreText(int status) {
        switch (status) {
            case STATUS_FAIL:
                return "Load failed, tap to retry";
            case STATUS_END:
                return "No more";
            default:
                return "Loading…";
        }
    }

    /**
     * Binding a row within mPreLoadNumber of the end asks for the next page, once until
     * loadMoreComplete / setNewData. The listener runs from the main looper, after the layout pass.
     */
    private void autoLoadMore(int position) {
        if (getLoadMoreViewCount() == 0 || mLoadMoreStatus != STATUS_IDLE) {
            return;
        }
        if (position < getHeaderLayoutCount() + mData.size() - mPreLoadNumber) {
            return;
        }
        mLoadMoreStatus = STATUS_LOADING;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoadMoreListener.onLoadMoreRequested();
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            // header, empty view and footer take the whole width of a grid
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_DATA ? 1 : grid.getSpanCount();
                }
            });
        }
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }
}

/*
 * Shows paged video search results for the keyword passed in the "title" extra, with
 * pull-to-refresh, load-more and a download button on each item. Each search, refresh or load-more
 * sets page and calls the presenter's four-argument initData. The answer returns through
 * getDataSuccess, showEmpty or getDataFail, which stop the spinner and use page to decide whether
 * to replace or append rows. A search from the box also stores the trimmed keyword in the records
 * history table. The download button saves the chosen VideoData and requests its video info, and
 * getVideoInfo passes both to showDownDialog.
 */
package com.braterio.app.search;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.braterio.app.R;
import com.braterio.app.base.BaseActivity;
import com.braterio.app.bean.VideoData;
import com.braterio.app.search.db.RecordSQLiteOpenHelper;
import com.braterio.app.utils.U;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseActivity<SearchPresenter> implements SearchContract.View {
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    @BindView(R.id.fl_empty)
    FrameLayout emptyView;

    private SearchResultAdapter mAdapter;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rv_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    VideoData mVideoData;

    private String titleKeywords;
    private RecordSQLiteOpenHelper helper = new RecordSQLiteOpenHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        ButterKnife.bind(this);
        titleKeywords = getIntent().getStringExtra("title");
        tvEmpty.setText(U.getResString(R.string.no_search_data));
        initToolBar(toolbar, true, "");
        etSearch.setText(titleKeywords);
        // The "title" extra must be present, because a null keyword would throw here; both
        // launches in SearchActivity pass a string.
        etSearch.setSelection(titleKeywords.length());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        initAdapter();
        initRefreshLayout();
        // The spinner is started by hand because the first load is not a swipe; getDataSuccess,
        // showEmpty and getDataFail stop it.
        mSwipeRefreshLayout.setRefreshing(true);
        mvpPresenter.initData(uid, titleKeywords, page, pageSize);

        setListener();
    }

    private void setListener() {
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    handled = true;
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) etSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(SearchResultActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    titleKeywords = etSearch.getText().toString();
                    if (TextUtils.isEmpty(titleKeywords)) {
                        U.showToast(U.getResString(R.string.input_keywords));
                        return handled;
                    }

                    // The keyword is stored once; SearchActivity redraws its history from the
                    // table when it resumes.
                    boolean hasData = hasData(titleKeywords.trim());
                    if (!hasData)
                        insertData(titleKeywords.trim());

                    // Resetting to 1 makes setData replace the list instead of appending the new
                    // results to the old keyword's rows.
                    page = 1;
                    mvpPresenter.initData(uid, titleKeywords, page, pageSize);
                    emptyView.setVisibility(View.GONE);
                }
                return handled;
            }
        });
    }


    private void initAdapter() {
        mAdapter = new SearchResultAdapter(this);
        // Load-more is requested when the list scrolls to within 3 items of its end.
        mAdapter.setPreLoadNumber(3);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(mRecyclerView);

        mAdapter.addButtonClickListener(new SearchResultAdapter.ButtonClickListener() {
            @Override
            public void download(VideoData videoData) {
                showLoading();
                // Saved because the info reply carries only YuVid entries. If two items are tapped
                // before a reply arrives, the later item is the one shown.
                mVideoData = videoData;
                mvpPresenter.getVideoInfo(videoData.getVid());
            }
        });
    }

    @Override
    protected SearchPresenter createPresenter() {
        return new SearchPresenter(this);
    }

    private void initRefreshLayout() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Load-more is turned off during a refresh so both cannot change page at once; the
                // three reply callbacks turn it back on.
                mAdapter.setEnableLoadMore(false);
                page = 1;
                mvpPresenter.initData(uid, titleKeywords, page, pageSize);
            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // page is advanced before the request; getDataFail steps it back if this load
                // fails.
                page++;
                mvpPresenter.initData(uid, titleKeywords, page, pageSize);
            }
        }, mRecyclerView);
    }


    @Override
    public void getDataSuccess(ArrayList list) {
        mSwipeRefreshLayout.setRefreshing(false);
        mAdapter.setEnableLoadMore(true);
        emptyView.setVisibility(View.GONE);
        setData(list);
    }

    private void setData(List data) {
        // A null list counts as size 0, so on a later page nothing is appended and load-more ends.
        final int size = data == null ? 0 : data.size();
        if (page == 1) {
            mAdapter.setNewData(data);
        } else {
            if (size > 0) {
                mAdapter.addData(data);
            }
        }
        // A page shorter than pageSize is the last one. With pageSize 10, page 1 returning 4 rows
        // calls loadMoreEnd(true), which hides the end footer; page 3 returning 0 rows calls
        // loadMoreEnd(false), which shows it.
        if (size < pageSize) {
            if (page == 1)
                mAdapter.loadMoreEnd(true);
            else
                mAdapter.loadMoreEnd(false);
        } else {
            // A full page means more may follow, so load-more stays armed.
            mAdapter.loadMoreComplete();
        }
    }

    /**
     * A failed search page or video info: the spinner and progress dialog go, a failed next page
     * goes back to the last page shown, and the user is told.
     */
    @Override
    public void getDataFail(String msg) {
        mSwipeRefreshLayout.setRefreshing(false);
        dismissProgressDialog();
        // A running load-more means the failed request was a next page. For example, a failed page
        // 3 sets page back to 2, so the next attempt asks for 3 again.
        if (mAdapter.isLoading()) {
            page--;
            mAdapter.loadMoreFail();
        }
        mAdapter.setEnableLoadMore(true);
        U.showToast(msg);
    }

    @Override
    public void getVideoInfo(ArrayList list) {
        // Pairs the returned info list with the item saved when its download button was tapped.
        showDownDialog(list, mVideoData);
    }

    @Override
    public void showLoading() {
        showProgressDialog(U.getResString(R.string.get_video_info));

    }

    @Override
    public void hideLoading() {

    }

    /**
     * Reached only for an empty first page, so the empty view replaces the list.
     */
    @Override
    public void showEmpty() {
        mSwipeRefreshLayout.setRefreshing(false);
        mAdapter.setEnableLoadMore(true);
        emptyView.setVisibility(View.VISIBLE);

    }

    @Override
    public void showNetError() {

    }


    /**
     * Writes to the same records table that SearchActivity reads for its history.
     */
    private void insertData(String name) {
        SQLiteDatabase db = helper.getReadableDatabase();
        db.execSQL("insert into records(name) values(?)", new Object[]{name});
        db.close();
    }


    /**
     * True when a row already holds this exact name; the cursor is closed by try-with-resources.
     */
    private boolean hasData(String name) {
        //Helper就是SQLiteOpenHelper子类
        SQLiteDatabase db = helper.getReadableDatabase();
        //使用rawQuery方法查询表

        try (Cursor cursor = db.rawQuery("select id as _id,name from records where name =?", new String[]{name})) {
            return cursor.moveToNext();
        }
    }

}

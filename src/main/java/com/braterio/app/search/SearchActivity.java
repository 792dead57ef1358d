/*
 * Search screen: a search box, hot keywords from the server, a banner ad, and a history of past
 * searches kept in the SQLite records table. onCreate asks the presenter for hot keywords, which
 * arrive in getDataSuccess and are added to wwvHistoty. onResume rebuilds the history chips in
 * wwvHot from the database. Submitting the box or tapping a hot keyword stores the trimmed text
 * once, then opens SearchResultActivity with the text in the "title" extra. Tapping the delete
 * button or long-pressing a history chip asks before removing all entries or one.
 */
package com.braterio.app.search;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.braterio.app.R;
import com.braterio.app.base.BaseActivity;
import com.braterio.app.bean.SearchKeywordEntity;
import com.braterio.app.bean.YuVid;
import com.braterio.app.search.db.RecordSQLiteOpenHelper;
import com.braterio.app.utils.U;
import com.braterio.app.widget.WordWrapView;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity<SearchPresenter> implements SearchContract.View<SearchKeywordEntity> {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.adView)
    AdView mAdView;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.ll_history)
    LinearLayout llHistory;
    @BindView(R.id.wwv_hot)
    WordWrapView wwvHot;
    @BindView(R.id.wwv_histoty)
    WordWrapView wwvHistoty;
    @BindView(R.id.iv_delete_btn)
    ImageView ivDeleteBtn;
    /**
     * All history reads and writes on this screen go through this helper; SearchResultActivity
     * uses its own helper on the same table.
     */
    private RecordSQLiteOpenHelper helper = new RecordSQLiteOpenHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        initToolBar(toolbar, true, "");

        // Asynchronous: the hot keywords come back later through getDataSuccess, or through
        // getDataFail on error.
        mvpPresenter.initData();

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // History is reloaded on every resume, so keywords stored by SearchResultActivity appear
        // when the user comes back.
        setHistoryKeywords();
    }

    private void setHistoryKeywords() {
        // Clearing first keeps repeated calls, on resume or after insert or delete, from
        // duplicating chips.
        wwvHot.removeAllViews();
        ArrayList<SearchKeywordEntity> listData = getHistorySearch();
        // An empty table hides the whole history section; one row or more shows it.
        if (listData.size() == 0) {
            llHistory.setVisibility(View.GONE);
        } else {
            llHistory.setVisibility(View.VISIBLE);
        }

        // Each stored keyword becomes a chip. A tap searches it again without writing history,
        // since the keyword is already stored. A long press offers to delete just that keyword.
        for (final SearchKeywordEntity headerBean : listData) {
            final TextView textview = new TextView(this);
            textview.setTextColor(getResources().getColor(R.color.color_21));
            textview.setTextSize(16);
            textview.setText(headerBean.hotSearchName);
            textview.setGravity(Gravity.CENTER);

            wwvHot.addView(textview);

            textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("lt---", textview.getText().toString());
                    startActivity(new Intent(SearchActivity.this, SearchResultActivity.class).putExtra("title", textview.getText().toString()));
                }
            });
            textview.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDeleteDialog(textview.getText().toString());
                    return true;
                }
            });
        }

    }

    private void setListener() {

        ivDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // null tells showDeleteDialog to clear the whole history rather than one keyword.
                showDeleteDialog(null);
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // Only the search action is consumed; any other action returns false so the
                // default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    handled = true;
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) etSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(SearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    String keywords = etSearch.getText().toString();
                    // Only a zero-length box is rejected. A box of spaces passes this check and is
                    // stored trimmed to an empty string.
                    if (TextUtils.isEmpty(keywords)) {
                        U.showToast(U.getResString(R.string.input_keywords));
                        return handled;
                    }
                    // History is matched and stored on the trimmed text, but the untrimmed text is
                    // what goes to the result screen. For example, " cats " is stored as "cats"
                    // and searched as " cats ".
                    boolean hasData=hasData(keywords.trim());
                    if(!hasData){
                        insertData(keywords.trim());
                        setHistoryKeywords();
                    }
                    startActivity(new Intent(SearchActivity.this, SearchResultActivity.class).putExtra("title", keywords));

                }
                return handled;
            }
        });

    }

    @Override
    protected SearchPresenter createPresenter() {
        return new SearchPresenter(this);
    }

    /**
     * keywords null means delete every row; otherwise every row whose name equals keywords is
     * deleted. Either way the chips are redrawn after Ok, and Cancel changes nothing.
     */
    private void showDeleteDialog(final String keywords) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(SearchActivity.this);
        if (keywords != null) {
            normalDialog.setMessage(U.getResString(R.string.delete_keyword));
        } else {
            normalDialog.setMessage(U.getResString(R.string.delete_all_keywords));
        }
        normalDialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (keywords != null) {
                            delete(keywords);
                        } else
                            deleteData();
                        setHistoryKeywords();
                    }
                });
        normalDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        // 显示
        normalDialog.show();
    }


    /**
     * Hot keywords are appended to wwvHistoty without clearing it first. Tapping one adds it to
     * history if absent, redraws the history, and then opens the results.
     */
    @Override
    public void getDataSuccess(ArrayList<SearchKeywordEntity> list) {
        for (final SearchKeywordEntity headerBean : list) {
            final TextView textview = new TextView(this);
            textview.setTextColor(getResources().getColor(R.color.color_21));
            textview.setTextSize(16);
            textview.setText(headerBean.hotSearchName);
            textview.setGravity(Gravity.CENTER);

            wwvHistoty.addView(textview);

            textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("lt---", textview.getText().toString());

                    boolean hasData = hasData(textview.getText().toString().trim());
                    if (!hasData) {
                        insertData(textview.getText().toString().trim());
                        setHistoryKeywords();
                    }
                    startActivity(new Intent(SearchActivity.this, SearchResultActivity.class).putExtra("title", textview.getText().toString()));
                }
            });
        }

    }

    /**
     * With these callbacks empty, a failed hot-keyword request leaves that section blank with no
     * message.
     */
    @Override
    public void getDataFail(String msg) {

    }

    @Override
    public void getVideoInfo(ArrayList<YuVid> list) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showNetError() {

    }

    /**
     * The value is bound through ?, so quotes in a keyword need no escaping.
     */
    private void insertData(String name) {
        SQLiteDatabase db = helper.getReadableDatabase();
        db.execSQL("insert into records(name) values(?)", new Object[]{name});
        db.close();
    }


    /**
     * True when at least one row has exactly this name. The cursor is closed by try-with-resources
     * even though the method returns from inside the block.
     */
    private boolean hasData(String name) {
        //Helper就是SQLiteOpenHelper子类
        SQLiteDatabase db = helper.getReadableDatabase();
        //使用rawQuery方法查询表

        try (Cursor cursor = db.rawQuery("select id as _id,name from records where name =?", new String[]{name})) {
            return cursor.moveToNext();
        }
    }

    /**
     * Returns every row as a SearchKeywordEntity. Column index 1 is read as the keyword, so name
     * must be the table's second column. With no ORDER BY, the order is whatever SQLite returns,
     * and an empty table gives an empty list because isAfterLast is already true.
     */
    public ArrayList<SearchKeywordEntity> getHistorySearch() {
        SQLiteDatabase db = helper.getReadableDatabase();
        ArrayList<SearchKeywordEntity> list = new ArrayList<>();
        SearchKeywordEntity searchKeywordEntity;

        String sql = "SELECT * FROM   records  WHERE 1=1";

        Cursor result = db.rawQuery(sql, null);
        result.moveToFirst();
        while (!result.isAfterLast()) {

            searchKeywordEntity = new SearchKeywordEntity();

            searchKeywordEntity.hotSearchName = (result.getString(1));

            list.add(searchKeywordEntity);
            result.moveToNext();
        }
        result.close();
        db.close();
        return list;
    }

    /**
     * Removes every history row; setHistoryKeywords then hides the history section.
     */
    private void deleteData() {
        SQLiteDatabase db = helper.getReadableDatabase();
        db.execSQL("delete from records");
        db.close();
    }

    /**
     * Deletes all rows with this exact name, duplicates included.
     */
    public void delete(String name) {
        SQLiteDatabase db = helper.getReadableDatabase();
        db.execSQL("delete from records where name=?", new Object[]{name});
        db.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}

/*
 * Base activity that creates its presenter in onCreate and detaches it in onDestroy, turns a
 * Toolbar into the action bar and maps the up arrow to a back press. It also holds helpers the
 * screens share: a single progress dialog field, dp-to-pixel rounding, keyboard hiding, starting
 * the sign-in flow, and building a YuBean from a VideoData for the download-choice dialog.
 * Subclasses must implement createPresenter and may return null.
 */
package com.braterio.app.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.firebase.ui.auth.AuthUI;
import com.braterio.app.R;
import com.braterio.app.bean.VideoData;
import com.braterio.app.bean.YuBean;
import com.braterio.app.bean.YuVid;
import com.braterio.app.main.webfragment.FragmentDialog2;
import com.braterio.app.user.UserManager;

import java.util.ArrayList;

/**
 * Base for the activities: creates the presenter before the subclass sets its content view,
 * sets up the toolbar, and shares the progress dialog, sign-in and download dialog.
 */
public abstract class BaseActivity<P extends BasePresenter> extends AppCompatActivity {
    /**
     * Request code for the sign-in activity; onActivityResult overrides compare against this
     * value.
     */
    protected static final int RC_SIGN_IN = 123;

    protected P mvpPresenter;
    /**
     * Read once when the activity object is constructed, so a sign-in or sign-out during the
     * activity's life does not change it.
     */
    public String uid = UserManager.getInstance().userData.getUid();
    /**
     * Paging state for subclasses that load lists: page starts at 1 with 10 items per page.
     */
    public int page = 1;
    public int pageSize = 10;
    /**
     * Holds only the latest dialog, because each showProgressDialog call replaces it;
     * dismissProgressDialog therefore closes only the most recent one.
     */
    public ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mvpPresenter = createPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // createPresenter may return null.
        if (mvpPresenter != null) {
            mvpPresenter.detachView();
        }
    }

    protected abstract P createPresenter();

    public void initToolBar(Toolbar toolbar, boolean showHomeAsUp, String title) {
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar above, so this
        // order is required.
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes back; HomeActivity overrides this to open its drawer.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public ProgressDialog showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();
        return progressDialog;
    }

    public ProgressDialog showProgressDialog(CharSequence message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.show();
        return progressDialog;
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public int dip2Px(float dipValue) {
        float m = getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so the result rounds to nearest; e.g. 15 dp at density 1.5 is
        // 22.5, plus 0.5 gives 23.
        return (int) (dipValue * m + 0.5f);
    }

    public void hideKeyboard() {
        // With no focused view there is no window token to pass, so nothing is hidden.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Starts the sign-in screen; the result comes back with request code RC_SIGN_IN.
     */
    public void toLogin() {
        startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder().build(), RC_SIGN_IN);
    }

    /**
     * Shows the download variants of videoData, as HotFragment does for its rows.
     */
    public void showDownDialog(ArrayList<YuVid> yuVids, VideoData videoData) {
        // Closes any open progress dialog before the choice dialog appears.
        dismissProgressDialog();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Looked up first so a previous dialog with the same tag is removed in the same
        // transaction, leaving at most one on screen.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("basicDialog");
        YuBean yuBean = new YuBean();
        yuBean.setTitle(videoData.getTitle());
        yuBean.setIcon(videoData.getVideoImage());
        yuBean.setId(videoData.getVid());
        yuBean.setTime(videoData.getTime());
        // audioUrl first, videoUrl when there is none
        for (YuVid yuVid : yuVids) {
            if (!TextUtils.isEmpty(yuVid.audioUrl)) {
                // This writes url into the caller's YuVid objects, so anyone else holding the list
                // sees the change.
                yuVid.url = yuVid.audioUrl;
            } else {
                yuVid.url = yuVid.videoUrl;
            }
        }
        yuBean.setVidList(yuVids);
        FragmentDialog2 fragmentDialog2 = new FragmentDialog2(DialogFragment.STYLE_NO_TITLE, yuBean);
        if (prev != null) {
            ft.remove(prev);
        }
        // show adds the dialog and commits ft, which also carries the removal of prev.
        fragmentDialog2.show(ft, "basicDialog");
    }
}

/*
 * Shows the cached UserManager profile as a circular avatar and a name, and lets the user edit the
 * name or log out. Editing opens EditNameActivity for a result. When any result returns, the
 * cached name is shown again and the id, name and avatar go to the presenter's uploadUser. Logout
 * clears the cache, signs out of Firebase and closes the screen.
 */
package com.braterio.app.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.braterio.app.R;
import com.braterio.app.base.BaseActivity;
import com.braterio.app.main.HomePresenter;

public class ProfileActivity extends BaseActivity<HomePresenter> {

    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.ll_edit_btn)
    LinearLayout llEditBtn;
    @BindView(R.id.btn_logout)
    Button btnLogout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ButterKnife.bind(this);
        initToolBar(toolbar, true, "Profile");

        updateUI(UserManager.getInstance().userData);
    }

    @Override
    protected HomePresenter createPresenter() {
        // The presenter is built with null as its argument, and this screen calls only uploadUser
        // on it.
        return new HomePresenter(null);
    }

    @OnClick({R.id.btn_logout, R.id.ll_edit_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_logout:
                UserManager.getInstance().logout();
                // Redraws with the cleared data, the name "Login" and the default avatar, just
                // before the screen finishes.
                updateUI(UserManager.getInstance().userData);
                finish();
                break;
            case R.id.ll_edit_btn:

                // The shown name is sent as the extra that fills the edit field; request code 13
                // is not checked on return.
                startActivityForResult(new Intent(this, EditNameActivity.class).putExtra("userName", tvName.getText().toString())
                        , 13);
                break;
        }
    }


    private void updateUI(UserData user) {
        if (TextUtils.isEmpty(user.getHeadIcon())) {
            // Writes the default avatar's resource id, as a string, back into the shared UserData,
            // so the cache keeps that value afterwards.
            user.setHeadIcon(String.valueOf(R.mipmap.ic_avatar));
        }
        // The memory cache is skipped, so each call loads through Glide's disk cache, which keeps
        // both the source and the transformed data.
        Glide.with(this)
                .load(user.getHeadIcon())
                .asBitmap()
                .placeholder(R.mipmap.ic_avatar)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(ivIcon) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Overrides the default bitmap setter so the avatar is drawn clipped to a
                        // circle.
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        ivIcon.setImageDrawable(circularBitmapDrawable);
                    }
                });
        tvName.setText(user.getUserName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request and result code, so a canceled edit still shows and uploads the
        // unchanged cached name.
        super.onActivityResult(requestCode, resultCode, data);
        UserData userData = UserManager.getInstance().userData;
        tvName.setText(userData.getUserName());
        mvpPresenter.uploadUser(userData.getUid(),userData.getUserName(),userData.getHeadIcon());
    }
}

/*
 * Shows a splash screen while an interstitial ad loads, then leaves for either the first-run guide
 * or the home screen at most once. The ad listener decides when: an ad is shown only if it loaded
 * within 3 seconds of onCreate, and otherwise a late load, a failed load or closing the ad calls
 * go2MainActivity. The navigated flag stops those callbacks from starting two screens. onCreate
 * also stores the display size in preferences and, when no cached tag bounds exist, fetches
 * per-type index values.
 */
package com.braterio.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lzy.okhttputils.OkHttpUtils;
import com.braterio.app.base.BaseActivity;
import com.braterio.app.base.BasePresenter;
import com.braterio.app.bean.BaseEntity;
import com.braterio.app.bean.VidIndexEntity;
import com.braterio.app.main.HomeActivity;
import com.braterio.app.retrofit.BeanCallBack;
import com.braterio.app.user.UserManager;
import com.braterio.app.utils.U;

import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

public class LaunchActivity extends BaseActivity {

    @BindView(R.id.iv_splash)
    ImageView ivSplash;
    @BindView(R.id.btn_go)
    Button btnGo;
    private CountDownTimer countDownTimer;
    private InterstitialAd mInterstitialAd;
    /**
     * Set on the first go2MainActivity call, so any later ad callback does nothing.
     */
    private boolean navigated= false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Captured before the ad request so onAdLoaded can measure load time; it is final because
        // the anonymous listener reads it.
        final   long startTime = System.currentTimeMillis();
        ButterKnife.bind(this);

        //全屏广告
        mInterstitialAd = new InterstitialAd(LaunchActivity.this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        //插屏广告监听
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(){
                // Example: an ad ready at 1200 ms is shown, and navigation waits for onAdClosed;
                // one ready at 3500 ms is skipped and navigation happens at once.
                if (System.currentTimeMillis() - startTime < 3000 ) {
                    mInterstitialAd.show();
                }else {
                    go2MainActivity();
                }
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                go2MainActivity();
            }
            @Override
            public void onAdOpened() {
            }
            @Override
            public void onAdLeftApplication() {
            }
            @Override
            public void onAdClosed() {
                go2MainActivity();
            }
        });

        //保存屏幕信息
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Raw pixel size of the default display, stored under the keys width and height.
        U.savePreferences("width",width);
        U.savePreferences("height",height);

        //获取首页间隔vid
        String vidMin=U.getPreferences("tagMin1",null);
        String vidMax=U.getPreferences("tagMax3",null);
        // The fetch runs only when neither tagMin1 nor tagMax3 has been stored yet.
        if(vidMin==null&&vidMax==null) {
            getIndexes();
        }
    }

    private void getIndexes(){
        String url = "http://api.example/api.php/Index/getIndxes/";
        // Each returned entry yields vidIndexMax - 350 + a random 0..299, saved under "type" + its
        // type. Example: 10000 gives a value from 9650 to 9949. parseInt throws on a non-numeric
        // vidIndexMax.
        OkHttpUtils.get(url).execute(new BeanCallBack<BaseEntity<VidIndexEntity>>() {
            @Override
            public void onSuccess(BaseEntity<VidIndexEntity> listData, Call call, Response response) {
                  for(VidIndexEntity vidIndexEntity:listData.data){
                        int vidMax = Integer.parseInt(vidIndexEntity.vidIndexMax);
                        int temp = new Random().nextInt(300);
                        int value =vidMax-350+temp;
                        U.savePreferences("type"+vidIndexEntity.type,value+"");
                        }
                    }
        });
    }

    private void go2MainActivity() {
        if (!navigated) {
            navigated = true;
            //自动登录
            UserManager.getInstance().autoLogin();
            // Defaults to true, so a fresh install opens WelcomeActivity; WelcomeActivity writes
            // false once its last-page text is tapped.
            boolean firstIn = U.getPreferences("FirstIn", true);
            if (firstIn) {//首次进应用，进入引导页面
                Intent mIntent = new Intent(LaunchActivity.this, WelcomeActivity.class);
                startActivity(mIntent);
            } else {
                Intent mIntentToMain = new Intent(LaunchActivity.this, HomeActivity.class);
                startActivity(mIntentToMain);//非首次进入应用，进入应用主页面
            }
            // Finishing removes the splash, so Back from the next screen does not return here.
            finish();
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        // This screen uses no presenter.
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}

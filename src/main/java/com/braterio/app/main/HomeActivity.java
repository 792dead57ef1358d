/*
 * Runs the app's main screen, switching between a four-page channel pager and a set of web
 * fragments kept in one container and keyed by page_tag. onCreate builds the toolbar, drawer, tab
 * strip, pager and first web fragment in a fixed order, then requests permissions, checks the
 * server for a newer version and logs a signing-key hash. Drawer buttons call startWebView and
 * changeShowNowFragment, which reuse a fragment found by tag or add a new one. EventBus events
 * drive the download badge, and lifecycle, back and configuration calls are passed on to the
 * shared VideoPlayerManager.
 */
package com.braterio.app.main;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import chuangyuan.ycj.videolibrary.video.ManualPlayer;
import chuangyuan.ycj.videolibrary.video.VideoPlayerManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.lzy.okhttputils.OkHttpUtils;
import com.braterio.app.R;
import com.braterio.app.base.BaseActivity;
import com.braterio.app.base.BaseFragment;
import com.braterio.app.bean.BaseModel;
import com.braterio.app.bean.EventBean;
import com.braterio.app.bean.VersionEntity;
import com.braterio.app.down.FBDownLoadManager;
import com.braterio.app.download.DownloadActivity;
import com.braterio.app.main.view.HotFragment;
import com.braterio.app.main.view.MusicFragment;
import com.braterio.app.main.webfragment.FbFragment;
import com.braterio.app.main.webfragment.InsFragment;
import com.braterio.app.main.webfragment.TwFragment;
import com.braterio.app.main.webfragment.WebBaseFragment;
import com.braterio.app.main.webfragment.YtbFragment;
import com.braterio.app.retrofit.BeanCallBack;
import com.braterio.app.search.SearchActivity;
import com.braterio.app.user.ProfileActivity;
import com.braterio.app.user.UserData;
import com.braterio.app.user.UserManager;
import com.braterio.app.utils.U;
import com.braterio.app.view.BadgeView;
import com.braterio.app.widget.viewpager_indicator.ColorTransitionPagerTitleView;
import com.braterio.app.widget.viewpager_indicator.CommonNavigator;
import com.braterio.app.widget.viewpager_indicator.CommonNavigatorAdapter;
import com.braterio.app.widget.viewpager_indicator.IPagerIndicator;
import com.braterio.app.widget.viewpager_indicator.IPagerTitleView;
import com.braterio.app.widget.viewpager_indicator.LinePagerIndicator;
import com.braterio.app.widget.viewpager_indicator.MagicIndicator;
import com.braterio.app.widget.viewpager_indicator.SimplePagerTitleView;
import com.braterio.app.widget.viewpager_indicator.ViewPagerHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main screen. It shows either the four-tab channel pager (llContent) or one web fragment inside
 * web_frag, never both. The drawer switches between them, and web fragments report full-screen
 * changes back through onFullScreen.
 */
public class HomeActivity extends BaseActivity<HomePresenter> implements WebBaseFragment.FullScreenListener {

    /**
     * Titles are resolved once, when the class loads, and their order must match the fragments
     * list in initData (types "1" to "4"). The tab strip reads mDataList and the pager reads that
     * list, so tab index and page index refer to the same channel.
     */
    private static final String[] CHANNELS = new String[]{U.getResString(R.string.hot), U.getResString(R.string.music), U.getResString(R.string.games), U.getResString(R.string.news)};
    /**
     * Arrays.asList gives a fixed-size list backed by CHANNELS, so getCount in the indicator
     * adapter always returns 4.
     */
    private List<String> mDataList = Arrays.asList(CHANNELS);
    private DrawerLayout mDrawerLayout;
    private ImageView ivIcon;
    private TextView tvHomeBtn;
    private TextView tvInstagramBtn;
    private TextView tvTwitterBtn;
    private TextView tvYoutubeBtn;
    private TextView tvFaceBookBtn;

    private ViewPager mViewPager;
    /**
     * The pager page that scrollToTop targets. initData sets it to the first page and
     * onPageSelected replaces it on every page change.
     */
    private BaseFragment currentFragment;
    private TextView tvName;
    /**
     * Created in initToolbar but attached to the download icon only in onResume; changeDownloadNum
     * toggles its visibility and text.
     */
    private BadgeView badgeView;


    /**
     * Container for the web fragments. startWebView shows it and hides llContent; the home drawer
     * button does the reverse.
     */
    @BindView(R.id.web_frag)
    FrameLayout webFragment;
    @BindView(R.id.ll_content2)
    LinearLayout llContent;
    private FragmentManager fragmentManager;
    private static final String TWITTER_TAG = "twitter";
    private static final String YOUTUBE_TAG = "youtube";
    private static final String FACEBOOK_TAG = "facebook";
    private static final String INSTAGRAM_TAG = "instagram";

    private static final String CURRENT_FILTERING_KEY = "CURRENT_FILTERING_KEY";

    private static int nowposition = 0;

    /**
     * The web fragment currently shown in web_frag. changeShowNowFragment hides it when another
     * tag is chosen, and onKeyDown sends back presses to it while the pager is hidden.
     */
    private WebBaseFragment nowfragment;
    /**
     * Serves both as the FragmentManager tag and as the key getFragment uses to pick the fragment
     * class. Its starting value is the tag that initFragment loads first.
     */
    private String page_tag = FACEBOOK_TAG;
    /**
     * Request codes let onRequestPermissionsResult tell the two permission requests apart.
     */
    private static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 152;
    private static final int REQUEST_PERMISSION_READ_PHONE_STATE = 153;
    private Toolbar toolbar;
    @BindView(R.id.vg)
    FrameLayout flAdvg;
    long startTime;
    /**
     * Filled by getPackageInfo and compared with the server's code in checkVersion; it stays 0 if
     * the package lookup fails.
     */
    private int versionCode;
    private String versionName;

    //判断是否新版本
    private void checkVersion(final boolean check) {
        // Posts to the version endpoint and parses the reply into BaseModel<VersionEntity>. The
        // check flag is false for the silent startup call and true for the drawer's version
        // button, which adds an "up to date" toast.
        String url = "http://update.example/api.php/Index/getVersion";
        OkHttpUtils
                .post(url)
                .execute(new BeanCallBack<BaseModel<VersionEntity>>() {

                    @Override
                    public void onSuccess(BaseModel<VersionEntity> versionEntityBaseModel, Call call, Response response) {
                        // Closes the progress dialog that the version button opens before the
                        // result is shown.
                        dismissProgressDialog();
                        // Only a state code of "0" leads to any action; a reply with any other
                        // code does nothing.
                        if (versionEntityBaseModel.stateCode.equals("0")) {
                            // The server sends versionCode as a string. Example: server "12"
                            // against installed 11 opens the update dialog, while "11" against 11
                            // goes to the else branch. A non-numeric string would make parseInt
                            // throw NumberFormatException.
                            if (Integer.parseInt(versionEntityBaseModel.data.versionCode) > versionCode) {
                                showUpdateDialog(versionEntityBaseModel.data);
                            } else {
                                if (check)
                                    U.showToast(U.getResString(R.string.latest_version));
                            }
                        }
                    }
                });
    }

    private void showUpdateDialog(VersionEntity data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);     //先得到构造器
        builder.setTitle(U.getResString(R.string.update_message)); //设置标题
        // Version name and release notes are joined with a newline, e.g. "2.0" then "Bug fixes" on
        // the next line.
        builder.setMessage(data.versionName + "\n" + data.updateContent); //设置内容
        builder.setNegativeButton(U.getResString(R.string.no_thanks), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(U.getResString(R.string.try_it), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = builder.create();      //生成最终的对话框
        alert.show();
    }


    /**
     * Order matters here. initToolbar sets toolbar, mViewPager and badgeView, which the later
     * steps use. getPackageInfo fills versionName before initDrawer prints it. initData sets
     * currentFragment before any toolbar or tab tap can call scrollToTop.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        initToolbar();
        getPackageInfo();
        initDrawer();
        initMagicIndicator();
        initData();
        initFragment();
        checkSDCardPermission();
        checkVersion(false);
        getFbHashKey();

    }

    /**
     * Takes a SHA digest of each certificate the package is signed with, Base64-encodes it and
     * writes it to the log. Base64.DEFAULT appends a newline to each encoded value.
     */
    private void getFbHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Writes one log line per signature, so a package with several signers produces
            // several hashes.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.e("lt---", "KeyHash===" + keyHash);
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    /**
     * Sets up the fields that the later onCreate steps use: toolbar, mViewPager, mDrawerLayout and
     * badgeView. The ActionBar is used without a null check, so this relies on initToolBar having
     * installed the toolbar as the action bar.
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        mViewPager = findViewById(R.id.view_pager);
        initToolBar(toolbar, true, "Quick Video");
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_ffc107));
        ActionBar ab = getSupportActionBar();
        // Replaces the up arrow with a menu icon. Its taps arrive as android.R.id.home in
        // onOptionsItemSelected, which opens the drawer.
        ab.setHomeAsUpIndicator(R.mipmap.toolbars_menu);
        ab.setDisplayHomeAsUpEnabled(true);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        badgeView = new BadgeView(this);
    }

    /**
     * Fills the navigation header, which holds every drawer button, and wires their clicks. The
     * header is stretched to the screen height minus 100 px; for example, a 1920 px tall display
     * gives 1820 px.
     */
    private void initDrawer() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int max_y = dm.heightPixels;
        NavigationView navigationView = findViewById(R.id.nav_view);
        View view = navigationView.getHeaderView(0);
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = max_y - 100;
        view.setLayoutParams(params);

        ivIcon = view.findViewById(R.id.iv_icon);
        tvName = view.findViewById(R.id.tv_name);
        tvHomeBtn = view.findViewById(R.id.tv_home_btn);
        tvInstagramBtn = view.findViewById(R.id.tv_instagram_btn);
        tvTwitterBtn = view.findViewById(R.id.tv_twitter_btn);
        tvYoutubeBtn = view.findViewById(R.id.tv_youtobe_btn);
        tvFaceBookBtn = view.findViewById(R.id.tv_facebook_btn);

        TextView tvVersion = view.findViewById(R.id.tv_version_btn);
        // versionName comes from getPackageInfo, which runs earlier in onCreate. If that lookup
        // failed, string concatenation prints "V null".
        tvVersion.setText("V " + versionName);

        // Header taps depend on UserManager's beLogin flag: logged-out users go to toLogin and
        // logged-in users open ProfileActivity.
        view.findViewById(R.id.fl_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserManager.getInstance().beLogin) {
                    toLogin();
                } else {
                    startActivity(new Intent(HomeActivity.this, ProfileActivity.class));
                }
            }
        });

        // Returns to the pager by swapping the visibility of the two containers. The current web
        // fragment stays added and keeps its state in the hidden container.
        tvHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSlideMenuDefault(tvHomeBtn);
                llContent.setVisibility(View.VISIBLE);
                webFragment.setVisibility(View.GONE);
                mDrawerLayout.closeDrawers();
            }
        });

        // Each web button follows the same order: highlight itself, show the web container, switch
        // fragments, close the drawer. Tapping the tag already shown only changes visibility,
        // because changeShowNowFragment does nothing for an unchanged tag.
        tvInstagramBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSlideMenuDefault(tvInstagramBtn);
                startWebView();
                changeShowNowFragment(INSTAGRAM_TAG);
                mDrawerLayout.closeDrawers();
            }
        });

        tvTwitterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSlideMenuDefault(tvTwitterBtn);
                startWebView();
                changeShowNowFragment(TWITTER_TAG);
                mDrawerLayout.closeDrawers();
            }
        });

        tvYoutubeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSlideMenuDefault(tvYoutubeBtn);
                startWebView();
                changeShowNowFragment(YOUTUBE_TAG);
                mDrawerLayout.closeDrawers();
            }
        });

        view.findViewById(R.id.tv_facebook_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSlideMenuDefault(tvFaceBookBtn);
                startWebView();
                changeShowNowFragment(FACEBOOK_TAG);
                mDrawerLayout.closeDrawers();
            }
        });
        // The manual check shows a progress dialog first; checkVersion(true) dismisses it and
        // shows a toast when no update exists.
        view.findViewById(R.id.tv_version_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.closeDrawers();
                showProgressDialog();
                checkVersion(true);
            }
        });
        // Tapping the toolbar scrolls the current pager page to the top, even while the web
        // container is showing.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("lt---", "ssssssssssssssssssssssssssssssssssss");
                currentFragment.scrollToTop();
            }
        });
    }

    //获取当前应用版本信息
    private void getPackageInfo() {
        // On NameNotFoundException the fields keep their defaults: versionName stays null and
        // versionCode stays 0, so any positive server code would offer an update.
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected HomePresenter createPresenter() {
        return new HomePresenter(null);
    }

    /**
     * Resets all five drawer buttons to color_21, then marks the chosen one with color_ffc107, the
     * same pair of colours the tab titles use.
     */
    private void setSlideMenuDefault(TextView textView) {
        tvHomeBtn.setTextColor(getResources().getColor(R.color.color_21));
        tvInstagramBtn.setTextColor(getResources().getColor(R.color.color_21));
        tvTwitterBtn.setTextColor(getResources().getColor(R.color.color_21));
        tvYoutubeBtn.setTextColor(getResources().getColor(R.color.color_21));
        tvFaceBookBtn.setTextColor(getResources().getColor(R.color.color_21));

        textView.setTextColor(getResources().getColor(R.color.color_ffc107));
    }

    /**
     * Builds the tab strip with one title view per channel and an underline indicator.
     * ViewPagerHelper.bind then makes the strip follow the pager's scroll and selection.
     */
    private void initMagicIndicator() {
        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator1);
        magicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles across the strip's width; since every title has weight
        // 1.5, all four get equal widths.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setTextSize(16f);
                simplePagerTitleView.getPaint().setFakeBoldText(true);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.color_21));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.color_ffc107));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the tab that is already selected scrolls that page to the top.
                        // Any other tab only moves the pager, and onPageSelected then updates
                        // currentFragment.
                        if (mViewPager.getCurrentItem() == index) {
                            currentFragment.scrollToTop();
                        } else {
                            mViewPager.setCurrentItem(index);
                        }
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(getResources().getColor(R.color.color_ffc107));
                return indicator;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1.5f;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    /**
     * Creates the four channel pages, which alternate between HotFragment and MusicFragment and
     * differ by their type string "1" to "4". currentFragment is set by hand because
     * onPageSelected does not fire for the initial page.
     */
    private void initData() {
        final List<Fragment> fragments = new ArrayList<>();

        HotFragment hotFragment = new HotFragment();
        hotFragment.setType("1");
        fragments.add(hotFragment);
        currentFragment = hotFragment;
        MusicFragment musicFragment = new MusicFragment();
        musicFragment.setType("2");
        fragments.add(musicFragment);
        HotFragment gameFg = new HotFragment();
        gameFg.setType("3");
        fragments.add(gameFg);
        MusicFragment newsFg = new MusicFragment();
        newsFg.setType("4");
        fragments.add(newsFg);

        // A limit of 4 is more than the 3 pages that can sit beside the current one, so all pages
        // stay created while the user swipes.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            // Overriding destroyItem without calling super stops the adapter from detaching pages
            // that leave the offscreen range.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.e("lt---", "positiong===" + position);
                currentFragment = (BaseFragment) fragments.get(position);
                // Pauses the shared player on every page change, so video from the page being left
                // stops playing.
                VideoPlayerManager.getInstance().onPause();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * EventBus delivers this on the main thread, where it is safe to change the badge.
     * initFragment registers the activity and onDestroy unregisters it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBean eventBean) {
        Log.e("TGA", "TTTTTTTTT");
        changeDownloadNum(eventBean);
    }

    /**
     * A count of 0 or less hides the badge. Example: num 3 shows "3", and -999 is replaced by the
     * live size of FBDownLoadManager's downloading list before the check.
     */
    private void changeDownloadNum(EventBean eventBean) {
        int size = eventBean.getNum();

        // -999 asks for the current number of running downloads
        if (size == -999) {
            size = FBDownLoadManager.getDownLoading().size();
        }
        Log.e("TGA", "size=" + size);
        if (size <= 0) {
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(size + "", TextView.BufferType.NORMAL);
        }
    }

    /**
     * Registers for download events, then seeds the badge with a -999 event so it matches the
     * current downloads. fragmentManager must be set before getFragmentByTag runs, and nowfragment
     * is still null here, so no stopLoading call happens.
     */
    private void initFragment() {
        EventBus.getDefault().register(this);
        changeDownloadNum(new EventBean(-999));
        fragmentManager = getSupportFragmentManager();
        nowfragment = getFragmentByTag();

        fragmentManager
                .beginTransaction()
                .show(nowfragment)
                .commit();
    }


    /**
     * Maps page_tag to a new fragment of the matching class and attaches this activity as its
     * full-screen listener, so the fragment can hide or show the toolbar through onFullScreen.
     */
    private WebBaseFragment getFragment() {
        WebBaseFragment fragment = null;
        switch (page_tag) {
            case FACEBOOK_TAG:
                fragment = new FbFragment();
                break;
            case TWITTER_TAG:
                fragment = new TwFragment();
                break;
            case INSTAGRAM_TAG:
                fragment = new InsFragment();
                break;
            case YOUTUBE_TAG:
                fragment = new YtbFragment();
                break;
        }
        fragment.setFullScreenListener(this);
        return fragment;
    }

    /**
     * Stops loading in the outgoing fragment, then reuses the fragment already registered under
     * page_tag, restarting its loading, or creates one and adds it to web_frag. Either way,
     * page_tag must be set to the target tag before this is called.
     */
    private WebBaseFragment getFragmentByTag() {
        if (nowfragment != null) {
            nowfragment.stopLoading();
        }
        WebBaseFragment fragment = (WebBaseFragment) fragmentManager.findFragmentByTag(page_tag);
        if (fragment == null) {
            fragment = getFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.web_frag, fragment, page_tag)
                    .commit();
        } else {
            // A fragment restored with this activity lost the listener that getFragment sets.
            fragment.setFullScreenListener(this);
            fragment.startLoading();
        }
        return fragment;
    }


    /**
     * The order matters: getFragmentByTag still sees the old nowfragment and stops its loading,
     * the transaction hides it and shows the new one, and only then is nowfragment replaced. A
     * repeated tag skips all of this.
     */
    private void changeShowNowFragment(String tag) {
        if (!page_tag.equals(tag)) {
            page_tag = tag;
            WebBaseFragment fragment = getFragmentByTag();
            fragmentManager.beginTransaction()
                    .hide(nowfragment)
                    .show(fragment)
                    .commit();
            nowfragment = fragment;
        }
    }

    private void startWebView() {
        llContent.setVisibility(View.GONE);
        webFragment.setVisibility(View.VISIBLE);
    }


    /**
     * The home item is the menu icon set in initToolbar; it opens the drawer from the start edge
     * and consumes the event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                mDrawerLayout.openDrawer(Gravity.START);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }


    @Override
    public void onPause() {
        Log.d("lt---", "onPause");
        super.onPause();
        // Pauses the shared video player after the activity itself has paused.
        VideoPlayerManager.getInstance().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the drawer header from UserManager on every resume, so login changes made
        // while another screen was on top show up here. userData is used without a null check.
        updateUI(UserManager.getInstance().userData);
        // Attaches the badge to the toolbar's download icon on each resume.
        badgeView.setTargetView(toolbar.findViewById(R.id.iv_downLoad_btn));
        VideoPlayerManager.getInstance().onResume();

    }

    @Override
    public void onDestroy() {
        // Releases the shared player before the activity is torn down; the unregister below pairs
        // with the register in initFragment.
        VideoPlayerManager.getInstance().onDestroy();
        super.onDestroy();
        Log.d("lt---", "耗时：" + (System.currentTimeMillis() - startTime));
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The player receives the new configuration, for example after a rotation, before the
        // activity handles it.
        VideoPlayerManager.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // The activity finishes only when the player's onBackPressed returns true.
        if (VideoPlayerManager.getInstance().onBackPressed()) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For request code 10 with an OK result, a returned isEnd of false means playback did not
        // finish, so the shared player seeks to the returned currPosition (0 if the extra is
        // missing).
        if (requestCode == 10 && resultCode == RESULT_OK && data != null) {
            boolean isEnd = data.getBooleanExtra("isEnd", false);
            if (!isEnd) {
                long currPosition = data.getLongExtra("currPosition", 0L);
                ManualPlayer manualPlayer = VideoPlayerManager.getInstance().getVideoPlayer();
                if (manualPlayer != null) {
                    manualPlayer.setPosition(currPosition);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
        // RC_SIGN_IN is inherited from BaseActivity. On success, the signed-in user is saved, the
        // header is refreshed, and uid, display name and photo URL are passed to the presenter's
        // uploadUser.
        if (requestCode == RC_SIGN_IN) {
            IdpResponse.fromResultIntent(data);

            // Successfully signed in
            if (resultCode == RESULT_OK) {
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                UserManager.getInstance().saveUser(currentUser);
                updateUI(UserManager.getInstance().userData);
                // photoUrl stays null when the account has no photo, and that null is what
                // uploadUser receives.
                String photoUrl = null;
                if (null != currentUser.getPhotoUrl()) {
                    photoUrl = currentUser.getPhotoUrl().toString();
                }
                mvpPresenter.uploadUser(currentUser.getUid(), currentUser.getDisplayName(), photoUrl);
            }
        }
    }

    /**
     * An empty head icon loads the bundled avatar. Otherwise the URL is loaded with that avatar as
     * placeholder and error image, bypassing the memory cache but caching on disk, and setResource
     * crops the bitmap to a circle. The user name is set in both cases.
     */
    private void updateUI(UserData user) {
        if (TextUtils.isEmpty(user.getHeadIcon())) {
            Glide.with(this).load(R.mipmap.ic_avatar).asBitmap().into(ivIcon);
        } else {
            Glide.with(this)
                    .load(user.getHeadIcon())
                    .asBitmap()
                    .placeholder(R.mipmap.ic_avatar)
                    .error(R.mipmap.ic_avatar)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new BitmapImageViewTarget(ivIcon) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            ivIcon.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }

        tvName.setText(user.getUserName());
    }


    /**
     * ButterKnife binds both toolbar icons to this one handler, which opens the download or search
     * screen based on the view id.
     */
    @OnClick({R.id.iv_downLoad_btn, R.id.iv_search_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_downLoad_btn:
                startActivity(new Intent(this, DownloadActivity.class));
                break;
            case R.id.iv_search_btn:
                startActivity(new Intent(this, SearchActivity.class));
                break;
        }
    }

    /**
     * Web fragments pass 0 to enter full screen, which hides the toolbar and the vg container, and
     * 1 to restore both. Any other value leaves the views as they are.
     */
    @Override
    public void onFullScreen(int tag) {
        switch (tag) {
            case 0:
                toolbar.setVisibility(View.GONE);
                findViewById(R.id.vg).setVisibility(View.GONE);
                break;
            case 1:
                toolbar.setVisibility(View.VISIBLE);
                findViewById(R.id.vg).setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * If phone state is not granted, one request asks for both permissions together. Storage is
     * then checked on its own, so when both are missing, two requests are sent back to back.
     */
    private void checkSDCardPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION_READ_PHONE_STATE);

        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);

        }
    }

    /**
     * Only the combined phone-state request can produce feedback: the toast appears unless the
     * second result, storage, is granted. Example: [GRANTED, DENIED] shows the toast, and so does
     * an empty array from a cancelled dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_READ_PHONE_STATE) {

            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
            if (!(grantResults.length > 1
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(this, R.string.permission, Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
        }
    }

    /**
     * Back is always consumed here. While the pager is visible it goes to U.mainExit; otherwise it
     * goes to nowfragment.goback, which handles back navigation inside the current web fragment.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (llContent.getVisibility() == View.VISIBLE) {
                U.mainExit(this);
            } else {
                nowfragment.goback();
            }
            Log.e("lt------------", "主页退到后台执行");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);

        }
    }

}

/*
 * Full-screen first-run guide of three swipeable pages, each pairing an image with a text
 * resource, under a row of dot indicators. onCreate must call initVars before findViews, which
 * sizes the dots from m_pImages, and findViews before setListener, which uses the views it found.
 * On the last page the dots hide and the main text appears. Tapping that text records that the
 * guide was seen and opens HomeActivity.
 */
package com.braterio.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braterio.app.main.HomeActivity;
import com.braterio.app.utils.U;

public class WelcomeActivity extends Activity implements ViewPager.OnPageChangeListener,View.OnClickListener{

    private ViewPager m_pViewPager;
    private PagerAdapter m_pPagerAdapter;
    private LinearLayout m_pIndicatorLayout;
    /**
     * Parallel with m_pTextContent: index i is page i's image and text, so both arrays need the
     * same length because instantiateItem reads both by position.
     */
    private int[] m_pImages;
    /**
     * One dot per page, with array index equal to page index.
     */
    private ImageView[] m_pIndicators = null;
    private TextView m_ptvMain;
    private int[] m_pTextContent =null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is set before setContentView so the layout is laid out without the status
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);
        initVars();
        findViews();
        setListener();
    }

    private void initVars() {
        m_pImages = new int[] { R.mipmap.welcome_01,
                R.mipmap.welcome_02,
                R.mipmap.welcome_03, };
        m_pIndicators = new ImageView[m_pImages.length];
        m_pTextContent = new int[]{R.string.welcom_one,R.string.welcom_two,R.string.welcom_three};
    }


    private void findViews() {

        m_pViewPager = findViewById(R.id.viewpage);
        m_pIndicatorLayout = findViewById(R.id.indicator);
        m_ptvMain = findViewById(R.id.main_textview);
        for (int i = 0; i < m_pImages.length; i++) {
            m_pIndicators[i] = new ImageView(this);
            m_pIndicators[i].setScaleType(ImageView.ScaleType.CENTER_CROP);

            m_pIndicatorLayout.addView(m_pIndicators[i]);
            // Reading the params only works after addView, which gives the child
            // LinearLayout.LayoutParams; before that the cast would get null.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) m_pIndicators[i].getLayoutParams();
            // Dots are 8 by 8 with 5 on each side, each value passed through U.dip2px.
            lp.width = U.dip2px(8);
            lp.height = U.dip2px(8);
            lp.leftMargin = U.dip2px(5);
            lp.rightMargin = U.dip2px(5);
            m_pIndicators[i].setImageDrawable(getResources().getDrawable(R.mipmap.welcome_icon_default));
            // Only the first dot starts selected, matching the pager's starting page 0.
            if (i == 0) {
                m_pIndicators[i].setImageDrawable(getResources().getDrawable(R.mipmap.welcom_icon_select));
            } else {
                m_pIndicators[i].setImageDrawable(getResources().getDrawable(R.mipmap.welcome_icon_default));
            }
            m_pIndicators[i].setLayoutParams(lp);
        }


        m_pPagerAdapter = new WelcomeBasePagerAdapter();
        m_pViewPager.setAdapter(m_pPagerAdapter);
    }


    class WelcomeBasePagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Each page object is its inflated view, so identity is the test.
            return view == object;
        }
        @Override
        public int getCount() {
            return m_pImages.length;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages leaving the pager's retained range are removed and later inflated again by
            // instantiateItem.
            container.removeView((View) object);
        }
        @Override
        public Object instantiateItem(View container, int position){
            View view = View.inflate(WelcomeActivity.this, R.layout.welcome_item, null);
            ((ViewPager)container).addView(view);
            ImageView ivIcon = view.findViewById(R.id.iv_icon);
            TextView tvContent = view.findViewById(R.id.tv_content);
            ivIcon.setImageDrawable(getResources().getDrawable(m_pImages[position]));
            tvContent.setText(getResources().getText(m_pTextContent[position]));
            return view;
        }
    }




    private void setListener() {
        m_pViewPager.setOnPageChangeListener(this);
        m_ptvMain.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
            switch (v.getId()){
                case R.id.main_textview:
                    // With FirstIn false, LaunchActivity goes straight to HomeActivity on later
                    // launches.
                    U.savePreferences("FirstIn",false);
                    Intent intent=new Intent(WelcomeActivity.this,HomeActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // With three pages the last index is 2. There the text becomes visible and the dots are
        // GONE; on pages 0 and 1 the text is INVISIBLE, so it still keeps its space.
        if (position == (m_pIndicators.length -1)){
            m_ptvMain.setVisibility(View.VISIBLE);
            m_pIndicatorLayout.setVisibility(View.GONE);
        }else {
            m_ptvMain.setVisibility(View.INVISIBLE);
            m_pIndicatorLayout.setVisibility(View.VISIBLE);
        }
        // Every dot is reset on each change, so only the one at the selected position keeps the
        // select icon.
        for (int i = 0; i < m_pIndicators.length; i++) {
            if (position != i) {
                Log.i("---","BGBlue"+i);
                m_pIndicators[i].setImageDrawable(getResources().getDrawable(R.mipmap.welcome_icon_default));
            } else {
                Log.i("---","white"+i);
                m_pIndicators[i].setImageDrawable(getResources().getDrawable(R.mipmap.welcom_icon_select));
            }
        }

    }
}

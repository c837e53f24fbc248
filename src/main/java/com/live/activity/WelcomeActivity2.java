/*
 * Shows a swipeable guide of full-screen images the first time the app runs and again after each
 * version upgrade. Otherwise it goes straight to the main screen. The gate compares the installed
 * versionCode with the one stored under first_start_version in preferences, and stores the current
 * code as soon as the guide is built. Each image gets a matching indicator dot. The page listener
 * moves the highlight and, on the last page, swaps the dots for the start button that opens the
 * main screen.
 */
package com.live.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.live.flycadclient.Application;
import com.live.flycadclient.R;
import com.live.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity2 extends Activity implements View.OnClickListener {
    private ViewPager viewPager;
    private LinearLayout pointLine;
    private Button startButton;

    private List<View> pageViews;
    /**
     * The page count and the dot count both come from this array's length, and its last index
     * marks the page that shows the start button.
     */
    private int[] imageResIds = {R.mipmap.login_bg, R.mipmap.login_bg, R.mipmap.login_bg, R.mipmap.login_bg};
    /**
     * Replaced by 20dp converted to pixels before any dot is created.
     */
    private int dotSize = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome2);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Stays null if the lookup fails. The guide is then shown on every launch, because no
        // version can be compared or stored.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Zero means no version has been stored yet. Stored 5 with installed 5 skips the guide,
        // while installed 6 shows it again.
        int lastVersionCode = PrefsUtil.getPreferences().getInt("first_start_version", 0);
        if (lastVersionCode != 0//not first install
                && packageInfo != null //package info available
                && packageInfo.versionCode <= lastVersionCode //not newer than the recorded version
                ) {
            openMainActivity();
        } else {
            dotSize = Application.dpToPx(20.0F);

            viewPager = (ViewPager) findViewById(R.id.view_pager);
            pointLine = (LinearLayout) findViewById(R.id.view_pager_point_line);
            startButton = (Button) findViewById(R.id.start_btn);
            startButton.setOnClickListener(this);

            int count = imageResIds.length;
            pageViews = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ImageView image = new ImageView(this);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                image.setImageResource(imageResIds[i]);
                pageViews.add(image);

                TextView dot = new TextView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotSize, dotSize);
                if (i == 0) {
                    dot.setBackgroundResource(R.drawable.dot_round_select);
                } else {
                    dot.setBackgroundResource(R.drawable.dot_round_normal);
                    // Only dots after the first get a left margin of half a dot, so with 20dp dots
                    // the gap between them is 10dp.
                    layoutParams.setMargins(dotSize / 2, 0, 0, 0);
                }
                dot.setLayoutParams(layoutParams);
                pointLine.addView(dot);
            }

            PagerAdapter pagerAdapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    return pageViews.size();
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // Pages are the same prebuilt views from pageViews, added and removed by
                    // position rather than created again.
                    container.removeView(pageViews.get(position));
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    View view = pageViews.get(position);
                    container.addView(view);
                    return view;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // instantiateItem returns the view itself, so identity is enough to match a
                    // page to its key.
                    return view == object;
                }
            };
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Only the dot whose index equals the selected page is highlighted, and all
                    // the others are reset.
                    int count = pointLine.getChildCount();
                    for (int j = 0; j < count; j++) {
                        View view = pointLine.getChildAt(j);
                        if (view instanceof TextView) {
                            if (j == position) {
                                view.setBackgroundResource(R.drawable.dot_round_select);
                            } else {
                                view.setBackgroundResource(R.drawable.dot_round_normal);
                            }
                        }
                    }

                    // On the last page the dots give way to the start button, and moving back
                    // shows the dots again.
                    if (position == imageResIds.length - 1) {
                        pointLine.setVisibility(View.GONE);
                        startButton.setVisibility(View.VISIBLE);
                    } else {
                        pointLine.setVisibility(View.VISIBLE);
                        startButton.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            if (packageInfo != null) {
                // The version is stored when the guide is built, not when the user finishes it, so
                // leaving early still skips the guide next launch.
                PrefsUtil.getEditor().putInt("first_start_version", packageInfo.versionCode).commit();
            }
        }
    }

    private void openMainActivity() {
        // Finishing first keeps the guide out of the back stack.
        this.finish();
        MainActivity.start(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.start_btn) {
            openMainActivity();
        }
    }

}

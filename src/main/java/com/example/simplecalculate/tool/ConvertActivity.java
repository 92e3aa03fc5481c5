/*
 * Hosts ten unit converters as pages of a ViewPager2 inside a bottom sheet, with a top menu
 * fragment and a back button. The page index and CalcSettings.convertMode are kept equal. Swiping
 * to a page stores its position and updates the title and icon, and onResume moves the pager back
 * to convertMode and asks that page's fragment to refresh. Opening and finishing play bottom slide
 * animations. The bottom sheet is forced expanded on create and on pause, and a night-mode change
 * recreates the activity.
 */
package com.example.simplecalculate.tool;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import c.b.k.AppHelpers;

import com.example.calculate.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.calc.CalcSettings;
import app.calc.TopMenuFragment;
import app.convert.ConvertFragment;
import app.convert.FragmentsAdapter;
import app.convert.SpeedConvertFragment;
import app.convert.LengthFragment;
import app.convert.MemoryFragment;
import app.convert.TemperatureFragment;
import app.convert.CurrencyConverterFragment;
import app.convert.PowerConvertFragment;
import app.convert.VolumeConverterFragment;
import app.convert.TimeFragment;
import app.convert.WeightConverterFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 单位换算
 */
public class ConvertActivity extends AppCompatActivity {
    /**
     * Its current item equals CalcSettings.convertMode, which onPageSelected and onResume keep in
     * step in both directions.
     */
    public ViewPager2 viewPager;

    /**
     * Controls the sheet that holds the pager; it is made non-hideable and expanded in onCreate,
     * and expanded again in onPause.
     */
    public BottomSheetBehavior<LinearLayout> bottomSheetBehavior;

    /**
     * Together with iconView, this is changed in onPageSelected to name and picture the current
     * converter.
     */
    public TextView titleView;

    public ImageView iconView;

    /**
     * Holds the uiMode night bits; it is -1 only until onCreate reads them.
     */
    public int nightMode = -1;//深色模式
    /**
     * Filled once in onCreate. The add order fixes page positions 0 to 9 as area, speed,
     * temperature, length, memory, power, volume, money, time and weight. onPageSelected, onResume
     * and the pagerIndex switch in DataSelectDialog use the same order.
     */
    public List<Fragment> fragments = new ArrayList<>();//集合

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The transition is set before super.onCreate, so this activity enters with bottom_in
        // while the previous one plays bottom_silent.
        this.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert);
        Button backButton = findViewById(R.id.button_back_convert);//返回按钮
        iconView = findViewById(R.id.icon_convert);//图标实例
        titleView = findViewById(R.id.title_convert);//标题
        // Keeps this screen in portrait regardless of device rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Dark status bar icons are requested only in light mode.
        if (nightMode == Configuration.UI_MODE_NIGHT_NO) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        //动态加载菜单栏
        TopMenuFragment topMenuFragment = new TopMenuFragment();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace removes any fragment already in top_menu_fragment2 before adding the new menu,
        // so a recreated activity does not stack two menus.
        transaction.replace(R.id.top_menu_fragment2, topMenuFragment);
        // commit() schedules the transaction, so the menu fragment is attached after onCreate
        // returns rather than at this line.
        transaction.commit();
        LinearLayout bottomSheet = findViewById(R.id.bottom_menu_sheet_convert);
        // BottomSheetBehavior.from throws IllegalArgumentException unless the view's layout params
        // carry a BottomSheetBehavior, as they do inside a CoordinatorLayout.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);//bottomSheet设置滑动菜单栏
        // The argument is the screen height in pixels minus 403 dp in pixels. For example, a
        // 2340 px screen and a result of 1209 give 1131.
        bottomSheetBehavior.setPeekHeight(getResources().getDisplayMetrics().heightPixels - AppHelpers.dpToPx(this, 403f));//设置菜单高度
        // Because the sheet is non-hideable, a downward swipe stops at the peek height instead of
        // hiding the sheet.
        bottomSheetBehavior.setHideable(false);
        // Starts expanded; onPause restores this state whenever the activity leaves the
        // foreground.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);//初始化状态
        viewPager = findViewById(R.id.viewPager2_convert);//集合容器
        fragments.add(new ConvertFragment());
        fragments.add(new SpeedConvertFragment());
        fragments.add(new TemperatureFragment());
        fragments.add(new LengthFragment());
        fragments.add(new MemoryFragment());
        fragments.add(new PowerConvertFragment());
        fragments.add(new VolumeConverterFragment());
        fragments.add(new CurrencyConverterFragment());
        fragments.add(new TimeFragment());
        fragments.add(new WeightConverterFragment());
        //加载适配
        FragmentsAdapter adapter = new FragmentsAdapter(this, fragments);
        viewPager.setAdapter(adapter);
        //同步换算模式
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Each case writes its position to convertMode and sets the matching title and
                // icon; positions outside 0 to 9 change nothing.
                switch (position) {
                    case 0:
                        // Writing convertMode on every selection lets onResume reopen the same
                        // converter. For example, selecting page 3 stores 3, and the length page
                        // returns on the next resume.
                        CalcSettings.convertMode = 0;
                        titleView.setText(getString(R.string.area));
                        iconView.setImageDrawable(ContextCompat.getDrawable(ConvertActivity.this, R.drawable.ic_area_icon));
                        break;
                    case 1:
                        CalcSettings.convertMode = 1;
                        titleView.setText(getString(R.string.speed));
                        iconView.setImageDrawable(ContextCompat.getDrawable(ConvertActivity.this, R.drawable.ic_speed_icon));
                        break;
                    case 2:
                        CalcSettings.convertMode = 2;
                        titleView.setText(getString(R.string.temperature));
                        iconView.setImageDrawable(ContextCompat.getDrawable(ConvertActivity.this, R.drawable.ic_temp_icon));
                        break;
                    case 3:
                        CalcSettings.convertMode = 3;
                        titleView.setText(getString(R.string.length));
                        iconView.setImageDrawable(ContextCompat.getDrawable(ConvertActivity.this, R.drawable.ic_ruler_icon));
                        break;
                    case 4:
                        CalcSettings.convertMode = 4;
                        titleView.setText(getString(R.string.Memory));
                        iconView.setImageDrawable(ContextCompat.getDrawable(ConvertActivity.this, R.drawable.ic_memory_icon));
                        break;
                    case 5:
                        CalcSettings.convertMode = 5;
                        titleView.setText(getString(R.string.Power));
                        iconView.setImageDrawable(ContextCompat.getDrawable(ConvertActivity.this, R.drawable.ic_power_icon));
                        break;
                    case 6:
                        CalcSettings.convertMode = 6;
                        titleView.setText(getString(R.string.Volume));
                        iconView.setImageDrawable(ContextCompat.getDrawable(ConvertActivity.this, R.drawable.ic_volume_icon));
                        break;
                    case 7:
                        CalcSettings.convertMode = 7;
                        titleView.setText(getString(R.string.Money));
                        iconView.setImageDrawable(ContextCompat.getDrawable(ConvertActivity.this, R.drawable.ic_money_icon));
                        break;
                    case 8:
                        CalcSettings.convertMode = 8;
                        titleView.setText(getString(R.string.convert_time));
                        iconView.setImageDrawable(ContextCompat.getDrawable(ConvertActivity.this, R.drawable.ic_time_icon));
                        break;
                    case 9:
                        CalcSettings.convertMode = 9;
                        titleView.setText(getString(R.string.convert_weight));
                        iconView.setImageDrawable(ContextCompat.getDrawable(ConvertActivity.this, R.drawable.ic_weight_icon));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        // Closing through this button goes through the overridden finish, so the slide-out
        // animation plays.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // The transition must be set right after super.finish(). Here the closing activity plays
        // bottom_out and the one returning plays bottom_silent.
        super.finish();
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the page recorded in convertMode, so returning to this screen shows the last
        // converter.
        viewPager.setCurrentItem(CalcSettings.convertMode);//更新模式
        // Each branch finds the current page's fragment by the tag "f" plus the page index and
        // calls that fragment's refresh method. When no fragment carries that tag, the lookup
        // returns null and the refresh is skipped instead of failing.
        switch (this.viewPager.getCurrentItem()) {//更新页面显示
            case 0:
                // The cast matches the class added at position 0 of fragments, so reordering that
                // list would make this cast fail.
                ConvertFragment f0 = (ConvertFragment) this.getSupportFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
                if (f0 != null) {
                    f0.refreshUnitLabels();
                }
                break;
            case 1:
                SpeedConvertFragment f1 = (SpeedConvertFragment) this.getSupportFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
                if (f1 != null) {
                    f1.refreshDisplay();
                }
                break;
            case 2:
                TemperatureFragment f2 = (TemperatureFragment) this.getSupportFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
                if (f2 != null) {
                    f2.refreshUnits();
                }
                break;
            case 3:
                LengthFragment f3 = (LengthFragment) this.getSupportFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
                if (f3 != null) {
                    f3.updateUnitLabels();
                }
                break;
            case 4:
                MemoryFragment f4 = (MemoryFragment) this.getSupportFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
                if (f4 != null) {
                    f4.updateUnitLabels();
                }
                break;
            case 5:
                PowerConvertFragment f5 = (PowerConvertFragment) this.getSupportFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
                if (f5 != null) {
                    f5.refreshDisplay();
                }
                break;
            case 6:
                VolumeConverterFragment f6 = (VolumeConverterFragment) this.getSupportFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
                if (f6 != null) {
                    f6.refreshUnits();
                }
                break;
            case 7:
                CurrencyConverterFragment f7 = (CurrencyConverterFragment) this.getSupportFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
                if (f7 != null) {
                    f7.refreshConversion();
                }
                break;
            case 8:
                TimeFragment f8 = (TimeFragment) this.getSupportFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
                if (f8 != null) {
                    f8.refreshUnits();
                }
                break;
            case 9:
                WeightConverterFragment f9 = (WeightConverterFragment) this.getSupportFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
                if (f9 != null) {
                    f9.refreshUnits();
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the new night bits as the local night mode and recreates the activity, which
        // runs onCreate again and rebuilds the pager.
        nightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        //同步夜间模式：1为浅色，2为深色
        switch (nightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
        }
        recreate();
    }

    //退出Activity时将底部抽屉展开
    @Override
    public void onPause() {
        // The state is set before super.onPause, so the sheet is already expanded when the screen
        // is shown again.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        super.onPause();
    }
}

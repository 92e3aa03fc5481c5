/*
 * Presents the calculator settings as spinners and switches that read from and write straight into
 * the static fields of CalcSettings. onCreate finds the widgets and attaches the static handlers
 * below, and each handler stores its choice the moment it changes. onResume then copies the
 * current CalcSettings values back into the widgets. Leaving through the system back key or the
 * back button saves the settings with SettingsWriter, starts MainActivity and finishes. Theme
 * choices are applied at once through AppCompatDelegate, and a later night-mode change recreates
 * the screen.
 */
package com.example.simplecalculate.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.example.calculate.R;
import com.example.simplecalculate.MainActivity;

import app.calc.CalcSettings;
import app.prefs.SettingsWriter;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.angmarch.views.NiceSpinner;

/**
 * 设置页面
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Assigned in onCreate and read in onResume, so onResume relies on onCreate having run first.
     */
    public NiceSpinner keyHeightSpinner, spaceSpinner, trigonometricSpinner, themeSpinner, scaleSpinner;
    public SwitchCompat antiTrigonometricSwitch, longShortcutSwitch, voiceSwitch, vibratorSwitch;
    public int nightMode = -1;//深色模式

    /**
     * Stores the switch state in CalcSettings. Like every handler here, it only changes memory,
     * and the value reaches storage when one of the back paths calls saveSettings.
     */
    public static void setLongShortcutEnabled(CompoundButton buttonView, boolean isChecked) {
        CalcSettings.longShortcutEnabled = isChecked;
    }

    public static void setVoiceEnabled(CompoundButton buttonView, boolean isChecked) {
        CalcSettings.voiceEnabled = isChecked;
    }

    public static void setVibratorEnabled(CompoundButton buttonView, boolean isChecked) {
        CalcSettings.vibratorEnabled = isChecked;
    }

    //加载主题
    public static void applyThemeMode() {
        // themeMode 0, 1 and 2 pick light, dark and the system's mode; any other value makes no call.
        switch (CalcSettings.themeMode) {
            case 0://浅色模式
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case 1://深色模式
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case 2://跟随系统
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    //选择按键高度
    public static void onKeyHeightSelected(NiceSpinner parent, View view, int position, long id) {
        // The position is stored as is, so the key-height item order must match the autoHeight values
        // read back in onResume.
        CalcSettings.autoHeight = position;
    }

    //选择间距
    public static void onSpaceSelected(NiceSpinner parent, View view, int position, long id) {
        // Item 0 enables the interval and every other item disables it; onResume maps false back
        // to item 1.
        CalcSettings.intervalEnabled = position == 0;
    }

    //选择三角函数设置
    public static void onTrigonometricSelected(NiceSpinner parent, View view, int position, long id) {
        // Item 0 sets deg to true and any other item sets it to false, mirroring onResume, which
        // selects item 1 when deg is false.
        CalcSettings.deg = position == 0;
    }

    //选择主题模式
    public static void onThemeSelected(NiceSpinner parent, View view, int position, long id) {
        // Theme items must stay ordered light, dark, system to match the themeMode cases in
        // applyThemeMode. The choice is applied at once, before anything is saved.
        CalcSettings.themeMode = position;
        applyThemeMode();
        // The position < 3 test keeps get(position) inside the three-name list. The lookup runs
        // only on API level N or later, where Stream is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && position < 3) {
            String themeName = Stream.of(new String[]{"浅色模式", "深色模型", "系统模式"}).collect(Collectors.toList()).get(position);
        }
    }

    //将选中项转换为对应数值
    public static void onScaleSelected(NiceSpinner parent, View view, int position, long id) {
        // Positions 0 to 4 give 2, 5, 7, 11 and 19, and any other position gives 11. For example,
        // choosing item 2 stores scale 7, which onResume turns back into item 2.
        CalcSettings.scale = position == 0 ? 2 : position == 1 ? 5 : position == 2 ? 7 : (position == 3) ? 11 : position == 4 ? 19 : 11;
    }

    //反三角函数开关按钮
    public static void setAntiTrigonometricEnabled(CompoundButton buttonView, boolean isChecked) {
        CalcSettings.inverseEnabled = isChecked;
    }

    @Override
    public void onBackPressed() {
        // Saves with the current historyIndex and pageIndex, then opens MainActivity and finishes
        // so this screen is not left below it.
        SettingsWriter.SettingsHolder.INSTANCE.saveSettings(this, CalcSettings.historyIndex, CalcSettings.pageIndex);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        // Only the back button is handled; it repeats the save and navigation steps of
        // onBackPressed.
        switch (view.getId()) {
            case R.id.setting_back_Btn:
                SettingsWriter.SettingsHolder.INSTANCE.saveSettings(this, CalcSettings.historyIndex, CalcSettings.pageIndex);
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reselects each widget from CalcSettings on every resume, so the widgets always reflect
        // the stored fields when the screen comes back.
        keyHeightSpinner.setSelectedIndex(CalcSettings.autoHeight);
        spaceSpinner.setSelectedIndex(!CalcSettings.intervalEnabled ? 1 : 0);
        trigonometricSpinner.setSelectedIndex(!CalcSettings.deg ? 1 : 0);
        antiTrigonometricSwitch.setChecked(CalcSettings.inverseEnabled);
        longShortcutSwitch.setChecked(CalcSettings.longShortcutEnabled);
        // themeMode is used directly as the item index, so it must stay within the theme spinner's
        // items, normally 0 to 2.
        themeSpinner.setSelectedIndex(CalcSettings.themeMode);
        // A scale value not in the table falls back to item 3, the item onScaleSelected
        // maps to 11.
        int selectedIndex = 3;
        switch (CalcSettings.scale) {
            case 2:
                selectedIndex = 0;
                break;
            case 5:
                selectedIndex = 1;
                break;
            case 7:
                selectedIndex = 2;
                break;
            case 11:
                selectedIndex = 3;
                break;
            case 19:
                selectedIndex = 4;
        }
        scaleSpinner.setSelectedIndex(selectedIndex);
        vibratorSwitch.setChecked(CalcSettings.vibratorEnabled);
        voiceSwitch.setChecked(CalcSettings.voiceEnabled);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sets the local night mode from the new night bits and recreates, so the layout is
        // rebuilt with the matching resources.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // In light mode, dark status bar icons are requested so they stay readable.
        if (nightMode == Configuration.UI_MODE_NIGHT_NO) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_settings);
        //--------------------------- 以上准备完毕 -----------------------------------------
        //获取所有控件实例
        Button buttonBack = findViewById(R.id.setting_back_Btn);
        keyHeightSpinner = findViewById(R.id.setting_key_height_sp);
        spaceSpinner = findViewById(R.id.setting_space_sp);
        scaleSpinner = findViewById(R.id.setting_scale_sp);
        themeSpinner = findViewById(R.id.setting_theme_sp);
        trigonometricSpinner = findViewById(R.id.setting_trigonometric_sp);
        antiTrigonometricSwitch = findViewById(R.id.setting_anti_trigonometric_sw);
        longShortcutSwitch = findViewById(R.id.setting_long_shortcut_sw);
        voiceSwitch = findViewById(R.id.setting_voice_sw);
        vibratorSwitch = findViewById(R.id.setting_vibrator_sw);
        //添加点击事件
        buttonBack.setOnClickListener(this);
        // Only these three spinners get the font_black text color; the theme and scale spinners
        // keep their existing text color.
        keyHeightSpinner.setTextColor(getColor(R.color.font_black));
        spaceSpinner.setTextColor(getColor(R.color.font_black));
        trigonometricSpinner.setTextColor(getColor(R.color.font_black));
        // Each listener is a static method reference. The handlers touch only CalcSettings, and
        // AppCompatDelegate for the theme, so they need no activity instance.
        keyHeightSpinner.setOnSpinnerItemSelectedListener(SettingsActivity::onKeyHeightSelected);
        spaceSpinner.setOnSpinnerItemSelectedListener(SettingsActivity::onSpaceSelected);
        trigonometricSpinner.setOnSpinnerItemSelectedListener(SettingsActivity::onTrigonometricSelected);
        themeSpinner.setOnSpinnerItemSelectedListener(SettingsActivity::onThemeSelected);
        scaleSpinner.setOnSpinnerItemSelectedListener(SettingsActivity::onScaleSelected);
        antiTrigonometricSwitch.setOnCheckedChangeListener(SettingsActivity::setAntiTrigonometricEnabled);
        longShortcutSwitch.setOnCheckedChangeListener(SettingsActivity::setLongShortcutEnabled);
        voiceSwitch.setOnCheckedChangeListener(SettingsActivity::setVoiceEnabled);
        vibratorSwitch.setOnCheckedChangeListener(SettingsActivity::setVibratorEnabled);
    }
}

/*
 * Displays a page whose title and address arrive as the "title" and "url" intent extras, with a
 * back button that closes it. The activity follows the system's dark or light setting. onCreate
 * reads the current night bits to pick the status bar style, and onConfigurationChanged forces the
 * matching local night mode and recreates the activity.
 */
package com.example.simplecalculate.privacy;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.example.calculate.R;

public class WebActivity extends AppCompatActivity {
    /**
     * Holds the uiMode night bits; it is -1 only until onCreate reads the configuration.
     */
    public int nightMode = -1;//深色模式
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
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
        // recreate() runs for every configuration change delivered here, including uiMode values
        // other than NO and YES, which skip setLocalNightMode.
        recreate();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightMode == Configuration.UI_MODE_NIGHT_NO) {
            // Dark status bar icons are requested only in light mode, so they stay visible on a
            // light background.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        WebView privacyWeb = this.findViewById(R.id.privacy_webView);
        TextView webTitle=this.findViewById(R.id.web_title_tv);
        Intent intent=this.getIntent();
        String title=intent.getStringExtra("title");
        String url=intent.getStringExtra("url");
        webTitle.setText(title);
        // A missing url leaves the WebView unloaded while the title is still shown.
        if (url!=null){
            privacyWeb.loadUrl(url);
        }
        Button back = this.findViewById(R.id.button_back_privacy);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

/*
 * An About screen that shows the app version and offers feedback, update, privacy and help
 * actions. The feedback button opens a custom dialog whose confirm button sends the user to an
 * app-store page for this package. The update button runs a reachability probe on a worker thread.
 * When the probe succeeds, the screen starts UpdateService with CalcSettings.manualUpdate set. It
 * then learns the outcome through the UpdateReceiver broadcast, which is registered in onCreate
 * and unregistered in onDestroy. Light or dark mode follows the system's night setting, and the
 * screen is rebuilt when that setting changes.
 */
package com.example.simplecalculate;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import c.b.k.AppHelpers;

import com.example.calculate.R;
import com.example.simplecalculate.privacy.WebActivity;

import app.calc.CalcSettings;

import java.net.InetAddress;

public class AboutActivity extends AppCompatActivity {
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so the activity receives
     * UpdateService.BROADCAST_ACTION only while it exists.
     */
    public UpdateReceiver updateReceiver;
    public Button helpButton;
    public int nightMode = -1;

    /**
     * Reacts to the broadcast UpdateService sends after it parses the server reply, whether or not
     * an update was found.
     */
    public class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "updateBit" is true only when the service found a newer version inside its allowed
            // window. A false value means nothing will be downloaded, so the user is told here.
            boolean result = intent.getExtras().getBoolean("updateBit");
            if (!result) {
                Toast.makeText(context,R.string.updateMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void openMarket(AlertDialog promptDialog, View view) {
        String pName = getPackageName();
        // When isChinese reports true, the intent is pinned to one fixed store package. Otherwise
        // the empty string leaves the store choice to the system.
        String marketPkg = (AppHelpers.isChinese(getApplicationContext())) ? "com.huawei.appmarket" : "";
        try {
            if (!TextUtils.isEmpty(pName)) {
                // The store page is addressed by this app's own package name, so the link always
                // points at the installed app.
                Uri uri = Uri.parse("market://details?id=" + pName);
                Intent localIntent = new Intent(Intent.ACTION_VIEW, uri);
                if (!TextUtils.isEmpty(marketPkg)) {
                    localIntent.setPackage(marketPkg);
                }
                // Flag kept so the store opens in its own task rather than stacking onto this
                // activity.
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(localIntent);
            }
        } catch (Exception e) {
            // A failure such as no app handling market URIs is only logged, and the dialog below
            // is dismissed either way.
            e.printStackTrace();
        }
        promptDialog.dismiss();
    }

    /**
     * The started intent carries no action, so UpdateService skips its FOO/BAZ branches and goes
     * straight to the update check.
     */
    public void startUpdate() {
        Intent intent = new Intent(this, UpdateService.class);
        startService(intent);
        // This flag lets UpdateService ignore the server's hour window. The service resets it to
        // false once it starts a download.
        CalcSettings.manualUpdate = true;
    }

    /**
     * Builds the feedback dialog from layout_about_dialog. Cancel only dismisses, while confirm
     * hands the dialog to openMarket, which dismisses it after launching the store.
     */
    @SuppressWarnings("UnusedParameters")
    public void showAboutDialog(View view) {
        try {
            View diyView = LayoutInflater.from(this).inflate(R.layout.layout_about_dialog, null, false);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setView(diyView);
            AlertDialog promptDialog = alertDialog.create();
            TextView dialogPromptTitle = diyView.findViewById(R.id.about_dialog_prompt_title_tv);
            TextView dialogPromptContent = diyView.findViewById(R.id.about_dialog_prompt_content_tv);
            Button dialogCancelButton = diyView.findViewById(R.id.about_dialog_prompt_cancel_Btn);
            Button dialogEnterButton = diyView.findViewById(R.id.about_dialog_prompt_enter_Btn);

            dialogPromptTitle.setText(getString(R.string.feedback));
            dialogPromptContent.setText(getString(R.string.dialog_about_content));
            dialogCancelButton.setText(getString(R.string.cancel));
            dialogEnterButton.setText(getString(R.string.FiveStar));

            dialogCancelButton.setOnClickListener(v -> promptDialog.dismiss());

            dialogEnterButton.setOnClickListener(v -> openMarket(promptDialog, v));

            promptDialog.show();
            Window dialogWindow = promptDialog.getWindow();
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            DisplayMetrics d = this.getResources().getDisplayMetrics();
            // Width is five sixths of the screen with integer division first, so 1080 px gives
            // 1080 / 6 * 5 = 900 px, and 1085 px also gives 900.
            dialogWindow.setLayout(d.widthPixels / 6 * 5,WindowManager.LayoutParams.WRAP_CONTENT);
            promptDialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the update button's worker thread, so the toast is posted to the UI thread,
     * where Toast must be shown.
     */
    public final void showUpdateError() {
        runOnUiThread(() -> Toast.makeText(AboutActivity.this,R.string.updateErrMessage,Toast.LENGTH_SHORT).show());
    }

    /**
     * The exit animation is applied after super.finish() so it pairs with the bottom_in entry
     * animation set in onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
    }

    /**
     * Only the NO and YES night values map to a local mode, and any other value keeps the current
     * one. recreate() then rebuilds the layout so the new theme resources are used.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        nightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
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

    /**
     * The entry animation is set before super.onCreate, and orientation is locked to portrait.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        AppHelpers.getAssetProperty(this,"app.properties","parameter3");
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        nightMode = currentNightMode;
        // With night mode off, the status bar is switched to dark icons so they stay visible on a
        // light background.
        if (nightMode == Configuration.UI_MODE_NIGHT_NO) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        updateReceiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter(UpdateService.BROADCAST_ACTION);
        registerReceiver(updateReceiver, filter);
        Button aboutButton = findViewById(R.id.button);
        Button updateButton = findViewById(R.id.button_update);
        TextView textView3 = findViewById(R.id.textView3);
        Button backButton = findViewById(R.id.button_back_about);
        Button privacyButton = findViewById(R.id.about_privacy_btn);
        helpButton = findViewById(R.id.about_help_btn);

        // The label is the versions string followed directly by the version name from AppHelpers.
        String ver = getString(R.string.versions) + AppHelpers.getVersionName(this);
        textView3.setText(ver);

        aboutButton.setOnClickListener(this::showAboutDialog);

        // The host lookup and isReachable are blocking network calls, so they run on a new thread
        // instead of the main thread.
        updateButton.setOnClickListener(view -> new Thread(() -> {
            boolean ping;
            try {
                // The probe host comes from app.properties, and the key is chosen by locale.
                String address = AppHelpers.getAssetProperty(this,"app.properties", AppHelpers.isChinese(this)? "parameter3":"parameter4");
                InetAddress ip = InetAddress.getByName(address);
                // Waits up to 5000 ms for a reply. Any exception, including a failed lookup,
                // counts as unreachable.
                ping = ip.isReachable(5000);
            } catch (Exception e) {
                e.printStackTrace();
                ping = false;
            }
            if (ping) {
                startUpdate();
            } else {
                showUpdateError();
            }
        }).start());

        backButton.setOnClickListener(view -> finish());

        // Opens WebActivity with a title and a bundled HTML page picked by locale.
        privacyButton.setOnClickListener(view -> {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title",getString(R.string.privacy_policy));
            intent.putExtra("url", AppHelpers.isChinese(getApplication()) ?
                    "file:///android_asset/privacyPolicyCN.html" :
                    "file:///android_asset/privacyPolicyEN.html");
            startActivity(intent);
        });

        helpButton.setOnClickListener(view -> {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title",getString(R.string.about_help));
            AppHelpers.isChinese(getApplication());
            intent.putExtra("url", "file:///android_asset/helpCN.html");
            startActivity(intent);
        });
    }

    @Override
    public void onDestroy() {
        // Pairs with registerReceiver in onCreate, so the receiver is not left registered after
        // the activity is gone.
        unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume, so the help button shows or hides to match the locale when
        // the user returns to this screen.
        helpButton.setVisibility(AppHelpers.isChinese(this)?View.VISIBLE:View.GONE);
    }
}

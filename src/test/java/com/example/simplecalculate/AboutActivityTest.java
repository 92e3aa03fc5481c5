/*
 * Builds AboutActivity under Robolectric and follows each tap to its result. The feedback button
 * leads through a dialog to a store intent. The privacy and help buttons lead to WebActivity
 * intents, whose url extra is then used to build WebActivity itself. The zh qualifier selects the
 * Chinese asset pages and covers the help button that the default locale hides.
 */
package com.example.simplecalculate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.calculate.R;
import com.example.simplecalculate.privacy.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void showsVersionAndFeedbackOpensTheStore() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version line is the versions string followed by the package's versionName, expected
        // to be 1.0.0 in the test build.
        assertEquals(about.getString(R.string.versions) + "1.0.0",
                ((TextView) about.findViewById(R.id.textView3)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.about_help_btn).getVisibility());

        about.findViewById(R.id.button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.about_dialog_prompt_enter_Btn).performClick();
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The market scheme asks the device's app store for this package's page. The dialog must
        // close after the tap.
        assertEquals(Uri.parse("market://details?id=" + about.getPackageName()), store.getData());
        assertFalse(dialog.isShowing());
    }

    @Test
    @Config(qualifiers = "zh")
    public void privacyAndHelpOpenTheirAssetPages() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        int[][] pages = {{R.id.about_privacy_btn, R.string.privacy_policy}, {R.id.about_help_btn, R.string.about_help}};
        String[] urls = {"file:///android_asset/privacyPolicyCN.html", "file:///android_asset/helpCN.html"};
        for (int i = 0; i < pages.length; i++) {
            about.findViewById(pages[i][0]).performClick();
            Intent intent = shadowOf(about).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(urls[i], intent.getStringExtra("url"));
            // Opening and closing the asset checks that the page file exists, since open throws
            // when it does not.
            about.getAssets().open(urls[i].substring("file:///android_asset/".length())).close();

            WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
            assertEquals(about.getString(pages[i][1]), ((TextView) web.findViewById(R.id.web_title_tv)).getText().toString());
            // The web view must load exactly the URL passed in the intent's url extra.
            assertEquals(urls[i], shadowOf((WebView) web.findViewById(R.id.privacy_webView)).getLastLoadedUrl());
        }
    }
}

/*
 * A screen that lists saved calculations, newest first, and lets the user clear or delete them.
 * loadHistory reads every DataBaseCalculate row through LitePal and rebuilds historyItems, which
 * is the same list the HistoryAdapter displays. Deletions go to the database first and the list is
 * then rebuilt and the adapter notified. Leaving the screen always reopens MainActivity with the
 * current record count under "History_index".
 */
package com.example.simplecalculate;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.calculate.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.calc.CalcSettings;
import app.calc.HistoryAdapter;
import app.calc.LabelPair;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.litepal.LitePal;

public class HistoryActivity extends AppCompatActivity{

    /**
     * Holds the last masked uiMode night value, or -1 before onCreate reads it.
     */
    public int nightMode = -1;
    /**
     * Built in onCreate around historyItems, so the delete and clear methods must not run before
     * onCreate.
     */
    public HistoryAdapter adapter;
    /**
     * Kept equal to the number of rows in records. deleteRecord uses it to map list positions back
     * to rows, and it is sent to MainActivity on exit.
     */
    public int historyCount;
    /**
     * The adapter holds this exact list object, so it is only cleared and refilled, never
     * reassigned. A new list would leave the adapter showing stale items.
     */
    public List<LabelPair> historyItems = new ArrayList<>();
    /**
     * Rows in database order, oldest first, in contrast to the reversed historyItems.
     */
    public List<DataBaseCalculate> records = new ArrayList<>();

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_history_recycle);
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        nightMode = currentNightMode;
        if (nightMode == Configuration.UI_MODE_NIGHT_NO) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Runs before the adapter is created, so the first draw already has the items.
        loadHistory();
        RecyclerView historyRecycler = findViewById(R.id.history_recyclerView);
        FloatingActionButton button = findViewById(R.id.button_emptyFab);
        button.setOnClickListener(this::showClearDialog);

        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.line_history));
        if (drawable == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }
        divider.setDrawable(drawable);
        historyRecycler.addItemDecoration(divider);
        historyRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new HistoryAdapter(historyItems);
        historyRecycler.setAdapter(adapter);
        // Set after setAdapter, which gives the adapter's row listeners a way back to this
        // activity.
        adapter.listener = new AdapterCallback();

        Button backButton = findViewById(R.id.button_back_history);
        // Reports the current count to MainActivity and then finishes, the same as onBackPressed.
        backButton.setOnClickListener(view -> {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("History_index", historyCount);
            startActivity(intent);
            finish();
        });
    }

    public void loadHistory() {
        records = LitePal.findAll(DataBaseCalculate.class);
        // A null result is treated as an empty history.
        historyCount = records != null ? records.size() : 0;
        historyItems.clear();
        // Newest records first
        for (int i = historyCount - 1; historyCount > 0 && i >= 0; i--) {
            // Example: with 3 rows stored, the loop reads indices 2, 1 and 0, so position 0 in the
            // list shows the newest row.
            LabelPair labelPair = new LabelPair();
            labelPair.name = records.get(i).getCalculateDisplay() + "\n" + records.get(i).getCalculateResult();
            labelPair.value = records.get(i).getCalculateTime();
            historyItems.add(labelPair);
        }
    }

    /**
     * Reuses the About dialog layout with warning texts, and confirm routes to clearHistory.
     */
    @SuppressWarnings("UnusedParameters")
    public void showClearDialog(View view) {
        try {
            View diyView = LayoutInflater.from(this).inflate(R.layout.layout_about_dialog, null, false);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setView(diyView);
            AlertDialog promptDialog = alertDialog.create();
            TextView dialogPromptTitle = diyView.findViewById(R.id.about_dialog_prompt_title_tv);
            TextView dialogPromptContent = diyView.findViewById(R.id.about_dialog_prompt_content_tv);
            Button dialogCancelButton = diyView.findViewById(R.id.about_dialog_prompt_cancel_Btn);
            Button dialogEnterButton = diyView.findViewById(R.id.about_dialog_prompt_enter_Btn);

            dialogPromptTitle.setText(getString(R.string.history_warning));
            dialogPromptContent.setText(getString(R.string.history_warning_context));
            dialogCancelButton.setText(getString(R.string.cancel));
            dialogEnterButton.setText(getString(R.string.enter));

            dialogCancelButton.setOnClickListener(v -> promptDialog.dismiss());

            dialogEnterButton.setOnClickListener(v -> clearHistory(promptDialog, v));

            promptDialog.show();
            Window dialogWindow = promptDialog.getWindow();
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            DisplayMetrics d = this.getResources().getDisplayMetrics();
            // Integer division first, so a 1080 px screen gives a 900 px wide dialog.
            dialogWindow.setLayout(d.widthPixels / 6 * 5,WindowManager.LayoutParams.WRAP_CONTENT);
            promptDialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearHistory(AlertDialog promptDialog, View view) {
        // When the list is already empty, nothing is deleted and the dialog is simply dismissed.
        if (!historyItems.isEmpty()) {
            historyItems.clear();
            adapter.notifyDataSetChanged();

            LitePal.deleteAll(DataBaseCalculate.class);
            historyCount = 0;

            // CalcSettings.showHint is set back to true only when a nonempty history was cleared.
            CalcSettings.showHint = true;
        }
        promptDialog.dismiss();
    }

    /**
     * Index is a position in the reversed list. With 5 rows, index 0 maps to records[5 - 0 - 1] =
     * records[4], the newest row.
     */
    public void deleteRecord(int index, AlertDialog promptDialog, View view) {
        // The list shows records in reverse order
        if (historyCount - index -1 >= 0) {
            LitePal.delete(DataBaseCalculate.class, records.get(historyCount - index - 1).getId());
            // Reloading rebuilds both records and historyItems, which keeps historyCount and the
            // index mapping consistent for the next delete.
            loadHistory();
            adapter.notifyDataSetChanged();
        }
        promptDialog.dismiss();
    }

    /**
     * Puts the text on the clipboard as plain text, confirms with a toast, then closes the row
     * dialog.
     */
    public void copyToClipboard(String copyText,AlertDialog promptDialog, View view) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("url", copyText);
        cm.setPrimaryClip(clipData);
        Toast.makeText(HistoryActivity.this, getString(R.string.copy), Toast.LENGTH_SHORT).show();
        promptDialog.dismiss();
    }

    // The row listeners cast the adapter's listener to this and read its activity.
    public class AdapterCallback implements HistoryAdapter.HistoryCallback {
        /**
         * Points at the enclosing activity, giving the adapter's listeners a typed handle to call
         * deleteRecord and copyToClipboard.
         */
        public final HistoryActivity activity = HistoryActivity.this;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
    }

    /**
     * Overrides the default back action to reopen MainActivity with the count instead of just
     * popping this screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("History_index", historyCount);
        startActivity(intent);
        finish();
    }

    /**
     * Only NO and YES night values change the local mode, and recreate() reloads the themed
     * layout.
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
}

/*
 * Handles a tap on a history row by reopening MainActivity on the chosen record: it sets the
 * selection flag in CalcSettings, passes the record index both as the "History_index" extra and
 * through saveSettings, then starts MainActivity and finishes the history screen.
 */
package app.calc;

import android.content.Intent;
import android.view.View;

import com.example.simplecalculate.HistoryActivity;
import com.example.simplecalculate.MainActivity;

import app.prefs.SettingsWriter;

public class HistoryItemClickListener implements View.OnClickListener {
    public final HistoryAdapter adapter;
    public final HistoryAdapter.ViewHolder holder;

    public HistoryItemClickListener(HistoryAdapter adapter, HistoryAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
    @Override
    public void onClick(View v) {
        int position = holder.getAdapterPosition();
        final HistoryActivity.AdapterCallback listener=(HistoryActivity.AdapterCallback) this.adapter.listener;
        CalcSettings.historySelected = true;
        Intent resultIntent = new Intent(listener.activity, MainActivity.class);
        // The index counts from the opposite end to adapter positions: with historyCount 5,
        // position 0 sends 5 and position 4 sends 1.
        resultIntent.putExtra("History_index",listener.activity.historyCount-position);
        SettingsWriter.SettingsHolder.INSTANCE.saveSettings(listener.activity,listener.activity.historyCount-position,1);
        listener.activity.startActivity(resultIntent);
        listener.activity.finish();
    }
}

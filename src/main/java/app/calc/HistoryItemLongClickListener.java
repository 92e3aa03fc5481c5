/*
 * Handles a long press on a history row by opening a dialog that shows the record's expression
 * followed by its result and offers delete and copy buttons, each handing the dialog back to
 * HistoryActivity. The activity is reached through the adapter's listener field, which must hold a
 * HistoryActivity.AdapterCallback.
 */
package app.calc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.calculate.R;
import com.example.simplecalculate.HistoryActivity;

public class HistoryItemLongClickListener implements View.OnLongClickListener {
    public final HistoryAdapter adapter;
    public final HistoryAdapter.ViewHolder holder;

    public HistoryItemLongClickListener(HistoryAdapter adapter, HistoryAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        int position = holder.getAdapterPosition();
        final HistoryActivity.AdapterCallback listener=(HistoryActivity.AdapterCallback) this.adapter.listener;
        HistoryActivity activity = listener.activity;
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_history_dialog, null, false);
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setView(view);
            final AlertDialog dialog_ = dialog.create();
            TextView tv = view.findViewById(R.id.history_dialog_title_tv);
            Button btn1 = view.findViewById(R.id.history_dialog_select1_Btn);
            Button btn2 = view.findViewById(R.id.history_dialog_select2_Btn);
            // Records are read in the reverse of adapter order: with historyCount 5, position 0
            // shows records.get(4), one below the index a plain tap sends for the same row.
            String str = activity.records.get(activity.historyCount-position-1).getCalculateDisplay() + activity.records.get(activity.historyCount-position-1).getCalculateResult();
            tv.setText(str);

            btn1.setText(activity.getString(R.string.delete_history));
            btn2.setText(activity.getString(R.string.copy_history));
            btn1.setOnClickListener(v_ -> {
                activity.deleteRecord(position,dialog_,v_);
            });
            btn2.setOnClickListener(v1 -> {
                activity.copyToClipboard(str, dialog_, v1);
            });

            dialog_.show();
            //为了是Dialog布局大小
            Window dialogWindow = dialog_.getWindow();
            dialog_.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            // Integer division runs first, so a 1080-pixel-wide screen gives 1080 / 6 * 5 = 900;
            // setting the size after show() replaces the dialog's default window width.
            dialogWindow.setLayout(activity.getResources().getDisplayMetrics().widthPixels / 6 * 5, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog_.setCancelable(true);
        } catch (Exception e){
            e.printStackTrace();
        }
        // Returning true consumes the long press, so the row's click listener does not also fire.
        return true;
    }
}

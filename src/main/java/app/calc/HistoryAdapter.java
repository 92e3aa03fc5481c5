/*
 * Shows history entries in a RecyclerView, one view_history row per LabelPair, with its name in
 * the expression text and its value in the time text. Each holder gets click and long-click
 * listeners when created, and those read the adapter's public listener field, so the screen must
 * set it before any row is tapped.
 */
package app.calc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.calculate.R;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, so changes made by the owner show only after it calls the adapter's
     * notify methods.
     */
    public List<LabelPair> items;
    public HistoryCallback listener;

    public HistoryAdapter(List<LabelPair> data) {
        this.items = data;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_history, parent, false);
        ViewHolder holder = new ViewHolder(item);
        // Listeners are attached once per holder rather than on every bind, so they look up the
        // holder's current position when fired.
        holder.rootView.setOnClickListener(new HistoryItemClickListener(this, holder));
        holder.rootView.setOnLongClickListener(new HistoryItemLongClickListener(this, holder));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        LabelPair labelPair = items.get(position);
        holder.expressionText.setText(labelPair.name);
        holder.timeText.setText(labelPair.value);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView expressionText;
        public TextView timeText;

        public ViewHolder(View root) {
            super(root);
            rootView = root;
            expressionText = root.findViewById(R.id.history_textView);
            timeText = root.findViewById(R.id.history_time);
        }
    }

    // implemented by the history screen; the item listeners cast it back to reach the activity
    public interface HistoryCallback {

    }
}

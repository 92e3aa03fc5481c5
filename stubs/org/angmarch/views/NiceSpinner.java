// Stand-in for org.angmarch.views.NiceSpinner (the NiceSpinner library, served by no registry here):
// a text view showing the selected item; a click opens the items in a list to pick from. Only the
// members SettingsActivity calls are here; the items come from the layout's android:entries.
package org.angmarch.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

public class NiceSpinner extends TextView {
    private CharSequence[] items = new CharSequence[0];
    private OnSpinnerItemSelectedListener listener;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        if (array.getTextArray(0) != null) {
            items = array.getTextArray(0);
        }
        array.recycle();
        setSelectedIndex(0);
        setOnClickListener(view -> showList());
    }

    /** Shows the item at position; a position outside the items leaves the shown item as it is. */
    public void setSelectedIndex(int position) {
        if (position >= 0 && position < items.length) {
            setText(items[position]);
        }
    }

    public void setOnSpinnerItemSelectedListener(OnSpinnerItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The items open in an AlertDialog list in this stub; NiceSpinner shows them in a dropdown
     * popup under the view.
     */
    private void showList() {
        AlertDialog dialog = new AlertDialog.Builder(getContext()).setItems(items, null).create();
        dialog.getListView().setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            setSelectedIndex(position);
            if (listener != null) {
                listener.onItemSelected(this, view, position, id);
            }
        });
        dialog.show();
    }
}

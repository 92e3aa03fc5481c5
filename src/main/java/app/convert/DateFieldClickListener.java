/*
 * Click handler for DateActivity that deselects whichever of the from and to date fields is
 * selected and resets its text colour to font_black through DateActivity.setDateFieldSelected; it
 * changes nothing when neither field is selected.
 */
package app.convert;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.example.calculate.R;
import com.example.simplecalculate.tool.DateActivity;

public class DateFieldClickListener implements View.OnClickListener {
    public final DateActivity activity;

    public DateFieldClickListener(DateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // 取消日期框的选中状态
        if (activity.toDateView.isSelected()) {
            DateActivity.setDateFieldSelected(activity.toDateView, false, ContextCompat.getColor(activity, R.color.font_black));
        }
        if (activity.fromDateView.isSelected()) {
            DateActivity.setDateFieldSelected(activity.fromDateView, false, ContextCompat.getColor(activity, R.color.font_black));
        }
    }
}

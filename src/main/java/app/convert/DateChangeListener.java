/*
 * Handles a date picked on DateActivity. The date goes into whichever of the from and to fields is
 * selected, that field is deselected, and the elapsed years, months and days between the two
 * stored Calendars are shown. It reads and writes DateActivity's public fields directly, so
 * fromDate and toDate must both be non-null before the first call. The result is the same
 * whichever date is earlier, and Chinese locales also get a total day count.
 */
package app.convert;

import android.view.View;

import c.b.k.AppHelpers;
import androidx.core.content.ContextCompat;

import com.example.calculate.R;
import com.example.simplecalculate.tool.DateActivity;

import java.util.Calendar;
import java.util.Date;

public class DateChangeListener implements d.b.a.h.e_2 {
    public final DateActivity activity;

    public DateChangeListener(DateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Date date, View view) {
        // A new Calendar is made on each call; when both fields are selected, this one instance is
        // stored in both fromDate and toDate.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        // 月份是从0月开始的
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        String format;
        if (AppHelpers.isChinese(activity)) {
            format = year + "年" + month + "月" + day + "日";
        } else {
            format = year + "/" + month + "/" + day;
        }
        if (activity.toDateView.isSelected()) {
            activity.toDate = cal;
            // 设置后入显示
            activity.toDateView.setText(format);
            DateActivity.setDateFieldSelected(activity.toDateView, false, ContextCompat.getColor(activity, R.color.font_black));
        }
        if (activity.fromDateView.isSelected()) {
            activity.fromDate = cal;
            // 设置后入显示
            activity.fromDateView.setText(format);
            DateActivity.setDateFieldSelected(activity.fromDateView, false, ContextCompat.getColor(activity, R.color.font_black));
        }
        Calendar from = activity.fromDate;
        Calendar to = activity.toDate;
        // The sign of the millisecond gap picks which Calendar is earlier, so the year and month
        // subtraction always runs from the earlier date to the later one.
        long distance = to.getTimeInMillis() - from.getTimeInMillis();
        // 选择期间
        int year1;
        int month1;
        int laterDay;
        int earlierDay;
        Calendar earlier;
        if (distance < 0) {
            distance = -distance;
            year1 = from.get(Calendar.YEAR) - to.get(Calendar.YEAR);
            month1 = from.get(Calendar.MONTH) - to.get(Calendar.MONTH);
            // Borrows a year when the later month number is smaller. Example: November to February
            // of the next year gives 1 year and 1 - 10 = -9 months, normalized to 0 years and 3
            // months.
            if (month1 < 0) {
                year1 -= 1;
                month1 += 12;
            }
            laterDay = from.get(Calendar.DAY_OF_MONTH);
            earlierDay = to.get(Calendar.DAY_OF_MONTH);
            earlier = to;
        } else {
            year1 = to.get(Calendar.YEAR) - from.get(Calendar.YEAR);
            month1 = to.get(Calendar.MONTH) - from.get(Calendar.MONTH);
            if (month1 < 0) {
                year1 -= 1;
                month1 += 12;
            }
            laterDay = to.get(Calendar.DAY_OF_MONTH);
            earlierDay = from.get(Calendar.DAY_OF_MONTH);
            earlier = from;
        }
        // Borrows one month when the day part is negative, and a year when that leaves the month
        // part negative. Example: Jan 30 to Mar 2 gives 2 months and -28 days, which becomes 1
        // month and 31 - 30 + 2 = 3 days.
        int day1 = laterDay - earlierDay;
        if (day1 < 0) {
            // 借月补天数
            month1 -= 1;
            if (month1 < 0) {
                year1 -= 1;
                month1 += 12;
            }
            day1 = earlier.getActualMaximum(Calendar.DAY_OF_MONTH) - earlierDay + laterDay;
        }
        String format1;
        if (AppHelpers.isChinese(activity)) {
            format1 = year1 + "年 " + month1 + "月 " + day1 + "日";
            // Adding half a day before the integer division rounds to the nearest whole day.
            // Example: a gap of 47 hours, such as two days across a daylight-saving change, gives
            // (47 + 12) / 24 = 2 days.
            format1 += ("\n(" + ((distance + 1000 * 60 * 60 * 12) / (1000 * 60 * 60 * 24)) + "天)");
        } else {
            format1 = year1 + " Y " + month1 + " M " + day1 + " D";
        }
        // 结果显示
        activity.resultView.setText(format1);
    }
}

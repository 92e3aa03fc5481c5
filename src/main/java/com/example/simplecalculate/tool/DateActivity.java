/*
 * Keeps both dates, their views and the one picker in public fields so that the listener objects
 * handed to the picker builder can reach them. onCreate wires everything once. Each tap on a field
 * re-targets that shared picker.
 */
package com.example.simplecalculate.tool;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.example.calculate.R;

import app.convert.DateChangeListener;
import app.convert.DateFieldClickListener;
import app.convert.DatePickerListener;

import java.util.Calendar;

import d.b.a.b.DatePickerBuilder;
import d.b.a.b.DatePickerDialog;

/**
 * 日期计算: the years, months and days between two dates, both today at the start. Tapping a date
 * field selects it and opens the picker; DateChangeListener puts the picked date into the selected
 * field and shows the difference, and the picker's Cancel (DateFieldClickListener) clears the
 * selection.
 */
public class DateActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView fromDateView;
    public TextView toDateView;
    public TextView resultView;
    /**
     * These fields, like the views and the picker, are public, which lets code outside this class,
     * such as DateActivityTest, read and drive them.
     */
    public Calendar fromDate = Calendar.getInstance();
    public Calendar toDate = Calendar.getInstance();
    public DatePickerDialog picker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date);
        fromDateView = findViewById(R.id.date_from);
        toDateView = findViewById(R.id.date_to);
        resultView = findViewById(R.id.date_result);
        DateChangeListener dateChangeListener = new DateChangeListener(this);
        // Built before the click listeners are registered, so picker is already set whenever
        // onClick runs.
        picker = new DatePickerBuilder(this, dateChangeListener)
                .setTimeSelectChangeListener(new DatePickerListener(this))
                .setCancelListener(new DateFieldClickListener(this))
                .build();
        fromDateView.setOnClickListener(this);
        toDateView.setOnClickListener(this);
        // With both fields selected, the listener shows today in both and the difference 0.
        fromDateView.setSelected(true);
        toDateView.setSelected(true);
        dateChangeListener.a(fromDate.getTime(), fromDateView);
    }

    @Override
    public void onClick(View view) {
        // Only the two date views use this handler, so any view that is not the from field is the
        // to field.
        TextView other = view == fromDateView ? toDateView : fromDateView;
        // The other field is deselected first, so only the tapped field stays selected once the
        // picker opens, even after onCreate selected both.
        setDateFieldSelected(other, false, ContextCompat.getColor(this, R.color.font_black));
        setDateFieldSelected((TextView) view, true, ContextCompat.getColor(this, R.color.font_colorOrange));
        // The picker opens on the tapped field's own Calendar.
        picker.setDate(view == fromDateView ? fromDate : toDate);
        picker.show();
    }

    public static void setDateFieldSelected(TextView view, boolean selected, int colour) {
        view.setSelected(selected);
        view.setTextColor(colour);
    }
}

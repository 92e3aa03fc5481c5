/*
 * Takes a DateActivity but ignores it and keeps no fields.
 */
package app.convert;

import com.example.simplecalculate.tool.DateActivity;

public class DatePickerListener implements d.b.a.h.d_2 {
    public DatePickerListener(DateActivity activity){
    }
}

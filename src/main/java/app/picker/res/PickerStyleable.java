/*
 * Describes the wheel picker's styleable attributes. pickerview lists seven attribute ids, and
 * each index constant is an attribute's position in that array. A TypedArray from
 * obtainStyledAttributes(attrs, pickerview) is read at, for example, index 6 for
 * wheelview_textSize.
 */
package app.picker.res;

import com.example.calculate.R;

public final class PickerStyleable {
    public static final int[] pickerview = new int[]{R.attr.wheelview_dividerColor, R.attr.wheelview_dividerWidth, R.attr.wheelview_gravity,
            R.attr.wheelview_lineSpacingMultiplier, R.attr.wheelview_textColorCenter, R.attr.wheelview_textColorOut,
            R.attr.wheelview_textSize};
    /**
     * These indexes must match the order of the array above. Reordering either one makes lookups
     * read the wrong attribute.
     */
    public static final int pickerview_wheelview_dividerColor = 0;
    public static final int pickerview_wheelview_dividerWidth = 1;
    public static final int pickerview_wheelview_gravity = 2;
    public static final int pickerview_wheelview_lineSpacingMultiplier = 3;
    public static final int pickerview_wheelview_textColorCenter = 4;
    public static final int pickerview_wheelview_textColorOut = 5;
    public static final int pickerview_wheelview_textSize = 6;
}

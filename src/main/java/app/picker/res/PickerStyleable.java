package app.picker.res;

public final class PickerStyleable {
    /**
     * Attribute ids. Each index constant below is a position in this array, so reordering the
     * array breaks them.
     */
    public static final int[] pickerview = new int[]{2130969464, 2130969465, 2130969466, 2130969467, 2130969468, 2130969469, 2130969470};
    public static final int pickerview_wheelview_dividerColor = 0;
    public static final int pickerview_wheelview_dividerWidth = 1;
    public static final int pickerview_wheelview_gravity = 2;
    public static final int pickerview_wheelview_lineSpacingMultiplier = 3;
    public static final int pickerview_wheelview_textColorCenter = 4;
    public static final int pickerview_wheelview_textColorOut = 5;
    public static final int pickerview_wheelview_textSize = 6;
}

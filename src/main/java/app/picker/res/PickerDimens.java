/*
 * Holds fixed integer constants named after the picker's dimension resources, for use where a
 * resource id is expected.
 */
package app.picker.res;

public final class PickerDimens {
    public static final int pickerview_textsize = 2131165520;
    public static final int pickerview_topbar_btn_textsize = 2131165521;
    public static final int pickerview_topbar_height = 2131165522;
    public static final int pickerview_topbar_padding = 2131165523;
    public static final int pickerview_topbar_title_textsize = 2131165524;
}

/*
 * Single-method callback, which tests call by hand after moving a wheel.
 */
package app.picker.gesture;

/**
 * Told the index of the item that settled in the centre of a WheelView.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}

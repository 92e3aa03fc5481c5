/*
 * Runnable that reports the wheel's current item to its onItemSelectedListener. ScrollHandler
 * posts it only after checking that the listener is non-null.
 */
package app.picker.res;

import com.contrarywind.view.WheelView;

public class SelectedItemNotifier implements Runnable {
    public final WheelView wheelView;

    @Override
    public void run() {
        this.wheelView.onItemSelectedListener.onItemSelected(this.wheelView.getCurrentItem());
    }

    public SelectedItemNotifier(WheelView wheelView) {
        this.wheelView = wheelView;
    }
}

/*
 * Maps the scroll tasks' message codes to WheelView actions on the thread that runs this handler's
 * looper. Code 1000 redraws the wheel, 2000 calls g with FLING, and 3000 posts a
 * SelectedItemNotifier.
 */
package app.picker.scroll;

import android.os.Handler;
import android.os.Message;

import com.contrarywind.view.WheelView;

import app.picker.res.SelectedItemNotifier;

public final class ScrollHandler extends Handler {
    public final WheelView wheelView;

    @Override public final void handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_INVALIDATE_LOOP_VIEW:
                wheelView.invalidate();
                break;
            case WHAT_SMOOTH_SCROLL:
                wheelView.g(WheelView.a.FLING);
                break;
            case WHAT_ITEM_SELECTED:
                // Nothing is posted when no listener is set. Otherwise the notifier runs 200 ms later.
                if (wheelView.onItemSelectedListener != null) {
                    wheelView.postDelayed(new SelectedItemNotifier(wheelView), 200L);
                }
                break;
        }
    }

    /**
     * Handler's no-argument constructor binds this handler to the looper of the thread that
     * creates it.
     */
    public ScrollHandler(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    /**
     * These codes are package-private, so only classes in this package, such as InertiaTask and
     * ItemScrollTask, can send them by name.
     */
    static final int WHAT_INVALIDATE_LOOP_VIEW = 1000;
    static final int WHAT_SMOOTH_SCROLL = 2000;
    static final int WHAT_ITEM_SELECTED = 3000;
}

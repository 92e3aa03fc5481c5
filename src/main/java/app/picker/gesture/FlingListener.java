/*
 * Turns a fling on a WheelView into inertial scrolling. It first calls the wheel's a(), then
 * schedules an InertiaTask with the vertical velocity on the wheel's executor i. The task runs at
 * once and again 5 ms after each run ends, and its handle is stored in the wheel's field j.
 */
package app.picker.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.contrarywind.view.WheelView;

import app.picker.scroll.InertiaTask;

import java.util.concurrent.TimeUnit;

public final class FlingListener extends GestureDetector.SimpleOnGestureListener {
    public final WheelView wheelView;

    @Override
    public final boolean onFling(MotionEvent event, MotionEvent e2, float velocityX, float velocityY) {
        wheelView.a();
        WheelView wheelView = this.wheelView;
        wheelView.j = wheelView.i.scheduleWithFixedDelay(new InertiaTask(wheelView, velocityY), 0L, 5L, TimeUnit.MILLISECONDS);
        // Returning true marks the fling as consumed.
        return true;
    }

    public FlingListener(WheelView wheelView) {
        this.wheelView = wheelView;
    }
}

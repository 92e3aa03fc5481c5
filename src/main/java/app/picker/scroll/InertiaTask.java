/*
 * Periodic task that animates a fling on a WheelView. Each run shifts totalScrollY by a truncated
 * hundredth of a velocity that decays by 20 per run. When the wheel's A is false, it bounces off
 * the first and last items, and each run asks the wheel's handler to redraw. Once the velocity's
 * magnitude reaches 20 or less, it calls a() and sends the smooth-scroll message instead.
 */
package app.picker.scroll;

import com.contrarywind.view.WheelView;

import java.util.TimerTask;

public final class InertiaTask extends TimerTask {
    public final WheelView wheelView;
    public final float velocity;
    public float remainingVelocity;

    public InertiaTask(WheelView wheelView, float velocity) {
        this.wheelView = wheelView;
        this.velocity = velocity;
        // Integer.MAX_VALUE works as a sentinel meaning the first run has not happened yet.
        this.remainingVelocity = Integer.MAX_VALUE;
    }

    @Override public final void run() {
        // first run: take the fling velocity, clamped to +/-2000
        if (remainingVelocity == Integer.MAX_VALUE) {
            if (Math.abs(velocity) > 2000.0F) {
                remainingVelocity = (velocity > 0.0F ? 2000 : -2000);
            } else {
                remainingVelocity = velocity;
            }
        }
        final float absVel = Math.abs(remainingVelocity);
        // The decay means a clamped 2000 reaches 20 after 99 runs, so the fling ends on run 100.
        if (absVel >= 0.0F && absVel <= 20.0F) {
            wheelView.a();
            wheelView.getHandler().sendEmptyMessage(ScrollHandler.WHAT_SMOOTH_SCROLL);
        } else {
            // The step is truncated toward zero: 2000 moves 20 pixels, 150 moves 1, and anything
            // under 100 moves 0 while still decaying. A positive velocity lowers totalScrollY.
            final int pixels = (int) (remainingVelocity / 100.0F);
            wheelView.setTotalScrollY(wheelView.getTotalScrollY() - pixels);

            if (!wheelView.A) {
                final float h = wheelView.getItemHeight();
                // The bounds are the first and last items' offsets relative to initPosition. For
                // example, 10 items with init 0 and height 50 give 0 and 450.
                float boundLow = (-wheelView.getInitPosition()) * h;
                float boundHigh = (wheelView.getItemsCount() - 1 - wheelView.getInitPosition()) * h;
                // Within a quarter item of an end, that bound becomes the offset from before this
                // step, so any movement toward the end is clamped back this run.
                if (wheelView.getTotalScrollY() - h * 0.25 < boundLow) {
                    boundLow = wheelView.getTotalScrollY() + pixels;
                } else if (wheelView.getTotalScrollY() + h * 0.25 > boundHigh) {
                    boundHigh = wheelView.getTotalScrollY() + pixels;
                }

                if (wheelView.getTotalScrollY() <= boundLow) {
                    // Hitting an end pins the offset to the bound and reverses with a velocity of
                    // 40, which decays to 20 the same run and ends the fling on the next run.
                    remainingVelocity = 40.0F;
                    wheelView.setTotalScrollY((int) boundLow);
                } else if (wheelView.getTotalScrollY() >= boundHigh) {
                    wheelView.setTotalScrollY((int) boundHigh);
                    remainingVelocity = -40.0F;
                }

                // The velocity moves 20 toward zero on every run that does not finish.
                if (remainingVelocity < 0.0F) remainingVelocity += 20.0F;
                else remainingVelocity -= 20.0F;

                wheelView.getHandler().sendEmptyMessage(ScrollHandler.WHAT_INVALIDATE_LOOP_VIEW);
                return;
            }

            if (remainingVelocity < 0.0F) remainingVelocity += 20.0F;
            else remainingVelocity -= 20.0F;

            wheelView.getHandler().sendEmptyMessage(ScrollHandler.WHAT_INVALIDATE_LOOP_VIEW);
        }
    }
}

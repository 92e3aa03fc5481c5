/*
 * Periodic task that eases the wheel by a given pixel offset. Each run moves a tenth of what
 * remains, and at least 1 pixel, then redraws. It stops once at most 1 pixel remains, calling a()
 * and sending the item-selected message. When the wheel's A is false, it also stops early rather
 * than reach the first or last item.
 */
package app.picker.scroll;

import com.contrarywind.view.WheelView;

import java.util.TimerTask;

public final class ItemScrollTask extends TimerTask {
    public final WheelView wheelView;
    public int remainingSteps;
    public int step;
    public int initialValue;

    public ItemScrollTask(WheelView wheelView, int initialValue) {
        this.wheelView = wheelView;
        this.initialValue = initialValue;
        // Integer.MAX_VALUE marks that the first run has not yet loaded initialValue.
        this.remainingSteps = Integer.MAX_VALUE;
        this.step = 0;
    }

    @Override
    public final void run() {
        if (remainingSteps == Integer.MAX_VALUE) {
            remainingSteps = initialValue;
        }
        // For example, 100 remaining gives steps 10, 9, 8 and so on. Once fewer than 10 remain,
        // the product truncates to 0 and the step falls back to ±1.
        step = (int) ((float) remainingSteps * 0.1F);
        if (step == 0) {
            if (remainingSteps < 0) {
                step = -1;
            } else {
                step = 1;
            }
        }
        // This check uses the amount left before this run's step, so a final remainder of ±1 is
        // never applied.
        if (Math.abs(remainingSteps) <= 1) {
            wheelView.a();
            wheelView.getHandler().sendEmptyMessage(ScrollHandler.WHAT_ITEM_SELECTED);
        } else {
            wheelView.setTotalScrollY(wheelView.getTotalScrollY() + step);
            if (!wheelView.A) {
                final float h = wheelView.getItemHeight();
                final float boundLow = (-wheelView.getInitPosition()) * h;
                final float boundHigh = (wheelView.getItemsCount() - 1 - wheelView.getInitPosition()) * h;
                // Reaching either end undoes this step and finishes the selection at the previous
                // offset.
                if (wheelView.getTotalScrollY() <= boundLow || wheelView.getTotalScrollY() >= boundHigh) {
                    wheelView.setTotalScrollY(wheelView.getTotalScrollY() - step);
                    wheelView.a();
                    wheelView.getHandler().sendEmptyMessage(ScrollHandler.WHAT_ITEM_SELECTED);
                    return;
                }
            }
            wheelView.getHandler().sendEmptyMessage(ScrollHandler.WHAT_INVALIDATE_LOOP_VIEW);
            // Subtracting the signed step brings the remainder toward zero from either direction.
            remainingSteps -= step;
        }
    }
}

// Stand-in for com.contrarywind.view.WheelView (the pickerview library's wheel, served by no
// registry here), written from its callers: MainActivity's history wheel, DataSelectDialog, and the
// app's own picker parts in app/picker (FlingListener, InertiaTask, ItemScrollTask, ScrollHandler,
// SelectedItemNotifier), which read its fields onItemSelectedListener, i, j, A and call a(),
// g(...) and getHandler().
// It draws the visible items of its adapter with the centre one highlighted, scrolls by drag and
// fling, eases onto the nearest item and then tells onItemSelectedListener the centre item.
package com.contrarywind.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import app.picker.gesture.FlingListener;
import app.picker.res.PickerDimens;
import app.picker.res.PickerStyleable;
import app.picker.scroll.ItemScrollTask;
import app.picker.scroll.ScrollHandler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class WheelView extends View {
    /** What ends in a smooth scroll onto an item: a tap, a fling, or a drag. */
    public enum a { CLICK, FLING, DAGGLE }

    /** Divider lines across the whole width, or only around the text. */
    public enum b { FILL, WRAP }

    /** Told the centre item once a scroll settles. */
    public app.picker.gesture.OnItemSelectedListener onItemSelectedListener;
    /** Runs the fling and smooth-scroll tasks. */
    public final ScheduledExecutorService i = Executors.newSingleThreadScheduledExecutor();
    /** The running scroll task, if any. */
    public ScheduledFuture<?> j;
    /** Cyclic: the items repeat without ends. */
    public boolean A;

    private final ScrollHandler handler = new ScrollHandler(this);
    private final GestureDetector gestureDetector;
    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintDivider = new Paint(Paint.ANTI_ALIAS_FLAG);
    private d.b.a.f.a<?> adapter;
    private b dividerType = b.FILL;
    private int gravity = Gravity.CENTER;
    private float textSize;
    private float lineSpacingMultiplier = 1.6f;
    private int itemsVisibleCount = 7;
    private int initPosition;
    private volatile float totalScrollY;
    private float previousY;
    private float downY;
    private int offset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int dividerColor = 0xFFD5D5D5;
        int dividerWidth = 2;
        int textColorCenter = 0xFF2A2A2A;
        int textColorOut = 0xFFA8A8A8;
        textSize = getResources().getDimensionPixelSize(PickerDimens.pickerview_textsize);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, PickerStyleable.pickerview);
            dividerColor = array.getColor(PickerStyleable.pickerview_wheelview_dividerColor, dividerColor);
            dividerWidth = array.getDimensionPixelSize(PickerStyleable.pickerview_wheelview_dividerWidth, dividerWidth);
            gravity = array.getInt(PickerStyleable.pickerview_wheelview_gravity, gravity);
            lineSpacingMultiplier = array.getFloat(PickerStyleable.pickerview_wheelview_lineSpacingMultiplier, lineSpacingMultiplier);
            textColorCenter = array.getColor(PickerStyleable.pickerview_wheelview_textColorCenter, textColorCenter);
            textColorOut = array.getColor(PickerStyleable.pickerview_wheelview_textColorOut, textColorOut);
            textSize = array.getDimensionPixelOffset(PickerStyleable.pickerview_wheelview_textSize, (int) textSize);
            array.recycle();
        }
        paintDivider.setColor(dividerColor);
        paintDivider.setStrokeWidth(dividerWidth);
        paintCenter.setColor(textColorCenter);
        paintOuter.setColor(textColorOut);
        paintCenter.setTextSize(textSize);
        paintOuter.setTextSize(textSize);
        gestureDetector = new GestureDetector(context, new FlingListener(this));
        gestureDetector.setIsLongpressEnabled(false);
    }

    /** Cancels the running fling or smooth scroll. */
    public void a() {
        if (j != null && !j.isCancelled()) {
            j.cancel(true);
            j = null;
        }
    }

    /** Eases onto an item: the nearest one after a fling or drag, the tapped one after a click. */
    public void g(a action) {
        a();
        if (action == a.FLING || action == a.DAGGLE) {
            float h = getItemHeight();
            offset = (int) ((totalScrollY % h + h) % h);
            offset = offset > h / 2 ? (int) (h - offset) : -offset;
        }
        j = i.scheduleWithFixedDelay(new ItemScrollTask(this, offset), 0L, 10L, TimeUnit.MILLISECONDS);
    }

    /** The picker parts post their messages here. */
    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flung = gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                a();
                previousY = downY = event.getRawY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                totalScrollY += previousY - event.getRawY();
                previousY = event.getRawY();
                if (!A) {
                    float h = getItemHeight();
                    totalScrollY = Math.max(-initPosition * h, Math.min((getItemsCount() - 1 - initPosition) * h, totalScrollY));
                }
                invalidate();
                break;
            default:
                if (!flung) {
                    float h = getItemHeight();
                    if (Math.abs(event.getRawY() - downY) < h / 4) {
                        // a tap: ease the tapped row into the centre
                        int target = initPosition + Math.round(totalScrollY / h) + Math.round((event.getY() - getHeight() / 2f) / h);
                        if (!A) {
                            target = Math.max(0, Math.min(getItemsCount() - 1, target));
                        }
                        offset = (int) ((target - initPosition) * h - totalScrollY);
                        g(a.CLICK);
                    } else {
                        g(a.DAGGLE);
                    }
                }
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height here is simply item height times itemsVisibleCount; the library sizes the view
        // from the arc it draws the rows on.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (getItemHeight() * itemsVisibleCount), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rows are drawn flat and evenly spaced, each wholly in one colour, in this stub; the
        // library's wheel bends them over a cylinder that shrinks them toward the edges, and
        // colours the centre text by clipping at the divider lines.
        float h = getItemHeight();
        float centerY = getHeight() / 2f;
        float top = centerY - h / 2;
        float bottom = centerY + h / 2;
        float left = 0;
        float right = getWidth();
        int count = getItemsCount();
        if (dividerType == b.WRAP && count > 0) {
            float width = paintCenter.measureText(String.valueOf(adapter.getItem(getCurrentItem())));
            left = (getWidth() - width) / 2 - h / 4;
            right = (getWidth() + width) / 2 + h / 4;
        }
        canvas.drawLine(left, top, right, top, paintDivider);
        canvas.drawLine(left, bottom, right, bottom, paintDivider);
        if (count == 0) {
            return;
        }
        int change = (int) Math.floor(totalScrollY / h);
        float shift = totalScrollY - change * h;
        int half = itemsVisibleCount / 2 + 1;
        for (int k = -half; k <= half; k++) {
            int index = initPosition + change + k;
            if (A) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + k * h - shift;
            Paint paint = Math.abs(y - centerY) < h / 2 ? paintCenter : paintOuter;
            String[] lines = String.valueOf(adapter.getItem(index)).split("\n");
            for (int l = 0; l < lines.length; l++) {
                float width = paint.measureText(lines[l]);
                int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                float x = horizontal == Gravity.LEFT ? getPaddingLeft()
                        : horizontal == Gravity.RIGHT ? getWidth() - getPaddingRight() - width
                        : (getWidth() - width) / 2;
                canvas.drawText(lines[l], x, y + (l - (lines.length - 1) / 2f) * textSize + textSize / 3, paint);
            }
        }
    }

    public void setTextSize(float size) {
        if (size > 0) {
            // This stub takes the size in sp, so it follows the user's font scale; the library
            // multiplies the size by the display density, as dp.
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
            paintCenter.setTextSize(textSize);
            paintOuter.setTextSize(textSize);
            requestLayout();
        }
    }

    public void setCyclic(boolean cyclic) {
        A = cyclic;
    }

    public void setItemsVisibleCount(int count) {
        itemsVisibleCount = count;
        requestLayout();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = multiplier;
        requestLayout();
    }

    public void setDividerColor(int color) {
        paintDivider.setColor(color);
        invalidate();
    }

    public void setDividerType(b type) {
        dividerType = type;
        invalidate();
    }

    public void setTextColorCenter(int color) {
        paintCenter.setColor(color);
        invalidate();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    public void setAdapter(d.b.a.f.a<?> adapter) {
        this.adapter = adapter;
        invalidate();
    }

    /** Shows the item at the given index in the centre. */
    public void setCurrentItem(int index) {
        a();
        initPosition = index;
        totalScrollY = 0;
        invalidate();
    }

    /** The item now in the centre. */
    public int getCurrentItem() {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        int index = initPosition + Math.round(totalScrollY / getItemHeight());
        return A ? (index % count + count) % count : Math.max(0, Math.min(count - 1, index));
    }

    public void setOnItemSelectedListener(app.picker.gesture.OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    public float getItemHeight() {
        return lineSpacingMultiplier * textSize;
    }

    public int getInitPosition() {
        return initPosition;
    }

    public float getTotalScrollY() {
        return totalScrollY;
    }

    public void setTotalScrollY(float totalScrollY) {
        this.totalScrollY = totalScrollY;
    }
}

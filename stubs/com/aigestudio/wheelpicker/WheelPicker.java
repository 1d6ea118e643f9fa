// Stand-in for com.aigestudio.wheelpicker.WheelPicker (WheelPicker library): a vertical wheel of strings with the selected one in the middle.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {
    private static final int SETTLE_DURATION = 250;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final int itemHeight;
    private VelocityTracker velocityTracker;

    private List<String> data = new ArrayList<>();
    private int itemTextColor = 0xFF888888;
    private int selectedItemTextColor = 0xFF000000;
    private int visibleItemCount = 7;
    private boolean curved;
    private int selectedItemPosition;
    // Distance in pixels the wheel has turned from item 0 sitting in the middle.
    private int scrollOffset;
    private float lastY;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        itemHeight = (int) Math.ceil(paint.getTextSize() * 2);
    }

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        // A null list gives an empty wheel in this stub, while the WheelPicker library's setData
        // throws a NullPointerException for null.
        this.data = data == null ? new ArrayList<String>() : new ArrayList<>(data);
        setSelectedItemPosition(selectedItemPosition);
        requestLayout();
    }

    public int getItemTextColor() {
        return itemTextColor;
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
        invalidate();
    }

    public int getSelectedItemTextColor() {
        return selectedItemTextColor;
    }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
        invalidate();
    }

    public int getVisibleItemCount() {
        return visibleItemCount;
    }

    public void setVisibleItemCount(int count) {
        visibleItemCount = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public boolean isCurved() {
        return curved;
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
        invalidate();
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public void setSelectedItemPosition(int position) {
        scroller.forceFinished(true);
        selectedItemPosition = clampIndex(position);
        scrollOffset = selectedItemPosition * itemHeight;
        invalidate();
    }

    /** The item in the middle now, also while the wheel turns. */
    public int getCurrentItemPosition() {
        return clampIndex(Math.round(scrollOffset / (float) itemHeight));
    }

    private int clampIndex(int index) {
        return Math.max(0, Math.min(index, data.size() - 1));
    }

    private int maxOffset() {
        return Math.max(0, data.size() - 1) * itemHeight;
    }

    private int snap(int offset) {
        return clampIndex(Math.round(offset / (float) itemHeight)) * itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (String item : data) {
            textWidth = Math.max(textWidth, paint.measureText(item));
        }
        int width = (int) Math.ceil(textWidth) + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * visibleItemCount + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) return;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float halfHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerY = getPaddingTop() + halfHeight;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2;
        int current = getCurrentItemPosition();
        int middle = scrollOffset / itemHeight;
        int reach = visibleItemCount / 2 + 1;
        int first = Math.max(0, middle - reach);
        int last = Math.min(data.size() - 1, middle + reach);
        for (int i = first; i <= last; i++) {
            float distance = i * itemHeight - scrollOffset;
            int color = i == current ? selectedItemTextColor : itemTextColor;
            paint.setColor(color);
            if (curved) {
                // Items sit on a cylinder: visibleItemCount of them fit between its top and bottom edges.
                double angle = distance / itemHeight * Math.PI / (visibleItemCount + 1);
                if (Math.abs(angle) >= Math.PI / 2) continue;
                float scale = (float) Math.cos(angle);
                paint.setAlpha((int) (Color.alpha(color) * scale));
                canvas.save();
                canvas.translate(centerX, centerY + halfHeight * (float) Math.sin(angle));
                canvas.scale(1f, scale);
                canvas.drawText(data.get(i), 0, baselineShift, paint);
                canvas.restore();
            } else {
                if (Math.abs(distance) > halfHeight + itemHeight) continue;
                canvas.drawText(data.get(i), centerX, centerY + distance + baselineShift, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                ViewParent parent = getParent();
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                int delta = (int) (event.getY() - lastY);
                lastY += delta;
                scrollOffset = Math.max(0, Math.min(scrollOffset - delta, maxOffset()));
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocity) > minFlingVelocity) {
                    scroller.fling(0, scrollOffset, 0, -velocity, 0, 0, 0, maxOffset());
                    scroller.setFinalY(snap(scroller.getFinalY()));
                } else {
                    settle();
                }
                recycleVelocityTracker();
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                settle();
                recycleVelocityTracker();
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void settle() {
        scroller.startScroll(0, scrollOffset, 0, snap(scrollOffset) - scrollOffset, SETTLE_DURATION);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            // Only the field is updated when a scroll settles. The library also calls its
            // item-selected listener at this point, and this stub has no such listener.
            if (scroller.isFinished()) selectedItemPosition = getCurrentItemPosition();
            postInvalidateOnAnimation();
        }
    }
}

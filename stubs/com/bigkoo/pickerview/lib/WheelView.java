/*
 * Keeps only an item list and a current index, clamped into that list, and draws the five rows
 * around the index from those two. The index changes only through setCurrentItem, whether from
 * code or from touches, which are measured against the row height that setTextSize sets (2.2 times
 * the text size in pixels).
 */
package com.bigkoo.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for Android-PickerView (com.bigkoo.pickerview, not served): one wheel of items. The
 * centre row is the current item, between two divider lines, with two rows above and below. Dragging
 * turns the wheel a row per row height, a tap on a row turns it there; when the finger lifts on
 * another item than before, the listener hears of it. setCurrentItem turns it without telling.
 */
public class WheelView extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private static final int VISIBLE_ROWS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private final int touchSlop;
    private List<String> items = new ArrayList<>();
    private String label = "";
    private boolean centerLabel;
    private int current;
    private int itemHeight;
    private float downY;
    private int downItem;
    private OnItemSelectedListener listener;

    public WheelView(Context context) {
        super(context);
        touchSlop = (int) (8 * context.getResources().getDisplayMetrics().density);
        textPaint.setColor(0xFFA8A8A8);
        textPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(0xFF2A2A2A);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(0xFFD5D5D5);
        setTextSize(18);
    }

    public void setItems(List<String> items) {
        this.items = items;
        setCurrentItem(current);
    }

    public void setCurrentItem(int index) {
        current = Math.max(0, Math.min(index, items.size() - 1));
        invalidate();
    }

    public int getCurrentItem() {
        return current;
    }

    /**
     * @param centerOnly the label is shown after the centre item only, else after every item
     */
    public void setLabel(String label, boolean centerOnly) {
        this.label = label == null ? "" : label;
        this.centerLabel = centerOnly;
        invalidate();
    }

    /** in sp */
    public void setTextSize(float size) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        textPaint.setTextSize(px);
        centerPaint.setTextSize(px);
        itemHeight = (int) (px * 2.2f);
        requestLayout();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) centerPaint.measureText("00000" + label) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(itemHeight * VISIBLE_ROWS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        for (int row = -VISIBLE_ROWS / 2; row <= VISIBLE_ROWS / 2; row++) {
            int index = current + row;
            if (index < 0 || index >= items.size()) {
                continue;
            }
            Paint paint = row == 0 ? centerPaint : textPaint;
            String text = items.get(index) + (row == 0 || !centerLabel ? label : "");
            float baseline = centerY + row * itemHeight - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, x, baseline, paint);
        }
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, dividerPaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, dividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downItem = current;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Unlike the library's wheel, which scrolls smoothly and keeps sliding after a
                // fling, this one jumps a whole row at a time and stops where the finger lifts.
                setCurrentItem(downItem + Math.round((downY - event.getY()) / itemHeight));
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getY() - downY) < touchSlop) {
                    setCurrentItem(downItem + Math.round((event.getY() - getHeight() / 2f) / itemHeight));
                }
                if (current != downItem && listener != null) {
                    listener.onItemSelected(current);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setCurrentItem(downItem);
                break;
            default:
                break;
        }
        return true;
    }
}

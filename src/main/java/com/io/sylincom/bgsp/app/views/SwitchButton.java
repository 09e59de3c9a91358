/*
 * The whole state is one boolean that onDraw reads on every frame. performClick is the only path
 * that notifies the listener, and it flips the state before calling super, so the listener and any
 * click listener both see the new value.
 */
package com.io.sylincom.bgsp.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track (red on, grey off) with a white thumb. A tap flips it and
 * tells the listener; setChecked changes the state without telling it.
 */
public class SwitchButton extends View {

    public interface OnCheckedChangeListener {
        void OnCheckedChanged(boolean isChecked);
    }

    private static final int COLOR_ON = 0xFFE53935;
    private static final int COLOR_OFF = 0xFFBDBDBD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable so a tap reaches performClick through the platform's touch handling.
        setClickable(true);
    }

    public void setChecked(boolean checked) {
        // Skips the repaint when the value does not change.
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    public void setmOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        checked = !checked;
        invalidate();
        if (listener != null) {
            listener.OnCheckedChanged(checked);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dp = getResources().getDisplayMetrics().density;
        // Asks for 50 × 28 dp; resolveSize keeps that within an AT_MOST limit and gives way to an
        // EXACTLY size.
        setMeasuredDimension(resolveSize((int) (50 * dp), widthMeasureSpec),
                resolveSize((int) (28 * dp), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Padding that leaves no room means nothing is drawn.
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float r = h / 2;
        rect.set(left, top, left + w, top + h);
        paint.setColor(checked ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(rect, r, r, paint);
        // Thumb inset is h/14 but at least 2 px: a 28 px tall track gives 2, an 84 px one gives 6,
        // so the thumb radius is 42 - 6 = 36.
        float inset = Math.max(2f, h / 14);
        // The thumb centre sits one radius in from the right end when on, and from the left end
        // when off.
        float cx = checked ? left + w - r : left + r;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + r, r - inset, paint);
    }
}

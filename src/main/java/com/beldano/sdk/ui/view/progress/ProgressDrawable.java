/*
 * Draws a 270-degree arc in the paint's color and turns it 30 degrees every 50 ms while running.
 * start schedules run through the drawable's callback; run moves the angle on, redraws, and
 * schedules itself again only while the running flag is set. stop clears the flag and removes the
 * pending frame, so no further frame is queued.
 */
package com.beldano.sdk.ui.view.progress;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * 单色旋转圆弧，加载中动画
 */
public class ProgressDrawable extends Drawable implements Animatable, Runnable {
    private static final long FRAME_DELAY = 50; // 每帧 ms
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int degrees;
    private boolean running;

    public ProgressDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The stroke is a tenth of the shorter side; bounds of 100 by 60 give a 6-pixel stroke.
        float stroke = Math.min(bounds.width(), bounds.height()) / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(bounds);
        // Insetting by half the stroke keeps the thick line inside the bounds instead of clipping
        // it at the edges.
        oval.inset(stroke / 2, stroke / 2);
        canvas.drawArc(oval, degrees, 270, false, paint);
    }

    @Override
    public void start() {
        // Returning early stops repeated start calls from queueing parallel frame loops.
        if (running) return;
        running = true;
        scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        // The modulo keeps the angle between 0 and 330; twelve steps, 600 ms in all, make one full
        // turn.
        degrees = (degrees + 30) % 360;
        invalidateSelf();
        if (running) scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

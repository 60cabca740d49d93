/*
 * Draws a grey 270-degree track with a coloured arc over it; setProgress clamps the value and
 * redraws, and onDraw scales the coloured sweep by progress out of MAX.
 */
package com.belnoro.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A three-quarter ring that fills clockwise with the progress (0 to 100) of the playing sound.
 */
public class ArcProgress extends View {
    private static final float ARC_ANGLE = 270f;
    private static final int MAX = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float strokeWidth;
    private float progress;
    private int finishedStrokeColor = Color.WHITE;
    private int unfinishedStrokeColor = Color.argb(72, 128, 128, 128);

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Three density-independent pixels, so the ring is equally thick on any screen: at density
        // 3 it is 9 px.
        strokeWidth = 3 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
    }

    public void setProgress(float progress) {
        // Clamped to 0..MAX: -5 draws no coloured arc, and 150 draws the full ring.
        this.progress = Math.max(0, Math.min(progress, MAX));
        invalidate();
    }

    public void setFinishedStrokeColor(int finishedStrokeColor) {
        this.finishedStrokeColor = finishedStrokeColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = strokeWidth / 2;
        // The rect is inset by half the stroke so the round-capped line stays inside the view's
        // bounds.
        rect.set(half, half, getWidth() - half, getHeight() - half);
        // Android measures angles clockwise from three o'clock. The start is 270 - 135 = 135, at
        // lower left, and a 270 sweep ends at 405 = 45, at lower right, which leaves the gap at
        // the bottom.
        float start = 270 - ARC_ANGLE / 2;
        paint.setColor(unfinishedStrokeColor);
        canvas.drawArc(rect, start, ARC_ANGLE, false, paint);
        paint.setColor(finishedStrokeColor);
        // Progress 50 sweeps 270 * 50 / 100 = 135 degrees and stops at the top, at 270.
        canvas.drawArc(rect, start, ARC_ANGLE * progress / MAX, false, paint);
    }
}

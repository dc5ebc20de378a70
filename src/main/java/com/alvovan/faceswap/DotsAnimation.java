/*
 * Draws a centred row of dots, painting one white and the rest black, and sweeps the white dot
 * back and forth along the row. A Handler runs TickRunnable, which moves currentDot by direction,
 * turns around at either end, invalidates and reposts itself every 300 ms; onDraw paints the row
 * from currentDot. restart resets the sweep on construction and attach, and detaching removes the
 * pending tick.
 */
package com.alvovan.faceswap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class DotsAnimation extends View {
    private Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int viewWidth, viewHeight;
    private float dotRadius;
    /**
     * Created on the constructing thread, so ticks run on that thread's looper, normally the UI
     * thread where invalidate is allowed.
     */
    private Handler handler = new Handler();
    private int currentDot = 0;
    private int dotSpacing = 4, dotsCount = 5, direction = 1;

    private Runnable tickRunnable = new TickRunnable();

    public DotsAnimation(Context context) {
        super(context);
        initView(context);
    }

    public DotsAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DotsAnimation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        dotRadius = 10;

        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(Color.parseColor("#ffffff"));

        inactivePaint.setStyle(Paint.Style.FILL);
        inactivePaint.setColor(Color.parseColor("#000000"));

        restart();
    }

    /**
     * Nothing is redrawn or re-measured here; the new count appears at the next tick's invalidate.
     */
    public void setDotsCount(int dotsCount) {
        this.dotsCount = dotsCount;
    }

    public void restart() {
        // The first tick adds direction to -1: moving forward gives dot 0, but after a backward
        // sweep -1 - 1 = -2 is below zero and the tick lands on dot 1.
        currentDot = -1;

        // Removing first keeps a single tick chain, so repeated restarts do not speed up the
        // sweep.
        handler.removeCallbacks(tickRunnable);
        handler.post(tickRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    /** Stops the tick chain, so a detached view is no longer kept alive and woken. */
    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tickRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The height fits one dot plus vertical padding; the width is whatever the parent offers.
        viewHeight = (int) dotRadius * 2 + getPaddingBottom() + getPaddingTop();

        setMeasuredDimension(viewWidth, viewHeight);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With 5 dots of radius 10 and spacing 4, the row takes 5*20 + 4*4 = 116 px. Half the
        // remaining width is the row's offset, and one radius more is the first dot's centre.
        float left = (viewWidth - dotsCount * dotRadius * 2 - (dotsCount - 1) * dotSpacing) / 2 + dotRadius;
        float top = viewHeight / 2;

        for (int i = 0; i < dotsCount; i++) {
            if (i == currentDot) {
                canvas.drawCircle(left, top, dotRadius, activePaint);
            } else {
                canvas.drawCircle(left, top, dotRadius, inactivePaint);
            }
            left += dotRadius * 2 + dotSpacing;
        }
    }


    class TickRunnable implements Runnable {
        @Override
        public void run() {
            // With 5 dots the sequence is 0,1,2,3,4,3,2,1,0,1: overshooting to 5 lands on 3 and
            // flips direction, and undershooting to -1 lands on 1.
            currentDot += direction;

            if (currentDot < 0) {
                currentDot = 1;
                direction = 1;
            } else if (currentDot > dotsCount - 1) {
                // With fewer than two dots there is no dot to bounce back to, so the highlight
                // stays on dot 0.
                if (dotsCount - 2 >= 0) {
                    currentDot = dotsCount - 2;
                    direction = -1;
                } else {
                    currentDot = 0;
                    direction = 1;
                }
            }

            invalidate();

            handler.postDelayed(tickRunnable, 300);
        }
    }

}

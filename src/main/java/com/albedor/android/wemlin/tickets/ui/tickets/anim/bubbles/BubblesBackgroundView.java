/*
 * Draws a vertical gradient between two colours and, while the bubble count is above zero, circles
 * that rise from the bottom edge and wrap around. No positions are stored: each onDraw derives
 * them from the bubble's index and the uptime clock, and schedules the next redraw itself.
 * startAnimation and stopAnimation therefore only change the count and colour and invalidate.
 */
package com.albedor.android.wemlin.tickets.ui.tickets.anim.bubbles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The background of the tickets screen: a gradient from the top to the bottom colour, with
 * bubbles rising over it while the animation runs.
 */
public class BubblesBackgroundView extends View {

    /**
     * Delay between redraws while bubbles show, about 20 frames per second.
     */
    private static final long FRAME_MS = 50;

    private int bgColorTop = 0xFF43A047;
    private int bgColorBottom = 0xFF1B5E20;
    private int bubbleColor = 0x40FFFFFF;
    /**
     * Zero, the initial value, draws no bubbles and schedules no further frame.
     */
    private int bubbleCount;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubblesBackgroundView(Context context) {
        super(context);
    }

    public BubblesBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBgColorTop(int color) {
        bgColorTop = color;
    }

    public void setBgColorBottom(int color) {
        bgColorBottom = color;
    }

    /** Lets the number of bubbles of the colour rise. */
    public void startAnimation(int count, int color) {
        bubbleCount = count;
        bubbleColor = color;
        invalidate();
    }

    public void stopAnimation() {
        bubbleCount = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The gradient is rebuilt on each draw, so a new height or colour takes effect at once.
        paint.setShader(new LinearGradient(0, 0, 0, height, bgColorTop, bgColorBottom, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);
        paint.setShader(null);
        if (bubbleCount > 0 && height > 0) {
            paint.setColor(bubbleColor);
            long now = SystemClock.uptimeMillis();
            for (int i = 0; i < bubbleCount; i++) {
                // Radii cycle through 8 to 31 px by index: i=0 gives 8, i=1 gives 15, i=4 gives
                // 12.
                float radius = 8 + (i * 7) % 24;
                // Spreads bubbles horizontally by index; Math.max keeps the modulo from dividing
                // by zero while width is 0, e.g. i=2 on a 100 px view sits at x=25.
                float x = (i * 97 + 31) % Math.max(width, 1);
                // i%5 picks 20, 25, 30, 35 or 40 ms per pixel, so bubbles rise at five speeds, and
                // i*131 staggers their starts; the modulo over height+2r runs y from height+r,
                // just below the bottom, up to 1-r, just above the top, then wraps.
                float y = height - ((now / (20 + i % 5 * 5) + i * 131) % (height + 2 * (long) radius)) + radius;
                canvas.drawCircle(x, y, radius, paint);
            }
            // Each frame schedules the next only while bubbles draw, so after stopAnimation the
            // loop ends at the next draw.
            postInvalidateDelayed(FRAME_MS);
        }
    }
}

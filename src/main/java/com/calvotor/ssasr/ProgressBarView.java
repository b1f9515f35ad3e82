/*
 * Draws an endless progress animation. Each frame scales rect from the 640x960 layout to the view,
 * fills the bar dark grey, draws a white block a quarter of the bar wide, and schedules the next
 * frame 50 ms later.
 */
package com.calvotor.ssasr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The download spinner: a block sweeping along a bar. rect is left, top, right, bottom on the
 * 640x960 loading background, scaled to the view.
 */
class ProgressBarView extends View
{
    private final float[] rect;
    private final Paint paint = new Paint();
    /**
     * Increases by one each frame. Only its value modulo 40 is used, giving 40 block positions.
     */
    private int step = 0;

    public ProgressBarView(Context context, float[] rect)
    {
        super(context);
        this.rect = rect;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Example: a 320-pixel-wide view gives sx 0.5, so a bar from 100 to 540 is drawn from 50
        // to 270.
        float sx = getWidth() / 640.0F, sy = getHeight() / 960.0F;
        float left = rect[0] * sx, top = rect[1] * sy, right = rect[2] * sx, bottom = rect[3] * sy;
        float block = (right - left) / 4;
        // In that example the block is 55 wide and moves about 4.23 pixels a step, from 50 at step
        // 0 to 215 at step 39, where it ends on the right edge. It then jumps back to the start.
        float x = left + (step++ % 40) * (right - left - block) / 39;
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(x, top, x + block, bottom, paint);
        // Each draw schedules the next, so one sweep takes about 2 seconds while the view is
        // shown.
        postInvalidateDelayed(50);
    }
}

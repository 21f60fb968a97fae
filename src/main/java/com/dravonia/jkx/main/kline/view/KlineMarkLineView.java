package com.dravonia.jkx.main.kline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dravonia.jkx.R;

/**
 * Crosshair overlay: a horizontal line at pointY spanning the full width, and a vertical line at
 * selectX from the top padding down to contentY.
 */
public class KlineMarkLineView extends View {
    private float pointX;
    private float pointY;
    private float selectX;
    private float contentY;
    private Paint paint;
    private boolean isDraw;

    public KlineMarkLineView(Context context) {
        super(context);
        init();
    }

    public KlineMarkLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KlineMarkLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        paint = new Paint();
        paint.setStrokeWidth(2f);
        paint.setColor(getResources().getColor(R.color.colorKLineWhite));
    }

    public void setPoint(float pointX, float pointY, float selectX) {
        this.pointX = pointX;
        this.pointY = pointY;
        this.selectX = selectX;
        invalidate();
    }

    public float getPointX() {
        return pointX;
    }

    public float getPointY() {
        return pointY;
    }

    /**
     * Shifts the stored point by subtracting the deltas. selectX, and so the vertical line, stays
     * where it is.
     */
    public void setDistance(float x, float y) {
        pointX -= x;
        pointY -= y;
        invalidate();
    }

    public void setDrawType(boolean isDraw) {
        this.isDraw = isDraw;
        // Hiding resets the point to (0, 0). selectX is kept.
        if (!isDraw) {
            pointX = 0;
            pointY = 0;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isDraw) return;
        // Computed once on the first visible draw, when the height is known. Later height changes
        // do not update it.
        if (contentY == 0) {
            contentY = getHeight() - getPaddingBottom();
        }

        canvas.drawLine(0, pointY, getWidth(), pointY, paint);
        canvas.drawLine(selectX, getPaddingTop(), selectX, contentY, paint);
    }
}

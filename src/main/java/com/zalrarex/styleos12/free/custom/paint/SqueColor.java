/*
 * A round color swatch: a filled circle in the set color, plus a black centre dot while it is
 * marked as chosen. Both setters redraw at once.
 */
package com.zalrarex.styleos12.free.custom.paint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class SqueColor extends View {

    private boolean isChoose;
    private Paint fillPaint;
    private Paint dotPaint;

    public SqueColor(Context context) {
        super(context);
        init();
    }

    public SqueColor(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SqueColor(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(10);
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centre and radius come from the height alone, so the circle sits at the left and fits
        // the height; for a view 80 high and 120 wide the centre is (40, 40) with radius 40.
        canvas.drawCircle(getHeight() / 2, getHeight() / 2, getHeight() / 2, fillPaint);
        // The dot's radius is a quarter of the height, half the swatch's radius, so a ring of the
        // swatch color stays visible around it.
        if (isChoose) canvas.drawCircle(getHeight() / 2, getHeight() / 2, getHeight() / 4, dotPaint);
    }

    public void setColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
        invalidate();
    }
}

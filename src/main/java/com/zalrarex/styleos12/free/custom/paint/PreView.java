/*
 * A black view that draws one white horizontal line across its full width as a preview of stroke
 * width. setSize changes only the line's width and redraws it, and the color stays white.
 */
package com.zalrarex.styleos12.free.custom.paint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PreView extends View {

    private Paint paint;

    public PreView(Context context) {
        super(context);
        init();
    }

    public PreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(Color.BLACK);
        paint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Width 9 matches MyPaint's starting stroke size.
        paint.setStrokeWidth(9);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centers the stroke vertically: a stroke is drawn centred on its line, so for a height of
        // 100 the line is drawn at y = 50 whatever the width.
        int y = getHeight() / 2;
        canvas.drawLine(0, y, getWidth(), y, paint);
    }

    public void setSize(int size) {
        // Width is in pixels; PaintLayout passes SeekBar progress plus 5.
        paint.setStrokeWidth(size);
        invalidate();
    }
}

/*
 * A text view with a filled circle, black by default, drawn behind its text. The circle's color is
 * set and read back through setColor and getColor.
 */
package com.zalrarex.styleos12.free.custom.paint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TvDonePickColor extends AppCompatTextView {

    private Paint paint;

    public TvDonePickColor(Context context) {
        super(context);
        init();
    }

    public TvDonePickColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TvDonePickColor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is drawn before super.onDraw, so the text is painted on top of it.
        canvas.drawCircle(getHeight()/2,getHeight()/2,getHeight()/2,paint);
        super.onDraw(canvas);
    }

    public void setColor(int color){
        paint.setColor(color);
        invalidate();
    }

    public int getColor(){
        // Returns the circle paint's color, which is the last value given to setColor.
        return paint.getColor();
    }
}

/*
 * Hosts a PaintLayout for drawing, starting in the colour of the swatch marked chosen in Share's
 * colour list. PaintLayout calls onShow and onHide to show or hide Done. Done turns the layout's
 * bitmap into bytes through UntilSoundAndImage and puts them in the result, and both Done and
 * Cancel finish the screen.
 */
package com.zalrarex.styleos12.free;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zalrarex.styleos12.free.custom.paint.PaintLayout;
import com.zalrarex.styleos12.free.item.ItemColor;
import com.zalrarex.styleos12.free.until.Share;
import com.zalrarex.styleos12.free.until.UntilSoundAndImage;

/**
 * Full-screen drawing in the chosen swatch colour. Done (shown once something is drawn) returns
 * the drawing's bytes as "data" with RESULT_OK; PaintFragment sends them as a picture.
 */
public class BigPaintActivity extends AppCompatActivity implements View.OnClickListener, PaintLayout.PaintLayoutResult {
    private PaintLayout paintLayout;
    private View tvDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_paint);
        paintLayout = findViewById(R.id.paint_layout);
        paintLayout.setPaintLayoutResult(this);
        // If several swatches are marked chosen, the last one in the list wins; if none is, the
        // paint keeps the colour PaintLayout starts with.
        for (ItemColor itemColor : new Share(this).getArrColor()) {
            if (itemColor.isChoose()) {
                paintLayout.getMyPaint().setColor(itemColor.getColor());
            }
        }
        tvDone = findViewById(R.id.tv_done);
        tvDone.setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_done) {
            // No more strokes while the picture is taken.
            paintLayout.setEnableTouch(false);
            Intent intent = new Intent();
            intent.putExtra("data", UntilSoundAndImage.bitmapToByte(paintLayout.getBitmap()));
            setResult(RESULT_OK, intent);
        }
        // Cancel also ends up here without calling setResult, so the caller sees RESULT_CANCELED.
        finish();
    }

    @Override
    public void onShow() {
        tvDone.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHide() {
        tvDone.setVisibility(View.GONE);
    }
}

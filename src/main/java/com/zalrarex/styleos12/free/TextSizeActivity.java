package com.zalrarex.styleos12.free;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrarex.styleos12.free.until.Share;

/**
 * Sets the message text size (sp) kept in Share; the sample text follows the slider live.
 */
public class TextSizeActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    /** Smallest size; the slider's progress is added to it (10..30 sp). */
    private static final int MIN_SIZE = 10;

    private Share share;
    private TextView tvSample;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_size);
        share = new Share(this);
        tvSample = findViewById(R.id.tv_sample);
        tvSample.setTextSize(TypedValue.COMPLEX_UNIT_SP, share.getTextSize());
        SeekBar sbSize = findViewById(R.id.sb_text_size);
        // The slider holds the size minus MIN_SIZE: a stored 16 sp puts it at 6, and progress 6 is
        // saved back as 16.
        sbSize.setProgress(share.getTextSize() - MIN_SIZE);
        // The listener is set after setProgress, so the start value is not written back to Share.
        sbSize.setOnSeekBarChangeListener(this);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Stored at once, so the next message row built reads the new size.
        share.putTextSize(progress + MIN_SIZE);
        tvSample.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress + MIN_SIZE);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}

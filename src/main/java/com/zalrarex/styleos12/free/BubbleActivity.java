/*
 * Shows a ViewPager with one page per entry of BubbleFragment.BUBBLE_ME, with pages built by
 * BubbleAdapter; the back text only finishes the screen.
 */
package com.zalrarex.styleos12.free;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zalrarex.styleos12.free.adapter.BubbleAdapter;
import com.zalrarex.styleos12.free.fragment.BubbleFragment;

/**
 * Bubble store: one page per bubble style (BubbleFragment); choosing a style closes it.
 */
public class BubbleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bubble);
        ViewPager vpBubble = findViewById(R.id.vp_bubble);
        // The page count is the length of BUBBLE_ME, so adding a style there adds a page.
        vpBubble.setAdapter(new BubbleAdapter(getSupportFragmentManager(), BubbleFragment.BUBBLE_ME.length));
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}

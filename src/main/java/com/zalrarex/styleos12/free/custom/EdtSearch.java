/*
 * An edit text that reports its whole text to a search listener once typing pauses. Each change
 * cancels any pending report and schedules a new one delay milliseconds later, 500 by default.
 */
package com.zalrarex.styleos12.free.custom;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

public class EdtSearch extends AppCompatEditText {

    private EDTSearch edtSearch;
    public void setEdtSearch(EDTSearch edtSearch) {
        this.edtSearch = edtSearch;
    }

    public interface EDTSearch {
        void searchResult(String s);
    }

    private Handler handler;
    /**
     * Read each time a report is scheduled, so setDelay affects only later changes.
     */
    private int delay;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The listener may be set after typing starts; any report made before that is dropped.
            if (edtSearch != null) {
                edtSearch.searchResult(getText().toString());
            }
        }
    };

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public EdtSearch(Context context) {
        super(context);
        init();
    }

    public EdtSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EdtSearch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        delay = 500;
        // The Handler is bound to the looper of the thread that builds the view, so reports run on
        // that thread.
        handler = new Handler();

        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing "abc" with gaps under 500 ms yields a single
                // searchResult("abc").
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, delay);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}

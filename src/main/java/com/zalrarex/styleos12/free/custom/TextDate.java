/*
 * Text view that shows a timestamp relative to the current date. It shows a clock time for today,
 * a yesterday label for the day before, a weekday name within the past week, and a day/month/year
 * date otherwise.
 */
package com.zalrarex.styleos12.free.custom;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.until.OtherUntil;

import java.util.Calendar;

public class TextDate extends AppCompatTextView {
    public TextDate(Context context) {
        super(context);
    }

    public TextDate(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TextDate(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Days are compared only by year and DAY_OF_YEAR, so any timestamp from another year uses the
     * date form. For example, with today at day 100, day 99 shows yesterday, day 95 (difference 5)
     * shows a weekday name and day 90 shows the full date. A later day in the same year gives a
     * negative difference and also takes the weekday branch.
     */
    public void longToTime(long time) {
        Calendar c = Calendar.getInstance();
        Calendar cTime = Calendar.getInstance();
        cTime.setTimeInMillis(time);
        if (cTime.get(Calendar.YEAR) == c.get(Calendar.YEAR)) {
            if (cTime.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)) {
                // neu cung nam va cung ngay
                setText(OtherUntil.setNum(cTime.get(Calendar.HOUR_OF_DAY)) + ":" + OtherUntil.setNum(cTime.get(Calendar.MINUTE)));

            } else if (c.get(Calendar.DAY_OF_YEAR) - cTime.get(Calendar.DAY_OF_YEAR) == 1) {
                //neu cung nam, khac ngay, ngay = ngay hien tai - 1
                setText(getResources().getString(R.string.yesterday));
            } else if (c.get(Calendar.DAY_OF_YEAR) - cTime.get(Calendar.DAY_OF_YEAR) < 7) {
                // neu cung nam, khac ngay, cach ngay hien tai duoi 7 ngay
                setText(OtherUntil.dayToString(getContext(), cTime.get(Calendar.DAY_OF_WEEK)));
            } else {
                // cung nam, khac ngay
                setText(OtherUntil.setNum(cTime.get(Calendar.DAY_OF_MONTH)) + "/" + OtherUntil.setNum(cTime.get(Calendar.MONTH) + 1) + "/" + cTime.get(Calendar.YEAR));
            }
        } else {

            // Calendar.MONTH counts from zero, hence the +1.
            setText(OtherUntil.setNum(cTime.get(Calendar.DAY_OF_MONTH)) + "/" + OtherUntil.setNum(cTime.get(Calendar.MONTH) + 1) + "/" + cTime.get(Calendar.YEAR));
        }
    }
}

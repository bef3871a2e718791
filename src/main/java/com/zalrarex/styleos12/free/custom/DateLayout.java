/*
 * Shows a message time as a centred horizontal row of two small text views. The first holds hour
 * and minute followed by a comma, and the second holds a day label relative to today. Every
 * constructor calls init, which builds both views once. setDate only rewrites their text, so it
 * can be called again for each bound item.
 */
package com.zalrarex.styleos12.free.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.until.OtherUntil;

import java.util.Calendar;

public class DateLayout extends LinearLayout {
    private TextView tvTime, tvDate;

    public DateLayout(Context context) {
        super(context);
        init();
    }

    public DateLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DateLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int m = (int) getResources().getDimension(R.dimen.margin_top_tv_date);
        // The bottom padding is a third of the top, using integer division; a top of 10 px gives 3
        // px.
        setPadding(0, m, 0, m / 3);

        tvTime = new TextView(getContext());
        tvTime.setTextColor(getResources().getColor(R.color.colorContentThread));
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        addView(tvTime, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        tvDate = new TextView(getContext());
        tvDate.setTextColor(getResources().getColor(R.color.colorContentThread));
        tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvDate.setTypeface(tvDate.getTypeface(), Typeface.BOLD);
        addView(tvDate, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDate(long millis) {
        Calendar calendar = Calendar.getInstance();
        Calendar calendarAdded = Calendar.getInstance();
        calendarAdded.setTimeInMillis(millis);

        // Both fields pass through OtherUntil.setNum, and the string ends with a comma and space
        // so the day label follows right after it.
        String time = OtherUntil.setNum(calendarAdded.get(Calendar.HOUR_OF_DAY)) + ":" + OtherUntil.setNum(calendarAdded.get(Calendar.MINUTE)) + ", ";
        tvTime.setText(time);

        // Day numbers are compared only within one year, so a date from the last days of the
        // previous year takes the full form with its year rather than "yesterday".
        if (calendarAdded.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            if (calendarAdded.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
                tvDate.setText(getResources().getString(R.string.today));
            } else if (calendar.get(Calendar.DAY_OF_YEAR) - calendarAdded.get(Calendar.DAY_OF_YEAR) == 1) {
                tvDate.setText(getResources().getString(R.string.yesterday));
            } else if (calendar.get(Calendar.DAY_OF_YEAR) - calendarAdded.get(Calendar.DAY_OF_YEAR) < 7) {
                // Example: today is day 100 and the message is from day 96. The difference 4 is
                // neither 0 nor 1 but is below 7, so only the weekday name is shown. A later day
                // of the same year gives a negative difference and lands here too.
                tvDate.setText(OtherUntil.dayToString(getContext(), calendarAdded.get(Calendar.DAY_OF_WEEK)));
            } else {
                String date = OtherUntil.dayToString(getContext(), calendarAdded.get(Calendar.DAY_OF_WEEK)) + ", " + OtherUntil.setNum(calendarAdded.get(Calendar.DAY_OF_MONTH)) + " " + OtherUntil.monthToString(getContext(), calendarAdded.get(Calendar.MONTH));
                tvDate.setText(date);
            }
        } else {
            String date = OtherUntil.dayToString(getContext(), calendarAdded.get(Calendar.DAY_OF_WEEK)) + ", " + OtherUntil.setNum(calendarAdded.get(Calendar.DAY_OF_MONTH)) + " " + OtherUntil.monthToString(getContext(), calendarAdded.get(Calendar.MONTH)) + " " + calendarAdded.get(Calendar.YEAR);
            tvDate.setText(date);
        }
    }
}

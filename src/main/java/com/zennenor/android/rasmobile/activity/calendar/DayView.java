/*
 * Draws one calendar day cell: a centered number label with a thin underline bar beneath it, on a
 * background drawable. bind sets the number and takes the text colors from CalendarColors. It also
 * switches the background to the selected-day drawable when the day is in the shown month and
 * selected. Finally it enables or disables the cell based on month membership, so days outside the
 * month use the faded disabled color.
 */
package com.zennenor.android.rasmobile.activity.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.util.DateUtils;
import com.matrixnetwork.android.matrixvideo.R;

public class DayView extends RelativeLayout {

    /**
     * Only records the last value passed to setWithinThisMonth; the visible effect comes from
     * enabling or disabling the views.
     */
    private boolean withinMonth = true;
    private int day = 0;
    private DateUtils.Weekday dayOfWeek = DateUtils.Weekday.SUN;

    private TextView dayLabel = null;
    private LinearLayout underline = null;

    public DayView(Context context) {
        super(context);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        setBackgroundResource(R.drawable.mint_calendar_day);

        RelativeLayout.LayoutParams layout1 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout1.addRule(RelativeLayout.CENTER_IN_PARENT);

        dayLabel = new TextView(context);
        dayLabel.setId(R.id.MINTCALENDARVIEW_DAYLABEL_ID);
        dayLabel.setTypeface(FontUtil.getTypeface(0));
        dayLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.5f);
        dayLabel.setBackgroundColor(Color.TRANSPARENT);

        addView(dayLabel, layout1);

        underline = new LinearLayout(context);
        underline.setId(R.id.MINTCALENDARVIEW_DAY_UNDERLINE_ID);
        underline.setBackgroundResource(R.drawable.mint_calendar_day_underline);

        RelativeLayout.LayoutParams layout2 = new RelativeLayout.LayoutParams(
                (int) (20 * metrics.density), (int) (1 * metrics.density));
        // The BELOW rule refers to the label by id, so the label's id must be set before this rule
        // is built.
        layout2.addRule(RelativeLayout.BELOW, dayLabel.getId());
        layout2.addRule(RelativeLayout.CENTER_HORIZONTAL);

        addView(underline, layout2);

        // INVISIBLE rather than GONE keeps the bar's space, so the label does not shift when the
        // underline is turned on or off.
        setUnderLined(false);
    }


    // fill the view with the given day
    public void bind(int day, DateUtils.Weekday dayOfWeek, boolean thisMonth,
                     boolean selected) {
        this.day = day;
        this.dayOfWeek = dayOfWeek;

        dayLabel.setText(String.format("%d", this.day));
        // The highlighted color set is used only when the day is both in the shown month and
        // selected; an out-of-month day never gets it, even when selected is true.
        dayLabel.setTextColor(CalendarColors.createColorStateList(
                this.dayOfWeek, (thisMonth && selected)));

        // Set background corresponding to this day
        setBackgroundResource((thisMonth && selected) ?
                R.drawable.mint_calendar_today :
                R.drawable.mint_calendar_day);

        // Disabling the cell, rather than changing its colors, is what makes out-of-month days use
        // the disabled entry of the color state list.
        setWithinThisMonth(thisMonth);
    }

    public int getDay() {
        return this.day;
    }

    public DateUtils.Weekday getDayOfWeek() {
        return this.dayOfWeek;
    }

    public void setUnderLined(boolean underlined) {
        underline.setVisibility(underlined ? VISIBLE : INVISIBLE);
    }

    public void setWithinThisMonth(boolean withinMonth) {
        this.withinMonth = withinMonth;

        setEnabled(this.withinMonth);
        // The label is disabled as well because the TextView's own enabled state, not its
        // parent's, chooses the color from its ColorStateList.
        dayLabel.setEnabled(this.withinMonth);
    }
}

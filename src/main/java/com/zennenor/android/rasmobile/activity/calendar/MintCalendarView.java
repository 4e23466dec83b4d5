/*
 * Shows a month calendar made of a header (the month title between previous and next arrows), a
 * row of weekday names and a MintCalendarView2 day grid, and allows navigation only to months
 * found in a list of recorded dates. setRecordedDate groups those dates into YearRecord and
 * MonthRecord objects and builds a sorted month list with an index map. The arrow buttons,
 * horizontal swipes and selectDate all go through navigateTo, which refuses a month without
 * records and otherwise updates the title and the grid. A day tapped in the grid becomes the
 * selected date and is passed on to the OnDateSelectedListener, if one is set.
 */
package com.zennenor.android.rasmobile.activity.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennenor.android.rasmobile.OemHelper;
import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.util.DateUtils;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.zennenor.android.redx.RDate;
import com.matrixnetwork.android.matrixvideo.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

/**
 * MintCalendarView - Calendar entire view - Header, Weekday, MintCalendarView2
 */
@SuppressLint("ViewConstructor")
public class MintCalendarView extends LinearLayout {

    /**
     * The last date chosen by a tap or by selectDate; navigateTo highlights a day only when this
     * date falls in the month being shown.
     */
    private RDate selectedDate = new RDate();

    /**
     * The shown year and month (1 to 12); the constructor replaces these defaults with the current
     * date, and navigateTo changes them only after its record checks pass.
     */
    private int year = 2013;
    private int month = 5;
    /**
     * The day carried across month changes by the navigation methods, so the highlight returns
     * only when the target year and month match selectedDate.
     */
    private int selectedDay = 1;

    private MintCalendarView2 calendarGrid = null;
    private FrameLayout backgroundFrame = null;
    private RelativeLayout headerLayout = null;
    private LinearLayout weekdayRow = null;
    private TextView titleView = null;
    private ImageView nextButton = null;
    private ImageView prevButton = null;
    /**
     * Optional; when it is set, touch events that are not used as a swipe are also passed to it.
     */
    private android.view.GestureDetector gestureDetector = null;

    /**
     * swipeStartX holds the X position of the last ACTION_DOWN; swiping marks that a down event
     * was seen, so the matching up or cancel event can measure the horizontal distance.
     */
    private float swipeStartX = 0;
    private boolean swiping = false;

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }

    private OnDateSelectedListener dateListener = null;

    // month holder
    public static class MonthRecord implements Comparable, CalendarInfo.EnabledDaysSource {

        private int year = 0;
        private int month = 0;
        private HashSet<Integer> days = new HashSet<Integer>();

        public MonthRecord(int month, int year) {
            super();
            this.year = year;
            this.month = month;
        }

        public int compareWith(MonthRecord another) {
            // hashCode puts the year in bits 16 and up and the month in bits 8 to 15, so this
            // difference orders records by year, then month; 2013/12 against 2014/1 gives
            // 131927040 minus 131989760, which is negative.
            return hashCode() - another.hashCode();
        }

        public int getYear() {
            return this.year;
        }

        public int getMonth() {
            return this.month;
        }

        public HashSet<Integer> getDays() {
            return this.days;
        }

        @Override
        public Set<Integer> getEnabledDays() {
            // Returns the live day set rather than a copy.
            return this.days;
        }

        @Override
        public int compareTo(Object another) {
            return compareWith((MonthRecord) another);
        }

        @Override
        public boolean equals(Object another) {
            MonthRecord rec = (MonthRecord) another;
            // Equality looks only at year and month, which matches hashCode, so the HashMap keyed
            // by MonthRecord treats two records for the same month as one key.
            return (year == rec.year) && (month == rec.month);
        }

        @Override
        public int hashCode() {
            // The month uses bits 8 to 15, so for months 1 to 12 it cannot overlap the year bits,
            // and compareTo returns zero only for the same year and month.
            return (year << 16) | (month << 8);
        }
    }

    //Year holder
    public static class YearRecord {

        /**
         * The year this record belongs to; its months map goes from month numbers 1 to 12 to the
         * MonthRecord for that month.
         */
        private int year = 0;

        @SuppressLint("UseSparseArrays")
        private HashMap<Integer, MonthRecord> months = new HashMap<Integer, MonthRecord>();

        public YearRecord(int year) {
            super();
            this.year = year;
        }

        public HashMap<Integer, MonthRecord> getMonths() {
            return this.months;
        }

        @Override
        public boolean equals(Object another) {
            MonthRecord rec = (MonthRecord) another;
            return (year == rec.year);
        }

        @Override
        public int hashCode() {
            return year << 16;
        }

    }

    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, YearRecord> monthsByYear = new HashMap<Integer, YearRecord>();

    /**
     * The position of each MonthRecord in orderedDays, so next/previous can step from the current
     * month without searching the list.
     */
    private HashMap<MonthRecord, Integer> dayIndex = new HashMap<MonthRecord, Integer>();
    /**
     * Every recorded month in ascending year/month order, filled from a TreeSet in
     * setRecordedDate.
     */
    private LinkedList<MonthRecord> orderedDays = new LinkedList<MonthRecord>();

    public MintCalendarView(Context context, RDate[] records) {
        super(context);

        // Refresh first day of week setting
        DateUtils.refreshFirstDayOfWeek();

        // Initialize sizes
        final float calendarHeight = ScreenUtils.getScreenHeight() / 17.78f;
        // The header is the screen height divided by 17.78 and the weekday row the screen height
        // divided by 32; on a 1920-pixel-tall screen that gives 107 and 60 pixels after the int
        // casts.
        final float weekdayRowHeight = ScreenUtils.getScreenHeight() / 32f;
        // now
        Calendar now = Calendar.getInstance();

        year = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so one is added to get the 1 to 12 months used
        // throughout this class.
        month = now.get(Calendar.MONTH) + 1;

        // Records are loaded before the header and grid are built, but the view still opens on the
        // current month even when no records exist for it.
        setRecordedDate(records);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        setOrientation(LinearLayout.VERTICAL);

        // Header layout, title, previous, next
        headerLayout = new RelativeLayout(context);
        headerLayout.setId(R.id.MINTCALENDARVIEW_HEADER_LAYOUT_ID);
        headerLayout.setBackgroundColor(ColorResolver
                .getColor(11214311));

        titleView = new TextView(context);
        titleView.setId(R.id.MINTCALENDARVIEW_TITLE_ID);
        titleView.setTypeface(FontUtil.getTypeface(0));
        titleView.setText(String.format("%s %04d",
                DateUtils.getMonthName(month, false), year));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.5f);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(ColorResolver.getColor(11214312));

        RelativeLayout.LayoutParams layout1 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout1.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout1.setMargins((int) (4 * metrics.density), 0,
                (int) (4 * metrics.density), 0);

        headerLayout.addView(titleView, layout1);

        prevButton = new ImageView(context);
        prevButton.setId(R.id.MINTCALNEDARVIEW_BTN_PREVIOUS_ID);
        prevButton.setBackgroundResource(R.drawable.play_arrow_pre);
        prevButton.setClickable(true);
        prevButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // A false result means there is no earlier recorded month; post queues the Toast
                // on the view's message queue, so it runs after the click handling ends.
                if (false == goToPreviousRecord()) {
                    post(new Runnable() {
                        public void run() {
                            Toast.makeText(getContext(),
                                    R.string.RS_NO_RECORDED_DATA,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        RelativeLayout.LayoutParams layout2a = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The arrows are positioned relative to the title id, so they sit on either side of the
        // centered month text.
        layout2a.addRule(RelativeLayout.LEFT_OF,
                R.id.MINTCALENDARVIEW_TITLE_ID);
        layout2a.addRule(RelativeLayout.CENTER_VERTICAL);

        headerLayout.addView(prevButton, layout2a);

        nextButton = new ImageView(context);
        nextButton.setId(R.id.MINTCALNEDARVIEW_BTN_NEXT_ID);
        nextButton.setBackgroundResource(R.drawable.play_arrow_next);
        nextButton.setClickable(true);
        nextButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (false == goToNextRecord()) {
                    post(new Runnable() {
                        public void run() {
                            Toast.makeText(getContext(),
                                    R.string.RS_NO_RECORDED_DATA,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        RelativeLayout.LayoutParams layout2b = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout2b.addRule(RelativeLayout.RIGHT_OF,
                R.id.MINTCALENDARVIEW_TITLE_ID);
        layout2b.addRule(RelativeLayout.CENTER_VERTICAL);

        headerLayout.addView(nextButton, layout2b);

        LinearLayout.LayoutParams layout3 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) calendarHeight);
        addView(headerLayout, layout3);

        // Weekday row
        weekdayRow = new LinearLayout(context);
        weekdayRow.setId(R.id.MINTCALENDARVIEW_WEEKDAYS_ID);
        weekdayRow.setBackgroundColor(ColorResolver
                .getColor(11214313));

        int first = DateUtils.getFirstDayOfWeek();
        int last = first + 7;
        // Builds seven equally weighted labels, starting from DateUtils' first day of the week;
        // each label's color comes from getHolidayColor, so Sunday stands out.
        for (int i = first; i < last; i++) {
            TextView item = new TextView(context);
            item.setId(R.id.MINTCALENDARVIEW_WEEKDAY_ID);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            item.setTextColor(CalendarColors.getHolidayColor(DateUtils.Weekday
                    .fromInteger(i)));
            item.setTypeface(FontUtil.getTypeface(0));
            item.setText(DateUtils.getWeekdayName(DateUtils.Weekday
                    .fromInteger(i), true));
            item.setGravity(Gravity.CENTER);
            item.setBackgroundColor(ColorResolver.getColor(11214314));

            LinearLayout.LayoutParams layout5 = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layout5.weight = 1;
            // The top margin is two raw pixels, not dp, so the weekday row's background shows as a
            // strip above each label.
            layout5.setMargins(0, (int) 2, 0, 0);

            weekdayRow.addView(item, layout5);
        }


        LinearLayout.LayoutParams layout4 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) weekdayRowHeight);
        addView(weekdayRow, layout4);

        RelativeLayout calendarLayout = new RelativeLayout(context);
        calendarLayout.setBackgroundColor(Color.TRANSPARENT);
        calendarLayout
                .setLayoutParams(new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(calendarLayout);

        calendarGrid = new MintCalendarView2(context, year, month);
        calendarGrid
                .setOnMintCalendarMonthListener(new MintCalendarView2.DateSelectedListener() {
                    public void onDateSelected(int year, int month, int day) {
                        // The selected date and day are stored before the listener is called, so
                        // later month changes keep the highlight on this date.
                        selectedDate.setDate(year, month, day);
                        selectedDay = day;
                        if (dateListener != null) {
                            dateListener.onDateSelected(year, month, day);
                        }
                    }
                });

        LinearLayout.LayoutParams layout6 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) (40 * metrics.density));
        RelativeLayout.LayoutParams layout6b = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) LayoutParams.WRAP_CONTENT);

        calendarLayout.addView(calendarGrid, layout6b);


        // On standard OEM builds a background image is layered over the grid area, five week rows
        // tall and moved down by one week row. Because it is added after the grid it draws on top,
        // so it is made non-focusable and non-clickable.
        if (OemHelper.OemFamilyChecks.isStandardOem() ) {
            int backgroundHeight = (int) calendarGrid.getWeekHeight() * 5;
            int topMargin = (int) calendarGrid.getWeekHeight();

            backgroundFrame = new FrameLayout(context);
            backgroundFrame.setBackgroundColor(0);

            ImageView backgroundImage = new ImageView(context);
            backgroundImage.setBackgroundResource(R.drawable.play_cal_back);
            backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
            backgroundImage.setLayoutParams(new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            backgroundFrame.addView(backgroundImage);

            RelativeLayout.LayoutParams backParam = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, backgroundHeight);
            backParam.setMargins(0, topMargin, 0, 0);
            backgroundFrame.setLayoutParams(backParam);

            backgroundFrame.setFocusableInTouchMode(false);
            backgroundFrame.setFocusable(false);
            backgroundFrame.setClickable(false);

            calendarLayout.addView(backgroundFrame);
        }
    }

    // moves to an specific month
    private boolean navigateTo(int year, int month, int day) {
        // Only one step past a year boundary is handled: month 0 becomes December of the previous
        // year, and month 13 becomes January of the next year.
        if (month < 1) {
            year--;
            month = 12;
        } else if (month > 12) {
            year++;
            month = 1;
        }

        YearRecord yearRec = monthsByYear.get(year);
        // Returning before any field changes means a failed move leaves the view on its current
        // month while the caller reports the failure.
        if (yearRec == null)
            // we don't have records for that year
            return false;

        MonthRecord monthRec = yearRec.getMonths().get(month);
        if (monthRec == null)
            // we don't have records for that month
            return false;

        this.year = year;
        this.month = month;
        titleView.setText(String.format("%s %04d",
                DateUtils.getMonthName(this.month, false), this.year));

        // The grid gets -1, meaning no highlight, unless the selected date is in this year and
        // month and has the same day.
        if ((selectedDate.getYear() == this.year)
                && (selectedDate.getMonth() == this.month)
                && (selectedDate.getDay() == day))
            // navigate and highlight day
            calendarGrid.updateDays(this.year, this.month, day, monthRec);
        else
            // navigate and don't highlight day
            calendarGrid.updateDays(this.year, this.month, -1, monthRec);

        return true;
    }

    /**
     * Recomputes the same screen-height ratios as the constructor and writes them into the
     * existing layout params; setLayoutParams then requests a new layout.
     */
    public void updateHeights() {
        final float calendarHeight = ScreenUtils.getScreenHeight() / 17.78f;
        final float weekdayRowHeight = ScreenUtils.getScreenHeight() / 32f;

        ViewGroup.LayoutParams tmpParams = headerLayout.getLayoutParams();
        tmpParams.height = (int) calendarHeight;
        headerLayout.setLayoutParams(tmpParams);

        tmpParams = weekdayRow.getLayoutParams();
        tmpParams.height = (int) weekdayRowHeight;
        weekdayRow.setLayoutParams(tmpParams);

    }

    public boolean selectDate(int year, int month, int day) {
        selectedDate.setDate(year, month, day);
        selectedDay = day;

        // The selected date is stored even if navigation fails, so it is highlighted once its
        // month is reached later.
        return navigateTo(year, month, selectedDay);
    }

    /**
     * Moves to the recorded month after the shown one in orderedDays; returns false when the shown
     * month has no records or is the last one.
     */
    public boolean goToNextRecord() {
        // get the current month record
        YearRecord yearRec = monthsByYear.get(year);
        if (yearRec == null)
            return false;

        MonthRecord monthRec = yearRec.getMonths().get(month);
        if (monthRec == null)
            // we don't have records for that month
            return false;

        // get its position
        int curIndex = dayIndex.get(monthRec) + 1;
        if (curIndex < 0)
            return false;

        // An index equal to the list size means the shown month is the last recorded month.
        if (curIndex >= orderedDays.size())
            return false;

        MonthRecord next = orderedDays.get(curIndex);
        if (next == null)
            return false;

        // selectedDay is passed on so the highlight comes back when the move lands on the month of
        // the selected date.
        return navigateTo(next.getYear(), next.getMonth(), selectedDay);
    }

    /**
     * Mirror of goToNextRecord that steps to the previous entry; a shown month at index 0 has no
     * earlier month.
     */
    public boolean goToPreviousRecord() {

        // get the current month record
        YearRecord yearRec = monthsByYear.get(year);
        if (yearRec == null)
            return false;

        MonthRecord monthRec = yearRec.getMonths().get(month);
        if (monthRec == null)
            // we don't have records for that month
            return false;

        // get its position
        int curIndex = dayIndex.get(monthRec) - 1;
        if (curIndex < 0)
            return false;

        if (curIndex >= orderedDays.size())
            return false;

        MonthRecord next = orderedDays.get(curIndex);
        if (next == null)
            return false;

        return navigateTo(next.getYear(), next.getMonth(), selectedDay);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Set when the gesture counts as a swipe; the up or cancel event is then consumed,
        // although the earlier down event has already reached the child views.
        boolean stopEvent = false;

        switch (ev.getAction()) {
            // The down event only records its start point and still passes on to the child views.
            case MotionEvent.ACTION_DOWN:
                // get the start position
                swipeStartX = ev.getX();
                swiping = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A move of more than 40dp to the right goes to the previous recorded month, and
                // the same distance to the left goes to the next one. At density 2.0 the limit is
                // 80 pixels, so moving from x=300 to x=400 (delta +100) goes back one month.
                // Cancel is treated like up, and shorter moves pass through as ordinary touches.
                if (swiping) {
                    // get the change
                    float deltaX = ev.getX() - swipeStartX;
                    // do we have to move? movement is activated when we pass a 40dp threshold
                    if (deltaX > ScreenUtils.dpToPx(40)) {
                        // we must move to the previous month
                        if (false == goToPreviousRecord()) {
                            post(new Runnable() {
                                public void run() {
                                    Toast.makeText(getContext(),
                                            R.string.RS_NO_RECORDED_DATA,
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        stopEvent = true;
                    } else if (deltaX < (-1 * ScreenUtils.dpToPx(40))) {
                        // we must move to the next month
                        if (false == goToNextRecord()) {
                            post(new Runnable() {
                                public void run() {
                                    Toast.makeText(getContext(),
                                            R.string.RS_NO_RECORDED_DATA,
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        stopEvent = true;
                    }
                }

                // Reset after every up or cancel, so the next swipe needs a fresh down event.
                swiping = false;
                break;
        }

        if (!stopEvent) {
            // When a detector is set, each event goes to both the child views and the detector,
            // and true is returned whether or not either one handled it.
            if (gestureDetector != null) {
                // call our base view dispatch, only so we ensure
                // the ViewGroup, is notified of this event (good practice)...
                super.dispatchTouchEvent(ev);

                // send our event to the gesture detector for evaluation
                gestureDetector.onTouchEvent(ev);
                return true;
            } else {
                return super.dispatchTouchEvent(ev);
            }
        }

        return true;
    }

    /**
     * Reads the grid's own selected day, not the selectedDay field.
     */
    public int getDay() {
        return calendarGrid.getSelectedDay();
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The section heights depend on the screen height, which differs between portrait and
        // landscape, so they are recomputed when the orientation changes.
        if ((newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
                || (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            updateHeights();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    public void setOnMintCalendarListener(OnDateSelectedListener listener) {
        this.dateListener = listener;
    }


    //arrange Recorded date to MonthRecord
    @SuppressLint("UseSparseArrays")
    public void setRecordedDate(RDate[] records) {
        // cleanup the records collection
        monthsByYear.clear();

        // With a null array monthsByYear stays empty, so every navigation attempt returns false at
        // its first check.
        if (records == null)
            // no recorded dates
            return;

        // The TreeSet sorts new months with MonthRecord.compareTo, giving ascending year/month
        // order whatever order the input dates come in.
        Set<MonthRecord> orderer = new TreeSet<MonthRecord>();

        for (int x = 0; x < records.length; x++) {
            // retrieve the year, month and day digits
            int year = records[x].getYear();
            int month = records[x].getMonth();
            int day = records[x].getDay();

            // store the year/month/day
            YearRecord yearRec = null;
            if (monthsByYear.containsKey(year)) {
                // already exists
                yearRec = monthsByYear.get(year);
            } else {
                // does not exists, we have to add it
                yearRec = new YearRecord(year);
                monthsByYear.put(year, yearRec);
            }

            // get the month record, create if it doesn't exists
            MonthRecord monthRec = null;
            if (yearRec.getMonths().containsKey(month)) {
                // already exists
                monthRec = yearRec.getMonths().get(month);
            } else {
                // does not exists, we have to add it
                monthRec = new MonthRecord(month, year);
                yearRec.getMonths().put(month, monthRec);
                // A month is added to the ordering only when it is first created, so several dates
                // in the same month still produce one entry.
                orderer.add(monthRec);
            }

            // add the current day to the month record
            monthRec.getDays().add(day);
        }

        // now populate the quick access collections
        dayIndex.clear();
        orderedDays.clear();

        // Gives consecutive indices; for example, records in 2014/1, 2013/5 and 2013/3 get indices
        // 2, 1 and 0.
        int i = 0;
        for (MonthRecord rec : orderer) {
            dayIndex.put(rec, i);
            orderedDays.add(rec);
            i++;
        }

    }
}

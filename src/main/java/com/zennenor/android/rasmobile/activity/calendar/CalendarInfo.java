package com.zennenor.android.rasmobile.activity.calendar;

import java.util.Set;

/**
 * Calendar data handed to the day grid.
 */
public class CalendarInfo {

    /**
     * Days of one month that have recordings; MintCalendarView2 enables only these.
     */
    public interface EnabledDaysSource {
        /**
         * Each element is a day number within that month.
         */
        Set<Integer> getEnabledDays();
    }
}

/*
 * Builds the text colors for calendar day cells and weekday labels by asking ColorResolver for a
 * color, and Sunday always gets its own value instead of the one used for the other weekdays.
 * createColorStateList combines these getters into a ColorStateList in three parts. The focused,
 * pressed and selected states share one color, the plain enabled state uses a second color, and
 * the disabled state uses a faded copy of that second color made by maskAlpha.
 */
package com.zennenor.android.rasmobile.activity.calendar;

import android.content.res.ColorStateList;

import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.util.DateUtils;
import com.matrixnetwork.android.matrixvideo.R;

//Calendar Colors
public final class CalendarColors {

    // mask alpha
    public static int maskAlpha(int color) {
        // ANDing with 0x40FFFFFF keeps the RGB bits and only bit 6 of the alpha byte, so an opaque
        // 0xFF336699 becomes the quarter-opaque 0x40336699, while an alpha of 0x80 drops to 0x00.
        return color & 0x40FFFFFF;
    }

// get Header Color
    public static int getHeaderColor(DateUtils.Weekday dayOfWeek) {
        return ColorResolver.getColor((dayOfWeek == DateUtils.Weekday.SUN) ?
                11214413 :
                11214412
        );
    }
    // get Dimmed Color
    public static int getDimmedColor(DateUtils.Weekday dayOfWeek) {
        return ColorResolver.getColor((dayOfWeek == DateUtils.Weekday.SUN) ?
                11214413 :
                11214411
        );
    }
    // get Selected Color
    public static int getSelectedColor(DateUtils.Weekday dayOfWeek) {
        // Selected and plain text share one color, which comes through getHighlightColor rather
        // than getColor.
        return getPlainColor(dayOfWeek);
    }
    // get Plain Color
    public static int getPlainColor(DateUtils.Weekday dayOfWeek) {
        return ColorResolver.getHighlightColor((dayOfWeek == DateUtils.Weekday.SUN) ?
                11214413 :
                11214411
        );
    }
    // get Holiday Color
    public static int getHolidayColor(DateUtils.Weekday dayOfWeek) {
        return ColorResolver.getColor((dayOfWeek == DateUtils.Weekday.SUN) ?
                11214415 :
                11214414
        );
    }
    // set Color ForDay
    public static ColorStateList createColorStateList(
            DateUtils.Weekday dayOfWeek,
            boolean highlight) {

        // Define Colors
        final int select = (highlight) ? getSelectedColor(dayOfWeek) : getPlainColor(dayOfWeek);

        final int plain = (highlight) ? getHeaderColor(dayOfWeek) : getDimmedColor(dayOfWeek);
        // The disabled entry reuses the enabled color with its alpha cut by maskAlpha, so disabled
        // days look faded.
        final int disable = maskAlpha(plain);

        // Grouping colors
        final int[][] states = {
                {android.R.attr.state_enabled,
                        android.R.attr.state_focused},
                {android.R.attr.state_enabled,
                        android.R.attr.state_pressed},
                {android.R.attr.state_enabled,
                        android.R.attr.state_selected},
                {android.R.attr.state_enabled},
                {-android.R.attr.state_enabled}
        };

        // ColorStateList takes the first state row that matches, so the three interaction rows
        // must come before the bare enabled row, which would also match them; the last row matches
        // any disabled view.
        final int[] colors = {
                select,
                select,
                select,
                plain,
                disable
        };

        return new ColorStateList(states, colors);
    }
}

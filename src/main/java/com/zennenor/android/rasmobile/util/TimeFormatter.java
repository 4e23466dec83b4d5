/*
 * Formats durations, dates and clock times for display. A single instance, created lazily through
 * SingletonHolder, builds a map from language code to time-pattern group when it is constructed.
 * formatDateWithPattern asks LocaleHelper for the current language and country,
 * formatLocalizedTime turns them into a group, and getTimePattern turns the group into a
 * SimpleDateFormat pattern. installContext stores the Context that formatDate(RDate) needs.
 * formatDuration takes its unit labels from StringUtils, which needs its own context.
 */
package com.zennenor.android.rasmobile.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.RTime;
import com.zennenor.android.redx.util.TimeConverter;
import com.matrixnetwork.android.matrixvideo.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class TimeFormatter
{

    private static final String logTag = "o";


    // -- BEGIN INITIALIZATION --


    private static final class SingletonHolder {
        /**
         * The holder class loads on the first getInstance call, so the instance and its language
         * map are built then, once, under the JVM's class initialization.
         */
        private static final TimeFormatter instance = new TimeFormatter();
    }


    // -- END INITIALIZATION --


    private TimeFormatter() {
        initialize();
    }


    public static final TimeFormatter getInstance() {
        return SingletonHolder.instance;
    }


    /**
     * Static and separate from the contexts of the other utility classes; in this class only
     * formatDate(RDate) reads it.
     */
    private static Context appContext;


    public static TimeFormatter installContext(final Context context) {
        // This is a static field, so a later call replaces the context for every caller; returning
        // the instance lets setup and use be chained.
        TimeFormatter.appContext = context;
        return getInstance();
    }


    int primaryValue = 0;
    int secondaryValue = 0;


    // converts a duration in seconds to a localized string of days, hours, minutes and seconds, omitting trailing zero parts
    public static String formatDuration(final int durationSeconds) {

        final Locale locale = Locale.getDefault();
        final String seconds;
        final String minutes;
        final String hours;
        final String days;
        final String result;

        // Each branch picks the singular label only when its count is exactly 1. Labels come from
        // StringUtils.getString, so StringUtils must have a context before this runs.
        if (durationSeconds < 60) {

            seconds = durationSeconds == 1 ? StringUtils.getString(R.string.RS_DURATION_SECOND) : StringUtils.getString(R.string.RS_DURATION_SECONDS);
            result = String.format(locale, "%d %s", durationSeconds, seconds);

        } else if (durationSeconds < 3600) {

            // Example: 125 seconds gives minutesTotal 2, minutesPart 2 and secondsPart 5, printed
            // as 2 minutes 5 seconds; 120 drops the seconds part.
            final int minutesTotal = durationSeconds / 60;
            final int minutesPart = minutesTotal % 60;
            final int secondsPart = durationSeconds % 60;

            minutes = minutesPart == 1 ? StringUtils.getString(R.string.RS_DURATION_MINUTE) : StringUtils.getString(R.string.RS_DURATION_MINUTES);
            seconds = secondsPart == 1 ? StringUtils.getString(R.string.RS_DURATION_SECOND) : StringUtils.getString(R.string.RS_DURATION_SECONDS);

            if (secondsPart == 0)
                result = String.format(locale, "%d %s", minutesPart, minutes);
            else
                result = String.format(locale, "%d %s %d %s", minutesPart, minutes, secondsPart, seconds);

        } else if (durationSeconds < 86400) {

            // Example: 3725 gives minutesTotal 62, hoursPart 1, minutesPart 2 and secondsPart 5.
            // Only trailing zeros are dropped, so 3605 prints 1 hour, 0 minutes and 5 seconds.
            final int minutesTotal = durationSeconds / 60;
            final int hoursPart = minutesTotal / 60;
            final int minutesPart = minutesTotal % 60;
            final int secondsPart = durationSeconds % 60;

            hours = hoursPart == 1 ? StringUtils.getString(R.string.RS_DURATION_HOUR) : StringUtils.getString(R.string.RS_DURATION_HOURS);
            minutes = minutesPart == 1 ? StringUtils.getString(R.string.RS_DURATION_MINUTE) : StringUtils.getString(R.string.RS_DURATION_MINUTES);
            seconds = secondsPart == 1 ? StringUtils.getString(R.string.RS_DURATION_SECOND) : StringUtils.getString(R.string.RS_DURATION_SECONDS);

            if (minutesPart == 0 && secondsPart == 0)
                result = String.format(locale, "%d %s", hoursPart, hours);
            else if (secondsPart == 0)
                result = String.format(locale, "%d %s %d %s", hoursPart, hours, minutesPart, minutes);
            else
                result = String.format(locale, "%d %s %d %s %d %s", hoursPart, hours, minutesPart, minutes, secondsPart, seconds);

        } else {

            // Example: 90061 gives minutesTotal 1501, hoursTotal 25, daysPart 1, hoursPart 1,
            // minutesPart 1 and secondsPart 1. Days is the largest unit, so it keeps growing past
            // any week or month.
            final int minutesTotal = durationSeconds / 60;
            final int hoursTotal = minutesTotal / 60;
            final int daysPart = hoursTotal / 24;
            final int hoursPart = hoursTotal % 24;
            final int minutesPart = minutesTotal % 60;
            final int secondsPart = durationSeconds % 60;

            days = daysPart == 1 ? StringUtils.getString(R.string.RS_DURATION_DAY) : StringUtils.getString(R.string.RS_DURATION_DAYS);
            hours = hoursPart == 1 ? StringUtils.getString(R.string.RS_DURATION_HOUR) : StringUtils.getString(R.string.RS_DURATION_HOURS);
            minutes = minutesPart == 1 ? StringUtils.getString(R.string.RS_DURATION_MINUTE) : StringUtils.getString(R.string.RS_DURATION_MINUTES);
            seconds = secondsPart == 1 ? StringUtils.getString(R.string.RS_DURATION_SECOND) : StringUtils.getString(R.string.RS_DURATION_SECONDS);

            // Tests run from the most zero parts down, so a zero hour between nonzero parts still
            // prints: 86460 gives 1 day, 0 hours and 1 minute.
            if (hoursPart == 0 && minutesPart == 0 && secondsPart == 0)
                result = String.format(locale, "%d %s", daysPart, days);
            else if (minutesPart == 0 && secondsPart == 0)
                result = String.format(locale, "%d %s %d %s", daysPart, days, hoursPart, hours);
            else if (secondsPart == 0)
                result = String.format(locale, "%d %s %d %s %d %s", daysPart, days, hoursPart, hours, minutesPart, minutes);
            else
                result = String.format(locale, "%d %s %d %s %d %s %d %s", daysPart, days, hoursPart, hours, minutesPart,
                    minutes, secondsPart, seconds);

        }

        return result;

    }


    // languageId is a language group as set up in initLanguageGroups
    public static String getTimePattern(final int languageId, final boolean is24hourFormat) {

        // Patterns use SimpleDateFormat letters. HH pads the 24-hour value to two digits and H
        // does not; h is the 12-hour value and a is the AM/PM marker. For 14:05:09, group 0 gives
        // "14:05:09" in 24-hour form and "2:05:09" plus the marker in 12-hour form.
        switch (languageId) {

            case 0:
                if (is24hourFormat)
                    return "HH:mm:ss";
                else
                    return "h:mm:ss a";

            case 1:
                if (is24hourFormat)
                    return "H:mm:ss";
                else
                    return "h:mm:ss a";

            // Group 2 uses dots in both forms, so 14:05:09 prints as "14.05.09".
            case 2:
                if (is24hourFormat)
                    return "HH.mm.ss";
                else
                    return "h.mm.ss a";

            // Group 3 keeps colons for 24-hour time but switches to dots for 12-hour time.
            case 3:
                if (is24hourFormat)
                    return "HH:mm:ss";
                else
                    return "h.mm.ss a";

            case 4:
                if (is24hourFormat)
                    return "H.mm.ss";
                else
                    return "h.mm.ss a";

            case 5:
                if (is24hourFormat)
                    return "HH:mm:ss";
                else
                    return "a h:mm:ss";

            // The AM/PM marker follows the seconds with no space between them.
            case 6:
                if (is24hourFormat)
                    return "H:mm:ss";
                else
                    return "h:mm:ssa";

            case 7:
                if (is24hourFormat)
                    return "H:mm:ss";
                else
                    return "a h:mm:ss";

            // A quoted 'h' is a literal letter and '' is a literal apostrophe, so 14:05:09 becomes
            // "14h05'09".
            case 8:
                if (is24hourFormat)
                    return "H'h'mm''ss";
                else
                    return "h:mm:ss a";

            case 9:
                if (is24hourFormat)
                    return "HH.mm.ss";
                else
                    return "h:mm:ss a";

            // Reached for -1 and any other id without a case; the patterns match group 0.
            default:
                if (is24hourFormat)
                    return "HH:mm:ss";
                else
                    return "h:mm:ss a";

        }

    }


    /**
     * Keys are lowercase two-letter codes and lookups are case-sensitive; the map stays null until
     * initLanguageGroups fills it.
     */
    private HashMap<String, Integer> languageGroups = null;


    private void initLanguageGroups() {

        // Returns early once the map is filled, so repeated calls keep the existing map.
        if (languageGroups != null && languageGroups.size() > 0)
            return;

        // A later put for the same key replaces the earlier value, so the effective groups are zh
        // 1 and hu 5, and the second et entry changes nothing.
        languageGroups = new HashMap<String, Integer>();

        // group 0
        languageGroups.put("az", 0); // Azerbaijani
        languageGroups.put("cs", 0); // Czech
        languageGroups.put("en", 0); // English
        languageGroups.put("hu", 0); // Hungarian
        languageGroups.put("it", 0); // Italian
        languageGroups.put("lv", 0); // Latvian
        languageGroups.put("mk", 0); // Macedonian
        languageGroups.put("nl", 0); // Dutch
        languageGroups.put("sk", 0); // Slovak
        languageGroups.put("tr", 0); // Turkish
        languageGroups.put("tt", 0); // Tatar
        languageGroups.put("uz", 0); // Uzbek
        languageGroups.put("zh", 0); // Chinese

        // group 1
        languageGroups.put("af", 1); // Afrikaans
        languageGroups.put("am", 1); // Amharic
        languageGroups.put("ar", 1); // Arabic
        languageGroups.put("bg", 1); // Bulgarian
        languageGroups.put("ca", 1); // Catalan
        languageGroups.put("de", 1); // German
        languageGroups.put("et", 1); // Estonian
        languageGroups.put("el", 1); // Greek
        languageGroups.put("es", 1); // Spanish
        languageGroups.put("et", 1); // Estonian
        languageGroups.put("fa", 1); // Persian
        languageGroups.put("fr", 1); // French
        languageGroups.put("hi", 1); // Hindi
        languageGroups.put("hr", 1); // Croatian
        languageGroups.put("in", 1); // Indonesian
        languageGroups.put("iw", 1); // Hebrew
        languageGroups.put("lt", 1); // Lithuanian
        languageGroups.put("pl", 1); // Polish
        languageGroups.put("rm", 1); // Romansh
        languageGroups.put("ro", 1); // Romanian
        languageGroups.put("ru", 1); // Russian
        languageGroups.put("sl", 1); // Slovenian
        languageGroups.put("sv", 1); // Swedish
        languageGroups.put("sw", 1); // Swahili
        languageGroups.put("th", 1); // Thai
        languageGroups.put("tl", 1); // Tagalog
        languageGroups.put("uk", 1); // Ukrainian
        languageGroups.put("vi", 1); // Vietnamese
        languageGroups.put("zh", 1); // Chinese
        languageGroups.put("zu", 1); // Zulu

        // group 2
        languageGroups.put("be", 2); // Belarusian
        languageGroups.put("nb", 2); // Norwegian (Bokmål)

        // group 3
        languageGroups.put("da", 3); // Danish

        // group 4
        languageGroups.put("fi", 4); // Finnish

        // group 5
        languageGroups.put("hu", 5); // Hungarian

        // group 6
        languageGroups.put("ja", 6); // Japanese

        // group 7
        languageGroups.put("ko", 7); // Korean

        // group 8
        languageGroups.put("pt", 8); // Portuguese

        // group 9
        languageGroups.put("sr", 9); // Serbian

    }


    public String formatDate(final long millis, final boolean is24hourFormat) {

        // Formats in the device time zone; the three-argument overload can switch to GMT.
        return formatDateWithPattern(new Date(millis), is24hourFormat, false);

    }


    public String formatDate(final long millis, final boolean is24hourFormat, final boolean isUtcTimeZone) {

        return formatDateWithPattern(new Date(millis), is24hourFormat, isUtcTimeZone);

    }


    public String formatDate(final RDate date) {
        // Uses the user's short date format from system settings, so installContext must have run
        // first.
        return DateFormat.getDateFormat(appContext).format(TimeConverter.toJavaDate(date));
    }


    public String formatTime(final RTime time) {
        return formatTime(time, true);
    }


    public String formatTime(final RTime time, final boolean is24hourFormat) {
        // Only hour, minute and second matter, because every pattern here prints the time of day
        // alone and ignores the date part.
        final Date date = new Date(0, 0, 0, time.getHour(), time.getMinute(), time.getSecond());
        return formatDateWithPattern(date, is24hourFormat, false);
    }


    @SuppressLint("DefaultLocale")
    public String formatLocalizedTime(final String language, final String country, final boolean is24hourFormat) {

        if (languageGroups == null)
            initLanguageGroups();

        // Lookup is by exact code; a language with no entry, or a null language, falls through to
        // the default pattern.
        final Integer group = languageGroups.get(language);
        if (group == null)
            return getTimePattern(-1, is24hourFormat); // languages without a group use the default pattern

        // Hungarian is the only group 5 language. A country equal to "rHU" in any letter case
        // switches it to group 0, which moves the 12-hour marker from before the time to after it.
        final int groupId = (group == 5 && country.equalsIgnoreCase("rHU")) ? 0 : group; // 5 for all except rHU

        return getTimePattern(groupId, is24hourFormat);

    }


    @SuppressLint("SimpleDateFormat")
    public String formatDateWithPattern(final Date date, final boolean is24hourFormat, final boolean isUtcTimeZone) {

        final String language = LocaleHelper.getLanguageCode();
        final String country = LocaleHelper.getCountryCode();
        // Language and country are read from LocaleHelper on each call, so locale changes take
        // effect without rebuilding the instance.
        final String pattern = formatLocalizedTime(language, country, is24hourFormat);

        SimpleDateFormat ft = null;

        try {
            // A new formatter is built per call and uses the default locale for the AM/PM text.
            ft = new SimpleDateFormat(pattern);
        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
            Log.w(logTag, pattern);
        }

        // Without this flag the formatter works in the device's default time zone.
        if (isUtcTimeZone)
            ft.setTimeZone(TimeZone.getTimeZone("GMT"));

        return ft.format(date);

    }


    public void initialize() {
        // Called from the constructor; calling it again leaves a filled map unchanged.
        initLanguageGroups();
    }


    public boolean isAvailable() {
        return true;
    }

}

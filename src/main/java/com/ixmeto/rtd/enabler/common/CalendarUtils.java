package com.ixmeto.rtd.enabler.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarUtils {

    private static final Calendar baseDate;

    static {
        baseDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Clearing drops the current time's milliseconds so the base is exactly midnight GMT.
        baseDate.clear();
        baseDate.set(1997, Calendar.JANUARY, 1, 0, 0, 0);
    }

    private CalendarUtils() {
    }

    /**
     * Extracts a {@code Calendar} from the given byte array starting at the
     * given index.
     *
     * @param data a byte[] containing a date.
     * @param i    the index to start extracting the date.
     * @return the parsed Calendar instance.
     */
    public static Calendar byteArrayToDTS(byte[] data, final int i) {
        // Three big-endian bytes holding minutes since the ITSO base date
        int minutesGone = 0;
        // Three bytes allow at most 16777215 minutes, about 31.9 years past the base date.
        minutesGone += (data[i] & 0xff) << 16;
        minutesGone += (data[i + 1] & 0xff) << 8;
        minutesGone += (data[i + 2] & 0xff);
        // Each call works on a copy, so adding minutes never moves the shared base date.
        final Calendar cal = createITSOBaseDate();
        cal.add(Calendar.MINUTE, minutesGone);
        return cal;
    }

    public static Calendar createITSOBaseDate() {
        // Callers get a clone and cannot change the shared base date.
        return (Calendar) baseDate.clone();
    }

    /**
     * Create a Calendar with an ITSO date so many days ahead of the base ITSO date.
     *
     * @param daysGone Number of days in the future to calculate
     * @return The Calendar.
     */
    public static Calendar createITSODate(int daysGone) {
        Calendar cal = createITSOBaseDate();
        cal.add(Calendar.DATE, daysGone);
        return cal;
    }

    /**
     * Converts a Calendar object to a string formatted using the specified
     * format.
     *
     * @param cal the Calendar object containing the date.
     * @param fmt the specified format of the Calendar object.
     * @return the date represented in the specified format.
     */
    public static String getFormattedDate(Calendar cal, String fmt) {
        // The format string must take the Calendar itself, e.g. "%tF"; null input gives null.
        return (cal != null) ? String.format(Locale.ENGLISH, fmt, cal) : null;
    }

    public static String getRTDSFormattedDate(Calendar cal) {
        String result = null;
        if (cal != null) {
            // Calendar months start at 0, so one is added for the printed month.
            result = String.format(Locale.ENGLISH, "%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
        }
        return result;
    }

    public static String getRTDSFormattedDateWithTime(Calendar cal) {
        if (cal == null) {
            return null;
        }
        String formattedTime = String.format(Locale.ENGLISH, "%02d:%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
        return getRTDSFormattedDate(cal) + "T" + formattedTime;
    }

    /**
     * Determines if the given date is the beginning of time according to ITSO.
     *
     * @param cal the date to check.
     * @return True if and only if the given date is equal to the ITSO base date.
     */
    public static boolean isITSOBaseDate(Calendar cal) {
        // Compares the instant only, so a Calendar in another zone at the same moment still
        // matches.
        return baseDate.compareTo(cal) == 0;
    }

    public static Calendar parseRTDDate(String dateString) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // These parse in the default time zone, unlike the GMT base date.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTime(dateFormat.parse(dateString));
        return cal;
    }

    public static Calendar parseRTDDateWithTime(String dateTimeString) throws ParseException {
        try {
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.setTime(dateTimeFormat.parse(dateTimeString));
            return cal;
        } catch (ParseException e) {
            // Propagated unchecked, without being declared
            throw rethrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

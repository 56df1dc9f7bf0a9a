package com.melnetix.commons.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the commons utilities library: date checks by calendar day in the local time
 * zone. Dates are parsed strictly (setLenient(false)); the default format is "yyyy-MM-dd".
 */
public class DateUtils {

    private static final String DEFAULT_FORMAT = "yyyy-MM-dd";

    /** True when the day is after today. */
    public static boolean isAfterNow(String date) throws ParseException {
        return strictParse(date, DEFAULT_FORMAT).after(today());
    }

    /** True when today is after (date + days); days may be negative. */
    public static boolean isAfterBuffer(String date, int days, String format) throws ParseException {
        Calendar cal = Calendar.getInstance();
        cal.setTime(strictParse(date, format));
        cal.add(Calendar.DAY_OF_MONTH, days);
        return today().after(truncate(cal.getTime()));
    }

    /** True when the day is before today. */
    public static boolean isBeforeNow(String date, String format) throws ParseException {
        return strictParse(date, format).before(today());
    }

    /** Whole days between today and the date, never negative; 0 when the date can't be parsed. */
    public static long distanceTodayDays(String date) {
        Date day = parse(date, DEFAULT_FORMAT);
        if (day == null) {
            return 0;
        }
        // Rounded, so a daylight-saving change does not cut off a day.
        return Math.abs(Math.round((day.getTime() - today().getTime()) / (double) TimeUnit.DAYS.toMillis(1)));
    }

    /** Parses the date, or returns null when it can't be parsed. */
    public static Date parse(String date, String format) {
        try {
            return strictParse(date, format);
        } catch (ParseException e) {
            return null;
        }
    }

    private static Date strictParse(String date, String format) throws ParseException {
        if (date == null) {
            throw new ParseException("date is null", 0);
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setLenient(false);
        return truncate(sdf.parse(date));
    }

    private static Date today() {
        return truncate(new Date());
    }

    private static Date truncate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
}

package kd.fi.ap.util;

import java.time.Instant;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

/**
 * Day and month bounds used by the payable reports.
 */
public class DateUtils {

    /**
     * The first (isBegin) or last millisecond of the day of date; null stays null.
     */
    public static Date getDataFormat(Date date, boolean isBegin) {
        if (date == null) {
            return null;
        }
        Calendar calendar = startOfDay(date);
        if (!isBegin) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MILLISECOND, -1);
        }
        return calendar.getTime();
    }

    /**
     * The first day of the month of date, at 00:00.
     */
    public static Date getMinMonthDate(Date date) {
        Calendar calendar = startOfDay(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * The last millisecond of the last day of the month of date.
     */
    public static Date getMaxMonthDate(Date date) {
        Calendar calendar = startOfDay(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    /**
     * Whole days from begin to end, the time of day ignored; negative when end is earlier.
     */
    public static int getDiffDaysIgnoreTime(Date begin, Date end) {
        ZoneId zone = ZoneId.systemDefault();
        return (int) ChronoUnit.DAYS.between(Instant.ofEpochMilli(begin.getTime()).atZone(zone).toLocalDate(),
                Instant.ofEpochMilli(end.getTime()).atZone(zone).toLocalDate());
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}

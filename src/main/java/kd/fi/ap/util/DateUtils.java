package kd.fi.ap.util;

import java.time.Instant;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

/**
 * Day and month bounds used by the payable reports; the day and month starts are the shared
 * module's.
 */
public class DateUtils {

    /**
     * The first (isBegin) or last millisecond of the day of date; null stays null.
     */
    public static Date getDataFormat(Date date, boolean isBegin) {
        return kd.fi.arapcommon.util.DateUtils.getDataFormat(date, isBegin);
    }

    /**
     * The first day of the month of date, at 00:00.
     */
    public static Date getMinMonthDate(Date date) {
        return kd.fi.arapcommon.util.DateUtils.getMinMonthDate(date);
    }

    /**
     * The last millisecond of the last day of the month of date.
     */
    public static Date getMaxMonthDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getMinMonthDate(date));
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
}

// Replacement for the shared AR/AP module's date utilities; not the module's code.
package kd.fi.arapcommon.util;

import java.util.Calendar;
import java.util.Date;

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

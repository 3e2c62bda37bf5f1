/*
 * Static date helpers: one formats the current time with a pattern the caller supplies, and the
 * other counts whole days between two year-month-day strings.
 */
package melmemex.com.sym.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Date_Util {
    public static String getToday (String format){
        long Time_mile_sec = System.currentTimeMillis();
        Date date = new Date(Time_mile_sec);

        // This uses the device's default locale and time zone, while diffDate fixes both.
        SimpleDateFormat toDay = new SimpleDateFormat(format);
        String getTime = toDay.format(date);

        return getTime;
    }

    public static long diffDate (String from, String to){
        String dateFormat = "yyyy-MM-dd";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.KOREA);
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
            Date fDate = sdf.parse(from);
            Date tDate = sdf.parse(to);

            // Integer division truncates to whole days, and abs makes the argument order
            // irrelevant, so two dates nine days apart give 9 either way.
            long diff = Math.abs((fDate.getTime() - tDate.getTime()) / (24 * 60 * 60 * 1000));
            return diff;
        }catch (ParseException e){
            // An unparsable input returns 0, the same result as two equal dates.
            return 0;
        }
    }
}

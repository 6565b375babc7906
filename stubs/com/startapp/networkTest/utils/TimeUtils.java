// Stand-in for StartApp SDK's TimeUtils: the SDK is not served by any registry.
// Everything is in the default time zone.
package com.startapp.networkTest.utils;

import com.startapp.networkTest.utils.date.DateFields;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    private TimeUtils() {
    }

    public static DateFields toDateFields(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        DateFields df = new DateFields();
        df.year = cal.get(Calendar.YEAR);
        df.month = cal.get(Calendar.MONTH) + 1;
        df.day = cal.get(Calendar.DAY_OF_MONTH);
        df.hour = cal.get(Calendar.HOUR_OF_DAY);
        df.minute = cal.get(Calendar.MINUTE);
        df.second = cal.get(Calendar.SECOND);
        df.millisecond = cal.get(Calendar.MILLISECOND);
        return df;
    }

    // "yyyy-MM-dd HH:mm:ss" for tableau, else ISO 8601 with millis and offset
    public static String formatTimestamp(long millis, boolean tableau) {
        String pattern = tableau ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}

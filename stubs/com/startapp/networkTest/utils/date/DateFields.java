// Stand-in for StartApp SDK's DateFields: the SDK is not served by any registry.
// Calendar fields of one instant; month is 1..12.
package com.startapp.networkTest.utils.date;

public class DateFields {

    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int millisecond;
}

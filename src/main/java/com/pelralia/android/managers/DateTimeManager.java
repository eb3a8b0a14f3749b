/*
 * Converts between timestamp strings, epoch milliseconds and display text using two injected
 * SimpleDateFormat instances. dateFormatter parses and formats the stored string form, and
 * dateTextFormatter only formats dates for display.
 */
package com.pelralia.android.managers;

import com.pelralia.android.managers.base.IDateTimeManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeManager implements IDateTimeManager {
    private SimpleDateFormat dateFormatter, dateTextFormatter;

    public DateTimeManager(SimpleDateFormat dateFormatter, SimpleDateFormat dateTextFormatter) {
        this.dateFormatter = dateFormatter;
        this.dateTextFormatter = dateTextFormatter;
    }

    @Override
    public long parseTimestampStringToUnixTimestamp(String timestamp) {
        // A null input returns -1, while an unparseable string falls back to the current time
        // below.
        if(timestamp == null)
            return -1L;

        Date date = null;
        try {
            date = dateFormatter.parse(timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // For example, a malformed string returns System.currentTimeMillis() rather than -1, so
        // callers cannot tell it apart from a real current timestamp.
        return (date == null) ? System.currentTimeMillis() : date.getTime();
    }

    @Override
    public String parseUnixTimestampToTimestampString(long timestamp) {
        Date date = new Date(timestamp);
        return dateFormatter.format(date);
    }

    @Override
    public String parseTimestampStringToReadableString(String timestampString) {
        // A null input gives an empty string, while a parse failure falls back to the current
        // date, so the readable text then shows now.
        if(timestampString == null)
            return "";

        Date date = null;
        try {
            date = dateFormatter.parse(timestampString);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }

        if(date == null)
            return "";

        return dateTextFormatter.format(date);
    }
}

/*
 * Declares conversions between Unix timestamps (long values) and timestamp strings, and from
 * timestamp strings to readable text.
 */
package com.pelralia.android.managers.base;

public interface IDateTimeManager {
    /** Conversions */
    String parseTimestampStringToReadableString(String valueOf);

    String parseUnixTimestampToTimestampString(long timestamp);

    long parseTimestampStringToUnixTimestamp(String liveSince);
}

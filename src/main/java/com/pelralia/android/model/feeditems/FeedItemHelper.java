/*
 * Turns raw feed data into display-ready values: an ordered list of user overviews, and localized
 * text for elapsed time, calendar day and distance. All methods are static and keep no state of
 * their own. Most time helpers take both the event timestamp and the current time in epoch
 * milliseconds, so the caller supplies the clock; the calendar-day helper reads the clock itself.
 * Texts come from string resources fetched through BasicToolkit, with counts passed as format
 * arguments. The list builder also sets a followed flag on every user it receives, so callers get
 * back the same objects they passed in, reordered.
 */
package com.pelralia.android.model.feeditems;

import android.location.Location;
import android.util.Log;

import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.graphql.model.FollowingNonFollowingUsernameList;
import com.pelralia.android.model.UserOverview;
import com.pelralia.android.util.toolkits.BasicToolkit;

import io.reactivex.subjects.BehaviorSubject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FeedItemHelper {

    /**
     * creates the UserOverview list and sorts followed users at the top
     */
    public static List<UserOverview> createSortedPriorityList(FollowingNonFollowingUsernameList listener, boolean mePriority)
    {
        // Each followed user is inserted at index 0, so followed users end up ahead of everyone
        // else in reverse input order, while the rest are appended in input order. For input [a,
        // b(followed), c, d(followed)] the result is [d, b, a, c]. With a null listener or missing
        // content, an empty list is returned.
        List<UserOverview> result = new ArrayList<>();
        UserOverview meOverview = null;

        if (listener != null && listener.getAll() != null && listener.getAll().getContent() != null) {
            // create priority list with who we follow at the top
            for (UserOverview userOverview : listener.getAll().getContent()) {

                // Every user, the current one included, is given a new subject seeded with whether
                // the following list holds its username.
                userOverview.setFollowed(BehaviorSubject.createDefault(listener.getFollowing().contains(userOverview.getUsername())));

                if (mePriority) {
                    // The current user is held back here and placed first after the loop, so it
                    // stays ahead of all followed users whatever its input position.
                    if (userOverview.getUsername().equals(Playd.myUsername())){
                        meOverview = userOverview;
                    }
                    else if (listener.getFollowing().contains(userOverview.getUsername())) {
                        result.add(0, userOverview);
                    }
                    else {
                        result.add(userOverview);
                    }
                } else {
                    // Without priority, the current user is left out of the result entirely.
                    if (!userOverview.getUsername().equals(Playd.myUsername())) {
                        if (listener.getFollowing().contains(userOverview.getUsername())) {
                            result.add(0, userOverview);
                        }
                        else {
                            result.add(userOverview);
                        }
                    }
                }
            }

            if (mePriority && meOverview != null) {
                result.add(0, meOverview);
            }


            Log.e(FeedItemHelper.class.getSimpleName(), "UserOverview-result: " + result.toString());
        }
        return result;
    }


    /**
     * Builds a "live since" label from created and now, both in epoch milliseconds. The bands are:
     * up to 1 minute, under 60 minutes, under 24 hours, under 48 hours, and otherwise the start
     * date.
     */
    public static String getSpotStartedTimestampAsText(long created, long now) {
        long timeInSeconds = (now - created) / 1000;
        // Both divisions are integer divisions, so values are truncated before Math.round sees
        // them: 119 s gives 1 minute. A created time after now yields a negative count, which
        // falls into the first branch.
        long timeInMinutes = Math.round(timeInSeconds / 60);

        long timeInHours;
        String result;

        if (timeInMinutes <= 1) {
            result = BasicToolkit.getString(R.string.time_rightnow);
        }
        else if (timeInMinutes < 60) {
            result = String.format(BasicToolkit.getString(R.string.time_since_x_minutes_live), String.valueOf(timeInMinutes));
        }
        else if ((timeInHours = Math.round(timeInMinutes / 60)) < 24) {
            if (timeInHours <= 1) {
                result = BasicToolkit.getString(R.string.time_since_one_hour_live);
            }
            else {
                result = String.format(BasicToolkit.getString(R.string.time_since_x_hours_live), String.valueOf(timeInHours));
            }
        }
        else if (timeInHours < 48) {
            result = BasicToolkit.getString(R.string.lice_since_yesterday);
        }
        else {
            // The date is formatted in the device's default time zone with a fixed day.month.year
            // pattern, whatever the locale.
            Date date = new Date(created);
            DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
            result = String.format(BasicToolkit.getString(R.string.live_since_date_x), formatter.format(date));
        }
        return result;
    }


    /**
     * Uses the same banding as the live-since label but with "ago" wording, and it is capped:
     * anything of 24 hours or more reads as 24 hours ago.
     */
    public static String getPastDayStartedTimestampAsText(long created, long now) {
        long timeInSeconds = (now - created) / 1000;
        long timeInMinutes = Math.round(timeInSeconds / 60);

        long timeInHours;
        String result;

        if (timeInMinutes <= 1) {
            result = BasicToolkit.getString(R.string.time_rightnow);
        }
        else if (timeInMinutes < 60) {
            result = String.format(BasicToolkit.getString(R.string.time_x_minutes_ago), String.valueOf(timeInMinutes));
        }
        else if ((timeInHours = Math.round(timeInMinutes / 60)) < 24) {
            if (timeInHours <= 1) {
                result = BasicToolkit.getString(R.string.time_one_hour_ago);
            }
            else {
                result = String.format(BasicToolkit.getString(R.string.time_x_hours_ago), String.valueOf(timeInHours));
            }
        }
        else {
            result = String.format(BasicToolkit.getString(R.string.time_x_hours_ago), String.valueOf(24));
        }
        return result;
    }


    /**
     * Uses "ago" wording like the past-day label, but past 24 hours it continues. Under 48 hours
     * it gives the yesterday text, and beyond that the bare start date with no surrounding
     * template.
     */
    public static String getPastSpotStartedTimestampAsText(long created, long now) {
        long timeInSeconds = (now - created) / 1000;
        long timeInMinutes = Math.round(timeInSeconds / 60);

        long timeInHours;
        String result;

        if (timeInMinutes <= 1) {
            result = BasicToolkit.getString(R.string.time_rightnow);
        }
        else if (timeInMinutes < 60) {
            result = String.format(BasicToolkit.getString(R.string.time_x_minutes_ago), String.valueOf(timeInMinutes));
        }
        else if ((timeInHours = Math.round(timeInMinutes / 60)) < 24) {
            if (timeInHours <= 1) {
                result = BasicToolkit.getString(R.string.time_one_hour_ago);
            }
            else {
                result = String.format(BasicToolkit.getString(R.string.time_x_hours_ago), String.valueOf(timeInHours));
            }
        }
        else if (timeInHours < 48) {
            result = BasicToolkit.getString(R.string.yesterday);
        }
        else {
            Date date = new Date(created);
            DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
            result = formatter.format(date);
        }
        return result;
    }


    /**
     * Compact elapsed-time label with weeks as the largest unit. Example: 100 hours is under 168
     * and gives 4 days. 400 hours give 16 days and then 2 weeks, with both divisions truncating.
     */
    public static String getTimeSinceEventShort(long firedTimestamp, long now) {
        long timeInSeconds = (now - firedTimestamp) / 1000;
        long timeInMinutes = Math.round(timeInSeconds / 60);

        long timeInHours;
        long timeInDays;
        long timeInWeeks;

        String result;

        if (timeInMinutes <= 1) {
            result = BasicToolkit.getString(R.string.time_rightnow_short);
        }
        else if (timeInMinutes < 60) {
            result = String.format(BasicToolkit.getString(R.string.time_x_minutes_ago_short), String.valueOf(timeInMinutes));
        }
        else if ((timeInHours = Math.round(timeInMinutes / 60)) < 24) {
            // Unlike the longer labels, 60 to 119 minutes go through the count template as "1"
            // rather than a singular text.
            result = String.format(BasicToolkit.getString(R.string.time_x_hours_ago_short), String.valueOf(timeInHours));
        }
        else if ((timeInHours) < (24 * 7)) {
            timeInDays = Math.round(timeInHours / 24);
            result = String.format(BasicToolkit.getString(R.string.time_x_days_ago_short), String.valueOf(timeInDays));
        }
        else {
            timeInDays = Math.round(timeInHours / 24);
            timeInWeeks = Math.round(timeInDays / 7);
            result = String.format(BasicToolkit.getString(R.string.time_x_weeks_ago_short), String.valueOf(timeInWeeks));
        }
        return result;
    }


    /**
     * Compares calendar days in the default time zone, not elapsed time. An event at 23:59
     * yesterday reads as yesterday even one minute later.
     */
    public static String getRealTimePeriodSinceEvent(long firedTimestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(firedTimestamp);

        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add rolls across the year boundary, so on 1 January the yesterday check matches
        // 31 December of the previous year. Comparing both year and day of year keeps the same day
        // in other years from matching.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        String result;

        if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
            result = BasicToolkit.getString(R.string.today);
        }
        else if (yesterday.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
            result = BasicToolkit.getString(R.string.yesterday);
        }
        else {
            // Any other day, future days included, is shown as a date.
            Date date = new Date(firedTimestamp);
            DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
            result = formatter.format(date);
        }
        return result;
    }


    /**
     * Returns the empty string unless both arrays hold at least two values. Each array is read as
     * longitude at index 0 and latitude at index 1. A unit of 1 selects kilometres; any other
     * value selects miles.
     */
    public static String getDistanceAsText(int unit, double[] coords1, double[] coords2, boolean addSeparator) {
        String result = "";

        if (coords1 != null && coords2 != null && coords1.length >= 2 && coords2.length >= 2) {
            Location loc1 = new Location("myLocation");
            loc1.setLongitude(coords1[0]);
            loc1.setLatitude(coords1[1]);

            Location loc2 = new Location("foreignLocation");
            loc2.setLongitude(coords2[0]);
            loc2.setLatitude(coords2[1]);

            float distanceInMeter = loc1.distanceTo(loc2);

            // distanceTo returns meters; the value is truncated to whole units of the chosen unit,
            // so 1999 m gives 1 km and anything under one unit gives 0.
            long distanceInKm = unit == 1 ? ((long)distanceInMeter) / 1000 : (long)(distanceInMeter / 1609.344);


            // When requested, the separator is prepended so the distance can follow other text on
            // the same line.
            String separator = "";
            if (addSeparator) {
                separator = " " + BasicToolkit.getString(R.string.dot) + " ";
            }

            // Distances under one whole unit, identical points included, use the less-than-one
            // wording instead of showing 0.
            if (distanceInKm < 1) {
                result = separator + String.format(
                        BasicToolkit.getString(R.string.location_less_than_one_z_away),
                        unit == 1 ?
                                BasicToolkit.getString(R.string.shortcut_kilometer) :
                                BasicToolkit.getString(R.string.shortcut_mile)
                );
            }
            else {
                result = separator + String.format(
                        BasicToolkit.getString(R.string.location_x_z_away),
                        String.valueOf(distanceInKm),
                        unit == 1 ?
                                BasicToolkit.getString(R.string.shortcut_kilometer) :
                                BasicToolkit.getString(R.string.shortcut_mile)
                );
            }
        }
        return result;
    }

}

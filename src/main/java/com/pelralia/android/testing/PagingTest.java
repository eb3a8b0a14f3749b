/*
 * Serves fixed, in-memory pages of user overviews and feed items by page index, logging each
 * lookup at error level. Pages 0 and 1 each hold 15 entries, page 2 holds 9, and any other index
 * gives a new empty list. A caller paging forward from 0 therefore sees two full pages, a shorter
 * one, then empty results.
 */
package com.pelralia.android.testing;

import android.util.Log;

import com.pelralia.android.model.UserOverview;
import com.pelralia.android.model.feeditems.FeedItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
    MOCK PAGING DATA
 */
public class PagingTest {
    /**
     * Arrays.asList gives a fixed-size list, and the same instance is returned on every request
     * for page 0, so all callers share it and add or remove throws UnsupportedOperationException.
     */
    private static List<UserOverview> PAGE_0 = Arrays.asList(
            new UserOverview("hans1"),
            new UserOverview("hans2"),
            new UserOverview("hans3"),
            new UserOverview("hans4"),
            new UserOverview("hans5"),
            new UserOverview("hans6"),
            new UserOverview("hans7"),
            new UserOverview("hans8"),
            new UserOverview("hans9"),
            new UserOverview("hans10"),
            new UserOverview("hans11"),
            new UserOverview("hans12"),
            new UserOverview("hans13"),
            new UserOverview("hans14"),
            new UserOverview("hans14"));

    private static List<UserOverview> PAGE_1 = Arrays.asList(
            new UserOverview("2hans1"),
            new UserOverview("2hans2"),
            new UserOverview("2hans3"),
            new UserOverview("2hans4"),
            new UserOverview("2hans5"),
            new UserOverview("2hans6"),
            new UserOverview("2hans7"),
            new UserOverview("2hans8"),
            new UserOverview("2hans9"),
            new UserOverview("2hans10"),
            new UserOverview("2hans11"),
            new UserOverview("2hans12"),
            new UserOverview("2hans13"),
            new UserOverview("2hans14"),
            new UserOverview("2hans14"));

    /**
     * Holds fewer entries than the earlier pages, so a consumer that stops on a short page ends
     * here.
     */
    private static List<UserOverview> PAGE_2 = Arrays.asList(
            new UserOverview("3hans1"),
            new UserOverview("3hans2"),
            new UserOverview("3hans3"),
            new UserOverview("3hans4"),
            new UserOverview("3hans5"),
            new UserOverview("3hans6"),
            new UserOverview("3hans7"),
            new UserOverview("3hans8"),
            new UserOverview("3hans9"));

    /**
     * Maps page 0, 1 and 2 to the shared lists; any other value, including a negative one such as
     * -1 or a past-the-end one such as 3, returns a fresh mutable empty ArrayList.
     */
    public static List<UserOverview> getUserOverviews(int page) {
        // Logs at error level on every call, so each page request shows up in the error log.
        Log.e(PagingTest.class.getSimpleName(), "Looking for page " + page);
        switch (page) {
            case 0: return PAGE_0;
            case 1: return PAGE_1;
            case 2: return PAGE_2;
            default: return new ArrayList<>();
        }
    }

    /**
     * The feed item pages repeat the names and sizes of the user pages, so both kinds of paging
     * behave identically.
     */
    private static List<FeedItem> FI_PAGE_0 = Arrays.asList(
            new FeedItem("hans1"),
            new FeedItem("hans2"),
            new FeedItem("hans3"),
            new FeedItem("hans4"),
            new FeedItem("hans5"),
            new FeedItem("hans6"),
            new FeedItem("hans7"),
            new FeedItem("hans8"),
            new FeedItem("hans9"),
            new FeedItem("hans10"),
            new FeedItem("hans11"),
            new FeedItem("hans12"),
            new FeedItem("hans13"),
            new FeedItem("hans14"),
            new FeedItem("hans14"));

    private static List<FeedItem> FI_PAGE_1 = Arrays.asList(
            new FeedItem("2hans1"),
            new FeedItem("2hans2"),
            new FeedItem("2hans3"),
            new FeedItem("2hans4"),
            new FeedItem("2hans5"),
            new FeedItem("2hans6"),
            new FeedItem("2hans7"),
            new FeedItem("2hans8"),
            new FeedItem("2hans9"),
            new FeedItem("2hans10"),
            new FeedItem("2hans11"),
            new FeedItem("2hans12"),
            new FeedItem("2hans13"),
            new FeedItem("2hans14"),
            new FeedItem("2hans14"));

    private static List<FeedItem> FI_PAGE_2 = Arrays.asList(
            new FeedItem("3hans1"),
            new FeedItem("3hans2"),
            new FeedItem("3hans3"),
            new FeedItem("3hans4"),
            new FeedItem("3hans5"),
            new FeedItem("3hans6"),
            new FeedItem("3hans7"),
            new FeedItem("3hans8"),
            new FeedItem("3hans9"));

    /**
     * Same page mapping as getUserOverviews: 0 to 2 return the shared fixed-size lists, everything
     * else a new empty list.
     */
    public static List<FeedItem> getFeedItems(int page) {
        Log.e(PagingTest.class.getSimpleName(), "Looking for FeedItems page " + page);
        switch (page) {
            case 0: return FI_PAGE_0;
            case 1: return FI_PAGE_1;
            case 2: return FI_PAGE_2;
            default: return new ArrayList<>();
        }
    }
}

/*
 * Serves sample loop pages by index from three static arrays of six, six and three Loop objects,
 * built once when the class loads. getLoopPage wraps the array for indexes 0 to 2 and returns an
 * empty list for any other index. The wrapped lists are backed by the shared static arrays, so the
 * same Loop instances come back on every call.
 */
package com.pelralia.android.dummy;

import com.pelralia.android.model.loops.Loop;
import com.pelralia.android.util.toolkits.BasicToolkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DummyLoops {
    /**
     * Each id comes from getRandomID(uid), so ids are fixed, such as "moodlist_alex", and stay the
     * same across runs.
     */
    private static final Loop[] firstPage = new Loop[]{
            new Loop(getRandomID("demouser_f"), "demouser_f", false, "", "3u4TAqJ6sPjFEnV3UEJuaR", 1607427723000L),
            new Loop(getRandomID("cr7z"), "cr7z", false, "", "5UcxTHUNH7SZ908mEeQoo7", 1607427723000L),
            new Loop(getRandomID("koolsavas"), "koolsavas", true, "", "1Mlck846hooqqq9kZlbbdt", 1607427723000L),
            new Loop(getRandomID("ronald"), "ronald", false, "", "2mDv55rlCR43HEuIq3rl5v", 1607427723000L),
            new Loop(getRandomID("alex"), "alex", true, "", "5x3yz2g6y1ATI67UAvQrbp", 1607427723000L),
            new Loop(getRandomID("ansgar"), "ansgar", false, "", "014MXa3hYgGWFVSmHr7ZHD", 1607427723000L),
    };

    private static final Loop[] secondPage = new Loop[]{
            new Loop(getRandomID("ella"), "ella", false, "", "5Cx75i2Z3yLVU94VCvNs18", 1607427723000L),
            new Loop(getRandomID("luisa"), "luisa", false, "", "7mWCuuKT97F8ElPPDgwWcr", 1607427723000L),
            new Loop(getRandomID("kurti"), "kurti", false, "", "2fVxS2LC3DOCEygx2VwQxD", 1607427723000L),
            new Loop(getRandomID("anne"), "anne", true, "", "3XKd6A503P3HcUDKQdzOSy", 1607427723000L),
            new Loop(getRandomID("manuel"), "manuel", false, "", "2M8gNlnfpUv5YIxHRPTUnN", 1607427723000L),
            new Loop(getRandomID("demouser_g"), "demouser_g", false, "", "0ogJbqZJq1y4XNv4cOLqVh", 1607427723000L),
    };

    private static final Loop[] thirdPage = new Loop[]{
            new Loop(getRandomID("demouser_h"), "demouser_h", false, "", "14SEisDv0wkSaAziDnhzw8", 1607427723000L),
            new Loop(getRandomID("thomas"), "thomas", true, "", "76nwitjqmEeXSd4qyfgr3l", 1607427723000L),
            new Loop(getRandomID("kevin"), "kevin", false, "", "0O4acIlHb5BnI16ZJFUksE", 1607427723000L),
    };


    /**
     * Current time in milliseconds followed by the result of BasicToolkit.createRandomString(10),
     * so two calls in the same millisecond differ only in that part.
     */
    private static String getRandomID() {
        return System.currentTimeMillis() + BasicToolkit.createRandomString(10);
    }

    /**
     * Prefixes the user id, for example "ronald" gives "moodlist_ronald".
     */
    private static String getRandomID(String uid) {
        return "moodlist_" + uid;
    }

    public static List<Loop> getLoopPage(int page) {
        switch (page) {
            case 0:
                // Arrays.asList returns a fixed-size view of the shared array: add or remove
                // throws UnsupportedOperationException, and set changes what later calls return.
                return Arrays.asList(firstPage);
            case 1:
                return Arrays.asList(secondPage);
            case 2:
                return Arrays.asList(thirdPage);
            // Unlike the pages above, this is a new, mutable list.
            default:
                return new ArrayList<>();
        }
    }
}

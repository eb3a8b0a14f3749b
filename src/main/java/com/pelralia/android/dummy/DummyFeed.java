/*
 * Serves sample feed pages by index, as a pager would request them. Pages 0, 1 and 2 hold four,
 * four and two items, ten in all, and any other index yields an empty list. A caller paging upward
 * from 0 therefore gets an empty page after the third, which can serve as the end signal. Each
 * call builds new FeedItem objects, so a returned list can be changed without affecting later
 * calls.
 */
package com.pelralia.android.dummy;

import com.pelralia.android.model.feeditems.FeedItem;

import java.util.ArrayList;
import java.util.List;

public class DummyFeed {

    /**
     * Negative page numbers also fall to the empty default.
     */
    public static List<FeedItem> loadPage(int page) {
        switch (page) {
            case 0: {
                List<FeedItem> out = new ArrayList<>();
                // In every item, id, username and stream id carry the same value, and the stream
                // name adds " stream" to it.
                FeedItem f1 = new FeedItem();
                f1.setId("f1");
                f1.setUsername("f1");
                // All ten items share the same country and language codes.
                f1.setStreamCountryCode("TR");
                f1.setLanguageCode("de-DE");
                f1.setStreamId("f1");
                f1.setStreamName("f1 stream");
                out.add(f1);
                FeedItem f2 = new FeedItem();
                f2.setId("f2");
                f2.setUsername("f2");
                f2.setStreamCountryCode("TR");
                f2.setLanguageCode("de-DE");
                f2.setStreamId("f2");
                f2.setStreamName("f2 stream");
                out.add(f2);
                FeedItem f3 = new FeedItem();
                f3.setId("f3");
                f3.setUsername("f3");
                f3.setStreamCountryCode("TR");
                f3.setLanguageCode("de-DE");
                f3.setStreamId("f3");
                f3.setStreamName("f3 stream");
                out.add(f3);
                FeedItem f4 = new FeedItem();
                f4.setId("f4");
                f4.setUsername("f4");
                f4.setStreamCountryCode("TR");
                f4.setLanguageCode("de-DE");
                f4.setStreamId("f4");
                f4.setStreamName("f4 stream");
                out.add(f4);
                return out;
            }
            // Continues the numbering from page 0, so ids stay unique across pages.
            case 1: {
                List<FeedItem> out = new ArrayList<>();
                FeedItem f5 = new FeedItem();
                f5.setId("f5");
                f5.setUsername("f5");
                f5.setStreamCountryCode("TR");
                f5.setLanguageCode("de-DE");
                f5.setStreamId("f5");
                f5.setStreamName("f5 stream");
                out.add(f5);
                FeedItem f6 = new FeedItem();
                f6.setId("f6");
                f6.setUsername("f6");
                f6.setStreamCountryCode("TR");
                f6.setLanguageCode("de-DE");
                f6.setStreamId("f6");
                f6.setStreamName("f6 stream");
                out.add(f6);
                FeedItem f7 = new FeedItem();
                f7.setId("f7");
                f7.setUsername("f7");
                f7.setStreamCountryCode("TR");
                f7.setLanguageCode("de-DE");
                f7.setStreamId("f7");
                f7.setStreamName("f7 stream");
                out.add(f7);
                FeedItem f8 = new FeedItem();
                f8.setId("f8");
                f8.setUsername("f8");
                f8.setStreamCountryCode("TR");
                f8.setLanguageCode("de-DE");
                f8.setStreamId("f8");
                f8.setStreamName("f8 stream");
                out.add(f8);
                return out;
            }
            // Last non-empty page, with only two items.
            case 2: {
                List<FeedItem> out = new ArrayList<>();
                FeedItem f9 = new FeedItem();
                f9.setId("f9");
                f9.setUsername("f9");
                f9.setStreamCountryCode("TR");
                f9.setLanguageCode("de-DE");
                f9.setStreamId("f9");
                f9.setStreamName("f9 stream");
                out.add(f9);
                FeedItem f10 = new FeedItem();
                f10.setId("f10");
                f10.setUsername("f10");
                f10.setStreamCountryCode("TR");
                f10.setLanguageCode("de-DE");
                f10.setStreamId("f10");
                f10.setStreamName("f10 stream");
                out.add(f10);
                return out;
            }
            // Always a new, mutable empty list.
            default:
                return new ArrayList<>();
        }
    }
}

/*
 * Builds a fixed list of sample new-follower activity entries for screens that show who started
 * following the user. Four parallel arrays of equal length are read by index, one entry per index.
 * Each entry's observable fields are wrapped in BehaviorSubject instances. The text is a styled
 * string from generateText, with its relative time computed against the current clock when the
 * list is built.
 */
package com.pelralia.android.dummy;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;

import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.model.ActivityNewFollower;
import com.pelralia.android.model.LiveState;
import com.pelralia.android.model.feeditems.FeedItemHelper;
import com.pelralia.android.util.toolkits.BasicToolkit;

import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;

public class DummyActivities {

    public static List<ActivityNewFollower> getDummyActivities() {

        // The loop runs over this array's length, so every parallel array below must have at least
        // as many elements.
        long[] timestamps = new long[] {
                1611242700000L,
                1611235500000L,
                1611144912000L,
                1611133935000L,
                1611082800000L,
                1610993898000L,
                1610903837000L,
                1610903837000L,
        };

        // Each value serves as both the id and the username of its entry.
        String[] ids = new String[] {
                "mary",
                "livetalking",
                "demouser_a",
                "demouser_b",
                "demouser_c",
                "demouser_d",
                "demouser_e",
                "Lina",
        };

        String[] profileImages = new String[] {
                "https://cdn.pixabay.com/photo/2015/05/28/05/03/portrait-787522_960_720.jpg",
                "",
                "https://images.unsplash.com/photo-1542909168-82c3e7fdca5c?ixlib=rb-1.2.1&ixid=MXwxMjA3fDB8MHxwaG90by1wYWdlfHx8fGVufDB8fHw%3D&auto=format&fit=crop&w=800&q=80",
                "https://images.unsplash.com/photo-1509305717900-84f40e786d82?ixid=MXwxMjA3fDB8MHxwaG90by1wYWdlfHx8fGVufDB8fHw%3D&ixlib=rb-1.2.1&auto=format&fit=crop&w=704&q=80",
                "https://images.unsplash.com/photo-1520409364224-63400afe26e5?ixid=MXwxMjA3fDB8MHxwaG90by1wYWdlfHx8fGVufDB8fHw%3D&ixlib=rb-1.2.1&auto=format&fit=crop&w=658&q=80",
                "https://images.unsplash.com/photo-1492288991661-058aa541ff43?ixid=MXwxMjA3fDB8MHxwaG90by1wYWdlfHx8fGVufDB8fHw%3D&ixlib=rb-1.2.1&auto=format&fit=crop&w=634&q=80",
                "https://images.unsplash.com/photo-1516756587022-7891ad56a8cd?ixid=MXwxMjA3fDB8MHxwaG90by1wYWdlfHx8fGVufDB8fHw%3D&ixlib=rb-1.2.1&auto=format&fit=crop&w=634&q=80",
                "https://images.unsplash.com/photo-1508214751196-bcfd4ca60f91?ixid=MXwxMjA3fDB8MHxwaG90by1wYWdlfHx8fGVufDB8fHw%3D&ixlib=rb-1.2.1&auto=format&fit=crop&w=1350&q=80",
        };

        // null means no initial live state
        LiveState[] liveStates = new LiveState[] {
                LiveState.LOOP,
                null,
                LiveState.LIVE,
                LiveState.LOOP,
                null,
                LiveState.LIVE,
                LiveState.LIVE,
                null,
        };

        // New objects on every call, so callers may change them freely.
        ArrayList<ActivityNewFollower> out = new ArrayList<>();

        for (int i = 0; i < timestamps.length; i++) {
            ActivityNewFollower a = new ActivityNewFollower();
            a.setId(ids[i]);
            a.setUsername(ids[i]);
            a.setTimestamp(timestamps[i]);
            // The relative-time part is computed once here and does not update as time passes.
            a.setText(BehaviorSubject.createDefault(generateText(ids[i], timestamps[i])));
            a.setProfileImage(BehaviorSubject.createDefault(profileImages[i]));
            // A null live state becomes a subject with no initial value, so subscribers get
            // nothing until a value is pushed; famous and followed always start this way.
            if (liveStates[i] != null) {
                a.setLive(BehaviorSubject.createDefault(liveStates[i]));
            } else {
                a.setLive(BehaviorSubject.create());
            }
            a.setFamous(BehaviorSubject.create());
            a.setFollowed(BehaviorSubject.create());

            out.add(a);
        }

        return out;
    }

    /**
     * Builds "message   time" with three color spans: the first username.length() characters, the
     * rest of the message, then the separator and time. For example, with "Lina" the spans are
     * [0,4), [4,msg.length) and [msg.length,end). The first span covers the name only if the
     * formatted message starts with it.
     */
    private static Spannable generateText(String username, long timestamp) {
        String msg = String.format(BasicToolkit.getString(R.string.x_is_now_following_you), username);
        String timeSince = FeedItemHelper.getTimeSinceEventShort(timestamp, System.currentTimeMillis());
        // The three spaces separate the message from the time and fall inside the last span.
        Spannable out = new SpannableString(msg + "   " + timeSince);
        out.setSpan(new TextAppearanceSpan(Playd.context().getApplicationContext(), R.style.TextColor_Black),0, username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        out.setSpan(new TextAppearanceSpan(Playd.context().getApplicationContext(), R.style.TextColor_Grey),username.length(), msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        out.setSpan(new TextAppearanceSpan(Playd.context().getApplicationContext(), R.style.TextColor_MediumGrey),msg.length(), out.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return out;
    }
}

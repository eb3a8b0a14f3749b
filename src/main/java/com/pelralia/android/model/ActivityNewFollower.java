/*
 * Holds one new-follower activity entry: fixed id, username and timestamp, plus BehaviorSubjects
 * for display data that is filled in later. Each subscriber receives the latest text, image, live
 * state or flag as soon as it is pushed.
 */
package com.pelralia.android.model;

import android.text.Spannable;

import io.reactivex.subjects.BehaviorSubject;
import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor(access = AccessLevel.PUBLIC)
public class ActivityNewFollower {
    private String id;
    private String username;
    private long timestamp;
    private BehaviorSubject<Spannable> text;

    private BehaviorSubject<String> profileImage;
    private BehaviorSubject<LiveState> live;
    private BehaviorSubject<Boolean> famous;
    private BehaviorSubject<Boolean> followed;

    public ActivityNewFollower(String id, String username, long timestamp) {
        this.id = id;
        this.username = username;
        this.timestamp = timestamp;

        // A freshly created subject holds no value, so subscribers see nothing until something
        // calls onNext.
        text = BehaviorSubject.create();

        profileImage = BehaviorSubject.create();

        live = BehaviorSubject.create();
        famous = BehaviorSubject.create();
        followed = BehaviorSubject.create();
    }
}
